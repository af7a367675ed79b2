/*
 * Runs a timed speaking card game over the lesson parts passed in the intent, reading each part's
 * script from a JSON file under the lesson path. Each part plays its system clips and then its
 * event steps. Twelve shuffled cards are dealt three at a time, and the learner must say each
 * flipped card's answer to a speech evaluator before a three-minute countdown runs out. The part
 * ends with its closing clips and a perfect or game-over panel. Clip ends, evaluation starts and
 * correct-card animations run as messages 1, 3 and 4 on a background handler thread and are
 * finished on the UI handler, while a separate thread ticks the countdown. The shared flags
 * paused, suspended, finished, changingCards and listening gate the callbacks, so lifecycle stops,
 * card changes and timeouts make late speech results be dropped.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.WeMainActivity;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.WeSpeechEvaluator;
import com.we.wonderenglishsdk.common.util.DateUtil;
import com.we.wonderenglishsdk.common.util.DialogUtil;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.base.BaseActivity;
import com.we.wonderenglishsdk.common.consts.AppConstant;
import com.we.wonderenglishsdk.model.ChoiceOption;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.model.WeGoLearnObject;
import com.we.wonderenglishsdk.views.WeGoGameCardView;
import com.we.wonderenglishsdk.views.WeGoVoiceDrawView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(resName = "weactivity_we_go_game")
public class WeGoGameActivity extends BaseActivity {

    /**
     * Parts passed in the intent under "partList"; loadNextPart walks through them by partIndex.
     */
    List<PartObject> partList;

    /**
     * Script of the part being played: its system, events and systems_end lists, the active script
     * type and currentEventIndex, which the play*Script methods read and message 1 advances.
     */
    WeGoLearnObject learnObject;

    private String lessonPath;

    /**
     * Index of the next part to load; loadNextPart increments it only after the part's JSON has
     * parsed, and restart sets it back to 0.
     */
    private int partIndex;

    private MediaPlayer mediaPlayer;

    @ViewById
    RelativeLayout overlayLayout;

    @ViewById
    RelativeLayout perfectLayout;

    @ViewById
    RelativeLayout overLayout;

    @ViewById
    RelativeLayout boardLayout;

    @ViewById
    RelativeLayout cardTargetLayout;

    @ViewById
    RelativeLayout slotTwoLayout;

    @ViewById
    RelativeLayout slotOneLayout;

    @ViewById
    RelativeLayout slotThreeLayout;

    @ViewById
    LinearLayout actionLayout;

    @ViewById
    TextView progressText;

    @ViewById
    TextView timeText;

    /**
     * cardImage0 to cardImage11 are the placed-card images, indexed by card position; cardImage12
     * only anchors the spot where new cards appear.
     */
    @ViewById
    ImageView cardImage0;

    @ViewById
    ImageView cardImage1;

    @ViewById
    ImageView cardImage2;

    @ViewById
    ImageView cardImage3;

    @ViewById
    ImageView cardImage4;

    @ViewById
    ImageView cardImage5;

    @ViewById
    ImageView cardImage6;

    @ViewById
    ImageView cardImage7;

    @ViewById
    ImageView cardImage8;

    @ViewById
    ImageView cardImage9;

    @ViewById
    ImageView cardImage10;

    @ViewById
    ImageView cardImage11;

    @ViewById
    ImageView cardImage12;

    @ViewById
    RelativeLayout speechPanel;

    @ViewById
    WeGoVoiceDrawView voiceDrawView;

    /**
     * Undealt cards of this part; dealCards removes cards from it at random.
     */
    private List<WeGoGameCardView> remainingCards;

    /**
     * Cards of the current deal, at most three, in slot order; answered or dropped cards are
     * removed from it.
     */
    private List<WeGoGameCardView> selectedCards;

    /**
     * Index into selectedCards of the flipped card; messages 3 and 4, the score handler and
     * flyCardAway all look the card up through it.
     */
    private int currentCardIndex;

    /**
     * Set true while a seekTo is pending and cleared in onSeekComplete.
     */
    private boolean seeking = false;

    /**
     * Id of the message posted to timerHandler to stop the current clip; playAudio always passes
     * 1, so it matches the what == 1 branch. startTime and stopTime are the clip's bounds in
     * milliseconds.
     */
    private int stopMessageId;
    private int startTime;
    private int stopTime;

    /**
     * Background looper that runs messages 1, 3 and 4; any view work is posted from there to
     * uiHandler.
     */
    private HandlerThread timerThread;
    private Handler timerHandler;

    private CountdownTask countdownTask;

    /**
     * Volatile because the countdown thread reads it; it becomes true once the deck runs out or
     * time is up, after which scoring, evaluation and ticks stop.
     */
    private volatile boolean finished = false;

    /**
     * Set by pausePlayback and cleared by resumeAfterSeek, onPrepared, resumePlayback and
     * resetState; while it is true, speech results and stop messages do not advance the game.
     */
    private boolean paused = false;

    /**
     * True from a change-button deal until promptNextCard runs after the new cards land, so scores
     * and errors arriving in between are dropped.
     */
    private boolean changingCards = false;

    /**
     * Twelve x/y pixel offsets from cardTargetLayout, indexed by a card's position, giving where
     * flyCardAway sends a correct card; for position 4 the card flies to cardTargetLayout.x - 62,
     * y + 78.
     */
    private int[][] cardOffsets = new int[][]{
            {-72, -12},
            {15, -12}, {100, -12}, {190, -15},
            {-62, 78}, {28, 78}, {120, 78}, {195, 80},
            {-52, 158}, {44, 156}, {128, 164}, {198, 156}
    };

    /**
     * Bound to the main looper, because the activity is constructed on the main thread; timer
     * messages post their view work through it.
     */
    private Handler uiHandler = new Handler();

    /**
     * Counts the cards answered correctly through setCardVisible(…, true); showResult shows the
     * perfect panel only when it reaches 12.
     */
    private int correctCount;

    /**
     * Path of the clip loaded in mediaPlayer; an empty string forces the next playAudio to reset
     * and prepare the file again instead of seeking.
     */
    private String currentAudioPath = "";

    private boolean finishedFlag = false;

    /**
     * Items of this part's twelve cards; a non-empty list tells playEventScript that the board is
     * already dealt.
     */
    private List<WeGoLearnEventObject.LearnItem> items;

    /**
     * Number of cards flipped so far; after three flips the progress text reads "03/12".
     */
    private int answeredCount = 0;

    /**
     * A single group id, one above the largest stored one, shared by the event records of every
     * part played in this activity.
     */
    private int groupId = ContentEventInfo.getMaxGroupId() + 1;

    /**
     * Timing record of the current part; answerTime is in seconds, and time is the elapsed seconds
     * saved on pause, on exit or when the next part loads.
     */
    private ContentEventInfo eventInfo;

    WeSpeechEvaluator speechEvaluator;

    /**
     * The part's sr_category, passed to every evaluation.
     */
    private String category;

    /**
     * Answer text under evaluation, kept so that retries restart evaluation with the same text.
     */
    private String currentText = "";

    /**
     * Holds 0 before the first miss on the current card and 1 after it; a second low score drops
     * the card.
     */
    private int retryCount = 0;

    /**
     * True while a score from the evaluator should be accepted; stopSpeechEvaluation clears it.
     */
    private boolean listening = false;

    /**
     * Evaluator callbacks; results and errors are ignored unless listening is set and the game is
     * still running.
     */
    private WeSpeechEvaluator.SpeechEvaluatorListener speechListener = new WeSpeechEvaluator.SpeechEvaluatorListener() {
        @Override
        public void onBeginOfSpeech2() {
            Logger.log(tag, "onBeginOfSpeech");
        }

        @Override
        public void onEndOfSpeech2() {

        }

        /**
         * 说话音量实时返回
         *
         * @param volume 音量大小
         */
        @Override
        public void onVolumeChanged2(final int volume) {
            // Views may only be changed on the UI thread, so the volume level is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    voiceDrawView.setVolume(volume);
                }
            });
        }

        @Override
        public void onResultReady() {
            // the score follows in onResultText, which needs listening still set
            boolean scoring = listening;
            stopSpeechEvaluation();
            listening = scoring;
        }

        /**
         * 语音识别结果
         *
         * @param eval 评分
         */
        @Override
        public void onResultText(String str, final int eval) {
            // Drops scores that arrive after a pause, or after evaluation was stopped for a card
            // change or a timeout.
            if (paused || !listening) {
                return;
            }
            handleSpeechScore(eval);
        }

        /**
         * 语音评测过程中的各种错误返回
         *
         * @param error 错误描述
         * @param code  错误代码
         */
        @Override
        public void onError2(int code, final String error) {
            // Errors are ignored when not listening, when the countdown has run out or has not
            // started (remainingMillis is -1 after resetState), during a card change, or after the
            // game ended.
            if (!listening || remainingMillis <= 0 || changingCards || finished)
                return;
            // Codes 11201, 20006 and 923011 open an error dialog whose button leaves the activity;
            // any other error replays a system prompt and restarts evaluation of the same text.
            if (code == 11201) {
                showErrorDialog("语音识别错误", error);
            } else if (code == 20006 || code == 923011) {
                showErrorDialog("缺少录音权限或者麦克风可能被占用", "请在设置中确认录音权限是否打开;" +
                        "或者关闭后台正在使用麦克风的应用,或者重启手机");
            } else {
                // Retries only when no clip is playing. The first retry plays system audio 22 and
                // later ones play 23, until message 3 resets retryCount. Each retry restarts
                // evaluation once the prompt finishes, unless the evaluator was released.
                if (!mediaPlayer.isPlaying()) {
                    if (retryCount == 0) {
                        retryCount = 1;
                        app.playSystemAudio(22, new WeApplication.PlaybackCallback() {
                            @Override
                            public void onFinished() {
                                if (speechEvaluator == null) {
                                    return;
                                }
                                speechEvaluator.startEvaluating(currentText, WeApplication.currentUser.getSr_provider(), category, speechListener);
                            }
                        });
                    } else {
                        app.playSystemAudio(23, new WeApplication.PlaybackCallback() {
                            @Override
                            public void onFinished() {
                                if (speechEvaluator == null) {
                                    return;
                                }
                                speechEvaluator.startEvaluating(currentText, WeApplication.currentUser.getSr_provider(), category, speechListener);
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onPredictionResults(List<ChoiceOption> predictions, int recommendedIndex) {

        }
    };

    /**
     * Runs after each completed seek: it clears paused, schedules the stop message for the clip's
     * length and starts the player if it is idle. For start_time 2000 and stop_time 5500 the stop
     * message fires after 3500 ms. A stopTime of 0 or less schedules nothing, so the clip plays on
     * without queuing the next step.
     */
    private void resumeAfterSeek(WeGoLearnEventObject learnEvent) {
        paused = false;
        if (stopTime > 0) {
            timerHandler.sendEmptyMessageDelayed(stopMessageId, stopTime - startTime);
        }
        if (!mediaPlayer.isPlaying()) {
            Logger.log(tag, "seekTo start_time:" + startTime);
            mediaPlayer.start();
        }
    }

    /**
     * Creates the single player and wires its callbacks. Preparing leads to a seek to startTime, a
     * finished seek starts playback, and completion or an error clears currentAudioPath so the
     * next clip is prepared from scratch.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                seeking = false;
                Logger.log(tag, "onSeekComplete current_time:" + mp.getCurrentPosition() + ",start_time:" + startTime + ",stop_time:" + stopTime);
                resumeAfterSeek(null);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.log(tag, "mediaPlayer onCompletion");
                currentAudioPath = "";
            }
        });
        mediaPlayer.setOnPreparedListener(new PreparedListener());
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.log(tag, "mediaPlayer onError:" + what + "," + extra);
                currentAudioPath = "";
                // Returning false makes MediaPlayer also call the completion listener after an
                // error.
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

    /**
     * Sets up the player, the card lists, the intent data and the timer thread before views are
     * injected; the game itself starts from initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMediaPlayer();

        selectedCards = new ArrayList<>();
        remainingCards = new ArrayList<>();

        partList = (List<PartObject>) getIntent().getSerializableExtra("partList");

        lessonPath = getIntent().getStringExtra("lesson_path");
        initHandlers();

        partIndex = 0;
    }

    /**
     * The first part is loaded only after boardLayout's first layout pass, so the slot and
     * card-image positions used when dealing are already measured; the listener removes itself, so
     * this happens once.
     */
    @AfterViews
    void initViews() {
        boardLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                loadNextPart();
                boardLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Undoes onStop: a countdown that was running restarts on a new thread and keeps its remaining
     * time, and a paused game replays its current step.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (suspended && countdownTask != null) {
            suspended = false;
            startCountdown();
        }
        if (paused) {
            resumePlayback();
        }
    }

    /**
     * Screen-bright wake lock held from onResume to onPause; a new lock is created on each resume.
     */
    protected PowerManager.WakeLock wakeLock;

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves the seconds spent on this part so far; for answerTime 1000 and a current time of
        // 1090 it stores 90.
        if (eventInfo != null && eventInfo.getAnswerTime() > 0) {
            long time = System.currentTimeMillis() / 1000 - eventInfo.getAnswerTime();
            eventInfo.setTime(time);
            eventInfo.save();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Pauses audio and evaluation; marking suspended makes the countdown thread leave its loop at
     * its next check.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.log(tag, "onStop");
        pausePlayback();
        if (countdownTask != null) {
            suspended = true;
        }
    }

    /**
     * Releases what the activity holds: pending HTTP calls, the timer thread and both handlers'
     * queues, the player and the evaluator.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        OkHttpUtils.getInstance().cancelTag(this);

        timerThread.quit();

        timerHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (speechEvaluator != null) {
            speechEvaluator.release();
            speechEvaluator = null;
        }
        listening = false;
    }

    /**
     * Handles the back, result, restart and change buttons; the three back buttons all leave
     * through exitActivity.
     */
    @Click(resName = {"nav_back", "perfect_back_btn", "over_back_btn", "restart_btn", "change_btn"})
    public void click(View sender) {
        if (sender.getId() == R.id.nav_back) {
            exitActivity();
        } else if (sender.getId() == R.id.perfect_back_btn) {
            exitActivity();
        } else if (sender.getId() == R.id.over_back_btn) {
            exitActivity();
        } else if (sender.getId() == R.id.restart_btn) {
            // Restart pauses everything, hides the twelve placed-card images and removes the cards
            // still on the board, then replays from the first part; loadNextPart resets the rest
            // of the state.
            pausePlayback();
            for (int i = 0; i < 12; i++) {
                setCardVisible(i, false);
                if (selectedCards.size() > i) {
                    WeGoGameCardView card = selectedCards.get(i);
                    boardLayout.removeView(card);
                }
                if (remainingCards.size() > i) {
                    WeGoGameCardView card = remainingCards.get(i);
                    boardLayout.removeView(card);
                }
            }
            partIndex = 0;
            loadNextPart();
        } else if (sender.getId() == R.id.change_btn) {
            // Change discards the cards on the board and deals new ones from the deck; pending
            // evaluation and fly messages are dropped so they cannot act on the discarded cards.
            if (remainingCards.size() <= 0)
                return;
            changingCards = true;
            timerHandler.removeMessages(3);
            timerHandler.removeMessages(4);
            stopSpeechEvaluation();
            listening = false;
            dealCards();
        }
    }

    /**
     * Saves the part's elapsed time and clears eventInfo so onPause does not save it again. It
     * then stops audio, cancels HTTP calls, finishes, and asks the main activity to sync if an
     * instance exists.
     */
    private void exitActivity() {
        if (eventInfo != null && eventInfo.getAnswerTime() > 0) {
            long time = System.currentTimeMillis() / 1000 - eventInfo.getAnswerTime();
            eventInfo.setTime(time);
            eventInfo.save();
            eventInfo = null;
        }
        stopPlayback();
        OkHttpUtils.getInstance().cancelTag(this);
        finish();

        if (WeMainActivity.instance != null) {
            WeMainActivity.instance.startSync();
        }
    }

    /**
     * Plays the clip between startTime and stopTime. If the same file is already loaded it only
     * seeks; otherwise it resets the player and prepares it asynchronously, and PreparedListener
     * seeks once the file is ready. Both paths end in onSeekComplete, which starts playback and
     * schedules the stop message. Any pending stop message is removed first, so the previous clip
     * cannot advance the script.
     */
    private void playAudio(String filename, int startTime, int stopTime, int stopId, boolean isVideo) {
        timerHandler.removeMessages(stopMessageId);
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.stopMessageId = stopId;

        // An already loaded file is reused by seeking to the new start.
        if (mediaPlayer != null && currentAudioPath.equalsIgnoreCase(filename)) {
            seeking = true;
            mediaPlayer.seekTo(this.startTime);
            Logger.log(tag, "seek current");
        } else {
            currentAudioPath = filename;
            try {
                Logger.log(tag, "play:" + filename);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(filename);
                if (!isVideo) {
                    mediaPlayer.setDisplay(null);
                }
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                // Clearing the path makes the next call prepare the file again instead of seeking
                // in a player that failed to load.
                currentAudioPath = "";
                e.printStackTrace();
            }
        }
    }

    /**
     * Freezes the game: it pauses the clip, stops evaluation, and cancels the stop message and
     * system audio. It also sets paused and suspended, so the countdown thread exits and late
     * results are dropped.
     */
    public void pausePlayback() {
        Logger.log(tag, "big pause");
        if (mediaPlayer != null) {
            Logger.log(tag, "suddenly pause:" + mediaPlayer.getCurrentPosition());
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        stopSpeechEvaluation();
        suspended = true;
        paused = true;
        timerHandler.removeMessages(stopMessageId);

        app.stopSystemAudio();
    }

    /**
     * Does nothing once the game is finished. Otherwise it clears both flags and re-enters the
     * script at the current step, which replays an audio step from its start or restarts
     * evaluation of the current card.
     */
    public void resumePlayback() {
        if (finished) {
            return;
        }
        if (paused) {
            paused = false;
        }
        if (suspended) {
            suspended = false;
        }
        playSystemScript();
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Counts finished deal animations, so promptNextCard runs once, when the last card of the deal
     * lands.
     */
    int animationsEnded = 0;
    private volatile boolean suspended = false;

    /**
     * Returns the part to its starting state: system script, flags cleared, result panels hidden,
     * counters at zero, countdown dropped and both card lists emptied. A remainingMillis of -1
     * makes the score and error callbacks ignore results until startCountdown sets it. Setting
     * countdownThread to null makes any old countdown thread exit after its current sleep.
     */
    private void resetState() {
        if (learnObject != null) {
            learnObject.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem);
        }
        finished = false;
        suspended = false;

        paused = false;

        overlayLayout.setVisibility(View.GONE);
        perfectLayout.setVisibility(View.GONE);
        overLayout.setVisibility(View.GONE);

        correctCount = 0;
        answeredCount = 0;
        progressText.setText(String.format("%02d/12", answeredCount));

        remainingMillis = -1;
        countdownTask = null;
        countdownThread = null;
        timeText.setText("");
        remainingCards.clear();
        selectedCards.clear();
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Starts the part at partIndex: it saves the previous part's elapsed time, opens a new event
     * record, reads json<partId>.txt from the lesson path, builds the script and plays it. Past
     * the last part it does nothing; a read or parse error is logged and leaves partIndex
     * unchanged.
     */
    private void loadNextPart() {
        Logger.log(tag, "getPartFromJsonFile:" + partIndex);
        try {
            if (partIndex >= partList.size()) {
                return;
            }
            resetState();
            if (eventInfo != null && eventInfo.getAnswerTime() > 0) {
                long time = System.currentTimeMillis() / 1000 - eventInfo.getAnswerTime();
                eventInfo.setTime(time);
                eventInfo.save();
            }
            PartObject part = partList.get(partIndex);
            // Fetches the part's record for this group id and stamps its start time in seconds.
            eventInfo = ContentEventInfo.getOtherData(part.partId, groupId);
            eventInfo.setGroupId(groupId);
            eventInfo.setAnswerTime(System.currentTimeMillis() / 1000);

            category = part.sr_category;

            String json = Global.readFileContent(lessonPath + "/json" + part.partId + ".txt");
            Logger.log(tag, "json:" + json);
            JSONObject jsonObject = new JSONObject(json);

            learnObject = new WeGoLearnObject(jsonObject, lessonPath, 0);
            partIndex++;
            playScriptOnUi();
        } catch (Exception e) {
            Global.logException(e);
        }
    }

    /**
     * playSystemScript runs on the UI thread because it may touch views and start animations.
     */
    private void playScriptOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playSystemScript();
            }
        });
    }

    /**
     * Dispatches the current step. In the system phase an audio step is played, and once the
     * system list is exhausted control moves to the event phase; other phases are passed on to
     * playEventScript.
     */
    private void playSystemScript() {
        if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
            if (learnObject.currentEventIndex < learnObject.systems.size()) {
                WeGoLearnEventObject learnEvent = learnObject.systems.get(learnObject.currentEventIndex);
                if (learnEvent.media_type.equalsIgnoreCase("audio")) {
                    playAudio(learnEvent.media_filename, learnEvent.start_time, learnEvent.stop_time, 1, false);
                }
            } else {
                learnObject.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent);
                playEventScript();
            }
        } else {
            playEventScript();
        }
    }

    /**
     * In the event phase an audio step is played. A step with items sets up the card game the
     * first time it is reached, and later resumes the current card. Outside the event phase it
     * falls through to the closing script.
     */
    private void playEventScript() {
        if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent) {
            if (learnObject.currentEventIndex < learnObject.events.size()) {
                WeGoLearnEventObject learnEvent = learnObject.events.get(learnObject.currentEventIndex);
                if (learnEvent.media_type.equalsIgnoreCase("audio")) {
                    playAudio(learnEvent.media_filename, learnEvent.start_time, learnEvent.stop_time, 1, false);
                } else {
                    if (learnEvent.items != null && learnEvent.items.size() > 0) {
                        if (items == null || items.size() == 0) {
                            // Takes twelve random items; subList(0, 12) requires at least twelve
                            // items, and fewer throws IndexOutOfBoundsException.
                            items = Global.shuffle(learnEvent.items);
                            items = items.subList(0, 12);
                            for (int i = 0; i < items.size(); i++) {
                                WeGoLearnEventObject.LearnItem learnItem = items.get(i);
                                WeGoGameCardView card = new WeGoGameCardView(this);
                                card.showCard(learnItem, i);
                                // Each card starts just below cardImage12, so the deal animations
                                // fly out from there.
                                card.setX(cardImage12.getX());
                                card.setY(cardImage12.getY() + cardImage12.getHeight());
                                Logger.log(tag, "X:" + cardImage12.getX() + "Y:" + cardImage12.getY());
                                boardLayout.addView(card);
                                remainingCards.add(card);
                            }
                            // Deals the first three cards and starts the three-minute countdown.
                            dealCards();
                            startCountdown();
                        } else {
                            showCurrentCard();
                        }
                    }
                }
            }
        } else {
            playSystemEndScript();
        }
    }

    /**
     * Plays the closing audio steps in turn; a non-audio step, the end of the list or any other
     * phase shows the result panel.
     */
    private void playSystemEndScript() {
        if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystemEnd) {
            if (learnObject.currentEventIndex < learnObject.systems_end.size()) {
                WeGoLearnEventObject learnEvent = learnObject.systems_end.get(learnObject.currentEventIndex);
                if (learnEvent.media_type.equalsIgnoreCase("audio")) {
                    playAudio(learnEvent.media_filename, learnEvent.start_time, learnEvent.stop_time, 1, false);
                } else {
                    showResult();
                }
            } else {
                showResult();
            }
        } else {
            showResult();
        }
    }

    /**
     * Shows the perfect panel and its sound only when all 12 cards were answered correctly;
     * otherwise it shows the game-over panel.
     */
    private void showResult() {
        overlayLayout.setVisibility(View.VISIBLE);
        if (correctCount == 12) {
            app.playRawSound(AppConstant.WeGoSoundRes.gamePerfectSound);
            perfectLayout.setVisibility(View.VISIBLE);
        } else {
            app.playRawSound(AppConstant.WeGoSoundRes.gameOverSound);
            overLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deals up to three new cards from the deck into the three slots and discards the previous
     * deal from the board. An empty deck ends the game and plays the closing script. Slot
     * positions are read at call time, so the board must already be laid out.
     */
    private void dealCards() {
        actionLayout.setVisibility(View.GONE);
        if (remainingCards.size() <= 0) {
            //卡牌都用完了,就当做已经结束了
            finished = true;
            learnObject.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystemEnd);
            playSystemEndScript();
            return;
        }
        //移除上一轮的卡牌
        if (selectedCards.size() > 0) {
            for (int i = 0; i < selectedCards.size(); i++) {
                WeGoGameCardView card = selectedCards.get(i);
                boardLayout.removeView(card);
            }
        }
        selectedCards.clear();

        // Draws without replacement, and count reaches 3 after the third draw. A full deck of 12
        // therefore always gives four deals of three, and a deck of 2 gives a single deal of two.
        int count = 0;
        while (true) {
            count++;
            Random random = new Random();
            int index = Math.abs(random.nextInt(remainingCards.size()));
            WeGoGameCardView currentCard = remainingCards.remove(index);
            selectedCards.add(currentCard);
            if (remainingCards.size() <= 0 || count > 2) {
                break;
            }
        }
        for (int i = 0; i < selectedCards.size(); i++) {
            WeGoGameCardView card = selectedCards.get(i);
            switch (i) {
                case 0:
                    moveCardToSlot(card, slotOneLayout.getX(), slotOneLayout.getY());
                    break;
                case 1:
                    moveCardToSlot(card, slotTwoLayout.getX(), slotTwoLayout.getY());
                    break;
                case 2:
                    moveCardToSlot(card, slotThreeLayout.getX(), slotThreeLayout.getY());
                    break;
            }
        }
    }

    /**
     * After a resume, restarts evaluation for the flipped card, or prompts a new card if
     * currentCardIndex is past the end of the deal.
     */
    private void showCurrentCard() {
        if (selectedCards.size() > currentCardIndex) {
            WeGoGameCardView card = selectedCards.get(currentCardIndex);
            startSpeechEvaluation(card.item.answer, false);
        } else {
            promptNextCard();
        }
    }

    /**
     * Flips a random card from the current deal, counts it in the progress text, and starts its
     * evaluation 1500 ms later through message 3. When the deal is used up it deals again.
     * Clearing changingCards here turns scoring back on after a change.
     */
    private void promptNextCard() {
        if (selectedCards.size() > 0) {
            changingCards = false;
            answeredCount++;
            progressText.setText(String.format("%02d/12", answeredCount));

            currentCardIndex = Global.randomInt(selectedCards.size());
            WeGoGameCardView selectedCard = selectedCards.get(currentCardIndex);

            selectedCard.flip();

            timerHandler.sendEmptyMessageDelayed(3, 1500);
        } else {
            dealCards();
        }
    }

    /**
     * Message 1 ends a clip and advances the script on the UI thread. Message 3 resets the retry
     * count and starts evaluation of the flipped card. Message 4 shows a correct card's placed
     * image and flies the card to it.
     */
    private void initHandlers() {
        timerThread = new HandlerThread("timer-coming");
        timerThread.start();

        timerHandler = new Handler(timerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The clip is paused even while the game is paused, but the step advances only
                    // when not paused; resumePlayback replays the current step instead.
                    mediaPlayer.pause();
                    if (paused) {
                        return;
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Advancing the index and re-dispatching by phase is what chains the
                            // script steps together.
                            learnObject.currentEventIndex++;
                            if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
                                playSystemScript();
                            } else if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent) {
                                playEventScript();
                            } else if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystemEnd) {
                                playSystemEndScript();
                            }
                        }
                    });
                } else if (msg.what == 3) {
                    // A pause or game end during the 1500 ms wait cancels the evaluation.
                    if (paused || finished)
                        return;
                    // Each newly flipped card starts with a fresh retry.
                    retryCount = 0;
                    WeGoGameCardView card = selectedCards.get(currentCardIndex);
                    startSpeechEvaluation(card.item.answer, false);
                } else if (msg.what == 4) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WeGoGameCardView card = selectedCards.get(currentCardIndex);
                            // Passing true also adds one to correctCount.
                            setCardVisible(card.position, true);
                            flyCardAway(card, cardTargetLayout.getX() + cardOffsets[card.position][0],
                                    cardTargetLayout.getY() + cardOffsets[card.position][1]);
                        }
                    });

                }
            }
        };
    }

    /**
     * Sets listening, plays the cue sound, shows the speech panel, and starts evaluating the text
     * with the user's provider and this part's category. The evaluator is created once and then
     * reused.
     */
    private void startSpeechEvaluation(String text, boolean playSound) {
        if (finished || paused)
            return;
        listening = true;
        app.playRawSound(AppConstant.WeGoSoundRes.beforeVoiceSound);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                speechPanel.setVisibility(View.VISIBLE);
            }
        });
        //开始评分
        currentText = text;
        if (speechEvaluator == null) {
            speechEvaluator = new WeSpeechEvaluator(getApplicationContext());
        }
        speechEvaluator.startEvaluating(currentText, WeApplication.currentUser.getSr_provider(), category, speechListener);
    }

    /**
     * Clears listening so that onResultText drops any score arriving afterwards, stops the
     * evaluator if it is running, and hides the speech panel on the UI thread.
     */
    private void stopSpeechEvaluation() {
        listening = false;
        if (speechEvaluator != null && speechEvaluator.isEvaluating()) {
            speechEvaluator.stopEvaluating();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                speechPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Scores above 60 count as correct: the card is revealed, and message 4 flies it away 1500 ms
     * later. A score of 60 or less retries once with the same text, and a second low score removes
     * the card and prompts the next one. Scores are ignored before the countdown starts, after
     * timeout, during a card change and once finished.
     */
    private void handleSpeechScore(int eval) {
        if (remainingMillis <= 0 || changingCards || finished)
            return;
        if (eval > 60) {
            app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WeGoGameCardView card = selectedCards.get(currentCardIndex);
                    card.reveal();
                    timerHandler.sendEmptyMessageDelayed(4, 1500);
                }
            });

        } else {
            if (retryCount == 0) {
                //重新识别
                retryCount = 1;
                app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startSpeechEvaluation(currentText, false);
                    }
                });
            } else {
                app.playRawSound(AppConstant.WeGoSoundRes.errorSound);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //把卡牌去掉
                        WeGoGameCardView card = selectedCards.get(currentCardIndex);
                        boardLayout.removeView(card);
                        selectedCards.remove(card);
                        promptNextCard();
                    }
                });
            }
        }
    }

    /**
     * Shows or hides the placed-card image for positions 0 to 11; other indexes change nothing.
     * Showing also counts a correct answer, so it must be called with true only once per correct
     * card.
     */
    private void setCardVisible(int index, boolean isVisible) {
        if (isVisible) {
            correctCount++;
        }
        switch (index) {
            case 0:
                cardImage0.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 1:
                cardImage1.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 2:
                cardImage2.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 3:
                cardImage3.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 4:
                cardImage4.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 5:
                cardImage5.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 6:
                cardImage6.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 7:
                cardImage7.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 8:
                cardImage8.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 9:
                cardImage9.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 10:
                cardImage10.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
            case 11:
                cardImage11.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Slides a card to a slot over one second; when the last card of the deal lands, the action
     * buttons reappear and the first card is prompted.
     */
    public void moveCardToSlot(final WeGoGameCardView card, float toX, float toY) {
        ObjectAnimator aniX = ObjectAnimator.ofFloat(card, "x", card.getX(), toX);
        ObjectAnimator aniY = ObjectAnimator.ofFloat(card, "y", card.getY(), toY);

        AnimatorSet moveSet = new AnimatorSet();
        moveSet.setDuration(1000);
        moveSet.playTogether(aniX, aniY);
        moveSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationsEnded++;
                if (animationsEnded == selectedCards.size()) {
                    //发牌完成
                    animationsEnded = 0;
                    actionLayout.setVisibility(View.VISIBLE);
                    promptNextCard();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveSet.start();
    }

    /**
     * Moves the correct card toward its target and shrinks it to nothing over one second. It then
     * removes the card at currentCardIndex from the board and from the deal, and prompts the next
     * card.
     */
    public void flyCardAway(final WeGoGameCardView card, float toX, float toY) {
        app.playRawSound(AppConstant.WeGoSoundRes.rightSound);

        ObjectAnimator aniX = ObjectAnimator.ofFloat(card, "x", card.getX(), toX);
        ObjectAnimator aniY = ObjectAnimator.ofFloat(card, "y", card.getY(), toY);

        ObjectAnimator aniSX = ObjectAnimator.ofFloat(card, "scaleX", 1.0f, 0f);
        ObjectAnimator aniSY = ObjectAnimator.ofFloat(card, "scaleY", 1.0f, 0f);

        AnimatorSet flySet = new AnimatorSet();
        flySet.playTogether(aniX, aniY, aniSX, aniSY);
        flySet.setDuration(1000);
        flySet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //删除这张卡牌
                WeGoGameCardView card = selectedCards.get(currentCardIndex);
                boardLayout.removeView(card);
                selectedCards.remove(card);
                promptNextCard();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        flySet.start();
    }

    /**
     * Milliseconds left in the round, shared with the countdown thread; resetState sets it to -1,
     * so scoring waits for startCountdown.
     */
    private volatile int remainingMillis = 3 * 60 * 1000;

    /**
     * The only thread allowed to tick; a countdown thread that finds itself replaced exits.
     */
    private volatile Thread countdownThread;

    /**
     * A new task resets the clock to 180000 ms. An existing task keeps its remaining time, so
     * resuming after onStop continues where the clock stopped. Each call starts a fresh thread and
     * makes it the current one.
     */
    private void startCountdown() {
        if (countdownTask == null) {
            remainingMillis = 3 * 60 * 1000;
            countdownTask = new CountdownTask();
        }
        countdownThread = new Thread(countdownTask);
        countdownThread.start();
    }

    /**
     * Ticks once a second until the game is suspended, finished or below zero. Each tick posts the
     * clock text to the UI and then subtracts 1000. When a posted update finds no time left, it
     * ends the game: evaluation and pending card messages are cancelled and the closing script
     * plays.
     */
    public class CountdownTask implements Runnable {

        @Override
        public void run() {
            while (true) {
                if (remainingMillis < 0 || suspended || finished)
                    break;
                try {
                    Thread.sleep(1000);
                    // Checked after the sleep, so a thread replaced by restart or resume stops
                    // without posting.
                    if (Thread.currentThread() != countdownThread || finished)
                        break;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (remainingMillis <= 0) {
                                finished = true;
                                timeText.setText("剩余时间:" + "00:00");
                                stopSpeechEvaluation();
                                timerHandler.removeMessages(4);
                                timerHandler.removeMessages(3);
                                learnObject.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystemEnd);
                                playSystemEndScript();
                            } else {
                                timeText.setText("剩余时间:" + DateUtil.formatTime(remainingMillis,
                                        "mm:ss"));
                            }

                        }
                    });
                    remainingMillis = remainingMillis - 1000;

                } catch (Exception e) {
                    Global.logException(e);
                }
            }
        }
    }

    /**
     * Once the newly set file is prepared, seeks to startTime; onSeekComplete then starts playback
     * and schedules the stop. The identity check ignores a player that is no longer the current
     * one.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {

        public PreparedListener() {

        }

        @Override
        public void onPrepared(final MediaPlayer mp) {

            if (mp == mediaPlayer) {
                Logger.log(tag, "onPrepared main");
                timerHandler.removeMessages(stopMessageId);
                seeking = true;
                mediaPlayer.seekTo(startTime);
                paused = false;
            }
        }
    }

    /**
     * Shows a confirm dialog whose button leaves the activity, and stops evaluation while the
     * dialog is shown.
     */
    private void showErrorDialog(final String title, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showConfirmDialog(WeGoGameActivity.this, title, msg, "确定", new DialogUtil.DialogCallback() {
                    @Override
                    public void onResult(int resultCode) {
                        exitActivity();
                    }
                }, false);
                stopSpeechEvaluation();
            }
        });
    }
}
