/*
 * Runs one speaking exercise card: showEvent loads an event's picture, English text and keywords,
 * then resets the view to the start panel. Tapping start records a start time and asks the
 * listener to record. When recognized words arrive through setChoices, the view measures the
 * duration, joins the words into editable text and shows the first result panel; setShowAnswer
 * shows the second panel instead. From either result panel the user can play the recording, upload
 * it (with or without the text) and submit. The upload state in uploadedId is shared across calls:
 * zero means nothing is stored on the server yet, and after a successful upload later uploads send
 * that id to update the same record.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class WeDoSpeechSRView extends WeLearnContentView {


    /**
     * Recording and playback belong to the listener. This view only asks for them and passes
     * speechFilePath.
     */
    public interface SpeechSRListener {
        /**
         * Called on each start tap, just after startTime is set, so the duration later computed in
         * setChoices counts from this tap.
         */
        void onRecordStart();
        /**
         * Receives the current speechFilePath, which is the path built in showEvent unless
         * setRecordFile has replaced it.
         */
        void onPlayRequest(String filePath);
        /**
         * Fired by the done button of either result panel; it does not wait for any upload in
         * progress.
         */
        void onSubmit();
    }


    private View rootView;
    private RelativeLayout startLayout;
    private Button startButton;
    private Button switchButton;
    private EditText titleEdit;
    private RelativeLayout doneLayout;
    private Button replyButton;
    private Button uploadVoiceButton;
    private Button uploadTextButton;
    private Button modifyButton;
    private Button doneButton;
    private ImageView voiceImage;
    private EditText contentEdit;
    private SimpleDraweeView cardImage;

    private RelativeLayout doneLayout2;
    private ImageView voiceImage2;
    private Button uploadVoiceButton2;
    private Button doneButton2;
    private RelativeLayout progressBack;
    private View progressView;

    /**
     * Built in showEvent as dir + "/speech" + contentId + ".wav", so dir "/a" with content id 7
     * gives "/a/speech7.wav"; uploadSpeech reads the file at this path.
     */
    private String speechFilePath;
    private SpeechSRListener listener;
    private String speechKeywords;
    private String contentEn;
    private String contentZh;
    private int contentId;
    private int partId;
    /**
     * Zero until a successful upload stores the server's id; showEvent resets it to zero for each
     * new event, and when above zero it is sent as "id" with later uploads.
     */
    private int uploadedId;
    /**
     * Time of the start tap in milliseconds; setChoices subtracts it to get durationSeconds, which
     * goes with each upload that includes the file.
     */
    private long startTime;
    private int durationSeconds;


    Context context;

    public WeDoSpeechSRView(Context context) {
        this(context, null);
    }
    public WeDoSpeechSRView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Kept so that resumeAudio can stop the animation that pauseAudio started.
     */
    private AnimationDrawable animationDrawable = null;
    private boolean recording2 = false;
    public WeDoSpeechSRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;

        // Attaching the layout to this view lets the findViewById calls below find its children.
        rootView = LayoutInflater.from(context).inflate(R.layout.wedo_speechsr_view, this, true);

        startLayout = (RelativeLayout) findViewById(R.id.start_layout);
        startButton = (Button) findViewById(R.id.startbtn);
        switchButton = (Button) findViewById(R.id.switchbtn);
        titleEdit = (EditText) findViewById(R.id.title_tv);

        doneLayout = (RelativeLayout) findViewById(R.id.done_layout);
        replyButton = (Button) findViewById(R.id.replybtn);
        uploadVoiceButton = (Button) findViewById(R.id.uploadvoicebtn);
        uploadTextButton = (Button) findViewById(R.id.uploadtextbtn);
        modifyButton = (Button) findViewById(R.id.modifybtn);
        doneButton = (Button) findViewById(R.id.donebtn);
        voiceImage = (ImageView) findViewById(R.id.voice_iv);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        cardImage = (SimpleDraweeView) findViewById(R.id.card_iv);

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // An invisible view takes no clicks, so recording cannot be started a second time
                // from this button until showEvent shows it again.
                startButton.setVisibility(View.INVISIBLE);
                startTime = new Date().getTime();
                if (listener != null)
                    listener.onRecordStart();
            }
        });

        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state shows the English content and the unselected state shows the
                // keywords; showEvent starts it selected to match the English text it sets.
                switchButton.setSelected(!switchButton.isSelected());
                if (switchButton.isSelected()) {
                    switchButton.setText("查看 Word Bank");
                    titleEdit.setText(contentEn);
                } else {
                    switchButton.setText("查看要求");
                    titleEdit.setText(speechKeywords);
                }
            }
        });

        doneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the panel outside the text box takes focus away from contentEdit.
                contentEdit.clearFocus();
            }
        });

        voiceImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPlayRequest(speechFilePath);
            }
        });

        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPlayRequest(speechFilePath);
            }
        });

        uploadVoiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both upload buttons stay disabled until the upload callbacks re-enable them on
                // the UI thread.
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
                // Selected means edit mode: the text box becomes editable and takes focus.
                // Deselecting locks it again. The text left in the box is what the next text
                // upload sends.
                modifyButton.setSelected(!modifyButton.isSelected());
                modifyButton.setText(modifyButton.isSelected() ? "完成" : "修改");

                if (modifyButton.isSelected()) {
                    contentEdit.setEnabled(true);
                    contentEdit.setFocusableInTouchMode(true);
                    contentEdit.setFocusable(true);
                    contentEdit.requestFocus();
                    contentEdit.findFocus();
                }
                else{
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
                    listener.onSubmit();
            }
        });

        doneLayout2 = (RelativeLayout) findViewById(R.id.done_layout2);
        voiceImage2 = (ImageView) findViewById(R.id.voice_iv2);
        uploadVoiceButton2 = (Button) findViewById(R.id.uploadvoicebtn2);
        doneButton2 = (Button) findViewById(R.id.donebtn2);
        progressBack = (RelativeLayout) findViewById(R.id.progress_back);
        progressView = findViewById(R.id.progress_view);

        doneButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSubmit();
            }
        });

        voiceImage2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPlayRequest(speechFilePath);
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

    @Override
    public void showEvent(WeGoLearnEventObject event, final String dir, int partId) {
        // Touches are intercepted until onRecordEnd runs, which onBegin schedules one second after
        // it is called.
        setInterceptTouch(true);

        cardImage.setImageURI(Uri.parse("file:///" + event.picture));
        this.partId = partId;
        contentId = event.content_id;
        // The file name depends only on the content id, so showing the same event again reuses the
        // same path.
        speechFilePath = dir + "/speech" + contentId + ".wav";
        contentEn = event.content_en;
        contentZh = event.content_zh;
        speechKeywords = event.speech_keywords;
        titleEdit.setText(contentEn);

        switchButton.setSelected(true);
        switchButton.setText("查看 Word Bank");

        startButton.setVisibility(View.VISIBLE);
        startLayout.setVisibility(View.VISIBLE);
        doneLayout.setVisibility(View.GONE);
        doneLayout2.setVisibility(View.GONE);

        // Puts back the static speaker icon and stops any animation left running from the previous
        // event.
        resumeAudio();
        // The previous upload may have left these buttons disabled.
        uploadVoiceButton2.setEnabled(true);
        uploadVoiceButton.setEnabled(true);
        uploadTextButton.setEnabled(true);
        // A zero id and empty, locked text make the next upload create a new record and include
        // the recording.
        uploadedId = 0;
        contentEdit.setText("");
        contentEdit.setEnabled(false);
    }

    @Override
    public void pauseAudio() {
        // Replaces the speaker icon with the animated drawable and starts it. The reference is
        // kept so resumeAudio can stop it.
        voiceImage2.setImageResource(R.drawable.wego_voice_animation);
        animationDrawable = (AnimationDrawable) voiceImage2.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void resumeAudio() {
        // Checked for null so the call does nothing if it runs before the constructor has looked
        // up the image.
        if (voiceImage2 != null)
            voiceImage2.setImageResource(R.drawable.wego_loudspeaker3);

        if (animationDrawable != null)
            animationDrawable.stop();
    }

    @Override
    public void setChoices(List<String> list) {
        // Whole seconds from the start tap to now: a start at 1,000,000 ms and a call at 1,012,500
        // ms gives 12500 / 1000 = 12.
        durationSeconds = ((int) (new Date().getTime() - startTime)) / 1000;
        String str = "";
        for (String s : list){
            String blank = " ";
            if  (s.equalsIgnoreCase(".") || s.equalsIgnoreCase(",") || s.equalsIgnoreCase("?") || s.equalsIgnoreCase("!"))
                blank = "";
            str += blank + s;
        }
        startLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);
        contentEdit.setText(str);
    }

    @Override
    public String getAudioFilePath() {
        return speechFilePath;
    }

    @Override
    public void setRecordFile(String file) {
        speechFilePath = file;
    }

    @Override
    public void setShowAnswer(boolean showAnswer) {
        // The showAnswer flag is not read; every call hides the start panel and shows the second
        // result panel.
        startLayout.setVisibility(View.GONE);
        doneLayout2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBegin(){
        // A Handler created here posts to the calling thread's Looper, so after one second
        // onRecordEnd runs on that thread and stops intercepting touches.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                onRecordEnd();
            }
        }, 1000);
    }
    @Override
    public void onRecordEnd(){
        setInterceptTouch(false);
    }

    public void setViewListener(SpeechSRListener listener){
        this.listener = listener;
    }

    /**
     * Sends a multipart POST whose fields depend on textOnly and uploadedId. The first upload (id
     * 0) always sends the file, the duration and the text. A later voice upload sends the id, the
     * file and the duration but no text. A later text upload sends the id and the text but no
     * file. Buttons are re-enabled from the callbacks below.
     */
    private void uploadSpeech(final boolean textOnly){
        // The access token goes in the query string and the other values go as form fields.
        final String url = Global.componentsUrl
                + "contents/" + "wetalksaveSpeechContent/"
                + "?access_token=" + WeApplication.currentUser.getAccess_token();
        try {
            PostFormBuilder builder =  OkHttpUtils.post();
            // The request carries this view as its tag, which OkHttpUtils can use to cancel
            // requests by tag.
            builder.url(url).tag(WeDoSpeechSRView.this);
            if (uploadedId > 0)
                builder.addParams("id", ""+uploadedId);

            // The timestamp is in whole seconds, from System.currentTimeMillis() / 1000.
            builder.addParams("timestamp", ""+System.currentTimeMillis()/1000);
            builder.addParams("part_id", ""+partId);
            builder.addParams("app_version", "1.0.1");
            builder.addParams("device_platform", "android");
            builder.addParams("uuid", WeApplication.getUUid());
            // The recording goes along unless this only updates the text of an earlier upload
            if (!textOnly || uploadedId == 0){
                File f = new File(speechFilePath);
                builder.addFile("file", Global.getFileName(speechFilePath), f);
                builder.addParams("duration", ""+durationSeconds);
            }
            if (textOnly || uploadedId == 0)
                builder.addParams("content", contentEdit.getText().toString());

            builder.build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showLong(context, "网络连接出错");
                    Global.logException(e);
                    // post runs the re-enabling on the UI thread. The second panel's voice upload
                    // can be tried again. Once a record exists, the first panel's voice stays
                    // disabled and only text can be resent.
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
                public void onResponse(String response, int id) {
                    handleUploadResponse(response, id);
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    // progress is a fraction from 0 to 1; the bar's width is that fraction of the
                    // background's measured width, so 0.25 of a 400 px background gives 100 px.
                    super.inProgress(progress, total, id);
                    Logger.log(viewName, "inProgress:" + (int) (100 * progress));

                    // Layout changes are posted to the UI thread because this callback does not
                    // promise to run on it.
                    progressView.post(new Runnable() {
                        @Override
                        public void run() {
                            int w = progressBack.getMeasuredWidth();
                            int h = progressBack.getMeasuredHeight();
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(w*progress), h);
                            progressView.setLayoutParams(params);
                        }
                    });
                }

                // Parses the JSON reply. An error code of 0 stores the returned id and re-enables
                // only the text button, so both voice buttons stay disabled after a successful
                // upload. Any other code, or any parse failure, re-enables buttons in the same way
                // as a network error and shows a failure toast.
                public void handleUploadResponse(String response, int id){
                    Logger.log("", "sendVoiceMessage:response" + response);
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int errorCode = responseJson.getInt(Global.errorCodeKey);
                        if (errorCode == 0) {
                            JSONObject dataJson = responseJson.getJSONObject("data");
                            // optInt gives 0 when "id" is missing, which leaves the view treating
                            // the event as not yet uploaded.
                            uploadedId = dataJson.optInt("id");
                            uploadTextButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    uploadTextButton.setEnabled(true);
                                }
                            });
                        } else {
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
                    }
                    catch (Exception e)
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
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Exceptions thrown while the request is built or started also end up here, with the
            // same button recovery as a failed request.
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
}
