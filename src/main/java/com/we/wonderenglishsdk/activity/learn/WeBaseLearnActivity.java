/*
 * Base screen for a speaking lesson: it plays lesson audio, captures the learner's voice and
 * passes results to subclasses through abstract hooks. Speech takes one of two paths.
 * prepareRecording and startListening run the iFlytek recognizer, whose results are parsed on a
 * single worker thread into recognizedWords before onEvaluationFinished. startEvaluation runs
 * WeSpeechEvaluator against a reference sentence and reports through onEvalResult. Both paths
 * share the listening flag, which the result and error callbacks check together with paused and
 * the main player's playing state, so late or overlapping results are dropped. Two background
 * threads run a visible countdown and an idle limit that asks whether to continue and then exits,
 * while lifecycle methods hold a wake lock while resumed, save elapsed answer time on pause and
 * release players, timers and speech engines on exit or destroy.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.WeMainActivity;
import com.we.wonderenglishsdk.common.AudioPlayer;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.LearnHelper;
import com.we.wonderenglishsdk.common.MessageTimer;
import com.we.wonderenglishsdk.common.WeSpeechEvaluator;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.common.consts.AppConstant;
import com.we.wonderenglishsdk.common.util.DialogUtil;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.model.ChoiceOption;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.model.WeGoLearnObject;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses implement the learn hooks and the callback interfaces; this class keeps the speech,
 * timer and timing state they share. Fields without modifiers are package-private.
 */
