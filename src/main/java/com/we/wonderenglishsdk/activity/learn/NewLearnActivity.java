/*
 * Drives one lesson part from its unpacked JSON. loadLearnData builds a LearnPart, and showEventAt
 * walks learnData.firstEvents by currentEventIndex, moving to the next event group or to an end
 * screen when the list runs out. Each event either plays a timed clip on mainPlayer or subPlayer
 * or shows an answer view (choices, fill-in, ordering, speech reading, repetition). A clip is
 * stopped by time rather than by the player: the seek-complete listener starts playback and posts
 * a delayed message to timerHandler, whose handler pauses and decides what follows. Answers land
 * in answerResults and ContentEventInfo; speech goes through WeSpeechEvaluator, and a 500 ms
 * countdown thread bounds each answer.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.WeMainActivity;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.WeSpeechEvaluator;
import com.we.wonderenglishsdk.common.util.DialogUtil;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.common.consts.AppConstant;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.LearnEventObject;
import com.we.wonderenglishsdk.model.LearnPart;
import com.we.wonderenglishsdk.model.PartDetailObject;
import com.we.wonderenglishsdk.model.ChoiceOption;
import com.we.wonderenglishsdk.views.ClickOrderView;
import com.we.wonderenglishsdk.views.DrawView;
import com.we.wonderenglishsdk.views.FillInView;
import com.we.wonderenglishsdk.views.GestureView;
import com.we.wonderenglishsdk.views.KeywordsView;
import com.we.wonderenglishsdk.views.LearnOverallRatingView;
import com.we.wonderenglishsdk.views.NewChoiceItemsView;
import com.we.wonderenglishsdk.views.SRItemsView;
import com.we.wonderenglishsdk.views.SRRepetitionsView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(resName = "weactivity_new_learn")
public class NewLearnActivity extends BaseActivity {
    /**
     * Lesson identity and content settings, all read from the launching Intent in onCreate;
     * lessonName, type and srCategory choose the keyword display, the intro sounds, the
     * end-of-lesson behaviour and the speech evaluation category.
     */
    private String lessonName;
    String lessonUpdateTime;
    private String type;
    String partPath;
    private String zipUrl;
    private String tips;
    private String srCategory;

    /**
     * Path of the picture now in image; showImage compares against it so consecutive events with
     * the same picture do not reload it. It starts as an empty string, so the first real picture
     * path differs from it.
     */
    private String currentImagePath;
    /**
     * Files currently loaded in mainPlayer and subPlayer. playMainAudio and playSubAudio only seek
     * when the requested file equals the loaded one, and the completion and error listeners clear
     * these so the next request for that file does a full reset and prepare.
     */
    private String mainAudioPath = "";
    private String subAudioPath = "";
    /**
     * The learner's own recording for this part, built in onCreate from partPath and partId;
     * MediaRecorder writes it, the tune button plays it on subPlayer and resetRecordingView
     * deletes it.
     */
    private String recordFilePath = "";

    /**
     * Taken in onResume and released in onPause, so the screen is held bright only while the
     * activity is in front.
     */
    protected PowerManager.WakeLock wakeLock;
    /**
     * Length of the main file in milliseconds, stored each time mainPlayer finishes preparing.
     */
    private int duration;

    /**
     * Clip bounds in milliseconds for mainPlayer (startTime, stopTime) and subPlayer
     * (subStartTime, subStopTime). The stop message is posted stop minus start after the seek
     * completes: a clip from 1200 to 4700 is paused 3500 ms after it starts.
     */
    private int startTime, subStartTime, stopTime, subStopTime;
    /**
     * Message type that ends the current main or sub clip and so chooses what follows it: advance,
     * prompt, unlock choices, or end a replay or explanation. pauseLesson and the play methods
     * remove messages by these stored types, so they must match what was posted.
     */
    private int mainMessageType = MSG_MAIN_END_SENTENCE;
    private int subMessageType = MSG_SUBPLAYER_STOP_AND_NEXT;
    /**
     * Position in learnData.firstEvents. It may be one past the end, which showEventAt reads as
     * the end of the current group.
     */
    public int currentEventIndex;

    /**
     * Set when the last group has been played; while it is set, prompts, resume and item taps do
     * nothing until a replay from the end screen or dialog clears it.
     */
    private boolean finished = false;
    /**
     * True while a replay, explanation or item model clip plays over an answer view. It keeps
     * playEvent from rebuilding the view and makes countdown ticks do nothing; startCountdown and
     * the replay, explain and repeat-SR end handling clear it.
     */
    private boolean waitingForAnswer = false;
    private boolean mainPlaying;
    /**
     * Set by pauseLesson and cleared when playback restarts. Clip-end and delayed-advance handlers
     * check it, so a pause during a clip keeps the lesson on the current event.
     */
    private boolean paused;
    /**
     * Cleared by the first play, which is preceded by an intro system sound chosen by lesson, part
     * and event type; for an audio event that choice is made in showEventAt, for a first video
     * event in the seek-complete listener.
     */
    private boolean firstPlay = true;
    /**
     * Checked in onStart; when set, the lesson view is shown again from the current event.
     */
    private boolean pendingStart;
    /**
     * Set by onPause only when the lesson was running, so onStart resumes it without undoing a
     * pause the learner chose.
     */
    private boolean resumeNeeded;

    /**
     * mainPlayer plays lesson clips and video and is created in onCreate; subPlayer is created on
     * first use and plays question audio, branch clips and the learner's recording.
     */
    private MediaPlayer mainPlayer;
    private MediaPlayer subPlayer;

    /**
     * Non-null while the video surface exists; resumeLesson waits for it before restarting a video
     * event.
     */
    private SurfaceHolder surfaceHolder;
    private MediaRecorder mediaRecorder;
    /**
     * timerHandler runs on timerThread and receives the clip-end and delayed-advance messages;
     * uiHandler is built with the activity on the main thread, and the timer handler posts its
     * view work through it.
     */
    private HandlerThread timerThread;
    private Handler timerHandler;
    private Handler uiHandler = new Handler();
    /**
     * Created on the first prompt and kept until onDestroy; each prompt and each error retry
     * starts it again with speechListener.
     */
    WeSpeechEvaluator speechEvaluator;

    /**
     * Ids from the Intent; they name the part's folder and files under partPath and are stored
     * with every answer saved by saveAnswer.
     */
    private int partId;
    private int lessonId;
    private int unitId;
    private String partName;
    /**
     * Optional summary passed in the Intent; when present, initViews shows it in
     * overallRatingView.
     */
    PartDetailObject partDetail;
    /**
     * The parsed part. firstEvents is the list being played; for grouped parts it is replaced by
     * eventGroups.get(cursor) as cursor moves on.
     */
    LearnPart learnData;
    /**
     * Answer views are created on first use, added to contentContainer and reused for every later
     * event of their kind, so their listeners read the event from currentEventIndex instead of
     * capturing one.
     */
    private NewChoiceItemsView choiceItemsView;
    private FillInView fillInView;
    private ClickOrderView clickOrderView;
    private SRItemsView srItemsView;
    private SRRepetitionsView srRepetitionsView;

    /**
     * Pass or fail per answer. Keys are the contentId as text, or contentId_n for the nth item of
     * an sr_readings event; a repeated key overwrites, so an answer tried twice counts once. The
     * end screen counts the true values.
     */
    private Map<String, Boolean> answerResults;
    /**
     * Number of answers the end score is out of; computed once in loadLearnData and kept across
     * replays from the end screen.
     */
    private int totalAnswerCount;
    /**
     * Part-level record holding the start time in seconds and the counters for explain, repeat,
     * microphone and playback taps, saved after each change. exitLesson sets it to null once the
     * elapsed time is saved.
     */
    private ContentEventInfo contentInfo;
    /**
     * One more than the highest stored group id, so the answers saved during this run of the part
     * share a new group.
     */
    private int groupId = ContentEventInfo.getMaxGroupId() + 1;

    /**
     * Views bound from the layout; the countdown bar and the progress thumb are positioned by
     * changing their leftMargin relative to progressTrack's width.
     */
    @ViewById
    RelativeLayout topPanel, learnPanel, progressTrack, contentContainer, dimLayer, doneLayout, progressThumb, finishLayout;
    @ViewById
    ImageView image;
    @ViewById
    SurfaceView surfaceView;
    @ViewById
    KeywordsView keywordsView;
    @ViewById
    TextView answerText, progressText, scoreText, resultText;
    @ViewById
    ImageButton explainButton, replayButton, playPauseButton, recordButton;
    @ViewById
    LinearLayout recordingLayout;
    @ViewById
    ImageButton leftRecordButton, leftTuneButton;
    @ViewById
    View progressFill, countdownBar;
    @ViewById
    LearnOverallRatingView overallRatingView;
    @ViewById
    GestureView gestureView;
    @ViewById
    RelativeLayout bottomPanel;
    /**
     * Slides in above bottomPanel with the spoken score; showEventAt and playPrompt slide it out
     * again.
     */
    @ViewById
    TextView feedbackText;
    /**
     * Shown by playPrompt while speech is captured and hidden by stopEvaluator.
     */
    @ViewById
    RelativeLayout voicePanel;
    /**
     * Level meter fed by onVolumeChanged2 during capture.
     */
    @ViewById
    DrawView volumeView;

    /**
     * True while a spoken answer or a spoken-or-tapped ordering is awaited. Evaluator callbacks,
     * ordering taps and timeouts check it, and acting on an answer clears it so the same try is
     * not scored twice.
     */
    private boolean speechActive = false;
    /**
     * Event index at which the learner's recording is discarded. stopRecording sets it to the
     * event after the one recorded on; its starting value 0 makes the first event delete a
     * recording left from an earlier run.
     */
    int recordStartIndex = 0;
    /**
     * Item of the current sr_readings event being read; it reaches options.size() once every item
     * is done.
     */
    private int srItemIndex = 0;
    /**
     * Reference text given to the evaluator for the current prompt; kept so error retries restart
     * with the same text and so onSpeechScored can append the part the result does not cover.
     */
    private String recognizedText = "";

    /**
     * 0 before any failure on the current item and 1 after one; a failure at 1 ends the item.
     * Evaluator errors also raise it, so an error uses up the retry.
     */
    private int speechAttempts = 0;
    private List<String> wordList = new ArrayList<>();


    /**
     * Countdown seconds for tap answers and for spoken answers, taken from the user profile with
     * 20 when the profile value is 0 or less. Being static, they are computed once, when the class
     * is first initialised in the process.
     */
    private static final int clickCountdown = WeApplication.currentUser.click_time > 0 ? WeApplication.currentUser.click_time : 20;
    private static final int srCountdown = WeApplication.currentUser.sr_time > 0 ? WeApplication.currentUser.sr_time : 20;
    private static final int clickCountdownDefault = WeApplication.currentUser.click_time > 0 ? WeApplication.currentUser.click_time : 20;
    /**
     * Length and remaining time of the running countdown in seconds; countdownRemaining falls by
     * 0.5 per tick, and -1 marks a countdown that resetCountdown has stopped.
     */
    private int countdownSeconds = WeApplication.currentUser.click_time > 0 ? WeApplication.currentUser.click_time : 20;
    private float countdownRemaining = WeApplication.currentUser.click_time > 0 ? WeApplication.currentUser.click_time : 20.0F;
    /**
     * Task of the running tick thread; a new countdown flags the previous task to stop before
     * starting its own.
     */
    private CountdownTask countdownTask = null;

    /**
     * Built without a looper argument, so it handles messages on the main thread that creates the
     * activity. CountdownTask sends what 1 every 500 ms; the value matches MSG_MAIN_END_SENTENCE
     * but goes to this handler, not timerHandler.
     */
    final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Ticks are dropped while a replay or model clip plays, so the clock stands
                    // still until startCountdown runs again.
                    if (waitingForAnswer)
                        return;
                    Logger.log(tag, "count_time:" + countdownRemaining);
                    // -1 means resetCountdown already ran; a tick from a thread that has not yet
                    // stopped resets again instead of counting.
                    if (countdownRemaining == -1) {
                        resetCountdown();
                    } else {
                        // Each tick takes half a second off. From 20 s the 40th tick gives 0 and
                        // the 41st gives -0.5, the first value below zero, which ends the
                        // countdown.
                        countdownRemaining -= 0.5;
                        updateCountdownBar();
                        if (countdownRemaining < 0) {
                            onCountdownExpired();
                        }
                    }
                default:
                    break;

            }
            super.handleMessage(msg);

        }
    };

    /**
     * Continues main playback once a seek has finished. Events with answer views return at once,
     * so for them the seek only moves the player; sr_reading goes on only when the part has a play
     * button.
     */
    private void playEvent(final LearnEventObject event) {
        if (event.type.equalsIgnoreCase("multipleChoice")) {
            return;
        }
        if (event.type.equalsIgnoreCase("sr_reading")) {
            if (!learnData.playButton) {
                return;
            }
        } else {
            if (event.type.equalsIgnoreCase("sr_readings")) {
                return;
            }
            if (event.type.equalsIgnoreCase("fill_in")) {
                return;
            }
            if (event.type.equalsIgnoreCase("sr_conjunction_clause")) {
                return;
            }
            if (event.type.equalsIgnoreCase("sr_ordering")) {
                return;
            }
            if (event.type.equalsIgnoreCase("click_ordering")) {
                return;
            }
        }
        // The view changes are posted with runOnUiThread whatever thread delivers the seek
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!replayButton.isEnabled()) {
                    replayButton.setEnabled(true);
                }
                playPauseButton.setSelected(true);
                // During a replay or explanation the answer view is already up, and showing it
                // again would reload it.
                if (!waitingForAnswer) {
                    showEventView(event);
                }
                if (!playPauseButton.isEnabled()) {
                    setNavEnabled(true);
                }
            }
        });
        mainPlaying = true;
        paused = false;
        // A stopTime of 0 or less posts no stop message, so the clip plays on to the end of the
        // file.
        if (stopTime > 0) {
            timerHandler.sendEmptyMessageDelayed(mainMessageType, stopTime - startTime);
        }
        // Seeking a playing player only moves its position; start is needed when it was paused or
        // has just been prepared.
        if (!mainPlayer.isPlaying()) {
            Logger.log(tag, "seekTo start_time:" + startTime);
            mainPlayer.start();
        }
    }

    /**
     * Creates mainPlayer and its listeners, the timer thread and the lesson paths. initViews
     * depends on the timer handler and on the extras read here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answerResults = new HashMap<>();
        pendingStart = false;
        mainPlayer = new MediaPlayer();
        // Every completed seek on mainPlayer lands here, whether started by playMainAudio on a
        // loaded file, by onPrepared after a new file, or by seekToEvent.
        mainPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer player) {

                Logger.log(tag, "onSeekComplete current_time:" + player.getCurrentPosition()
                        + ",start_time:" + startTime + ",stop_time:" + stopTime);

                // The event is read when the seek completes, so a seek started for one event is
                // handled as whichever event is current at that moment.
                final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);

                // A first video event reaches playback through surfaceCreated and seekToEvent, not
                // through showEventAt's intro step, so its intro sound is played here before
                // playEvent.
                if (firstPlay && event.mediaType.equalsIgnoreCase("video")) {
                    firstPlay = false;

                    // The intro sound depends first on lesson name and part type, then on event
                    // type; an event matching none starts at once.
                    if ((lessonName.equalsIgnoreCase("Passage") || lessonName.equalsIgnoreCase("Dialog"))
                            && learnData.partType.equalsIgnoreCase("comprehension")) {
                        app.playSystemAudio(10, new WeApplication.PlaybackCallback() {
                            @Override
                            public void onFinished() {
                                playEvent(event);
                            }
                        });
                    } else if (event.type.equalsIgnoreCase("sr_reading") || event.type.equalsIgnoreCase("sr_readings")) {
                        app.playSystemAudio(11, new WeApplication.PlaybackCallback() {
                            @Override
                            public void onFinished() {
                                playEvent(event);
                            }
                        });
                    } else if (event.type.equalsIgnoreCase("sr_repetition")) {
                        app.playSystemAudio(12, new WeApplication.PlaybackCallback() {
                            @Override
                            public void onFinished() {
                                playEvent(event);
                            }
                        });
                    } else
                        playEvent(event);
                } else
                    playEvent(event);

            }
        });
        mainPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                Logger.log(tag, "mediaPlayer onCompletion");
                // Clearing the path makes the next playMainAudio for this file reset and prepare
                // instead of seeking a completed player.
                mainAudioPath = "";
            }
        });
        mainPlayer.setOnPreparedListener(new PreparedListener());

        mainPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.log(tag, "mediaPlayer onError:" + what + "," + extra);
                mainAudioPath = "";
                // Returning false lets MediaPlayer go on to call the completion listener as well.
                return false;
            }
        });

        // The timer thread must be running before anything posts to timerHandler; initViews posts
        // the top-panel hide to it.
        initTimerThread();
        currentEventIndex = 0;
        currentImagePath = "";

        zipUrl = getIntent().getStringExtra("zip_url");
        partId = getIntent().getIntExtra("part_id", 0);
        lessonId = getIntent().getIntExtra("lesson_id", 0);
        unitId = getIntent().getIntExtra("unit_id", 0);
        partName = getIntent().getStringExtra("part_name");
        lessonName = getIntent().getStringExtra("lesson_name");
        lessonUpdateTime = getIntent().getStringExtra("lesson_update_time");
        type = getIntent().getStringExtra("type");
        tips = getIntent().getStringExtra("tips");
        srCategory = getIntent().getStringExtra("sr_category");
        partDetail = (PartDetailObject) getIntent().getSerializableExtra("part_detail");

        // Reads or creates the part-level record for this group and stamps the start in seconds;
        // onPause and exitLesson subtract it to get the time spent.
        contentInfo = ContentEventInfo.getOtherData(partId, groupId);
        contentInfo.setAnswerTime(System.currentTimeMillis() / 1000);

        // Example: unitId 3, lessonId 12 and lessonName Passage give filesDir + Global.unitPath +
        // "3/12/Passage_" followed by the update time; the part JSON is json<partId>.txt and the
        // recording record<partId>.amr inside that folder.
        partPath = getFilesDir().getPath() + Global.unitPath + unitId + "/" + lessonId + "/" + lessonName + "_" + lessonUpdateTime;
        recordFilePath = partPath + "/record" + partId + ".amr";
        Logger.log(tag, "zip_url:" + zipUrl + ",part_id:" + partId + ",part_path:" + partPath);
    }


    /**
     * Runs once the views are bound: keeps the controls off until playback starts, wires the swipe
     * and tap gestures, loads the part and schedules the top panel to slide away after 4 seconds.
     */
    @AfterViews
    void initViews() {
        volumeView.invalidate();
        // 127 out of 255 leaves the dimming layer about half opaque.
        dimLayer.getBackground().setAlpha(127);
        setNavEnabled(false);
        gestureView.setmListener(new GestureView.GestureListener() {
            @Override
            public void onNext() {
                // Swipes are ignored while the play button is disabled, that is before the first
                // clip has enabled the controls.
                if (!playPauseButton.isEnabled()) {
                    return;
                }

                // Pausing removes the current clip's stop message, which could otherwise end and
                // advance the event swiped to.
                if (!paused) {
                    pauseLesson();
                }

                // paused is cleared so the event swiped to runs as playing and its own stop
                // message is honoured.
                paused = false;
                playPauseButton.setSelected(true);
                // No upper bound here: one past the last event makes showEventAt start the next
                // group or end the part.
                showEventAt(++currentEventIndex);
            }

            @Override
            public void onPrevious() {
                if (!playPauseButton.isEnabled()) {
                    return;
                }

                if (!paused) {
                    pauseLesson();
                }
                // On the first event the index stays 0, so a back swipe restarts it.
                if (currentEventIndex > 0) {
                    currentEventIndex--;
                }
                paused = false;
                playPauseButton.setSelected(true);
                showEventAt(currentEventIndex);


            }

            @Override
            public void onTap() {
                // A tap toggles the top panel; showing first makes it visible so the slide-in can
                // be seen, and the slide-out hides it when it ends.
                if (topPanel.getVisibility() == View.VISIBLE) {
                    animateTopPanel(false);
                } else {
                    topPanel.setVisibility(View.VISIBLE);
                    animateTopPanel(true);
                }

            }
        });

        if (partDetail != null) {
            overallRatingView.setVisibility(View.VISIBLE);
            overallRatingView.setPartDetail(partDetail);
        }

        loadLearnData();
        timerHandler.sendEmptyMessageDelayed(MSG_ANIMATE_TOP_PANEL, 4000);
    }

    /**
     * Enables or disables the four lesson controls together; playEvent, dispatchEvent and
     * onPrepared turn them back on when they find the play button disabled.
     */
    private void setNavEnabled(boolean enabled) {
        playPauseButton.setEnabled(enabled);
        recordButton.setEnabled(enabled);
        replayButton.setEnabled(enabled);
        explainButton.setEnabled(enabled);
    }

    @Override
    protected
    void onStart() {
        super.onStart();

        // onPause sets this only when it paused a running lesson; resuming restarts the current
        // event from its beginning.
        if (resumeNeeded) {
            resumeNeeded = false;
            resumeLesson();
        }
        if (pendingStart) {
            pendingStart = false;
            showLearnView();
        }
    }

    @Override
    protected
    void onResume() {
        super.onResume();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A new wake lock is created on every resume and released in onPause, so each acquire has
        // a matching release; ON_AFTER_RELEASE keeps the screen lit a little longer after the
        // release.
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected
    void onPause() {
        super.onPause();

        // The time is counted from the stamp taken in onCreate, so each pause overwrites it with
        // the running total: opened at 1000 s and paused at 1150 s stores 150.
        if (contentInfo != null && contentInfo.getAnswerTime() > 0) {
            long time = System.currentTimeMillis() / 1000 - contentInfo.getAnswerTime();
            contentInfo.setTime(time);
            contentInfo.save();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }

        // Only a running lesson is paused and marked for resume; a lesson the learner paused stays
        // paused on return.
        if (!paused) {
            resumeNeeded = true;
            pauseLesson();
        }

        // This also stops a recording playback started with the lesson already paused, which the
        // pauseLesson call above does not reach.
        if (subPlayer != null && subPlayer.isPlaying())
            subPlayer.pause();

        // The choice view's own timeout is cancelled so its reminder does not sound while the
        // activity is away.
        if (choiceItemsView != null) {
            choiceItemsView.cancelTimeout();
        }
    }


    @Override
    protected
    void onStop() {
        super.onStop();
        Logger.log(tag, "onStop");
    }

    /**
     * Tears down in this order: HTTP calls tagged with this activity, the timer thread and both
     * handlers' queues, then the players, the evaluator and the recorder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(tag, "onDestroy");
        OkHttpUtils.getInstance().cancelTag(this);
        // Quitting the timer looper discards its queued messages, so no queued clip-end message
        // reaches the players released below.
        timerThread.quit();
        timerHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        if (mainPlayer != null) {
            mainPlayer.stop();
            mainPlayer.release();
            mainPlayer = null;
        }
        if (subPlayer != null) {
            subPlayer.stop();
            subPlayer.release();
            subPlayer = null;
        }
        if (speechEvaluator != null) {
            speechEvaluator.release();
            speechEvaluator = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Evaluator callbacks that arrive later check speechActive and return when it is false.
        speechActive = false;
    }


    private void loadLearnData() {
        // Reads json<partId>.txt from the part folder, builds learnData and counts the answers the
        // end score is out of; any exception shows an alert whose button exits the lesson.
        Logger.log(tag, "getDataFromJsonFile:" + partPath);
        try {
            String s = Global.readFileContent(partPath + "/json" + partId + ".txt");
            Logger.log(tag, "json:" + s);

            JSONObject json = new JSONObject(s);
            // groupId goes into LearnPart, and saveAnswer reads it back from learnData.groupId for
            // every stored answer.
            learnData = new LearnPart(json, partPath, groupId, 0);
            // Grouped parts count every group, otherwise only firstEvents. Text events need no
            // answer and are skipped, and an sr_readings event counts one answer per option: text,
            // multipleChoice and a 3-option sr_readings count 4.
            if (learnData.eventGroups.size() > 0) {
                for (List<LearnEventObject> events : learnData.eventGroups) {
                    for (LearnEventObject event : events) {
                        if (event.type.equalsIgnoreCase("text"))
                            continue;
                        if (event.type.equalsIgnoreCase("sr_readings")) {
                            totalAnswerCount += event.options.size();
                        } else totalAnswerCount++;
                    }
                }
            } else {
                for (LearnEventObject event : learnData.firstEvents) {
                    if (event.type.equalsIgnoreCase("text"))
                        continue;
                    if (event.type.equalsIgnoreCase("sr_readings")) {
                        totalAnswerCount += event.options.size();
                    } else totalAnswerCount++;
                }
            }

            int max = learnData.perPage;

            showLearnView();
        } catch (Exception e) {
            Global.logException(e);
            showAlert("课程数据加载失败", "无法读取课程内容");
        }

    }

    /**
     * Shows the learn panel with title and tips and, for listening lessons named Passage, Dialog
     * or Review that have keywords, the keyword list; then starts playing from currentEventIndex.
     */
    private void showLearnView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                learnPanel.setVisibility(View.VISIBLE);
                keywordsView.setTitleAndTip(partName, tips);
                if (lessonName.equalsIgnoreCase("Passage")) {
                    if (type.equalsIgnoreCase("listening") && learnData.keywords.size() > 0) {
                        keywordsView.setKeywords(learnData.keywords);
                    }
                } else if (lessonName.equalsIgnoreCase("Dialog")) {
                    if (type.equalsIgnoreCase("listening") && learnData.keywords.size() > 0) {
                        keywordsView.setKeywords(learnData.keywords);
                    }
                } else if (lessonName.equalsIgnoreCase("Review")) {
                    if (type.equalsIgnoreCase("listening") && learnData.keywords.size() > 0) {
                        keywordsView.setKeywords(learnData.keywords);
                    }
                }
            }
        });
        showEventAt(currentEventIndex);
    }

    /**
     * Sizes the fill to the share of groups reached and centres the thumb on its end, clamped to
     * the track. Example: cursor 1 of perPage 4 on a 400 px track with a 20 px thumb gives a 200
     * px fill and a 190 px margin.
     */
    private void updateProgressBar() {
        float progress = (float) (learnData.cursor + 1) / learnData.perPage;
        progressText.setText((learnData.cursor + 1) + "/" + learnData.perPage);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressFill.getLayoutParams();
        params.width = (int) (progressTrack.getWidth() * progress);
        progressFill.setLayoutParams(params);

        RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) progressThumb.getLayoutParams();
        thumbParams.leftMargin = params.width - progressThumb.getWidth() / 2;
        // A fill shorter than half the thumb would push the thumb past the left edge, so it is
        // pinned to 0; a full fill pins it to the right end, 380 in the example.
        if (params.width <= progressThumb.getWidth() / 2) {
            thumbParams.leftMargin = 0;

        }
        if (params.width >= progressTrack.getWidth()) {
            thumbParams.leftMargin = progressTrack.getWidth() - progressThumb.getWidth();

        }
        progressThumb.setLayoutParams(thumbParams);
        Logger.log(tag, "updateProgress:" + progress + ",width:" + progressTrack.getWidth() + ",progress_bar width:" + params.width);

    }

    /**
     * Shows the event at currentEventIndex; the index argument is not read, so callers set the
     * field first, as in showEventAt(++currentEventIndex). View resets are posted to the main
     * thread, and the group change, the end of the part or the event's start follow here.
     */
    private void showEventAt(int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A score left from the previous answer slides out before the next event.
                if (feedbackText.getVisibility() == View.VISIBLE) {
                    showFeedback(View.GONE, "");
                }

                if (progressThumb.getVisibility() == View.VISIBLE) {
                    updateProgressBar();
                }

                if (explainButton.isSelected()) {
                    explainButton.setSelected(false);
                    dimLayer.setVisibility(View.GONE);
                }

                // With one event per page each event loads its own view, so every answer view is
                // hidden first; with several per page the list view stays and only its current
                // item moves.
                if (learnData.perPageCount <= 1) {
                    if (srItemsView != null) {
                        srItemsView.setVisibility(View.GONE);
                    }

                    if (srRepetitionsView != null) {
                        srRepetitionsView.setVisibility(View.GONE);
                    }

                    if (fillInView != null) {
                        fillInView.setVisibility(View.GONE);
                    }

                    if (clickOrderView != null) {
                        clickOrderView.setVisibility(View.GONE);
                    }

                    if (choiceItemsView != null) {
                        choiceItemsView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Arriving at recordStartIndex deletes the learner's recording and brings the record
        // button back. Example: recorded during event 4, so recordStartIndex is 5 and reaching
        // event 5 deletes it.
        if (currentEventIndex == recordStartIndex) {
            resetRecordingView();
        }
        // Past the end of the list: the next group starts, or the part ends when no group is left.
        // A part without groups moves cursor from 0 to 1 against an empty group list and ends
        // here.
        if (learnData.firstEvents.size() <= currentEventIndex) {
            learnData.cursor++;
            if (learnData.eventGroups.size() > learnData.cursor) {

                // Summary parts stop after their first group to ask about hearing it again: Yes
                // (1) rewinds to event 0 of group 0, Next (2) loads group 1; later groups follow
                // without asking.
                if (learnData.partType.equalsIgnoreCase("summary")) {
                    if (learnData.cursor == 1) {
                        app.playSystemAudio(9, null);

                        DialogUtil.showAskDialog(this, "Do you want to listen to it again?", null, "Yes", "Next", new DialogUtil.DialogCallback() {
                            @Override
                            public void onResult(int which) {
                                if (which == 1) {
                                    learnData.cursor = 0;
                                    currentEventIndex = 0;
                                    showEventAt(0);
                                } else if (which == 2) {
                                    learnData.firstEvents = learnData.eventGroups.get(learnData.cursor);
                                    currentEventIndex = 0;
                                    showEventAt(0);
                                }
                            }
                        }, false);
                    } else {
                        learnData.firstEvents = learnData.eventGroups.get(learnData.cursor);
                        currentEventIndex = 0;
                        showEventAt(0);
                    }
                } else if (learnData.perPageCount > 0) {
                    // Other parts move to the next group only when perPageCount is above 0;
                    // otherwise nothing further is started.
                    learnData.firstEvents = learnData.eventGroups.get(learnData.cursor);
                    currentEventIndex = 0;
                    showEventAt(0);
                }
            } else {

                Logger.log(tag, "结束");
                // finished blocks prompts, resume and item taps until the end dialog or screen
                // starts a replay.
                finished = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pauseLesson();
                    }
                });

                // Listening parts end with a replay question: Yes (1) rewinds to the first group
                // and event, No (2) exits. Other parts show the score screen.
                if (type.equalsIgnoreCase("listening")) {
                    app.playSystemAudio(9, null);
                    DialogUtil.showAskDialog(this, "Do you want to listen to it again?", null, "Yes", "No", new DialogUtil.DialogCallback() {
                        @Override
                        public void onResult(int which) {
                            if (which == 1) {//重听
                                if (learnData.eventGroups.size() > 0) {
                                    learnData.cursor = 0;
                                    learnData.firstEvents = learnData.eventGroups.get(learnData.cursor);
                                }
                                finished = false;
                                currentEventIndex = 0;
                                paused = false;
                                showEventAt(currentEventIndex);
                            } else if (which == 2) {//退出
                                exitLesson();
                            }
                        }
                    }, false);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Counts the passing entries of answerResults. The message depends on
                            // the ratio: 0.9 or more, 0.6 up to 0.9, or below 0.6; 7 of 10 gives
                            // 0.7 and the middle message. With totalAnswerCount 0 only the count
                            // text is set.
                            int correctCount = 0;
                            Iterator iter = answerResults.values().iterator();
                            while (iter.hasNext()) {
                                boolean isPassed = (Boolean) iter.next();
                                if (isPassed)
                                    correctCount++;
                            }

                            scoreText.setText(correctCount + "/" + totalAnswerCount);
                            if (totalAnswerCount > 0) {

                                if (((float) correctCount) / totalAnswerCount >= 0.9) {
                                    app.playSystemAudio(13, null);
                                    resultText.setText("非常棒!");
                                } else if (((float) correctCount) / totalAnswerCount >= 0.6 &&
                                        ((float) correctCount) / totalAnswerCount < 0.9) {
                                    app.playSystemAudio(14, null);
                                    resultText.setText("还不错!继续努力哦!");
                                } else if (((float) correctCount) / totalAnswerCount < 0.6) {
                                    app.playSystemAudio(14, null);
                                    resultText.setText("加油!加油!");
                                }
                            }
                            doneLayout.setVisibility(View.VISIBLE);


                        }
                    });

                }
            }
        } else {
            // The event exists: keywords are shown where both the part and the event ask for them,
            // then the event is started.
            final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
            if (learnData.keywords.size() > 0 && (learnData.partType.equalsIgnoreCase("listening")
                    || learnData.partType.equalsIgnoreCase("summary"))
                    && event.displayKeywords) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keywordsView.setKeywordDisplay(0);
                    }
                });

            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (keywordsView.getVisibility() == View.VISIBLE) {
                        keywordsView.highlightKeywords(event.text);
                    }
                }
            });
            Logger.log(tag, "findNextEvent start_time:" + event.startTime + ",currentEventIndex:" + currentEventIndex + ",mediatype:" + event.mediaType);

            // The first video event only reveals the surface and returns;
            // VideoSurfaceCallback.surfaceCreated attaches the display and starts the event. The
            // surface then stays visible, so later video events continue below.
            if (event.mediaType.equalsIgnoreCase("video")
                    && surfaceView.getVisibility() == View.GONE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        surfaceView.setVisibility(View.VISIBLE);
                        surfaceView.getHolder().setKeepScreenOn(true);
                        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                        surfaceView.getHolder().addCallback(new VideoSurfaceCallback());
                    }
                });
                return;
            }
            // In a part that is not a video part, an audio event detaches the display from
            // mainPlayer and hides the surface.
            if (event.mediaType.equalsIgnoreCase("audio")
                    && !learnData.mediaType.equalsIgnoreCase("video")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainPlayer.setDisplay(null);
                        if (surfaceView.getVisibility() == View.VISIBLE) {
                            surfaceView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Before the very first event an intro sound plays, chosen by lesson, part and event
            // type, and the event starts when the sound ends.
            if (firstPlay) {
                firstPlay = false;

                showImage(event);
                if ((lessonName.equalsIgnoreCase("Passage") || lessonName.equalsIgnoreCase("Dialog"))
                        && learnData.partType.equalsIgnoreCase("comprehension")) {
                    app.playSystemAudio(10, new WeApplication.PlaybackCallback() {
                        @Override
                        public void onFinished() {
                            dispatchEvent(event);
                        }
                    });
                } else if (event.type.equalsIgnoreCase("sr_reading") || event.type.equalsIgnoreCase("sr_readings")) {
                    app.playSystemAudio(11, new WeApplication.PlaybackCallback() {
                        @Override
                        public void onFinished() {
                            dispatchEvent(event);
                        }
                    });
                } else if (event.type.equalsIgnoreCase("sr_repetition")) {
                    app.playSystemAudio(12, new WeApplication.PlaybackCallback() {
                        @Override
                        public void onFinished() {
                            dispatchEvent(event);
                        }
                    });
                } else dispatchEvent(event);
            } else dispatchEvent(event);
        }
    }

    /**
     * Starts the current event by type: text and sr_repetition play their main clip, the other
     * types show their answer view on the main thread, turning the controls on if they are still
     * off.
     */
    private void dispatchEvent(final LearnEventObject event) {
        paused = false;

        if (event.type.equalsIgnoreCase("text")) {
            // MSG_MAIN_END_SENTENCE moves to the next event when the clip ends, unless the lesson
            // was paused meanwhile.
            playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_MAIN_END_SENTENCE);
        } else if (event.type.equalsIgnoreCase("multipleChoice")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!playPauseButton.isEnabled()) {
                        playPauseButton.setSelected(true);
                        setNavEnabled(true);
                    }
                    showEventView(event);
                }
            });
        } else if (event.type.equalsIgnoreCase("sr_reading")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!playPauseButton.isEnabled()) {
                        playPauseButton.setSelected(true);
                        setNavEnabled(true);
                    }
                    showEventView(event);
                }
            });

        } else if (event.type.equalsIgnoreCase("sr_readings")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!playPauseButton.isEnabled()) {
                        playPauseButton.setSelected(true);
                        setNavEnabled(true);
                    }
                    showEventView(event);
                }
            });

        } else if (event.type.equalsIgnoreCase("fill_in")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!playPauseButton.isEnabled()) {
                        playPauseButton.setSelected(true);
                        setNavEnabled(true);
                    }
                    showEventView(event);
                }
            });


        } else if (event.type.equalsIgnoreCase("sr_repetition")) {
            // MSG_MAIN_REPEAT_SR starts the spoken prompt when the model sentence ends.
            playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_MAIN_REPEAT_SR);

        } else if (event.type.equalsIgnoreCase("sr_conjunction_clause")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!playPauseButton.isEnabled()) {
                        playPauseButton.setSelected(true);
                        setNavEnabled(true);
                    }

                    showEventView(event);
                }
            });

        } else if (event.type.equalsIgnoreCase("sr_ordering")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!playPauseButton.isEnabled()) {
                        playPauseButton.setSelected(true);
                        setNavEnabled(true);
                    }
                    showEventView(event);
                }
            });
        } else if (event.type.equalsIgnoreCase("click_ordering")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!playPauseButton.isEnabled()) {
                        playPauseButton.setSelected(true);
                        setNavEnabled(true);
                    }

                    showEventView(event);
                }
            });

        }

    }


    /**
     * Stores one answer on a background thread: the event's maximum points (scores) and earned
     * points (scale), the answer text, the part ids and the time in seconds. event.scale is read
     * when the thread runs, so callers set it before calling.
     */
    private void saveAnswer(final LearnEventObject event, final String answer) {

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
                info.setMyAnswer(answer);
                info.setGroupId(learnData.groupId);
                info.setAnswerTime(System.currentTimeMillis() / 1000);
                ContentEventInfo.saveContentInfo(info);
            }
        }).start();
    }

    /**
     * Builds or refreshes the answer view for the event: creates the view once, loads the event
     * into it, hides the keywords and starts whatever audio, prompt or countdown that type needs.
     */
    private void showEventView(final LearnEventObject event) {

        Logger.log(tag, "eventAction:" + event.number + "," + event.type + ",start_time:" + event.startTime + ",file:" + event.mediaPath);

        // With the explanation open, its text follows the new event; sr_readings is skipped
        // because its text belongs to each item.
        if (!event.type.equalsIgnoreCase("sr_readings") && explainButton.isSelected() && !answerText.getText().toString().equalsIgnoreCase(event.text))
            setAnswerText(event.text);
        showImage(event);

        if (event.type.equalsIgnoreCase("text")) {
            // plain text events need no answer view
        } else if (event.type.equalsIgnoreCase("multipleChoice")) {

            // Created once; this listener serves every later choice event.
            if (choiceItemsView == null) {
                choiceItemsView = new NewChoiceItemsView(this);
                choiceItemsView.setChoiceItemsListener(new NewChoiceItemsView.OnChoiceItemsListener() {
                    @Override
                    public void onChoiceSelected(int pos) {
                        // The event is read when the learner answers, not captured, because the
                        // view and its listener are reused.
                        final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
                        LearnEventObject.ChoiceOption option = event.options.get(pos);
                        Logger.log(tag, "ChoiceItemsListener");

                        if (option.correct) {
                            // A correct choice earns the full points and is saved before the
                            // success sound.
                            event.scale = event.scores;
                            answerResults.put("" + event.contentId, true);
                            saveAnswer(event, option.item);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideCountdown();
                                }
                            });

                            app.playSystemAudio(18, new WeApplication.PlaybackCallback() {
                                @Override
                                public void onFinished() {
                                    // After the sound, a Yes branch clip plays on subPlayer and
                                    // its end advances; without one the next event follows at
                                    // once.
                                    if (event.branches.size() > 0) {
                                        if (event.branches.containsKey("Yes")) {

                                            LearnEventObject branch = event.branches.get("Yes");
                                            playSubAudio(branch.mediaPath, branch.startTime, branch.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                                        } else {

                                            showEventAt(++currentEventIndex);
                                        }
                                    } else {

                                        showEventAt(++currentEventIndex);
                                    }
                                }
                            });
                        } else {

                            onChoiceWrong(event, option.item);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // The view's own timeout only plays a reminder, and not over lesson audio.
                        if (subPlayer != null && subPlayer.isPlaying() || mainPlayer != null && mainPlayer.isPlaying()) {
                            return;
                        }
                        app.playSystemAudio(21, null);
                    }
                });
                contentContainer.addView(choiceItemsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            choiceItemsView.setChoices(event.options, event.type);
            choiceItemsView.setVisibility(View.VISIBLE);
            keywordsView.setVisibility(View.GONE);
            // The question audio plays on subPlayer; MSG_SUBPLAYER_STOP at its end unlocks the
            // choices and starts the tap countdown.
            playSubAudio(event.mediaPath, event.startTime, event.stopTime, MSG_SUBPLAYER_STOP);

        } else if (event.type.equalsIgnoreCase("sr_reading")) {

            if (srItemsView == null) {
                srItemsView = new SRItemsView(this);

                srItemsView.setSrItemsViewListener(new SRItemsView.SelectListener() {
                    @Override
                    public void onItemSelected(int pos) {
                        // Item taps are ignored once the part has finished or when speechAttempts
                        // is 2 or above.
                        if (finished)
                            return;
                        if (speechAttempts >= 2)
                            return;
                        Logger.log(tag, "onSRItemPlay");

                        // waitingForAnswer keeps playEvent from reloading the list and holds the
                        // countdown while the model sentence plays.
                        waitingForAnswer = true;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // pauseLesson also stops a running evaluation; the prompt starts
                                // again from MSG_MAIN_REPEAT_SR when the model sentence ends.
                                pauseLesson();
                                hideCountdown();
                            }
                        });
                        final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);

                        if (event.mediaType.equalsIgnoreCase("audio")) {
                            playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_MAIN_REPEAT_SR);
                        }
                    }
                });
                contentContainer.addView(srItemsView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // With several events per page the list is filled once, at the first event, and later
            // events only move its highlight; a single-event page shows just this event.
            if (learnData.perPageCount > 1) {
                if (currentEventIndex == 0)
                    srItemsView.setItems(learnData.firstEvents, learnData.playButton);
            } else {
                srItemsView.setSingleItem(event, learnData.playButton);
            }

            speechAttempts = 0;
            speechActive = true;
            srItemsView.setVisibility(View.VISIBLE);
            keywordsView.setVisibility(View.GONE);

            if (learnData.perPageCount > 1)
                srItemsView.setCurrent_index(currentEventIndex);
            // playPrompt does nothing while mainPlayer is still playing; a clip ending with
            // MSG_MAIN_REPEAT_SR calls it again.
            playPrompt(event.text);


        } else if (event.type.equalsIgnoreCase("sr_readings")) {

            // A view created by this branch gets no item listener; one installed earlier by an
            // sr_reading event stays in place.
            if (srItemsView == null) {
                srItemsView = new SRItemsView(this);
                contentContainer.addView(srItemsView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            srItemsView.setVisibility(View.VISIBLE);
            keywordsView.setVisibility(View.GONE);

            speechAttempts = 0;
            speechActive = true;

            // Items are read one after another; scale starts at 0 and each finished item adds its
            // share in onSpeechScored. With no options nothing is prompted.
            srItemsView.setSRItems(event.options);
            if (event.options.size() > 0) {
                srItemIndex = 0;
                event.scale = 0;
                srItemsView.setCurrent_index(srItemIndex);
                playPrompt(event.options.get(0).item);
            }
        } else if (event.type.equalsIgnoreCase("sr_repetition")) {
            // The view only shows the sentence; the prompt comes from MSG_MAIN_REPEAT_SR when the
            // model clip started by dispatchEvent ends.
            speechAttempts = 0;
            speechActive = true;

            if (srRepetitionsView == null) {
                srRepetitionsView = new SRRepetitionsView(this);
                contentContainer.addView(srRepetitionsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (learnData.perPageCount > 1) {
                if (currentEventIndex == 0)
                    srRepetitionsView.setItems(learnData.firstEvents, "");
            } else {
                srRepetitionsView.setSingleItem(event, "");
            }

            if (learnData.perPageCount > 1)
                srRepetitionsView.setCurrent_index(currentEventIndex);
            srRepetitionsView.setVisibility(View.VISIBLE);
            keywordsView.setVisibility(View.GONE);

        } else if (event.type.equalsIgnoreCase("fill_in")) {
            // Replay stays off for fill-in.
            replayButton.setEnabled(false);
            if (fillInView == null) {
                fillInView = new FillInView(this);
                fillInView.setFillInViewListener(new FillInView.FillInListener() {
                    @Override
                    public void onAnswered(final String answer) {
                        final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
                        String myAnswer = "";
                        // The answer is rebuilt from every slot in order: input slots give their
                        // hint field, the others their text, joined without separators.
                        for (int i = 0; i < event.fillInSlots.size(); i++) {
                            LearnEventObject.FillInSlot slot = event.fillInSlots.get(i);
                            if (slot.type == LearnEventObject.FILLIN_TYPE.FILLIN_TYPE_IN) {
                                myAnswer += slot.hint;
                            } else
                                myAnswer += slot.text;

                        }
                        Logger.log(tag, "onFillInViewDone:" + Global.removeSpecialChars(myAnswer) + ", correct_answer:" + Global.removeSpecialChars(event.answer));

                        // Both sides go through Global.removeSpecialChars and are compared
                        // ignoring case.
                        if (Global.removeSpecialChars(myAnswer).equalsIgnoreCase(Global.removeSpecialChars(event.answer))) {
                            Logger.log(tag, "YES");
                            event.scale = event.scores;
                            answerResults.put("" + event.contentId, true);
                            saveAnswer(event, answer);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fillInView.setIsCorrect(true);
                                    hideCountdown();
                                }
                            });
                            app.playSystemAudio(18, new WeApplication.PlaybackCallback() {
                                @Override
                                public void onFinished() {

                                    if (event.branches.containsKey("Yes")) {

                                        LearnEventObject branch = event.branches.get("Yes");
                                        playSubAudio(branch.mediaPath, branch.startTime, branch.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                                    } else {
                                        showEventAt(++currentEventIndex);
                                    }
                                }
                            });
                        } else {
                            onFillInWrong(event, answer);
                        }
                    }
                });
                contentContainer.addView(fillInView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            fillInView.loadQuestion(event.fillInSlots, event.orderItems, "fill_in");
            fillInView.setVisibility(View.VISIBLE);
            keywordsView.setVisibility(View.GONE);

            // Fill-in is answered by tapping, so it uses the tap countdown.
            startCountdown(clickCountdown);

        } else if (event.type.equalsIgnoreCase("sr_conjunction_clause")) {
            speechAttempts = 0;
            // Replay and explain are off while the ordering can be answered by speech.
            replayButton.setEnabled(false);
            explainButton.setEnabled(false);
            speechActive = true;

            // clickOrderView serves three event types; whichever of sr_conjunction_clause,
            // sr_ordering or click_ordering reaches this null check first installs the only
            // listener, and later ordering events of any of these types use that listener.
            if (clickOrderView == null) {
                clickOrderView = new ClickOrderView(this);
                clickOrderView.setFillInViewListener(new ClickOrderView.FillInListener() {
                    @Override
                    public void onAnswer(String answer) {
                        // The first answer, tapped or spoken, clears speechActive, so the other
                        // path is ignored for this try.
                        if (!speechActive)
                            return;
                        final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
                        speechActive = false;
                        Logger.log(tag, "onFillInViewDone:" + Global.removeSpecialChars(answer) + ",correct_answer:" + Global.removeSpecialChars(event.answer));

                        // This listener checks against event.answer; the sr_ordering and
                        // click_ordering listeners check against event.text.
                        if (Global.removeSpecialChars(answer).equalsIgnoreCase(Global.removeSpecialChars(event.answer))) {

                            Logger.log(tag, "YES");
                            event.scale = event.scores;
                            onOrderingCorrect(event, answer, false);
                        } else {

                            onOrderingWrong(event, answer, false);
                        }
                    }
                });
                contentContainer.addView(clickOrderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            clickOrderView.load(event.fillInSlots, event.orderItems, "sr_conjunction_clause");
            clickOrderView.setVisibility(View.VISIBLE);
            keywordsView.setVisibility(View.GONE);
            // The prompt starts speech capture, so the sentence can be spoken or built by tapping;
            // once a tap fills a slot (fillCount above 0), spoken results are dropped.
            playPrompt(event.text);

        } else if (event.type.equalsIgnoreCase("sr_ordering")) {
            speechAttempts = 0;
            replayButton.setEnabled(false);
            explainButton.setEnabled(false);
            speechActive = true;

            if (clickOrderView == null) {
                clickOrderView = new ClickOrderView(this);
                clickOrderView.setFillInViewListener(new ClickOrderView.FillInListener() {
                    @Override
                    public void onAnswer(String answer) {
                        if (!speechActive)
                            return;
                        final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
                        speechActive = false;
                        Logger.log(tag, "onFillInViewDone:" + Global.removeSpecialChars(answer) + ",correct_answer:" + Global.removeSpecialChars(event.text));

                        if (Global.removeSpecialChars(answer).equalsIgnoreCase(Global.removeSpecialChars(event.text))) {
                            Logger.log(tag, "YES");
                            event.scale = event.scores;
                            onOrderingCorrect(event, answer, false);
                        } else {
                            onOrderingWrong(event, answer, false);

                        }
                    }
                });
                contentContainer.addView(clickOrderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            clickOrderView.load(event.fillInSlots, event.orderItems, "sr_ordering");
            clickOrderView.setVisibility(View.VISIBLE);
            keywordsView.setVisibility(View.GONE);
            playPrompt(event.text);


        } else if (event.type.equalsIgnoreCase("click_ordering")) {
            // click_ordering is answered by tapping only: no prompt, just the tap countdown.
            replayButton.setEnabled(false);
            explainButton.setEnabled(false);

            if (clickOrderView == null) {
                clickOrderView = new ClickOrderView(this);
                clickOrderView.setFillInViewListener(new ClickOrderView.FillInListener() {
                    @Override
                    public void onAnswer(String answer) {
                        final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);

                        Logger.log(tag, "onFillInViewDone:" + Global.removeSpecialChars(answer) + ",correct_answer:" + Global.removeSpecialChars(event.text));

                        if (Global.removeSpecialChars(answer).equalsIgnoreCase(Global.removeSpecialChars(event.text))) {
                            Logger.log(tag, "YES");
                            // Success marks the view and stops the countdown, then the points are
                            // set and saved.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    clickOrderView.setIsCorrect(true);
                                    hideCountdown();
                                }
                            });

                            event.scale = event.scores;


                            answerResults.put("" + event.contentId, true);
                            saveAnswer(event, answer);
                            app.playSystemAudio(18, new WeApplication.PlaybackCallback() {
                                @Override
                                public void onFinished() {

                                    if (event.branches.containsKey("Yes")) {

                                        LearnEventObject branch = event.branches.get("Yes");
                                        playSubAudio(branch.mediaPath, branch.startTime, branch.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                                    } else {

                                        showEventAt(++currentEventIndex);
                                    }
                                }
                            });
                        } else {

                            onClickOrderWrong(event, answer);
                        }
                    }
                });
                contentContainer.addView(clickOrderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            clickOrderView.load(event.fillInSlots, event.orderItems, "click_ordering");
            clickOrderView.setVisibility(View.VISIBLE);
            keywordsView.setVisibility(View.GONE);
            startCountdown(clickCountdown);
        }
    }


    /**
     * Opens the explanation for the current event, or closes it when already open.
     */
    private void onExplainClicked() {
        // Every tap is counted and saved, including taps the guards below then ignore.
        contentInfo.setAbcCount(contentInfo.getAbcCount() + 1);
        contentInfo.save();

        if (explainButton.isSelected()) {
            explainButton.setSelected(false);
            dimLayer.setVisibility(View.GONE);
            return;
        }

        // The explanation waits while an answer is spoken, after the part ends, while the panel is
        // hidden, and while a system sound or subPlayer audio plays.
        if (finished || speechActive)
            return;

        if (learnPanel.getVisibility() == View.GONE) {//学习界面没有显示
            return;
        }

        if (currentEventIndex < 0)
            return;

        if (app.isSystemPlaying())
            return;

        if (subPlayer != null && subPlayer.isPlaying())
            return;

        // Recording playback and any recording are stopped so the explanation plays alone.
        if (leftTuneButton.isSelected()) {
            leftTuneButton.setSelected(false);
            if (subPlayer != null)
                subPlayer.pause();
        }

        if (leftRecordButton.isSelected()) {
            stopRecording();
        }

        final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);

        // Text, sr_reading (when its list shows) and sr_repetition play their main clip again,
        // multipleChoice its question on subPlayer, each ending with MSG_EXPLAIN_END; replay is
        // off until that message turns it back on.
        if (event.type.equalsIgnoreCase("text")) {

            replayButton.setEnabled(false);
            waitingForAnswer = true;
            explainButton.setSelected(true);
            dimLayer.setVisibility(View.VISIBLE);
            playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_EXPLAIN_END);
        } else if (event.type.equalsIgnoreCase("multipleChoice")) {

            replayButton.setEnabled(false);
            waitingForAnswer = true;
            explainButton.setSelected(true);
            dimLayer.setVisibility(View.VISIBLE);
            playSubAudio(event.mediaPath, event.startTime, event.stopTime, MSG_EXPLAIN_END);
        } else if (event.type.equalsIgnoreCase("sr_reading")) {


            if (srItemsView != null && srItemsView.getVisibility() == View.VISIBLE) {

                replayButton.setEnabled(false);
                waitingForAnswer = true;
                explainButton.setSelected(true);
                dimLayer.setVisibility(View.VISIBLE);
                playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_EXPLAIN_END);
            }
        } else if (event.type.equalsIgnoreCase("sr_repetition")) {


            replayButton.setEnabled(false);
            waitingForAnswer = true;
            explainButton.setSelected(true);
            dimLayer.setVisibility(View.VISIBLE);
            playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_EXPLAIN_END);
        }

        // The text under the dim layer is the current item for sr_readings and the event text
        // otherwise.
        if (waitingForAnswer) {

            if (event.type.equalsIgnoreCase("sr_readings")) {
                if (event.options.size() > srItemIndex) {
                    LearnEventObject.ChoiceOption option = event.options.get(srItemIndex);
                    answerText.setText(option.item);
                }
            } else {

                answerText.setText(event.text);
            }
        }
    }

    /**
     * Counts the tap and plays the current clip again ending with MSG_REPLAY_END, under the same
     * guards as the explanation apart from the panel check.
     */
    private void onRepeatClicked() {
        contentInfo.setRepeatCount(contentInfo.getRepeatCount() + 1);
        contentInfo.save();

        if (finished || speechActive)
            return;

        if (currentEventIndex < 0)
            return;


        if (app.isSystemPlaying())
            return;

        if (subPlayer != null && subPlayer.isPlaying())
            return;

        if (leftTuneButton.isSelected()) {
            leftTuneButton.setSelected(false);
            if (subPlayer != null)
                subPlayer.pause();
        }
        // A recording in progress is stopped and the record button shown again before the replay.
        if (leftRecordButton.isSelected() || recordButton.isSelected()) {

            stopRecording();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordingLayout.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
            }
        });
        final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);

        if (event.type.equalsIgnoreCase("text")) {

            waitingForAnswer = true;
            replayButton.setEnabled(false);
            playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_REPLAY_END);
        } else if (event.type.equalsIgnoreCase("multipleChoice")) {

            waitingForAnswer = true;
            replayButton.setEnabled(false);
            playSubAudio(event.mediaPath, event.startTime, event.stopTime, MSG_REPLAY_END);
        } else if (event.type.equalsIgnoreCase("sr_reading")) {


            if (srItemsView != null && srItemsView.getVisibility() == View.VISIBLE) {

                waitingForAnswer = true;
                replayButton.setEnabled(false);
                playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_REPLAY_END);
            }
        } else if (event.type.equalsIgnoreCase("sr_repetition")) {


            waitingForAnswer = true;
            replayButton.setEnabled(false);
            // sr_repetition pauses first so a running prompt and its countdown end before the
            // model plays again.
            pauseLesson();
            playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_REPLAY_END);
        }
    }


    /**
     * Used when a choice question times out: pauses and shows finishLayout, whose continue button
     * resumes the current event from its start.
     */
    private void showTimeoutPanel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pauseLesson();
                finishLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * First wrong choice: another try with the question played again. Second: zero points, saved,
     * then the No branch or the next event.
     */
    private void onChoiceWrong(final LearnEventObject event, final String answer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The choices stay locked until the retry sound and the question replay have
                // finished.
                choiceItemsView.setInterceptTouch(true);
                hideCountdown();
            }
        });

        // wrong_num lives on the reused view and marks that the current question has already been
        // missed once.
        if (choiceItemsView.getWrong_num() == 0) {
            choiceItemsView.setWrong_num(1);
            app.playSystemAudio(19, new WeApplication.PlaybackCallback() {
                @Override
                public void onFinished() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            choiceItemsView.enableAllChoices();
                        }
                    });


                    // The replay ends with MSG_SUBPLAYER_STOP, which unlocks the choices and
                    // restarts the countdown.
                    playSubAudio(event.mediaPath, event.startTime, event.stopTime, MSG_SUBPLAYER_STOP);
                }
            });
        } else {
            // The second miss is final: zero points and a false result, then the answer is saved.
            event.scale = 0;
            answerResults.put("" + event.contentId, false);

            saveAnswer(event, answer);
            app.playSystemAudio(20, new WeApplication.PlaybackCallback() {
                @Override
                public void onFinished() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (event.branches.size() > 0) {
                                if (event.branches.containsKey("No")) {

                                    LearnEventObject branch = event.branches.get("No");
                                    playSubAudio(branch.mediaPath, branch.startTime, branch.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                                } else {
                                    showEventAt(++currentEventIndex);
                                }
                            } else {
                                showEventAt(++currentEventIndex);
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Same two-step rule as choices: the first miss clears the slots and restarts the tap
     * countdown once the retry sound ends; the second scores 0, saves the answer and follows the
     * No branch or advances.
     */
    private void onFillInWrong(final LearnEventObject event, final String answer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fillInView.setIsCorrect(false);
                hideCountdown();
            }
        });
        if (fillInView.getWrong_num() == 0) {
            fillInView.setWrong_num(1);

            app.playSystemAudio(19, new WeApplication.PlaybackCallback() {
                @Override
                public void onFinished() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fillInView.reset();
                            startCountdown(clickCountdown);
                        }
                    });
                }
            });

        } else {
            event.scale = 0;
            answerResults.put("" + event.contentId, false);
            saveAnswer(event, answer);
            app.playSystemAudio(20, new WeApplication.PlaybackCallback() {
                @Override
                public void onFinished() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (event.branches.containsKey("No")) {

                                LearnEventObject branch = event.branches.get("No");
                                playSubAudio(branch.mediaPath, branch.startTime, branch.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                            } else {
                                showEventAt(++currentEventIndex);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Shared ending of a correct sr_conjunction_clause or sr_ordering answer, spoken or tapped;
     * the caller has already set event.scale, and showFinal is handed to the view's result
     * display.
     */
    private void onOrderingCorrect(final LearnEventObject event, final String answer, final boolean showFinal) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clickOrderView.showResult(Boolean.valueOf(true), answer, showFinal);
                hideCountdown();
            }
        });


        // Recorded and saved before the success sound; the Yes branch or the next event follows
        // it.
        answerResults.put("" + event.contentId, true);
        saveAnswer(event, answer);
        app.playSystemAudio(18, new WeApplication.PlaybackCallback() {
            @Override
            public void onFinished() {
                if (event.branches.containsKey("Yes")) {
                    LearnEventObject branch = event.branches.get("Yes");
                    playSubAudio(branch.mediaPath, branch.startTime, branch.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                } else {

                    showEventAt(++currentEventIndex);
                }
            }
        });
    }

    /**
     * First miss: after the retry sound the prompt starts again and the view is cleared. Second
     * miss: zero points, saved, then the No branch or the next event.
     */
    private void onOrderingWrong(final LearnEventObject event, final String answer, final boolean showFinal) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clickOrderView.showResult(Boolean.valueOf(false), answer, showFinal);
                hideCountdown();
            }
        });

        if (clickOrderView.getWrong_num() == 0) {
            clickOrderView.setWrong_num(1);
            app.playSystemAudio(19, new WeApplication.PlaybackCallback() {
                @Override
                public void onFinished() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // playPrompt turns speech capture back on and restarts the spoken
                            // countdown for the retry.
                            playPrompt(event.text);
                            clickOrderView.reset();
                        }
                    });

                }
            });
        } else {
            event.scale = 0;
            answerResults.put("" + event.contentId, false);
            saveAnswer(event, answer);
            app.playSystemAudio(20, new WeApplication.PlaybackCallback() {
                @Override
                public void onFinished() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (event.branches.containsKey("No")) {

                                LearnEventObject branch = event.branches.get("No");
                                playSubAudio(branch.mediaPath, branch.startTime, branch.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                            } else {
                                showEventAt(++currentEventIndex);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Tap-only ordering follows the fill-in rule: the first miss resets the view and restarts the
     * tap countdown, the second scores 0 and moves on.
     */
    private void onClickOrderWrong(final LearnEventObject event, final String answer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clickOrderView.setIsCorrect(false);
                hideCountdown();
            }
        });

        if (clickOrderView.getWrong_num() == 0) {
            clickOrderView.setWrong_num(1);

            app.playSystemAudio(19, new WeApplication.PlaybackCallback() {
                @Override
                public void onFinished() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clickOrderView.reset();
                            startCountdown(clickCountdown);
                        }
                    });
                }
            });
        } else {
            event.scale = 0;
            answerResults.put("" + event.contentId, false);
            saveAnswer(event, answer);
            app.playSystemAudio(20, new WeApplication.PlaybackCallback() {
                @Override
                public void onFinished() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (event.branches.containsKey("No")) {

                                LearnEventObject branch = event.branches.get("No");
                                playSubAudio(branch.mediaPath, branch.startTime, branch.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                            } else {
                                showEventAt(++currentEventIndex);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads the event picture only for non-video events whose path names a .png or .jpg and
     * differs from the current one; the current drawable is the placeholder, so the old picture
     * stays until the new one is ready.
     */
    private void showImage(LearnEventObject event) {
        if (!event.mediaType.equalsIgnoreCase("video") && !event.picturePath.equalsIgnoreCase("")
                && (event.picturePath.contains(".png") || event.picturePath.contains(".jpg")) && !currentImagePath.equalsIgnoreCase(event.picturePath)) {
            currentImagePath = event.picturePath;
            Logger.log(tag, "showImage currentImagePath:" + currentImagePath);

            Glide.with(this).load(currentImagePath).dontAnimate().placeholder(image.getDrawable()).into(image);

        }
    }

    private void setAnswerText(String s) {
        answerText.setText(s);
    }

    /**
     * Sets the main clip and its end message, then seeks when the file is already loaded or loads
     * it otherwise; both ways end in onSeekComplete, which starts playback through playEvent. Two
     * sentences from one file, at 0 and 5200 ms, only seek.
     */
    private void playMainAudio(String file, int startTime, int stopTime, int messageFlag) {
        // The previous clip's stop message is removed by its old type first, so it cannot end the
        // new clip early.
        timerHandler.removeMessages(mainMessageType);
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.mainMessageType = messageFlag;

        if (mainPlayer != null && mainAudioPath.equalsIgnoreCase(file)) {

            mainPlayer.seekTo(this.startTime);
            Logger.log(tag, "seek current");
        } else {
            mainAudioPath = file;
            try {
                Logger.log(tag, "play:" + file);
                // stop then reset puts the player back in the idle state, where setDataSource is
                // accepted.
                mainPlayer.stop();
                mainPlayer.reset();
                mainPlayer.setDataSource(file);
                // prepareAsync returns at once; PreparedListener later seeks to startTime.
                mainPlayer.prepareAsync();
            } catch (Exception e) {
                // A failed load is only printed, and no playback starts.
                e.printStackTrace();
            }

        }

    }


    /**
     * Plays a clip on subPlayer: question audio, branch clips and the learner's recording. While
     * paused the request is dropped unless the tune button is on, so a branch clip does not start
     * over a pause.
     */
    public void playSubAudio(String file, int start, int stop, int messageFlag) {

        if (paused && !leftTuneButton.isSelected())
            return;
        timerHandler.removeMessages(subMessageType);
        this.subStartTime = start;
        this.subStopTime = stop;
        this.subMessageType = messageFlag;

        // Same file: seek only; the seek listener restarts playback and posts the stop message
        // again.
        if (subPlayer != null && subAudioPath.equalsIgnoreCase(file)) {

            subPlayer.seekTo(this.subStartTime);
        } else {
            subAudioPath = file;
            try {
                Logger.log(tag, "subPlay:" + file + ",time:" + start + ",stop:" + stop);

                // The player and its listeners are created once and kept until onDestroy.
                if (subPlayer == null) {
                    subPlayer = new MediaPlayer();
                    subPlayer.setOnPreparedListener(new PreparedListener());
                    subPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            subAudioPath = "";
                            // When the learner's recording has played to its end, the tune button
                            // returns to off.
                            if (leftTuneButton.isSelected())
                                leftTuneButton.setSelected(false);
                        }
                    });
                    subPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer player) {
                            if (player == subPlayer) {

                                Logger.log(tag, "sub onSeekComplete current_time" + player.getCurrentPosition()
                                        + "message_type:" + subMessageType + ",sub seekTo start_time:" + subStartTime);
                                timerHandler.removeMessages(subMessageType);

                                // Example: the recording is played with start 0, stop 0 and type
                                // 0, so message 0 is posted after 0 ms; timerHandler has no case
                                // for 0, the file plays to its end and the completion listener
                                // turns the tune button off.
                                timerHandler.sendEmptyMessageDelayed(subMessageType, subStopTime - subStartTime);
                                if (!subPlayer.isPlaying()) {

                                    subPlayer.start();
                                }
                            }
                        }
                    });
                    subPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Logger.log(tag, "subMediaPlayer onError:" + what);
                            subAudioPath = "";
                            return false;
                        }
                    });
                }
                subPlayer.stop();
                subPlayer.reset();

                subPlayer.setDataSource(file);
                subPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Stops everything in progress: locks answer views, hides the countdown (which also ends
     * speech capture), pauses both players, drops pending stop and advance messages and stops
     * system audio. Nothing resumes in place; resumeLesson restarts the event.
     */
    public void pauseLesson() {
        Logger.log(tag, "big pause");
        playPauseButton.setSelected(false);

        if (choiceItemsView != null)
            choiceItemsView.setInterceptTouch(true);
        if (fillInView != null)
            fillInView.setInterceptTouch(true);
        if (clickOrderView != null)
            clickOrderView.setInterceptTouch(true);

        hideCountdown();

        if (mainPlayer != null && learnData != null) {
            Logger.log(tag, "suddenly pause:" + mainPlayer.getCurrentPosition());
            if (mainPlayer.isPlaying()) {
                mainPlayer.pause();
            }
        }
        if (subPlayer != null && subPlayer.isPlaying()) {

            subPlayer.pause();
        }
        if (speechEvaluator != null && speechEvaluator.isEvaluating())
            speechEvaluator.stopEvaluating();


        paused = true;
        mainPlaying = false;
        speechActive = false;

        // The clip-end messages of both players and the delayed advance (8) are dropped so nothing
        // moves on while paused.
        timerHandler.removeMessages(mainMessageType);
        timerHandler.removeMessages(subMessageType);
        timerHandler.removeMessages(8);

        app.stopSystemAudio();

    }

    /**
     * Restarts the current event from its beginning after a pause; does nothing once finished,
     * before the data is loaded, or when not paused.
     */
    public void resumeLesson() {
        if (finished)
            return;

        if (learnData == null)
            return;

        if (paused) {
            // Recording playback and any recording are ended first.
            if (leftTuneButton.isSelected()) {

                if (subPlayer != null)
                    subPlayer.pause();

                leftTuneButton.setSelected(false);
            }
            if (leftRecordButton.isSelected() || recordButton.isSelected()) {
                stopRecording();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordingLayout.setVisibility(View.GONE);
                    recordButton.setVisibility(View.VISIBLE);
                }
            });
            paused = false;
            playPauseButton.setSelected(true);

            final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);


            // sr_readings resumes at the item being read, or moves on when every item is done.
            if (event.type.equalsIgnoreCase("sr_readings") && srItemsView != null) {

                if (srItemIndex < event.options.size()) {
                    playPrompt(event.options.get(srItemIndex).item);
                } else {

                    // A video event without a surface waits; surfaceCreated starts it.
                    if (event.mediaType.equalsIgnoreCase("video") && surfaceHolder == null)
                        return;

                    showEventAt(++currentEventIndex);
                }
            } else {

                if (event.mediaType.equalsIgnoreCase("video") && surfaceHolder == null)
                    return;

                showEventAt(currentEventIndex);
            }
        }
    }

    public void stopMainPlayer() {
        if (mainPlayer != null)
            mainPlayer.stop();
    }

    /**
     * Saves the time spent, stops main audio, cancels HTTP calls tagged with this activity,
     * finishes and asks the main activity to sync.
     */
    private void exitLesson() {
        if (contentInfo != null && contentInfo.getAnswerTime() > 0) {
            long time = System.currentTimeMillis() / 1000 - contentInfo.getAnswerTime();
            contentInfo.setTime(time);
            contentInfo.save();
            // Setting contentInfo to null keeps the onPause that follows finish from saving the
            // time a second time.
            contentInfo = null;
        }
        stopMainPlayer();
        OkHttpUtils.getInstance().cancelTag(this);
        finish();
        // The sync is started only when a main activity instance is set.
        if (WeMainActivity.instance != null) {
            WeMainActivity.instance.startSync();
        }
    }


    /**
     * Back goes through exitLesson so the time is saved and the sync starts.
     */
    @Override
    public void onBackPressed() {
        exitLesson();
    }


    /**
     * One handler for all lesson buttons, chosen by view id.
     */
    @Click(resName = {"nav_back", "download_cancel", "nav_eng_btn", "learn_right_reply_btn", "done_yes_btn",
            "done_no_btn", "exit_btn", "continue_btn", "play_btn", "rec_btn", "left_rec_btn", "left_tune_btn"
            , "voice_close"})
    public void click(View view) {
        Logger.log(tag, "click");
        if (view.getId() == R.id.nav_back) {
            exitLesson();
        } else if (view.getId() == R.id.nav_eng_btn) {
            onExplainClicked();
        } else if (view.getId() == R.id.learn_right_reply_btn) {
            onRepeatClicked();
        } else if (view.getId() == R.id.done_yes_btn) {
            // Starting over: back to the first group and event with results cleared;
            // totalAnswerCount keeps the value computed at load.
            doneLayout.setVisibility(View.GONE);
            if (learnData.eventGroups.size() > 0) {
                learnData.cursor = 0;
                learnData.firstEvents = learnData.eventGroups.get(learnData.cursor);
            }

            playPauseButton.setSelected(true);
            answerResults.clear();
            currentEventIndex = 0;
            paused = false;
            finished = false;
            showEventAt(currentEventIndex);
        } else if (view.getId() == R.id.done_no_btn) {
            exitLesson();
        } else if (view.getId() == R.id.exit_btn) {
            exitLesson();
        } else if (view.getId() == R.id.continue_btn) {
            finishLayout.setVisibility(View.GONE);
            resumeLesson();


        } else if (view.getId() == R.id.play_btn) {
            // The play button flips its selected state first, then resumes or pauses to match it.
            playPauseButton.setSelected(!playPauseButton.isSelected());
            if (playPauseButton.isSelected()) {

                resumeLesson();
            } else {
                pauseLesson();
            }
        } else if (view.getId() == R.id.rec_btn) {
            // Both record buttons drive the same recorder; each start is counted as a microphone
            // use and saved.
            if (recordButton.isSelected()) {
                stopRecording();
            } else {
                contentInfo.setMicCount(contentInfo.getMicCount() + 1);
                contentInfo.save();
                startRecording();
            }
        } else if (view.getId() == R.id.left_rec_btn) {
            if (leftRecordButton.isSelected()) {
                stopRecording();

            } else {

                contentInfo.setMicCount(contentInfo.getMicCount() + 1);
                contentInfo.save();
                startRecording();
            }
        } else if (view.getId() == R.id.left_tune_btn) {
            // The tune button plays the learner's recording on subPlayer from 0 with no stop time,
            // pausing the lesson and any recording first; a second tap pauses it.
            if (leftTuneButton.isSelected()) {
                if (subPlayer != null) {
                    subPlayer.pause();
                }
                leftTuneButton.setSelected(false);
            } else {

                if (!paused) {
                    pauseLesson();
                }

                if (leftRecordButton.isSelected() || recordButton.isSelected()) {
                    stopRecording();
                }

                contentInfo.setHeadCount(contentInfo.getHeadCount() + 1);
                contentInfo.save();

                leftTuneButton.setSelected(true);


                if (Global.fileExists(recordFilePath)) {
                    playSubAudio(recordFilePath, 0, 0, 0);
                }

            }
        } else if (view.getId() == R.id.voice_close) {

            // Closing the voice panel stops a running capture through stopEvaluator.
            if (speechActive && speechEvaluator != null && speechEvaluator.isEvaluating()) {
                stopEvaluator();
            }
        }

    }

    /**
     * MediaRecorder needs its settings in this order: audio source, then output format, then
     * encoder and output file, all before prepare and start.
     */
    private void createRecorder() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mediaRecorder.setOutputFile(recordFilePath);
        Logger.log(tag, "createMediaRecord:" + recordFilePath);
    }

    /**
     * Settings for the microphone probe in checkRecordPermission: 44100 Hz stereo 16-bit PCM;
     * minBufferSize is recomputed on every call.
     */
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    public static int minBufferSize;

    /**
     * Tests microphone access by starting a real AudioRecord: if it is not recording afterwards,
     * asks the user to open settings and returns false; otherwise stops and releases it so the
     * microphone is free for MediaRecorder.
     */
    public static boolean checkRecordPermission(final Context context) {

        minBufferSize = 0;
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                channelConfig, audioFormat);

        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize);

        Logger.log("LearnActivity", "开始录制音频");
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        /**
         * 根据开始录音判断是否有录音权限
         */
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            Logger.log("LearnActivity", "无权限");
            DialogUtil.showAskDialog(context, "程序需要获取录音权限", null, "设置", "取消", new DialogUtil.DialogCallback() {
                @Override
                public void onResult(int which) {
                    if (which == 1) {
                        // Button 1 opens the system list of installed applications, where the
                        // permission can be changed.
                        context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                    }
                }
            }, false);


            // The probe is released on both paths so it does not hold the microphone.
            audioRecord.release();
            return false;
        }

        audioRecord.stop();
        audioRecord.release();

        return true;
    }

    /**
     * Pauses the lesson and any recording playback, checks microphone access, then starts a fresh
     * recorder into recordFilePath and marks both record buttons as recording.
     */
    private void startRecording() {
        pauseLesson();
        if (leftTuneButton.isSelected()) {

            if (subPlayer != null)
                subPlayer.pause();

            leftTuneButton.setSelected(false);
        }

        if (!checkRecordPermission(this)) {
            Logger.log("LearnActivity", "无权限");
            return;
        }
        try {
            // A recorder left from before is released so a new one is configured from scratch.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            createRecorder();
            mediaRecorder.prepare();
            mediaRecorder.start();
            leftRecordButton.setSelected(true);
            recordButton.setSelected(true);


        } catch (IllegalStateException e) {
            // A failed prepare or start is logged and the record buttons stay unselected.
            Global.logException(e);
        } catch (IOException e) {
            Global.logException(e);
        }
    }

    /**
     * Stops and releases the recorder; when a record button was on, it also reveals the recording
     * controls and sets recordStartIndex.
     */
    private void stopRecording() {
        Logger.log(tag, "stopRecord" + mediaRecorder);

        if (mediaRecorder != null) {
            if (leftRecordButton.isSelected() || recordButton.isSelected()) {
                leftRecordButton.setSelected(false);
                recordButton.setSelected(false);

                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid audio was
                    // captured, as after a very short press; it is logged and the recorder is
                    // still released below.
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    Global.logException(e);
                }

                if (recordingLayout.getVisibility() == View.GONE) {
                    // The recording survives until the next event is shown, where showEventAt
                    // deletes it.
                    recordStartIndex = currentEventIndex + 1;
                    recordingLayout.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.GONE);

                }
            }

        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Deletes the learner's recording and shows the record button in place of the playback
     * controls.
     */
    private void resetRecordingView() {
        Global.deleteFile(recordFilePath);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordingLayout.setVisibility(View.GONE);
                recordButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts the current event once the video surface exists. text and sr_repetition play their
     * clip through playMainAudio; the other types only seek to the stored stopTime, and the
     * playEvent call that follows returns for most of them without playing.
     */
    private void seekToEvent(LearnEventObject event) {
        if (event.type.equalsIgnoreCase("text")) {
            playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_MAIN_END_SENTENCE);
        } else if (event.type.equalsIgnoreCase("multipleChoice")) {
            mainPlayer.seekTo(stopTime);
        } else if (event.type.equalsIgnoreCase("sr_reading")) {

            mainPlayer.seekTo(stopTime);
        } else if (event.type.equalsIgnoreCase("sr_readings")) {

            mainPlayer.seekTo(stopTime);
        } else if (event.type.equalsIgnoreCase("fill_in")) {

            mainPlayer.seekTo(stopTime);
        } else if (event.type.equalsIgnoreCase("sr_repetition")) {
            playMainAudio(event.mediaPath, event.startTime, event.stopTime, MSG_MAIN_REPEAT_SR);
        } else if (event.type.equalsIgnoreCase("sr_conjunction_clause")) {

            mainPlayer.seekTo(stopTime);
        } else if (event.type.equalsIgnoreCase("sr_ordering")) {

            mainPlayer.seekTo(stopTime);
        } else if (event.type.equalsIgnoreCase("click_ordering")) {
            mainPlayer.seekTo(stopTime);
        }

    }

    /**
     * what values posted to timerHandler; each clip stores its own type, so the stop handler
     * decides what follows the clip. 8 (delayed advance) and 9 (speech reminder) are used as bare
     * numbers.
     */
    final static int MSG_MAIN_END_SENTENCE = 1;
    final static int MSG_MAIN_REPEAT_SR = 2;
    final static int MSG_SUBPLAYER_STOP = 6;
    final static int MSG_SUBPLAYER_STOP_AND_NEXT = 7;
    final static int MSG_ANIMATE_TOP_PANEL = 10;
    final static int MSG_REPLAY_END = 11;
    final static int MSG_EXPLAIN_END = 12;
    /**
     * Starts the background thread behind timerHandler. MSG_MAIN_REPEAT_SR, 8 and 9 are handled on
     * that thread; the other types post their work to uiHandler on the main thread.
     */
    private void initTimerThread() {

        timerThread = new HandlerThread("timer-coming");
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // End of a model sentence before speech: sr_reading prompts again unless both
                // tries are used, which advances instead; sr_repetition prompts.
                if (msg.what == MSG_MAIN_REPEAT_SR) {
                    mainPlayer.pause();
                    final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
                    if (event.type.equalsIgnoreCase("sr_reading")) {
                        // Clearing waitingForAnswer lets the countdown that playPrompt starts tick
                        // down.
                        waitingForAnswer = false;

                        if (speechAttempts < 2)
                            playPrompt(event.text);
                        else showEventAt(++currentEventIndex);
                    } else if (event.type.equalsIgnoreCase("sr_repetition")) {
                        playPrompt(event.text);

                    }
                } else if (msg.what == MSG_MAIN_END_SENTENCE) {


                    // Sentence ended: move on unless the user paused meanwhile. This runs on
                    // the main thread, like swipes.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mainPlayer.pause();
                            if (!paused) {

                                showEventAt(++currentEventIndex);
                            }
                        }
                    });
                } else if (msg.what == MSG_ANIMATE_TOP_PANEL) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            animateTopPanel(false);
                        }
                    });
                } else if (msg.what == MSG_SUBPLAYER_STOP) {
                    // End of question audio: a choice question now accepts taps and starts its
                    // countdown, and replay becomes available.
                    Logger.log(tag, "MSG_SUBPLAYER_STOP");
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            subPlayer.pause();
                            LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
                            if (event.type.equalsIgnoreCase("multipleChoice")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        choiceItemsView.setInterceptTouch(false);
                                        startCountdown(clickCountdownDefault);
                                    }
                                });
                            }
                            if (!replayButton.isEnabled())
                                replayButton.setEnabled(true);
                        }
                    });

                } else if (msg.what == MSG_SUBPLAYER_STOP_AND_NEXT) {
                    // End of a branch clip: move on unless paused.
                    Logger.log(tag, "MSG_SUBPLAYER_STOP_AND_NEXT");
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            subPlayer.pause();
                            if (!paused) {
                                showEventAt(++currentEventIndex);
                            }
                        }
                    });

                } else if (msg.what == MSG_REPLAY_END) {
                    // End of a replay: text continues to the next event, a choice question only
                    // stops, speech items return to the prompt or advance after both tries.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            waitingForAnswer = false;

                            LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
                            if (event.type.equalsIgnoreCase("text")) {

                                mainPlayer.pause();

                                if (!paused)
                                    showEventAt(++currentEventIndex);
                            } else if (event.type.equalsIgnoreCase("multipleChoice")) {
                                subPlayer.pause();
                            } else if (event.type.equalsIgnoreCase("sr_reading")) {

                                mainPlayer.pause();
                                if (speechAttempts < 2)
                                    playPrompt(event.text);
                                else showEventAt(++currentEventIndex);
                            } else if (event.type.equalsIgnoreCase("sr_repetition")) {

                                mainPlayer.pause();
                                playPrompt(event.text);
                            }
                        }
                    });

                } else if (msg.what == MSG_EXPLAIN_END) {
                    // End of an explanation: handled like a replay, except that the replay button
                    // is turned back on here.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            waitingForAnswer = false;

                            replayButton.setEnabled(true);
                            LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
                            if (event.type.equalsIgnoreCase("text")) {

                                mainPlayer.pause();
                                if (!paused)
                                    showEventAt(++currentEventIndex);
                            } else if (event.type.equalsIgnoreCase("multipleChoice")) {

                                subPlayer.pause();
                            } else if (event.type.equalsIgnoreCase("sr_reading")) {

                                mainPlayer.pause();
                                if (speechAttempts < 2)
                                    playPrompt(event.text);
                                else showEventAt(++currentEventIndex);
                            } else if (event.type.equalsIgnoreCase("sr_repetition")) {

                                mainPlayer.pause();
                                playPrompt(event.text);
                            }
                        }
                    });
                } else if (msg.what == 8) {

                    // Delayed advance, posted 2000 ms after a spoken answer's sound so the result
                    // stays visible; pauseLesson removes it.
                    if (!paused) {
                        showEventAt(++currentEventIndex);
                    }

                } else if (msg.what == 9) {

                    // Reminder while a spoken answer is awaited, skipped once ordering taps have
                    // begun: sound 22 before any failure, 23 after one.
                    if (paused || !speechActive)
                        return;
                    if (learnData.firstEvents.size() <= currentEventIndex)
                        return;
                    LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
                    if (event.type.equalsIgnoreCase("sr_conjunction_clause") || event.type.equalsIgnoreCase("sr_ordering")) {
                        if (clickOrderView != null && clickOrderView.fillCount > 0) {

                            return;
                        }
                    }

                    if (speechAttempts == 0) {

                        app.playSystemAudio(22, new WeApplication.PlaybackCallback() {
                            @Override
                            public void onFinished() {

                            }
                        });
                    } else app.playSystemAudio(23, new WeApplication.PlaybackCallback() {
                        @Override
                        public void onFinished() {

                        }
                    });
                }
            }
        };

    }

    /**
     * Starts a countdown of the given seconds on a new tick thread, flagging the previous thread
     * to stop. It changes countdownBar, so it is called on the main thread.
     */
    private void startCountdown(int seconds) {
        Logger.log("count_donw", "startCount_down");
        // Clearing waitingForAnswer lets the new ticks count.
        waitingForAnswer = false;
        countdownSeconds = seconds;
        countdownRemaining = countdownSeconds;
        countdownBar.setVisibility(View.VISIBLE);

        if (countdownTask != null) {
            countdownTask.running = false;
        }
        countdownTask = new CountdownTask();
        new Thread(countdownTask).start();
    }

    /**
     * Hides and resets the bar and also stops speech capture, so hiding the countdown ends
     * recording with it.
     */
    private void hideCountdown() {
        countdownBar.setVisibility(View.GONE);
        resetCountdown();
        stopEvaluator();
    }

    /**
     * Moves the bar's left edge across the track as time runs out. Example: 15 of 20 s left on a
     * 400 px track gives progress 0.75 and a 100 px margin.
     */
    private void updateCountdownBar() {
        float progress = countdownRemaining / countdownSeconds;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) countdownBar.getLayoutParams();
        params.leftMargin = (int) ((1.0F - progress) * progressTrack.getWidth());
        countdownBar.setLayoutParams(params);
    }

    /**
     * Stops the tick thread, marks the countdown with -1 and puts the bar back at the start of the
     * track.
     */
    private void resetCountdown() {
        Logger.log("count_donw", "resetCount_down");
        if (countdownTask != null) {
            countdownTask.running = false;
        }
        countdownRemaining = -1;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) countdownBar.getLayoutParams();
        params.leftMargin = 0;
        countdownBar.setLayoutParams(params);
    }

    /**
     * 倒计时线程,每 500ms 通知一次进度
     */
    public class CountdownTask implements Runnable {

        /**
         * Read by run on each loop; startCountdown and resetCountdown set it to false so the
         * thread ends after its current sleep.
         */
        public boolean running = true;

        @Override
        public void run() {
            // The loop also ends once countdownRemaining is no longer above 0.
            while (countdownRemaining > 0 && running) {
                try {
                    Thread.sleep(500);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    progressHandler.sendMessage(msg);
                } catch (Exception e) {
                    Global.logException(e);
                }
            }
        }
    }

    /**
     * Timeouts by type: choices show the timeout panel, and speech items show the prompt in
     * #FE4217, stop the recording and count a failure. fill_in and click_ordering count a wrong empty answer.
     * Click-order speech items count a wrong answer unless feedback is showing.
     */
    private void onCountdownExpired() {
        // Nothing happens while paused; resumeLesson later restarts the event and its countdown.
        if (paused)
            return;
        Logger.log(tag, "timeReached");
        final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);

        if (event.type.equalsIgnoreCase("multipleChoice")) {

            showTimeoutPanel();

        } else if (event.type.equalsIgnoreCase("sr_reading") || event.type.equalsIgnoreCase("sr_readings") ||
                event.type.equalsIgnoreCase("sr_repetition")) {

            // recognizedText holds the reference sentence; it is shown in the visible speech view
            // in the colour used for failed scores.
            if (recognizedText != null) {
                final String html = "<font color='#FE4217'>" + recognizedText + "</font>";
                if (event.type.equalsIgnoreCase("sr_reading"))
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (srItemsView != null && srItemsView.getVisibility() == View.VISIBLE)

                                srItemsView.setCurrentText(html);
                        }
                    });
                else if (event.type.equalsIgnoreCase("sr_repetition")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (srRepetitionsView != null && srRepetitionsView.getVisibility() == View.VISIBLE)

                                srRepetitionsView.setResultText(html);
                        }
                    });
                } else if (event.type.equalsIgnoreCase("sr_readings")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (srItemsView != null && srItemsView.getVisibility() == View.VISIBLE)

                                srItemsView.setCurrentText(html);
                        }
                    });
                }
            }

            // The recording stops; its result, if one comes before stopEvaluator returns, scores the
            // try as a tap on stop would, and the failure is counted here only otherwise.
            stopEvaluator();
            if (speechActive)
                onSpeechFailed("");
        } else if (event.type.equalsIgnoreCase("fill_in")) {
            onFillInWrong(event, "");
        } else if (event.type.equalsIgnoreCase("click_ordering")) {
            onClickOrderWrong(event, "");
        } else if (event.type.equalsIgnoreCase("sr_conjunction_clause") || event.type.equalsIgnoreCase("sr_ordering")) {
            // A spoken score is already showing, so its outcome stands and the timeout is ignored.
            if (feedbackText.getVisibility() == View.VISIBLE) {
                return;
            }
            if (speechActive) {

                stopEvaluator();
                // showFinal is false when more than one slot has been filled by tapping and true
                // otherwise: 0 or 1 filled slot gives true.
                if (clickOrderView != null && clickOrderView.fillCount > 1)
                    onOrderingWrong(event, "", false);
                else
                    onOrderingWrong(event, "", true);
            }
        }
    }


    /**
     * Slides feedbackText over bottomPanel in 500 ms. visible 0 (View.VISIBLE) sets msg first and
     * slides it up; View.GONE slides it down and hides it at the end. Example: panel at y 1000,
     * height 300: showing animates 1150 to 800, hiding 800 to 1150.
     */
    private void showFeedback(final int visible, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                float from = bottomPanel.getY() + bottomPanel.getHeight() / 2;
                float to = bottomPanel.getY() - bottomPanel.getHeight() * 2 / 3;

                if (visible == 0) {
                    feedbackText.setText(Html.fromHtml(msg));
                    feedbackText.setVisibility(visible);
                    from = bottomPanel.getY() - bottomPanel.getHeight() * 2 / 3;
                    to = bottomPanel.getY() + bottomPanel.getHeight() / 2;
                }


                ObjectAnimator animator = ObjectAnimator.ofFloat(feedbackText, "y", to, from);

                AnimatorSet set = new AnimatorSet();
                set.play(animator);
                set.setDuration(500);
                set.start();
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        // Hiding waits for the slide to end so the text stays visible while it
                        // moves.
                        if (visible == View.GONE) {
                            feedbackText.setText(Html.fromHtml(msg));
                            feedbackText.setVisibility(visible);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }

        });

    }

    /**
     * Stops a running evaluation and hides the voice panel; with nothing running it only hides the
     * panel, so repeated calls are harmless.
     */
    private void stopEvaluator() {

        if (speechEvaluator != null && speechEvaluator.isEvaluating())
            speechEvaluator.stopEvaluating();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (voicePanel.getVisibility() == View.VISIBLE) {
                    voicePanel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Starts waiting for a spoken answer of text: cue sound, spoken countdown, voice panel and
     * evaluator. Skipped once finished or while the model clip is still playing.
     */
    private void playPrompt(final String text) {
        if (finished || mainPlayer != null && mainPlayer.isPlaying())
            return;

        // Set before the evaluator starts so its first callbacks are accepted.
        speechActive = true;

        app.playRawSound(AppConstant.WeGoSoundRes.beforeVoiceSound);


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (feedbackText.getVisibility() == View.VISIBLE) {
                    showFeedback(View.GONE, "");
                }

                startCountdown(srCountdown);

                voicePanel.setVisibility(View.VISIBLE);
                LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
                if ((event.type.equalsIgnoreCase("sr_reading") || event.type.equalsIgnoreCase("sr_readings"))
                        && srItemsView != null) {
                    srItemsView.highlightCurrent();
                }
            }
        });

        // Kept for scoring and for restarting capture after an evaluator error.
        recognizedText = text;
        // Created once and reused for every later prompt.
        if (speechEvaluator == null) {
            speechEvaluator = new WeSpeechEvaluator(getApplicationContext());
        }

        speechEvaluator.startEvaluating(recognizedText, WeApplication.currentUser.getSr_provider(), srCategory, speechListener);


    }


    //点读评分结果
    private void onSpeechScored(int score, String resultString) {
        // Handles a score from the evaluator; 60 or more passes. resultString is the evaluator's
        // HTML and is shown in the item view.
        String msg;

        // When the reference is longer, its tail from the result's length on is appended in the
        // pass colour. Example: a 13-character reference and a 9-character result append the last
        // 4 characters.
        if (recognizedText.length() > resultString.length()) {
            resultString += "<font color='#17B6FE'>" + recognizedText.substring(resultString.length()) + "</font>";
        }

        msg = score + "分";

        // The score message is coloured by the same 60 threshold used for passing.
        if (score >= 60) {
            msg = "<font color='#17B6FE'>" + score + "分</font>";
        } else {
            msg = "<font color='#FE4217'>" + score + "分</font>";
        }


        final String html = resultString;

        final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);

        // Spoken ordering: a result that arrives after tapping has begun is dropped; otherwise it
        // decides the answer just as a tap would.
        if (event.type.equalsIgnoreCase("sr_conjunction_clause") || event.type.equalsIgnoreCase("sr_ordering")) {
            if (clickOrderView != null && clickOrderView.fillCount > 0) {

                stopEvaluator();
                return;
            }

            showFeedback(View.VISIBLE, msg);
            // Full points are set before the pass check; a second miss in onOrderingWrong sets
            // them back to 0.
            event.scale = event.scores;
            speechActive = false;
            if (score >= 60) {
                onOrderingCorrect(event, resultString, true);
            } else {
                onOrderingWrong(event, resultString, true);
            }
        } else {

            showFeedback(View.VISIBLE, msg);
            if (event.type.equalsIgnoreCase("sr_reading")) {

                // Points are all or nothing at 60: 59 gives 0, 60 gives the full event.scores, and
                // the score itself is saved as the answer text.
                event.scale = score >= 60 ? event.scores : 0;
                saveAnswer(event, "" + score);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (srItemsView != null && srItemsView.getVisibility() == View.VISIBLE)

                            srItemsView.setCurrentText(html);
                    }
                });
                // A low score falls to onSpeechFailed with speechActive still set, which grants
                // the retry or ends the item.
                if (score >= 60) {
                    speechActive = false;

                    answerResults.put("" + event.contentId, true);
                    app.playSystemAudio(18, new WeApplication.PlaybackCallback() {
                        @Override
                        public void onFinished() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    explainButton.setSelected(false);
                                    dimLayer.setVisibility(View.GONE);
                                    if (event.branches.size() > 0) {
                                        if (event.branches.containsKey("Yes")) {

                                            LearnEventObject branch = event.branches.get("Yes");
                                            playSubAudio(branch.mediaPath, branch.startTime, branch.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                                        } else {
                                            // Without a Yes branch the next event follows 2000 ms
                                            // later through message 8.
                                            timerHandler.sendEmptyMessageDelayed(8, 2000);
                                        }
                                    } else {
                                        timerHandler.sendEmptyMessageDelayed(8, 2000);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    //说错
                    onSpeechFailed("");
                }

            } else if (event.type.equalsIgnoreCase("sr_repetition")) {
                event.scale = score >= 60 ? event.scores : 0;
                saveAnswer(event, "" + score);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (srRepetitionsView != null && srRepetitionsView.getVisibility() == View.VISIBLE)

                            srRepetitionsView.setResultText(html);
                    }
                });
                if (score >= 60) {

                    speechActive = false;
                    answerResults.put("" + event.contentId, true);
                    app.playSystemAudio(18, new WeApplication.PlaybackCallback() {
                        @Override
                        public void onFinished() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (event.branches.size() > 0) {
                                        if (event.branches.containsKey("Yes")) {

                                            LearnEventObject branch = event.branches.get("Yes");
                                            playSubAudio(branch.mediaPath, branch.startTime, branch.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                                        } else {
                                            timerHandler.sendEmptyMessageDelayed(8, 2000);
                                        }
                                    } else {
                                        timerHandler.sendEmptyMessageDelayed(8, 2000);
                                    }
                                }
                            });
                        }
                    });
                } else {

                    onSpeechFailed("");
                }
            } else if (event.type.equalsIgnoreCase("sr_readings")) {

                // Every item adds an equal share of event.scores, whatever its score, once: on the
                // scoring that ends it, a pass or a failed retry.
                if (score < 60 && speechAttempts == 0) {
                    // a failed first try is retried (onSpeechFailed) and adds nothing yet
                } else if (event.options.size() > 0) {
                    // Example: event.scores 10 and 4 options give each finished item 2.5 points.
                    event.scale += (float) event.scores / event.options.size();
                } else
                    event.scale += (float) event.scores;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (srItemsView != null && srItemsView.getVisibility() == View.VISIBLE)

                            srItemsView.setCurrentText(html);
                    }
                });
                // On the last item the total is saved as a percentage of event.scores: 7.5 of 10
                // gives "75.0".
                if (srItemIndex == event.options.size() - 1)
                    saveAnswer(event, "" + event.scale * 100.0F / event.scores);
                if (score >= 60) {

                    // The index moves before the key is built, so items are numbered from 1:
                    // contentId 42 with its first item passed gives "42_1".
                    srItemIndex++;


                    answerResults.put(event.contentId + "_" + srItemIndex, true);

                    speechAttempts = 0;

                    app.playSystemAudio(18, new WeApplication.PlaybackCallback() {
                        @Override
                        public void onFinished() {

                            // All items read: Yes branch or delayed advance; otherwise the next
                            // item is highlighted and prompted.
                            if (srItemIndex == event.options.size()) {

                                speechActive = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        explainButton.setSelected(false);
                                        dimLayer.setVisibility(View.GONE);
                                        if (event.branches.size() > 0) {
                                            if (event.branches.containsKey("Yes")) {

                                                LearnEventObject branch = event.branches.get("Yes");
                                                playSubAudio(branch.mediaPath, branch.startTime, branch.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                                            } else {
                                                timerHandler.sendEmptyMessageDelayed(8, 2000);
                                            }
                                        } else {
                                            timerHandler.sendEmptyMessageDelayed(8, 2000);
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        explainButton.setSelected(false);
                                        dimLayer.setVisibility(View.GONE);
                                        srItemsView.setCurrent_index(srItemIndex);
                                        playPrompt(event.options.get(srItemIndex).item);
                                    }
                                });

                            }
                        }
                    });

                } else {

                    onSpeechFailed("");
                }
            }
        }
    }


    //点读失败事件
    private void onSpeechFailed(final String error) {
        // Nothing happens while paused or when no spoken answer is awaited.
        if (paused)
            return;
        if (!speechActive)
            return;

        if (learnData.firstEvents.size() <= currentEventIndex)
            return;

        final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
        // Cleared first so a late error or timeout for the same try does not count a second
        // failure.
        speechActive = false;
        // First failure: retry sound, then the same prompt again, or the current item for
        // sr_readings; playPrompt sets speechActive once more.
        if (speechAttempts == 0) {

            speechAttempts = 1;
            app.playSystemAudio(19, new WeApplication.PlaybackCallback() {
                @Override
                public void onFinished() {

                    if (event.type.equalsIgnoreCase("sr_reading")) {
                        playPrompt(event.text);
                    } else if (event.type.equalsIgnoreCase("sr_repetition")) {
                        playPrompt(event.text);
                    } else if (event.type.equalsIgnoreCase("sr_conjunction_clause") || event.type.equalsIgnoreCase("sr_ordering")) {
                        playPrompt(event.text);
                    } else if (event.type.equalsIgnoreCase("sr_readings")) {
                        playPrompt(event.options.get(srItemIndex).item);
                    }
                }
            });

        } else {

            // Second failure: the answer is recorded as failed, the try count reset, and the No
            // branch or, 2000 ms later, the next event follows.
            app.playSystemAudio(20, new WeApplication.PlaybackCallback() {
                @Override
                public void onFinished() {
                    if (event.type.equalsIgnoreCase("sr_reading")) {
                        answerResults.put("" + event.contentId, false);
                        speechAttempts = 0;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                explainButton.setSelected(false);
                                dimLayer.setVisibility(View.GONE);
                                if (event.branches.size() > 0) {
                                    if (event.branches.containsKey("No")) {

                                        LearnEventObject branch = event.branches.get("No");
                                        playSubAudio(branch.mediaPath, branch.startTime, branch.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                                    } else {
                                        timerHandler.sendEmptyMessageDelayed(8, 2000);
                                    }
                                } else {
                                    timerHandler.sendEmptyMessageDelayed(8, 2000);
                                }
                            }
                        });
                    } else if (event.type.equalsIgnoreCase("sr_repetition")) {
                        answerResults.put("" + event.contentId, false);
                        speechAttempts = 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (event.branches.size() > 0) {
                                    if (event.branches.containsKey("No")) {

                                        LearnEventObject branch = event.branches.get("No");
                                        playSubAudio(branch.mediaPath, branch.startTime, branch.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                                    } else {
                                        timerHandler.sendEmptyMessageDelayed(8, 2000);
                                    }
                                } else {
                                    timerHandler.sendEmptyMessageDelayed(8, 2000);
                                }
                            }
                        });

                    } else if (event.type.equalsIgnoreCase("sr_readings")) {
                        // For sr_readings the failed item is keyed like a passed one, from 1, and
                        // the next item is prompted until all are done.
                        srItemIndex++;
                        answerResults.put(event.contentId + "_" + srItemIndex, false);
                        speechAttempts = 0;
                        if (srItemIndex == event.options.size()) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    explainButton.setSelected(false);
                                    dimLayer.setVisibility(View.GONE);
                                    if (event.branches.size() > 0) {
                                        if (event.branches.containsKey("No")) {

                                            LearnEventObject branch = event.branches.get("No");
                                            playSubAudio(branch.mediaPath, branch.startTime, branch.stopTime, MSG_SUBPLAYER_STOP_AND_NEXT);
                                        } else {
                                            timerHandler.sendEmptyMessageDelayed(8, 2000);
                                        }
                                    } else {
                                        timerHandler.sendEmptyMessageDelayed(8, 2000);
                                    }
                                }
                            });
                        } else {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    explainButton.setSelected(false);
                                    dimLayer.setVisibility(View.GONE);
                                    srItemsView.setCurrent_index(srItemIndex);
                                    playPrompt(event.options.get(srItemIndex).item);
                                }
                            });
                        }

                    }
                }
            });

        }
    }

    /**
     * Evaluator callbacks. They can arrive after an answer is settled, so each checks
     * speechActive, paused, the index or tapping progress before acting.
     */
    private WeSpeechEvaluator.SpeechEvaluatorListener speechListener = new WeSpeechEvaluator.SpeechEvaluatorListener() {
        @Override
        public void onPredictionResults(List<ChoiceOption> list, int i) {
        }
        @Override
        public void onVolumeChanged2(final int volume) {//音量
            // currentEventIndex may be one past the end between groups.
            if (learnData.firstEvents.size() <= currentEventIndex)
                return;

            LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
            if (event.type.equalsIgnoreCase("sr_conjunction_clause") || event.type.equalsIgnoreCase("sr_ordering")) {
                // Once tapping has filled a slot, capture stops and speech no longer counts for
                // this ordering.
                if (clickOrderView != null && clickOrderView.fillCount > 0) {

                    stopEvaluator();
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            volumeView.setVolume(volume);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        volumeView.setVolume(volume);
                    }
                });
            }
        }
        @Override
        public void onBeginOfSpeech2() {
            Logger.log(tag, "onBeginOfSpeech");
        }
        @Override
        public void onEndOfSpeech2() {
        }
        @Override
        public void onResultReady() {
            // Capture ends when a result is ready; the countdown is hidden too, unless a tapped
            // ordering still depends on it.
            stopEvaluator();

            if (learnData.firstEvents.size() > currentEventIndex) {
                final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (event.type.equalsIgnoreCase("sr_conjunction_clause") || event.type.equalsIgnoreCase("sr_ordering")) {

                            if (clickOrderView == null || clickOrderView.fillCount == 0) {
                                hideCountdown();
                            }
                        } else hideCountdown();
                    }
                });
            }
        }
        @Override
        public void onResultText(final String string, int activeScore) {//结果
            // Scored only while speech is awaited, the lesson is not paused and the model clip is
            // not playing.
            if (!paused && speechActive && (mainPlayer == null || !mainPlayer.isPlaying())) {
                onSpeechScored(activeScore, string);
            }
        }

        @Override
        public void onError2(final int code, final String error) {//错误

            if (!speechActive)
                return;
            if (mainPlayer != null && mainPlayer.isPlaying())
                return;
            if (learnData.firstEvents.size() <= currentEventIndex)
                return;
            // Codes 11201, 20006 and 923011 show an alert whose button exits the lesson; other
            // errors restart capture.
            if (code == 11201) {
                showAlert("语音识别错误", error);
            } else if (code == 20006 || code == 923011) {
                showAlert("缺少录音权限或者麦克风可能被占用", "请在设置中确认录音权限是否打开;"
                        + "或者关闭后台正在使用麦克风的应用,或者重启手机");
            } else {

                LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
                if ((event.type.equalsIgnoreCase("sr_conjunction_clause") || event.type.equalsIgnoreCase("sr_ordering"))
                        && clickOrderView != null && clickOrderView.fillCount > 0) {

                    stopEvaluator();
                } else {
                    if (!mainPlayer.isPlaying()) {
                        // Errors share speechAttempts with scoring: after one error, a later score
                        // under 60 on a speech item is treated as the second failure.
                        if (speechAttempts == 0) {

                            speechAttempts = 1;
                            app.playSystemAudio(22, new WeApplication.PlaybackCallback() {
                                @Override
                                public void onFinished() {
                                    if (speechEvaluator == null)
                                        return;
                                    // Capture restarts on the same reference when the sound ends,
                                    // unless the evaluator was released meanwhile.
                                    speechEvaluator.startEvaluating(recognizedText, WeApplication.currentUser.getSr_provider(), srCategory, speechListener);
                                }
                            });

                        } else app.playSystemAudio(23, new WeApplication.PlaybackCallback() {
                            @Override
                            public void onFinished() {
                                if (speechEvaluator == null)
                                    return;
                                speechEvaluator.startEvaluating(recognizedText, WeApplication.currentUser.getSr_provider(), srCategory, speechListener);
                            }
                        });

                    }

                }
            }

        }


    };

    /**
     * Slides the top panel in to y 0 or out to minus its height over 500 ms. A pending auto-hide
     * is dropped first; after showing, a new one is posted 5 seconds later, and hiding sets the
     * panel GONE at the end.
     */
    private void animateTopPanel(boolean isShow) {
        timerHandler.removeMessages(MSG_ANIMATE_TOP_PANEL);
        if (isShow) {
            float from = topPanel.getY();//动画开始的Y坐标
            float to = 0;
            ObjectAnimator animator = ObjectAnimator.ofFloat(topPanel, "y", from, to);
            AnimatorSet set = new AnimatorSet();
            set.play(animator);
            set.setDuration(500);
            set.start();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    timerHandler.sendEmptyMessageDelayed(MSG_ANIMATE_TOP_PANEL, 5000);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else {
            float to = -topPanel.getHeight();
            float from = topPanel.getY();

            ObjectAnimator animator = ObjectAnimator.ofFloat(topPanel, "y", from, to);
            AnimatorSet set = new AnimatorSet();
            set.play(animator);
            set.setDuration(500);
            set.start();
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    topPanel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }
    }


    /**
     * Ties the video surface to mainPlayer: creation attaches the display and starts the current
     * event, destruction stops playback while the surface is visible.
     */
    private class VideoSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            Logger.log(tag, "surfaceCreated");
            surfaceHolder = holder;
            // The callback is added only when showEventAt makes the surface visible for a video
            // event, so this check holds on first creation.
            if (surfaceView.getVisibility() == View.VISIBLE) {
                mainPlayer.setDisplay(holder);
                final LearnEventObject event = learnData.firstEvents.get(currentEventIndex);
                seekToEvent(event);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

            surfaceHolder = null;
            // The stop message is removed with the player so the lesson does not advance while the
            // surface is gone.
            if (surfaceView.getVisibility() == View.VISIBLE) {
                Logger.log(tag, "surfaceDestroyed");
                if (mainPlayer != null && mainPlayer.isPlaying()) {
                    Logger.log(tag, "surfaceDestroyed pause");
                    mainPlayer.stop();
                    timerHandler.removeMessages(mainMessageType);
                }
            }
        }
    }

    /**
     * One class serves both players; onPrepared tells them apart by identity and seeks to the
     * stored start, which leads to the seek-complete listener that starts playback.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        public PreparedListener() {
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp == mainPlayer) {
                Logger.log(tag, "onPrepared main");
                // After the first play the controls are turned back on if they are found disabled.
                if (!firstPlay) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!playPauseButton.isEnabled()) {
                                setNavEnabled(true);
                            }
                        }
                    });

                }
                // Stale stop messages are removed before the seek, so timing restarts from this
                // clip.
                timerHandler.removeMessages(mainMessageType);

                mainPlayer.seekTo(startTime);
                mainPlaying = true;
                paused = false;
                duration = mainPlayer.getDuration();
            } else if (mp == subPlayer) {
                Logger.log(tag, "onPrepared sub:" + subMessageType);

                timerHandler.removeMessages(subMessageType);

                subPlayer.seekTo(subStartTime);
            }
        }
    }


    /**
     * Modal alert whose only button leaves the lesson; capture is stopped so nothing records
     * behind it.
     */
    private void showAlert(final String title, final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showConfirmDialog(NewLearnActivity.this, title, message, "确定", new DialogUtil.DialogCallback() {
                    @Override
                    public void onResult(int which) {
                        exitLesson();
                    }
                }, false);
                stopEvaluator();
            }
        });

    }

}
