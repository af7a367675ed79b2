/*
 * Shows one recorded speech item passed in the intent, lets a teacher pick a content choice and a
 * performance choice from criteria fetched from the server, and posts the pair as the speech
 * comment. onCreate reads the "content" extra and builds the fetch URL. setUpViews runs once the
 * views are bound: it fills the header, wires the adapter's selection callback, starts preparing
 * the audio and calls loadComments. The adapter's selectedContentId and selectedSpeechId are
 * shared state, read both by the selection callback and by submitComment. A successful submit
 * returns RESULT_OK and closes, and onDestroy cancels requests that carry this activity as their
 * tag.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.adapter.TeacherCommentCriterionsAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.model.SpeechCommentCriterionObject;
import com.we.wonderenglishsdk.model.SpeechContentObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(resName = "weactivity_teacher_correctspeech")
public class TeacherCorrectSpeechActivity extends BaseActivity{

    @ViewById
    RecyclerView recyclerView;
    @ViewById
    TextView nameView;
    @ViewById
    TextView dateView;
    @ViewById
    ImageView voiceView;
    @ViewById
    Button submitButton;
    @ViewById
    TextView scoreView;

    /**
     * The speech item from the intent. setUpViews and submitComment read its name, start_time,
     * fileurl and id, so a missing extra leaves it null and those reads fail.
     */
    SpeechContentObject content;
    /**
     * Built once in onCreate with the current user's access token and read only by loadComments.
     */
    String commentsUrl;
    private MediaPlayer mediaPlayer;
    /**
     * Set true only by the prepared listener. handleClick checks it, so start is never called on a
     * player that is still preparing or failed to prepare.
     */
    private boolean mediaPlayerPrepared = false;
    private SpeechCommentCriterionObject commentCriterion;
    private TeacherCommentCriterionsAdapter adapter;
    /**
     * Holds the drawable started by startVoiceAnimation so stopVoiceAnimation can stop it. It
     * stays null until the first play.
     */
    private AnimationDrawable voiceAnimation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setUpViews, because the binding subclass sets the layout only after this
        // onCreate returns, so content and commentsUrl are ready when the views are filled.
        content = (SpeechContentObject) getIntent().getSerializableExtra("content");
        commentsUrl = Global.componentsUrl + "lessonparts/wetalkgetPartSpeechComments/?access_token=" + WeApplication.currentUser.getAccess_token();
    }

    @AfterViews
    void setUpViews(){
        Logger.log(tag, "AfterViews");
        nameView.setText(content.name);
        dateView.setText(content.start_time);
        // Stays disabled until the listener below sees both a content choice and a performance
        // choice. Submitting disables it again until the request fails.
        submitButton.setEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // An empty text and false select the speech form of the adapter. The text screen passes
        // the item's text and true instead.
        adapter = new TeacherCommentCriterionsAdapter(this, "", false);
        adapter.setmListener(new TeacherCommentCriterionsAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                // A selection id of 0 counts as no choice, so both ids must be positive. For
                // example, a content score of 3 and a performance score of 4 show a total of 7.
                if (adapter.selectedContentId > 0 && adapter.selectedSpeechId > 0) {
                    submitButton.setEnabled(true);
                    scoreView.setTextColor(getResources().getColor(R.color.coloraa761b));
                    scoreView.setText("总分: " + (adapter.selectedContentScore + adapter.selectedSpeechScore) + "分");
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // With no file URL the player is never created, mediaPlayer stays null, and the play
        // clicks do nothing.
        if (content.fileurl != null && content.fileurl.length() > 0) {
            initMediaPlayer();
            try {
                Logger.log(tag, "play:" + content.fileurl);
                mediaPlayer.setDataSource(content.fileurl);
                // Returns at once; preparation finishes later, in the prepared listener set in
                // initMediaPlayer.
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                // Both catches only print the error. If preparation fails, mediaPlayerPrepared
                // stays false and playback stays off.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The criteria fetch starts whether or not audio preparation succeeded.
        loadComments();
    }

    /**
     * Creates a fresh player and resets the prepared flag. Its listeners tie the end of playback
     * to the speaker animation.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayerPrepared = false;

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayerPrepared = true;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.log(tag, "mediaPlayer onCompletion");
                // When playback ends, the still speaker image is restored so the icon matches the
                // stopped state.
                stopVoiceAnimation();
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.log(tag, "mediaPlayer onError:" + what + "," + extra);
                // Returning false makes MediaPlayer go on to call the completion listener, so an
                // error still stops the animation.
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

    @Click(resName = {"nav_back", "play_btn", "submit_btn", "voice_iv"})
    void handleClick(View v) {
        // play_btn and voice_iv both toggle playback, which makes the speaker image clickable too.
        if (v.getId() == R.id.nav_back) {
            finish();
        } else if (v.getId() == R.id.play_btn || v.getId() == R.id.voice_iv) {
            // Toggles playback of the recorded speech
            if (mediaPlayer != null && mediaPlayerPrepared) {
                // Pause keeps the position, so the next tap resumes from there. After playback
                // completes, start plays again from the beginning.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    stopVoiceAnimation();
                } else {
                    mediaPlayer.start();
                    startVoiceAnimation();
                }
            }
        } else if (v.getId() == R.id.submit_btn) {
            submitComment();
        }
    }

    /**
     * Fetches the criteria. On error code 0 the "data" object becomes commentCriterion, and its
     * speechCriterion list is handed to the adapter on the UI thread.
     */
    private void loadComments() {
        try {
            // With no network only a toast is shown and the list stays empty, so the submit button
            // cannot be enabled on this visit.
            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this, "网络未连接");
                return;
            }

            OkHttpUtils
                    .get()
                    .url(commentsUrl)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override public void onResponse(Object o, int id) {
                            handleResponse((String) o, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A transport failure is only logged, and the list stays empty.
                            Global.logException(e);
                        }

                        public void handleResponse(String response, int id) {
                            Logger.log(tag, response);
                            try {
                                JSONObject data = new JSONObject(response);
                                // getInt throws when the code key is missing or the body is not
                                // JSON. The catch below only prints, so such a response changes
                                // nothing on screen.
                                int error_code = data.getInt(Global.errorCodeKey);
                                if (error_code == 0) {
                                    JSONObject dataObject = data.getJSONObject("data");
                                    commentCriterion = new SpeechCommentCriterionObject(dataObject);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.setCriterions(commentCriterion.speechCriterion);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });


                                } else {
                                    // "" if the description key is missing; the sign-out check
                                    // below still runs.
                                    String error_str = data.optString(Global.errorDescKey);
                                    if (!error_str.isEmpty()) {
                                        ToastUtil.showLong(TeacherCorrectSpeechActivity.this, error_str);
                                    }

                                    // A code of 999999 signs the user out and closes this screen,
                                    // after any server message has been shown.
                                    if (error_code == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            Global.logException(e);
        }
    }

    /**
     * Posts the two selected ids for this item with type "speech". The button is disabled before
     * sending, so a second tap cannot post again while the request is pending.
     */
    private void submitComment() {
        try {
            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this, "网络未连接");
                return;
            }
            submitButton.setEnabled(false);
            // The item id goes in the path and the access token in the query. The selections go as
            // form parameters.
            String submitCommentUrl = Global.componentsUrl
                    + "lessonparts/wetalkaddCommentsForSpeech/"
                    + content.id + "/?access_token="
                    + WeApplication.currentUser.getAccess_token();
            OkHttpUtils
                    .post()
                    .url(submitCommentUrl)
                    .tag(this)
                    .addParams("app_version", "1.0.1")
                    .addParams("device_platform", "android")
                    .addParams("uuid", WeApplication.getUUid())
                    .addParams("type", "speech")
                    .addParams("comment_speech_content_id", "" + adapter.selectedContentId)
                    .addParams("comment_speech_performance_id", "" + adapter.selectedSpeechId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(Object o, int id) {
                            handleResponse((String) o, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Global.logException(e);
                            // A failure re-enables the button so the teacher can try again.
                            submitButton.setEnabled(true);
                            ToastUtil.showLong(TeacherCorrectSpeechActivity.this, "提交失败");
                        }

                        public void handleResponse(String response, int id) {
                            Logger.log(tag, response);
                            try {
                                JSONObject data = new JSONObject(response);
                                int error_code = data.getInt(Global.errorCodeKey);
                                if (error_code == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // RESULT_OK tells the caller the comment was saved.
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                                } else {
                                    // Any nonzero code re-enables submit, including 999999 just
                                    // before this screen closes.
                                    submitButton.setEnabled(true);
                                    String error_str = data.optString(Global.errorDescKey);
                                    if (!error_str.isEmpty()) {
                                        ToastUtil.showLong(TeacherCorrectSpeechActivity.this, error_str);
                                    }

                                    if (error_code == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A response that fails to parse also re-enables submit.
                                submitButton.setEnabled(true);
                            }
                        }
                    });

        } catch (Exception e) {
            Global.logException(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and resets the icon. Playback continues only when the
        // user taps again.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            stopVoiceAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending fetch or submit, since both loadComments and submitComment tag their
        // requests with this activity.
        OkHttpUtils.getInstance().cancelTag(this);

        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException when the player never finished preparing or is
                // in an error state. Catching it lets release still run.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            // With the field nulled, onPause and handleClick skip the player afterward.
            mediaPlayer = null;
        }
    }

    /**
     * 开始播放动画
     */
    public void startVoiceAnimation() {
        // Swaps in the animated drawable. The cast holds only while that resource is an animation
        // list.
        voiceView.setImageResource(R.drawable.wems_yellowvoice_animation);
        voiceAnimation = (AnimationDrawable) voiceView.getDrawable();
        voiceAnimation.start();
    }

    /**
     * 结束播放动画
     */
    public void stopVoiceAnimation() {
        // The null check covers a layout without voiceView. The image goes back to the still
        // speaker before the animation is stopped.
        if(voiceView != null) {
            voiceView.setImageResource(R.drawable.wems_loudspeaker3yellow);
        }
        if(voiceAnimation != null) {
            voiceAnimation.stop();
        }
    }
}
