/*
 * Runs a timed listening and speaking test for one lesson. It makes sure the lesson zip is
 * downloaded and unpacked under the app's files directory, loads the part list from the server or
 * from the stored copy, and then plays each part's events in order. Each event plays a segment of
 * a main audio file; when the segment's length has passed, a message on the background timer
 * thread hands the event to handleEvent, which shows tappable choices or starts speech evaluation.
 * Answers come from the choice views, the countdown handler or the evaluator listener; they are
 * saved, added to totalScore, and move currentEventIndex on through showEvent to the next group,
 * the next part and finally the results. State such as currentEventIndex, choiceIndex, srActive
 * and playbackPaused is shared by the UI thread, the timer thread and the tick threads, so view
 * work is posted back with runOnUiThread or mainHandler.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.OssDownloader;
import com.we.wonderenglishsdk.common.WeSpeechEvaluator;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.common.util.DateUtil;
import com.we.wonderenglishsdk.common.util.DialogUtil;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.common.util.ZipUtil;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.LearnEventObject;
import com.we.wonderenglishsdk.model.LearnPart;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.model.ChoiceOption;
import com.we.wonderenglishsdk.views.ChoiceItemsView;
import com.we.wonderenglishsdk.views.DownloadView;
import com.we.wonderenglishsdk.views.DrawView;
import com.we.wonderenglishsdk.views.MTPartView;
import com.we.wonderenglishsdk.views.NoScrollableViewPager;
import com.we.wonderenglishsdk.views.SRRepetitionsView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.Call;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(resName = "weactivity_mttest")
public class MTTestActivity extends BaseActivity {
    /**
     * Message codes understood by timerHandler. MSG_SEEK_COMPLETE is sent once the main clip's
     * segment has played out, the two SUBPLAYER codes once the sub clip's segment has,
     * MSG_ZIP_UNZIP after a finished download, and MSG_UPDATE_POSITION to drive the position bar.
     */
    private static final int MSG_SEEK_COMPLETE=2;
    private static final int MSG_ZIP_UNZIP=5;
    private static final int MSG_SUBPLAYER_STOP=6;
    private static final int MSG_SUBPLAYER_STOP_AND_NEXT=7;
    private static final int MSG_UPDATE_POSITION=8;

    /**
     * These are static finals, so they are read from the signed-in user once, when the class is
     * first initialised, and later instances keep those values. CLICK_TIME and SR_TIME are the
     * countdown lengths in seconds for tap and speech answers.
     */
    private static final int CLICK_TIME= WeApplication.currentUser.click_time;
    private static final int SR_TIME= WeApplication.currentUser.sr_time;
    private static final int WAIT_TIME= WeApplication.currentUser.wait_time;

    @ViewById
    RelativeLayout recordPanel;
    @ViewById
    DrawView volumeView;
    @ViewById
    Button actionButton;
    @ViewById
    View positionBar;

    ViewPagerAdapter pagerAdapter;
    /**
     * Directory holding every version of this lesson. prepareContent deletes it before a new
     * download, so only one unpacked version is kept.
     */
    String lessonDir;
    /**
     * The part whose events are playing. startPart builds it from the part's JSON file, and the
     * event handlers read it without a null check, so they rely on startPart having run.
     */
    LearnPart currentPart;
    /**
     * Index into currentPart.firstEvents of the event in play. It may sit one past the end, which
     * showEvent takes as the signal to move to the next event group.
     */
    public int currentEventIndex;
    String lessonPartsUrl;
    WeSpeechEvaluator evaluator;
    protected PowerManager.WakeLock wakeLock;
    private MediaPlayer mainPlayer,subPlayer;
    /**
     * Path currently loaded in each player. A matching path lets the play methods only seek, and
     * the completion and error listeners reset it to empty so the next request prepares the file
     * again.
     */
    private String mainUrl="",subUrl="";
    private HandlerThread timerThread;
    private Handler timerHandler;
    /**
     * mainReady is true from the main player's seek until a pause or stop. playbackPaused tells
     * onPause, resumePlayback and the time-out and low-score paths whether the test is halted.
     */
    private boolean mainReady,playbackPaused;
    /**
     * Created during construction on the UI thread, so Runnables posted to it run on the UI
     * thread.
     */
    private Handler mainHandler=new Handler();
    /**
     * Segment bounds in milliseconds for the current main and sub clips. The play methods set them
     * before preparing or seeking, and the seek listeners use them to time the end message.
     */
    private int mainStartTime,mainEndTime,subStartTime,subEndTime;
    /**
     * Message code that each player sends when its segment ends. It is remembered so that a new
     * play request or a pause can remove the pending message.
     */
    private int mainMsg=1 ,subMsg=MSG_SUBPLAYER_STOP_AND_NEXT;
    List<PartObject> parts=new ArrayList<>();
    /**
     * One more than the largest group id already stored. It is passed to each LearnPart, so every
     * answer saved in this run carries the same new group id.
     */
    private int groupId= ContentEventInfo.getMaxGroupId()+1;
    /**
     * totalScore adds up the points of right answers and is shown as an int at the end.
     * countdownRemaining holds the seconds left on the question countdown; -1 marks a countdown
     * that has been reset.
     */
    private float totalScore=0,countdownRemaining=30;
    /**
     * Category taken from the intent and passed to every evaluation.
     */
    private String srCategory;

    @ViewById
    TextView scoreText;
    @ViewById
    LinearLayout partsContainer;
    @ViewById
    DownloadView downloadView;
    @ViewById
    TextView partNameText,partDescText,countdownText,progressText,resultText,timeText;
    @ViewById
    RelativeLayout progressContainer,introPanel,resultPanel,firstPanel,secondPanel,partInfoPanel,
            progressThumb,hintPanel,countdownTrack,positionPanel,positionTrack;
    @ViewById
    View progressFill,countdownBar;
    @ViewById
    NoScrollableViewPager viewPager;
    @ViewById
    CircleIndicator pageIndicator;
    @ViewById
    AVLoadingIndicatorView loadingView;
    @ViewById
    TextView hintText;

    private String zipUrl,lessonPath,lessonName,lessonUpdateTime,zipPath,objectKey;
    private int lessonId,unitId,partIndex;
    private TotalTimer totalTimer;
    /**
     * volatile so the tick loop sees the replacement thread that startTotalTimer assigns on the UI
     * thread.
     */
    private volatile Thread totalTimerThread;
    /**
     * Set by onPause when it pauses a running part, so that onStart replays the current event.
     */
    private boolean resumeOnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main player is created once here and lives until onDestroy; playMainAudio resets and
        // reuses it for every clip.
        mainPlayer=new MediaPlayer();
        // Every play request ends in a seek to mainStartTime, either directly or from onPrepared,
        // so this listener is where a segment actually starts. It schedules mainMsg after the
        // segment length and starts playback. Example: start 3000 and stop 8000 send the message
        // 5000 ms later; a stop time of 0 or less schedules nothing, and handleEvent is not
        // reached for that event.
        mainPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                Logger.log(tag, "onSeekComplete");
                mainReady = true;
                playbackPaused = false;
                if(mainEndTime>0) {
                    timerHandler.sendEmptyMessageDelayed(mainMsg, mainEndTime - mainStartTime);
                }
                if(!mainPlayer.isPlaying()) {
                    Logger.log(tag, "seekTo start_time:" + mainStartTime);
                    mainPlayer.start();
                }
                // Shows the position panel and starts the once-a-second position updates.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        positionPanel.setVisibility(View.VISIBLE);
                        updateCurrentPosition();
                    }
                });
            }
        });
        // Clearing mainUrl after the file ends or fails sends the next playMainAudio call through
        // reset and prepare rather than a plain seek.
        mainPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mainUrl="";
            }
        });
        // The shared PreparedListener tells the two players apart by identity.
        mainPlayer.setOnPreparedListener(new PreparedListener());
        mainPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Logger.log(tag, "mediaPlayer onError:" + what + "," + extra);
                mainUrl="";
                return false;
            }
        });

        // The timer thread must exist before any download or playback, because their callbacks
        // send messages to timerHandler.
        initTimerThread();
        currentEventIndex=0;
        partIndex=0;
        zipUrl=getIntent().getStringExtra("zip_url");
        lessonId=getIntent().getIntExtra("lesson_id",0);
        // The parts URL carries the lesson id in the path and the user's access token as a query
        // parameter.
        lessonPartsUrl=Global.componentsUrl+"lessonparts/wetalkgetLessonpartList/" + lessonId + "/?access_token=" + WeApplication.currentUser.getAccess_token();
        unitId=getIntent().getIntExtra("unit_id",0);
        lessonName=getIntent().getStringExtra("lesson_name");
        lessonUpdateTime=getIntent().getStringExtra("lesson_update_time");
        objectKey=getIntent().getStringExtra("lesson_objectKey");
        srCategory=getIntent().getStringExtra("sr_category");

        // Example: unitId 3, lessonId 12, lesson_name Food and update time v2 give lessonDir
        // <files><unitPath>3/12, lessonPath …/3/12/Food_v2 and zipPath …/3/12/Food_v2.zip.
        // downloadZip writes to that same file name.
        lessonDir = getFilesDir().getPath() + Global.unitPath+unitId+"/"+ lessonId;
        lessonPath = lessonDir + "/" + lessonName+"_" +lessonUpdateTime;
        zipPath= lessonPath+".zip";
        Logger.log(tag, "zip_url:" + zipUrl + ",lesson_id:" + lessonId + ",lesson_path:" + lessonPath);
    }

    /**
     * Runs once the annotated views are bound; onCreate has already set the paths that
     * prepareContent uses.
     */
    @AfterViews
    void setupViews() {
        volumeView.invalidate();
        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // Registering the indicator's observer keeps its dots in step whenever pageViews is
        // replaced and the adapter is notified.
        pagerAdapter.registerDataSetObserver(pageIndicator.getDataSetObserver());

        // The download view's button asks for confirmation. Only the choice reported as 1 cancels
        // the download tagged with this activity's tag, deletes the partial zip and closes the
        // activity.
        downloadView.setDownListener(new DownloadView.DownListener() {
            @Override
            public void onDownClick() {
                DialogUtil.showAskDialog(MTTestActivity.this, "是否确定退出?", null, "确定", "取消", new DialogUtil.DialogCallback() {
                    @Override
                    public void onResult(int which) {
                        if(which==1) {
                            WeApplication.ossService.cancelTask(tag);
                            Global.deleteFile(zipPath);
                            finish();
                        }
                    }
                },false);

            }
        });

        prepareContent();
    }

    /**
     * Both helpers can be called from network callbacks, so they post to the UI thread.
     */
    void showLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.smoothToShow();
            }
        });

    }

    void hideLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.smoothToHide();
            }
        });

    }

    /**
     * Fetches the lesson's part list. On success it replaces parts and stores the list for offline
     * use. No network, a failed request, a non-zero error code or a parse failure all fall back to
     * loadPartsFromDb.
     */
    private void loadPartsFromNetwork() {
        try {
            if (!Global.checkNetwork(this)) {
                ToastUtil.showLong(this,"网络未连接");
                loadPartsFromDb();
                return;
            }
            showLoading();

            // The request is tagged with this activity, so onDestroy and exitActivity can cancel
            // it.
            OkHttpUtils.get().url(lessonPartsUrl).tag(this).build().
                    execute(new StringCallback() {
                        @Override
                        public void onResponse(Object response, int id) {
                            parseResponse((String) response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            hideLoading();
                            Global.logException(e);
                            loadPartsFromDb();
                        }

                        // Not an override; the callbacks above call it directly.
                        public void parseResponse(String response, int id) {
                            Logger.log(tag, response);
                            try {
                                JSONObject reader = new JSONObject(response);
                                int errorCode = reader.getInt(Global.errorCodeKey);
                                if (errorCode == 0) {
                                    // parts is cleared before parsing, so a JSON error partway
                                    // through leaves only the parts read so far, until
                                    // loadPartsFromDb replaces them.
                                    parts.clear();
                                    JSONArray array = reader.getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject part_json = array.getJSONObject(i);
                                        // Each part is built with the category test and the
                                        // lesson's ids and name.
                                        PartObject part = new PartObject(part_json,unitId, lessonId,"test",lessonName);
                                        parts.add(part);
                                    }

                                    // Saved under the lesson id as a string, so loadPartsFromDb
                                    // can find this list later.
                                    PartObject.savePartObjectList(parts, lessonId + "");

                                    // Adds one MTPartView per part to partsContainer, in the order
                                    // the server returned them.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            for (int i = 0; i < parts.size(); i++) {
                                                MTPartView view = new MTPartView(MTTestActivity.this);
                                                PartObject part = parts.get(i);
                                                view.setPartInfo(part.name, part.type);
                                                partsContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                            }
                                        }
                                    });
                                } else {
                                    // A non-zero error code falls back to the stored parts and
                                    // shows the server's description when it has one.
                                    loadPartsFromDb();
                                    hideLoading();
                                    String error = reader.optString(Global.errorDescKey);
                                    if (!error.isEmpty()) {
                                        ToastUtil.showLong(MTTestActivity.this,error);
                                    }

                                    // For this one code the user is also signed out and the
                                    // activity closes.
                                    if (errorCode == 999999) {
                                        WeApplication.signOut();
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadPartsFromDb();
                            }
                        }
                    });
        }catch (Exception e){
            Global.logException(e);
        }
    }

    /**
     * Replaces parts with the list stored for this lesson and shows it. An empty list adds no
     * views, and first_start_btn then shows a toast instead of moving on.
     */
    private void loadPartsFromDb() {
        Logger.log(tag,"getPartsFromDB");
        parts.clear();
        List<PartObject> db_parts= PartObject.getPartsWithLessonId(lessonId);
        parts.addAll(db_parts);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                for(int i=0;i<parts.size();i++) {
                    MTPartView view = new MTPartView(MTTestActivity.this);
                    PartObject part = parts.get(i);
                    view.setPartInfo(part.name,part.type);
                    partsContainer.addView(view,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        });
    }

    /**
     * Undoes what onPause and onStop stopped: the current event is replayed from its start, and
     * the whole-test timer gets a new tick thread that continues from totalTimeLeft.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(resumeOnStart) {
            resumeOnStart=false;
            resumePlayback();
        }
        if(timerPaused) {
            timerPaused=false;
            startTotalTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new wake lock is made on every resume and released in onPause, so the screen is kept
        // bright only while the activity is in front.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);

        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Only a part that is running and not already paused is set up for resumption.
        // pausePlayback also removes the pending end-of-segment messages.
        if(!playbackPaused&&currentPart!=null) {
            resumeOnStart=true;
            pausePlayback();
        }
        if(subPlayer!=null&&subPlayer.isPlaying()) subPlayer.pause();

    }

    /**
     * Set in onStop so the whole-test tick loop leaves after its current sleep; onStart clears it
     * and starts a new thread.
     */
    private boolean timerPaused;

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log(tag,"onStop");
        // Only an existing timer is marked, so onStart cannot start a timer before the first part
        // has begun.
        if(totalTimer!=null) {
            timerPaused=true;
        }
    }

    /**
     * Quitting the timer thread and clearing both handlers removes any queued segment-end,
     * sub-clip or position messages before the players and the evaluator are released and set to
     * null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
        timerThread.quit();

        timerHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        if(mainPlayer!=null) {
            mainPlayer.stop();
            mainPlayer.release();
            mainPlayer=null;
        }
        if(subPlayer!=null){
            subPlayer.stop();
            subPlayer.release();
            subPlayer=null;
        }
        if(evaluator!=null){
            evaluator.release();
            evaluator=null;
        }

    }

    /**
     * An existing unpacked lesson directory skips the download. With no network nothing more
     * happens and the download view stays on screen. Otherwise the whole lesson directory is
     * deleted first, so an older version named with an earlier update time does not remain. On a
     * connection that is not Wi-Fi, the download starts only if the user picks the choice reported
     * as 1.
     */
    private void prepareContent() {
        if(Global.fileExists(lessonPath)) {
            downloadView.setVisibility(View.GONE);
            loadPartsFromNetwork();

        }else{
            if(!Global.checkNetwork(this)){
                ToastUtil.showLong(this,"网络未连接");
                return;
            }

            Global.deleteFile(lessonDir);

            if(!Global.isWifiReady(this)){
                DialogUtil.showAskDialog(this, "建议在Wifi网络环境下下载数据包!", null, "直接下载", "取消", new DialogUtil.DialogCallback() {
                    @Override
                    public void onResult(int which) {
                        if(which==1){
                            downloadZip();
                        }
                    }
                },false);
                return;
            }

            downloadZip();
        }
    }


    /**
     * Downloads the object into lessonDir under the same file name as zipPath, tagged so that the
     * exit paths can cancel it.
     */
    private void downloadZip(){
        WeApplication.ossService.download(objectKey, getFilesDir().getPath() + Global.unitPath + unitId + "/" + lessonId, lessonName + "_" + lessonUpdateTime + ".zip", tag, new OssDownloader.DownloadListener() {
            @Override
            public void onProgress2(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadView.setProgress(progress);
                    }
                });
            }

            @Override
            public void onComplete() {
                // Unzipping is handed to the timer thread so that it runs off the UI thread.
                timerHandler.sendEmptyMessage(MSG_ZIP_UNZIP);

            }

            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(error!=null&&error.length()>0) ToastUtil.showLong(MTTestActivity.this,error);
                    }
                });

                // A failed download removes its partial zip, so the next attempt starts from
                // nothing.
                Global.deleteFile(zipPath);
            }
        });
    }


    /**
     * The answer is stored on a new thread with a timestamp in seconds, under the part being
     * played (partIndex already names the next one).
     */
    private void saveAnswer(final LearnEventObject event,final String myAnswer){
        // currentPart.partId is captured before the thread starts, while currentPart.groupId is
        // read inside the thread. scores is the event's full value and scale the points earned;
        // callers set scale to scores or 0, or leave it unchanged.
        final int partId = currentPart.partId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentEventInfo info = new ContentEventInfo();
                info.setContentId(event.contentId);
                info.setUserId(WeApplication.currentUser.getUser_id());
                info.setPartId(partId);
                info.setLessonId(lessonId);
                info.setScore(event.scores);
                info.setMyScore(event.scale);
                info.setMyAnswer(myAnswer);
                info.setGroupId(currentPart.groupId);
                // Seconds, not milliseconds: 12,345 ms becomes 12.
                long timestamp = System.currentTimeMillis() / 1000;
                info.setAnswerTime(timestamp);
                ContentEventInfo.saveContentInfo(info);
            }
        }).start();
    }

    /**
     * While parts remain, shows the next part's name and description and waits for
     * per_part_start_btn. Once partIndex has passed the last part, or the total timer has put it
     * there, it stops playback and shows the score.
     */
    private void showCurrentPart(){
        if(partIndex < parts.size()){
            partInfoPanel.setVisibility(View.VISIBLE);
            PartObject part= parts.get(partIndex);
            partNameText.setText(part.name);
            partDescText.setText(part.description);
        }else{
            pausePlayback();
            Logger.log(tag,"total_score:"+totalScore);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: a totalScore of 75.5 shows 75 and takes the middle branch; 60 is
                    // the lowest score in that branch and 90 the lowest in the top branch.
                    scoreText.setText((int) totalScore + "");
                    if (totalScore >= 90) {
                        app.playSystemAudio(13, null);
                        resultText.setText("非常棒!");
                    }else if (totalScore >= 60 && totalScore < 90) {
                        resultText.setText("还不错!继续努力哦!");
                        app.playSystemAudio(14, null);
                    }else if (totalScore < 60) {
                        resultText.setText("加油!加油!");
                        app.playSystemAudio(14, null);
                    }
                    resultPanel.setVisibility(View.VISIBLE);

                }
            });
        }
    }

    /**
     * Reads lessonPath/json<partId>.txt for parts[partIndex], builds currentPart, hides the
     * question views and plays a system sound. Events start only when that sound finishes.
     * partIndex is raised in the same callback, so during the part it names the next part, which
     * is what showCurrentPart reads afterwards. An exception while reading or parsing is only
     * logged, and no events start.
     */
    private void startPart(){
        Logger.log(tag,"getDataFromJsonFile:"+partIndex);
        // The whole-test timer starts with the first part only.
        if(partIndex==0) {
            startTotalTimer();
        }
        try{
            PartObject part= parts.get(partIndex);
            String json_content = Global.readFileContent(lessonPath + "/" + "json" + part.partId + ".txt");
            Logger.log(tag,"json:"+json_content);
            JSONObject json = new JSONObject(json_content);
            currentPart = new LearnPart(json,lessonPath,groupId,part.mt_select_num);

            viewPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            hintPanel.setVisibility(View.GONE);
            partInfoPanel.setVisibility(View.GONE);
            app.playSystemAudio(17,new WeApplication.PlaybackCallback() {
                @Override
                public void onFinished() {
                    startEvents();
                    partIndex++;
                }
            });

        }catch (Exception e){
            Global.logException(e);
        }
    }

    /**
     * A part whose first group has no events goes straight to the next part's panel or to the
     * results.
     */
    private void startEvents(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(currentPart.firstEvents.size()>0) {
                    currentEventIndex = 0;

                    showEvent(currentEventIndex);
                }else{
                    showCurrentPart();
                }
            }
        });
    }

    /**
     * Progress counts event groups, not single events. Example: cursor 1 of 4 groups shows 2/4
     * with a factor of 0.5. With a 400 px container the fill is 200 px and a 40 px thumb sits at
     * 180 px. The thumb is clamped to 0 while the fill is at most half its width, and to container
     * width minus thumb width once the fill is full.
     */
    private void updateProgress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                float factor=(float)(currentPart.cursor+1)/ currentPart.eventGroups.size();
                progressText.setText((currentPart.cursor+1)+"/"+ currentPart.eventGroups.size());

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) progressFill.getLayoutParams();
                params1.width = (int) (progressContainer.getWidth() * factor);

                progressFill.setLayoutParams(params1);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) progressThumb.getLayoutParams();
                params2.leftMargin = params1.width-(progressThumb.getWidth()/2);
                if(params1.width<=(progressThumb.getWidth()/2)){
                    params2.leftMargin = 0;
                }
                if(params1.width>=progressContainer.getWidth()){
                    params2.leftMargin = progressContainer.getWidth()-progressThumb.getWidth();
                }
                progressThumb.setLayoutParams(params2);

                Logger.log(tag,"updateProgress:"+factor+",width:"+progressContainer.getWidth()+",progress_bar width:"+params1.width);
            }
        });
    }

    /**
     * Works from the field currentEventIndex. Past the end of firstEvents, it steps
     * currentPart.cursor to the next group and starts that group at index 0, or shows the next
     * part or the results when no group is left. Otherwise it plays the event's main audio
     * segment. When the segment ends, the timer thread receives MSG_SEEK_COMPLETE and calls
     * handleEvent. Only the four types listed below start audio.
     */
    private void showEvent(int eventIndex) {
        updateProgress();
        if (currentPart.firstEvents.size() <=currentEventIndex) {
            Logger.log(tag,"结束");
            currentPart.cursor++;
            if(currentPart.eventGroups.size()>currentPart.cursor){
                currentPart.firstEvents= currentPart.eventGroups.get(currentPart.cursor);
                currentEventIndex=0;
                showEvent(currentEventIndex);

            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCurrentPart();
                    }
                });
            }
        }else {
            final LearnEventObject event = currentPart.firstEvents.get(currentEventIndex);
            Logger.log(tag, "findNextEvent start_time:" + event.startTime + ",currentEventIndex:" + currentEventIndex + ",mediatype:" + event.mediaType);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The pager stays visible for a repetition event, or once an SRRepetitionsView
                    // exists, so a page of repetition items stays on screen between items.
                    if (!(event.type.equalsIgnoreCase("sr_repetition")) && srView == null) {
                        viewPager.setVisibility(View.GONE);
                    }
                    pageIndicator.setVisibility(View.GONE);
                    hintPanel.setVisibility(View.GONE);
                }
            });

            if (event.type.equalsIgnoreCase("MTmultipleChoice")) {
                // All four types take the same path here; the type matters only later, in
                // handleEvent and in the timer handler.
                playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_SEEK_COMPLETE);
            } else if (event.type.equalsIgnoreCase("SRmultipleChoice")) {
                playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_SEEK_COMPLETE);
            } else if (event.type.equalsIgnoreCase("sr_repetition")) {
                playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_SEEK_COMPLETE);
            } else if (event.type.equalsIgnoreCase("MTmultipleChoices")) {
                playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_SEEK_COMPLETE);

            }
        }
    }

    /**
     * True while a speech answer is expected. While it is false, evaluator results and errors,
     * speech time-outs and low-score handling are ignored.
     */
    private boolean srActive;
    private int repeatCount;
    private SRRepetitionsView srView;
    /**
     * The text last given to the evaluator, kept so onError2 can restart the same evaluation.
     */
    private String evaluateText = "";

    /**
     * Called on the UI thread once the event's main segment has played. It builds or reuses the
     * page views for the event type, then waits for a tap, plays a prompt on the sub player, or
     * starts speech evaluation.
     */
    private void handleEvent(final LearnEventObject event) {
        Logger.log(tag, "eventAction:" + event.number + "," + event.type + ",start_time:" + event.startTime + ",file:" + event.mediaPath);
        hintPanel.setVisibility(View.VISIBLE);
        positionPanel.setVisibility(View.GONE);

        if (event.type.equalsIgnoreCase("MTmultipleChoice")) {
            // choiceView is reused while it has this listener and is still in pageViews. Its
            // listener reads the event at currentEventIndex when clicked, not the event passed in.
            if(choiceView==null||!choiceViewListening||!pageViews.contains(choiceView)){
                choiceView=new ChoiceItemsView(this);
                choiceViewListening=true;
                choiceView.setChoiceItemsListener(new ChoiceItemsView.ChoiceItemsListener() {
                    @Override
                    public void onItemSelected(int which) {
                        final LearnEventObject event_now = currentPart.firstEvents.get(currentEventIndex);
                        // Options are looked up by the tapped position.
                        final LearnEventObject.ChoiceOption option = event_now.options.get(which);

                        // A right answer earns the event's full scores. A wrong one adds nothing
                        // and goes through the event's No branch.
                        if(option.correct){
                            event_now.scale=event_now.scores;
                            saveAnswer(event_now, option.item);
                            totalScore += event_now.scale;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finishEventTimer();
                                }
                            });

                            currentEventIndex++;
                            showEvent(currentEventIndex);
                        }else{
                            handleBranchAnswer(event_now,option.item);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // The time-out sound is skipped while either player is still playing.
                        if ((subPlayer != null && subPlayer.isPlaying()) || (mainPlayer != null && mainPlayer.isPlaying())) return;
                        app.playSystemAudio(21, null);

                    }
                });
                // The single choice view replaces every page, and notifyDataSetChanged makes the
                // adapter rebuild them.
                pageViews.clear();
                pageViews.add(choiceView);
                pagerAdapter.notifyDataSetChanged();
            }

            viewPager.setVisibility(View.VISIBLE);
            // The dots appear only when there is more than one page.
            if (pageViews.size() > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
            }
            choiceView.setItems(event.options,event.type);

            // A text prompt opens the countdown at once. An audio prompt plays on the sub player
            // first, and MSG_SUBPLAYER_STOP opens the countdown and enables touch when it ends.
            if (event.textBlock.type.equalsIgnoreCase("text")) {
                hintText.setText(event.textBlock.text);
                hintText.setTextColor(getResources().getColor(R.color.colortextblack));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //倒计时
                        startCountdown(CLICK_TIME);
                        choiceView.setInterceptTouch(false);
                    }
                });
            }else if(event.textBlock.type.equalsIgnoreCase("audio")){
                hintText.setText("Please click the correct answer.");
                hintText.setTextColor(getResources().getColor(R.color.colortextdownload));
                playSubAudio(event.textBlock.mediaPath, event.textBlock.startTime, event.textBlock.stopTime, MSG_SUBPLAYER_STOP);
            }

        } else if (event.type.equalsIgnoreCase("SRmultipleChoice")) {
            // A view for spoken answers is made without a tap listener, and choiceViewListening is
            // cleared so the next MTmultipleChoice event builds a fresh view that has one.
            if(choiceView==null||!pageViews.contains(choiceView)){
                choiceView=new ChoiceItemsView(this);
                choiceViewListening=false;
                pageViews.clear();
                pageViews.add(choiceView);
                pagerAdapter.notifyDataSetChanged();
            }

            viewPager.setVisibility(View.VISIBLE);
            if (pageViews.size() > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
            }
            choiceView.setItems(event.options, event.type);

            hintText.setText("Please read the correct answer loudly.");
            hintText.setTextColor(getResources().getColor(R.color.colortextdownload));

            // The prompt plays on the sub player. When it ends, MSG_SUBPLAYER_STOP looks up the
            // correct option and starts evaluating against it.
            playSubAudio(event.textBlock.mediaPath, event.textBlock.startTime, event.textBlock.stopTime, MSG_SUBPLAYER_STOP);
        } else if (event.type.equalsIgnoreCase("sr_repetition")) {
            // Evaluation starts at once against event.answer, with no prompt clip.
            repeatCount=0;

            srActive = true;
            if (srView == null || !pageViews.contains(srView)) {
                srView = new SRRepetitionsView(this);
                pageViews.clear();
                pageViews.add(srView);
                pagerAdapter.notifyDataSetChanged();
            }
            viewPager.setVisibility(View.VISIBLE);
            if (pageViews.size() > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
            }
            // With several items per page, the whole group is loaded at its first event and later
            // events only move the highlighted index. With one item per page, each event replaces
            // the item.
            if (currentPart.perPageCount > 1) {
                if(currentEventIndex==0){
                    srView.setItems(currentPart.firstEvents,"mt");
                }
            } else {
                srView.setSingleItem(event,"mt");
            }

            if (currentPart.perPageCount>1) {
                srView.setCurrent_index(currentEventIndex);
            }

            hintText.setText("Please repeat loudly.");
            hintText.setTextColor(getResources().getColor(R.color.colortextdownload));
            startEvaluation(event.answer);

        } else if(event.type.equalsIgnoreCase("MTmultipleChoices")){
            // Each sub-question gets its own page and listener. The listener does not use its own
            // page: it answers the sub-event at choiceIndex of the current event, then advances
            // choiceIndex. A wrong answer is still saved but adds nothing. Example: with three
            // sub-events, the third answer makes choiceIndex 3, and showNextChoice moves on to the
            // next event.
            if(event.multipleChoices!=null&&event.multipleChoices.size()>0){
                choiceIndex=0;
                pageViews.clear();
                for(int i=0;i<event.multipleChoices.size();i++){
                    final ChoiceItemsView view=new ChoiceItemsView(this);
                    LearnEventObject sub_event=event.multipleChoices.get(i);
                    view.setChoiceItemsListener(new ChoiceItemsView.ChoiceItemsListener() {
                        @Override
                        public void onItemSelected(int which) {
                            LearnEventObject multi_event=currentPart.firstEvents.get(currentEventIndex);
                            LearnEventObject event_now = multi_event.multipleChoices.get(choiceIndex);

                            LearnEventObject.ChoiceOption option = event_now.options.get(which);
                            choiceIndex++;
                            if(option.correct){
                                event_now.scale=event_now.scores;
                                totalScore+=event_now.scale;
                            }

                            saveAnswer(event_now, option.item);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finishEventTimer();
                                }
                            });
                            showNextChoice(multi_event);
                        }

                        @Override
                        public void onTimeout() {
                            if ((subPlayer != null && subPlayer.isPlaying()) || (mainPlayer != null && mainPlayer.isPlaying())) return;
                            app.playSystemAudio(21, null);

                        }
                    });
                    view.setItems(sub_event.options, event.type);
                    pageViews.add(view);
                }
                pagerAdapter.notifyDataSetChanged();

                // Jumps to the first page without animation before the first prompt.
                viewPager.setCurrentItem(0,false);
                viewPager.setVisibility(View.VISIBLE);
                if(pageViews.size()>1) {
                    pageIndicator.setVisibility(View.VISIBLE);
                }
                showNextChoice(event);
            }else{
                currentEventIndex++;
                showEvent(currentEventIndex);
            }
        }
    }

    /**
     * The single-question view shared by the MTmultipleChoice and SRmultipleChoice cases;
     * choiceViewListening tells whether it carries the tap listener.
     */
    private ChoiceItemsView choiceView;
    private boolean choiceViewListening;
    /**
     * Index of the sub-question in play within an MTmultipleChoices event, and also the page index
     * of its view.
     */
    private int choiceIndex=0;
    /**
     * Backing list of the pager. Each event type replaces its contents and then notifies the
     * adapter.
     */
    List<View> pageViews=new ArrayList<>();

    /**
     * Moves to page choiceIndex and presents its prompt, as handleEvent does for a single
     * question. Past the last sub-question it moves on to the next event.
     */
    private void showNextChoice(LearnEventObject event){
        if(choiceIndex >= event.multipleChoices.size()){
            currentEventIndex++;
            showEvent(currentEventIndex);
        }else{
            LearnEventObject event_now2 = event.multipleChoices.get(choiceIndex);
            // Page 0 was already selected by handleEvent, so only later pages change the pager.
            if(choiceIndex>0) viewPager.setCurrentItem(choiceIndex);
            final ChoiceItemsView view= (ChoiceItemsView) pageViews.get(choiceIndex);
            if(event_now2.textBlock.type.equalsIgnoreCase("text")){
                hintPanel.setVisibility(View.VISIBLE);
                hintText.setText(event_now2.textBlock.text);
                hintText.setTextColor(getResources().getColor(R.color.colortextblack));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //倒计时
                        startCountdown(CLICK_TIME);
                        view.setInterceptTouch(false);
                    }
                });
            }else if(event_now2.textBlock.type.equalsIgnoreCase("audio")){
                hintText.setText("Please click the correct answer.");
                hintText.setTextColor(getResources().getColor(R.color.colortextdownload));
                playSubAudio(event_now2.textBlock.mediaPath, event_now2.textBlock.startTime, event_now2.textBlock.stopTime, MSG_SUBPLAYER_STOP);
            }
        }
    }

    /**
     * Used when a sub-question's countdown runs out. The sub-question is saved with the given
     * answer and no points, then the next sub-question follows.
     */
    private void answerSubChoice(LearnEventObject event,String answer){
        LearnEventObject event_now2 = event.multipleChoices.get(choiceIndex);
        choiceIndex++;

        saveAnswer(event_now2, answer);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishEventTimer();
            }
        });
        showNextChoice(event);
    }

    /**
     * Records an answer that adds nothing to totalScore (a wrong tap or an MTmultipleChoice
     * time-out) and moves on. A No branch whose stopTime is after its startTime plays on the sub
     * player with MSG_SUBPLAYER_STOP_AND_NEXT, which advances when the clip ends. Example: a
     * branch from 4000 to 6500 ms plays for 2500 ms first, while one from 4000 to 4000 advances at
     * once.
     */
    private void handleBranchAnswer(final LearnEventObject event,String answer){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishEventTimer();
            }
        });
        saveAnswer(event, answer);

        if (event.branches.size() > 0) {
            if (event.branches.containsKey("No")) {
                LearnEventObject next = event.branches.get("No");
                if (next.stopTime > next.startTime) {
                    playSubAudio(next.mediaPath, next.startTime, next.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                } else {
                    currentEventIndex++;
                    showEvent(currentEventIndex);
                }
            } else {
                currentEventIndex++;
                showEvent(currentEventIndex);
            }
        } else {
            currentEventIndex++;
            showEvent(currentEventIndex);
        }
    }

    /**
     * Segment-end, unzip and position messages are handled on this background looper. The players
     * are paused and the zip is unpacked here, but every step that touches views or moves the test
     * on is posted to the UI thread through runOnUiThread or mainHandler.
     */
    private void initTimerThread(){
        timerThread =new HandlerThread("timer-coming");
        timerThread.start();
        timerHandler=new Handler(timerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_SEEK_COMPLETE){
                    // The main player is paused at the end of the segment. The event handled is
                    // whichever one sits at currentEventIndex when the message arrives.
                    mainPlayer.pause();
                    final LearnEventObject event = currentPart.firstEvents.get(currentEventIndex);

                    if (event.type.equalsIgnoreCase("MTmultipleChoice")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleEvent(event);
                            }
                        });
                    } else if (event.type.equalsIgnoreCase("SRmultipleChoice")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleEvent(event);
                            }
                        });
                    } else if (event.type.equalsIgnoreCase("sr_repetition")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleEvent(event);
                            }
                        });
                    } else if (event.type.equalsIgnoreCase("MTmultipleChoices")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleEvent(event);
                            }
                        });

                    }
                }else if(msg.what==MSG_ZIP_UNZIP){
                    try {
                        Logger.log(tag,"UnZipFolder:"+zipPath+","+lessonPath);
                        // An existing lesson directory is not unpacked again.
                        if(Global.fileExists(lessonPath)){
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    downloadView.setVisibility(View.GONE);
                                    loadPartsFromNetwork();
                                }
                            });
                        }else {
                            ZipUtil.unzip(zipPath, lessonPath);

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    downloadView.setVisibility(View.GONE);
                                    loadPartsFromNetwork();
                                    // The zip is deleted only after a successful unpack.
                                    Global.deleteFile(zipPath);
                                }
                            });
                        }
                    }catch (Exception e){
                        // Any unpack failure closes the activity.
                        finish();
                        Global.logException(e);
                    }
                }else if(msg.what == MSG_SUBPLAYER_STOP){
                    Logger.log(tag,"MSG_SUBPLAYER_STOP");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The sub prompt has ended. What follows depends on the event type: a
                            // countdown and touch for tap questions, or speech evaluation against
                            // the correct option for SRmultipleChoice.
                            subPlayer.pause();
                            final LearnEventObject event = currentPart.firstEvents.get(currentEventIndex);

                            if(event.type.equalsIgnoreCase("MTmultipleChoice")){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //倒计时
                                        startCountdown(CLICK_TIME);
                                        choiceView.setInterceptTouch(false);
                                    }
                                });

                            }else if(event.type.equalsIgnoreCase("SRmultipleChoice")){
                                repeatCount=0;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        choiceView.setInterceptTouch(false);
                                    }
                                });
                                // The first option marked correct is the text to be read; if none
                                // is marked, evaluation runs with an empty string.
                                String srText = "";
                                for (int i = 0; i < event.options.size(); i++) {
                                    LearnEventObject.ChoiceOption option = event.options.get(i);
                                    if (option.correct) {
                                        srText = option.item;
                                        break;
                                    }
                                }
                                startEvaluation(srText);

                            }else if(event.type.equalsIgnoreCase("MTmultipleChoices")){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //倒计时
                                        startCountdown(CLICK_TIME);
                                        // Enables the page of the sub-question in play.
                                        ChoiceItemsView choiceView=(ChoiceItemsView) pageViews.get(choiceIndex);
                                        choiceView.setInterceptTouch(false);
                                    }
                                });
                            }
                        }
                    });

                }else if(msg.what == MSG_SUBPLAYER_STOP_AND_NEXT){
                    Logger.log(tag,"MSG_SUBPLAYER_STOP_AND_NEXT");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Used after a branch clip: the clip is paused and the next event
                            // starts.
                            subPlayer.pause();
                            currentEventIndex++;
                            showEvent(currentEventIndex);
                        }
                    });

                }else if(msg.what == MSG_UPDATE_POSITION){
                    // Position updates are timed on this thread but run on the UI thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateCurrentPosition();
                        }
                    });

                }
            }
        };
    }

    /**
     * Plays subPath from startTime and arranges for the message what to reach the timer thread
     * stopTime minus startTime ms after the seek. The previous request's pending message is
     * removed first, so it cannot fire for the wrong clip. A path equal to the loaded one,
     * compared ignoring case, only seeks. A new path resets the player and prepares it
     * asynchronously; PreparedListener then seeks, and the seek listener starts playback and sends
     * the message.
     */
    public void playSubAudio(String subPath,int startTime,int stopTime,int what){
        Logger.log(tag, "subPlay:" +subPath+",time:"+startTime+",stop:"+stopTime);
        timerHandler.removeMessages(subMsg);
        this.subStartTime = startTime;
        this.subEndTime = stopTime;
        this.subMsg=what;
        if (subPlayer != null && subUrl.equalsIgnoreCase(subPath)) {
            subPlayer.seekTo(subStartTime);
        } else {
            subUrl=subPath;
            try {
                // The sub player is made on first use and keeps these listeners for the rest of
                // the activity.
                if (subPlayer == null) {
                    subPlayer=new MediaPlayer();
                    subPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            subUrl = "";
                        }
                    });
                    subPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mediaPlayer) {
                            if (subEndTime > 0) {
                                timerHandler.sendEmptyMessageDelayed(subMsg, subEndTime - subStartTime);
                            }
                            if (!subPlayer.isPlaying()) {
                                Logger.log(tag, "seekTo start_time:" + subStartTime);
                                subPlayer.start();
                            }
                        }
                    });
                    subPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            Logger.log(tag, "subMediaPlayer onError:" + what);
                            subUrl="";
                            return false;
                        }
                    });
                    subPlayer.setOnPreparedListener(new PreparedListener());
                }

                // stop and reset bring a reused player back to the idle state that setDataSource
                // requires.
                subPlayer.stop();
                subPlayer.reset();
                subPlayer.setDataSource(subPath);
                subPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same scheme as playSubAudio, for the main player, which exists from onCreate on. The message
     * what, MSG_SEEK_COMPLETE from showEvent, is what hands the event to handleEvent.
     */
    private void playMainAudio(String mainPath,int startTime,int stopTime,int what) {
        timerHandler.removeMessages(mainMsg);
        this.mainStartTime = startTime;
        this.mainEndTime = stopTime;
        this.mainMsg=what;

        // A path matching the loaded one only seeks, so another event from the same file plays
        // without preparing again.
        if (mainUrl.equalsIgnoreCase(mainPath)) {
            mainPlayer.seekTo(mainStartTime);
        } else {
            mainUrl=mainPath;
            try {
                Logger.log(tag, "play:" + mainPath);
                mainPlayer.stop();
                mainPlayer.reset();
                mainPlayer.setDataSource(mainPath);
                mainPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stops both players and any evaluation, marks playback paused and removes the pending end
     * messages, so neither handleEvent nor a next step fires until resumePlayback replays the
     * event.
     */
    public void pausePlayback(){
        if (mainPlayer != null & mainPlayer.isPlaying()) {
            mainPlayer.pause();
        }
        if(subPlayer!=null&&subPlayer.isPlaying()){
            subPlayer.pause();
        }
        if(evaluator!=null&&evaluator.isEvaluating()){
            evaluator.stopEvaluating();
        }

        playbackPaused=true;
        mainReady=false;
        srActive=false;

        timerHandler.removeMessages(mainMsg);
        timerHandler.removeMessages(subMsg);
    }

    /**
     * Replays the current event from the start of its main segment. A call when playback is not
     * paused does nothing.
     */
    public void resumePlayback() {
        if(playbackPaused) {
            playbackPaused=false;
            showEvent(currentEventIndex);
        }

    }

    /**
     * Also marks playback paused, so onPause does not set up a resumption afterwards.
     */
    public void stopMainPlayer(){
        if(mainPlayer!=null){
            mainPlayer.stop();

            playbackPaused=true;
            mainReady=false;
        }
    }

    /**
     * One listener serves both players. On prepare it removes that player's pending end message
     * and seeks to the segment start, and the seek listener does the rest.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {

        public PreparedListener( ) {

        }
        @Override
        public void onPrepared(MediaPlayer mp) {
            if(mp==mainPlayer) {
                Logger.log(tag, "onPrepared main");
                timerHandler.removeMessages(mainMsg);
                mainPlayer.seekTo(mainStartTime);
            }else if(mp==subPlayer){
                Logger.log(tag, "onPrepared sub");
                timerHandler.removeMessages(subMsg);
                subPlayer.seekTo(subStartTime);
            }
        }
    }

    /**
     * Back does nothing; the activity is left through the exit buttons, the download dialog or an
     * error dialog.
     */
    @Override
    public void onBackPressed(){
    }

    /**
     * Cancels the download and the request tagged for this activity before finishing; the players
     * are released in onDestroy.
     */
    private void exitActivity() {
        if(mainReady){
            stopMainPlayer();
        }
        WeApplication.ossService.cancelTask(tag);
        OkHttpUtils.getInstance().cancelTag(this);
        finish();
    }

    /**
     * Opens the SR_TIME countdown and the record panel, then starts the evaluator with the text to
     * be read, the user's provider and the category from the intent. The evaluator is made on
     * first use and kept until onDestroy, and its results return through evaluatorListener.
     */
    private void startEvaluation(final String srText){
        srActive=true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startCountdown(SR_TIME);
                recordPanel.setVisibility(View.VISIBLE);
            }
        });
        evaluateText = srText;
        if(evaluator==null) evaluator=new WeSpeechEvaluator(getApplicationContext());
        evaluator.startEvaluating(evaluateText, WeApplication.currentUser.getSr_provider(),srCategory,evaluatorListener);
    }

    /**
     * One handler for all the annotated buttons, dispatched on view id. The test starts with
     * first_start_btn, which needs a loaded part list, then second_start_btn, which shows the
     * first part's panel, and then per_part_start_btn for each part.
     */
    @Click(resName = {"done_yes_btn", "first_back_btn","first_start_btn", "second_back_btn", "second_start_btn", "per_part_start_btn","done_ok_btn","voice_close"})
    public void click(View button) {
        Logger.log(tag, "click");
        if(button.getId()==R.id.done_yes_btn){
            exitActivity();
        }else if(button.getId()==R.id.first_back_btn){
            exitActivity();
        }else if(button.getId()==R.id.first_start_btn){
            if(parts.size()>0) {
                firstPanel.setVisibility(View.GONE);
                secondPanel.setVisibility(View.VISIBLE);
            }else {
                ToastUtil.showLong(this, "网络数据错误");
            }
        }else if(button.getId()==R.id.second_back_btn){
            firstPanel.setVisibility(View.VISIBLE);
            secondPanel.setVisibility(View.GONE);
        }else if(button.getId()==R.id.second_start_btn){
            secondPanel.setVisibility(View.GONE);
            partIndex=0;
            showCurrentPart();
        }else if(button.getId()==R.id.per_part_start_btn){
            startPart();
        }else if(button.getId()==R.id.done_ok_btn){
            exitActivity();
        }else if(button.getId()==R.id.voice_close){
            // Closing the record panel stops the evaluator only while a speech answer is being
            // taken.
            if(srActive&&evaluator!=null&&evaluator.isEvaluating()){
                stopEvaluator();
            }
        }

    }

    /**
     * Counts the whole test down in one-second steps from totalTimeLeft. When the count reaches
     * zero it pauses playback and puts partIndex past the last part, so showCurrentPart shows the
     * results. Example: mt_time 10 gives 10000 ms and ten ticks. The loop also ends when onStop
     * sets timerPaused, or when another thread has become totalTimerThread.
     */
    public class TotalTimer implements Runnable{
        @Override
        public void run() {
            while (totalTimeLeft  >=0&&!timerPaused&&Thread.currentThread()==totalTimerThread){
                try {
                    Thread.sleep(1000);
                    if(Thread.currentThread()!=totalTimerThread) break;
                    // The new value is copied to a final local, so the posted Runnable shows this
                    // tick's value even if a later tick changes the field.
                    final int timeLeft = totalTimeLeft -= 1000;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            countdownText.setText(DateUtil.formatTime(timeLeft, "mm:ss"));
                            if(timeLeft<=0){
                                //time is up
                                pausePlayback();

                                // partIndex equal to parts.size() makes showCurrentPart take its
                                // results branch.
                                partIndex=parts.size();
                                showCurrentPart();
                            }

                        }
                    });
                    // the tick that reaches zero is the last, also for a timer started again by onStart
                    if(timeLeft<=0) totalTimeLeft=-1;

                }catch (Exception e){
                    Global.logException(e);
                }
            }
        }
    }

    /**
     * Pages come straight from pageViews. instantiateItem adds the stored view to the pager and
     * isViewFromObject compares by identity, so each page's key is its own view.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        public ViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
                Logger.log(tag, "destroyItem:" + position);
                container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * After each notifyDataSetChanged, the next getCount() calls to getItemPosition answer
         * POSITION_NONE, so the pager drops its current pages even when pageViews is the same list
         * object. Example: after a change to three pages, three calls return POSITION_NONE and the
         * fourth falls back to the default answer.
         */
        private int pendingCount=0;
        @Override
        public void notifyDataSetChanged() {
            pendingCount=getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // An empty list always reports POSITION_NONE.
            if(pageViews.size()==0){
                return POSITION_NONE;
            }
            if(pendingCount > 0) {
                pendingCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

    /**
     * Receives the speech evaluator's callbacks. The result and error paths check srActive and
     * that the main player is silent, so callbacks that arrive after the answer is settled, or
     * while audio plays, are dropped.
     */
    private WeSpeechEvaluator.SpeechEvaluatorListener evaluatorListener = new WeSpeechEvaluator.SpeechEvaluatorListener(){

        @Override
        public void onVolumeChanged2(final int volume) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    volumeView.setVolume(volume);
                }
            });
        }

        @Override
        public void onBeginOfSpeech2() {

        }

        @Override
        public void onPredictionResults(List<ChoiceOption> srOptions, int sr_score) {

        }

        @Override
        public void onEndOfSpeech2() {

        }

        // Hides the record panel and stops the evaluator once a result is ready; the score itself
        // is handled in onResultText.
        @Override
        public void onResultReady() {
            stopEvaluator();

        }

        @Override
        public void onResultText(String text,int score) {
            // The countdown and the evaluator are stopped before the score is handled.
            if(srActive&&(mainPlayer==null||!mainPlayer.isPlaying())) {
                //关闭倒计时
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishEventTimer();
                    }
                });
                handleSrScore(score, text);
            }

        }

        // Ignored unless a speech answer is expected, the main player is silent and
        // currentEventIndex is inside the group. The two sets of codes below end in a dialog whose
        // confirmation exits the activity. Any other error restarts the same evaluation while the
        // record panel is showing; otherwise it clears srActive, stops the evaluator and passes a
        // score of 0 with empty text to handleSrScore.
        @Override
        public void onError2(int errorCode,String error) {
            if(!srActive||(mainPlayer!=null&&mainPlayer.isPlaying())){
                return;
            }
            if(currentPart.firstEvents.size()<=currentEventIndex){
                return;
            }
            if(errorCode==11201){
                showErrorDialog("语音识别错误",error);
            }else if(errorCode==20006||errorCode==923011){
                showErrorDialog("缺少录音权限或者麦克风可能被占用","请在设置中确认录音权限是否打开;或者关闭后台正在使用麦克风的应用,或者重启手机");
            }else {
                if(recordPanel.getVisibility()!=View.VISIBLE){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            srActive = false;
                            stopEvaluator();
                            handleSrScore(0, "");
                        }
                    });
                }else{
                    if(evaluator==null) return;
                    evaluator.startEvaluating(evaluateText, WeApplication.currentUser.getSr_provider(),srCategory,evaluatorListener);
                }
            }
        }
    };

    /**
     * Shown on the UI thread. Any answer to the dialog exits the activity, and the evaluator is
     * stopped as soon as the dialog appears.
     */
    private void showErrorDialog(final String title, final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showConfirmDialog(MTTestActivity.this, title, msg, "确定", new DialogUtil.DialogCallback() {
                    @Override
                    public void onResult(int which) {
                        exitActivity();
                    }
                },false);
                stopEvaluator();            }
        });
    }

    /**
     * Can be called repeatedly: it stops only an evaluation that is running and hides the record
     * panel only when it is visible.
     */
    private void stopEvaluator(){
        if(evaluator!=null&&evaluator.isEvaluating()){
            evaluator.stopEvaluating();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(recordPanel.getVisibility()==View.VISIBLE){
                    recordPanel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Made during construction on the UI thread, so ticks from CountdownTask are handled there.
     * Each message removes half a second. A value of -1, set by resetCountdown, makes a late tick
     * reset again instead of counting. onTimeReached runs once the value drops below zero.
     */
    final Handler countdownHandler= new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    //倒计时，刷新UI界面,每秒0.5变化
                    Logger.log("CustomMiddleButton:", "count_time:" + countdownRemaining);
                    if (countdownRemaining == -1) {
                        resetCountdown();
                    }else {
                        countdownRemaining -= 0.5;
                        updateCountdownBar();
                        if(countdownRemaining <0){
                            onTimeReached();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * What a time-out means depends on the event. An MTmultipleChoice is recorded with an empty
     * answer through its No branch. An MTmultipleChoices sub-question is passed over with an empty
     * answer. A speech event is scored 0 if it is still active. Nothing happens while playback is
     * paused.
     */
    private void onTimeReached(){
        if(playbackPaused) return;
        final LearnEventObject event = currentPart.firstEvents.get(currentEventIndex);
        if (event.type.equalsIgnoreCase("MTmultipleChoice")) {
            handleBranchAnswer(event,"");
        } else if(event.type.equalsIgnoreCase("MTmultipleChoices")) {
            answerSubChoice(event,"");
        }else {
            Logger.log(tag,"timeReached");
            stopEvaluator();
            if(srActive){
                handleSrLowScore("");
            }
        }

    }

    /**
     * Sends a tick every 500 ms while time remains, the countdown is running and this thread is
     * still countdownThread.
     */
    public class CountdownTask implements Runnable {
        @Override
        public void run() {
            while (countdownRemaining > 0 && countdownRunning && Thread.currentThread()==countdownThread) {
                try {
                    Thread.sleep(500);
                    if (Thread.currentThread()!=countdownThread) break;
                    Message message = Message.obtain();
                    message.what = 1;
                    countdownHandler.sendMessage(message);
                } catch (Exception e) {
                    Global.logException(e);
                }
            }
        }
    }

    /**
     * Full length of the current countdown in seconds, used to turn countdownRemaining into a
     * fraction.
     */
    private int countdownSeconds = 30;
    private boolean countdownRunning = false;
    private volatile Thread countdownThread;

    /**
     * Runs on the UI thread because it shows countdownBar; countdownRemaining starts at the full
     * length.
     */
    private void startCountdown(int seconds){
        countdownRunning = true;
        countdownSeconds = seconds;
        countdownRemaining = countdownSeconds;
        countdownBar.setVisibility(View.VISIBLE);
        // Each call starts a new tick thread. resetCountdown clears countdownRunning to end the
        // loop after its current sleep, and an older thread also ends once a newer one starts.
        countdownThread = new Thread(new CountdownTask());
        countdownThread.start();
    }

    /**
     * Ends the question: hides the bar, stops any evaluation and resets the countdown, so pending
     * ticks do nothing but reset again.
     */
    private void finishEventTimer(){
        countdownBar.setVisibility(View.INVISIBLE);
        stopEvaluator();
        resetCountdown();
    }

    /**
     * The bar slides right as time runs out. Example: 7.5 of 10 seconds left gives 0.75, so on a
     * 400 px track the left margin is 100 px.
     */
    private void updateCountdownBar(){
        float progress = countdownRemaining / countdownSeconds;
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) countdownBar.getLayoutParams();
        params2.leftMargin = (int) ((1-progress) * countdownTrack.getWidth());

        countdownBar.setLayoutParams(params2);
    }

    /**
     * -1 is the marker the tick handler checks, and the bar moves back to the left edge.
     */
    private void resetCountdown(){
        Logger.logMessage("resetCount_down");
        countdownRunning = false;
        countdownRemaining = -1;
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) countdownBar.getLayoutParams();
        params2.leftMargin =0;
        countdownBar.setLayoutParams(params2);
    }

    /**
     * Runs while the main player is playing and the position panel is visible, and reschedules
     * itself every second through the timer thread. The text shows the segment's length and the
     * bar the portion played. Example: a segment from 10000 to 20000 ms at position 14000 gives a
     * factor of 0.4, so a 300 px track draws 120 px. A position outside the segment, a segment of
     * zero length or a stopped player hides the panel, which ends the updates.
     */
    private void updateCurrentPosition(){
        if(mainPlayer!=null&&mainPlayer.isPlaying()&&positionPanel.getVisibility()!=View.GONE){
            int position=Math.round(mainPlayer.getCurrentPosition());
            if(position >=mainStartTime&&position <=mainEndTime&&mainEndTime>mainStartTime) {
                Logger.log(tag, "updateCurrentPosition");
                int total_time= mainEndTime - mainStartTime;
                timeText.setText(DateUtil.formatTime(total_time,"mm:ss"));
                float factor=(float)(position - mainStartTime) /total_time;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) positionBar.getLayoutParams();
                params.width = (int) (positionTrack.getWidth() * factor);
                positionBar.setLayoutParams(params);

                timerHandler.sendEmptyMessageDelayed(MSG_UPDATE_POSITION,1000);
            }else{
                positionPanel.setVisibility(View.GONE);
            }
        }else{
            positionPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Scores of 60 and above count as right: the event gets its full scores, the answer is saved,
     * srActive is cleared, and the Yes branch clip plays before the next event, or the next event
     * starts at once. Lower scores go to handleSrLowScore; for example, 59 takes the low path and
     * 60 passes. If currentEventIndex is already past the group, the method only advances.
     */
    private void handleSrScore(final int sr_score,final String final_text){
        if(currentPart.firstEvents.size()<=currentEventIndex){
            currentEventIndex++;
            showEvent(currentEventIndex);
            return;
        }

        //handle sr score
        if (sr_score >= 60) {
            final LearnEventObject event = currentPart.firstEvents.get(currentEventIndex);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishEventTimer();
                }
            });
            if (event.type.equalsIgnoreCase("SRmultipleChoice")) {
                event.scale=event.scores;
                totalScore += event.scale;
                saveAnswer(event, final_text);
                srActive = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (event.branches.size() > 0) {
                            if (event.branches.containsKey("Yes")) {
                                LearnEventObject next = event.branches.get("Yes");
                                if (next.stopTime > next.startTime) {
                                    playSubAudio(next.mediaPath, next.startTime, next.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                                } else {
                                    currentEventIndex++;
                                    showEvent(currentEventIndex);
                                }
                            } else {
                                currentEventIndex++;
                                showEvent(currentEventIndex);
                            }
                        } else {
                            currentEventIndex++;
                            showEvent(currentEventIndex);
                        }
                    }
                });
            } else if (event.type.equalsIgnoreCase("sr_repetition")) {
                event.scale=event.scores;
                totalScore += event.scale;
                saveAnswer(event, final_text);
                srActive = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a pass, the repetition view shows the item's text.
                        if(srView!=null&&srView.getVisibility()== View.VISIBLE){
                            srView.setText(event.text);
                        }
                        if (event.branches.size() > 0) {
                            if (event.branches.containsKey("Yes")) {
                                LearnEventObject next = event.branches.get("Yes");
                                if (next.stopTime > next.startTime) {
                                    playSubAudio(next.mediaPath, next.startTime, next.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                                } else {
                                    currentEventIndex++;
                                    showEvent(currentEventIndex);
                                }
                            } else {
                                currentEventIndex++;
                                showEvent(currentEventIndex);
                            }
                        } else {
                            currentEventIndex++;
                            showEvent(currentEventIndex);
                        }

                    }
                });
            }
        }else{
            handleSrLowScore(final_text);
        }
    }

    // Scores a failed or unfinished speech answer with zero and moves on.
    private void handleSrLowScore(final String final_text){
        // Acts only while a speech answer is still expected and playback is not paused, so a
        // second report for the same event does nothing once srActive has been cleared.
        if(!playbackPaused&&srActive){
            if(currentPart.firstEvents.size()<=currentEventIndex){
                return;
            }
            //handle sr score
            final LearnEventObject event = currentPart.firstEvents.get(currentEventIndex);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishEventTimer();
                }
            });
            if (event.type.equalsIgnoreCase("SRmultipleChoice")) {
                srActive = false;
                // The earned points are set to 0, and nothing is added to totalScore.
                event.scale=0;

                saveAnswer(event, final_text);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (event.branches.size() > 0) {
                            if (event.branches.containsKey("No")) {
                                LearnEventObject next = event.branches.get("No");
                                if (next.stopTime > next.startTime) {
                                    playSubAudio(next.mediaPath, next.startTime, next.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                                } else {
                                    currentEventIndex++;
                                    showEvent(currentEventIndex);
                                }
                            } else {
                                currentEventIndex++;
                                showEvent(currentEventIndex);
                            }
                        } else {
                            currentEventIndex++;
                            showEvent(currentEventIndex);
                        }
                    }
                });
            } else if (event.type.equalsIgnoreCase("sr_repetition")) {
                srActive = false;
                event.scale=0;

                saveAnswer(event, final_text);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(srView!=null&&srView.getVisibility()== View.VISIBLE){
                            srView.setText(event.text);
                        }
                        if (event.branches.size() > 0) {
                            if (event.branches.containsKey("No")) {
                                LearnEventObject next = event.branches.get("No");
                                if (next.stopTime > next.startTime) {
                                    playSubAudio(next.mediaPath, next.startTime, next.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                                } else {
                                    currentEventIndex++;
                                    showEvent(currentEventIndex);
                                }
                            } else {
                                currentEventIndex++;
                                showEvent(currentEventIndex);
                            }
                        } else {
                            currentEventIndex++;
                            showEvent(currentEventIndex);
                        }

                    }
                });
            }
        }
    }

    private void startTotalTimer(){
        if(totalTimer==null) {
            totalTimer = new TotalTimer();
        }
        // The same Runnable is reused, but every call starts a new thread, and an earlier thread
        // leaves its loop once a newer one has started.
        totalTimerThread = new Thread(totalTimer);
        totalTimerThread.start();
    }

    /**
     * Milliseconds left for the whole test, taken from the user's mt_time in seconds. It is set
     * once per activity, so a restart after onStop continues from the time that remains. Example:
     * an mt_time of 1200 gives 1200000.
     */
    private int totalTimeLeft = WeApplication.currentUser.mt_time * 1000;
}
