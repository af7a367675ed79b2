/*
 * Runs one lesson of learning parts, taking the learner through each part's scripted events with
 * audio or video segments, recordings, speech scoring and choice quizzes. loadPart reads a part's
 * JSON script from the lesson folder, and showCurrentEvent puts one content view on screen per
 * event type and starts that event's media or child steps. Playback is timed by messages:
 * playMainMedia and playSubMedia prepare or seek a MediaPlayer, and when the seek completes a
 * delayed message on the timerHandler thread marks the end of the segment. That message's branch
 * pauses the player and posts the next step back to the main thread. Scores are saved per event on
 * worker threads, and the part's study time is saved when the part ends or the screen pauses.
 * Shared fields such as paused, listening, autoAdvance, currentEvent and partIndex tie together
 * the UI listeners, the player callbacks and the timer thread.
 */
package com.we.wonderenglishsdk.activity.learn;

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
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.model.ChoiceOption;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.model.WeGoLearnObject;
import com.we.wonderenglishsdk.model.WeGoSubEventObejct;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnSpeechResultsView;
import com.we.wonderenglishsdk.views.WeGoLearnCupsScoreView;
import com.we.wonderenglishsdk.views.WeMSBottomVoiceView;
import com.we.wonderenglishsdk.views.WeMSDialogueInteractionSRView;
import com.we.wonderenglishsdk.views.WeMSDialogueReadingSRView;
import com.we.wonderenglishsdk.views.WeMSDoneView;
import com.we.wonderenglishsdk.views.WeMSImageVideoView;
import com.we.wonderenglishsdk.views.WeMSLearnBottomView;
import com.we.wonderenglishsdk.views.WeMSLearnNavView;
import com.we.wonderenglishsdk.views.WeMSMiddleChoicesView;
import com.we.wonderenglishsdk.views.WeMSPartsView;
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
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(resName = "weactivity_we_ms_learn")
public class WeMSLearnActivity extends BaseActivity {
    @ViewById
    RelativeLayout backgroundLayout;
    @ViewById
    WeMSLearnNavView navView;
    @ViewById
    WeMSLearnBottomView bottomView;
    @ViewById
    RelativeLayout contentLayout;
    @ViewById
    RelativeLayout overlayLayout;
    @ViewById
    TextView promptText;
    @ViewById
    WeMSBottomVoiceView voiceView;
    @ViewById
    WeMSPartsView partsView;
    @ViewById
    WeMSDoneView doneView;
    @ViewById
    WeGoLearnCupsScoreView cupsScoreView;
    @ViewById
    RelativeLayout resultLayout;
    @ViewById
    Button nextButton;
    /**
     * Content views are built on first use and added to contentLayout. showOnly hides every view
     * that is not the target. It also nulls some of them, so their next show builds a fresh
     * instance with fresh data, and keeps the others for reuse.
     */
    private WeMSImageVideoView imageVideoView;
    private WeMSMiddleChoicesView middleChoicesView;
    private WeMSReadingSRView readingSRView;
    private WeMSDialogueReadingSRView dialogueReadingView;
    private WeMSDialogueInteractionSRView dialogueInteractionView;
    private WeMSRecapReadingSRView recapReadingView;
    private WeMSVocabularyListeningView vocabularyListeningView;
    private WeMSVocabularyQuizSentencesView quizSentencesView;
    private WeMSVocabularyQuizPicturesView quizPicturesView;
    private WeMSVocabularyQuizSRsView quizSRsView;
    private WeMSReadAndClickView readAndClickView;
    private WeMSReadAndSpeakView readAndSpeakView;
    private WeMSReadAndSpeakClozeView readAndSpeakClozeView;
    private WeMSReadAndClickClozeView readAndClickClozeView;
    private WeMSReviewPicturesView reviewPicturesView;
    private WeMSSpeechSRView speechSRView;
    private WeLearnSpeechResultsView learnSpeechResultsView;
    /**
     * mediaPlayer plays event audio and video. subPlayer plays system prompts and the learner's
     * recording. Each player has its own path, segment times and end-message type below, so one
     * can be paused and resumed without the other.
     */
    private MediaPlayer mediaPlayer;
    private MediaPlayer subPlayer;
    /**
     * The event being shown or scored. Choice, result and handler callbacks all read it, so it
     * must be replaced before a new event's view starts reporting.
     */
    private WeGoLearnEventObject currentEvent;
    private WeGoLearnObject script;
    List<PartObject> partList;
    private SurfaceHolder surfaceHolder;
    private SurfaceCallback surfaceCallback;
    WeSpeechEvaluator evaluator;
    SpeechRecognizer recognizer;
    private HandlerThread timerThread;
    private Handler timerHandler;
    private Handler mainHandler = new Handler();
    private VoiceRecorder audioRecorder;
    protected PowerManager.WakeLock wakeLock;
    /**
     * Path loaded in each player. When the path matches, playMainMedia and playSubMedia seek
     * instead of preparing again. Completion and error callbacks clear the path, so the next play
     * of that file resets and prepares it.
     */
    private String mainPath = "";
    private String subPath = "";
    /**
     * Segment of mediaPlayer in milliseconds, and the message what-value sent when the segment
     * ends. A stopTime of -1 sets no end message, so the media plays to its natural end.
     */
    private int startTime;
    private int stopTime;
    private int messageType;
    /**
     * The same segment and end-message values for subPlayer. The seek-complete listener reads them
     * to send the end message and start the player.
     */
    private int subStartTime;
    private int subStopTime;
    private int subMessageType;
    /**
     * While paused is true, the handler's end-of-segment branches skip their follow-up and result
     * callbacks are dropped. pausedMain, pausedSub and pausedSpeech record what pauseAll
     * interrupted, so that resume restarts only that.
     */
    private boolean paused = false;
    private boolean pausedMain;
    private boolean pausedSub;
    private boolean pausedSpeech;
    /**
     * True on the calls that play video onto a surface. False makes playMainMedia clear the
     * display. pauseAll reads it to choose pausedSub over pausedMain, and a manual replay passes
     * it back unchanged.
     */
    private boolean audioOnly;
    /**
     * Set when a child step started the playback, recording or speech, so that its completion
     * moves to the next child step instead of just stopping.
     */
    private boolean autoAdvance;
    private boolean finished = false;
    private boolean seeking;
    /**
     * True when the first event is only laid out beneath the script's opening prompts. In that
     * case showCurrentEvent starts no event media, and the video paths play to the end with
     * message type 0.
     */
    private boolean systemMode;
    private boolean systemPlaying;
    private boolean surfaceSeekPending;
    /**
     * Together with clickIndex, selects which click_N sub event playEventMedia plays for
     * look-and-listen events. The flag is cleared as soon as that sub event starts.
     */
    private boolean clickPending;
    private int clickIndex;
    /**
     * Score of the last spoken attempt that was recorded rather than retried.
     */
    private int lastScore;
    /**
     * Running quiz total for the part, shown in the nav bar. prepareLoadPart sets it back to 0 for
     * every part.
     */
    private int score;
    private String lessonPath;
    /**
     * The learner's recording for the current part, stored at lessonPath/record<partId>.mp3.
     * Replay looks for this file, and deleteRecordFile removes it when the next event is reached.
     */
    private String recordPath = "";
    /**
     * Category of the current part, passed to the evaluator with every scoring request.
     */
    private String srCategory;
    /**
     * Index of the next part to load. loadPart increments it after a successful parse, so during
     * part k it holds k+1. sendMessage stamps this value on each message, and the handler drops
     * any message whose stamp no longer matches.
     */
    private int partIndex;
    /**
     * Stored record of the current part: tap counters, answer time and study time.
     * saveCurrentPartInfo writes it and then clears it.
     */
    private ContentEventInfo partInfo;
    private int lessonId;
    /**
     * One past the largest stored group id. Every part record and script loaded by this screen
     * uses it, so this session's results share one new group.
     */
    private int groupIdValue = ContentEventInfo.getMaxGroupId() + 1;
    /**
     * Text last sent to the evaluator. Retries after a low score or an error, and resume after a
     * pause, evaluate this same text again.
     */
    private String speechText = "";
    private RecordCountdown recordCountdown;
    private boolean countdownPaused = false;
    /**
     * Remaining speaking time in ms for the speech view, starting at 60000. cancelCountdown sets
     * it to -1, which ends the countdown loop.
     */
    private int countdownMillisValue = 60000;
    /**
     * Written by the main thread and read by the study timer thread, hence volatile. studyElapsed
     * below counts the part's study time in ms.
     */
    private volatile boolean studyStopped = false;
    private int studyElapsed = 0;
    private StudyTimer studyTimer;
    private volatile Thread studyThread;
    /**
     * Written by the watcher thread, the continue dialog, resetTimeout, startTimeoutWatcher and
     * stopTimeout.
     */
    private int timeoutMillis = 126000;
    private TimeoutWatcher timeoutWatcher;
    /**
     * 0 before the first failed attempt of a speech step and 1 after it. A second failure is
     * scored, or moved past, instead of retried.
     */
    private int retryCount = 0;
    /**
     * True while the evaluator or the recognizer is waiting for speech. Results and errors that
     * arrive while it is false are ignored.
     */
    private boolean listening = false;

