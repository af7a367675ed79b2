/*
 * Shows the details of one speech work passed in through the "content" intent extra: its name,
 * start time, speech and text scores, the comment texts, and a playable recording. onCreate reads
 * the extra before any view exists, and bindViews runs once the views are bound to fill them in.
 * If the work has a file URL, bindViews also creates a MediaPlayer and starts asynchronous
 * preparation. The play and voice-icon clicks toggle playback only after the prepared callback has
 * set mediaPrepared, and the speaker icon switches between an animation and a still image to
 * match. onPause pauses playback, and onDestroy cancels tagged HTTP requests and releases the
 * player.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.model.SpeechContentObject;
import com.zhy.http.okhttp.OkHttpUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

// 练习曲作品详情
@EActivity(resName = "weactivity_speech_detail")
public class SpeechDetailActivity extends BaseActivity {
    @ViewById
    TextView nameText;
    @ViewById
    TextView dateText;
    @ViewById
    ImageView voiceIcon;
    @ViewById
    TextView speechScoreText;
    @ViewById
    TextView textScoreText;
    @ViewById
    TextView speechCommentText;
    @ViewById
    TextView textCommentText;
    @ViewById
    TextView scoreText;
    @ViewById
    TextView textContentText;
    String contentUrl;
    /**
     * The work being shown. onCreate sets it from the intent, and bindViews reads it, so it must
     * be non-null before the views are bound.
     */
    SpeechContentObject speechContent;
    private MediaPlayer mediaPlayer;                             // 多媒体播放对象
    private AnimationDrawable speakerAnimation = null;// 动画
    /**
     * Becomes true only in the prepared callback. Until then, taps on play are ignored, because
     * start() is only valid on a prepared player.
     */
    private boolean mediaPrepared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must hold a SpeechContentObject, or this cast throws.
        speechContent = (SpeechContentObject) getIntent().getSerializableExtra("content");
        String apiUrl = "lessonparts/wetalkgetPartSpeechComments/";
        // This needs WeApplication.currentUser to be set already; the access token is appended as
        // a query parameter.
        contentUrl = Global.componentsUrl + apiUrl + "?access_token=" + WeApplication.currentUser.getAccess_token();
    }

    @AfterViews
    void bindViews() {
        Logger.log(tag, "AfterViews");
        nameText.setText(speechContent.name);
        dateText.setText(speechContent.start_time);
        // Joining with an empty string turns each score into text, so setText receives a
        // CharSequence rather than a number.
        speechScoreText.setText(speechContent.comment_speech_totalScores + "");
        textScoreText.setText(speechContent.comment_text_totalScores + "");
        textContentText.setText(speechContent.content);
        // Each comment area shows the content body and the performance body on separate lines, so
        // all four info objects must be non-null.
        String speechCommentStr = speechContent.speechContentInfo.body + "\n" + speechContent.speechPerformanceInfo.body;
        speechCommentText.setText(speechCommentStr);
        String textCommentStr = speechContent.textContentInfo.body + "\n" + speechContent.textPerformanceInfo.body;
        textCommentText.setText(textCommentStr);
        // With no URL the player is never created and mediaPlayer stays null, so the play and
        // voice clicks do nothing.
        if (speechContent.fileurl != null && speechContent.fileurl.length() > 0) {
            initMediaPlayer();
            try {
                Logger.log(tag, "play:" + speechContent.fileurl);
                mediaPlayer.setDataSource(speechContent.fileurl);
                // prepareAsync returns at once; mediaPrepared is set later by the prepared
                // callback.
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /*
        初始化媒体播放器
     */
    private void initMediaPlayer() {
        // The listeners are attached before bindViews calls setDataSource and prepareAsync, so the
        // prepared event cannot arrive before there is a listener to record it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPrepared = true;
            }
        });
        // Playing to the end puts the still speaker icon back.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.log(tag, "mediaPlayer onCompletion");
                stopSpeakingAnimation();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.log(tag, "mediaPlayer onError:" + what + "," + extra);
                // Returning false reports the error as unhandled, and MediaPlayer then calls the
                // completion listener, which also resets the icon.
                return false;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Logger.log(tag, "mediaPlayer OnInfoListener:" + what + "," + extra);
                return false;
            }
        });
    }

    /*
       @Click里边参数resName的值代表的是id为nav_back、play_btn、voice_iv的控件
       当点击这些控件的时候会触发该方法
       注意@Click注解的方法不能有返回值
    */
    @Click(resName = {"nav_back", "play_btn", "voice_iv"})
    void onButtonClick(View btn) {
        if (btn.getId() == R.id.nav_back) {
            finish();
        } else if (btn.getId() == R.id.play_btn || btn.getId() == R.id.voice_iv) {
            if (mediaPlayer != null) {
                // A tap pauses if the player is playing, and otherwise starts it only if it is
                // prepared. For example, a tap while the audio is still buffering changes nothing.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    stopSpeakingAnimation();
                } else if (mediaPrepared) {
                    mediaPlayer.start();
                    startSpeakingAnimation();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops the sound and the animation from running while the activity is not in
        // the foreground; playback resumes only on a new tap.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            stopSpeakingAnimation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log(tag, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any OkHttpUtils requests tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
        if (mediaPlayer != null) {
            // stop() throws IllegalStateException in states where stopping is not allowed, such as
            // a player that was never prepared; catching it lets release() still run.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            // Clearing the field makes the null checks in onPause and onButtonClick treat the
            // player as gone.
            mediaPlayer = null;
        }
    }

    public void startSpeakingAnimation() {
        // The drawable must be an animation list, because the next line casts getDrawable() to
        // AnimationDrawable.
        voiceIcon.setImageResource(R.drawable.wems_yellowvoice_animation);
        speakerAnimation = (AnimationDrawable) voiceIcon.getDrawable();
        speakerAnimation.start();
    }

    /**
     * Shows the still speaker image and stops any animation that is running. It is safe to call
     * even if startSpeakingAnimation never ran, because speakerAnimation is null-checked.
     */
    public void stopSpeakingAnimation() {
        if (voiceIcon != null) {
            voiceIcon.setImageResource(R.drawable.wems_loudspeaker3yellow);
        }
        if (speakerAnimation != null) {
            speakerAnimation.stop();
        }
    }
}
