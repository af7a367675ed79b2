/*
 * Runs a timed, multi-part listening and speaking test inside one activity. Each part is read from
 * a JSON file in the lesson folder into a WeGoLearnObject, whose sections (mtEvents) each get a
 * short intro screen and are then played event by event, with each event type drawn by its own
 * content view inside contentContainer. Clips play on two MediaPlayers between start and stop
 * times, and progress is driven by numbered messages sent to a handler on a background
 * HandlerThread. Each message carries the part index in arg1, so leftovers from an earlier part
 * are dropped, and all view work is posted back through uiHandler. Answers come from taps, from
 * the speech evaluator or from the speech recognizer; they are added into totalScore and saved per
 * content item on a background thread. A countdown over the user's test time, which is not reset
 * between parts, shows the result screen when it runs out, and the time spent on each part is
 * saved on pause, on part change and on finish.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.WeMainActivity;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.VoiceRecorder;
import com.we.wonderenglishsdk.common.WeSpeechEvaluator;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.common.consts.AppConstant;
import com.we.wonderenglishsdk.common.util.DateUtil;
import com.we.wonderenglishsdk.common.util.DialogUtil;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.model.ChoiceOption;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.model.WeGoLearnObject;
import com.we.wonderenglishsdk.model.WeGoSubEventObejct;
import com.we.wonderenglishsdk.views.WeMSBottomVoiceView;
import com.we.wonderenglishsdk.views.WeMSDialogueInteractionSRView;
import com.we.wonderenglishsdk.views.WeMSDialogueReadingSRView;
import com.we.wonderenglishsdk.views.WeMSImageVideoView;
import com.we.wonderenglishsdk.views.WeMSMTNavView;
import com.we.wonderenglishsdk.views.WeMSMiddleChoicesView;
import com.we.wonderenglishsdk.views.WeMSReadAndClickClozeView;
import com.we.wonderenglishsdk.views.WeMSReadAndClickView;
import com.we.wonderenglishsdk.views.WeMSReadAndSpeakClozeView;
import com.we.wonderenglishsdk.views.WeMSReadAndSpeakView;
import com.we.wonderenglishsdk.views.WeMSReadingSRView;
import com.we.wonderenglishsdk.views.WeMSRecapReadingSRView;
import com.we.wonderenglishsdk.views.WeMSReviewPicturesView;
import com.we.wonderenglishsdk.views.WeMSSpeechSRView;
import com.we.wonderenglishsdk.views.WeMSVocabularyListeningView;
import com.we.wonderenglishsdk.views.WeMSVocabularyQuizPicturesView;
import com.we.wonderenglishsdk.views.WeMSVocabularyQuizSRsView;
import com.we.wonderenglishsdk.views.WeMSVocabularyQuizSentencesView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(resName = "weactivity_we_ms_mttest")
public class WeMSMTTestActivity extends BaseActivity {
    @ViewById
    RelativeLayout backgroundLayout;
    @ViewById
    WeMSMTNavView navView;
    @ViewById
    RelativeLayout contentContainer;
    @ViewById
    WeMSBottomVoiceView bottomVoiceView;
    @ViewById
    RelativeLayout loadingLayout;
    /**
     * Shown when the test or the part list ends; onStart checks its visibility to decide whether a
     * stopped countdown may start again.
     */
    @ViewById
    RelativeLayout resultLayout;
    /**
     * While this intro overlay is visible, playCurrentEvent does nothing outside system mode;
     * message 11 hides it after two seconds and starts the section.
     */
    @ViewById
    RelativeLayout partIntroLayout;

    /**
     * Hidden whenever a speech evaluation starts; stopSpeechRecognition shows it again only once a
     * reading view reports finished.
     */
    @ViewById
    RelativeLayout answerLayout;
    @ViewById
    Button nextButton;
    @ViewById
    TextView scoreText;
    @ViewById
    TextView commentText;
    @ViewById
    TextView partTitleText;
    @ViewById
    TextView partDescText;
    /**
     * Background thread whose looper runs timerHandler. Every step of the event flow is scheduled
     * there through sendDelayedMessage, and onDestroy quits it.
     */
    private HandlerThread timerThread;
    private Handler timerHandler;
    /**
     * Created with no looper argument, so it binds to the thread that builds the activity, the
     * main thread; the timer handler posts all view work through it.
     */
    private Handler uiHandler = new Handler();
    /**
     * Plays the event clips and videos. mainMediaPath names the file this player holds, and
     * playMainMedia seeks instead of reloading when the same path is asked for again.
     */
    private MediaPlayer mediaPlayer;
    private String mainMediaPath = "";
    private SurfaceCallback surfaceCallback;
    /**
     * True from a seekTo request until onSeekComplete. surfaceCreated returns early while it is
     * set, so a new surface cannot start a second playback in the middle of a seek.
     */
    private boolean seeking;
    /**
     * Created on first use in playSubMedia. It plays system-script clips and the user's own
     * recording, so it can run alongside the main player.
     */
    private MediaPlayer subMediaPlayer;
    private String subMediaPath = "";
    /**
     * Segment of the current main clip in milliseconds. resumeAfterSeek schedules mainMessageType
     * after stop minus start, and pauseAll and playMainMedia remove that message type before it
     * changes.
     */
    private int mainStartTime;
    private int mainStopTime;
    private int mainMessageType;
    /**
     * True when the main clip is drawn on a video surface; pauseAll uses it to pick which paused
     * flag to set.
     */
    private boolean mainVideoMode;
    /**
     * Segment and message type of the sub player; its seek-complete listener schedules
     * subMessageType after stop minus start.
     */
    private int subStartTime;
    private int subStopTime;
    private int subMessageType;
    /**
     * Set once the part list is used up. From then on evaluation, recognizer retries, repeats, the
     * speech view's record callback and resumeAfterPause all return at once.
     */
    private boolean partEnded = false;
    /**
     * Set by pauseAll and cleared when playback or an answer resumes. While it is true, messages
     * 1, 4 and 8 still pause the player but do not move the flow on, and results from both speech
     * engines are dropped.
     */
    private boolean mediaPaused = false;
    /**
     * Set by pauseAll when an audio clip was playing, so resumeAfterPause replays that segment;
     * mainPaused is the video counterpart.
     */
    private boolean pausedMain;
    /**
     * True from the start of an evaluation or recognition until its result is taken or it is
     * stopped; speech callbacks that arrive while it is false are ignored.
     */
    private boolean listening = false;
    /**
     * Tells whether the running record, replay, repeat or speech step belongs to an event's child
     * chain. When true, finishing the step moves on to the next child instead of waiting for the
     * user.
     */
    private boolean autoMode;
    protected PowerManager.WakeLock wakeLock;

    /**
     * These content views are created on first show and then reused; hideOtherViews only hides
     * them, unlike the views it drops and rebuilds.
     */
    private WeMSVocabularyQuizPicturesView quizPicturesView;
    private WeMSVocabularyQuizSRsView quizSRsView;
    private WeMSSpeechSRView speechSRView;
    private WeMSReadAndClickView readAndClickView;
    private WeMSReadAndSpeakView readAndSpeakView;
    private WeMSReadAndClickClozeView readAndClickClozeView;
    private WeMSReadAndSpeakClozeView readAndSpeakClozeView;
    private WeMSReviewPicturesView reviewPicturesView;

    /**
     * Final speech score of the current answer, stored by handleScore before scheduleNextScore
     * runs.
     */
    private int lastScore;
    /**
     * Recording file of the part, lessonPath/record<partId>.mp3. startRecord writes it, playReplay
     * plays it back and deleteRecordFile removes it.
     */
    private String recordFilePath = "";
    /**
     * One runnable is reused for every countdown thread; startCountdown starts a new thread only
     * after the previous one has ended.
     */
    private CountdownTask countdownTask;
    private Thread countdownThread;
    private String lessonPath;
    private ElapsedTimeTask elapsedTask;
    /**
     * Volatile because ElapsedTimeTask compares its own thread with this field from another
     * thread; replacing the field makes the older thread stop counting.
     */
    private volatile Thread elapsedThread;
    /**
     * Set to the part's question total on load and decremented after each event is shown, which
     * gives the remaining count in the nav bar.
     */
    private int answeredCount = 0;
    /**
     * Sum of points across all parts of the test. It is not reset when a new part loads, and it is
     * shown on the result screen.
     */
    private float totalScore = 0.0F;
    /**
     * Text the evaluator scores against. Retries and resumeAfterPause reuse it, and the speak
     * cloze view replaces it sentence by sentence.
     */
    private String expectedText = "";
    private SurfaceHolder surfaceHolder;


    /**
     * 0 before the first attempt at an answer and 1 after the one allowed retry; event starts and
     * sr steps set it back to 0.
     */
    private int retryCount = 0;
    private boolean waitingSystemEvent;
    /**
     * When set, surfaceCreated plays the current child step's clip instead of the event clip, then
     * clears the flag.
     */
    private boolean replayPending;
    private WeGoLearnObject learnObject;
    /**
     * Event being shown or answered. Listeners, handler messages and scoring all read and change
     * it, so it must be set before any of them runs.
     */
    private WeGoLearnEventObject currentEvent;
    private boolean mainPaused;
    /**
     * Recomputed by playCurrentEvent and playDataListEvent: true only for a system script played
     * from a system call. In that mode the first event's view is drawn but main audio is not
     * started.
     */
    private boolean systemMode;
    /**
     * Set by pauseAll when an evaluation or recognition was running, so resumeAfterPause restarts
     * the evaluation.
     */
    private boolean speechPaused;


    /**
     * A pending click and its index pick which click_<n> clip playEventMedia plays when a video
     * surface appears; the flag is cleared once that clip starts.
     */
    private boolean clickPending;
    private int clickIndex;
    /**
     * Event index at which the stored recording is deleted. It is set to the following event when
     * a recording stops, so the file stays available for replay during its own event.
     */
    int eventEndIndex = 0;

    private boolean partIntroShown;

    /**
     * lessonId tags saved answers; partList and the starting index come from the launching intent.
     */
    private int lessonId;
    List<PartObject> partList;
    /**
     * Index of the next part to load. loadNextPart increments it right after reading a part, and
     * sendDelayedMessage stamps it on every message as the part marker.
     */
    private int currentPartIndex;

    /**
     * Index of the next section in learnObject.mtEvents and keyRandObjects. showResultOrNext shows
     * an intro while it is in range and the result once it reaches the end.
     */
    private int mtEventIndex;

    /**
     * Timing record of the current part, stamped with the part's start second; onPause and
     * saveAnswerTime store the time spent into it.
     */
    private ContentEventInfo contentEventInfo;
    /**
     * Computed once when the activity is built, so every answer saved during this run shares one
     * group id, one above the largest already stored.
     */
    private int groupId = ContentEventInfo.getMaxGroupId() + 1;

    /**
     * sr_category of the loaded part, passed to the evaluator with every request.
     */
    private String srCategory;


    /**
     * Test length taken from the current user's mt_time in seconds, read at construction: mt_time
     * 900 gives 900000 ms. Apart from the countdown itself, only the speech sr step overwrites
     * remainingTimeMs.
     */
    private int totalTimeMs = WeApplication.currentUser.mt_time * 1000;
    private int remainingTimeMs = WeApplication.currentUser.mt_time * 1000;
    /**
     * Time spent on the current part, counted by ElapsedTimeTask in steps of 1000 ms while
     * elapsedStopped is false.
     */
    private boolean elapsedStopped = false;
    private int elapsedMs = 0;


    /**
     * Runs after every seek of the main player and starts the segment clock. With start 3000 and
     * stop 8000, the message of mainMessageType fires 5000 ms later; a stop time of 0 or less
     * schedules nothing.
     */
    private void resumeAfterSeek(WeGoLearnEventObject event) {
        mediaPaused = false;
        if (mainStopTime > 0) {
            sendDelayedMessage(mainMessageType, mainStopTime - mainStartTime);
        }
        // The voice animation runs only outside the system script, on whichever listening or
        // speech view is showing; in system mode the player is not started here either.
        if (learnObject.scriptType != AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
            if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                vocabularyListeningView.startVoiceAnimation();
            } else if (speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
                speechSRView.startVoiceAnimation();
            }
        }
        if (!mediaPlayer.isPlaying() && !systemMode) {
            Logger.log(tag, "seekTo start_time:" + mainStartTime);
            mediaPlayer.start();
        }
    }

    /**
     * Builds the main player and its listeners once. The prepared and seek-complete listeners form
     * the play path: prepareAsync, then PreparedListener seeks to mainStartTime, then
     * onSeekComplete calls resumeAfterSeek, which starts playback and schedules the stop message.
     */
    private void initMediaPlayers() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer player) {
                seeking = false;
                Logger.log(tag, "onSeekComplete current_time:" + player.getCurrentPosition()
                        + ",start_time:" + mainStartTime + ",stop_time:" + mainStopTime);
                resumeAfterSeek(null);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                Logger.log(tag, "mediaPlayer onCompletion");
                // Clearing the path makes the next playMainMedia for this file reload it instead
                // of seeking a finished player.
                mainMediaPath = "";
                if (speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
                    speechSRView.stopVoiceAnimation();
                }
            }
        });
        mediaPlayer.setOnPreparedListener(new PreparedListener());
        // Returning false leaves the error unhandled, so the platform then calls the completion
        // listener as well, which clears the path again.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                Logger.log(tag, "mediaPlayer onError:" + what + "," + extra);
                mainMediaPath = "";
                return false;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                Logger.log(tag, "mediaPlayer OnInfoListener:" + what + "," + extra);
                return false;
            }
        });
    }

    /**
     * Reads the part list, the first part index, the lesson folder and the lesson id from the
     * intent, and starts the timer thread. The first part loads only when the start button is
     * clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initMediaPlayers();
        // A missing extra leaves partList null; the size check in loadNextPart then throws, and
        // its catch only logs the exception.
        partList = (List<PartObject>) getIntent().getSerializableExtra("partList");
        currentPartIndex = getIntent().getIntExtra("currentJsonIndex", 0);
        lessonPath = getIntent().getStringExtra("lesson_path");
        lessonId = getIntent().getIntExtra("lesson_id", 0);
        initTimerHandler();
    }

    /**
     * Called by the generated subclass once the views are bound. Closing the bottom voice bar ends
     * a running speech session; when none is running, it asks the timer thread through message 7,
     * 500 ms later, to stop any recording.
     */
    @AfterViews
    void initViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bottomVoiceView.setBottomVoiceListener(new WeMSBottomVoiceView.BottomVoiceListener() {
            @Override
            public void onClose() {
                if (listening) {
                    if (speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
                        speechSRView.stopVoiceAnimation();
                    }
                    stopSpeechRecognition();
                } else {
                    sendDelayedMessage(7, 500);
                }
            }
        });
    }

    /**
     * Hides every content view except the given one, then makes that one visible; passing null
     * hides all of them. The two views that hold video surfaces release them and are removed from
     * contentContainer 100 ms later, and their fields are cleared at that point. The reading,
     * dialogue reading, recap and vocabulary listening views are hidden and their fields cleared
     * at once, so the next show call builds them fresh from the current events. The remaining
     * views are only hidden and reused.
     */
    private void hideOtherViews(View except) {
        if (except != imageVideoView && imageVideoView != null && imageVideoView.getVisibility() == View.VISIBLE) {
            imageVideoView.resetVideoSurfaces();
            // Removal waits 100 ms after the surfaces are reset, and the field is cleared only
            // then, inside the posted runnable.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentContainer.removeView(imageVideoView);
                    imageVideoView = null;
                }
            }, 100);
        }
        if (except != middleChoicesView && middleChoicesView != null && middleChoicesView.getVisibility() == View.VISIBLE) {
            middleChoicesView.releaseVideoSurface();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentContainer.removeView(middleChoicesView);
                    middleChoicesView = null;
                }
            }, 100);
        }
        if (except != readingSRView && readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) {
            readingSRView.setVisibility(View.GONE);
            readingSRView = null;
        }
        if (except != dialogueReadingSRView && dialogueReadingSRView != null && dialogueReadingSRView.getVisibility() == View.VISIBLE) {
            dialogueReadingSRView.setVisibility(View.GONE);
            dialogueReadingSRView = null;
        }
        if (except != dialogueInteractionView && dialogueInteractionView != null && dialogueInteractionView.getVisibility() == View.VISIBLE) {
            dialogueInteractionView.setVisibility(View.GONE);
        }
        if (except != recapReadingSRView && recapReadingSRView != null && recapReadingSRView.getVisibility() == View.VISIBLE) {
            recapReadingSRView.setVisibility(View.GONE);
            recapReadingSRView = null;
        }
        if (except != vocabularyListeningView && vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
            vocabularyListeningView.setVisibility(View.GONE);
            vocabularyListeningView = null;
        }
        if (except != quizSentencesView && quizSentencesView != null && quizSentencesView.getVisibility() == View.VISIBLE) {
            quizSentencesView.setVisibility(View.GONE);
        }
        if (except != quizPicturesView && quizPicturesView != null && quizPicturesView.getVisibility() == View.VISIBLE) {
            quizPicturesView.setVisibility(View.GONE);
        }
        if (except != quizSRsView && quizSRsView != null && quizSRsView.getVisibility() == View.VISIBLE) {
            quizSRsView.setVisibility(View.GONE);
        }
        if (except != readAndClickView && readAndClickView != null && readAndClickView.getVisibility() == View.VISIBLE) {
            readAndClickView.setVisibility(View.GONE);
        }
        if (except != readAndSpeakView && readAndSpeakView != null && readAndSpeakView.getVisibility() == View.VISIBLE) {
            readAndSpeakView.setVisibility(View.GONE);
        }
        if (except != readAndSpeakClozeView && readAndSpeakClozeView != null && readAndSpeakClozeView.getVisibility() == View.VISIBLE) {
            readAndSpeakClozeView.setVisibility(View.GONE);
        }
        if (except != readAndClickClozeView && readAndClickClozeView != null && readAndClickClozeView.getVisibility() == View.VISIBLE) {
            readAndClickClozeView.setVisibility(View.GONE);
        }
        if (except != reviewPicturesView && reviewPicturesView != null && reviewPicturesView.getVisibility() == View.VISIBLE) {
            reviewPicturesView.setVisibility(View.GONE);
        }
        if (except != speechSRView && speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
            speechSRView.setVisibility(View.GONE);
        }

        if (except != null && except.getVisibility() != View.VISIBLE) {
            except.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the image/video view, centred in the container, on first use. hideOtherViews runs
     * first, so the previous content view is gone before this one appears.
     */
    private void showImageVideoView() {
        hideOtherViews(imageVideoView);
        if (imageVideoView == null) {
            imageVideoView = new WeMSImageVideoView(getApplicationContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            contentContainer.addView(imageVideoView, lp);
        }
    }

    private WeMSImageVideoView imageVideoView;

    private WeMSMiddleChoicesView middleChoicesView;

    /**
     * Builds the choice view once and wires its scoring. A correct pick adds the event's full
     * points, then either plays the event's Yes clip, whose message 1 moves on at its stop time,
     * or sends message 5 to advance after 2 s.
     */
    private void showMiddleChoicesView() {
        hideOtherViews(middleChoicesView);
        if (middleChoicesView == null) {
            middleChoicesView = new WeMSMiddleChoicesView(getApplicationContext());
            middleChoicesView.setMiddleChoicesViewListener(new WeMSMiddleChoicesView.ChoiceListener() {
                @Override
                public void onChoiceSelected(int index) {
                    // The index comes from the view and goes straight into currentEvent.items, so
                    // the view must have been filled from this event's items.
                    WeGoLearnEventObject.LearnItem currentChoice = currentEvent.items.get(index);
                    if (currentChoice.correct) {
                        totalScore += currentEvent.scores;
                        currentEvent.total_score = currentEvent.scores;
                        saveContentEvent(currentEvent, currentChoice.item);
                        app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
                        String actionKey = "click_" + (middleChoicesView.getWrong_num() + 1);
                        if (currentEvent.clickEvents.keySet().contains(actionKey)) {
                            WeGoSubEventObejct subEvent = currentEvent.clickEvents.get(actionKey);
                            int score = subEvent.score;
                        }
                        if (currentEvent.selectEvents.containsKey("Yes")) {
                            WeGoSubEventObejct subEvent = currentEvent.selectEvents.get("Yes");
                            // Message type 1 means that at the clip's stop time the timer thread
                            // runs the event's child steps, or advances if the event has none.
                            playMainMedia(subEvent.media_filename,
                                    subEvent.start_time,
                                    subEvent.stop_time,
                                    1,
                                    false);
                        } else {
                            sendDelayedMessage(5, 2000);
                        }
                    } else {
                        app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                        // A wrong count of 1 from the view gives one more try with the choices
                        // reset. Any other count saves zero points and then plays the No clip or
                        // advances after 2 s.
                        if (middleChoicesView.getWrong_num() == 1) {
                            middleChoicesView.setWrong_num(1);
                            middleChoicesView.scheduleReset();
                        } else {
                            currentEvent.total_score = 0;
                            saveContentEvent(currentEvent, currentChoice.item);

                            if (currentEvent.selectEvents.containsKey("No")) {
                                WeGoSubEventObejct subEvent = currentEvent.selectEvents.get("No");
                                playMainMedia(subEvent.media_filename,
                                        subEvent.start_time,
                                        subEvent.stop_time,
                                        1,
                                        false);
                            } else {
                                sendDelayedMessage(5, 2000);
                            }
                        }
                    }
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(middleChoicesView, lp);
        }
    }

    private WeMSReadingSRView readingSRView;

    /**
     * Builds the reading view once from learnObject.events. Tapping a sentence makes that event
     * current and replays its audio with message type 4, which at the stop time resets the view
     * and starts the event's child chain.
     */
    private void showReadingSRView() {
        hideOtherViews(readingSRView);
        if (readingSRView == null) {
            readingSRView = new WeMSReadingSRView(getApplicationContext());
            readingSRView.setSrViewListener(new WeMSReadingSRView.ReadingListener() {
                @Override
                public void onSentenceSelected(int index) {
                    // The tapped index points into learnObject.events, the list the view was
                    // given, so currentEvent follows the tap rather than currentEventIndex.
                    currentEvent = learnObject.events.get(index);
                    if (currentEvent.media_type.equalsIgnoreCase("audio") && !systemMode) {
                        playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                    }
                }

                @Override
                public void onStatus(String status) {

                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(readingSRView, lp);
            readingSRView.setData(learnObject.events, true);
        }
    }

    private WeMSDialogueReadingSRView dialogueReadingSRView;

    /**
     * Dialogue variant of the reading view, with the same tap-to-replay wiring and the same
     * handling of message type 4.
     */
    private void showDialogueReadingSRView() {
        hideOtherViews(dialogueReadingSRView);
        if (dialogueReadingSRView == null) {
            dialogueReadingSRView = new WeMSDialogueReadingSRView(getApplicationContext());
            dialogueReadingSRView.setSrViewListener(new WeMSDialogueReadingSRView.ReadingListener() {
                @Override
                public void onSentenceSelected(int index) {
                    currentEvent = learnObject.events.get(index);
                    if (currentEvent.media_type.equalsIgnoreCase("audio") && !systemMode) {
                        playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                    }

                }

                @Override
                public void onStatus(String status) {

                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(dialogueReadingSRView, lp);
            dialogueReadingSRView.setData(learnObject.events);
        }
    }

    private WeMSDialogueInteractionSRView dialogueInteractionView;

    /**
     * Created once and only shown here. playCurrentEvent sets its items and picture, and answers
     * come from the recognizer through checkRecognizedAnswer.
     */
    private void showDialogueInteractionSRView() {
        hideOtherViews(dialogueInteractionView);
        if (dialogueInteractionView == null) {
            dialogueInteractionView = new WeMSDialogueInteractionSRView(getApplicationContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(dialogueInteractionView, lp);
        }
    }

    private WeMSRecapReadingSRView recapReadingSRView;

    /**
     * Recap view built from learnObject.events; handleScore records its scores and message 4
     * triggers its auto-advance.
     */
    private void showRecapReadingSRView() {
        hideOtherViews(recapReadingSRView);
        if (recapReadingSRView == null) {
            recapReadingSRView = new WeMSRecapReadingSRView(getApplicationContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(recapReadingSRView, lp);
            recapReadingSRView.setEvents(learnObject.events);
        }
    }

    private WeMSVocabularyListeningView vocabularyListeningView;

    /**
     * Builds the listening view for the given event type. Picking an item makes that event
     * current. For vocabulary_listening the item's own audio plays when the index is in range; for
     * vocabulary_reading_sr the event clip plays. Both use message type 4, which stops the
     * animation and, for the reading type only, starts the child chain.
     */
    private void showVocabularyListeningView(final String type) {
        hideOtherViews(vocabularyListeningView);
        if (vocabularyListeningView == null) {
            vocabularyListeningView = new WeMSVocabularyListeningView(getApplicationContext());
            vocabularyListeningView.setListeningViewListener(new WeMSVocabularyListeningView.ListeningViewListener() {
                @Override
                public void onItemSelected(int eventIndex, int index) {
                    currentEvent = learnObject.events.get(eventIndex);
                    if (currentEvent.type.equalsIgnoreCase("vocabulary_listening")) {
                        // An index past the end of the item list plays nothing.
                        if (currentEvent.items.size() > index) {
                            WeGoLearnEventObject.LearnItem item = currentEvent.items.get(index);
                            if (item.media_type.equalsIgnoreCase("audio")) {
                                playMainMedia(item.media_filename, item.start_time, item.stop_time, 4, false);
                            }
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("vocabulary_reading_sr")) {
                        playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                    }
                }

                @Override
                public void onTuneClick() {
                }

                @Override
                public void onRecordClick() {

                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(vocabularyListeningView, lp);
            vocabularyListeningView.setItemsWithMode(learnObject.events, type);
        }
    }

    private WeMSVocabularyQuizSentencesView quizSentencesView;

    /**
     * Same scoring as the middle choices: full points for a correct choice, one retry after a
     * first wrong count of 1, zero points otherwise, with Yes/No clips or message 5 after 2 s to
     * advance.
     */
    private void showVocabularyQuizSentencesView() {
        hideOtherViews(quizSentencesView);
        if (quizSentencesView == null) {
            quizSentencesView = new WeMSVocabularyQuizSentencesView(getApplicationContext());
            quizSentencesView.setQuizSentencesViewListener(new WeMSVocabularyQuizSentencesView.QuizSentencesListener() {
                @Override
                public void onSentenceChosen(int index) {
                    WeGoLearnEventObject.LearnItem currentChoice = currentEvent.items.get(index);
                    if (currentChoice.correct) {
                        totalScore += currentEvent.scores;
                        currentEvent.total_score = currentEvent.scores;
                        saveContentEvent(currentEvent, currentChoice.item);
                        app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
                        String actionKey = "click_" + (quizSentencesView.getWrong_num() + 1);
                        if (currentEvent.clickEvents.keySet().contains(actionKey)) {
                            WeGoSubEventObejct subEvent = currentEvent.clickEvents.get(actionKey);
                            int score = subEvent.score;
                        }
                        if (currentEvent.selectEvents.containsKey("Yes")) {
                            WeGoSubEventObejct subEvent = currentEvent.selectEvents.get("Yes");
                            playMainMedia(subEvent.media_filename,
                                    subEvent.start_time,
                                    subEvent.stop_time,
                                    1,
                                    false);
                        } else {
                            sendDelayedMessage(5, 2000);
                        }
                    } else {
                        app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                        if (quizSentencesView.getWrong_num() == 1) {
                            quizSentencesView.setWrong_num(1);
                            quizSentencesView.resetAfterDelay();
                        } else {
                            currentEvent.total_score = 0;
                            saveContentEvent(currentEvent, currentChoice.item);
                            if (currentEvent.selectEvents.containsKey("No")) {
                                WeGoSubEventObejct subEvent = currentEvent.selectEvents.get("No");
                                playMainMedia(subEvent.media_filename,
                                        subEvent.start_time,
                                        subEvent.stop_time,
                                        1,
                                        false);
                            } else {
                                sendDelayedMessage(5, 2000);
                            }
                        }
                    }
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(quizSentencesView, lp);
        }
    }

    /**
     * Picture quiz with the same scoring and the same advance rules as the sentence quiz.
     */
    private void showVocabularyQuizPicturesView() {
        hideOtherViews(quizPicturesView);
        if (quizPicturesView == null) {
            quizPicturesView = new WeMSVocabularyQuizPicturesView(getApplicationContext());
            quizPicturesView.setQuizPicturesViewListener(new WeMSVocabularyQuizPicturesView.OnChoicePickedListener() {
                @Override
                public void onPicked(int index) {
                    WeGoLearnEventObject.LearnItem currentChoice = currentEvent.items.get(index);
                    if (currentChoice.correct) {
                        totalScore += currentEvent.scores;
                        currentEvent.total_score = currentEvent.scores;
                        saveContentEvent(currentEvent, currentChoice.item);
                        app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
                        String actionKey = "click_" + (quizPicturesView.getWrong_num() + 1);
                        if (currentEvent.clickEvents.keySet().contains(actionKey)) {
                            WeGoSubEventObejct subEvent = currentEvent.clickEvents.get(actionKey);
                            int score = subEvent.score;
                        }
                        if (currentEvent.selectEvents.containsKey("Yes")) {
                            WeGoSubEventObejct subEvent = currentEvent.selectEvents.get("Yes");
                            playMainMedia(subEvent.media_filename,
                                    subEvent.start_time,
                                    subEvent.stop_time,
                                    1,
                                    false);
                        } else {
                            sendDelayedMessage(5, 2000);
                        }
                    } else {
                        app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                        if (quizPicturesView.getWrong_num() == 1) {
                            quizPicturesView.setWrong_num(1);
                            quizPicturesView.resetAfterDelay();
                        } else {
                            currentEvent.total_score = 0;
                            saveContentEvent(currentEvent, currentChoice.item);

                            if (currentEvent.selectEvents.containsKey("No")) {
                                WeGoSubEventObejct subEvent = currentEvent.selectEvents.get("No");
                                playMainMedia(subEvent.media_filename,
                                        subEvent.start_time,
                                        subEvent.stop_time,
                                        1,
                                        false);
                            } else {
                                sendDelayedMessage(5, 2000);
                            }
                        }
                    }
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(quizPicturesView, lp);
        }
    }

    /**
     * Created once. playCurrentEvent sets its choices, and the answer comes through the sr child
     * step, scored in handleScore or checkRecognizedAnswer.
     */
    private void showVocabularyQuizSRsView() {
        hideOtherViews(quizSRsView);
        if (quizSRsView == null) {
            quizSRsView = new WeMSVocabularyQuizSRsView(getApplicationContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(quizSRsView, lp);

        }

    }

    /**
     * Builds the read-and-click view. A progress above 0.6 counts as right and earns the event's
     * full points. Otherwise a first wrong count of 1 resets the view for another try, and later
     * ones save zero. With no Yes/No clip, message 1 is sent at once.
     */
    private void showReadAndClickView() {
        hideOtherViews(readAndClickView);
        if (readAndClickView == null) {
            readAndClickView = new WeMSReadAndClickView(getApplicationContext());
            readAndClickView.setReadAndClickViewListener(new WeMSReadAndClickView.ReadAndClickListener() {
                @Override
                public void onProgress(float progress) {
                    // The comparison is strictly greater, so a progress of exactly 0.6 takes the
                    // wrong branch, while the cloze views accept 0.6.
                    if (progress > 0.6) {
                        app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
                        totalScore += currentEvent.scores;
                        currentEvent.total_score = currentEvent.scores;
                        saveContentEvent(currentEvent, "");
                        if (currentEvent.selectEvents.containsKey("Yes")) {
                            WeGoSubEventObejct subEvent = currentEvent.selectEvents.get("Yes");
                            playMainMedia(subEvent.media_filename,
                                    subEvent.start_time,
                                    subEvent.stop_time,
                                    1,
                                    false);
                        } else {
                            // When no special view is showing, message 1 starts the event's child
                            // chain if it has one, and otherwise moves to the next event.
                            sendDelayedMessage(1, 0);
                        }
                    } else {
                        app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                        if (readAndClickView.getWrong_num() == 1) {
                            readAndClickView.setWrong_num(1);
                            readAndClickView.resetLater();
                        } else {
                            currentEvent.total_score = 0;
                            saveContentEvent(currentEvent, "");
                            if (currentEvent.selectEvents.containsKey("No")) {
                                WeGoSubEventObejct subEvent = currentEvent.selectEvents.get("No");
                                playMainMedia(subEvent.media_filename,
                                        subEvent.start_time,
                                        subEvent.stop_time,
                                        1,
                                        false);
                            } else {
                                sendDelayedMessage(1, 0);
                            }
                        }
                    }

                }

                @Override
                public void onAnswer(String answerResult) {
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(readAndClickView, lp);
        }
    }

    /**
     * Builds the click cloze view; its score callback gives partial credit.
     */
    private void showReadAndClickClozeView() {
        hideOtherViews(readAndClickClozeView);
        if (readAndClickClozeView == null) {
            readAndClickClozeView = new WeMSReadAndClickClozeView(getApplicationContext());
            readAndClickClozeView.setViewListener(new WeMSReadAndClickClozeView.ClozeListener() {
                @Override
                public void onProgress(String answer) {

                }

                @Override
                public void onScore(float progress, String answers) {
                    // Cleared first, so the message 1 sent below is not held back by an earlier
                    // pause when it fires.
                    mediaPaused = false;
                    // At 0.6 or more the answer earns the full points; below that it earns the
                    // fraction, so progress 0.4 on a 10-point event saves 4.0.
                    if (progress >= 0.6) {
                        app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
                        currentEvent.total_score = currentEvent.scores;
                        saveContentEvent(currentEvent, answers);
                        if (currentEvent.selectEvents.containsKey("Yes")) {
                            WeGoSubEventObejct subEvent = currentEvent.selectEvents.get("Yes");
                            playMainMedia(subEvent.media_filename,
                                    subEvent.start_time,
                                    subEvent.stop_time,
                                    1,
                                    false);
                        } else {
                            sendDelayedMessage(1, 3000);
                        }
                    } else {
                        app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                        currentEvent.total_score = progress * currentEvent.scores;
                        saveContentEvent(currentEvent, answers);
                        if (currentEvent.selectEvents.containsKey("No")) {
                            WeGoSubEventObejct subEvent = currentEvent.selectEvents.get("No");
                            playMainMedia(subEvent.media_filename,
                                    subEvent.start_time,
                                    subEvent.stop_time,
                                    1,
                                    false);
                        } else {
                            sendDelayedMessage(1, 3000);
                        }
                    }
                    // Added after either branch, so the total grows by the full or the partial
                    // score.
                    totalScore += currentEvent.total_score;
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(readAndClickClozeView, lp);
        }
    }

    private void showReadAndSpeakView() {
        hideOtherViews(readAndSpeakView);
        if (readAndSpeakView == null) {
            readAndSpeakView = new WeMSReadAndSpeakView(getApplicationContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(readAndSpeakView, lp);
        }
    }

    /**
     * Builds the speak cloze view. Each blank calls onNext with its sentence, and onFinished
     * grades the whole cloze with the same 0.6 rule and partial credit as the click cloze.
     */
    private void showReadAndSpeakClozeView() {
        hideOtherViews(readAndSpeakClozeView);
        if (readAndSpeakClozeView == null) {
            readAndSpeakClozeView = new WeMSReadAndSpeakClozeView(getApplicationContext());
            readAndSpeakClozeView.setViewListener(new WeMSReadAndSpeakClozeView.ClozeListener() {
                @Override
                public void onNext(String sentence) {
                    // The sentence becomes the evaluation target and the child chain restarts from
                    // its first step; while this view shows, that chain's sr step scores against
                    // expectedText.
                    expectedText = sentence;
                    retryCount = 0;
                    currentEvent.currentChildIndex = -1;
                    playChildEvent();
                }

                @Override
                public void onFinished(float progress, String result) {
                    // Graded like the click cloze: progress 0.5 on an 8-point event saves 4.0 with
                    // the result text.
                    if (progress >= 0.6) {
                        currentEvent.total_score = currentEvent.scores;
                        saveContentEvent(currentEvent, result);
                        if (currentEvent.selectEvents.containsKey("Yes")) {
                            WeGoSubEventObejct subEvent = currentEvent.selectEvents.get("Yes");
                            playMainMedia(subEvent.media_filename,
                                    subEvent.start_time,
                                    subEvent.stop_time,
                                    1,
                                    false);
                        } else {
                            sendDelayedMessage(1, 3000);
                        }
                    } else {
                        currentEvent.total_score = progress * currentEvent.scores;
                        saveContentEvent(currentEvent, result);
                        if (currentEvent.selectEvents.containsKey("No")) {
                            WeGoSubEventObejct subEvent = currentEvent.selectEvents.get("No");
                            playMainMedia(subEvent.media_filename,
                                    subEvent.start_time,
                                    subEvent.stop_time,
                                    1,
                                    false);
                        } else {
                            sendDelayedMessage(1, 3000);
                        }
                    }
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(readAndSpeakClozeView, lp);
        }
    }

    /**
     * Builds the free-speech view with the activity itself as its context. Its record button
     * starts the event's child chain, and its done button sends message 1 to continue.
     */
    private void showSpeechSRView() {
        hideOtherViews(speechSRView);
        if (speechSRView == null) {
            speechSRView = new WeMSSpeechSRView(this);
            speechSRView.setSrViewListener(new WeMSSpeechSRView.SpeechListener() {
                @Override
                public void onRecordStart() {
                    // After the last part no new speech chain is started.
                    if (partEnded) {
                        return;
                    }
                    currentEvent.currentChildIndex = -1;
                    playChildEvent();
                }

                @Override
                public void onPlayVoice(String path) {
                    playMainMedia(path, 0, 0, 4, false);
                }

                @Override
                public void onDoneClicked() {
                    sendDelayedMessage(1, 0);
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentContainer.addView(speechSRView, lp);
        }
    }

    /**
     * partIntroShown is set when the result appears and ends the countdown loop. Returning to the
     * activity clears it and starts a new countdown thread, unless the result is shown.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (partIntroShown && resultLayout.getVisibility() != View.VISIBLE) {
            partIntroShown = false;
            startCountdown();
        }
    }

    /**
     * Takes a fresh screen-bright wake lock on every resume and releases it in onPause, then
     * resumes whatever pauseAll stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
        if (null != wakeLock) {
            wakeLock.acquire();
        }

        if (mediaPaused) {
            resumeAfterPause(false);
        }
    }

    /**
     * Stores the time spent on the current part without clearing the record, so each later pause
     * or saveAnswerTime overwrites it with a larger figure.
     */
    @Override
    protected void onPause() {
        super.onPause();
        long spendTime;
        if (null != contentEventInfo && contentEventInfo.getAnswerTime() > 0) {
            // Whole seconds counted by the elapsed timer, so 45000 ms gives 45. If none have been
            // counted yet, the wall-clock seconds since the part's answer time are used instead.
            spendTime = elapsedMs / 1000;

            if (spendTime <= 0) {
                spendTime = System.currentTimeMillis() / 1000 - contentEventInfo.getAnswerTime();
            }
            contentEventInfo.setTime(spendTime);
            contentEventInfo.save();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Leaving the screen pauses all playback and speech; onResume picks them up again through
     * resumeAfterPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.log(tag, "onStop");
        pauseAll();
    }

    /**
     * Shuts down in order: HTTP requests tagged with this activity, the timer thread and both
     * handlers' queued work, both players, the elapsed timer, and then the speech components.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
        timerThread.quit();
        timerHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (null != subMediaPlayer) {
            subMediaPlayer.release();
            subMediaPlayer = null;
        }
        stopElapsedTimer(false);

        // The recognizer is stopped and dropped only while it is still listening; the evaluator is
        // always released when it exists.
        if (null != speechRecognizer && speechRecognizer.isListening()) {
            speechRecognizer.stopListening();
            speechRecognizer = null;
        }
        if (null != speechEvaluator) {
            speechEvaluator.release();
        }
    }

    /**
     * The done and back buttons both end the practice; the start and next buttons load the
     * following part.
     */
    @Click(resName = {"nextbtn", "done_ok_btn", "back_btn", "start_btn"})
    public void click(View v) {
        Logger.log(tag, "click");
        if (v.getId() == R.id.done_ok_btn) {
            finishPractice();
        } else if (v.getId() == R.id.back_btn) {
            finishPractice();
        } else if (v.getId() == R.id.start_btn || v.getId() == R.id.nextbtn) {
            loadNextPart();
        }
    }

    /**
     * Saves the part time before stopping anything, then cancels requests tagged with this
     * activity and, when a main activity instance exists, asks it to sync.
     */
    private void finishPractice() {
        saveAnswerTime();
        stopRecord();
        stopAllMedia();
        OkHttpUtils.getInstance().cancelTag(this);
        finish();
        if (null != WeMainActivity.instance) {
            WeMainActivity.instance.startSync();
        }
    }

    /**
     * Plays the segment of a main clip from startTime to stopTime and arranges for messageType to
     * be sent when the segment should end. A path already loaded is only seeked. A new path is
     * reset, set and prepared asynchronously, and PreparedListener and onSeekComplete carry on
     * from there.
     */
    private void playMainMedia(String path, int startTime, int stopTime, int messageType, boolean videoMode) {
        // The old type's pending message is removed before the fields change, so a stop message
        // from the previous segment cannot fire during this one.
        timerHandler.removeMessages(mainMessageType);
        mainStartTime = startTime;
        mainStopTime = stopTime;
        mainMessageType = messageType;
        mainVideoMode = videoMode;
        // A segment whose stop is not after its start sends the message at once and plays nothing:
        // start 5000 with stop 5000 sends it without delay, and so do start 0 with stop 0. Only a
        // negative stop, or a stop after the start, loads or seeks.
        if (stopTime >= 0 && stopTime <= startTime) {
            sendDelayedMessage(messageType, 0);
            return;
        }
        if (mediaPlayer != null && mainMediaPath.equalsIgnoreCase(path)) {
            seeking = true;
            mediaPlayer.seekTo(mainStartTime);
            Logger.log(tag, "seek current");
        } else {
            // The path is recorded before loading, so a later request for the same file takes the
            // seek branch.
            mainMediaPath = path;
            try {
                Logger.log(tag, "play:" + path);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                // Audio clips clear the display, so a surface set for an earlier video is not
                // kept.
                if (!videoMode) {
                    mediaPlayer.setDisplay(null);
                }
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Plays a segment on the second player. There is no empty-segment check here, so start 0 with
     * stop 0 plays from the beginning, and its message is sent as soon as the seek completes.
     */
    public void playSubMedia(String path, int startTime, int stopTime, int messageType) {
        timerHandler.removeMessages(subMessageType);
        subStartTime = startTime;
        subStopTime = stopTime;
        subMessageType = messageType;
        if (subMediaPlayer != null && subMediaPath.equalsIgnoreCase(path)) {
            subMediaPlayer.seekTo(subStartTime);
        } else {
            subMediaPath = path;
            try {
                Logger.log(tag, "subPlay:" + path + ",time:" + startTime + ",stop:" + stopTime);
                if (subMediaPlayer == null) {
                    subMediaPlayer = new MediaPlayer();
                    subMediaPlayer.setOnPreparedListener(new PreparedListener());
                    subMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            // An automatic replay of the recording moves to the next child when it ends.
                            if (autoMode && subMediaPath.equalsIgnoreCase(recordFilePath)) {
                                sendDelayedMessage(2, 0);
                            }
                            subMediaPath = "";
                        }
                    });
                    subMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer player) {
                            // In system mode a completed seek also clears the pause flag.
                            if (systemMode) {
                                mediaPaused = false;
                            }
                            if (player == subMediaPlayer) {
                                Logger.log(tag, "sub onSeekComplete current_time" + player.getCurrentPosition() + "message_type:" + subMessageType + ",sub seekTo start_time:" + subStartTime);
                                timerHandler.removeMessages(subMessageType);
                                // A system clip from 2000 to 6500 ms sends message 8 after 4500
                                // ms. A stop before the start gives a negative delay, which
                                // sendDelayedMessage sends at once.
                                sendDelayedMessage(subMessageType, (subStopTime - subStartTime));
                                if (!subMediaPlayer.isPlaying()) {
                                    subMediaPlayer.start();
                                }
                            }
                        }
                    });
                    subMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer player, int what, int extra) {
                            Logger.log(tag, "subMediaPlayer onError:" + what);
                            subMediaPath = "";
                            return false;
                        }
                    });
                    subMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer player, int what, int extra) {
                            Logger.log(tag, "subMediaPlayer onInfo:" + what + ",extra:" + extra);
                            return false;
                        }
                    });
                }
                if (subMediaPlayer != null && subMediaPlayer.isPlaying()) {
                    subMediaPlayer.stop();
                }
                subMediaPlayer.reset();
                subMediaPlayer.setDataSource(path);
                subMediaPlayer.prepareAsync();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Stops both players without releasing them; each must be reset or prepared again before it
     * can start.
     */
    public void stopAllMedia() {
        if (subMediaPlayer != null) {
            subMediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }


    /**
     * Finishes the previous part and loads the next one. The view reset runs first, immediately
     * when called on the UI thread. Then the previous part's time is saved, the part's JSON file
     * is parsed into learnObject, the counters are reset, and startPart begins the first section.
     */
    private void loadNextPart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultLayout.setVisibility(View.GONE);
                answerLayout.setVisibility(View.GONE);
                bottomVoiceView.setVisibility(View.GONE);
                hideOtherViews(null);
                mainMediaPath = "";
                // Only parts after the first need playback, speech and recording cleared and the
                // main player reset.
                if (currentPartIndex > 0) {
                    pauseAll();
                    resetCurrentEvent();
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                }
            }
        });
        Logger.log(tag, "getPartFromJsonFile:" + currentPartIndex);
        try {
            if (elapsedTask != null) {
                stopElapsedTimer(false);
            }
            saveAnswerTime();
            // Past the last part the test ends: partEnded blocks further speech and repeats, and
            // the result screen is shown.
            if (currentPartIndex >= partList.size()) {
                partEnded = true;
                resultLayout.setVisibility(View.VISIBLE);
                return;
            }
            PartObject part = partList.get(currentPartIndex);
            srCategory = part.sr_category;
            // The part's timing record is looked up by part and by this run's group, then stamped
            // with the current second as its start.
            contentEventInfo = ContentEventInfo.getOtherData(part.partId, groupId);
            contentEventInfo.setAnswerTime(System.currentTimeMillis() / 1000);

            // Both files are named by part id inside the lesson folder, so part 12 uses
            // record12.mp3 and json12.txt.
            recordFilePath = lessonPath + "/record" + part.partId + ".mp3";
            String jsonPath = lessonPath + "/json" + part.partId + ".txt";
            String json = Global.readFileContent(jsonPath);
            Logger.log(tag, "json:" + json);
            JSONObject lessonJson = new JSONObject(json);
            learnObject = new WeGoLearnObject(lessonJson, lessonPath, groupId);
            mtEventIndex = 0;
            // Incremented after the part is read, so messages stamped during the previous part no
            // longer match arg1 and are dropped.
            currentPartIndex++;

            // The nav counter starts full: a totalCount of 20 shows 20/20 for the first event and
            // 19/20 for the second, because playCurrentEvent shows the count before decrementing
            // it.
            answeredCount = learnObject.totalCount;
            navView.setAnswerCount(answeredCount + "/" + learnObject.totalCount);
            startPart();
            // The background image is read from a local file path; an empty string clears the
            // background.
            if (learnObject.background_file_url.length() > 0) {
                backgroundLayout.setBackgroundDrawable(Drawable.createFromPath(learnObject.background_file_url));
            } else {
                backgroundLayout.setBackgroundDrawable(null);
            }
        } catch (Exception e) {
            // A missing file or bad JSON is only logged, and the part is left unstarted.
            Global.logException(e);
        }
    }

    /**
     * Creates a new recognizer for the part and starts the countdown. Then, on the UI thread, it
     * starts a fresh elapsed timer, hides the loading screen and shows the intro of the first
     * section. Message 6 also calls it from the timer thread.
     */
    private void startPart() {
        createRecognizer();
        startCountdown();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startElapsedTimer();
                loadingLayout.setVisibility(View.GONE);
                showResultOrNext(false);
            }
        });
    }

    /**
     * Stops everything that is running so it can be resumed later. It records which player was
     * playing, marks an active speech session as speechPaused, stops speech, sets mediaPaused so
     * queued steps do not continue, and removes the pending main stop message.
     */
    public void pauseAll() {
        Logger.log(tag, "big pause");
        if (mediaPlayer != null && learnObject != null) {
            Logger.log(tag, "suddenly pause:" + mediaPlayer.getCurrentPosition());
            if (mediaPlayer.isPlaying()) {
                // Video and audio pauses are kept apart because resumeAfterPause needs a surface
                // to resume video.
                if (mainVideoMode) {
                    mainPaused = true;
                } else {
                    pausedMain = true;
                }
                mediaPlayer.pause();
            }
        }
        if (subMediaPlayer != null && subMediaPlayer.isPlaying()) {
            subMediaPlayer.pause();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

        // && binds tighter than ||, so either a listening recognizer or an evaluating evaluator
        // marks speech as paused.
        if (speechRecognizer != null && speechRecognizer.isListening() || speechEvaluator != null && speechEvaluator.isEvaluating()) {
            speechPaused = true;
        }
        stopSpeechRecognition();
        mediaPaused = true;
        listening = false;
        timerHandler.removeMessages(mainMessageType);
        app.stopSystemAudio();
    }

    /**
     * Returns the current event's chain to its start and stops any speech or recording.
     */
    public void resetCurrentEvent() {
        if (currentEvent != null) {
            currentEvent.currentChildIndex = -1;
        }
        listening = false;
        stopSpeechRecognition();
        stopRecord();
    }

    /**
     * Resumes after pauseAll in a fixed order: an automatic child step first, then a paused audio
     * segment, then a paused video segment only while a surface exists, then an interrupted
     * evaluation, and otherwise a repeat when called from video. A replayed segment starts again
     * from its start time, because a path that is still loaded is seeked to mainStartTime.
     */
    public void resumeAfterPause(boolean fromVideo) {
        if (partEnded || learnObject == null) {
            return;
        }
        if (mediaPaused) {
            mediaPaused = false;
        }
        if (autoMode) {
            playChildEvent();
        } else if (pausedMain) {
            pausedMain = false;
            playMainMedia(mainMediaPath, mainStartTime, mainStopTime, mainMessageType, false);
        } else if (mainPaused) {
            mainPaused = false;
            if (surfaceHolder != null) {
                playMainMedia(mainMediaPath, mainStartTime, mainStopTime, mainMessageType, true);
            }
        } else if (speechPaused) {
            speechPaused = false;
            // Restarted outside auto mode, so once the answer is scored handleChildRecognition
            // sends message 1 instead of moving to the next child.
            startSpeechEvaluation(expectedText, false);
        } else if (fromVideo) {
            playRepeat(false);
        }
    }

    /**
     * Steps through the system script. Content clicks are disabled, and each audio system clip
     * plays on the sub player with message 8, which increments currentEventIndex and calls back
     * here. After the last clip the script becomes an event script, and the next section's intro
     * or the result follows.
     */
    private void advanceSystemEvent() {

        if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
            contentContainer.setClickable(false);
            if (learnObject.currentEventIndex < learnObject.systems.size()) {
                waitingSystemEvent = false;
                // Reaching the index that was set when a recording stopped deletes that recording.
                if (learnObject.currentEventIndex == eventEndIndex) {
                    deleteRecordFile();
                }
                WeGoLearnEventObject systemEvent = learnObject.systems.get(learnObject.currentEventIndex);
                if (systemEvent.media_type.equalsIgnoreCase("audio")) {
                    playSubMedia(systemEvent.media_filename, systemEvent.start_time, systemEvent.stop_time, 8);
                }
            } else {
                contentContainer.setClickable(true);
                learnObject.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent);
                showResultOrNext(false);
            }
        } else {
            contentContainer.setClickable(true);
            showResultOrNext(false);
        }
    }

    /**
     * Shows the next section's intro while sections remain, and otherwise the result screen. The
     * result sets partIntroShown and shows totalScore truncated to an int, so 87.6 shows as 87.
     */
    private void showResultOrNext(boolean fromNext) {
        if (mtEventIndex < learnObject.mtEvents.size()) {
            showPartIntro();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pauseAll();
                    partIntroShown = true;
                    scoreText.setText("" + (int) totalScore);
                    // There are three bands on the float total: 90 and above, 60 up to below 90,
                    // and below 60; the last two play the same system audio. A total of 89.9 falls
                    // in the middle band.
                    if (totalScore >= 90) {
                        app.playSystemAudio(13, null);
                        commentText.setText("非常棒!");
                    } else if (totalScore >= 60 && totalScore < 90) {
                        commentText.setText("还不错!继续努力哦!");
                        app.playSystemAudio(14, null);
                    } else if (totalScore < 60) {
                        commentText.setText("加油!加油!");
                        app.playSystemAudio(14, null);
                    }
                    resultLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Shows and starts learnObject.events[currentEventIndex] according to its type string,
     * compared without regard to case. Each branch picks a content view and fills it, then plays
     * the event clip with message type 1 or 4, starts the child chain, or waits for the view's own
     * callback. A type that no branch matches shows nothing and schedules nothing, and once the
     * index passes the end of the list the data-list step runs.
     */
    private void playCurrentEvent(boolean fromSystem) {
        waitingSystemEvent = false;
        if (learnObject.currentEventIndex == eventEndIndex) {
            deleteRecordFile();
        }
        // Every call to this method in this class passes false, so events played from here have
        // systemMode false.
        systemMode = learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem && fromSystem;
        // while the part intro is showing, only system playback goes on
        if (systemMode || partIntroLayout.getVisibility() != View.VISIBLE) {
            if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent || systemMode) {
                if (learnObject.currentEventIndex < learnObject.events.size()) {
                    if (systemMode) {
                        currentEvent = learnObject.events.get(0);
                    } else {
                        currentEvent = learnObject.events.get(learnObject.currentEventIndex);
                    }
                    // The counter is shown before it is decremented.
                    navView.setAnswerCount(answeredCount + "/" + learnObject.totalCount);
                    answeredCount--;
                    if (currentEvent.type.equalsIgnoreCase("passage_listening")) {
                        showImageVideoView();
                        if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                            imageVideoView.setImage(currentEvent.picture);
                            if (!systemMode) {
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                            }
                        } else if (currentEvent.media_type.equalsIgnoreCase("video")) {
                            // With a live surface the clip plays now. Otherwise the view receives
                            // the shared callback, and surfaceCreated plays the event through
                            // playEventMedia once the surface exists.
                            if (imageVideoView.videoSurface.getHolder().getSurface().isValid()) {
                                imageVideoView.setVideoSource(currentEvent.media_filename, currentEvent.stop_time);
                                mediaPlayer.setDisplay(imageVideoView.videoSurface.getHolder());
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, systemMode ? 0 : currentEvent.stop_time, systemMode ? 0 : 1, true);
                            } else {
                                imageVideoView.setVideo(true, getSurfaceCallback(), currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time);
                            }
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("middle_multipleChoices")) {
                        // Audio plays with type 4, which resets the choices for answering at the
                        // stop time; when there is neither audio nor video, the choices are reset
                        // at once.
                        showMiddleChoicesView();
                        middleChoicesView.setMiddleChoices(currentEvent);
                        if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                            if (!systemMode) {
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                            }
                        } else if (currentEvent.media_type.equalsIgnoreCase("video")) {
                            if (middleChoicesView.videoSurface.getHolder().getSurface().isValid()) {

                                mediaPlayer.setDisplay(middleChoicesView.videoSurface.getHolder());
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, systemMode ? 0 : currentEvent.stop_time, systemMode ? 0 : 1, true);
                            } else {
                                middleChoicesView.showVideo(true, getSurfaceCallback(), currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time);
                            }
                        } else {
                            middleChoicesView.resetChoices();
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("reading_sr")) {
                        // The sentence is highlighted and its audio plays with type 4; without
                        // audio the child chain starts at once.
                        showReadingSRView();
                        if (!systemMode) {
                            retryCount = 0;
                            readingSRView.highlightSentence(learnObject.currentEventIndex);
                            if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                            } else {
                                currentEvent.currentChildIndex = -1;
                                playChildEvent();
                            }
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("dialogue_reading_sr")) {
                        showDialogueReadingSRView();
                        dialogueReadingSRView.render();
                        if (!systemMode) {
                            retryCount = 0;
                            if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                            } else {
                                currentEvent.currentChildIndex = -1;
                                playChildEvent();
                            }
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("dialogue_interaction_sr")) {
                        // Audio events show the picture and play with type 4, whose handler
                        // restarts the chain; other events start the chain now. The sr step of
                        // this view uses the recognizer.
                        showDialogueInteractionSRView();
                        dialogueInteractionView.setData(currentEvent.items, currentEvent.picture);
                        if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                            dialogueInteractionView.setPicture(currentEvent.picture);
                            if (!systemMode) {
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                            }
                        } else {
                            if (!systemMode) {
                                retryCount = 0;
                                currentEvent.currentChildIndex = -1;
                                playChildEvent();
                            }
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("recap_passage_reading_sr")) {
                        showRecapReadingSRView();
                        recapReadingSRView.showCurrent();
                        if (!systemMode) {
                            retryCount = 0;
                            if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                            } else {
                                currentEvent.currentChildIndex = -1;
                                playChildEvent();
                            }
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("recap_passage_repetition_sr")) {
                        showImageVideoView();
                        imageVideoView.setImage(currentEvent.picture);
                        if (!systemMode) {
                            retryCount = 0;
                            if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                            } else {
                                currentEvent.currentChildIndex = -1;
                                playChildEvent();
                            }
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("vocabulary_listening")) {
                        // Listening types only show the list; audio starts when the user picks an
                        // item.
                        showVocabularyListeningView(currentEvent.type);
                    } else if (currentEvent.type.equalsIgnoreCase("vocabulary_reading_sr")) {
                        showVocabularyListeningView(currentEvent.type);
                    } else if (currentEvent.type.equalsIgnoreCase("vocabulary_quiz_sentence")) {
                        showVocabularyQuizSentencesView();
                        quizSentencesView.setItems(currentEvent.items);
                        if (!systemMode) {
                            if (currentEvent.media_type.equalsIgnoreCase("audio")) {

                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                            } else {
                                quizSentencesView.resetChoices();
                            }
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("vocabulary_quiz_picture")) {
                        showVocabularyQuizPicturesView();
                        quizPicturesView.setItems(currentEvent.items);
                        if (!systemMode) {
                            if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                            } else {
                                quizPicturesView.resetItems();
                            }
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("vocabulary_quiz_sentence_sr")) {
                        showVocabularyQuizSRsView();
                        quizSRsView.showChoices(currentEvent.items, currentEvent.picture);
                        if (!systemMode) {
                            retryCount = 0;
                            currentEvent.currentChildIndex = -1;
                            playChildEvent();
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("read_and_click_fill_in")) {
                        // Click exercises play no media; the view's onProgress callback scores the
                        // answer and moves on.
                        showReadAndClickView();
                        readAndClickView.setData(currentEvent.items, currentEvent.text, currentEvent.answer, currentEvent.type);
                    } else if (currentEvent.type.equalsIgnoreCase("read_and_click_sentence_formation")) {
                        showReadAndClickView();
                        readAndClickView.setData(currentEvent.items, currentEvent.text, currentEvent.answer, currentEvent.type);
                    } else if (currentEvent.type.equalsIgnoreCase("read_and_click_cloze")) {
                        showReadAndClickClozeView();
                        readAndClickClozeView.loadItems(currentEvent.items, currentEvent.text, currentEvent.answer, currentEvent.type);
                    } else if (currentEvent.type.equalsIgnoreCase("read_and_speak_fill_in_sr")) {
                        showReadAndSpeakView();
                        readAndSpeakView.setData(currentEvent.items, currentEvent.text, currentEvent.answer, currentEvent.type);
                        if (!systemMode) {
                            retryCount = 0;
                            currentEvent.currentChildIndex = -1;
                            playChildEvent();
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("read_and_speak_sentence_formation_sr")) {
                        showReadAndSpeakView();
                        readAndSpeakView.setData(currentEvent.items, currentEvent.text, currentEvent.answer, currentEvent.type);
                        if (!systemMode) {
                            retryCount = 0;
                            currentEvent.currentChildIndex = -1;
                            playChildEvent();
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("read_and_speak_cloze_sr")) {
                        // notifyNext asks the view for its first blank; the view answers through
                        // onNext, which starts the chain for that blank.
                        showReadAndSpeakClozeView();
                        readAndSpeakClozeView.setData(currentEvent.items, currentEvent.text, currentEvent.answer);
                        if (!systemMode) {
                            readAndSpeakClozeView.notifyNext();
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("review_multipleChoices_click")) {
                        showMiddleChoicesView();
                        middleChoicesView.setMiddleChoices(currentEvent);
                        if (!systemMode) {
                            if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                            } else {
                                middleChoicesView.resetChoices();
                            }
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("review_multipleChoices_speak")) {
                        showVocabularyQuizSRsView();
                        quizSRsView.showChoices(currentEvent.items, currentEvent.picture);
                        if (!systemMode) {
                            retryCount = 0;
                            if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                            } else {
                                currentEvent.currentChildIndex = -1;
                                playChildEvent();
                            }
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("speech_repetition_sr")) {
                        showImageVideoView();
                        imageVideoView.setImage(currentEvent.picture);
                        if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                            if (!systemMode) {
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                            }
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("speech")) {
                        showSpeechSRView();
                        // The speech view receives the lesson folder and the part id, and
                        // startRecognizer later reads its wav path.
                        speechSRView.showContent(currentEvent, lessonPath, contentEventInfo.getPartId());
                    }
                } else {
                    // Once the list is used up the script switches to data menu, and
                    // playDataListEvent, finding no data-list script, shows the next section's
                    // intro or the result. With 5 events, index 5 takes this path.
                    if (!systemMode) {
                        learnObject.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeDataMenu);
                    }
                    playDataListEvent(systemMode);
                }
            } else {
                playDataListEvent(fromSystem);
            }
        }
    }

    /**
     * Handles data-list scripts. While the index is within dataList, the event at that index
     * becomes current; past the end, or for any other script type, showResultOrNext moves to the
     * next section or the result.
     */
    private void playDataListEvent(boolean fromSystem) {
        systemMode = learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem && fromSystem;
        if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeDataList || systemMode) {
            if (learnObject.currentEventIndex < learnObject.dataList.size()) {
                if (systemMode) {
                    currentEvent = learnObject.dataList.get(0);
                } else {
                    currentEvent = learnObject.dataList.get(learnObject.currentEventIndex);
                }
                currentEvent.type.equalsIgnoreCase("vocabulary_look_listen");
            } else {
                showResultOrNext(false);
            }
        } else {
            showResultOrNext(false);
        }
    }

    /**
     * Runs the step at currentChildIndex of the current event; -1 means the first step, and an
     * index past the end does nothing. Each step finishes by sending message 2, directly or
     * through its media, recorder or scoring path. Message 2 advances the index and calls back
     * here until the chain ends and the next event starts.
     */
    private void playChildEvent() {
        if (currentEvent == null) {
            return;
        }
        if (currentEvent.currentChildIndex == -1) {
            currentEvent.currentChildIndex = 0;
        }
        if (currentEvent.currentChildIndex >= currentEvent.childEvents.size()) {
            return;
        }
        WeGoSubEventObejct subEvent = currentEvent.childEvents.get(currentEvent.currentChildIndex);
        // A record step keeps playback running while recording, a replay step plays the stored
        // recording, and a repeat step replays the event clip with message type 2.
        if (subEvent.type.equalsIgnoreCase("record")) {
            startRecord(true);
        } else if (subEvent.type.equalsIgnoreCase("replay")) {
            playReplay(true);
        } else if (subEvent.type.equalsIgnoreCase("repeat")) {
            playRepeat(true);
        } else if (subEvent.type.equalsIgnoreCase("sr")) {
            // The sr step picks its engine from the visible view. The evaluator scores quiz
            // answers, cloze sentences and the event's answer or text; the dialogue and speech
            // views use the recognizer, which scheduleRetry starts 300 ms later.
            retryCount = 0;
            if (quizSRsView != null && quizSRsView.getVisibility() == View.VISIBLE) {
                startSpeechEvaluation(currentEvent.answer, true);
            } else if (dialogueInteractionView != null && dialogueInteractionView.getVisibility() == View.VISIBLE) {
                scheduleRetry(true);
            } else if (readAndSpeakClozeView != null && readAndSpeakClozeView.getVisibility() == View.VISIBLE) {
                startSpeechEvaluation(expectedText, true);
            } else if (speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
                // Speech answers get 60 s: the shared remainingTimeMs is overwritten and the
                // countdown is started if no countdown thread is running.
                remainingTimeMs = 60000;
                startCountdown();
                scheduleRetry(true);
            } else if (currentEvent.answer.length() > 0) {
                startSpeechEvaluation(currentEvent.answer, true);
            } else {
                // An empty answer falls back to the event's text.
                startSpeechEvaluation(currentEvent.text, true);
            }
        } else if (subEvent.type.equalsIgnoreCase("mouth")) {
        }
    }

    /**
     * Plays the clip an event needs once a video surface is ready. Look-and-listen,
     * look-and-repeat, word repetition and phonic letter events play only the pending click_<n>
     * clip. Other events play their own clip, with type 4 for middle choices and type 1 otherwise.
     * In system mode the stop time and the type are both 0.
     */
    private void playEventMedia(WeGoLearnEventObject event) {
        if (event.type.equalsIgnoreCase("vocabulary_look_listen")
                || event.type.equalsIgnoreCase("vocabulary_look_and_repeat")
                || event.type.equalsIgnoreCase("word_repetition_sr")) {
            if (clickPending && event.clickEvents.keySet().contains("click_" + clickIndex)) {
                clickPending = false;
                WeGoSubEventObejct subEvent = event.clickEvents.get("click_" + clickIndex);
                if (systemMode) {
                    playMainMedia(subEvent.media_filename, subEvent.start_time, 0, 0, true);
                } else {
                    playMainMedia(subEvent.media_filename, subEvent.start_time, subEvent.stop_time, 1, true);
                }
            }
        } else if (event.type.equalsIgnoreCase("phonic_letter_listen")) {
            if (clickPending && event.clickEvents.keySet().contains("click_" + clickIndex)) {
                clickPending = false;
                WeGoSubEventObejct subEvent = event.clickEvents.get("click_" + clickIndex);
                if (systemMode) {
                    playMainMedia(subEvent.media_filename, subEvent.start_time, 0, 0, true);
                } else {
                    playMainMedia(subEvent.media_filename, subEvent.start_time, subEvent.stop_time, 1, true);
                }
            }
        } else if (event.type.equalsIgnoreCase("middle_multipleChoices")) {
            if (systemMode) {
                playMainMedia(event.media_filename, event.start_time, 0, 0, true);
            } else {
                playMainMedia(event.media_filename, event.start_time, event.stop_time, 4, true);
            }
        } else if (systemMode) {
            playMainMedia(event.media_filename, event.start_time, 0, 0, true);
        } else {
            playMainMedia(event.media_filename, event.start_time, event.stop_time, 1, true);
        }
    }

    /**
     * One callback is shared by every video view and is created on first use.
     */
    private SurfaceCallback getSurfaceCallback() {
        if (surfaceCallback == null) {
            surfaceCallback = new SurfaceCallback();
        }
        return surfaceCallback;
    }

    /**
     * Queues a numbered step on the timer thread with the part index in arg1; a delay of 0 or less
     * sends it at once. For example, a message stamped 3 while the loaded part raised the index
     * from 2 to 3 is dropped once the next load raises it to 4.
     */
    private void sendDelayedMessage(int type, int delayTime) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.arg1 = currentPartIndex;
        if (delayTime <= 0) {
            timerHandler.sendMessage(msg);
        } else {
            timerHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    /**
     * Starts the timer thread and its handler. Messages 1 and 4 mean the main clip reached its
     * stop time, 8 the sub clip, 2 next child step, 3 next event, 5 advance after a quiz answer, 6
     * start part, 7 stop recording, 9 after a speech score, 10 start the recognizer and 11 end of
     * a section intro. Steps that touch views are posted to uiHandler, while 6 and 7 run on this
     * thread.
     */
    private void initTimerHandler() {
        timerThread = new HandlerThread("timer-coming");
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // messages sent for an earlier part are ignored
                if (msg.arg1 != currentPartIndex) {
                    return;
                }
                // Type 1 continues the flow. The reading view moves to the next event, and the
                // speak cloze view plays the next event. Any other event runs its child chain from
                // the first step, or advances when it has none. While paused, only the player is
                // paused.
                if (msg.what == 1) {// main media had played to stop time.
                    mediaPlayer.pause();
                    if (!mediaPaused) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) {
                                    advanceToNextEvent();
                                } else if (readAndSpeakClozeView != null && readAndSpeakClozeView.getVisibility() == View.VISIBLE) {
                                    learnObject.currentEventIndex++;
                                    currentEvent.currentChildIndex = -1;
                                    playCurrentEvent(false);
                                } else if (currentEvent.childEvents != null && currentEvent.childEvents.size() > 0) {
                                    currentEvent.currentChildIndex = 0;
                                    playChildEvent();
                                } else {
                                    advanceToNextEvent();
                                }
                            }
                        });
                    }
                } else if (msg.what == 8) {// sub media had played to stop time.
                    // Sub clips continue only in the system script, where the index moves on and
                    // advanceSystemEvent plays the next system clip.
                    subMediaPlayer.pause();
                    if (!mediaPaused) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
                                    learnObject.currentEventIndex++;
                                    advanceSystemEvent();
                                }
                            }
                        });
                    }
                } else if (msg.what == 4) {
                    // Type 4 ends a listen-first clip and readies the visible view for an answer.
                    // Choice views reset their choices. The reading, dialogue, recap and
                    // repetition views restart the child chain. The vocabulary reading list blocks
                    // touches and starts its chain, and the speech view stops its animation.
                    mediaPlayer.pause();
                    if (!mediaPaused) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (middleChoicesView != null && middleChoicesView.getVisibility() == View.VISIBLE) {
                                    middleChoicesView.resetChoices();
                                } else if (readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) {
                                    retryCount = 0;
                                    readingSRView.onReset();
                                    currentEvent.currentChildIndex = -1;
                                    playChildEvent();
                                } else if (dialogueReadingSRView != null && dialogueReadingSRView.getVisibility() == View.VISIBLE) {
                                    retryCount = 0;
                                    dialogueReadingSRView.onReset();
                                    currentEvent.currentChildIndex = -1;
                                    playChildEvent();
                                } else if (dialogueInteractionView != null && dialogueInteractionView.getVisibility() == View.VISIBLE) {
                                    retryCount = 0;
                                    currentEvent.currentChildIndex = -1;
                                    playChildEvent();
                                } else if (recapReadingSRView != null && recapReadingSRView.getVisibility() == View.VISIBLE) {
                                    retryCount = 0;
                                    recapReadingSRView.onAutoAdvance();
                                    currentEvent.currentChildIndex = -1;
                                    playChildEvent();
                                } else if (imageVideoView != null && imageVideoView.getVisibility() == View.VISIBLE) {
                                    if (currentEvent.type.equalsIgnoreCase("recap_passage_repetition_sr") || currentEvent.type.equalsIgnoreCase("speech_repetition_sr")) {
                                        retryCount = 0;
                                        currentEvent.currentChildIndex = -1;
                                        playChildEvent();
                                    }
                                } else if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                                    vocabularyListeningView.stopVoiceAnimation();
                                    if (currentEvent.type.equalsIgnoreCase("vocabulary_reading_sr")) {
                                        vocabularyListeningView.setInterceptTouch(true);
                                        retryCount = 0;
                                        currentEvent.currentChildIndex = -1;
                                        playChildEvent();
                                    }
                                } else if (quizSentencesView != null && quizSentencesView.getVisibility() == View.VISIBLE) {
                                    quizSentencesView.resetChoices();
                                } else if (quizPicturesView != null && quizPicturesView.getVisibility() == View.VISIBLE) {
                                    quizPicturesView.resetItems();
                                } else if (quizSRsView != null && quizSRsView.getVisibility() == View.VISIBLE) {
                                    currentEvent.currentChildIndex = -1;
                                    playChildEvent();
                                } else if (speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
                                    speechSRView.stopVoiceAnimation();
                                }
                            }
                        });
                    }
                } else if (msg.what == 2) {// next child event
                    // Message 2 only pauses a main clip that is still playing. The index moves on
                    // the UI thread, and past the last step the next event starts.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentEvent.currentChildIndex += 1;
                            if (currentEvent.currentChildIndex < currentEvent.childEvents.size()) {
                                playChildEvent();
                            } else {
                                advanceToNextEvent();
                            }
                        }
                    });
                } else if (msg.what == 3) {//next event.
                    // In the event script, the event at the current index is read again and its
                    // chain started from the first step; in the system script, the next system
                    // clip plays.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
                                learnObject.currentEventIndex++;
                                advanceSystemEvent();
                            } else if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent) {

                                currentEvent = learnObject.events.get(learnObject.currentEventIndex);

                                if (currentEvent.childEvents != null && currentEvent.childEvents.size() > 0) {
                                    currentEvent.currentChildIndex = 0;
                                    playChildEvent();
                                } else {
                                    advanceToNextEvent();
                                }
                            }
                        }
                    });
                } else if (msg.what == 5) {
                    // Sent 2 s after a quiz answer that has no Yes or No clip.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            advanceToNextEvent();
                        }
                    });
                } else if (msg.what == 6) {
                    // Runs on the timer thread; startPart posts its own view work.
                    startPart();
                } else if (msg.what == 7) {
                    stopRecord();
                } else if (msg.what == 9) {
                    // One second after a speech score has been shown, the chain moves on.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleChildRecognition();
                        }
                    });
                } else if (msg.what == 10) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startRecognizer(autoMode);
                        }
                    });
                } else if (msg.what == 11) {
                    // After the intro has shown for 2 s, the section's event list replaces
                    // learnObject.events and the event at currentEventIndex plays.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            partIntroLayout.setVisibility(View.GONE);
                            learnObject.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent);
                            learnObject.events = learnObject.mtEvents.get(mtEventIndex);
                            mtEventIndex++;
                            playCurrentEvent(false);
                        }
                    });
                }
            }
        };
    }

    /**
     * Moves on from the current event. The vocabulary listening list waits for the next tap, and
     * the speak cloze view goes to its next blank. Otherwise currentEventIndex moves up and the
     * new event plays.
     */
    private void advanceToNextEvent() {
        if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
            currentEvent.currentChildIndex = -1;
            return;
        } else if (readAndSpeakClozeView != null && readAndSpeakClozeView.getVisibility() == View.VISIBLE) {
            currentEvent.currentChildIndex = -1;
            readAndSpeakClozeView.notifyNext();
            return;
        } else {
            learnObject.currentEventIndex++;
            currentEvent.currentChildIndex = -1;
            playCurrentEvent(false);
        }
    }

    /**
     * Starts a scored speech attempt on the given text. The evaluator is created on first use and
     * then reused. Results return through evaluatorCallback with the user's provider and the
     * part's category, and autoMode decides whether the score continues the child chain.
     */
    private void startSpeechEvaluation(final String text, final boolean autoMode) {
        if (partEnded) {
            return;
        }

        listening = true;
        this.autoMode = autoMode;
        app.playRawSound(AppConstant.WeGoSoundRes.beforeVoiceSound);

        // The bar switches to the evaluation state, and answerLayout stays hidden until a reading
        // view finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                answerLayout.setVisibility(View.GONE);
                bottomVoiceView.setVisibility(View.VISIBLE);
                bottomVoiceView.setVoiceMode(false);
                bottomVoiceView.setVoiceState(true, true);
            }
        });
        expectedText = text;
        if (speechEvaluator == null) {
            speechEvaluator = new WeSpeechEvaluator(getApplicationContext());
        }
        speechEvaluator.startEvaluating(expectedText, WeApplication.currentUser.getSr_provider(), this.srCategory, evaluatorCallback);
    }

    /**
     * Stops both speech engines and hides the voice bar. The answer layout is shown again only
     * when a visible reading or dialogue reading view reports finished.
     */
    private void stopSpeechRecognition() {
        if (speechEvaluator != null && speechEvaluator.isEvaluating()) {
            speechEvaluator.stopEvaluating();
        }
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomVoiceView.setVisibility(View.GONE);
                bottomVoiceView.setVoiceMode(false);
                bottomVoiceView.setVoiceState(false, false);
                if ((readingSRView != null && readingSRView.getVisibility() == View.VISIBLE)
                        && readingSRView.finished || (dialogueReadingSRView != null && dialogueReadingSRView.getVisibility() == View.VISIBLE)
                        && dialogueReadingSRView.finished) {
                    answerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Grades a speech score. A score of 60 or less on the first attempt shows the score, resets
     * the view and evaluates the same text again after 1 s, with retryCount set to 1. Otherwise
     * the score is final: above 60 earns the event's full points, and 60 or less earns zero. So 55
     * then 70 earns full points, 55 then 55 earns none, and 61 on the first try earns full points.
     */
    private void handleScore(final int score, final String answer) {
        if (score <= 60 && retryCount == 0) {
            retryCount = 1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (readAndSpeakView != null && readAndSpeakView.getVisibility() == View.VISIBLE) {
                        readAndSpeakView.showResult(answer, score);
                        readAndSpeakView.scheduleReset();
                    } else if (readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) {
                        readingSRView.onResult(score, false);
                        readingSRView.scheduleReset();
                    } else if (dialogueReadingSRView != null && dialogueReadingSRView.getVisibility() == View.VISIBLE) {
                        dialogueReadingSRView.onResult(score, false);
                        dialogueReadingSRView.scheduleReset();
                    } else if (recapReadingSRView != null && recapReadingSRView.getVisibility() == View.VISIBLE) {
                        recapReadingSRView.recordScore(score, false);
                        recapReadingSRView.scheduleAutoAdvance();
                    } else if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                        vocabularyListeningView.setScore(score);
                    }
                }
            });

            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startSpeechEvaluation(expectedText, autoMode);
                }
            }, 1000);
            return;
        }
        lastScore = score;
        if (score <= 60) {
            app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
            currentEvent.total_score = 0;
            totalScore += 0;
        } else {
            currentEvent.total_score = currentEvent.scores;
            totalScore += currentEvent.scores;
            app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
        }
        // Saved on a background thread, with the evaluator's text as the answer.
        saveContentEvent(currentEvent, answer);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readAndSpeakView != null && readAndSpeakView.getVisibility() == View.VISIBLE) {
                    readAndSpeakView.showResult(answer, score);
                } else if (readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) {
                    readingSRView.onResult(score, true);
                    // A reading view in review mode stops here, so message 9 is not sent and the
                    // chain does not continue.
                    if (readingSRView.reviewing) {
                        return;
                    }
                } else if (dialogueReadingSRView != null && dialogueReadingSRView.getVisibility() == View.VISIBLE) {
                    dialogueReadingSRView.onResult(score, true);
                    if (dialogueReadingSRView.reviewing) {
                        return;
                    }
                } else if (recapReadingSRView != null && recapReadingSRView.getVisibility() == View.VISIBLE) {
                    recapReadingSRView.recordScore(score, true);
                } else if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                    vocabularyListeningView.setScore(score);
                } else if (readAndSpeakClozeView != null && readAndSpeakClozeView.getVisibility() == View.VISIBLE) {
                    readAndSpeakClozeView.setScore(score);
                } else if (quizSRsView != null && quizSRsView.getVisibility() == View.VISIBLE) {
                    if (currentEvent.type.equalsIgnoreCase("vocabulary_quiz_sentence_sr")) {
                        quizSRsView.setItemBackGroud(score > 60);
                    }
                }
                scheduleNextScore();
            }
        });
    }

    /**
     * Continues the flow one second after a score is shown by sending message 9.
     */
    private void scheduleNextScore() {
        if (lastScore <= 80 && (lastScore < 60 || lastScore > 80) && lastScore < 60) {
            int score = lastScore;
        }

        sendDelayedMessage(9, 1000);

    }

    /**
     * Runs after a scored answer. In auto mode the flag is cleared and the chain moves to its next
     * step or, past the last step, to the next event. In manual mode message 1 decides, as it does
     * after a clip's stop time.
     */
    private void handleChildRecognition() {
        if (autoMode) {
            autoMode = false;
            currentEvent.currentChildIndex++;
            if (currentEvent.currentChildIndex < currentEvent.childEvents.size()) {
                playChildEvent();
            } else {
                advanceToNextEvent();
            }
        } else {
            sendDelayedMessage(1, 0);
        }
    }

    /**
     * Starts a recognizer session for free answers. After the prompt sound, message 10 starts the
     * recognizer 300 ms later with the given autoMode; nothing starts once the part list is used
     * up.
     */
    private void scheduleRetry(final boolean autoMode) {
        if (partEnded) {
            return;
        }
        this.autoMode = autoMode;

        app.playRawSound(AppConstant.WeGoSoundRes.beforeVoiceSound);

        sendDelayedMessage(10, 300);
    }

    /**
     * Starts a fresh recognizer session. Any listening session is stopped, the collected words are
     * cleared and the bar switches to recognizer mode. The settings are applied on every start,
     * and then startListening hands results to recognizerListener.
     */
    private void startRecognizer(boolean autoMode) {
        if (speechRecognizer != null && speechRecognizer.isListening()) {
            speechRecognizer.stopListening();
        }
        recognizedWords.clear();
        listening = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomVoiceView.setVisibility(View.VISIBLE);
                bottomVoiceView.setVoiceMode(true);
                bottomVoiceView.setVoiceState(true, false);
            }
        });
        if (speechRecognizer == null) {
            createRecognizer();
        }
        speechRecognizer.setParameter("params", null);
        speechRecognizer.setParameter("record_force_stop", "true");
        speechRecognizer.setParameter("domain", "iat");
        speechRecognizer.setParameter("language", "en_us");
        speechRecognizer.setParameter("accent", "mandarin");
        // currentEvent must be set here; for speech events speechSRView must also exist, because
        // it supplies the output path.
        if (currentEvent.type.equalsIgnoreCase("speech")) {
            // speech events also keep the recording as a wav file
            speechRecognizer.setParameter("audio_format", "wav");
            speechRecognizer.setParameter("asr_audio_path", speechSRView.getWavFilePath());
            speechRecognizer.setParameter("asr_ptt", "1");
            speechRecognizer.setParameter("vad_bos", "4000");
            speechRecognizer.setParameter("vad_eos", "1000");
        } else {
            speechRecognizer.setParameter("asr_ptt", "1");
            speechRecognizer.setParameter("vad_bos", "4000");
            speechRecognizer.setParameter("vad_eos", "1000");
        }
        speechRecognizer.startListening(recognizerListener);
    }

    /**
     * A new recognizer is created for each part; passing null gives it no init listener.
     */
    private void createRecognizer() {
        speechRecognizer = SpeechRecognizer.createRecognizer(this, null);
    }


    /**
     * Judges the words the recognizer collected. On the speech view the words go to the view and
     * nothing is scored here. On the quiz or dialogue view the words are joined, cleaned and
     * compared, ignoring case, with each item's cleaned text, and any match earns the event's full
     * points. A miss, or no words at all, plays the error sound and allows one retry through a new
     * recognizer session.
     */
    private void checkRecognizedAnswer() {
        boolean right = false;
        if (speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
            speechSRView.setSpeech(recognizedWords);
            return;
        } else if (recognizedWords != null && recognizedWords.size() != 0) {
            if (((quizSRsView != null && quizSRsView.getVisibility() == View.VISIBLE)
                    || (dialogueInteractionView != null && dialogueInteractionView.getVisibility() == View.VISIBLE))) {
                if (currentEvent.items != null) {
                    // List.toString gives [I, like, apples]; the text between the first character
                    // and the first ] is "I, like, apples", which is then cleaned before the
                    // comparison.
                    String answer = recognizedWords.toString();
                    recognizedAnswer = answer.substring(1, answer.indexOf("]"));
                    answer = Global.removeSpecialChars(recognizedAnswer);
                    for (int i = 0; i < currentEvent.items.size(); i++) {
                        if (answer.equalsIgnoreCase(Global.removeSpecialChars(currentEvent.items.get(i).text))) {
                            right = true;
                            break;
                        }
                    }
                }
            }
        }
        if (right) {
            app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
            currentEvent.total_score = currentEvent.scores;
            totalScore += currentEvent.scores;
            if (quizSRsView != null && quizSRsView.getVisibility() == View.VISIBLE) {
                if (currentEvent.type.equalsIgnoreCase("vocabulary_quiz_sentence_sr")) {
                    quizSRsView.setItemBackGroud(true);
                }
            } else if (dialogueInteractionView != null && dialogueInteractionView.getVisibility() == View.VISIBLE) {
                if (currentEvent.type.equalsIgnoreCase("dialogue_interaction_sr")) {
                    dialogueInteractionView.setItemBackGroud(true);
                }
            }
            saveContentEvent(currentEvent, recognizedAnswer);
        } else {
            if ((dialogueInteractionView != null && dialogueInteractionView.getVisibility() == View.VISIBLE)) {
                if (currentEvent.type.equalsIgnoreCase("dialogue_interaction_sr")) {
                    dialogueInteractionView.setItemBackGroud(false);
                }
            } else if ((quizSRsView != null && quizSRsView.getVisibility() == View.VISIBLE)) {
                currentEvent.type.equalsIgnoreCase("vocabulary_quiz_sentence_sr");
            }
            app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
            // After the retry, a second miss falls through to message 9 with no points added and
            // nothing saved.
            if (retryCount == 0) {
                retryCount = 1;
                scheduleRetry(autoMode);
                return;
            }
        }
        scheduleNextScore();
    }

    private VoiceRecorder voiceRecorder;

    /**
     * Records the answer to the part's recording file. The recorder and its listener are created
     * once, and keepPlaying false pauses all playback before recording starts.
     */
    private void startRecord(boolean keepPlaying) {
        if (!keepPlaying) {
            pauseAll();
        }
        try {
            if (voiceRecorder == null) {
                voiceRecorder = new VoiceRecorder(new VoiceRecorder.RecordListener() {
                    @Override
                    public void onVolumeChanged(final int volume) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bottomVoiceView.setVolume(volume);
                            }
                        });

                    }

                    @Override
                    public void onRecordStart() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bottomVoiceView.setVisibility(View.VISIBLE);
                                bottomVoiceView.setVoiceMode(false);
                                bottomVoiceView.setVoiceState(true, true);
                            }
                        });

                    }

                    @Override
                    public void onRecordStopped(int secondsSpent, boolean valid) {
                        // The recording is kept until the next event is reached, where
                        // playCurrentEvent or advanceSystemEvent deletes it.
                        eventEndIndex = learnObject.currentEventIndex + 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bottomVoiceView.setVisibility(View.GONE);
                                bottomVoiceView.setVoiceState(false, false);
                            }
                        });

                        // Continues the chain only for a valid recording made during a chain step,
                        // and only when at least one player exists and is idle.
                        if (valid && currentEvent != null && currentEvent.currentChildIndex != -1 && (mediaPlayer != null && !mediaPlayer.isPlaying() || subMediaPlayer != null && !subMediaPlayer.isPlaying())) {
                            sendDelayedMessage(2, 0);
                        }
                    }

                    @Override
                    public void onRecordError(final String message) {
                        // Only the stopped-state message shows the error dialog, whose confirm
                        // button ends the practice.
                        if (null != message && message.equalsIgnoreCase("RECORDSTATE_STOPPED")) {
                            showErrorDialog("缺少录音权限或者麦克风可能被占用", "请在设置中确认录音权限是否打开;或者关闭后台正在使用麦克风的应用,或者重启手机");
                        }

                    }
                });
            }
            voiceRecorder.start2(recordFilePath, keepPlaying);
        } catch (IllegalStateException e) {
            Global.logException(e);
        }
    }

    private void stopRecord() {
        Logger.log(tag, "stopRecord");
        if (voiceRecorder != null) {
            voiceRecorder.stop();
        }
    }

    /**
     * Replays the stored recording on the sub player with message type 0, which no handler branch
     * acts on; instead the sub completion listener sends message 2 in auto mode. In auto mode a
     * missing file skips straight to the next step.
     */
    private void playReplay(boolean autoReplay) {
        // A recording still running from the listening view is stopped before it is played back.
        if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE && vocabularyListeningView.recordButton.isSelected()) {
            stopRecord();
        }

        if (Global.fileExists(recordFilePath)) {
            this.autoMode = autoReplay;
            if (!autoReplay) {
                pauseAll();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                        vocabularyListeningView.tuneButton.setSelected(true);
                    }
                }
            });
            playSubMedia(recordFilePath, 0, 0, 0);
        } else if (autoReplay) {
            sendDelayedMessage(2, 0);
        }
    }

    private void deleteRecordFile() {
        Global.deleteFile(recordFilePath);
    }

    /**
     * Replays a clip. A manual repeat pauses everything and plays the last main segment again with
     * its own message type; in the system script it plays the main path on the sub player with the
     * sub segment instead. An automatic repeat plays the current system clip with message 8, or
     * the event's own audio, video or mouth clip with message type 2, so the chain continues when
     * it ends.
     */
    private void playRepeat(boolean autoRepeat) {
        if (partEnded) {
            return;
        }
        if (!autoRepeat) {
            pauseAll();
        }
        waitingSystemEvent = true;
        this.autoMode = autoRepeat;
        if (!autoMode) {
            if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
                playSubMedia(mainMediaPath, subStartTime, subStopTime, subMessageType);
            } else {
                playMainMedia(mainMediaPath, mainStartTime, mainStopTime, mainMessageType, mainVideoMode);
            }
            return;
        }
        if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
            if (learnObject.currentEventIndex < learnObject.systems.size()) {
                WeGoLearnEventObject systemEvent = learnObject.systems.get(learnObject.currentEventIndex);
                if (systemEvent.media_type.equalsIgnoreCase("audio")) {
                    playSubMedia(systemEvent.media_filename, systemEvent.start_time, systemEvent.stop_time, 8);
                }
            } else {
                advanceSystemEvent();
            }
        } else if (currentEvent.media_type.equalsIgnoreCase("audio")) {
            // autoRepeat is true on this path, so the type is always 2.
            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, autoRepeat ? 2 : 3, false);
        } else if (currentEvent.media_type.equalsIgnoreCase("video")) {
            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, autoRepeat ? 2 : 3, true);
        } else if (currentEvent.media_type.equalsIgnoreCase("mouth")) {
            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, autoRepeat ? 2 : 3, true);
        }
    }

    /**
     * Shows the intro of section mtEventIndex on the UI thread and schedules message 11 to start
     * the section 2 s later. The heading counts from 1, so index 0 reads Part1, and the total is
     * questions times points, so 5 questions at 4 points each read as 20.
     */
    private void showPartIntro() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WeGoLearnObject.KeyRandInfo keyRandObject = learnObject.keyRandObjects.get(mtEventIndex);
                partIntroLayout.setVisibility(View.VISIBLE);
                partTitleText.setText("Part" + (mtEventIndex + 1) + " " + keyRandObject.title);
                partDescText.setText(keyRandObject.text + "\n一共" + keyRandObject.numQuestions + "题, 每题" + keyRandObject.score + "分, 共" + (keyRandObject.numQuestions * keyRandObject.score) + "分。");
                sendDelayedMessage(11, 2000);
            }
        });

    }

    /**
     * Saves one answer record on a new thread, only for events with a positive content id. The
     * score fields and the part id are read when that thread runs.
     */
    private void saveContentEvent(final WeGoLearnEventObject currentEvent, final String answer) {
        if (currentEvent.content_id > 0) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ContentEventInfo contentInfo = new ContentEventInfo();
                    contentInfo.setContentId(currentEvent.content_id);
                    contentInfo.setUserId(WeApplication.currentUser.getUser_id());
                    contentInfo.setPartId(contentEventInfo.getPartId());
                    contentInfo.setLessonId(lessonId);
                    contentInfo.setScore(currentEvent.scores);
                    contentInfo.setMyScore(currentEvent.total_score);
                    contentInfo.setMyAnswer(answer);
                    contentInfo.setGroupId(learnObject.groupid);
                    contentInfo.setAnswerTime(System.currentTimeMillis() / 1000);
                    ContentEventInfo.saveContentInfo(contentInfo);
                }
            }).start();
        }
    }

    /**
     * A new thread runs the task only when no countdown thread is still running, and it takes
     * 1000 ms from remainingTimeMs per second.
     */
    private void startCountdown() {
        if (countdownTask == null) {
            countdownTask = new CountdownTask();
        }
        if (countdownThread == null || !countdownThread.isAlive()) {
            countdownThread = new Thread(countdownTask);
            countdownThread.start();
        }
    }

    /**
     * Shows a confirm dialog on the UI thread whose button ends the practice, and stops speech
     * right away.
     */
    private void showErrorDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showConfirmDialog(WeMSMTTestActivity.this, title, message, "确定", new DialogUtil.DialogCallback() {
                    @Override
                    public void onResult(int which) {
                        finishPractice();
                    }
                }, false);
                stopSpeechRecognition();
            }
        });
    }

    /**
     * Starts counting from zero on a new thread; replacing elapsedThread ends any older counting
     * thread at its next check.
     */
    private void startElapsedTimer() {
        if (elapsedTask == null) {
            elapsedTask = new ElapsedTimeTask();
        }
        elapsedStopped = false;
        elapsedMs = 0;
        elapsedThread = new Thread(elapsedTask);
        elapsedThread.start();
    }

    /**
     * Only raises the flag. The counting thread exits within a second, and elapsedMs keeps its
     * value for saveAnswerTime.
     */
    private void stopElapsedTimer(boolean updated) {
        elapsedStopped = true;
    }

    /**
     * Same time calculation as onPause, but the record is cleared afterwards, so each part's time
     * is saved at most once here.
     */
    private void saveAnswerTime() {
        long spendTime;
        if (null != contentEventInfo && contentEventInfo.getAnswerTime() > 0) {
            spendTime = elapsedMs / 1000;
            if (spendTime <= 0) {
                spendTime = System.currentTimeMillis() / 1000 - contentEventInfo.getAnswerTime();
            }
            contentEventInfo.setTime(spendTime);
            contentEventInfo.save();
            contentEventInfo = null;
        }

    }


    /**
     * Runs on its own thread while time remains and the result is not showing. Each second it
     * posts the time display with the shared remainingTimeMs before lowering it. When the UI sees
     * 0 or less, it forces the result by setting mtEventIndex to the section count. Starting from
     * 600000 ms, the display reaches 0 after about 600 seconds, and the loop ends once the value
     * drops below zero.
     */
    public class CountdownTask implements Runnable {

        @Override
        public void run() {
            while (remainingTimeMs >= 0 && !partIntroShown) {
                try {
                    Thread.sleep(1000);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            navView.setTimeProgress(remainingTimeMs, totalTimeMs);
                            navView.setTime(DateUtil.formatTime(remainingTimeMs, "mm:ss"));
                            if (remainingTimeMs <= 0) {
                                mtEventIndex = learnObject.mtEvents.size();
                                showResultOrNext(false);
                            }
                        }
                    });
                    remainingTimeMs -= 1000;
                } catch (Exception e) {
                    Global.logException(e);
                }
            }
        }
    }

    /**
     * Adds 1000 ms per second while running. The flag and the thread identity are checked again
     * after sleeping, so a stopped or replaced thread adds no final second.
     */
    public class ElapsedTimeTask implements Runnable {

        @Override
        public void run() {
            while (!elapsedStopped && Thread.currentThread() == elapsedThread) {
                try {
                    Thread.sleep(1000);
                    if (!elapsedStopped && Thread.currentThread() == elapsedThread) {
                        elapsedMs += 1000;
                    }
                } catch (Exception e) {
                    Global.logException(e);
                }
            }
        }
    }

    /**
     * Shared by both players. On prepare each player seeks to its segment start, and the
     * seek-complete listeners then start playback and schedule the stop message.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {

        public PreparedListener() {
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp == mediaPlayer) {
                Logger.log(tag, "onPrepared main");
                timerHandler.removeMessages(mainMessageType);
                seeking = true;
                mediaPlayer.seekTo(mainStartTime);
                // Clearing the pause here lets the stop message act once the segment ends.
                mediaPaused = false;
            } else if (mp == subMediaPlayer) {
                Logger.log(tag, "onPrepared sub:" + subMessageType);
                timerHandler.removeMessages(subMessageType);
                subMediaPlayer.seekTo(subStartTime);
            }
        }

    }

    /**
     * Starts video once a view's surface exists and forgets the holder when the surface goes away.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.log(tag, "surfaceCreated");
            // A seek already under way starts playback itself, so a new surface does nothing.
            if (seeking) {
                return;
            }
            surfaceHolder = holder;
            mediaPlayer.setDisplay(surfaceHolder);
            if (replayPending) {
                replayPending = false;
                WeGoSubEventObejct subEvent = currentEvent.childEvents.get(currentEvent.currentChildIndex);
                if (systemMode) {
                    playMainMedia(subEvent.media_filename, subEvent.start_time, 0, 0, true);
                } else {
                    playMainMedia(subEvent.media_filename, subEvent.start_time, subEvent.stop_time, 2, true);
                }
            } else {
                playEventMedia(currentEvent);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.log(tag, "surfaceDestroyed");
            // Without a holder, resumeAfterPause will not restart paused video.
            surfaceHolder = null;
        }
    }


    /**
     * The evaluator is created in startSpeechEvaluation and reused; the recognizer is replaced for
     * each part in startPart.
     */
    WeSpeechEvaluator speechEvaluator;
    SpeechRecognizer speechRecognizer;

    /**
     * Receives evaluator events. A result is taken only while listening and not paused, and each
     * error leads either to a dialog or to a retry.
     */
    private WeSpeechEvaluator.SpeechEvaluatorListener evaluatorCallback = new WeSpeechEvaluator.SpeechEvaluatorListener() {
        @Override
        public void onPredictionResults(List<ChoiceOption> nBestList, int score) {
            // a passage ("chapter") read with the lanvatia engine is scored here
            onResultText(expectedText, score);
        }

        @Override
        public void onResultText(String text, int score) {
            if (!mediaPaused && listening) {
                handleScore(score, text);
                return;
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
            // A ready result ends the session and hides the bar.
            stopSpeechRecognition();
        }

        @Override
        public void onError2(int code, String desc) {
            if (!listening) {
                return;
            }
            // 11201 shows the engine's own description in a dialog.
            switch (code) {
                case 11201:
                    showErrorDialog("语音识别错误", desc);
                    break;
                // recorder could not be opened
                case 20006:
                case 923011:
                    showErrorDialog("缺少录音权限或者麦克风可能被占用", "请在设置中确认录音权限是否打开;或者关闭后台正在使用麦克风的应用,或者重启手机");
                    break;
                default:
                    // Other errors retry only while the main player is idle. A spoken prompt
                    // plays, one prompt the first time and another afterwards, and the same text
                    // is evaluated again once it finishes.
                    if (!mediaPlayer.isPlaying()) {
                        if (retryCount == 0) {
                            retryCount = 1;
                            app.playSystemAudio(22, new WeApplication.PlaybackCallback() {
                                @Override
                                public void onFinished() {
                                    if (speechEvaluator == null) {
                                        return;
                                    }
                                    speechEvaluator.startEvaluating(expectedText, WeApplication.currentUser.getSr_provider(), srCategory, evaluatorCallback);
                                }
                            });
                        } else {
                            app.playSystemAudio(23, new WeApplication.PlaybackCallback() {
                                @Override
                                public void onFinished() {
                                    if (speechEvaluator == null) {
                                        return;
                                    }
                                    speechEvaluator.startEvaluating(expectedText, WeApplication.currentUser.getSr_provider(), srCategory, evaluatorCallback);
                                }
                            });
                        }
                    }
                    break;
            }
        }

        @Override
        public void onVolumeChanged2(final int level) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bottomVoiceView.setVolume(level);
                }
            });
        }
    };
    /**
     * Synchronized because words are added on the timer thread and read on the UI thread.
     */
    private List<String> recognizedWords = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Receives recognizer events for the free-answer views.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // Results that arrive during a pause or after listening has ended are dropped.
            if (mediaPaused || !listening) {
                return;
            }
            Logger.log(tag, "EvaluatorResult" + recognizerResult.getResultString());
            final String resultString = recognizerResult.getResultString();
            // Parsing runs on the timer thread, one result after another. Words are appended from
            // ws[].cw[].w in order, and only the last result triggers the answer check on the UI
            // thread. A parse error is swallowed and keeps the words gathered so far.
            timerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject obj = new JSONObject(resultString);
                        if (obj.has("ws")) {
                            JSONArray array = obj.getJSONArray("ws");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject element = array.getJSONObject(i);
                                if (element.has("cw")) {
                                    JSONArray words = element.getJSONArray("cw");
                                    for (int j = 0; j < words.length(); ++j) {
                                        JSONObject word = words.getJSONObject(j);
                                        if (word.has("w")) {
                                            recognizedWords.add(word.optString("w", ""));
                                        }
                                    }
                                }
                            }
                        }
                        if (isLast) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listening = false;
                                    stopSpeechRecognition();
                                    checkRecognizedAnswer();
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Volume updates are moved to the UI thread for the bar.
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bottomVoiceView.setVolume(volume);
                }
            });
        }

        @Override
        public void onBeginOfSpeech() {
            Logger.log(tag, "onBeginOfSpeech");
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(SpeechError speechError) {
            Logger.log(tag, "SpeechError:" + speechError.getErrorCode() + "," + speechError.getErrorDescription());
            if (!listening) {
                return;
            }
            // Other errors either finish the attempt with the words gathered so far, when the
            // voice bar is hidden, or restart listening while the main player is idle.
            switch (speechError.getErrorCode()) {
                case 11201:
                    showErrorDialog("语音识别错误", speechError.getErrorDescription());
                    break;
                // recorder could not be opened
                case 20006:
                case 923011:
                    showErrorDialog("缺少录音权限或者麦克风可能被占用", "请在设置中确认录音权限是否打开;或者关闭后台正在使用麦克风的应用,或者重启手机");
                    break;
                default:
                    if (bottomVoiceView.getVisibility() != View.VISIBLE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // cancel ends the session, and the words already collected are
                                // then checked.
                                speechRecognizer.cancel();
                                listening = false;
                                stopSpeechRecognition();
                                checkRecognizedAnswer();
                            }
                        });
                    } else {
                        if (!mediaPlayer.isPlaying()) {
                            speechRecognizer.startListening(recognizerListener);
                        }
                    }
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };
    /**
     * The joined recognized words before cleaning; they are saved as the answer when they match an
     * item.
     */
    private String recognizedAnswer = "";

}