    /**
     * Runs when mediaPlayer finishes seeking to startTime. It marks the play button as playing,
     * clears paused, and sends the end message after the segment length. For example, start 2000
     * and stop 5500 send messageType after 3500 ms. It then starts the player unless the player is
     * already playing, the screen is in system mode, or the segment is empty.
     */
    private void resumeAfterSeek(WeGoLearnEventObject event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomView.playBtn.setSelected(true);
            }
        });
        paused = false;
        // A stopTime of -1 schedules no end message, so nothing interrupts the media before it
        // completes.
        if (stopTime >= 0) {
            sendMessage(messageType, stopTime - startTime);
        }
        // Outside the system phase, the vocabulary list or the speech view animates its voice icon
        // while the clip plays. Type 4's branch stops that animation again.
        if (script.scriptType != AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
            if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                vocabularyListeningView.startVoiceAnimation();
            } else if (speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
                speechSRView.startVoiceAnimation();
            }
        }
        if (!mediaPlayer.isPlaying() && systemMode == false && stopTime != startTime) {
            Logger.log(tag, "seekTo start_time:" + startTime);
            mediaPlayer.start();
            // For video, syncMediaViews hands the event's file and stop time to the visible video
            // view 300 ms after playback starts.
            if (audioOnly == true) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        syncMediaViews();
                    }
                }, 300);
            }
        }
    }

    /**
     * Creates the main player and wires its callbacks. A new path goes reset, prepareAsync,
     * PreparedListener.onPrepared (which seeks to startTime), onSeekComplete, and finally
     * resumeAfterSeek, which starts playback and schedules the end message. That order is why
     * playMainMedia never calls start itself.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Clearing seeking lets surfaceCreated bind a newly created video surface again.
                seeking = false;
                Logger.log(tag, "onSeekComplete current_time:" + mp.getCurrentPosition() + ",start_time:" + startTime + ",stop_time:" + stopTime);
                resumeAfterSeek(null);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.log(tag, "mediaPlayer onCompletion");
                // Clearing mainPath makes the next playMainMedia of the same file reset and
                // prepare it, instead of seeking on a player that has reached its end.
                mainPath = "";
                if (speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
                    speechSRView.stopVoiceAnimation();
                }
            }
        });
        mediaPlayer.setOnPreparedListener(new PreparedListener());
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.log(tag, "mediaPlayer onError:" + what + "," + extra);
                // Returning false from onError makes the platform also call the completion
                // listener, which clears mainPath again and stops the speech view's animation.
                mainPath = "";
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent supplies the part list, the index of the first part, the lesson folder and
        // the lesson id. The timer thread is started here so that timerHandler exists before any
        // sendMessage call.
        partList = (List<PartObject>) getIntent().getSerializableExtra("partList");
        partIndex = getIntent().getIntExtra("currentJsonIndex", 0);
        lessonPath = getIntent().getStringExtra("lesson_path");
        lessonId = getIntent().getIntExtra("lesson_id", 0);
        initTimerThread();
    }

    @AfterViews
    void initViews() {
        // Keeps the screen on for the whole lesson, alongside the wake lock taken in onResume.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        navView.setNavViewListener(new WeMSLearnNavView.NavViewListener() {
            @Override
            public void onBackClick() {
                // finishStudy(true) only stops the study timer and shows the total time. The exit
                // itself is posted 500 ms later.
                if (studyTimer != null) {
                    finishStudy(true);
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitLearn();
                    }
                }, 500);
            }

            @Override
            public void onNextClick() {
                // The nav bar's Next button loads the part at partIndex, which is the one after
                // the current part.
                prepareLoadPart(false, false);
            }

            @Override
            public void onEnClick() {
                // Tap counters are kept only for parts with a stored id above 0. Each tap saves
                // the record at once, so a crash loses no counts.
                if (partInfo.getPartId() > 0) {
                    partInfo.setAbcCount(partInfo.getAbcCount() + 1);
                    partInfo.save();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        overlayLayout.setVisibility(overlayLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                });
            }

            // Jumping to a part just sets partIndex. prepareLoadPart then stops the current part
            // and loads the chosen one.
            @Override
            public void onIndexClick(int index) {
                partIndex = index;
                prepareLoadPart(false, false);
            }
        });

        voiceView.setBottomVoiceListener(new WeMSBottomVoiceView.BottomVoiceListener() {
            @Override
            public void onClose() {
                // While speech is pending, closing the voice view stops it. Otherwise type 7 stops
                // a running recording 500 ms later on the timer thread.
                if (listening) {
                    stopSpeech();
                } else {
                    sendMessage(7, 500);
                }
            }
        });

        bottomView.setBottomViewListener(new WeMSLearnBottomView.BottomViewListener() {
            @Override
            public void onPreviousClick() {
                onPrevious();
            }

            // playing is the play button's new state: true resumes what pauseAll interrupted, and
            // false pauses everything.
            @Override
            public void onPlayClick(boolean playing) {
                togglePlayback(playing);
            }

            @Override
            public void onTuneClick() {
                if (partInfo.getPartId() > 0) {
                    partInfo.setHeadCount(partInfo.getHeadCount() + 1);
                    partInfo.save();
                }
                // Plays back the learner's recording for this part, if one exists.
                onReplayClicked();
            }

            @Override
            public void onRecClick() {
                if (partInfo.getPartId() > 0) {
                    partInfo.setMicCount(partInfo.getMicCount() + 1);
                    partInfo.save();
                }
                // A manual recording: startRecording(false) pauses all media first.
                onMicClicked();

            }

            @Override
            public void onReplyClick() {
                if (partInfo.getPartId() > 0) {
                    partInfo.setRepeatCount(partInfo.getRepeatCount() + 1);
                    partInfo.save();
                }
                // Replays the current segment, unless the lesson is finished or speech is pending.
                replayEvent();
            }

            @Override
            public void onNextClick() {
                onNext();
            }

            @Override
            public void onVoiceCloseClick() {
                if (listening) {
                    stopSpeech();
                } else {
                    sendMessage(7, 500);
                }
            }

            @Override
            public void onReplyAudioClick() {
                // Replays the audio the evaluator last scored, which is offered while the
                // prediction list is shown.
                evaluator.startReplay();
            }

            @Override
            public void onFinishClick() {
                // Closes the prediction list and stops its replay, then leaves the event as a
                // scored event would.
                evaluator.stopReplay();
                contentLayout.removeView(learnSpeechResultsView);
                advanceEvent();
            }
        });

        partsView.setPartsViewListener(new WeMSPartsView.PartsListener() {
            @Override
            public void onPartSelected(int index) {
                // partIndex already points one past the part loadPart read, so index + 1 equal to
                // it means the learner picked the part that is loaded, and it starts now. Any
                // other pick only moves the overview's selection. Hiding the overview then loads
                // the part partIndex now names.
                if (partIndex == index + 1) {
                    showCurrentEvent(true);
                    startPart();
                } else {
                    partIndex = index;
                    partsView.loadParts(partList, partIndex);
                }
            }

            @Override
            public void onHide() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        partsView.setVisibility(View.GONE);
                    }
                });
                prepareLoadPart(false, true);
            }

            @Override
            public void onBack() {
                exitLearn();
            }
        });
        doneView.setDoneViewListener(new WeMSDoneView.DoneViewListener() {
            @Override
            public void onCloseClick() {
                exitLearn();
            }

            @Override
            public void onRestartClick() {
                // Going back to part 0 and clearing finished lets resume, speech, recording and
                // replay work again after the done view.
                partIndex = 0;
                finished = false;
                prepareLoadPart(false, false);
            }

            @Override
            public void onExitClick() {
                exitLearn();
            }

            @Override
            public void onFinishClick() {
                exitLearn();
            }
        });
        // Sizes the nav bar's part index to the list, then loads the first part from the intent's
        // index.
        navView.setIndexSize(partList.size());
        prepareLoadPart(false, false);
    }

    /**
     * Makes target the only visible content view. Video-bearing views release their surfaces now
     * and are removed from contentLayout and nulled 100 ms later. The reading, recap and
     * vocabulary views are hidden and nulled at once, so their next show rebuilds them with fresh
     * data. The dialogue, quiz, click, speak, review and speech views are only hidden and are
     * reused. A null target, as on a view's first show, just hides the rest.
     */
    private void showOnly(View target) {
        if (target != imageVideoView && imageVideoView != null && imageVideoView.getVisibility() == View.VISIBLE) {
            imageVideoView.resetVideoSurfaces();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentLayout.removeView(imageVideoView);
                    imageVideoView = null;
                }
            }, 100);
        }

        if (target != middleChoicesView && middleChoicesView != null && middleChoicesView.getVisibility() == View.VISIBLE) {
            middleChoicesView.releaseVideoSurface();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentLayout.removeView(middleChoicesView);
                    middleChoicesView = null;
                }
            }, 100);
        }

        // A new instance is built for the next reading event, and its setData runs again over the
        // current script's events.
        if (target != readingSRView && readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) {
            readingSRView.setVisibility(View.GONE);
            readingSRView = null;
        }
        if (target != dialogueReadingView && dialogueReadingView != null && dialogueReadingView.getVisibility() == View.VISIBLE) {
            dialogueReadingView.setVisibility(View.GONE);
            dialogueReadingView = null;
        }
        // The interaction view is kept for reuse, but its video is switched off so a hidden
        // surface does not stay bound.
        if (target != dialogueInteractionView && dialogueInteractionView != null && dialogueInteractionView.getVisibility() == View.VISIBLE) {
            dialogueInteractionView.setVisibility(View.GONE);
            dialogueInteractionView.setVideo(false, null, "");
        }
        if (target != recapReadingView && recapReadingView != null && recapReadingView.getVisibility() == View.VISIBLE) {
            recapReadingView.setVisibility(View.GONE);
            recapReadingView = null;
        }
        if (target != vocabularyListeningView && vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
            vocabularyListeningView.setVisibility(View.GONE);
            vocabularyListeningView = null;
        }
        // These views keep their listeners and are refilled by showCurrentEvent each time they are
        // shown.
        if (target != quizSentencesView && quizSentencesView != null && quizSentencesView.getVisibility() == View.VISIBLE) {
            quizSentencesView.setVisibility(View.GONE);
        }
        if (target != quizPicturesView && quizPicturesView != null && quizPicturesView.getVisibility() == View.VISIBLE) {
            quizPicturesView.setVisibility(View.GONE);
        }
        if (target != quizSRsView && quizSRsView != null && quizSRsView.getVisibility() == View.VISIBLE) {
            quizSRsView.setVisibility(View.GONE);
        }
        if (target != readAndClickView && readAndClickView != null && readAndClickView.getVisibility() == View.VISIBLE) {
            readAndClickView.setVisibility(View.GONE);
        }
        if (target != readAndSpeakView && readAndSpeakView != null && readAndSpeakView.getVisibility() == View.VISIBLE) {
            readAndSpeakView.setVisibility(View.GONE);
        }
        if (target != readAndSpeakClozeView && readAndSpeakClozeView != null && readAndSpeakClozeView.getVisibility() == View.VISIBLE) {
            readAndSpeakClozeView.setVisibility(View.GONE);
        }
        if (target != readAndClickClozeView && readAndClickClozeView != null && readAndClickClozeView.getVisibility() == View.VISIBLE) {
            readAndClickClozeView.setVisibility(View.GONE);
        }
        if (target != reviewPicturesView && reviewPicturesView != null && reviewPicturesView.getVisibility() == View.VISIBLE) {
            reviewPicturesView.setVisibility(View.GONE);
        }
        if (target != this.speechSRView && this.speechSRView != null && this.speechSRView.getVisibility() == View.VISIBLE) {
            this.speechSRView.setVisibility(View.GONE);
        }
        // Shows a reused view again. A view built after this call is visible from the start.
        if (target != null && target.getVisibility() != View.VISIBLE) {
            target.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a new content view at once when contentLayout is empty. Otherwise it waits 200 ms, so
     * the 100 ms removals that showOnly posted run first and the old view leaves before the new
     * one arrives.
     */
    private void addOverlay(final View view, final RelativeLayout.LayoutParams params) {
        if (contentLayout.getChildCount() == 0) {
            contentLayout.addView(view, params);
        } else {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentLayout.addView(view, params);
                }
            }, 200);
        }
    }

    /**
     * Centered image or video view with Previous and Next shown. Callers fill it straight away,
     * even when addOverlay delays the view's attachment.
     */
    private void showImageVideo() {
        showOnly(imageVideoView);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.setPreviousNextVisible(true);
        if (imageVideoView == null) {
            imageVideoView = new WeMSImageVideoView(getApplicationContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            addOverlay(imageVideoView, params);
        }
    }

    /**
     * Choice view for middle and review choice events. A right pick scores the event's full value.
     * A first wrong pick only counts a miss and resets the choices; a second wrong pick scores 0.
     * Either way, a Yes or No select event plays with type 1, whose end runs child steps or
     * advances. Without a select event, type 5 advances after 2000 ms.
     */
    private void showMiddleChoices() {
        showOnly(middleChoicesView);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.setPreviousNextVisible(true);
        if (middleChoicesView == null) {
            middleChoicesView = new WeMSMiddleChoicesView(getApplicationContext());
            middleChoicesView.setMiddleChoicesViewListener(new WeMSMiddleChoicesView.ChoiceListener() {
                @Override
                public void onChoiceSelected(int choice) {
                    // choice is the index of the picked item in the current event's item list,
                    // which the view was filled from.
                    WeGoLearnEventObject.LearnItem item = currentEvent.items.get(choice);
                    if (item.correct) {
                        currentEvent.total_score = currentEvent.scores;
                        saveEventScore(currentEvent, item.item);
                        app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
                        int reason = 0;
                        if (currentEvent.clickEvents.keySet().contains("click_" + (middleChoicesView.getWrong_num() + 1))) {
                            reason = currentEvent.clickEvents.get("click_" + (middleChoicesView.getWrong_num() + 1)).score;
                        }
                        if (currentEvent.selectEvents.containsKey("Yes")) {
                            WeGoSubEventObejct event = currentEvent.selectEvents.get("Yes");
                            playMainMedia(event.media_filename, event.start_time, event.stop_time, 1, false);
                        } else {
                            sendMessage(5, 2000);
                        }
                    } else {
                        app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                        // getWrong_num counts this view's misses on the current question, so the
                        // first miss earns one more try.
                        if (middleChoicesView.getWrong_num() == 0) {
                            middleChoicesView.setWrong_num(1);
                            middleChoicesView.scheduleReset();
                        } else {
                            // The second miss saves 0 together with the wrongly picked item.
                            currentEvent.total_score = 0;
                            saveEventScore(currentEvent, item.item);
                            if (currentEvent.selectEvents.containsKey("No")) {
                                WeGoSubEventObejct event = currentEvent.selectEvents.get("No");
                                playMainMedia(event.media_filename, event.start_time, event.stop_time, 1, false);
                            } else {
                                sendMessage(5, 2000);
                            }
                        }
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(middleChoicesView, params);
        }
    }

    /**
     * Builds the reading view over all of the script's events, not just the current one, and hides
     * the bottom bar. Tapping a sentence makes that event current and plays its audio with type 4.
     * Type 4's branch resets the view and runs the event's child steps, so a tap restarts practice
     * on that sentence.
     */
    private void showReadingSR() {
        showOnly(readingSRView);
        bottomView.setVisibility(View.INVISIBLE);
        if (readingSRView == null) {
            readingSRView = new WeMSReadingSRView(getApplicationContext());
            readingSRView.setSrViewListener(new WeMSReadingSRView.ReadingListener() {
                @Override
                public void onStatus(String status) {
                    navView.setRightText(status);
                }

                @Override
                public void onSentenceSelected(int index) {
                    // The tapped index is used directly as an event index, which relies on the
                    // view listing script.events in order.
                    currentEvent = script.events.get(index);
                    if (currentEvent.media_type.equalsIgnoreCase("audio") == true && systemMode == false) {
                        playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(readingSRView, params);
            readingSRView.setData(script.events, false);
        }
    }

    /**
     * Same tap behavior as the reading view, for dialogues. The bottom bar stays visible, but
     * without Previous and Next.
     */
    private void showDialogueReadingSR() {
        showOnly(dialogueReadingView);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.setPreviousNextVisible(false);
        if (dialogueReadingView == null) {
            dialogueReadingView = new WeMSDialogueReadingSRView(getApplicationContext());
            dialogueReadingView.setSrViewListener(new WeMSDialogueReadingSRView.ReadingListener() {
                @Override
                public void onStatus(String status) {
                    navView.setRightText(status);
                }

                @Override
                public void onSentenceSelected(int paragraph) {
                    currentEvent = script.events.get(paragraph);
                    if (currentEvent.media_type.equalsIgnoreCase("audio") && !systemMode) {
                        playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(dialogueReadingView, params);
            dialogueReadingView.setData(script.events);
        }
    }

    /**
     * Created once and reused. showCurrentEvent refills its items and picture for each event.
     */
    private void showDialogueInteractionSR() {
        showOnly(dialogueInteractionView);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.setPreviousNextVisible(true);
        if (dialogueInteractionView == null) {
            dialogueInteractionView = new WeMSDialogueInteractionSRView(getApplicationContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(dialogueInteractionView, params);
        }
    }

    /**
     * The recap view receives the event list only when it is created. showCurrentEvent then just
     * asks it to show the current entry.
     */
    private void showRecapReadingSR() {
        showOnly(recapReadingView);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.setPreviousNextVisible(true);
        if (recapReadingView == null) {
            recapReadingView = new WeMSRecapReadingSRView(getApplicationContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(recapReadingView, params);
            recapReadingView.setEvents(script.events);
        }
    }

    /**
     * Shared by vocabulary_listening and vocabulary_reading_sr. Unlike the other builders, it
     * resets the items and mode on every call, so switching between those two types re-renders the
     * list.
     */
    private void showVocabularyListening(String mode) {
        showOnly(vocabularyListeningView);
        bottomView.setVisibility(View.GONE);
        if (vocabularyListeningView == null) {
            vocabularyListeningView = new WeMSVocabularyListeningView(getApplicationContext());
            vocabularyListeningView.setListeningViewListener(new WeMSVocabularyListeningView.ListeningViewListener() {
                @Override
                public void onItemSelected(int index, int itemIndex) {
                    // A listening item plays its own clip. A reading item plays the event's clip.
                    // Both use type 4, whose vocabulary branch stops the animation and, for
                    // reading items only, locks touch and starts the child steps. advanceEvent
                    // later unlocks touch.
                    currentEvent = script.events.get(index);
                    if (currentEvent.type.equalsIgnoreCase("vocabulary_listening")) {
                        if (currentEvent.items.size() > itemIndex) {
                            WeGoLearnEventObject.LearnItem item = currentEvent.items.get(itemIndex);
                            if (item.media_type.equalsIgnoreCase("audio")) {
                                playMainMedia(item.media_filename, item.start_time, item.stop_time, 4, false);
                            }
                        }
                    } else if (currentEvent.type.equalsIgnoreCase("vocabulary_reading_sr")) {
                        playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                    }
                }

                @Override
                public void onRecordClick() {
                    onMicClicked();
                }

                @Override
                public void onTuneClick() {
                    onReplayClicked();
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(vocabularyListeningView, params);
        }
        vocabularyListeningView.setItemsWithMode(script.events, mode);
    }

    /**
     * Scores like the choice view and also adds to the running part total in the nav bar. For
     * example, with scores of 10, three right answers show 30.
     */
    private void showVocabularyQuizSentences() {
        showOnly(quizSentencesView);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.setPreviousNextVisible(false);
        if (quizSentencesView == null) {
            quizSentencesView = new WeMSVocabularyQuizSentencesView(getApplicationContext());
            quizSentencesView.setQuizSentencesViewListener(new WeMSVocabularyQuizSentencesView.QuizSentencesListener() {
                @Override
                public void onSentenceChosen(int index) {
                    WeGoLearnEventObject.LearnItem item = currentEvent.items.get(index);
                    if (item.correct) {
                        // Only a right answer adds to the total, so a question answered on the
                        // second try still earns the full value.
                        score += currentEvent.scores;
                        navView.setRightText("得分: " + score + "分");
                        currentEvent.total_score = currentEvent.scores;
                        saveEventScore(currentEvent, item.item);
                        app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
                        int reason = 0;
                        if (currentEvent.clickEvents.keySet().contains("click_" + (quizSentencesView.getWrong_num() + 1))) {
                            reason = currentEvent.clickEvents.get("click_" + (quizSentencesView.getWrong_num() + 1)).score;
                        }
                        if (currentEvent.selectEvents.containsKey("Yes")) {
                            WeGoSubEventObejct event = currentEvent.selectEvents.get("Yes");
                            playMainMedia(event.media_filename, event.start_time, event.stop_time, 1, false);
                        } else {
                            sendMessage(5, 2000);
                        }
                    } else {
                        app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                        if (quizSentencesView.getWrong_num() == 0) {
                            quizSentencesView.setWrong_num(1);
                            quizSentencesView.resetAfterDelay();
                        } else {
                            currentEvent.total_score = 0;
                            saveEventScore(currentEvent, item.item);
                            if (currentEvent.selectEvents.containsKey("No")) {
                                WeGoSubEventObejct event = currentEvent.selectEvents.get("No");
                                playMainMedia(event.media_filename, event.start_time, event.stop_time, 1, false);
                            } else {
                                sendMessage(5, 2000);
                            }
                        }
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(quizSentencesView, params);
        }
    }

    /**
     * The same flow as the sentence quiz, with pictures as the choices.
     */
    private void showVocabularyQuizPictures() {
        showOnly(quizPicturesView);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.setPreviousNextVisible(false);
        if (quizPicturesView == null) {
            quizPicturesView = new WeMSVocabularyQuizPicturesView(getApplicationContext());
            quizPicturesView.setQuizPicturesViewListener(new WeMSVocabularyQuizPicturesView.OnChoicePickedListener() {
                @Override
                public void onPicked(int choice) {
                    WeGoLearnEventObject.LearnItem item = currentEvent.items.get(choice);
                    if (item.correct) {
                        score += currentEvent.scores;
                        navView.setRightText("得分: " + score + "分");
                        currentEvent.total_score = currentEvent.scores;
                        saveEventScore(currentEvent, item.item);
                        app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
                        int reason = 0;
                        if (currentEvent.clickEvents.keySet().contains("click_" + (quizPicturesView.getWrong_num() + 1))) {
                            reason = currentEvent.clickEvents.get("click_" + (quizPicturesView.getWrong_num() + 1)).score;
                        }
                        if (currentEvent.selectEvents.containsKey("Yes")) {
                            WeGoSubEventObejct event = currentEvent.selectEvents.get("Yes");
                            playMainMedia(event.media_filename, event.start_time, event.stop_time, 1, false);
                        } else {
                            sendMessage(5, 2000);
                        }
                    } else {
                        app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                        if (quizPicturesView.getWrong_num() == 0) {
                            quizPicturesView.setWrong_num(1);
                            quizPicturesView.resetAfterDelay();
                        } else {
                            currentEvent.total_score = 0;
                            saveEventScore(currentEvent, item.item);
                            if (currentEvent.selectEvents.containsKey("No")) {
                                WeGoSubEventObejct event = currentEvent.selectEvents.get("No");
                                playMainMedia(event.media_filename, event.start_time, event.stop_time, 1, false);
                            } else {
                                sendMessage(5, 2000);
                            }
                        }
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(quizPicturesView, params);
        }
    }

    /**
     * The spoken-answer quiz has no tap listener. Its answers arrive through checkAnswer or
     * handleScore, depending on which speech path the child sr step chose.
     */
    private void showVocabularyQuizSRs() {
        showOnly(quizSRsView);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.setPreviousNextVisible(false);
        if (quizSRsView == null) {
            quizSRsView = new WeMSVocabularyQuizSRsView(getApplicationContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(quizSRsView, params);
        }
    }

    /**
     * onProgress reports the share of the answer filled in, and only 1.0 counts as right. A right
     * answer, or a second wrong one, moves on at once through type 1 when there is no select
     * event. A first wrong answer resets the view for one more try.
     */
    private void showReadAndClick() {
        showOnly(readAndClickView);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.setPreviousNextVisible(true);
        if (readAndClickView == null) {
            readAndClickView = new WeMSReadAndClickView(getApplicationContext());
            readAndClickView.setReadAndClickViewListener(new WeMSReadAndClickView.ReadAndClickListener() {
                @Override
                public void onProgress(float percent) {
                    // The type 1 branch skips its follow-up while paused is set, so it is cleared
                    // before any result is sent.
                    paused = false;
                    if (percent >= 1.0f) {
                        app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
                        currentEvent.total_score = currentEvent.scores;
                        saveEventScore(currentEvent, "");
                        if (currentEvent.selectEvents.containsKey("Yes")) {
                            WeGoSubEventObejct event = currentEvent.selectEvents.get("Yes");
                            playMainMedia(event.media_filename, event.start_time, event.stop_time, 1, false);
                        } else {
                            sendMessage(1, 0);
                        }
                    } else {
                        app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                        if (readAndClickView.getWrong_num() == 0) {
                            readAndClickView.setWrong_num(1);
                            readAndClickView.resetLater();
                        } else {
                            currentEvent.total_score = 0;
                            saveEventScore(currentEvent, "");
                            if (currentEvent.selectEvents.containsKey("No")) {
                                WeGoSubEventObejct event = currentEvent.selectEvents.get("No");
                                playMainMedia(event.media_filename, event.start_time, event.stop_time, 1, false);
                            } else {
                                sendMessage(1, 0);
                            }
                        }
                    }
                }

                @Override
                public void onAnswer(String answer) {
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(readAndClickView, params);
        }
    }

    /**
     * A share of 0.6 or more scores the full event value. Below that the score is pro rata, so 0.5
     * of 10 saves 5. Without a select event, both outcomes move on through type 1 after 3000 ms.
     */
    private void showReadAndClickCloze() {
        showOnly(readAndClickClozeView);
        bottomView.setVisibility(View.GONE);
        if (readAndClickClozeView == null) {
            readAndClickClozeView = new WeMSReadAndClickClozeView(getApplicationContext());
            readAndClickClozeView.setViewListener(new WeMSReadAndClickClozeView.ClozeListener() {
                @Override
                public void onScore(float percent, String answer) {
                    paused = false;
                    if (percent >= 0.6) {
                        app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
                        currentEvent.total_score = currentEvent.scores;
                        saveEventScore(currentEvent, answer);
                        if (currentEvent.selectEvents.containsKey("Yes")) {
                            WeGoSubEventObejct event = currentEvent.selectEvents.get("Yes");
                            playMainMedia(event.media_filename, event.start_time, event.stop_time, 1, false);
                        } else {
                            sendMessage(1, 3000);
                        }
                    } else {
                        app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                        currentEvent.total_score = percent * currentEvent.scores;
                        saveEventScore(currentEvent, answer);
                        if (currentEvent.selectEvents.containsKey("No")) {
                            WeGoSubEventObejct event = currentEvent.selectEvents.get("No");
                            playMainMedia(event.media_filename, event.start_time, event.stop_time, 1, false);
                        } else {
                            sendMessage(1, 3000);
                        }
                    }
                }

                @Override
                public void onProgress(String answer) {
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(readAndClickClozeView, params);
        }
    }

    /**
     * Speaking versions of the fill-in and sentence-forming tasks. Scoring comes through
     * handleScore, which shows the result in this view and offers one retry.
     */
    private void showReadAndSpeak() {
        showOnly(readAndSpeakView);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.setPreviousNextVisible(true);
        if (readAndSpeakView == null) {
            readAndSpeakView = new WeMSReadAndSpeakView(getApplicationContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(readAndSpeakView, params);
        }
    }

    /**
     * The view works one blank at a time. onNext gives the text to say and restarts the event's
     * child steps, whose sr step evaluates that text. advanceEvent calls notifyNext for the next
     * blank instead of leaving the event. onFinished scores the whole event like the click cloze.
     */
    private void showReadAndSpeakCloze() {
        showOnly(readAndSpeakClozeView);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.setPreviousNextVisible(true);
        if (readAndSpeakClozeView == null) {
            readAndSpeakClozeView = new WeMSReadAndSpeakClozeView(getApplicationContext());
            readAndSpeakClozeView.setViewListener(new WeMSReadAndSpeakClozeView.ClozeListener() {
                @Override
                public void onNext(String text) {
                    // speechText must be set before playChildEvent, because the sr branch for this
                    // view evaluates speechText.
                    speechText = text;
                    retryCount = 0;
                    currentEvent.currentChildIndex = -1;
                    playChildEvent();
                }

                @Override
                public void onFinished(float percent, String answer) {
                    if (percent >= 0.6) {
                        currentEvent.total_score = currentEvent.scores;
                        saveEventScore(currentEvent, answer);
                        if (currentEvent.selectEvents.containsKey("Yes")) {
                            WeGoSubEventObejct event = currentEvent.selectEvents.get("Yes");
                            playMainMedia(event.media_filename, event.start_time, event.stop_time, 1, false);
                        } else {
                            sendMessage(1, 3000);
                        }
                    } else {
                        currentEvent.total_score = percent * currentEvent.scores;
                        saveEventScore(currentEvent, answer);
                        if (currentEvent.selectEvents.containsKey("No")) {
                            WeGoSubEventObejct event = currentEvent.selectEvents.get("No");
                            playMainMedia(event.media_filename, event.start_time, event.stop_time, 1, false);
                        } else {
                            sendMessage(1, 3000);
                        }
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(readAndSpeakClozeView, params);
        }
    }

    /**
     * Menu of review pictures from the script's data menus. It is shown without the bottom bar,
     * and picking a picture loads that menu's questions.
     */
    private void showReviewPictures() {
        showOnly(reviewPicturesView);
        bottomView.setVisibility(View.GONE);
        if (reviewPicturesView == null) {
            reviewPicturesView = new WeMSReviewPicturesView(getApplicationContext());
            reviewPicturesView.setMenuListener(new WeMSReviewPicturesView.PictureListener() {
                @Override
                public void onPictureSelected(int index) {
                    WeGoLearnEventObject menuEvent = script.dataMenus.get(index);
                    // The script's event list is replaced in place by the chosen menu entry's
                    // multiple-choice list, and then those events start.
                    script.events.clear();
                    script.events.addAll(menuEvent.multipleChoicesList);
                    showNextEvent();
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(reviewPicturesView, params);
        }
    }

    /**
     * Built with the activity context, unlike the other views. Recording runs under a 60 s
     * countdown shown in the nav bar. onPlayVoice plays a saved take with stop -1, so it runs to
     * the end with no end message. Done moves on through type 1.
     */
    private void showSpeechSR() {
        showOnly(speechSRView);
        bottomView.setVisibility(View.GONE);
        if (speechSRView == null) {
            speechSRView = new WeMSSpeechSRView(this);
            speechSRView.setSrViewListener(new WeMSSpeechSRView.SpeechListener() {
                @Override
                public void onRecordStart() {
                    // After the last part, a tap on record is ignored.
                    if (finished) {
                        return;
                    }
                    currentEvent.currentChildIndex = -1;
                    // Every new take gets the full 60000 ms, even if an earlier take was cut
                    // short.
                    countdownMillisValue = 60000;
                    startRecordCountdown();
                    startRecording(false);
                }

                @Override
                public void onPlayVoice(String path) {
                    playMainMedia(path, 0, -1, 4, false);
                }

                @Override
                public void onDoneClicked() {
                    paused = false;
                    sendMessage(1, 0);
                }
            });
            // Initial countdown text, matching the 60000 ms the timer starts from.
            navView.setRightText("01:00");
            paused = false;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addOverlay(speechSRView, params);
        }
    }

    /**
     * Restarts the countdown thread if it was marked paused. The remaining time is kept, not
     * reset.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (countdownPaused) {
            countdownPaused = false;
            startRecordCountdown();
        }
    }

    /**
     * A new wake lock is taken on every resume and released in onPause. Playback interrupted by
     * onPause restarts here without forcing the current media to replay.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        // resume(false) restarts only what pauseAll recorded as interrupted. If nothing was
        // interrupted, nothing plays.
        if (paused) {
            resume(false);
        }
    }

    /**
     * Saves the part's study time so far in seconds: studyElapsed / 1000, or, while that is still
     * 0, the seconds since the part's answer time (a part loaded 40 s ago gives 40). Unlike
     * saveCurrentPartInfo it keeps partInfo, so later saves overwrite the value.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (partInfo != null && partInfo.getAnswerTime() > 0) {
            long duration = studyElapsed / 1000;
            if (duration <= 0) {
                duration = System.currentTimeMillis() / 1000 - partInfo.getAnswerTime();
            }
            partInfo.setTime(duration);
            partInfo.save();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        // pauseAll sets paused and the interrupted flags that onResume's resume reads.
        pauseAll();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log(tag, "onStop");
    }

    /**
     * Cancels pending requests, stops the timer looper and the main-thread callbacks, then
     * releases both players and both speech engines.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
        // quit discards the messages still queued on the timer looper, so none of them reaches a
        // player released below.
        timerThread.quit();
        timerHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (subPlayer != null) {
            subPlayer.release();
            subPlayer = null;
        }
        stopTimeout();
        // The recognizer is stopped and dropped only if it is still listening.
        if (recognizer != null && recognizer.isListening()) {
            recognizer.stopListening();
            recognizer = null;
        }
        if (evaluator != null) {
            evaluator.release();
        }
    }

    /**
     * Same as the nav bar's back button: stop and show the study time, then exit after 500 ms.
     */
    @Override
    public void onBackPressed() {
        if (studyTimer != null) {
            finishStudy(true);
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitLearn();
            }
        }, 500);
    }

    /**
     * The layout's next button loads the following part, like the nav bar's Next.
     */
    @Click(resName = "nextbtn")
    public void click(View v) {
        Logger.log(tag, "click");
        int viewID = v.getId();
        if (viewID == R.id.nextbtn) {
            prepareLoadPart(false, false);
        }
    }

    /**
     * Shared by every exit path: back, the done view, error dialogs and the timeout watcher
     * thread. It saves the part's time before finishing.
     */
    private void exitLearn() {
        stopTimeout();
        saveCurrentPartInfo();
        stopRecording();
        stopPlayers();
        OkHttpUtils.getInstance().cancelTag(this);
        finish();
        // The main screen's static instance, if still alive, is asked to sync once the lesson
        // closes.
        if (WeMainActivity.instance != null) {
            WeMainActivity.instance.startSync();
        }
    }

    /**
     * The play button passes its new state: playing resumes, stopping pauses everything.
     */
    private void togglePlayback(boolean play) {
        if (play) {
            resume(true);
        } else {
            pauseAll();
        }
    }

    private void onMicClicked() {
        startRecording(false);
    }

    private void onReplayClicked() {
        playReplay(false);
    }

    /**
     * Repeats the current segment by hand. It is ignored after the last part and while speech is
     * pending.
     */
    private void replayEvent() {
        if (finished == false && listening == false) {
            playCurrentMedia(false);
        }
    }

    /**
     * Ignored while the play button is disabled. It stops all media and speech, then shows the
     * previous event, never going below 0. paused is cleared so the new event's media can run and
     * its end message is acted on.
     */
    private void onPrevious() {
        if (bottomView.playBtn.isEnabled() == false) {
            return;
        }
        boolean currentPaused = paused;
        pauseAll();
        paused = false;
        bottomView.playBtn.setSelected(true);
        script.currentEventIndex--;
        if (script.currentEventIndex < 0) {
            script.currentEventIndex = 0;
        }
        showCurrentEvent(false);
    }

    /**
     * Ignored while the play button is disabled. During the opening prompts, Next ends them and
     * moves straight into the events.
     */
    private void onNext() {
        if (bottomView.playBtn.isEnabled() == false) {
            return;
        }
        if (script.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
            script.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent);
        }
        if (paused == false) {
            pauseAll();
        }
        paused = false;
        bottomView.playBtn.setSelected(true);
        // The index is not capped here. Past the last event, showCurrentEvent ends the part.
        script.currentEventIndex++;
        showCurrentEvent(false);
    }

    /**
     * Plays the span from start to stop of path on mediaPlayer and arranges for message type when
     * it ends. A new path is reset and prepared asynchronously, and PreparedListener and
     * resumeAfterSeek then seek, start and schedule the end. The same path only seeks, and
     * onSeekComplete continues from there. A stop of -1 plays to the end.
     */
    private void playMainMedia(String path, int start, int stop, int type, boolean audioOnly) {
        // Drops the pending end message of the previous segment, so it cannot fire in the middle
        // of this one.
        this.timerHandler.removeMessages(this.messageType);
        this.startTime = start;
        this.stopTime = stop;
        this.messageType = type;
        this.audioOnly = audioOnly;
        // A segment with no length fires its message at once without touching the player. For
        // example, start 3000 and stop 3000 send type at 0 ms.
        if (this.stopTime >= 0 && this.stopTime <= start) {
            this.sendMessage(type, 0);
            return;
        }
        // A null mediaPlayer also takes this branch and is used as it is, so callers create the
        // player before the first play.
        if (this.mediaPlayer == null || !this.mainPath.equalsIgnoreCase(path)) {
            this.mainPath = path;
            try {
                Logger.log(tag, "play:" + path);
                if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
                this.mediaPlayer.reset();
                this.mediaPlayer.setDataSource(path);
                // Audio plays clear any display left from a video. Video callers set the display
                // just before calling and pass true to keep it.
                if (!audioOnly) {
                    this.mediaPlayer.setDisplay((SurfaceHolder) null);
                }
                this.mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // While seeking is set, surfaceCreated ignores new surfaces. onSeekComplete clears it
            // and starts the player.
            this.seeking = true;
            this.mediaPlayer.seekTo(this.startTime);
            Logger.log(tag, "seek current");
        }
    }

    /**
     * The same pattern on subPlayer, which is created and wired on first use. Its seek completion
     * both schedules the end message for stop minus start and starts playback. For a replay's
     * 0-to-0 range, that message goes out at once.
     */
    public void playSubMedia(String path, int start, int stop, int type) {
        this.timerHandler.removeMessages(this.subMessageType);
        this.subStartTime = start;
        this.subStopTime = stop;
        this.subMessageType = type;
        if (this.subPlayer == null || !this.subPath.equalsIgnoreCase(path)) {
            this.subPath = path;
            try {
                Logger.log(tag, "subPlay:" + path + ",time:" + start + ",stop:" + stop);
                if (this.subPlayer == null) {
                    this.subPlayer = new MediaPlayer();
                    this.subPlayer.setOnPreparedListener(new PreparedListener());
                    this.subPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Only a replay of the learner's recording that was started as a child
                            // step moves the child chain on when it ends.
                            if (autoAdvance && subMessageType == 0 && subPath.equalsIgnoreCase(recordPath)) {
                                sendMessage(2, 0);
                            }
                            // Clearing subPath makes the next playSubMedia of this file prepare it
                            // again.
                            subPath = "";
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    });
                    this.subPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            // During the opening prompts, a finished seek clears paused so the
                            // prompt's type 8 end message is acted on.
                            if (systemMode) {
                                paused = false;
                            }
                            if (mp == subPlayer) {
                                Logger.log(tag, "sub onSeekComplete current_time" + mp.getCurrentPosition() + "message_type:" + subMessageType + ",sub seekTo start_time:" + subStartTime);
                                timerHandler.removeMessages(subMessageType);
                                sendMessage(subMessageType, subStopTime - subStartTime);
                                if (subPlayer.isPlaying() == false) {
                                    subPlayer.start();
                                }
                            }
                        }
                    });
                    this.subPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Logger.log(tag, "subMediaPlayer onError:" + what);
                            subPath = "";
                            return false;
                        }
                    });
                    this.subPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Logger.log(tag, "subMediaPlayer onInfo:" + what + ",extra:" + extra);
                            return false;
                        }
                    });
                }
                // Stops a prompt or recording still playing before the player is reset for the new
                // file.
                if (subPlayer != null && subPlayer.isPlaying()) {
                    subPlayer.stop();
                }
                subPlayer.reset();
                subPlayer.setDataSource(path);
                subPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The same file is only sought. The seek completion listener above schedules the end
            // and restarts playback.
            subPlayer.seekTo(subStartTime);
        }
    }

    /**
     * Stops both players on exit. Nothing plays again after this, because finish follows.
     */
    public void stopPlayers() {
        if (subPlayer != null) {
            subPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Passes the current event's file and stop time to whichever video view is visible, and stops
     * the interaction view's video.
     */
    private void syncMediaViews() {
        if (imageVideoView != null && imageVideoView.getVisibility() == View.VISIBLE) {
            imageVideoView.setVideoSource(currentEvent.media_filename, currentEvent.stop_time);
        }
        if (middleChoicesView != null && middleChoicesView.getVisibility() == View.VISIBLE) {
            middleChoicesView.setVideoSource(currentEvent.media_filename, currentEvent.stop_time);
        }
        if (dialogueInteractionView != null && dialogueInteractionView.getVisibility() == View.VISIBLE) {
            dialogueInteractionView.stopVideo();
        }
    }

    /**
     * Releases the video surfaces of the visible views before a part change. The views themselves
     * stay in place until showOnly removes them.
     */
    private void stopViews() {
        if (imageVideoView != null && imageVideoView.getVisibility() == View.VISIBLE) {
            imageVideoView.resetVideoSurfaces();
        }
        if (middleChoicesView != null && middleChoicesView.getVisibility() == View.VISIBLE) {
            middleChoicesView.releaseVideoSurface();
        }
        if (dialogueInteractionView != null && dialogueInteractionView.getVisibility() == View.VISIBLE) {
            dialogueInteractionView.stopVideo();
        }
    }

    /**
     * Does nothing while the parts overview is visible. Once a study timer exists, finishStudy
     * shows the elapsed time and calls loadPart 500 ms later with both flags false. So showOverview
     * and resume only reach loadPart before the first timer is created.
     */
    private void prepareLoadPart(final boolean showOverview, final boolean resume) {
        // A visible overview means a part is waiting to be chosen. Its own listeners call back
        // here when it closes.
        if (partsView.getVisibility() == View.VISIBLE) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resets the screen for a new part on the UI thread: score, done view, nav text,
                // cups, play button and voice overlay.
                stopViews();
                score = 0;
                doneView.setVisibility(View.GONE);
                navView.setRightText("");
                cupsScoreView.setVisibility(View.GONE);
                bottomView.playBtn.setSelected(false);
                voiceView.setVisibility(View.GONE);
                navView.setIndexCurrent(partIndex);
                // Clearing mainPath makes the next part's first clip prepare from scratch, even if
                // the file name repeats.
                mainPath = "";
                // Once a part has been loaded, partIndex is above 0, so every later call stops
                // playback, speech and recording and resets the player.
                if (partIndex > 0) {
                    pauseAll();
                    clearState();
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                }
                // After pauseAll: its stopSpeech shows a finished reading view's results again.
                resultLayout.setVisibility(View.GONE);
                // A prediction's result list and its Finish go with the part they were shown on.
                contentLayout.removeView(learnSpeechResultsView);
                bottomView.setReplyVisible(false);
            }
        });
        if (studyTimer != null) {
            finishStudy(false);
        } else {
            loadPart(showOverview, resume);
        }
    }

    private void loadPart(boolean showOverview, boolean resume) {
        Logger.log(tag, "getPartFromJsonFile:" + partIndex);
        try {
            // The previous part's time is saved before partInfo is replaced with the new part's
            // record.
            saveCurrentPartInfo();
            // Past the last part, the done view appears and finished is set. Until Retry clears it,
            // resume, speech, recording from the speech view and replay all return early.
            if (partIndex >= partList.size()) {
                app.playSystemAudio(14, null);
                finished = true;
                doneView.setVisibility(View.VISIBLE);
                return;
            }
            PartObject part = partList.get(partIndex);
            // The part's id names its files under lessonPath. For example, id 12 gives json12.txt
            // for the script and record12.mp3 for the learner's recording.
            srCategory = part.sr_category;
            partInfo = ContentEventInfo.getOtherData(part.partId, groupIdValue);
            // The part's start time in seconds. The time saves fall back to it while studyElapsed
            // is still 0.
            partInfo.setAnswerTime(System.currentTimeMillis() / 1000);
            recordPath = lessonPath + "/record" + part.partId + ".mp3";
            String json = Global.readFileContent(lessonPath + "/json" + part.partId + ".txt");
            Logger.log(tag, "json:" + json);
            // An empty script file skips the part: partIndex moves on and loading starts again. If
            // it was the last part, this reaches the done view.
            if (json.length() <= 0) {
                partIndex++;
                prepareLoadPart(showOverview, false);
                return;
            }
            JSONObject jsonObject = new JSONObject(json);
            // The script is built from the JSON, resolving its files against lessonPath and
            // tagging it with this session's group id. The background is taken from the script's
            // image file, or cleared.
            script = new WeGoLearnObject(jsonObject, lessonPath, groupIdValue);
            if (script.background_file_url.length() > 0) {
                backgroundLayout.setBackgroundDrawable(Drawable.createFromPath(script.background_file_url));
            } else {
                backgroundLayout.setBackgroundDrawable(null);
            }
            navView.setEnVisible(script.eng);
            // Incremented only after a successful parse. From here on, messages sent for this part
            // carry the new value.
            partIndex++;
            // With either flag, the part starts at once. Otherwise the parts overview opens and
            // waits for the learner.
            if (showOverview || resume) {
                if (this.mediaPlayer == null) {
                    initMediaPlayer();
                }
                showCurrentEvent(true);
                startPart();
            } else {
                showPartOverview(part);
            }
        } catch (Exception e) {
            // Any parse or file error is logged, and the screen stays as it was.
            Global.logException(e);
        }
    }

    /**
     * Creates a recognizer, starts a fresh study timer, and opens either the data menu or the
     * first event. The type 6 branch calls it from the timer thread, which is why the UI work is
     * posted.
     */
    private void startPart() {
        createRecognizer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startStudyTimer();
                partsView.setVisibility(View.GONE);
                // Parts with data menus start at the review picture menu instead of the event
                // list.
                if (script.dataMenus.size() > 0) {
                    showDataMenu();
                } else {
                    showNextEvent();
                }
            }
        });
    }

    /**
     * Pauses both players, pending speech and system audio, and records what was interrupted for
     * resume. A playing mediaPlayer sets pausedSub when it was showing video and pausedMain
     * otherwise. Removing the pending end message keeps the segment from advancing while paused.
     * resume later plays the segment again from its start.
     */
    public void pauseAll() {
        Logger.log(tag, "big pause");
        if (mediaPlayer != null && script != null) {
            Logger.log(tag, "suddenly pause:" + mediaPlayer.getCurrentPosition());
            if (mediaPlayer.isPlaying()) {
                if (audioOnly) {
                    pausedSub = true;
                } else {
                    pausedMain = true;
                }
                mediaPlayer.pause();
            }
        }
        if (subPlayer != null && subPlayer.isPlaying()) {
            subPlayer.pause();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bottomView.getVisibility() == View.VISIBLE) {
                    bottomView.playBtn.setSelected(false);
                }
            }
        });
        // Speech that was still waiting for a result is marked, so resume can evaluate the same
        // text again.
        if ((recognizer != null && recognizer.isListening()) || (evaluator != null && evaluator.isEvaluating())) {
            pausedSpeech = true;
        }
        stopSpeech();
        paused = true;
        this.listening = false;
        // Only the main segment's end message is removed. A pending subPlayer message stays
        // queued, but its branch skips the follow-up while paused.
        timerHandler.removeMessages(messageType);
        app.stopSystemAudio();
    }

    /**
     * Drops the current event's child progress and stops speech and recording before a part
     * change.
     */
    public void clearState() {
        if (currentEvent != null) {
            currentEvent.currentChildIndex = -1;
        }
        listening = false;
        stopSpeech();
        stopRecording();
    }

    /**
     * Checks in this order: an auto step chain restarts at its current child; interrupted main
     * audio plays again; interrupted video plays again if a surface exists; interrupted speech is
     * evaluated again with the same text. Otherwise, forceCurrent replays the current media.
     * Nothing happens after the last part or before a script loads.
     */
    public void resume(boolean forceCurrent) {
        if (finished || script == null) {
            return;
        }
        if (paused) {
            paused = false;
        }
        if (autoAdvance) {
            playChildEvent();
        } else if (pausedMain) {
            pausedMain = false;
            playMainMedia(mainPath, startTime, stopTime, messageType, false);
        } else if (pausedSub) {
            pausedSub = false;
            // Video is resumed only while a surface exists. With none, the flag is cleared and
            // nothing plays.
            if (surfaceHolder != null) {
                playMainMedia(mainPath, startTime, stopTime, messageType, true);
            }
        } else if (pausedSpeech) {
            pausedSpeech = false;
            startEvaluation(speechText, false);
        } else if (forceCurrent) {
            playCurrentMedia(false);
        }
    }

    /**
     * Only the first menu entry's type is checked. Both review types open the picture menu filled
     * from all entries.
     */
    private void showDataMenu() {
        WeGoLearnEventObject menuEvent = script.dataMenus.get(0);
        // Menu entries of any other type leave the screen as it is.
        if (menuEvent.type.equalsIgnoreCase("review_multipleChoices_click") || menuEvent.type.equalsIgnoreCase("review_multipleChoices_speak")) {
            showReviewPictures();
            reviewPicturesView.setData(script.dataMenus);
        }
    }

    /**
     * Plays the script's opening prompts one after another while the script is in the system
     * phase, then moves into the events. Outside that phase, it just shows the current event with
     * the content area clickable.
     */
    private void showNextEvent() {
        if (script.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
            // Taps on the content area are blocked while prompts play.
            contentLayout.setClickable(false);
            if (script.currentEventIndex < script.systems.size()) {
                systemPlaying = false;
                // Same record-file cleanup as showCurrentEvent, so a prompt at the marked index
                // also removes the last recording.
                if (script.currentEventIndex == recordIndex) {
                    deleteRecordFile();
                }
                overlayLayout.setVisibility(View.GONE);
                WeGoLearnEventObject event = script.systems.get(script.currentEventIndex);
                promptText.setText(event.text);
                if (event.media_type.equalsIgnoreCase("audio")) {
                    // Each prompt with audio plays on subPlayer with type 8. The type 8 branch
                    // moves to the next prompt and calls back here.
                    playSubMedia(event.media_filename, event.start_time, event.stop_time, 8);
                    return;
                }
            }
            // Once the prompts run out, or a prompt has no audio, the script switches to the event
            // phase and the current event is shown.
            contentLayout.setClickable(true);
            script.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent);
            showCurrentEvent(false);
        } else {
            contentLayout.setClickable(true);
            showCurrentEvent(false);
        }
    }

    /**
     * Shows the event at script.currentEventIndex in the view its type needs, and starts its media
     * or child steps. In system mode it only lays out the first event beneath the prompts. An
     * event whose child index is 0 or more resumes its child steps instead of starting over. Past
     * the last event, the part ends through showDataList.
     */
    private void showCurrentEvent(boolean autoStart) {
        systemPlaying = false;
        // recordIndex is one past the event whose recording last stopped. Reaching that next event
        // deletes the file, so replay cannot pick up the previous event's take. From the initial
        // 0, showing event 0 deletes any leftover file.
        if (script.currentEventIndex == recordIndex) {
            deleteRecordFile();
        }
        overlayLayout.setVisibility(View.GONE);
        // System mode needs both the system phase and an automatic start.
        this.systemMode = script.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem && autoStart;
        if (systemMode == false && partsView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (systemMode == false) {
            // Every event shown outside system mode resets the inactivity countdown to 126000 ms.
            // The watcher thread starts with the first such event.
            startTimeoutWatcher();
        }
        if ((script.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent) || systemMode == true) {
            if (script.currentEventIndex < script.events.size()) {
                if (systemMode == true) {
                    // In system mode the first event is shown regardless of the index, which
                    // counts prompts in that phase.
                    currentEvent = script.events.get(0);
                } else {
                    currentEvent = script.events.get(script.currentEventIndex);
                    promptText.setText(currentEvent.text);
                    // A child index of 0 or more means the event's child steps were left part way,
                    // and they continue from that step.
                    if (currentEvent.currentChildIndex >= 0) {
                        playChildEvent();
                        return;
                    }
                }
                // Listening passage: audio plays over the event's picture with type 1, so its end
                // runs child steps or advances.
                if (currentEvent.type.equalsIgnoreCase("passage_listening")) {
                    showImageVideo();
                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        imageVideoView.setImage(currentEvent.picture);
                        if (systemMode == false) {
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                        }
                    } else if (currentEvent.media_type.equalsIgnoreCase("video")) {
                        // Video plays directly only when the surface already exists. Otherwise the
                        // view receives the surface callback, and surfaceCreated starts the video
                        // through playEventMedia.
                        if (imageVideoView.videoSurface.getHolder().getSurface().isValid() == true) {
                            mediaPlayer.setDisplay(imageVideoView.videoSurface.getHolder());
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, systemMode == true ? -1 : currentEvent.stop_time, systemMode == true ? 0 : 1, true);
                        } else {
                            imageVideoView.setVideo(true, getSurfaceCallback(), currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time);
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("middle_multipleChoices")) {
                    showMiddleChoices();
                    middleChoicesView.setMiddleChoices(currentEvent);
                    // A parent video is passed with parent_start_time as both start and stop and
                    // type 11. For a non-negative time, playMainMedia sends type 11 at once, and
                    // that branch then plays the event's own audio or video.
                    if (currentEvent.parent_media_type.equalsIgnoreCase("video") && !currentEvent.parent_media_filename.equalsIgnoreCase("")) {
                        if (middleChoicesView.videoSurface.getHolder().getSurface().isValid()) {
                            mediaPlayer.setDisplay(middleChoicesView.videoSurface.getHolder());
                            playMainMedia(currentEvent.parent_media_filename, currentEvent.parent_start_time, currentEvent.parent_start_time, 11, true);
                        } else {
                            middleChoicesView.showVideo(true, getSurfaceCallback(), currentEvent.parent_media_filename, currentEvent.start_time, currentEvent.stop_time);
                        }
                    } else if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        if (systemMode == false) {
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                        }
                    } else if (currentEvent.media_type.equalsIgnoreCase("video")) {
                        if (middleChoicesView.videoSurface.getHolder().getSurface().isValid()) {
                            mediaPlayer.setDisplay(middleChoicesView.videoSurface.getHolder());
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, systemMode == true ? -1 : currentEvent.stop_time, systemMode == true ? 0 : 1, true);
                        } else {
                            middleChoicesView.showVideo(true, getSurfaceCallback(), currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time);
                        }
                    } else {
                        middleChoicesView.resetChoices();
                    }
                } else if (currentEvent.type.equalsIgnoreCase("reading_sr")) {
                    // The current sentence is highlighted. Its audio plays with type 4, whose end
                    // starts the child steps; without audio, the child steps start at once.
                    showReadingSR();
                    if (systemMode == false) {
                        retryCount = 0;
                        readingSRView.highlightSentence(script.currentEventIndex);
                        if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                        } else {
                            currentEvent.currentChildIndex = -1;
                            playChildEvent();
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("dialogue_reading_sr")) {
                    // Same as reading, with the dialogue view rendered before playback.
                    showDialogueReadingSR();
                    dialogueReadingView.render();
                    if (systemMode == false) {
                        retryCount = 0;
                        if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                        } else {
                            currentEvent.currentChildIndex = -1;
                            playChildEvent();
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("dialogue_interaction_sr")) {
                    // The interaction view gets the event's items and picture. Audio plays with
                    // type 4. Video plays only when the surface is already valid, since no surface
                    // callback is set up here. With neither, the child steps start.
                    showDialogueInteractionSR();
                    dialogueInteractionView.setData(currentEvent.items, currentEvent.picture);
                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        dialogueInteractionView.setPicture(currentEvent.picture);
                        if (systemMode == false) {
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                        }
                    } else if (currentEvent.media_type.equalsIgnoreCase("video")) {
                        if (dialogueInteractionView.videoSurface.getHolder().getSurface().isValid()) {
                            mediaPlayer.setDisplay(dialogueInteractionView.videoSurface.getHolder());
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, systemMode == true ? -1 : currentEvent.stop_time, systemMode == true ? 0 : 4, true);
                        }
                    } else if (systemMode == false) {
                        retryCount = 0;
                        currentEvent.currentChildIndex = -1;
                        playChildEvent();
                    }
                } else if (currentEvent.type.equalsIgnoreCase("recap_passage_reading_sr")) {
                    // Recap reading shows its current entry, then audio with type 4 or the child
                    // steps.
                    showRecapReadingSR();
                    recapReadingView.showCurrent();
                    if (systemMode == false) {
                        retryCount = 0;
                        if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                        } else {
                            currentEvent.currentChildIndex = -1;
                            playChildEvent();
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("recap_passage_repetition_sr")) {
                    // Repetition over a picture. The end of the audio reaches type 4's image
                    // branch, which starts the child steps for this type.
                    showImageVideo();
                    imageVideoView.setImage(currentEvent.picture);
                    if (systemMode == false) {
                        retryCount = 0;
                        if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                        } else {
                            currentEvent.currentChildIndex = -1;
                            playChildEvent();
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("vocabulary_listening")) {
                    // The vocabulary list starts no media. The learner taps items, and
                    // onItemSelected plays them.
                    showVocabularyListening(currentEvent.type);
                } else if (currentEvent.type.equalsIgnoreCase("vocabulary_reading_sr")) {
                    showVocabularyListening(currentEvent.type);
                } else if (currentEvent.type.equalsIgnoreCase("vocabulary_quiz_sentence")) {
                    // Quiz choices are filled, and then the question's audio plays with type 4,
                    // whose end resets the choices. Without audio, the choices reset at once.
                    showVocabularyQuizSentences();
                    quizSentencesView.setItems(currentEvent.items);
                    if (systemMode == false) {
                        if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                        } else {
                            quizSentencesView.resetChoices();
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("vocabulary_quiz_picture")) {
                    // The same as the sentence quiz, with picture choices.
                    showVocabularyQuizPictures();
                    quizPicturesView.setItems(currentEvent.items);
                    if (systemMode == false) {
                        if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                        } else {
                            quizPicturesView.resetItems();
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("vocabulary_quiz_sentence_sr")) {
                    // A spoken answer to a choice question. The child steps start at once, and
                    // their sr step evaluates the event's answer.
                    showVocabularyQuizSRs();
                    quizSRsView.showChoices(currentEvent.items, currentEvent.picture);
                    if (systemMode == false) {
                        retryCount = 0;
                        currentEvent.currentChildIndex = -1;
                        playChildEvent();
                    }
                } else if (currentEvent.type.equalsIgnoreCase("review_multipleChoices_click")) {
                    // Review by tapping uses the choice view and its scoring.
                    showMiddleChoices();
                    middleChoicesView.setMiddleChoices(currentEvent);
                    if (systemMode == false) {
                        if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                        } else {
                            middleChoicesView.resetChoices();
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("review_multipleChoices_speak")) {
                    // Review by speaking uses the spoken quiz view. The question's audio plays
                    // first with type 4 when it exists.
                    showVocabularyQuizSRs();
                    quizSRsView.showChoices(currentEvent.items, currentEvent.picture);
                    if (systemMode == false) {
                        retryCount = 0;
                        if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                        } else {
                            currentEvent.currentChildIndex = -1;
                            playChildEvent();
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("read_and_click_fill_in")) {
                    // Tap tasks start no media and wait for the view's onProgress.
                    showReadAndClick();
                    readAndClickView.setData(currentEvent.items, currentEvent.text, currentEvent.answer, currentEvent.type);
                } else if (currentEvent.type.equalsIgnoreCase("read_and_click_sentence_formation")) {
                    showReadAndClick();
                    readAndClickView.setData(currentEvent.items, currentEvent.text, currentEvent.answer, currentEvent.type);
                } else if (currentEvent.type.equalsIgnoreCase("read_and_speak_fill_in_sr")) {
                    // Spoken fill-in and sentence forming start their child steps at once.
                    showReadAndSpeak();
                    readAndSpeakView.setData(currentEvent.items, currentEvent.text, currentEvent.answer, currentEvent.type);
                    if (systemMode == false) {
                        retryCount = 0;
                        currentEvent.currentChildIndex = -1;
                        playChildEvent();
                    }
                } else if (currentEvent.type.equalsIgnoreCase("read_and_speak_sentence_formation_sr")) {
                    showReadAndSpeak();
                    readAndSpeakView.setData(currentEvent.items, currentEvent.text, currentEvent.answer, currentEvent.type);
                    if (systemMode == false) {
                        retryCount = 0;
                        currentEvent.currentChildIndex = -1;
                        playChildEvent();
                    }
                } else if (currentEvent.type.equalsIgnoreCase("read_and_speak_cloze_sr")) {
                    // notifyNext asks the view for its first blank. The view answers through
                    // onNext, which starts the child steps for that blank.
                    showReadAndSpeakCloze();
                    readAndSpeakClozeView.setData(currentEvent.items, currentEvent.text, currentEvent.answer);
                    if (systemMode == false) {
                        readAndSpeakClozeView.notifyNext();
                    }
                } else if (currentEvent.type.equalsIgnoreCase("read_and_click_cloze")) {
                    // The tap cloze waits for the view's onScore.
                    showReadAndClickCloze();
                    readAndClickClozeView.loadItems(currentEvent.items, currentEvent.text, currentEvent.answer, currentEvent.type);
                } else if (currentEvent.type.equalsIgnoreCase("speech_repetition_sr")) {
                    // Plays the prompt audio over the picture. Type 4's image branch then starts
                    // the repetition steps.
                    showImageVideo();
                    imageVideoView.setImage(currentEvent.picture);
                    if (currentEvent.media_type.equalsIgnoreCase("audio") && systemMode == false) {
                        playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                    }
                } else if (currentEvent.type.equalsIgnoreCase("speech")) {
                    // The speech view receives the event, the recording path and the part id.
                    // Recording starts from the view's own button.
                    showSpeechSR();
                    speechSRView.showContent(currentEvent, recordPath, partInfo.getPartId());
                }
            } else {
                // Past the last event, the script moves to its data-menu phase, and showDataList
                // decides whether the part ends.
                if (systemMode == false) {
                    script.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeDataMenu);
                }
                showDataList(systemMode);
            }
        } else {
            showDataList(autoStart);
        }
    }

    /**
     * Decides what follows the last event. Outside system mode, for any script type other than
     * DataList, a visible reading view shows its result panel and waits, and otherwise the next
     * part loads. A DataList script takes its current entry, or the first one in system mode.
     */
    private void showDataList(boolean autoStart) {
        systemMode = script.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem && autoStart;
        // showCurrentEvent has just set the data-menu phase, so a finished event list takes this
        // branch.
        if (script.scriptType != AppConstant.WeGoRootScriptType.WeGoRootScriptTypeDataList && systemMode == false) {
            if ((readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) || (dialogueReadingView != null && dialogueReadingView.getVisibility() == View.VISIBLE)) {
                resultLayout.setVisibility(View.VISIBLE);
                return;
            }
            prepareLoadPart(false, false);
        } else if (script.currentEventIndex < script.dataList.size()) {
            if (systemMode == true) {
                currentEvent = script.dataList.get(0);
            } else {
                currentEvent = script.dataList.get(script.currentEventIndex);
            }
            currentEvent.type.equalsIgnoreCase("vocabulary_look_listen");
        } else {
            if ((readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) || (dialogueReadingView != null && dialogueReadingView.getVisibility() == View.VISIBLE)) {
                resultLayout.setVisibility(View.VISIBLE);
                return;
            }
            prepareLoadPart(false, false);
        }
    }

    /**
     * Runs the child step at currentChildIndex, treating -1 as the first. Past the last step, it
     * sends type 1 at once. A record step records with auto-advance, a replay step plays the
     * recording, a repeat step replays the event's media with type 2, and an sr step evaluates or
     * recognizes speech. Each finished step reaches type 2 or type 9, which move to the next
     * child.
     */
    private void playChildEvent() {
        if (currentEvent == null) {
            return;
        }
        if (currentEvent.currentChildIndex == -1) {
            currentEvent.currentChildIndex = 0;
        }
        if (currentEvent.currentChildIndex >= currentEvent.childEvents.size()) {
            sendMessage(1, 0);
        } else {
            WeGoSubEventObejct subEvent = currentEvent.childEvents.get(currentEvent.currentChildIndex);
            // Step types are matched without regard to case. A type not listed here starts
            // nothing.
            if (subEvent.type.equalsIgnoreCase("record")) {
                startRecording(true);
            } else if (subEvent.type.equalsIgnoreCase("replay")) {
                playReplay(true);
            } else if (subEvent.type.equalsIgnoreCase("repeat")) {
                playCurrentMedia(true);
            } else if (subEvent.type.equalsIgnoreCase("sr")) {
                // Every sr step begins with one retry available.
                retryCount = 0;
                // The spoken quiz is judged against the event's answer. Dialogue interaction uses
                // free recognition, matched in checkAnswer. The speak cloze uses the blank's text.
                // All others use the answer, or the event text when the answer is empty.
                if (quizSRsView != null && quizSRsView.getVisibility() == View.VISIBLE) {
                    startEvaluation(currentEvent.answer, true);
                } else if (dialogueInteractionView != null && dialogueInteractionView.getVisibility() == View.VISIBLE) {
                    startRecognizeDelayed(true);
                } else if (readAndSpeakClozeView != null && readAndSpeakClozeView.getVisibility() == View.VISIBLE) {
                    startEvaluation(speechText, true);
                } else if (currentEvent.answer.length() > 0) {
                    startEvaluation(currentEvent.answer, true);
                } else {
                    startEvaluation(currentEvent.text, true);
                }
            } else if (subEvent.type.equalsIgnoreCase("mouth")) {
            }
        }
    }

    /**
     * Plays the current event's media once a video surface exists, choosing by event type.
     * Look-and-listen types play only a pending click_N sub event. In system mode, segments run to
     * the end with type 0. Otherwise the end sends type 1 or 4, and a choice event's parent video
     * goes through type 11.
     */
    private void playEventMedia(WeGoLearnEventObject event) {
        if (event.type.equalsIgnoreCase("vocabulary_look_listen") || event.type.equalsIgnoreCase("vocabulary_look_and_repeat") || event.type.equalsIgnoreCase("word_repetition_sr")) {
            // Nothing plays unless a click is pending and the event has a click_N entry for
            // clickIndex.
            if (clickPending == true && event.clickEvents.keySet().contains("click_" + clickIndex)) {
                clickPending = false;
                WeGoSubEventObejct subevent = event.clickEvents.get("click_" + clickIndex);
                if (systemMode == true) {
                    playMainMedia(subevent.media_filename, subevent.start_time, -1, 0, true);
                } else {
                    playMainMedia(subevent.media_filename, subevent.start_time, subevent.stop_time, 1, true);
                }
            }
        } else if (event.type.equalsIgnoreCase("phonic_letter_listen")) {
            if (clickPending == true && event.clickEvents.keySet().contains("click_" + clickIndex)) {
                clickPending = false;
                WeGoSubEventObejct subevent = event.clickEvents.get("click_" + clickIndex);
                if (systemMode == true) {
                    playMainMedia(subevent.media_filename, subevent.start_time, -1, 0, true);
                } else {
                    playMainMedia(subevent.media_filename, subevent.start_time, subevent.stop_time, 1, true);
                }
            }
        } else if (event.type.equalsIgnoreCase("middle_multipleChoices")) {
            // The parent video takes precedence over the event's own media. The type 11 branch
            // then plays the event's own media.
            if (event.parent_media_type.equalsIgnoreCase("video") && !event.parent_media_filename.equalsIgnoreCase("")) {
                if (systemMode == true) {
                    playMainMedia(event.parent_media_filename, event.parent_start_time, event.parent_start_time, 11, true);
                } else {
                    playMainMedia(event.parent_media_filename, event.parent_start_time, event.parent_start_time, 11, true);
                }
            } else {
                if (systemMode == false) {
                    playMainMedia(event.media_filename, event.start_time, event.stop_time, 4, true);
                } else {
                    playMainMedia(event.media_filename, event.start_time, -1, 0, true);
                }
            }
        } else if (event.type.equalsIgnoreCase("dialogue_interaction_sr")) {
            if (systemMode == true) {
                playMainMedia(event.media_filename, event.start_time, -1, 0, true);
            } else {
                playMainMedia(event.media_filename, event.start_time, event.stop_time, 4, true);
            }
        } else {
            if (systemMode == true) {
                playMainMedia(event.media_filename, event.start_time, -1, 0, true);
            } else {
                playMainMedia(event.media_filename, event.start_time, event.stop_time, 1, true);
            }
        }
    }

    /**
     * One instance is shared by all video views through getSurfaceCallback. A surface created
     * while a seek is in progress is ignored. Otherwise the callback binds the display and starts
     * either the pending child sub event or the current event's media.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.log(tag, "surfaceCreated");
            // During a seek, onSeekComplete starts the player on whatever display is bound, so the
            // new surface is not bound here.
            if (seeking) {
                return;
            }
            surfaceHolder = holder;
            mediaPlayer.setDisplay(surfaceHolder);
            if (surfaceSeekPending) {
                surfaceSeekPending = false;
                WeGoSubEventObejct subevent = currentEvent.childEvents.get(currentEvent.currentChildIndex);
                if (systemMode == true) {
                    playMainMedia(subevent.media_filename, subevent.start_time, -1, 0, true);
                } else {
                    playMainMedia(subevent.media_filename, subevent.start_time, subevent.stop_time, 2, true);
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
            // resume checks surfaceHolder before replaying interrupted video, so a destroyed
            // surface stops that replay.
            surfaceHolder = null;
        }

    }

    /**
     * Detaches the current display before a view receives a new surface. The callback attaches the
     * new one once the surface exists.
     */
    private SurfaceCallback getSurfaceCallback() {
        mediaPlayer.setDisplay(null);
        if (surfaceCallback == null) {
            surfaceCallback = new SurfaceCallback();
        }
        return surfaceCallback;
    }

    /**
     * Every timed step goes through here. arg1 carries partIndex, so the handler drops messages
     * left over from an earlier part. A delay of 0 or less sends at once.
     */
    private void sendMessage(int type, int delay) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.arg1 = partIndex;
        if (delay <= 0) {
            timerHandler.sendMessage(msg);
        } else {
            timerHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Handles all end-of-segment and step messages on a background looper. Branches that change
     * views post to mainHandler. Types 6 and 7 call startPart and stopRecording directly on this
     * thread.
     */
    private void initTimerThread() {
        timerThread = new HandlerThread("timer-coming");
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A message stamped with another part's index is dropped. After the next part
                // loads, partIndex has moved on, so this part's queued messages do nothing.
                if (msg.arg1 != partIndex) {
                    return;
                }
                // Type 1 ends a segment that completes an event. The main player pauses, and
                // unless paused: a reading view advances to its next sentence, a speak cloze
                // leaves the event, and any other event runs its child steps from the first or
                // advances.
                if (msg.what == 1) {
                    mediaPlayer.pause();
                    if (!paused) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) {
                                    advanceEvent();
                                } else if (readAndSpeakClozeView != null && readAndSpeakClozeView.getVisibility() == View.VISIBLE) {
                                    script.currentEventIndex++;
                                    currentEvent.currentChildIndex = -1;
                                    showCurrentEvent(false);
                                } else {
                                    if (currentEvent.childEvents != null && currentEvent.childEvents.size() > 0) {
                                        currentEvent.currentChildIndex = 0;
                                        playChildEvent();
                                    } else {
                                        advanceEvent();
                                    }
                                }
                            }
                        });
                    }
                } else if (msg.what == 8) {
                    // Type 8 ends an opening prompt. Unless paused, and while still in the system
                    // phase, the next prompt starts.
                    subPlayer.pause();
                    if (!paused) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (script.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
                                    script.currentEventIndex++;
                                    showNextEvent();
                                }
                            }
                        });
                    }
                } else if (msg.what == 4) {
                    // Type 4 ends an event's introductory audio, and the visible view decides what
                    // follows. Reading, dialogue, recap, interaction and repetition views reset
                    // and run the child steps from the first. Choice quizzes reset their choices.
                    // The vocabulary list stops its animation.
                    mediaPlayer.pause();
                    if (!paused) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (middleChoicesView != null && middleChoicesView.getVisibility() == View.VISIBLE) {
                                    middleChoicesView.resetChoices();
                                } else if (readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) {
                                    retryCount = 0;
                                    readingSRView.onReset();
                                    currentEvent.currentChildIndex = -1;
                                    playChildEvent();
                                } else if (dialogueReadingView != null && dialogueReadingView.getVisibility() == View.VISIBLE) {
                                    retryCount = 0;
                                    dialogueReadingView.onReset();
                                    currentEvent.currentChildIndex = -1;
                                    playChildEvent();
                                } else if (dialogueInteractionView != null && dialogueInteractionView.getVisibility() == View.VISIBLE) {
                                    retryCount = 0;
                                    currentEvent.currentChildIndex = -1;
                                    playChildEvent();
                                } else if (recapReadingView != null && recapReadingView.getVisibility() == View.VISIBLE) {
                                    retryCount = 0;
                                    recapReadingView.onAutoAdvance();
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
                } else if (msg.what == 2) {
                    // Type 2 ends a child step. It runs even while paused, pausing a still-playing
                    // main player and then starting the next child, or advancing past the last
                    // one.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentEvent.currentChildIndex++;
                            if (currentEvent.currentChildIndex < currentEvent.childEvents.size()) {
                                playChildEvent();
                            } else {
                                advanceEvent();
                            }
                        }
                    });
                } else if (msg.what == 3) {
                    // Type 3 continues after a replayed segment: the next prompt in the system
                    // phase, or the current event's child steps or the next event in the event
                    // phase.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (script.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
                                script.currentEventIndex++;
                                showNextEvent();
                            } else if (script.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent) {
                                currentEvent = script.events.get(script.currentEventIndex);
                                if (currentEvent.childEvents != null && currentEvent.childEvents.size() > 0) {
                                    currentEvent.currentChildIndex = 0;
                                    playChildEvent();
                                } else {
                                    advanceEvent();
                                }
                            }
                        }
                    });
                } else if (msg.what == 5) {
                    // Type 5 follows a scored choice without a select event, after the 2000 ms
                    // delay.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            advanceEvent();
                        }
                    });
                } else if (msg.what == 6) {
                    // Type 6 starts the loaded part. startPart posts its own UI work to the main
                    // thread.
                    startPart();
                } else if (msg.what == 7) {
                    // Type 7 stops a running recording from the voice close buttons, 500 ms after
                    // the tap.
                    stopRecording();
                } else if (msg.what == 9) {
                    // Type 9 follows a scored speech attempt, after scheduleAdvance's 1000 ms
                    // delay.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            advanceChildOrNext();
                        }
                    });
                } else if (msg.what == 10) {
                    // Type 10 starts free recognition, reading autoAdvance as it stands when the
                    // message arrives.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startRecognizer(autoAdvance);
                        }
                    });
                } else if (msg.what == 11) {
                    // Type 11 follows a choice event's parent video and plays the event's own
                    // audio, or its video if a surface exists. Without either, the choices simply
                    // reset.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            if (middleChoicesView != null && middleChoicesView.getVisibility() == View.VISIBLE) {
                                if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                                    playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                                } else if (currentEvent.media_type.equalsIgnoreCase("video")) {
                                    if (middleChoicesView.videoSurface.getHolder().getSurface().isValid()) {
                                        mediaPlayer.setDisplay(middleChoicesView.videoSurface.getHolder());
                                        playMainMedia(currentEvent.media_filename, currentEvent.start_time, systemMode == true ? -1 : currentEvent.stop_time, systemMode == true ? 0 : 1, true);
                                    } else {
                                        middleChoicesView.showVideo(true, getSurfaceCallback(), currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time);
                                    }
                                } else {
                                    middleChoicesView.resetChoices();
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Moves past the current event. The vocabulary list keeps one event for all its items, so it
     * only resets the timeout and unlocks touch. The speak cloze asks its view for the next blank.
     * Any other view moves the script index on and shows the next event.
     */
    private void advanceEvent() {
        if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
            resetTimeout();
            currentEvent.currentChildIndex = -1;
            vocabularyListeningView.unlockTouch();
        } else if (readAndSpeakClozeView != null && readAndSpeakClozeView.getVisibility() == View.VISIBLE) {
            // The cloze view stays on this event. notifyNext either reports the next blank through
            // onNext or finishes through onFinished.
            currentEvent.currentChildIndex = -1;
            readAndSpeakClozeView.notifyNext();
        } else {
            // The child index is cleared so that, if the learner returns to this event later, its
            // steps start from the first.
            script.currentEventIndex++;
            currentEvent.currentChildIndex = -1;
            showCurrentEvent(false);
        }
    }

    /**
     * Starts scoring speech against text. It refuses after the last part or while the main player
     * is playing, so a prompt finishes before listening starts. autoAdvanceIn records whether the
     * result should move to the next child step. The evaluator is created once and reused, and its
     * results arrive in evaluatorListener.
     */
    private void startEvaluation(final String text, boolean autoAdvanceIn) {
        if (finished || (mediaPlayer != null && mediaPlayer.isPlaying())) {
            return;
        }
        if (paused) {
            paused = false;
        }
        // Set before the evaluator starts, because handleScore, advanceChildOrNext and the retries
        // read it.
        autoAdvance = autoAdvanceIn;
        listening = true;
        app.playRawSound(AppConstant.WeGoSoundRes.beforeVoiceSound);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultLayout.setVisibility(View.GONE);
                if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                    voiceView.setVisibility(View.VISIBLE);
                    voiceView.setWaveVisible(false);
                    voiceView.setWaveActive(true, true);
                } else if (readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) {
                    voiceView.setVisibility(View.VISIBLE);
                    voiceView.setWaveVisible(false);
                    voiceView.setWaveActive(true, true);
                } else {
                    bottomView.setVoiceMode(true, true);
                }
            }
        });

        speechText = text;
        // The evaluator is created on first use with the application context and kept until
        // onDestroy releases it.
        if (evaluator == null) {
            evaluator = new WeSpeechEvaluator(getApplicationContext());
        }
        evaluator.startEvaluating(speechText, WeApplication.currentUser.getSr_provider(), srCategory, evaluatorListener);
    }

    /**
     * Stops both speech engines and hides the listening UI. A finished reading or dialogue view
     * then shows its result panel again.
     */
    private void stopSpeech() {
        if (evaluator != null && evaluator.isEvaluating()) {
            evaluator.stopEvaluating();
        }
        if (recognizer != null) {
            recognizer.stopListening();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                    voiceView.setVisibility(View.GONE);
                    voiceView.setWaveVisible(false);
                    voiceView.setWaveActive(false, false);
                } else if (readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) {
                    voiceView.setVisibility(View.GONE);
                    voiceView.setWaveVisible(false);
                    voiceView.setWaveActive(false, false);
                } else {
                    bottomView.setVoiceMode(false, false);
                }

                // A reading view that has covered every sentence keeps its results visible after
                // each stop.
                if ((readingSRView != null && readingSRView.getVisibility() == View.VISIBLE && readingSRView.finished == true) || (dialogueReadingView != null && dialogueReadingView.getVisibility() == View.VISIBLE && dialogueReadingView.finished == true)) {
                    resultLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Scores one spoken attempt against a pass mark above 60. The first attempt at 60 or below
     * plays the error sound, shows the score in the current view, and evaluates the same text
     * again after 1000 ms without saving. Otherwise, a score above 60 gets the full value and any
     * other score gets 0; the result is saved with the recognized text, and scheduleAdvance moves
     * on. For example, 60 then 72 saves the full value, and 40 then 50 saves 0.
     */
    private void handleScore(final int score, final String text) {
        if (score <= 60 && retryCount == 0) {
            app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
            retryCount = 1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (readAndSpeakView != null && readAndSpeakView.getVisibility() == View.VISIBLE) {
                        readAndSpeakView.showResult(text, score);
                        readAndSpeakView.scheduleReset();
                    } else if (readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) {
                        readingSRView.onResult(score, false);
                        readingSRView.scheduleReset();
                    } else if (dialogueReadingView != null && dialogueReadingView.getVisibility() == View.VISIBLE) {
                        dialogueReadingView.onResult(score, false);
                        dialogueReadingView.scheduleReset();
                    } else if (recapReadingView != null && recapReadingView.getVisibility() == View.VISIBLE) {
                        recapReadingView.recordScore(score, false);
                        recapReadingView.scheduleAutoAdvance();
                    } else if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                        vocabularyListeningView.setScore(score);
                    }
                }
            });
            // The retry reuses autoAdvance, so a child-step attempt still moves the chain on after
            // the second result.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startEvaluation(speechText, autoAdvance);
                }
            }, 1000);
            return;
        }
        lastScore = score;
        // A score of exactly 60 counts as a failure.
        if (score <= 60) {
            currentEvent.total_score = 0;
            app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
        } else {
            currentEvent.total_score = currentEvent.scores;
            app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
        }
        saveEventScore(currentEvent, text);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readAndSpeakView != null && readAndSpeakView.getVisibility() == View.VISIBLE) {
                    readAndSpeakView.showResult(text, score);
                } else if (readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) {
                    readingSRView.onResult(score, true);
                    // While the reading view is in review mode, the result is only shown and
                    // nothing advances.
                    if (readingSRView.reviewing) {
                        return;
                    }
                } else if (dialogueReadingView != null && dialogueReadingView.getVisibility() == View.VISIBLE) {
                    dialogueReadingView.onResult(score, true);
                    if (dialogueReadingView.reviewing) {
                        return;
                    }
                } else if (recapReadingView != null && recapReadingView.getVisibility() == View.VISIBLE) {
                    recapReadingView.recordScore(score, true);
                } else if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                    vocabularyListeningView.setScore(score);
                } else if (readAndSpeakClozeView != null && readAndSpeakClozeView.getVisibility() == View.VISIBLE) {
                    readAndSpeakClozeView.setScore(score);
                } else if (quizSRsView != null && quizSRsView.getVisibility() == View.VISIBLE
                        && currentEvent.type.equalsIgnoreCase("vocabulary_quiz_sentence_sr")) {
                    // The spoken quiz adds the full value to the running total only above 60, for
                    // example 10 points for a score of 75.
                    WeMSLearnActivity.this.score = WeMSLearnActivity.this.score + (score > 60 ? currentEvent.scores : 0);
                    navView.setRightText("得分: " + WeMSLearnActivity.this.score + "分");
                    quizSRsView.setItemBackGroud(score > 60);
                }
                // Every view except a reviewing reading view moves on 1000 ms after the result.
                scheduleAdvance();
            }
        });
    }

    /**
     * Reached through type 9 after a result. For an sr child step, it clears autoAdvance and runs
     * the next child or leaves the event. For a manual attempt, it sends type 1, which handles the
     * event's end.
     */
    private void advanceChildOrNext() {
        if (autoAdvance) {
            autoAdvance = false;
            currentEvent.currentChildIndex++;
            if (currentEvent.currentChildIndex < currentEvent.childEvents.size()) {
                playChildEvent();
            } else {
                advanceEvent();
            }
        } else {
            sendMessage(1, 0);
        }
    }

    /**
     * Sends type 9 after 1000 ms, leaving the result sound and view on screen before the next
     * step.
     */
    private void scheduleAdvance() {
        int delay = 1000;
        if (lastScore <= 80 && (lastScore < 60 || lastScore > 80) && lastScore < 60) {
            int currentScore = lastScore;
        }
        sendMessage(9, delay);
    }

    /**
     * Plays the cue sound, then starts the recognizer 200 ms later through type 10. It is ignored
     * after the last part.
     */
    private void startRecognizeDelayed(boolean autoAdvance) {
        if (finished) {
            return;
        }
        this.autoAdvance = autoAdvance;
        app.playRawSound(AppConstant.WeGoSoundRes.beforeVoiceSound);
        sendMessage(10, 200);
    }

    private List<String> speechResults = new ArrayList<>();

    /**
     * Free recognition, used where the words are matched against several texts or handed to the
     * speech view. It clears earlier words, refuses while the main player plays, and starts the
     * recognizer with parameters reset for US English. Results collect in speechResults, and the
     * session ends in checkAnswer.
     */
    private void startRecognizer(boolean autoAdvanceIn) {
        if (finished || (mediaPlayer != null && mediaPlayer.isPlaying()) == true) {
            return;
        }
        speechResults.clear();
        listening = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomView.setVoiceMode(true, false);
            }
        });
        if (recognizer == null) {
            createRecognizer();
        }
        // Passing null for params clears settings left from an earlier session before the new ones
        // are set.
        recognizer.setParameter("params", null);
        recognizer.setParameter("record_force_stop", "true");// 强制停止录音
        recognizer.setParameter("domain", "iat");
        recognizer.setParameter("language", "en_us");
        recognizer.setParameter("accent", "mandarin");
        // The speech view's attempts are also saved as WAV at the view's path, so the view can
        // play them back.
        if (this.currentEvent.type.equalsIgnoreCase("speech")) {
            recognizer.setParameter("audio_format", "wav");
            recognizer.setParameter("asr_audio_path", speechSRView.getWavFilePath());
            recognizer.setParameter("asr_ptt", "1");
            // Silence limits of 4000 ms before speech starts and 1000 ms after it ends end the
            // session automatically.
            recognizer.setParameter("vad_bos", "4000");
            recognizer.setParameter("vad_eos", "1000");
        } else {
            recognizer.setParameter("asr_ptt", "1");
            recognizer.setParameter("vad_bos", "4000");
            recognizer.setParameter("vad_eos", "1000");
        }
        recognizer.startListening(recognizerListener);
    }

    /**
     * startPart calls this for every part, replacing the recognizer. startRecognizer creates one
     * only if none exists.
     */
    private void createRecognizer() {
        // 初始化识别对象
        recognizer = SpeechRecognizer.createRecognizer(this, null);
    }

    /**
     * Index of the event after the one whose recording last stopped. showCurrentEvent and
     * showNextEvent delete the recording on reaching it.
     */
    int recordIndex = 0;

    /**
     * Removes this part's recording file, so a later replay finds nothing from an earlier event.
     */
    private void deleteRecordFile() {
        Global.deleteFile(recordPath);
    }

    /**
     * Callbacks of the speech evaluator. Volume drives the visible voice meter. Results and errors
     * are ignored once listening has ended, and results also while the screen is paused or the
     * main player is playing.
     */
    private WeSpeechEvaluator.SpeechEvaluatorListener evaluatorListener = new WeSpeechEvaluator.SpeechEvaluatorListener() {
        @Override
        public void onVolumeChanged2(final int volume) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                        voiceView.setVolume(volume);
                    } else {
                        if (readingSRView != null && readingSRView.getVisibility() == View.VISIBLE) {
                            voiceView.setVolume(volume);
                        } else {
                            bottomView.setVolume(volume);
                        }
                    }
                }
            });
        }

        @Override
        public void onBeginOfSpeech2() {
            Logger.log(tag, "onBeginOfSpeech");
        }

        @Override
        public void onEndOfSpeech2() {

        }

        @Override
        public void onError2(int code, String message) {
            // Errors after listening ended, or while a prompt plays, are not acted on.
            if (listening == false || (mediaPlayer != null && mediaPlayer.isPlaying())) {
                return;
            }
            // The three listed codes open a dialog whose button exits the lesson. Any other error
            // plays system prompt 22 on the first failure and 23 on later ones, then evaluates the
            // same text again when the prompt finishes.
            if (code == 11201) {
                showErrorDialog("语音识别错误", message);
            } else if (code == 923011 || code == 20006) {
                showErrorDialog("缺少录音权限或者麦克风可能被占用", "请在设置中确认录音权限是否打开;或者关闭后台正在使用麦克风的应用,或者重启手机");
            } else {
                if (!mediaPlayer.isPlaying()) {
                    if (retryCount == 0) {
                        retryCount = 1;
                        app.playSystemAudio(22, new WeApplication.PlaybackCallback() {
                            @Override
                            public void onFinished() {
                                // The retry is skipped if the evaluator has been cleared before
                                // the prompt ends.
                                if (evaluator == null) {
                                    return;
                                }
                                evaluator.startEvaluating(speechText, WeApplication.currentUser.getSr_provider(), srCategory, evaluatorListener);
                            }
                        });
                    } else {
                        app.playSystemAudio(23, new WeApplication.PlaybackCallback() {
                            @Override
                            public void onFinished() {
                                if (evaluator == null) {
                                    return;
                                }
                                evaluator.startEvaluating(speechText, WeApplication.currentUser.getSr_provider(), srCategory, evaluatorListener);
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onResultText(String text, int score) {
            // A result is used only once: listening is cleared before handleScore runs.
            if (paused || listening == false || (mediaPlayer != null && mediaPlayer.isPlaying())) {
                return;
            }
            listening = false;
            handleScore(score, text);
        }

        @Override
        public void onResultReady() {
            // The evaluator reports that its result is ready, and the listening UI is closed.
            stopSpeech();
        }

        // Shows the prediction list over the content, hands the score to the word list or the
        // speak-cloze, and reveals the replay button. onFinishClick removes the list and advances.
        @Override
        public void onPredictionResults(final List<ChoiceOption> results, final int score) {
            if (paused || listening == false || (mediaPlayer != null && mediaPlayer.isPlaying())) {
                return;
            }
            listening = false;
            // A prediction score of 60 or below saves 0, and any higher score saves the full
            // value, with no retry.
            if (score <= 60) {
                app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
            } else {
                app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
            }
            currentEvent.total_score = score <= 60 ? 0 : currentEvent.scores;
            saveEventScore(currentEvent, "");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (learnSpeechResultsView == null) {
                        learnSpeechResultsView = new WeLearnSpeechResultsView(getApplicationContext());
                    }
                    // Removing first keeps the reused list from being added twice, since a view
                    // cannot be added while it already has a parent.
                    contentLayout.removeView(learnSpeechResultsView);
                    contentLayout.addView(learnSpeechResultsView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    learnSpeechResultsView.setResults(results);
                    if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                        vocabularyListeningView.setScore(score);
                    } else if (readAndSpeakClozeView != null && readAndSpeakClozeView.getVisibility() == View.VISIBLE) {
                        readAndSpeakClozeView.setScore(score);
                    }
                    bottomView.setVisibility(View.VISIBLE);
                    bottomView.setReplyVisible(true);
                }
            });
        }
    };
    /**
     * Recognized words last matched in checkAnswer, saved as the learner's answer.
     */
    private String answerText = "";
    /**
     * Callbacks of the recognizer. Words arrive in parts, and the last part triggers checkAnswer.
     * Errors either end the attempt or restart listening.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            Logger.log(tag, "onBeginOfSpeech");

        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(final RecognizerResult results, final boolean isLast) {
            // Partial results are dropped while paused, after listening ends, or while the main
            // player plays.
            if (paused || listening == false || (mediaPlayer != null && mediaPlayer.isPlaying())) {
                return;
            }
            Logger.log(tag, "EvaluatorResult" + results.getResultString());
            final String resultText = results.getResultString();
            // JSON parsing and word collection run on the timer thread. Only the final check goes
            // back to the UI thread.
            timerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(resultText);

                        // ws JSONArray
                        if (json.has("ws")) {
                            JSONArray wordsJsonArray = json.getJSONArray("ws");
                            for (int i = 0; i < wordsJsonArray.length(); i++) {
                                // 每个ws 对应的JSONObject
                                JSONObject wsJson = wordsJsonArray.getJSONObject(i);

                                // cw JSONArray
                                if (wsJson.has("cw")) {
                                    JSONArray cwJsonArray = wsJson.getJSONArray("cw");
                                    for (int j = 0; j < cwJsonArray.length(); j++) {
                                        // 每个cw 对应的JSONObject
                                        JSONObject cwJson = cwJsonArray.getJSONObject(j);
                                        // w String。
                                        if (cwJson.has("w")) {
                                            speechResults.add(cwJson.optString("w", ""));
                                        }
                                    }
                                }
                            }
                        }

                        // 是否是最后一段, true表示最后, false表示未结束
                        if (isLast) {
                            // The last part closes the session. Later callbacks are then ignored
                            // by the listening check.
                            listening = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopSpeech();
                                    checkAnswer();
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        @Override
        public void onVolumeChanged(final int volume, byte[] data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
                        voiceView.setVolume(volume);
                    } else {
                        bottomView.setVolume(volume);
                    }
                }
            });
        }

        @Override
        public void onError(SpeechError error) {
            // Every error is logged, including the ones ignored below.
            Logger.log(tag, "SpeechError:" + error.getErrorCode() + "," + error.getErrorDescription());
            if (listening == false || (mediaPlayer != null && mediaPlayer.isPlaying())) {
                return;
            }
            // The listed codes open a dialog whose button exits the lesson.
            if (error.getErrorCode() == 11201) {
                showErrorDialog("语音识别错误", error.getErrorDescription());
            } else if (error.getErrorCode() == 923011 || error.getErrorCode() == 20006) {
                showErrorDialog("缺少录音权限或者麦克风可能被占用", "请在设置中确认录音权限是否打开;或者关闭后台正在使用麦克风的应用,或者重启手机");
            } else {
                // With the bottom bar shown and no voice overlay, the attempt is judged on the
                // words collected so far. Otherwise listening restarts with the same listener,
                // unless media is playing.
                if (voiceView.getVisibility() != View.VISIBLE && bottomView.getVisibility() == View.VISIBLE) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (recognizer != null) {
                                recognizer.cancel();
                            }
                            listening = false;
                            stopSpeech();
                            checkAnswer();
                        }
                    });
                } else {
                    if (!mediaPlayer.isPlaying()) {
                        recognizer.startListening(recognizerListener);
                    }
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

    };

    /**
     * Judges recognized words. The speech view only receives them. For the spoken quiz and
     * dialogue interaction views, the words are joined and compared, ignoring case and whatever
     * Global.removeSpecialChars strips, with each item's text, and any match counts as right. A
     * right answer saves the full value. The first miss retries recognition, and a second miss
     * moves on without saving a score.
     */
    private void checkAnswer() {
        boolean right = false;
        if (speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
            speechSRView.setSpeech(speechResults);
            return;
        }
        if (speechResults != null && speechResults.size() != 0 && ((quizSRsView != null && quizSRsView.getVisibility() == View.VISIBLE) || (dialogueInteractionView != null && dialogueInteractionView.getVisibility() == View.VISIBLE)) && currentEvent.items != null) {
            String recVoice = speechResults.toString();
            // List.toString gives "[I, like, it]" for three words, so the text between the
            // brackets, "I, like, it", is what is compared.
            answerText = recVoice.substring(1, recVoice.indexOf("]"));
            String cleanedAnswer = Global.removeSpecialChars(answerText);
            for (int i = 0; i < currentEvent.items.size(); i++) {
                String itemText = Global.removeSpecialChars(currentEvent.items.get(i).text);
                if (cleanedAnswer.equalsIgnoreCase(itemText)) {
                    right = true;
                    break;
                }
            }
        }
        // With no words, or with another view showing, right stays false and the miss path runs.
        if (right) {
            app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
            currentEvent.total_score = currentEvent.scores;
            if (quizSRsView != null && quizSRsView.getVisibility() == View.VISIBLE) {
                if (currentEvent.type.equalsIgnoreCase("vocabulary_quiz_sentence_sr")) {
                    score += currentEvent.scores;
                    navView.setRightText("得分: " + score + "分");
                    quizSRsView.setItemBackGroud(true);
                }
            } else if (dialogueInteractionView != null && dialogueInteractionView.getVisibility() == View.VISIBLE) {
                if (currentEvent.type.equalsIgnoreCase("dialogue_interaction_sr")) {
                    dialogueInteractionView.setItemBackGroud(true);
                }
            }
            saveEventScore(currentEvent, answerText);
        } else {
            if (dialogueInteractionView != null && dialogueInteractionView.getVisibility() == View.VISIBLE) {
                if (currentEvent.type.equalsIgnoreCase("dialogue_interaction_sr")) {
                    dialogueInteractionView.setItemBackGroud(false);
                }
            } else if (quizSRsView != null && quizSRsView.getVisibility() == View.VISIBLE) {
                if (currentEvent.type.equalsIgnoreCase("vocabulary_quiz_sentence_sr")) {

                }
            }
            app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
            // The retry keeps autoAdvance, so the second result still moves the child chain on.
            if (retryCount == 0) {
                retryCount = 1;
                startRecognizeDelayed(autoAdvance);
                return;
            }
        }
        scheduleAdvance();
    }

    /**
     * Records to recordPath. A manual tap (false) pauses everything first, while a child step
     * (true) leaves the state as it is. The recorder and its listener are built once. When
     * recording stops, the view's recording UI resets, recordIndex marks the next event for
     * deleting the file, and a saved child-step recording sends type 2 to reach the next child.
     */
    private void startRecording(final boolean record) {
        if (record == false) {
            pauseAll();
        }
        try {
            if (audioRecorder == null) {
                audioRecorder = new VoiceRecorder(new VoiceRecorder.RecordListener() {

                    @Override
                    public void onRecordStopped(final int duration, boolean isSaved) {
                        // The file is dropped when the next event is shown. See showCurrentEvent.
                        recordIndex = script.currentEventIndex + 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                                    voiceView.setVisibility(View.GONE);
                                    voiceView.setWaveActive(false, false);
                                    vocabularyListeningView.recordButton.setSelected(false);
                                    vocabularyListeningView.tuneButton.setVisibility(View.VISIBLE);
                                } else if (speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
                                    voiceView.setVisibility(View.GONE);
                                    voiceView.setWaveActive(false, false);
                                    cancelCountdown();
                                    speechSRView.showDoneLayout();
                                } else {
                                    bottomView.setVoiceMode(false, false);
                                    bottomView.recBtn.setSelected(false);
                                }
                            }
                        });
                        // Only a recording made inside a child chain, and saved, moves the chain
                        // on, and only while one of the players is idle.
                        if (isSaved && currentEvent != null && currentEvent.currentChildIndex != -1) {
                            if ((mediaPlayer != null && !mediaPlayer.isPlaying()) || (subPlayer != null && subPlayer.isPlaying() == false)) {
                                sendMessage(2, 0);
                            }
                        }
                    }

                    @Override
                    public void onRecordStart() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                                    voiceView.setVisibility(View.VISIBLE);
                                    voiceView.setWaveVisible(false);
                                    voiceView.setWaveActive(true, true);
                                    vocabularyListeningView.recordButton.setSelected(true);
                                } else if (speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
                                    voiceView.setVisibility(View.VISIBLE);
                                    voiceView.setWaveVisible(false);
                                    voiceView.setWaveActive(true, true);
                                } else {
                                    bottomView.recBtn.setSelected(true);
                                    bottomView.setVoiceMode(true, true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onRecordError(String result) {
                        // Only a recorder that reports it stopped opens the microphone dialog.
                        // Other errors are not acted on.
                        if (result != null) {
                            if (result.equalsIgnoreCase("RECORDSTATE_STOPPED")) {
                                showErrorDialog("缺少录音权限或者麦克风可能被占用", "请在设置中确认录音权限是否打开;或者关闭后台正在使用麦克风的应用,或者重启手机");
                            }
                        }
                    }

                    @Override
                    public void onVolumeChanged(final int volume) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                                    voiceView.setVolume(volume);
                                } else if (speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
                                    voiceView.setVolume(volume);
                                } else {
                                    bottomView.setVolume(volume);
                                }
                            }
                        });
                    }
                });
            }
            // The flag is passed to the recorder unchanged. It is true for child-step recordings.
            audioRecorder.start2(recordPath, record);
        } catch (IllegalStateException e) {
            Global.logException(e);
        }
    }

    /**
     * Stops the recorder only if it is running. onRecordStopped then updates the UI.
     */
    private void stopRecording() {
        Logger.log(tag, "stopRecord");
        if (audioRecorder != null && audioRecorder.isRecording()) {
            audioRecorder.stop();
        }
    }

    /**
     * Plays the learner's recording on subPlayer, first stopping a recording still running on the
     * list's or the bottom bar's record button. A manual replay pauses everything first. Without a
     * recording, a child step skips ahead through type 2, and a manual tap does nothing.
     */
    private void playReplay(boolean autoAdvanceIn) {
        if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
            if (vocabularyListeningView.recordButton.isSelected()) {
                stopRecording();
            }
        } else {
            if (bottomView.recBtn.isSelected()) {
                stopRecording();
            }
        }
        // The recording exists only between its stop and the next event, which deletes it.
        if (Global.fileExists(recordPath)) {
            autoAdvance = autoAdvanceIn;
            if (!autoAdvanceIn) {
                pauseAll();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (vocabularyListeningView != null && vocabularyListeningView.getVisibility() == View.VISIBLE) {
                        vocabularyListeningView.tuneButton.setSelected(true);
                    } else {
                        bottomView.tuneBtn.setSelected(true);
                    }
                }
            });
            // Plays the whole file on subPlayer with type 0, which has no branch in the timer
            // handler; an auto step moves on through type 2 when the file completes.
            playSubMedia(recordPath, 0, 0, 0);
        } else {
            if (autoAdvanceIn) {
                sendMessage(2, 0);
            }
        }
    }

    /**
     * Plays the current media again. A manual call pauses everything and replays the last segment
     * on the player that played it, which is subPlayer during the opening prompts. A child step
     * replays the current prompt with type 8, or the event's media with type 2, so its end goes to
     * the next child.
     */
    private void playCurrentMedia(boolean autoAdvanceIn) {
        if (finished) {
            return;
        }
        if (autoAdvanceIn == false) {
            pauseAll();
        }
        systemPlaying = true;
        autoAdvance = autoAdvanceIn;
        if (!autoAdvance) {
            // The replay uses the stored path, segment and message type, so its end does what the
            // original end did.
            if (script.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
                playSubMedia(subPath, subStartTime, subStopTime, subMessageType);
            } else {
                playMainMedia(mainPath, startTime, stopTime, messageType, audioOnly);
            }
        } else {
            // Past the last prompt there is nothing to repeat, and the events start instead.
            if (script.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
                if (script.currentEventIndex < script.systems.size()) {
                    WeGoLearnEventObject event = script.systems.get(script.currentEventIndex);
                    if (event.media_type.equalsIgnoreCase("audio")) {
                        playSubMedia(event.media_filename, event.start_time, event.stop_time, 8);
                    }
                } else {
                    showNextEvent();
                }
            } else {
                if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                    playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, autoAdvanceIn ? 2 : 3, false);
                } else if (currentEvent.media_type.equalsIgnoreCase("video")) {
                    playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, autoAdvanceIn ? 2 : 3, true);
                } else if (currentEvent.media_type.equalsIgnoreCase("mouth")) {
                    playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, autoAdvanceIn ? 2 : 3, true);
                }
            }
        }
    }

    /**
     * Opens the parts overview. The main player is created here if needed, because starting a part
     * from the overview plays media.
     */
    private void showPartOverview(PartObject part) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer == null) {
                    initMediaPlayer();
                }
                partsView.setVisibility(View.VISIBLE);
                // partIndex has already moved past the loaded part, so partIndex - 1 marks that
                // part in the list.
                partsView.loadParts(partList, partIndex - 1);
            }
        });
    }

    /**
     * Writes one result row, on a new thread, for each scored event whose content_id is above 0.
     * scores is the event's full value, total_score what the learner earned, and answer the choice
     * or text given. Rows carry the part, lesson, group and current time.
     */
    private void saveEventScore(final WeGoLearnEventObject event, final String answer) {
        if (event.content_id > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContentEventInfo contentEvent = new ContentEventInfo();
                    contentEvent.setContentId(event.content_id);
                    contentEvent.setUserId(WeApplication.currentUser.getUser_id());
                    contentEvent.setPartId(partInfo.getPartId());
                    contentEvent.setLessonId(lessonId);
                    contentEvent.setScore(event.scores);
                    contentEvent.setMyScore(event.total_score);
                    contentEvent.setMyAnswer(answer);
                    contentEvent.setGroupId(script.groupid);
                    contentEvent.setAnswerTime(System.currentTimeMillis() / 1000);
                    ContentEventInfo.saveContentInfo(contentEvent);
                }
            }).start();
        }
    }

    /**
     * Shared by both players. After preparing, the main player seeks to startTime with seeking
     * set, and paused is cleared so the end message is acted on. subPlayer seeks to subStartTime.
     * Each player's seek completion then starts it.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        public PreparedListener() {
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // The argument shadows the field, so the callback compares it with each player to tell
            // them apart.
            if (mediaPlayer == WeMSLearnActivity.this.mediaPlayer) {
                Logger.log(tag, "onPrepared main");
                timerHandler.removeMessages(messageType);
                // Any pending end message is removed first, so the new segment's timer starts only
                // after the seek.
                seeking = true;
                WeMSLearnActivity.this.mediaPlayer.seekTo(startTime);
                paused = false;
            } else if (mediaPlayer == WeMSLearnActivity.this.subPlayer) {
                Logger.log(tag, "onPrepared sub:" + subMessageType);
                timerHandler.removeMessages(subMessageType);
                WeMSLearnActivity.this.subPlayer.seekTo(subStartTime);
            }
        }
    }

    /**
     * Starts a new thread on the shared Runnable for every call. The thread runs while
     * countdownMillisValue stays at 0 or above.
     */
    private void startRecordCountdown() {
        if (recordCountdown == null) {
            recordCountdown = new RecordCountdown();
        }
        new Thread(recordCountdown).start();
    }

    /**
     * Setting -1 ends the countdown loop at its next check, without stopping the recording.
     */
    public void cancelCountdown() {
        countdownMillisValue = -1;
    }

    /**
     * Ticks once a second: it shows the remaining time in the speech view's nav bar, then takes
     * 1000 ms off. At 0 it shows 00:00 and stops the recording, and the next subtraction takes the
     * value below 0 and ends the loop. From 60000, that is about one minute of ticks.
     */
    public class RecordCountdown implements Runnable {

        @Override
        public void run() {
            while (countdownMillisValue >= 0 && countdownPaused == false) {
                try {
                    Thread.sleep(1000);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (speechSRView != null && speechSRView.getVisibility() == View.VISIBLE) {
                                navView.setRightText(DateUtil.formatTime(countdownMillisValue, "mm:ss"));
                                // Reaching 0 ends the take as if the learner had stopped it, which
                                // shows the speech view's done layout.
                                if (countdownMillisValue <= 0) {
                                    navView.setRightText("00:00");
                                    stopRecording();
                                }
                            }
                        }
                    });
                    countdownMillisValue = countdownMillisValue - 1000;
                } catch (Exception e) {
                    Global.logException(e);
                }
            }
        }
    }

    /**
     * Shows a toast, zeroes the elapsed time, and starts a new thread on the shared Runnable.
     * Assigning studyThread makes any earlier timer thread stop at its next check.
     */
    private void startStudyTimer() {
        ToastUtil.showShort(this, "开始计时");
        if (studyTimer == null) {
            studyTimer = new StudyTimer();
        }
        studyStopped = false;
        studyElapsed = 0;
        studyThread = new Thread(studyTimer);
        studyThread.start();
    }

    /**
     * Adds 1000 ms each second while it is the current studyThread and not stopped, and shows the
     * total in the nav bar as minutes and seconds.
     */
    public class StudyTimer implements Runnable {
        @Override
        public void run() {
            // A thread replaced by a newer startStudyTimer call fails this check and ends, so only
            // one timer counts.
            while (!studyStopped && Thread.currentThread() == studyThread) {
                try {
                    Thread.sleep(1000);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (studyStopped == false) {
                                navView.setTimeText("学习时间:" + DateUtil.formatTime(studyElapsed, "mm:ss"));
                            }
                        }
                    });
                    if (studyStopped == false && Thread.currentThread() == studyThread) {
                        studyElapsed += 1000;
                    }
                } catch (Exception e) {
                    Global.logException(e);
                }
            }
        }
    }

    /**
     * Stops the timer and shows the part's study time. Unless the learner is exiting, it loads the
     * next part 500 ms later.
     */
    private void finishStudy(final boolean exit) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                studyStopped = true;
                // Whole minutes and leftover seconds, so 125000 ms shows as 2 minutes 5 seconds.
                int minutes = studyElapsed / 1000 / 60;
                int seconds = studyElapsed / 1000 % 60;
                ToastUtil.showShort(WeMSLearnActivity.this, "本次学习:" + minutes + "分" + seconds + "秒");
                navView.setTimeText("学习时间:" + DateUtil.formatTime(studyElapsed, "mm:ss"));
                if (exit == false) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPart(false, false);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * One watcher thread for the activity's life, counting timeoutMillis down by 1000 ms per
     * second. From 126000, the continue dialog appears after about 122 s, and without an answer
     * exitLearn runs after about 127 s. The dialog and exit checks are exact matches on 5000 and 0,
     * so the value must stay a multiple of 1000; stopTimeout's -1 ends the loop without another
     * exit. Confirm (1) restarts at 126000; cancel (2) exits.
     */
    public class TimeoutWatcher implements Runnable {
        @Override
        public void run() {
            while (timeoutMillis >= 0) {
                try {
                    Thread.sleep(1000);
                    if (timeoutMillis == 5000) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread, so a reset that arrived
                                // meanwhile prevents the dialog.
                                if (timeoutMillis <= 5000) {
                                    DialogUtil.showAskDialog(WeMSLearnActivity.this, "您要继续学习吗?", null,
                                            "确认", "取消",
                                            new DialogUtil.DialogCallback() {
                                                @Override
                                                public void onResult(int which) {
                                                    // Confirm starts the full period again. Cancel exits
                                                    // at once.
                                                    if (which == 1) {
                                                        timeoutMillis = 126000;
                                                    } else if (which == 2) {
                                                        exitLearn();
                                                    }
                                                }
                                            }, false);
                                }
                            }
                        });
                    } else if (timeoutMillis == 0) {
                        exitLearn();
                    }
                    timeoutMillis = timeoutMillis - 1000;
                } catch (Exception e) {
                    Global.logException(e);
                }
            }
        }
    }

    /**
     * Has no effect until the watcher exists. The vocabulary list calls it for each item, since
     * that list stays on one event.
     */
    private void resetTimeout() {
        if (timeoutWatcher != null) {
            timeoutMillis = 126000;
        }
    }

    /**
     * Resets the countdown for each event, and starts the single watcher thread on the first call.
     */
    private void startTimeoutWatcher() {
        timeoutMillis = 126000;
        if (timeoutWatcher == null) {
            timeoutWatcher = new TimeoutWatcher();
            new Thread(timeoutWatcher).start();
        }
    }

    /**
     * -1 ends the watcher's loop without reaching the exit at 0.
     */
    private void stopTimeout() {
        timeoutMillis = -1;
    }

    /**
     * Shows a one-button dialog whose button exits the lesson, and stops any speech while it is
     * open.
     */
    private void showErrorDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showConfirmDialog(WeMSLearnActivity.this, title, message, "确定",
                        new DialogUtil.DialogCallback() {
                            @Override
                            public void onResult(int which) {
                                exitLearn();
                            }
                        }, false
                );
                stopSpeech();
            }
        });
    }

    /**
     * Saves the part's time the same way onPause does, then clears partInfo, so a later call for
     * the same part saves nothing more.
     */
    private void saveCurrentPartInfo() {
        if (partInfo != null && partInfo.getAnswerTime() > 0) {
            long duration = studyElapsed / 1000;
            if (duration <= 0) {
                duration = System.currentTimeMillis() / 1000 - partInfo.getAnswerTime();
            }
            partInfo.setTime(duration);
            partInfo.save();
            // Clearing partInfo also keeps the tap counters from writing into a part that has
            // ended.
            partInfo = null;
        }
    }
}
