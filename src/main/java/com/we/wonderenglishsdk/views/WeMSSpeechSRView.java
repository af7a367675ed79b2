/*
 * Lets the user record a spoken answer to one content item, check and edit the recognised text,
 * and upload it. showContent resets the view for a new item. The start button records the time and
 * asks the listener to begin recording, and setSpeech later receives the recognised words,
 * computes the duration and switches to the done panel; showDoneLayout is the other end panel,
 * which has voice upload only. uploadSpeech posts a multipart form, and the id returned by the
 * first successful upload is sent on later uploads so they update that record. Upload buttons are
 * disabled while a request runs and are re-enabled on the view thread through post().
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class WeMSSpeechSRView extends RelativeLayout {
    Context context;
    private View rootView;
    /**
     * startLayout is shown while waiting to record; doneLayout and doneLayout2 are the two end
     * panels, and showContent hides both.
     */
    private RelativeLayout startLayout, doneLayout, doneLayout2;
    private Button startButton, switchButton, replyButton, uploadVoiceButton, uploadTextButton, modifyButton, doneButton,
            uploadVoiceButton2, doneButton2;
    private EditText titleEdit, contentEdit;
    private ImageView voiceIcon, voiceIcon2;
    private RelativeLayout progressBack;
    private View progressView;
    private SpeechListener listener;
    private String contentEn, contentZh;
    private AnimationDrawable voiceAnimation = null;
    /**
     * Path passed to listener.onPlayVoice for playback and read as the upload file; set only by
     * showContent.
     */
    private String wavFilePath;
    /**
     * Time in milliseconds when the start button was pressed; setSpeech uses it to work out
     * duration.
     */
    private long startTime;
    private int contentId;
    private int duration;
    /**
     * 0 until an upload succeeds; it is then the server id, which changes which fields later
     * uploads send.
     */
    private int uploadedId;
    private int partId;
    private boolean interceptTouch = false;

    public WeMSSpeechSRView(Context context) {
        this(context, null);
    }

    public WeMSSpeechSRView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSSpeechSRView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        this.context = context.getApplicationContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.wems_speechsr_view, this, true);



        startLayout = (RelativeLayout)findViewById(R.id.start_layout);
        startButton = (Button)findViewById(R.id.startbtn);
        switchButton = (Button)findViewById(R.id.switchbtn);
        titleEdit = (EditText)findViewById(R.id.title_tv);
        doneLayout = (RelativeLayout)findViewById(R.id.done_layout);
        replyButton = (Button)findViewById(R.id.replybtn);
        uploadVoiceButton = (Button)findViewById(R.id.uploadvoicebtn);
        uploadTextButton = (Button)findViewById(R.id.uploadtextbtn);
        modifyButton = (Button)findViewById(R.id.modifybtn);
        doneButton = (Button)findViewById(R.id.donebtn);
        voiceIcon = (ImageView)findViewById(R.id.voice_iv);
        contentEdit = (EditText)findViewById(R.id.content_edit);

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startButton.setVisibility(View.INVISIBLE);
                // Recording itself is up to the listener; this view only keeps the start time for
                // the duration sent on upload.
                startTime = new Date().getTime();
                if (listener != null)
                    listener.onRecordStart();
            }
        });
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state tracks which language the title shows: selected shows
                // contentZh and not selected shows contentEn, and the button label is set to name
                // the other language.
                switchButton.setSelected(!switchButton.isSelected());
                if (switchButton.isSelected()) {
                    switchButton.setText("切换成英文");
                    titleEdit.setText(contentZh);
                }
                else {
                    switchButton.setText("切换成中文");
                    titleEdit.setText(contentEn);
                }
            }
        });
        doneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the panel background takes focus off the edit box.
                contentEdit.clearFocus();
            }
        });
        voiceIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPlayVoice(wavFilePath);
            }
        });
        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPlayVoice(wavFilePath);
            }
        });
        uploadVoiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // Both upload buttons are disabled first so a second request cannot start before
               // this one reports back.
               uploadVoiceButton.setEnabled(false);
                uploadTextButton.setEnabled(false);
                uploadSpeech(false);
            }
        });
        uploadTextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadTextButton.setEnabled(false);
                uploadVoiceButton.setEnabled(false);
                uploadSpeech(true);
            }
        });
        modifyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means editing mode: the edit box is enabled and focused, and selecting
                // again locks it and changes the label back.
                modifyButton.setSelected(!modifyButton.isSelected());
                modifyButton.setText(modifyButton.isSelected() ? "完成" : "修改");
                if (modifyButton.isSelected()) {
                    contentEdit.setEnabled(true);
                    contentEdit.setFocusableInTouchMode(true);
                    contentEdit.setFocusable(true);
                    contentEdit.requestFocus();
                    contentEdit.findFocus();
                }
                else {
                    contentEdit.setEnabled(false);
                    contentEdit.setFocusable(false);
                    contentEdit.setFocusableInTouchMode(false);
                }
            }
        });
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDoneClicked();
            }
        });

        doneLayout2 = (RelativeLayout)findViewById(R.id.done_layout2);
        voiceIcon2 = (ImageView)findViewById(R.id.voice_iv2);
        uploadVoiceButton2 = (Button)findViewById(R.id.uploadvoicebtn2);
        doneButton2 = (Button)findViewById(R.id.donebtn2);
        progressBack = (RelativeLayout)findViewById(R.id.progress_back);
        progressView = findViewById(R.id.progress_view);

        doneButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDoneClicked();
            }
        });
        voiceIcon2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPlayVoice(wavFilePath);
            }
        });

        uploadVoiceButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadVoiceButton2.setEnabled(false);
                uploadSpeech(false);
            }
        });
    }

    /**
     * Call per content item, before recording: it stores the item's ids and texts, shows the start
     * panel, and sets uploadedId to 0 so the next upload is treated as a first upload.
     */
    public void showContent(WeGoLearnEventObject event, String wavFilePath, int partId) {
        this.partId = partId;
        this.wavFilePath = wavFilePath;
        this.contentId = event.content_id;
        this.contentEn = event.content_en;
        this.contentZh = event.content_zh;
        titleEdit.setText(this.contentEn);
        switchButton.setSelected(false);
        switchButton.setText("切换成中文");
        startButton.setVisibility(View.VISIBLE);
        startLayout.setVisibility(View.VISIBLE);
        doneLayout.setVisibility(View.GONE);
        doneLayout2.setVisibility(View.GONE);
        stopVoiceAnimation();

        uploadedId = 0;
        uploadVoiceButton.setEnabled(true);
        uploadVoiceButton2.setEnabled(true);
        contentEdit.setText("");
        contentEdit.setEnabled(false);
    }

    public void startVoiceAnimation() {
        // The drawable resource has to be an animation-list, because getDrawable is cast to
        // AnimationDrawable.
        voiceIcon2.setImageResource(R.drawable.wems_yellowvoice_animation);
        voiceAnimation = (AnimationDrawable) voiceIcon2.getDrawable();
        voiceAnimation.start();
    }

    public void stopVoiceAnimation() {
        // The null checks let showContent call this before any animation has started.
        if (voiceIcon2 != null)
            voiceIcon2.setImageResource(R.drawable.wems_loudspeaker3yellow);
        if (voiceAnimation != null)
            voiceAnimation.stop();
    }

    public void showStartButton() {
        startButton.setVisibility(View.VISIBLE);
        startLayout.setVisibility(View.VISIBLE);
    }

    public void setSpeech(List<String> speech) {
        // The long difference is cast to int and then divided, so duration is in whole seconds,
        // truncated: 4500 ms gives 4.
        this.duration = (int) (new Date().getTime() - startTime) / 1000;
        String content = "";
        // Each token is joined with a leading space unless it is . , ? or !; ["Hello","world","."]
        // becomes " Hello world.", with a leading space whenever the first token is a word.
        for (String s : speech) {
            String splitter = " ";

            // punctuation is attached without a leading space
            if (s.equalsIgnoreCase(".") || s.equalsIgnoreCase(",") ||
                    s.equalsIgnoreCase("?") || s.equalsIgnoreCase("!"))
                splitter = "";

            content += splitter + s;
        }
        startLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);
        contentEdit.setText(content);
    }

    public String getWavFilePath() {
        return this.wavFilePath;
    }

    /**
     * Ends the flow on doneLayout2, where only voice upload and done are offered; it does not fill
     * contentEdit.
     */
    public void showDoneLayout() {
        startLayout.setVisibility(View.GONE);
        doneLayout2.setVisibility(View.VISIBLE);
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.interceptTouch;
    }

    public void setSrViewListener(SpeechListener l)
    {
        this.listener = l;
    }

    /**
     * Fields sent depend on uploadedId and onlyText. On the first upload (id 0) the file, duration
     * and content are always sent. Later, a voice upload sends id, file and duration, and a text
     * upload sends id and content. The request is tagged with this view.
     */
    private void uploadSpeech(final boolean onlyText) {
        String url = Global.componentsUrl + "contents/wetalksaveSpeechContent/?access_token=" + WeApplication.currentUser.getAccess_token();
        try {
            PostFormBuilder builder = OkHttpUtils.post();
            builder.url(url).tag(this);

            builder.addParams("app_version", "1.0.1");
            builder.addParams("device_platform", "android");
            builder.addParams("uuid", WeApplication.getUUid());
            if (uploadedId > 0)
                builder.addParams("id", "" + uploadedId);

            // Timestamp is in seconds, not milliseconds.
            builder.addParams("timestamp", "" + System.currentTimeMillis() / 1000);

            builder.addParams("part_id", "" + partId);

            if (!onlyText || uploadedId == 0) {
                File file = new File(wavFilePath);
                builder.addFile("file", Global.getFileName(wavFilePath), file);
                builder.addParams("duration", "" + duration);
            }

            if (onlyText || uploadedId == 0) {
                builder.addParams("content", contentEdit.getText().toString());
            }

            // Whatever the outcome, each path re-enables the text button; the voice buttons come
            // back only on failure, and uploadVoiceButton only while nothing has yet been
            // uploaded.
            builder.build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    handleResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showLong(context, "网络连接出错");
                    Global.logException(e);

                    // Posting to a button runs the re-enable on the UI thread.
                    uploadTextButton.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadTextButton.setEnabled(true);
                            uploadVoiceButton2.setEnabled(true);
                            if (uploadedId == 0)
                                uploadVoiceButton.setEnabled(true);
                        }
                    });
                }

                @Override
                public void inProgress(final float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    // The bar width is progress times the measured width of its track: a 400 px
                    // track at 0.25 gives 100 px.
                    progressView.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = progressBack.getMeasuredWidth();
                            int height = progressBack.getMeasuredHeight();
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(width * progress), height);
                            progressView.setLayoutParams(params);
                        }
                    });
                }

                public void handleResponse(String response, int id) {
                    Logger.log("", "sendVoiceMessage:response" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // An error code of 0 means success; any other code, or a parse failure
                        // caught below, is treated as a failed upload.
                        int code = jsonObject.getInt(Global.errorCodeKey);
                        if (code == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // optInt gives 0 if data has no id, so the next upload is again
                            // treated as a first upload.
                            uploadedId = data.optInt("id");
                            // After success only text re-upload is offered; the voice buttons stay
                            // disabled until showContent.
                            uploadTextButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    uploadTextButton.setEnabled(true);
                                }
                            });
                        }
                        else
                        {
                            uploadTextButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    uploadTextButton.setEnabled(true);
                                    uploadVoiceButton2.setEnabled(true);
                                    if (uploadedId == 0)
                                        uploadVoiceButton.setEnabled(true);
                                }
                            });
                            ToastUtil.showLong(context, "上传失败");
                        }

                    } catch (Exception e) {
                        uploadTextButton.post(new Runnable() {
                            @Override
                            public void run() {
                                uploadTextButton.setEnabled(true);
                                uploadVoiceButton2.setEnabled(true);
                                if (uploadedId == 0)
                                    uploadVoiceButton.setEnabled(true);
                            }
                        });
                        ToastUtil.showLong(context, "上传失败");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Errors thrown while building or starting the request end up here and restore the
            // buttons just like a failed response.
            uploadTextButton.post(new Runnable() {
                @Override
                public void run() {
                    uploadTextButton.setEnabled(true);
                    uploadVoiceButton2.setEnabled(true);
                    if (uploadedId == 0)
                        uploadVoiceButton.setEnabled(true);
                }
            });
            ToastUtil.showLong(context, "上传失败");
            Global.logException(e);
        }
    }

    /**
     * Callbacks from the view's buttons: playback of the stored wav path, the start of recording,
     * and the end of the item from either done button.
     */
    public interface SpeechListener {
        void onPlayVoice(String path);
        void onRecordStart();
        void onDoneClicked();
    }
}