public abstract class WeBaseLearnActivity extends BaseActivity implements LearnCallbacks.EventCallbacks, LearnCallbacks.StateCallbacks, LearnCallbacks.ViewActionCallbacks, LearnCallbacks.ProgressCallbacks, MessageTimer.TimerListener, AudioPlayer.PlayerCallback {
    /**
     * Read by prepareRecording and startEvaluation, which do nothing while it is true.
     */
    boolean inputLocked = false; // 用户输入流程是否暂停
    boolean paused = false;
    /**
     * Fixed when the instance is built, as one above the largest group id ContentEventInfo
     * reports; for example, a largest id of 11 gives 12.
     */
    int nextGroupId = ContentEventInfo.getMaxGroupId() + 1;
    String answerText = "";
    WeLearnActivityType activityType;
    int contentStart;
    int contentStop;
    String contentFile;
    String currentMediaType;
    boolean contentMediaPending;
    int recordingDeleteIndex = 0;
    PowerManager.WakeLock wakeLock;
    List<PartObject> partList;
    int currentMediaStop;
    String currentMediaFile;
    WeGoLearnEventObject goEventObject;
    WeGoLearnObject goLearnObject;
    /**
     * Holds the reference sentence on the evaluator path. onError2 reuses it to restart
     * evaluation, and prepareRecording clears it before a recognizer capture.
     */
    String recognizedText = "";
    /**
     * Set to 0 until the first general evaluator error, then to 1, so system audio 22 plays once
     * and audio 23 plays for every later such error.
     */
    int playCount = 0;
    ContentEventInfo contentEventInfo;
    WeSpeechEvaluator speechEvaluator;
    String lessonPath;
    int lessonId;
    /**
     * Set when a capture starts and cleared when a result is accepted or the capture finishes. The
     * result and error callbacks return early while it is false, so a result that arrives after
     * stopping is ignored.
     */
    boolean listening = false;
    /**
     * Written on parseExecutor's thread and cleared on the calling thread in prepareRecording,
     * hence the synchronized wrapper.
     */
    List<String> recognizedWords = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A single worker, so results are parsed in the order the recognizer delivers them and the
     * isLast result is handled after the earlier ones.
     */
    private final ExecutorService parseExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds the enableScoring flag of the current capture.
     */
    boolean recording;
    int answerScore;
    AudioPlayer audioController;
    LearnHelper learnHelper;
    String evalType;
    /**
     * Passed to SpeechRecognizer.createRecognizer; a non-zero init code is only logged.
     */
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                Log.e("tag", "初始化失败，错误码：" + code);
            }
        }
    };
    /**
     * Elapsed answer time in milliseconds. When it is under 1000, onPause and saveAnswerTime fall
     * back to the stored start time.
     */
    public int answerTimeMs = 0;
    LearnViewController learnController;
    SpeechRecognizer recognizer;
    MessageTimer handlerHolder;
    int jsonIndex;
    public IdleTimer idleTimer;
    /**
     * When set, onStart restarts the countdown with the remaining countdownMs, and CountdownTask
     * leaves its loop.
     */
    private boolean countdownCancelled = false;
    /**
     * Volatile so that a running CountdownTask sees a newer task replace it and stops.
     */
    private volatile CountdownTask countdownTask;
    /**
     * Remaining countdown in milliseconds, shared by the countdown thread, the update it posts and
     * cancelCountdown; a negative value ends the loop.
     */
    private int countdownMs = 60000;
    /**
     * Remaining idle time in milliseconds, lowered by 1000 each second by IdleTimer. A value of
     * 5000 triggers the continue prompt, 0 exits, and a negative value stops the loop.
     */
    public int idleMs = 126000;
    boolean contentAudioPaused;
    boolean systemAudioPaused;
    boolean recognitionPaused;
    boolean startPending;
    boolean childClipPending;
    boolean inSystemScript;
    /**
     * Timer ids handed to handlerHolder.cancel when the next main or sub clip starts.
     */
    int pendingMainTimer;
    int pendingSubTimer;
    /**
     * Callbacks from WeSpeechEvaluator, used by startEvaluation and by the retries started in
     * onError2.
     */
    public WeSpeechEvaluator.SpeechEvaluatorListener evaluatorListener = new WeSpeechEvaluator.SpeechEvaluatorListener() {
        @Override
        public void onVolumeChanged2(final int volume) {
            // The footer is a view, so the volume update runs on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    learnController.setFooterVolume(volume);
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
        public void onResultReady() {
            stopListening();
        }

        @Override
        public void onResultText(final String sentence, final int score) {
            // A result is accepted only while not paused, still listening and with the main player
            // silent. listening is cleared before onEvalResult, so a second result for the same
            // attempt is ignored.
            if (paused) {
                return;
            }
            if (!listening) {
                return;
            }
            if (audioController.mainPlayer != null) {
                if (audioController.mainPlayer.isPlaying()) {
                    return;
                }
            }
            listening = false;
            onEvalResult(score, sentence);
        }

        @Override
        public void onError2(int code, String errorMsg) {
            if (!listening) {
                return;
            }
            if (audioController.mainPlayer != null) {
                if (audioController.mainPlayer.isPlaying()) {
                    return;
                }
            }
            // Code 11201 and the permission codes 20006 and 923011 end in a dialog whose confirm
            // button exits the screen; any other code plays a system sound and then retries
            // evaluation.
            if (code == 11201) {
                showErrorDialog("语音识别错误", errorMsg);
            } else if (code == 20006 || code == 923011) {
                showErrorDialog("缺少录音权限或者麦克风可能被占用", "请在设置中确认录音权限是否打开;或者关闭后台正在使用麦克风的应用,或者重启手机");
            } else {
                if (audioController == null) {
                    return;
                }
                // no main player: the screen has released its players and is leaving
                if (audioController.mainPlayer == null || audioController.mainPlayer.isPlaying()) return;
                // When the sound finishes, evaluation restarts with recognizedText, the user's
                // provider and the evalType field, unless the evaluator was released in the
                // meantime.
                if (playCount == 0) {
                    playCount = 1;
                    app.playSystemAudio(22, new WeApplication.PlaybackCallback() {
                        @Override
                        public void onFinished() {
                            if (speechEvaluator == null) {
                                return;
                            }
                            speechEvaluator.startEvaluating(recognizedText, WeApplication.currentUser.getSr_provider(), evalType, evaluatorListener);
                        }
                    });
                } else {
                    app.playSystemAudio(23, new WeApplication.PlaybackCallback() {
                        @Override
                        public void onFinished() {
                            if (speechEvaluator == null) {
                                return;
                            }
                            speechEvaluator.startEvaluating(recognizedText, WeApplication.currentUser.getSr_provider(), evalType, evaluatorListener);
                        }
                    });
                }
            }
        }

        @Override
        public void onPredictionResults(List<ChoiceOption> options, int tc) {
        }
    };
    /**
     * Callbacks from the iFlytek recognizer started by startListening.
     */
    public RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(final int volume, byte[] bytes) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    learnController.setFooterVolume(volume);
                }
            });
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(final RecognizerResult recognizerResult, final boolean isLast) {
            if (paused) {
                return;
            }
            if (!listening) {
                return;
            }
            if (audioController.mainPlayer != null) {
                if (audioController.mainPlayer.isPlaying()) {
                    return;
                }
            }
            Logger.log(tag, "EvaluatorResult" + recognizerResult.getResultString());
            final String resultText = recognizerResult.getResultString();
            // Each word found under ws, then cw, then w is appended in order. For example,
            // {"ws":[{"cw":[{"w":"good"}]},{"cw":[{"w":"morning"}]}]} adds good, then morning.
            parseExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Any parse exception is swallowed. A result that fails to parse adds no
                    // words, and if it is the last one, the finishing step below does not run.
                    try {
                        JSONObject jsonObject = new JSONObject(resultText);
                        if (jsonObject.has("ws")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("ws");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonItem = jsonArray.getJSONObject(i);
                                if (jsonItem.has("cw")) {
                                    JSONArray cwArray = jsonItem.getJSONArray("cw");
                                    for (int j = 0; j < cwArray.length(); j++) {
                                        JSONObject jsonObject2 = cwArray.getJSONObject(j);
                                        if (jsonObject2.has("w")) {
                                            recognizedWords.add(jsonObject2.optString("w", ""));
                                        }
                                    }
                                }
                            }
                        }
                        // Only the final result ends the capture. Finishing is posted to the UI
                        // thread after this result's words are added, so onEvaluationFinished sees
                        // the words from this and earlier results.
                        if (isLast) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listening = false;
                                    stopListening();
                                    onEvaluationFinished();
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        @Override
        public void onError(SpeechError speechError) {
            Logger.log(tag, "SpeechError:" + speechError.getErrorCode() + "," + speechError.getErrorDescription());
            if (!listening) {
                return;
            }
            if (audioController.mainPlayer != null) {
                if (audioController.mainPlayer.isPlaying()) {
                    return;
                }
            }
            // These are the same special codes as on the evaluator path. For other codes, a locked
            // footer makes the recognizer restart at once, but only if the main player exists and
            // is idle.
            if (speechError.getErrorCode() == 11201) {
                showErrorDialog("语音识别错误", speechError.getErrorDescription());
            } else if (speechError.getErrorCode() == 20006 || speechError.getErrorCode() == 923011) {
                showErrorDialog("缺少录音权限或者麦克风可能被占用", "请在设置中确认录音权限是否打开;或者关闭后台正在使用麦克风的应用,或者重启手机");
            } else {
                // With the footer unlocked, the attempt ends with the words gathered so far, and
                // return keeps the retry below from running.
                if (!learnController.isFooterLocked()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recognizer.cancel();
                            listening = false;
                            stopListening();
                            onEvaluationFinished();
                        }
                    });
                    return;
                }
                // 直接重试
                if (audioController.mainPlayer != null && !audioController.mainPlayer.isPlaying()) {
                    recognizer.startListening(recognizerListener);
                }
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };


    /**
     * Read from the intent in onCreate and passed to LearnViewController.
     */
    public enum WeLearnActivityType {
        WeLearnActivityTypeWeTalk, WeLearnActivityTypeWeGo, WeLearnActivityTypeWeSpeak
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityType = (WeLearnActivityType) getIntent().getSerializableExtra("activityType"); // Get passed activityType
        partList = (List<PartObject>) getIntent().getSerializableExtra("partList");
        // Missing currentJsonIndex and lesson_id default to 0.
        jsonIndex = getIntent().getIntExtra("currentJsonIndex", 0);
        lessonPath = getIntent().getStringExtra("lesson_path");
        lessonId = getIntent().getIntExtra("lesson_id", 0);
        // The controller, timer holder and audio player created here are used without null checks
        // by many methods below, so those methods rely on onCreate having run.
        learnController = new LearnViewController(this, activityType);
        handlerHolder = new MessageTimer(this);
        audioController = new AudioPlayer(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts with countdownMs as it was left, so the countdown resumes from its remaining
        // time rather than from the start.
        if (countdownCancelled) {
            countdownCancelled = false;
            startCountdown(countdownMs);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new wake lock is created on each resume and released in onPause, keeping the screen
        // bright while this screen is in front.
        this.wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, tag);
        if (wakeLock != null) {
            this.wakeLock.acquire();
        }
        // Learning resumes, with isFirst false, only when paused is set.
        if (paused) {
            onResumeLearn(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Elapsed seconds are answerTimeMs/1000 when that is positive, so 4500 ms gives 4.
        // Otherwise they are now minus the stored start in epoch seconds, so 1000 minus 970 gives
        // 30. Unlike saveAnswerTime, this keeps contentEventInfo.
        if (contentEventInfo != null && contentEventInfo.getAnswerTime() > 0) {
            long seconds = answerTimeMs / 1000;
            if (seconds <= 0) {
                seconds = (System.currentTimeMillis() / 1000) - contentEventInfo.getAnswerTime();
            }
            contentEventInfo.setTime(seconds);
            contentEventInfo.save();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        // onPauseLearn runs on every pause, after the timing is saved.
        onPauseLearn();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log(tag, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels HTTP requests tagged with this activity.
        OkHttpUtils.getInstance().cancelTag(this);
        stopIdleTimer();
        handlerHolder.release();
        audioController.release();
        if (recognizer != null) {
            if (recognizer.isListening()) {
                recognizer.stopListening();
            }
            recognizer.destroy();
            recognizer = null;
        }
        // shutdown refuses new parse tasks but lets queued ones run.
        parseExecutor.shutdown();
        if (speechEvaluator != null) {
            speechEvaluator.release();
        }
    }

    /**
     * Called from the error dialog and the idle timer. It saves the answer time, releases players,
     * timers and the evaluator, finishes, then starts the main activity's sync when that instance
     * exists.
     */
    public void exitActivity() {
        stopIdleTimer();
        saveAnswerTime();
        handlerHolder.release();
        audioController.release();
        // The recognizer is torn down here only while it is listening; onDestroy destroys any
        // recognizer left behind.
        if (recognizer != null && recognizer.isListening()) {
            recognizer.stopListening();
            recognizer.destroy();
            recognizer = null;
        }
        if (speechEvaluator != null) {
            speechEvaluator.release();
        }
        OkHttpUtils.getInstance().cancelTag(this);
        finish();
        if (WeMainActivity.instance != null) {
            WeMainActivity.instance.startSync();
        }
    }

    /**
     * 操作结束, save
     */
    public void saveEventInfo(final WeGoLearnEventObject eventObject, final String answer) {
        // Only positive content ids are stored. The worker uses contentEventInfo as it was at
        // this call and reads goLearnObject when it runs, so goLearnObject must still be set then.
        // saveAnswerTime clears contentEventInfo.
        final ContentEventInfo currentInfo = contentEventInfo;
        // currentInfo must be non-null, because the worker reads its part id.
        if (eventObject.content_id > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContentEventInfo eventInfo = new ContentEventInfo();
                    eventInfo.setContentId(eventObject.content_id);
                    eventInfo.setUserId(WeApplication.currentUser.getUser_id());
                    eventInfo.setPartId(currentInfo.getPartId());
                    eventInfo.setLessonId(lessonId);
                    eventInfo.setScore(eventObject.scores);
                    eventInfo.setMyScore(eventObject.total_score);
                    eventInfo.setMyAnswer(answer);
                    eventInfo.setGroupId(goLearnObject.groupid);
                    // Stored in epoch seconds, the unit that onPause and saveAnswerTime subtract
                    // from.
                    eventInfo.setAnswerTime(System.currentTimeMillis() / 1000);
                    ContentEventInfo.saveContentInfo(eventInfo);
                }
            }).start();
        }
    }

    // ====================================音视频操作====================================

    protected abstract void onResumeLearn(boolean isFirst);

    protected abstract void onPauseLearn();

    protected abstract void onStartLearn(boolean isFirst);

    // 播放音频 TimerA
    public void playPartAudio(String url, int startTime, int stopTime, int timer, boolean showVideo) {
        // The previous timer value is handed to handlerHolder.cancel before it is replaced.
        // pendingSubTimer plays the same role for playAudioSegment.
        handlerHolder.cancel(pendingMainTimer);
        pendingMainTimer = timer;
        // Plays on the main player, whose playing state the speech methods check before they
        // start.
        audioController.playMain(url, startTime, stopTime, showVideo);
    }

    // 播放音频
    public void playAudioSegment(String url, int startTime, int stopTime, int timer) {
        handlerHolder.cancel(pendingSubTimer);
        pendingSubTimer = timer;
        // The sub player does not block capture, because only mainPlayer is checked elsewhere.
        audioController.playSub(url, startTime, stopTime);
    }

    public void prepareRecording(final boolean enableEvaluation) {
        if (inputLocked) {
            return;
        }
        if (audioController.mainPlayer != null) {
            if (audioController.mainPlayer.isPlaying()) {
                return;
            }
        }
        // Any ongoing recognition is stopped and the buffers are cleared, so words from the last
        // attempt do not carry over.
        if (recognizer != null && recognizer.isListening()) {
            recognizer.stopListening();
        }
        recognizedText = "";
        recognizedWords.clear();
        app.playRawSound(AppConstant.WeGoSoundRes.beforeVoiceSound);
        // startListening runs 200 ms after the cue, on the main handler.
        handlerHolder.mainHandler.postDelayed(new Runnable() { // 等待声音 stop 完成
            @Override
            public void run() {
                startListening(enableEvaluation);
            }
        }, 200);
    }

    public void startListening(boolean enableScoring) {
        // listening is set before the recognizer starts, so its first callbacks are not dropped.
        listening = true;
        recording = enableScoring;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                learnController.clearContentState(); // 清理状态
                learnController.updateFooterButtons(true, false);
            }
        });
        // The recognizer is created on first use and reused; onDestroy and exitActivity set it to
        // null after destroying it.
        if (recognizer == null) {
            createRecognizer();
        }
        String voiceFilePath = learnController.getRecordedAudioPath();
        recognizer.setParameter(SpeechConstant.PARAMS, null);
        recognizer.setParameter("record_force_stop", "true");
        recognizer.setParameter(SpeechConstant.DOMAIN, "iat");
        // 设置语言
        recognizer.setParameter(SpeechConstant.LANGUAGE, "en_us");
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        // With a record path, the audio is also written there as wav. The VAD_BOS and VAD_EOS
        // values are the same in both branches.
        if (voiceFilePath != null) {
            recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
            recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, voiceFilePath);
            recognizer.setParameter("asr_ptt", "1");
            recognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
            recognizer.setParameter(SpeechConstant.VAD_EOS, "1000");
        } else {
            recognizer.setParameter(SpeechConstant.ASR_PTT, "1");
            recognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
            recognizer.setParameter(SpeechConstant.VAD_EOS, "1000");
        }
        recognizer.startListening(recognizerListener);
    }

    public void createRecognizer() {
        recognizer = SpeechRecognizer.createRecognizer(this, initListener);
    }

    public void startEvaluation(String sentence, boolean enableScoring) {
        if (inputLocked) {
            return;
        }
        // An empty sentence starts nothing; sentence must not be null.
        if (sentence.length() == 0) {
            return;
        }
        if (audioController.mainPlayer != null) {
            if (audioController.mainPlayer.isPlaying()) {
                return;
            }
        }
        recording = enableScoring;
        listening = true;
        app.playRawSound(AppConstant.WeGoSoundRes.beforeVoiceSound);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                learnController.clearContentState(); // 清理状态
                learnController.updateFooterButtons(true, false);
            }
        });
        // Kept for onError2, which restarts evaluation with it.
        recognizedText = sentence;
        if (this.speechEvaluator == null) {
            this.speechEvaluator = new WeSpeechEvaluator(getApplicationContext());
        }
        String provider = WeApplication.currentUser.getSr_provider();
        String evalType = this.evalType;
        // 判断是否需要切换评测类型
        if (goEventObject.type.equalsIgnoreCase("question_and_answer_sr")) {
            provider = "lanvatia";
            evalType = "en_sent_rec";
        }
        speechEvaluator.startEvaluating(recognizedText, provider, evalType, evaluatorListener);

    }

    /**
     * The navigation (next part) and the footer (next event) both report "next" as onNextClick.
     * The controller hands the footer its own StateCallbacks, so this one is the navigation's.
     */
    @Override
    public void onNextClick() {
        onLessonResumed();
    }

    /**
     * Called once per accepted evaluator result, with its score and sentence, after listening is
     * cleared.
     */
    public abstract void onEvalResult(int score, String sentence);

    /**
     * Called on the UI thread when recognition ends, either after the final result or on a general
     * error with an unlocked footer; recognizedWords then holds the words gathered.
     */
    public abstract void onEvaluationFinished();

    protected abstract void onRecordingChanged(boolean isRecording);

    protected abstract void onRecordingStart();

    // 停止录音和评测
    public void stopListening() {
        // Stops whichever engine is running. Each step checks for null, so this works when nothing
        // was started.
        if (speechEvaluator != null) {
            if (speechEvaluator.isEvaluating()) {
                speechEvaluator.stopEvaluating();
            }
        }
        if (recognizer != null) {
            recognizer.stopListening();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                learnController.resetDialogueState();
            }
        });
    }

    /**
     * 开始计时器
     */
    public void startCountdown(int timeMs) {
        // Each call starts a new thread with a new countdownTask; the thread of an earlier one ends
        // when it wakes, so one countdown runs at a time.
        this.countdownMs = timeMs;
        countdownTask = new CountdownTask();
        new Thread(countdownTask).start();
    }

    /**
     * 取消计时器
     */
    public void cancelCountdown() {
        // A negative value ends the loop at its next test, but the tick in progress still posts
        // one update first.
        this.countdownMs = -1;
    }

    // 显示错误提示
    public void showErrorDialog(final String title, final String message) {
        // Runs on the UI thread because speech callbacks call it. Confirming exits the screen, and
        // capture stops as the dialog opens.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showConfirmDialog(WeBaseLearnActivity.this, title, message, "确定",
                        new DialogUtil.DialogCallback() {
                            @Override
                            public void onResult(int which) {
                                exitActivity();
                            }
                        }, false);
                stopListening();
            }
        });
    }

    /**
     * Uses the same elapsed-seconds rule as onPause, but clears contentEventInfo after saving, so
     * a later pause does not save it again.
     */
    protected void saveAnswerTime() {
        if (contentEventInfo != null && contentEventInfo.getAnswerTime() > 0) {
            long seconds = answerTimeMs / 1000;
            if (seconds <= 0) {
                seconds = (System.currentTimeMillis() / 1000) - contentEventInfo.getAnswerTime();
            }
            contentEventInfo.setTime(seconds);
            contentEventInfo.save();
            contentEventInfo = null;
        }
    }

    // ====================================我的异步任务====================================

    /**
     * 重置闲置计时
     */
    public void resetIdleTimer() {
        // Restarts the count only when a timer thread exists.
        if (idleTimer != null) {
            idleMs = 126000;
        }
    }

    /**
     * 开始闲置计时
     */
    public void startIdleTimer() {
        idleMs = 126000;
        // A second call only resets the count; no new thread starts while idleTimer is set.
        if (idleTimer == null) {
            idleTimer = new IdleTimer();
            new Thread(idleTimer).start();
        }
    }

    /**
     * 停止闲置计时
     */
    public void stopIdleTimer() {
        // -1 ends the loop at its next tick without another exit.
        idleMs = -1;
    }

    // 倒计时核心代码
    public class CountdownTask implements Runnable {
        @Override
        public void run() {
            // Starting from 60000, the loop ticks once a second through the values 60000 down to
            // 0, which is 61 ticks, and stops once the value turns negative.
            while (countdownMs >= 0) {
                if (countdownCancelled) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                    // A newer startCountdown has replaced this task, so this thread exits without
                    // lowering countdownMs.
                    if (countdownTask != this) {
                        break;
                    }
                    handlerHolder.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads countdownMs when the post runs, not when it was queued.
                            learnController.updateCountdown(countdownMs);
                        }
                    });
                    countdownMs -= 1000;
                } catch (Exception e) {
                    Global.logException(e);
                }
            }
        }
    }

    // 闲置计时
    public class IdleTimer implements Runnable {
        @Override
        public void run() {
            while (idleMs >= 0) {
                try {
                    Thread.sleep(1000);
                    // Exact equality works only because every value written to idleMs but
                    // stopIdleTimer's -1 is a multiple of 1000, and each tick lowers it by 1000.
                    // From 126000, the prompt comes after 121 ticks.
                    if (idleMs == 5000) {
                        // The range check is repeated on the UI thread, so a reset or stop that
                        // lands before the post runs skips the prompt.
                        handlerHolder.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (idleMs > 5000 || idleMs < 0) return;
                                DialogUtil.showAskDialog(WeBaseLearnActivity.this, "您要继续学习吗?", null, "确认", "取消", new DialogUtil.DialogCallback() {
                                    @Override
                                    public void onResult(int which) {
                                        // Button 1 restarts the full idle span, and button 2
                                        // exits.
                                        if (which == 1) {
                                            idleMs = 126000;
                                        } else if (which == 2) {
                                            exitActivity();
                                        }
                                    }
                                }, false);
                            }
                        });
                    } else if (idleMs == 0) {
                        // With no answer to the prompt, this tick comes about 127 seconds after
                        // the last reset to 126000.
                        exitActivity();
                    }
                    idleMs -= 1000;
                } catch (Exception e) {
                    Global.logException(e);
                }
            }
        }
    }
}
