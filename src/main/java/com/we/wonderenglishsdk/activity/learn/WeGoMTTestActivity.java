/*
 * Runs a timed speaking and listening test over the parts of one lesson. For each part it reads
 * that part's JSON script from the lesson folder and steps through system prompts, then groups of
 * events, then a data menu and a data list. Each step shows one content view and plays an audio or
 * video segment, records the learner, or scores speech. When every group is done, or the countdown
 * reaches zero, a score screen appears. Segment playback is asynchronous: the player callbacks
 * schedule a numbered message on timerHandler, and handleMessage picks the next step and posts the
 * view work back to the UI thread. Shared flags such as paused, awaitingAnswer and the
 * resume-pending flags carry state across pauses and these callbacks.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import com.we.wonderenglishsdk.model.ChoiceOption;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.model.WeGoLearnObject;
import com.we.wonderenglishsdk.model.WeGoSubEventObejct;
import com.we.wonderenglishsdk.views.WeGoBottomVoiceView;
import com.we.wonderenglishsdk.views.WeGoConversationSRView;
import com.we.wonderenglishsdk.views.WeGoGrammerChooseAnswerView;
import com.we.wonderenglishsdk.views.WeGoGrammerListenRepeatView;
import com.we.wonderenglishsdk.views.WeGoGrammerSpeakAnswerView;
import com.we.wonderenglishsdk.views.WeGoGrammerTestView;
import com.we.wonderenglishsdk.views.WeGoImageVideoView;
import com.we.wonderenglishsdk.views.WeGoMTNavView;
import com.we.wonderenglishsdk.views.WeGoPassageLookView;
import com.we.wonderenglishsdk.views.WeGoPassageQAView;
import com.we.wonderenglishsdk.views.WeGoPhonicsChooseAnswerView;
import com.we.wonderenglishsdk.views.WeGoPhonicsListenView;
import com.we.wonderenglishsdk.views.WeGoPhonicsWordView;
import com.we.wonderenglishsdk.views.WeGoVocabularyChooseAnswerView;
import com.we.wonderenglishsdk.views.WeGoVocabularyLookListenView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(resName = "weactivity_we_go_mt")
public class WeGoMTTestActivity extends BaseActivity {

    /**
     * Shows the "answered/total" counter and the mm:ss countdown text written by CountdownTask.
     */
    @ViewById WeGoMTNavView navView;
    @ViewById RelativeLayout contentLayout;
    @ViewById WeGoBottomVoiceView bottomVoiceView;

    /**
     * Score screen shown when the test ends. onStart checks its visibility so the countdown is not
     * restarted once the result is showing.
     */
    @ViewById RelativeLayout resultLayout;
    /**
     * Covers the content until the start button is pressed; nothing plays before that, because
     * startPart is only called from click.
     */
    @ViewById RelativeLayout startOverlay;
    @ViewById TextView scoreView;
    @ViewById TextView resultText;

    /**
     * Parsed script of the current part, replaced by each startPart. Its scriptType and
     * currentEventIndex together are the main cursor that every playback and answer handler reads
     * and advances.
     */
    private WeGoLearnObject learnObject;
    /**
     * Parts passed in the intent under "partList". partIndex selects the next one to load.
     */
    List<PartObject> parts;
    /**
     * Time record for the current part. savePartTime saves it and sets it to null, while onPause
     * saves it without clearing it.
     */
    ContentEventInfo contentEvent;
    WeSpeechEvaluator speechEvaluator;
    /**
     * Main segment player, created once in onCreate. All prompt audio and video go through
     * playMainMedia on this instance.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Second player, created on first use in playSubMedia. It only plays back the learner's
     * recording, so it can run alongside the state of the main player.
     */
    private MediaPlayer subMediaPlayer;
    SpeechRecognizer speechRecognizer;
    protected WakeLock wakeLock;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper. The timer thread uses it for every view change.
     */
    private Handler uiHandler = new Handler();
    private SurfaceHolder surfaceHolder;
    /**
     * Runs on handlerThread. Delayed messages sent here mark the end of a segment; see
     * initHandlers for what each message id does.
     */
    private Handler timerHandler;
    private HandlerThread handlerThread;
    /**
     * Name of the file loaded in mediaPlayer. When a later call passes the same name, the player
     * seeks instead of reloading. Completion, error and a failed load reset it to "" so the next
     * call prepares the file again.
     */
    private String currentAudio = "";
    private String currentSubAudio = "";
    /**
     * Set by pausePlayback. Cleared by resumeAfterPause, resumePlayback and onPrepared.
     * End-of-segment handlers and speech results are ignored while it is set.
     */
    private boolean paused;
    private boolean finished = false;
    /**
     * True while the current step is one of an event's child steps. The completion paths
     * (sub-player completion, onEvalScore, onRecognitionDone) then move currentChildIndex forward
     * instead of treating the step as a free user action.
     */
    private boolean awaitingAnswer;
    /**
     * Set when a child mouth video must wait for its surface. surfaceCreated then plays that child
     * instead of calling handleClickEvent.
     */
    private boolean surfaceRepeatPending;
    /**
     * Set by pausePlayback when audio-only main playback was interrupted. resumeAfterPause replays
     * that segment from its startTime.
     */
    private boolean mainResumePending;
    /**
     * Same as mainResumePending, but for a segment that was rendering to a surface. It is only
     * resumed if surfaceHolder still exists.
     */
    private boolean videoResumePending;
    /**
     * Set when the recognizer or evaluator was active at pause time, so that resumeAfterPause
     * starts listening again.
     */
    private boolean speechResumePending;
    private boolean repeatPending;
    /**
     * Whether the current main segment renders video. pausePlayback uses it to choose between
     * videoResumePending and mainResumePending.
     */
    private boolean useSurface;
    /**
     * Set when a list item's video was chosen before its surface was valid. handleClickEvent then
     * plays that click's media once surfaceCreated fires.
     */
    private boolean pendingVideoClick;
    /**
     * Stops CountdownTask's loop. It is set by onStop and by the score screen. onStart clears it
     * to restart counting.
     */
    private boolean timeUp = false;

    /**
     * Category of the current part, passed to the evaluator for every event type except
     * question_and_answer_sr.
     */
    private String srCategory;
    /**
     * Text last given to the evaluator. resumeAfterPause uses an empty value to pick the
     * recognizer instead of the evaluator.
     */
    private String answerText = "";
    /**
     * Counts evaluator errors for the current sr step. It is reset to 0 each time playChildEvent
     * starts an sr child, so the first error plays a different prompt from later ones.
     */
    private int srAttempt = 0;
    /**
     * True from the start of listening until a result is accepted. Late results or errors arriving
     * after that are dropped.
     */
    private boolean listeningActive = false;
    /**
     * mtEventIndex indexes learnObject.mtEvents, the event groups played one after another by
     * advanceMtEvent.
     */
    private int partIndex, partId, mtEventIndex;
    /**
     * One more than the largest stored group id, computed when the activity is built. Every record
     * saved in this session therefore shares one new group.
     */
    private int groupId = ContentEventInfo.getMaxGroupId() + 1;
    /**
     * recordPath is rebuilt per part, for example lessonPath + "/record12.mp3" for partId 12.
     * Recording, replay and deletion all use it.
     */
    private String lessonPath, recordPath = "";
    private WeGoLearnEventObject currentEvent;
    /**
     * Segment bounds in milliseconds, as MediaPlayer.seekTo takes them. The end message fires
     * after stopTime - startTime: start 2000 and stop 5500 gives 3500 ms.
     */
    private int startTime, stopTime, subStartTime, subStopTime;
    /**
     * Message ids the timer thread sends when the current main or sub segment ends. They are
     * remembered so the pending one can be removed before a new segment starts.
     */
    private int endMessageId, subEndMessageId;
    private int lessonId;
    /**
     * Sum of the full score values of correctly answered events. It is shown as an int on the
     * result screen and decides which result text and audio are played.
     */
    private float totalScore = 0f;
    /**
     * Starts at the part's total and drops by one for each event shown. The nav counter is written
     * before the decrement, so with 10 events the first shows "10/10".
     */
    private int answeredCount = 0;
    /**
     * Created on the first startRecord and reused. Its listener drives the voice bar and the
     * record and tune buttons.
     */
    private VoiceRecorder recordController;
    private ElapsedTimer elapsedTimer;
    /**
     * True from a main-player seekTo until onSeekComplete. surfaceCreated ignores surfaces created
     * during that window so a segment is not started twice.
     */
    private boolean seekPending;
    /**
     * Set to the event index after the one where a recording stopped. When that event starts, the
     * old recording is deleted. It starts at 0, so the first event clears any leftover file.
     */
    int resumeIndex = 0;
    /**
     * Routes the three overlay buttons. Done exits and starts a sync, back exits without a sync,
     * and start hides the overlay and loads the first part.
     */
    @Click(resName = {"done_ok_btn", "first_back_btn", "first_start_btn"})
    public void click(View view) {
        Logger.debug(tag, "click");
        if (view.getId() == R.id.done_ok_btn) {
            exitActivity(false);
        }else if (view.getId() == R.id.first_back_btn) {
            exitActivity(true);
        } else if (view.getId() == R.id.first_start_btn) {
            startOverlay.setVisibility(View.GONE);
            startPart();
        }
    }

    /**
     * Plays filename from startTime to stopTime on the main player and sends messageId to
     * timerHandler when the segment ends. A file already loaded (case-insensitive match) is only
     * seeked, and onSeekComplete starts it. A new file is reset and prepared asynchronously, and
     * onPrepared seeks to startTime, so both paths start playback through resumePlayback.
     */
    private void playMainMedia(String filename, int startTime, int stopTime, int messageId, boolean useSurface) {
        // Removes the previous segment's end message before endMessageId is replaced. Otherwise an
        // older timer could end the new segment early or run the wrong next step.
        timerHandler.removeMessages(endMessageId);
        this.startTime = startTime;
        this.stopTime = stopTime;
        endMessageId = messageId;
        this.useSurface = useSurface;

        // Seeking in the loaded file avoids preparing it again. seekPending makes surfaceCreated
        // ignore surfaces created until the seek completes.
        if (mediaPlayer != null && currentAudio.equalsIgnoreCase(filename)) {
            seekPending = true;
            mediaPlayer.seekTo(this.startTime);
            Logger.debug(tag, "seek current");

        } else {
            // Recorded before prepareAsync, so a second request for the same file while preparing
            // is treated as a seek.
            currentAudio = filename;
            try {
                Logger.debug(tag, "play:" + filename);
                // A playing player is stopped before reset so the new data source starts from an
                // idle state.
                if(mediaPlayer !=null&& mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(filename);
                // Audio-only segments drop any surface left by an earlier video so nothing is
                // drawn over the current view.
                if(!useSurface){
                    mediaPlayer.setDisplay(null);
                }

                // prepareAsync returns at once. PreparedListener.onPrepared continues the start
                // sequence on the player's callback.
                mediaPlayer.prepareAsync();

            } catch (Exception e) {
                e.printStackTrace();
                currentAudio = "";
                timerHandler.sendEmptyMessage(endMessageId);
            }
        }
    }

    /**
     * Plays a segment on the second player with the same seek-or-prepare pattern as playMainMedia.
     * replayRecord calls it with 0, 0, 0, so the end message is scheduled with no delay, and what
     * happens next is decided by the completion listener below.
     */
    public void playSubMedia(String filename, int startTime, int stopTime, int messageId) {
        timerHandler.removeMessages(subEndMessageId);
        subStartTime = startTime;
        subStopTime = stopTime;
        subEndMessageId = messageId;
        if (subMediaPlayer != null && currentSubAudio.equalsIgnoreCase(filename)) {
            subMediaPlayer.seekTo(subStartTime);
        } else {
            currentSubAudio = filename;
            try {
                Logger.debug(tag, "subPlay:" + filename + ",time:" + startTime + ",stop:" + stopTime);
                // Listeners are attached once, when the player is first created. Later calls only
                // reset and reload it.
                if (subMediaPlayer == null) {
                    subMediaPlayer = new MediaPlayer();
                    subMediaPlayer.setOnPreparedListener(new PreparedListener());
                    // The completion runnable runs on the UI thread. It clears the selected tune
                    // button of the first visible list or passage view, and if a child step was
                    // waiting, sends message 2 to move to the next child. currentSubAudio is
                    // cleared so a newer recording at the same path is loaded again, not seeked.
                    subMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            currentSubAudio = "";
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (vocabListenView != null && vocabListenView.getVisibility() == View.VISIBLE) {
                                        if (vocabListenView.tuneButton.isSelected()) {
                                            vocabListenView.tuneButton.setSelected(false);
                                        }
                                        if (awaitingAnswer) {
                                            awaitingAnswer = false;
                                            timerHandler.sendEmptyMessage(2);
                                        }
                                    } else if (phonicsListenView != null && phonicsListenView.getVisibility() == View.VISIBLE) {
                                        if (phonicsListenView.tuneButton.isSelected()) {
                                            phonicsListenView.tuneButton.setSelected(false);
                                        }
                                        if (awaitingAnswer) {
                                            awaitingAnswer = false;
                                            timerHandler.sendEmptyMessage(2);
                                        }
                                    } else if (phonicsWordView != null && phonicsWordView.getVisibility() == View.VISIBLE) {
                                            if (phonicsWordView.tuneButton.isSelected()) {
                                                phonicsWordView.tuneButton.setSelected(false);
                                            }
                                            if (awaitingAnswer) {
                                                awaitingAnswer = false;
                                                timerHandler.sendEmptyMessage(2);
                                            }
                                    } else if (passageLookView != null && passageLookView.getVisibility() == View.VISIBLE) {
                                        if (passageLookView.tuneButton.isSelected()) {
                                            passageLookView.tuneButton.setSelected(false);
                                        }
                                        if (awaitingAnswer) {
                                            awaitingAnswer = false;
                                            timerHandler.sendEmptyMessage(2);
                                        }
                                    } else {
                                        if (awaitingAnswer) {
                                            awaitingAnswer = false;
                                            timerHandler.sendEmptyMessage(2);
                                        }
                                    }
                                }
                            });

                        }
                    });

                    // Starts sub playback once the seek lands and schedules its end message for
                    // subStopTime - subStartTime. The identity check keeps this listener tied to
                    // the sub player.
                    subMediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {

                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            if (mp == subMediaPlayer) {
                                Logger.debug(tag, "sub onSeekComplete current_time" + mp.getCurrentPosition() + "message_type:" + subEndMessageId + ",sub seekTo start_time:" + subStartTime);
                                timerHandler.removeMessages(subEndMessageId);
                                timerHandler.sendEmptyMessageDelayed(subEndMessageId, (subStopTime - subStartTime));
                                if(!subMediaPlayer.isPlaying())
                                    subMediaPlayer.start();
                            }
                        }
                    });
                    // Returning false makes MediaPlayer call the completion listener as well, so a
                    // failed replay still clears the tune button and advances a waiting child
                    // step.
                    subMediaPlayer.setOnErrorListener(new OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Logger.debug(tag, "subMediaPlayer onError:" + what);
                            currentSubAudio = "";
                            return false;
                        }
                    });
                    subMediaPlayer.setOnInfoListener(new OnInfoListener() {

                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Logger.debug(tag, "subMediaPlayer onInfo:" + what + ",extra:" + extra);
                            return false;
                        }
                    });
                }
                // Stops the sub player if it is playing before reset, matching the main player's
                // order.
                if(subMediaPlayer !=null&& subMediaPlayer.isPlaying()){
                    subMediaPlayer.stop();
                }
                subMediaPlayer.reset();
                subMediaPlayer.setDataSource(filename);
                subMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops both players without releasing them. exitActivity calls it before finish; release
     * happens in onDestroy.
     */
    public void stopAllPlayback() {
        if (subMediaPlayer != null) {
            subMediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    // Starts the main player after a seek and schedules the end-of-segment message.
    private void resumePlayback(WeGoLearnEventObject object) {
        paused = false;
        // A stopTime of 0 means play to the end of the file and schedule no end message.
        // Otherwise, for example, start 1200 and stop 4200 ends the segment after 3000 ms.
        if (stopTime > 0) {
            timerHandler.sendEmptyMessageDelayed(endMessageId, stopTime - startTime);
        }
        // Outside the system prompts, the visible view's own audio is paused so it does not
        // overlap the segment. Message 1 later resumes it for the passage and grammar repeat
        // views.
        if (learnObject.scriptType != AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
            if (vocabListenView != null && vocabListenView.getVisibility() == View.VISIBLE) {
                vocabListenView.pauseAudio();
            } else if (passageLookView != null && passageLookView.getVisibility() == View.VISIBLE) {
                passageLookView.pauseAudio();
            } else if (grammarRepeatView != null && grammarRepeatView.getVisibility() == View.VISIBLE) {
                grammarRepeatView.pauseAudio();
            } else if (phonicsListenView != null && phonicsListenView.getVisibility() == View.VISIBLE) {
                phonicsListenView.pauseAudio();
            } else if (phonicsWordView != null && phonicsWordView.getVisibility() == View.VISIBLE) {
                phonicsWordView.pauseAudio();
            }
        }
        // start is skipped when the player is already running, because a seek made during playback
        // keeps playing.
        if (!mediaPlayer.isPlaying()) {
            Logger.debug(tag, "seekTo start_time:" + startTime);
            mediaPlayer.start();
        }
    }

    /**
     * Builds the main player once and attaches all its listeners. PreparedListener is shared with
     * the sub player and tells the two apart by identity.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // seekPending is cleared before resumePlayback, so a surface created after this
                // point can start a pending video.
                seekPending = false;
                Logger.debug(tag,
                        "onSeekComplete current_time:" + mp.getCurrentPosition() + ",start_time:" + startTime
                                + ",stop_time:" + stopTime);

                resumePlayback(null);

            }
        });
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.debug(tag, "mediaPlayer onCompletion");
                // After natural completion the file is treated as unloaded, so the next
                // playMainMedia prepares it again instead of seeking in a finished player.
                currentAudio = "";
            }
        });
        mediaPlayer.setOnPreparedListener(new PreparedListener());
        // Returning false makes MediaPlayer also call the completion listener, which likewise
        // clears currentAudio.
        mediaPlayer.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.debug(tag, "mediaPlayer onError:" + what + "," + extra);
                currentAudio = "";
                return false;

            }
        });
        mediaPlayer.setOnInfoListener(new OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Logger.debug(tag, "mediaPlayer OnInfoListener:" + what + "," + extra);
                return false;
            }
        });
    }

    /**
     * The player and the timer thread must exist before any part loads, because startPart and
     * every view listener use them. The injected views are not ready here.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMediaPlayer();

        // The cast is unchecked; the list must have been put into the intent as a serializable
        // List of PartObject.
        parts = (List<PartObject>) getIntent().getSerializableExtra("partList");
        lessonPath = getIntent().getStringExtra("lesson_path");
        lessonId = getIntent().getIntExtra("lesson_id", 0);
        initHandlers();
        partIndex = 0;

    }

    /**
     * Runs after view injection. The bottom bar's close action ends speech capture if it is
     * active; otherwise it treats the capture as a recording and sends message 7, which calls
     * stopRecord after 2000 ms.
     */
    @AfterViews
    void setupViews() {
        bottomVoiceView.setBottomVoiceListener(new WeGoBottomVoiceView.BottomVoiceListener() {
            @Override
            public void onClose() {
                if (listeningActive) {
                    stopSpeech();
                } else {
                    timerHandler.sendEmptyMessageDelayed(7, 2000);//stop recording after 2 seconds
                }
            }
        });
    }

    private WeGoImageVideoView imageVideoView;
    /**
     * Every show method follows one pattern. showOnlyView hides the other content views; on the
     * first call it receives null and only hides. The view is then created once, given the part's
     * background and added centered to contentLayout, where it starts visible.
     */
    private void showImageVideo() {
        showOnlyView(imageVideoView);

        if (imageVideoView == null) {
            imageVideoView = new WeGoImageVideoView(this);
            imageVideoView.setBackground(R.color.colorc19a87, learnObject.background_file_url);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(imageVideoView, params);
        }
    }

    private WeGoConversationSRView conversationView;
    /**
     * Same pattern as showImageVideo. Its instance also holds the role portraits and the mouth
     * surface used by role_repeat_and_record children.
     */
    private void showConversation() {
        showOnlyView(conversationView);

        if (conversationView == null) {
            conversationView = new WeGoConversationSRView(this);
            conversationView.setBackground(R.color.colorc19a87, learnObject.background_file_url);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(conversationView, params);
        }
    }

    private WeGoVocabularyChooseAnswerView vocabChooseView;
    /**
     * The answer items are reloaded on every call, so one view instance serves each
     * choose_right_answer event in turn.
     */
    private void showVocabChoose(List<WeGoLearnEventObject.LearnItem> items){
        showOnlyView(vocabChooseView);

        if (vocabChooseView == null) {
            vocabChooseView = new WeGoVocabularyChooseAnswerView(this);
            vocabChooseView.setBackground(R.color.colorc19a87, learnObject.background_file_url);
            // An index past the items ends the event. A correct choice plays the right sound, adds
            // the score, saves the answer and sends message 5 after 2 s to show the next event. A
            // wrong choice restarts the question while getWrong_num() returns 1; otherwise it
            // saves a score of 0 and moves on the same way.
            vocabChooseView.setClickViewListener(new WeGoVocabularyChooseAnswerView.ChooseAnswerListener() {
                @Override
                public void onChoiceClicked(int index) {

                    // The child index is reset to -1 before moving on, so playCurrentEvent does
                    // not treat this event as having unfinished children if it is shown again.
                    if (currentEvent.items.size() <= index) {
                        currentEvent.currentChildIndex = -1;
                        learnObject.currentEventIndex++;
                        playCurrentEvent(false);
                        return;
                    }
                    WeGoLearnEventObject.LearnItem learnItem = currentEvent.items.get(index);
                    if (learnItem.correct) {

                        app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
                        timerHandler.sendEmptyMessageDelayed(5, 2*1000);//delay 2 second to Display the next screen
                        totalScore += currentEvent.scores;
                        currentEvent.total_score = currentEvent.scores;
                        saveAnswer(currentEvent, learnItem.answer);

                    } else {

                        app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                        if (vocabChooseView.getWrong_num() == 1) {
                            vocabChooseView.setWrong_num(1);
                            vocabChooseView.onBegin();
                        } else {
                            currentEvent.total_score = 0;
                            saveAnswer(currentEvent, learnItem.answer);
                            timerHandler.sendEmptyMessageDelayed(5, 2*1000);//delay 2 second to Display the next screen
                        }
                    }

                }

            });



            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(vocabChooseView, params);
        }

        vocabChooseView.setChooseItems(items);
    }

    private WeGoVocabularyLookListenView vocabListenView;
    /**
     * Builds the vocabulary list view once. Each call passes the whole data list plus the type of
     * the current entry, so the view can offer every item.
     */
    private void showVocabListen(List<WeGoLearnEventObject> datalist, String type){
        showOnlyView(vocabListenView);

        if (vocabListenView == null) {
            vocabListenView = new WeGoVocabularyLookListenView(this);
            vocabListenView.setBackground(R.color.colorc19a87, learnObject.background_file_url);
            vocabListenView.setVocabularyListener(new WeGoVocabularyLookListenView.VocabularyListener() {
                @Override
                public void onTuneClick() {
                    replayRecord(false);
                }

                @Override
                public void onRecClick() {
                    startRecord(false);
                }

                // Only acts while the data list is the active script. It moves the cursor to the
                // tapped item and builds a 1-based key: click_index 0 looks up "click_1". Audio
                // plays with message 1. Video or mouth plays at once if the surface is valid;
                // otherwise pendingVideoClick waits for surfaceCreated. An item without that click
                // runs its child steps or ends the item.
                @Override
                public void onItemSelected(int index, int click_index) {

                    if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeDataList) {
                        if (index < learnObject.dataList.size()){
                            learnObject.currentEventIndex = index;
                            clickIndex = click_index + 1;
                            currentEvent = learnObject.dataList.get(learnObject.currentEventIndex);
                            if (currentEvent.clickEvents.keySet().contains("click_" + clickIndex)) {
                                WeGoSubEventObejct clickEvent = currentEvent.clickEvents.get("click_" + clickIndex);
                                if (clickEvent.media_type.equalsIgnoreCase("audio")) {
                                    playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time, 1, false);
                                } else if (clickEvent.media_type.equalsIgnoreCase("video") || clickEvent.media_type.equalsIgnoreCase("mouth")) {
                                    if (vocabListenView.videoSurface.getHolder().getSurface().isValid()) {
                                        mediaPlayer.setDisplay(vocabListenView.videoSurface.getHolder());
                                        vocabListenView.startVideo(true, new SurfaceCallback(), clickEvent.media_filename, 0, 0);
                                        playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time, 1, true);
                                    } else {
                                        pendingVideoClick = true;
                                        vocabListenView.startVideo(true, new SurfaceCallback(), clickEvent.media_filename, 0, 0);
                                    }
                                }
                            } else {
                                if (currentEvent.childEvents != null && currentEvent.childEvents.size() > 0) {
                                    currentEvent.currentChildIndex = 0;
                                    playChildEvent();
                                } else
                                    vocabListenView.onEnd();
                            }
                        }
                    }
                }

                // The view reports that its own item step finished, so the current event's next
                // child step runs.
                @Override
                public void onComplete() {
                    playChildEvent();
                }
            });

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(vocabListenView, params);
        }

        vocabListenView.setEventList(datalist, type);
    }

    private WeGoPassageLookView passageLookView;
    /**
     * A passage with items. Its tune and rec buttons route to the same replay and record paths as
     * the list views, with repeat false.
     */
    private void showPassageLook(List<WeGoLearnEventObject.LearnItem> items){
        showOnlyView(passageLookView);
        if (passageLookView == null) {
            passageLookView = new WeGoPassageLookView(this);
            passageLookView.setBackground(R.color.colorc19a87, learnObject.background_file_url);
            passageLookView.setPassageLookViewListener(new WeGoPassageLookView.PassageLookListener() {
                @Override
                public void onTuneClick() {
                    replayRecord(false);
                }

                @Override
                public void onRecClick() {
                    startRecord(false);
                }
            });

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(passageLookView, params);
        }
        passageLookView.setPassageItems(items);
    }

    private WeGoPassageQAView passageQaView;
    /**
     * Fills the whole content area, unlike the centered views. The answer callback is empty;
     * answers to this view are scored by the evaluator started from message 4 or an sr child.
     */
    private void showPassageQa(){
        showOnlyView(passageQaView);
        if (passageQaView == null) {
            passageQaView = new WeGoPassageQAView(this);
            passageQaView.setBackground(R.color.colorc19a87, learnObject.background_file_url);
            passageQaView.setQaViewListener(new WeGoPassageQAView.QaListener() {
                @Override
                public void onQaResult(boolean isSuccess, String answer) {

                }

            });

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            contentLayout.addView(passageQaView, params);
        }
    }

    private WeGoGrammerSpeakAnswerView grammarSpeakView;
    /**
     * Full-width view for look_and_speak_answer. playDataList fills it and starts evaluation;
     * onEvalScore shows its Yes or No feedback.
     */
    private void showGrammarSpeak(){
        showOnlyView(grammarSpeakView);
        if (grammarSpeakView == null) {
            grammarSpeakView = new WeGoGrammerSpeakAnswerView(this);
            grammarSpeakView.setBackground(R.color.colorc19a87, learnObject.background_file_url);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(grammarSpeakView, params);
        }

    }

    private WeGoGrammerListenRepeatView grammarRepeatView;
    /**
     * The view pauses and resumes its own audio around main segments (see resumePlayback and
     * message 1).
     */
    private void showGrammarRepeat(){
        showOnlyView(grammarRepeatView);
        if (grammarRepeatView == null) {
            grammarRepeatView = new WeGoGrammerListenRepeatView(this);
            grammarRepeatView.setBackground(R.color.colorc19a87, learnObject.background_file_url);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentLayout.addView(grammarRepeatView, params);
        }
    }

    private WeGoGrammerChooseAnswerView grammarChooseView;
    /**
     * The chosen key is looked up in items_1, items_2 or items_3 according to sort. If the item
     * has a "click_1" audio event, it plays with message 4, and the message 4 handler compares
     * selectSort with correctSort once the selection is as long as the correct one.
     */
    private void showGrammarChoose(){
        showOnlyView(grammarChooseView);
        if (grammarChooseView == null) {
            grammarChooseView = new WeGoGrammerChooseAnswerView(this);
            grammarChooseView.setBackground(R.color.colorc19a87, learnObject.background_file_url);
            grammarChooseView.setChooseAnswerListener(new WeGoGrammerChooseAnswerView.ChooseAnswerListener() {
                @Override
                public void onAnswerChosen(WeGoLearnEventObject object, int sort, String key) {
                    WeGoLearnEventObject.ItemOption item = null;
                    if (sort == 1) {
                        item = object.items_1.get(key);
                    } else if (sort == 2) {
                        item = object.items_2.get(key);
                    } else if (sort == 3) {
                        item = object.items_3.get(key);
                    }
                    if (item != null) {

                        if (item.clickEvents.keySet().contains("click_1")) {
                            WeGoSubEventObejct clickEvent = item.clickEvents.get("click_1");
                            if (clickEvent.type.equalsIgnoreCase("audio")) {
                                playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time, 4, false);
                            }
                        }
                    }
                }

            });

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            contentLayout.addView(grammarChooseView, params);
        }
    }

    private WeGoGrammerTestView grammarTestView;
    /**
     * A correct pick plays the "Yes" feedback with message 1, or sends message 1 at once, then
     * scores and saves. Message 1 then runs the event's child steps or moves on. A wrong pick
     * sends message 5 after 1 s while getWrong_num() returns 1 (the view's onRecordEnd). Otherwise
     * it saves 0 and plays "No" or sends message 1.
     */
    private void showGrammarTest(){
        showOnlyView(grammarTestView);
        if (grammarTestView == null) {
            grammarTestView = new WeGoGrammerTestView(this);
            grammarTestView.setBackground(R.color.colorc19a87, learnObject.background_file_url);
            grammarTestView.setGrammerTestViewListener(new WeGoGrammerTestView.ItemClickListener() {
                @Override
                public void onItemClick(WeGoLearnEventObject.LearnItem learnItem, int index) {

                        if (learnItem.correct) {

                            app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
                            if (currentEvent.selectEvents.containsKey("Yes")) {
                                WeGoSubEventObejct subObject = currentEvent.selectEvents.get("Yes");
                                playMainMedia(subObject.media_filename, subObject.start_time, subObject.stop_time, 1, false);
                            } else {
                                timerHandler.sendEmptyMessage(1);
                            }

                            totalScore += currentEvent.scores;
                            currentEvent.total_score = currentEvent.scores;
                            saveAnswer(currentEvent, learnItem.item);

                        } else {

                            app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                            if (grammarTestView.getWrong_num() == 1) {
                                grammarTestView.setWrong_num(1);
                                timerHandler.sendEmptyMessageDelayed(5, 1*1000);//delay 1 second to Display the next screen
                            } else {
                                currentEvent.total_score = 0;
                                saveAnswer(currentEvent, learnItem.item);

                                if (currentEvent.selectEvents.containsKey("No")) {
                                    WeGoSubEventObejct subObject = currentEvent.selectEvents.get("No");
                                    playMainMedia(subObject.media_filename, subObject.start_time, subObject.stop_time, 1, false);
                                } else {
                                    timerHandler.sendEmptyMessage(1);
                                }

                            }
                        }
                }
            });

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentLayout.addView(grammarTestView, params);
        }
    }

    private WeGoPhonicsListenView phonicsListenView;
    /**
     * Same flow as the vocabulary list view. loadLearnEvents receives the whole data list each
     * time it is shown.
     */
    private void showPhonicsListen(List<WeGoLearnEventObject> datalist, String type) {
        showOnlyView(phonicsListenView);
        if (phonicsListenView == null) {

            phonicsListenView = new WeGoPhonicsListenView(this);
            phonicsListenView.setBackground(R.color.colorc19a87, learnObject.background_file_url);
            phonicsListenView.setPhonicsListener(new WeGoPhonicsListenView.PhonicsListener() {
                @Override
                public void onTuneClick() {
                    replayRecord(false);
                }

                @Override
                public void onRecordClick() {
                    startRecord(false);
                }

                // Mirrors the vocabulary onItemSelected. When the surface is not yet valid, it
                // starts the view's video with a new SurfaceCallback, and surfaceCreated plays the
                // pending click through handleClickEvent.
                @Override
                public void onWordSelected(int index, int click_index) {
                    if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeDataList) {
                        if (index < learnObject.dataList.size()) {
                            learnObject.currentEventIndex = index;
                            clickIndex = click_index + 1;
                            currentEvent = learnObject.dataList.get(learnObject.currentEventIndex);
                            if (currentEvent.clickEvents.keySet().contains("click_" + clickIndex)) {
                                WeGoSubEventObejct clickEvent = currentEvent.clickEvents.get("click_" + clickIndex);
                                if (clickEvent.media_type.equalsIgnoreCase("audio")) {
                                    playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time, 1, false);
                                } else if (clickEvent.media_type.equalsIgnoreCase("video") || clickEvent.media_type.equalsIgnoreCase("mouth")) {
                                    if (phonicsListenView.videoSurface.getHolder().getSurface().isValid()) {
                                        mediaPlayer.setDisplay(phonicsListenView.videoSurface.getHolder());
                                        playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time, 1, true);
                                    } else {
                                        pendingVideoClick = true;
                                        phonicsListenView.startVideo(true, new SurfaceCallback(), clickEvent.media_filename, 0, 0);
                                    }
                                }
                            } else {
                                if (currentEvent.childEvents != null && currentEvent.childEvents.size() > 0) {
                                    currentEvent.currentChildIndex = 0;
                                    playChildEvent();
                                } else
                                    phonicsListenView.onEnd();
                            }

                        }

                    }
                }

                @Override
                public void onPhonicsComplete() {
                    playChildEvent();
                }
            });

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(phonicsListenView, params);
        }
        phonicsListenView.loadLearnEvents(datalist, type);
    }

    private WeGoPhonicsWordView phonicsWordView;
    /**
     * Shown from playDataMenu. The picture taps below switch the run from the menu to data-list
     * items.
     */
    private void showPhonicsWord() {
        showOnlyView(phonicsWordView);
        if (phonicsWordView == null) {
            phonicsWordView = new WeGoPhonicsWordView(this);
            phonicsWordView.setBackground(R.color.colorc19a87, learnObject.background_file_url);
            phonicsWordView.setPhonicsWordViewListener(new WeGoPhonicsWordView.PhonicsWordViewListener() {
                @Override
                public void onTuneClicked() {
                    replayRecord(false);
                }

                @Override
                public void onRecClicked() {
                    startRecord(false);
                }

                @Override
                public void onPictureSelected(int index, int clickIndex) {

                    if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
                        learnObject.scriptType = AppConstant.WeGoRootScriptType.WeGoRootScriptTypeDataList;
                    }

                    learnObject.currentEventIndex = index;
                    WeGoMTTestActivity.this.clickIndex = clickIndex + 1;
                    currentEvent = learnObject.dataList.get(learnObject.currentEventIndex);
                    if (currentEvent.clickEvents.keySet().contains("click_" + WeGoMTTestActivity.this.clickIndex)) {
                        WeGoSubEventObejct clickEvent = currentEvent.clickEvents.get("click_" + WeGoMTTestActivity.this.clickIndex);
                        if (clickEvent.media_type.equalsIgnoreCase("audio")) {
                            playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time, 1, false);
                        } else if (clickEvent.media_type.equalsIgnoreCase("video")|| clickEvent.media_type.equalsIgnoreCase("mouth")) {
                            if (phonicsWordView.videoSurface.getHolder().getSurface().isValid()) {
                                mediaPlayer.setDisplay(phonicsWordView.videoSurface.getHolder());
                                playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time, 1, true);
                            } else {
                                pendingVideoClick = true;
                                phonicsWordView.startVideo(true, new SurfaceCallback(), clickEvent.media_filename, 0, 0);
                            }
                        }

                    } else {
                        if (currentEvent.childEvents != null && currentEvent.childEvents.size() > 0) {
                            currentEvent.currentChildIndex = 0;
                            playChildEvent();
                        } else
                            phonicsWordView.onEnd();
                    }

                }

                @Override
                public void onNextEvent() {
                    playChildEvent();
                }

                @Override
                public void onWordChanging() {

                }
            });

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(phonicsWordView, params);
        }

    }

    private WeGoPhonicsChooseAnswerView phonicsChooseView;
    /**
     * Like the vocabulary choice, but right and wrong answers play the event's "Yes" or "No"
     * feedback when present, with message 1. Without feedback, message 5 after 2 s moves on to the
     * next event.
     */
    private void showPhonicsChoose(){
        showOnlyView(phonicsChooseView);
        if (phonicsChooseView == null) {
            phonicsChooseView = new WeGoPhonicsChooseAnswerView(this);
            phonicsChooseView.setBackground(R.color.colorc19a87, learnObject.background_file_url);
            phonicsChooseView.setPhonicsChooseAnswerListener(new WeGoPhonicsChooseAnswerView.PhonicsChoiceListener() {
                @Override
                public void onChoiceSelected(int index) {
                    WeGoLearnEventObject.LearnItem learnItem = currentEvent.items.get(index);

                    if (learnItem.correct) {

                        app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
                        if (currentEvent.selectEvents.containsKey("Yes")) {
                            WeGoSubEventObejct subObject = currentEvent.selectEvents.get("Yes");
                            playMainMedia(subObject.media_filename, subObject.start_time, subObject.stop_time, 1, false);
                        } else {
                            timerHandler.sendEmptyMessageDelayed(5, 2*1000);//delay 2 second to Display the next screen
                        }
                        totalScore += currentEvent.scores;
                        currentEvent.total_score = currentEvent.scores;
                        saveAnswer(currentEvent, learnItem.item);

                    } else {

                        app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                        if (phonicsChooseView.getWrong_num() == 1) {
                            phonicsChooseView.setWrong_num(1);
                            phonicsChooseView.onBegin();
                        } else {
                            currentEvent.total_score = 0;
                            saveAnswer(currentEvent, learnItem.item);
                            if (currentEvent.selectEvents.containsKey("No")) {
                                WeGoSubEventObejct subObject = currentEvent.selectEvents.get("No");
                                playMainMedia(subObject.media_filename, subObject.start_time, subObject.stop_time, 1, false);
                            } else {
                                timerHandler.sendEmptyMessageDelayed(5, 2*1000);//delay 2 second to Display the next screen
                            }
                        }
                    }
                }
            });

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            contentLayout.addView(phonicsChooseView, params);
        }
    }

    /**
     * Hides each content view that is visible and not the requested one; the image, conversation
     * and passage views also have their video stopped. It then makes the requested view visible.
     * Views already hidden are not touched, and null hides the others only.
     */
    private void showOnlyView(View currentView) {
        if (currentView != imageVideoView && imageVideoView != null && imageVideoView.getVisibility() == View.VISIBLE) {
            imageVideoView.setVisibility(View.GONE);
            imageVideoView.startVideo(false, null, "", 0, 0);
            imageVideoView.stopVideo(false, null, "", 0, 0);
        }
        if (currentView != conversationView && conversationView != null && conversationView.getVisibility() == View.VISIBLE) {
            conversationView.setVisibility(View.GONE);
            conversationView.stopVideo(false, null, "", 0, 0);
            conversationView.startVideo(false, null, "", 0, 0);
        }
        if (currentView != vocabChooseView && vocabChooseView != null && vocabChooseView.getVisibility() == View.VISIBLE) {
            vocabChooseView.setVisibility(View.GONE);
        }
        if (currentView != vocabListenView && vocabListenView != null && vocabListenView.getVisibility() == View.VISIBLE) {
            vocabListenView.setVisibility(View.GONE);
        }
        if (currentView != passageLookView && passageLookView != null && passageLookView.getVisibility() == View.VISIBLE) {
            passageLookView.setVisibility(View.GONE);
            passageLookView.startVideo(false, null, "", 0, 0);
        }
        if (currentView != passageQaView && passageQaView != null && passageQaView.getVisibility() == View.VISIBLE) {
            passageQaView.setVisibility(View.GONE);
        }
        if (currentView != grammarSpeakView && grammarSpeakView != null && grammarSpeakView.getVisibility() == View.VISIBLE) {
            grammarSpeakView.setVisibility(View.GONE);
        }
        if (currentView != grammarRepeatView && grammarRepeatView != null && grammarRepeatView.getVisibility() == View.VISIBLE) {
            grammarRepeatView.setVisibility(View.GONE);
        }
        if (currentView != grammarChooseView && grammarChooseView != null && grammarChooseView.getVisibility() == View.VISIBLE) {
            grammarChooseView.setVisibility(View.GONE);
        }
        if (currentView != grammarTestView && grammarTestView != null && grammarTestView.getVisibility() == View.VISIBLE) {
            grammarTestView.setVisibility(View.GONE);
        }
        if (currentView != phonicsListenView && phonicsListenView != null && phonicsListenView.getVisibility() == View.VISIBLE) {
            phonicsListenView.setVisibility(View.GONE);
        }
        if (currentView != phonicsWordView && phonicsWordView != null && phonicsWordView.getVisibility() == View.VISIBLE) {
            phonicsWordView.setVisibility(View.GONE);
        }
        if (currentView != phonicsChooseView && phonicsChooseView != null
                && phonicsChooseView.getVisibility() == View.VISIBLE) {
            phonicsChooseView.setVisibility(View.GONE);
        }

        if (currentView != null && currentView.getVisibility() != View.VISIBLE)
            currentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the countdown that onStop ended, unless the score screen is shown. A thread
        // that has not ended yet simply continues. remainingMillis is kept, so the time continues
        // from where it stopped.
        if (timeUp && resultLayout.getVisibility() != View.VISIBLE) {
            timeUp = false;
            if (countdownThread == null || !countdownThread.isAlive())
                startCountdown();
        }
    }

    /**
     * A fresh wake lock keeps the screen bright while the test is in front; onPause releases it.
     * Playback is resumed only if pausePlayback ran, which onStop does.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        if (paused) {
            resumeAfterPause();
        }
    }

    /**
     * Saves the time spent so far without clearing contentEvent, so a later savePartTime writes
     * the final value. 125000 elapsed ms becomes 125 s; if that is 0, the wall-clock seconds since
     * the part's answer time are used instead.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (contentEvent != null && contentEvent.getAnswerTime() > 0) {
            long elapsedSeconds = elapsedMillis / 1000;
            if (elapsedSeconds <= 0)
                elapsedSeconds = System.currentTimeMillis() / 1000 - contentEvent.getAnswerTime();
            contentEvent.setTime(elapsedSeconds);
            contentEvent.save();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Pauses everything and, if a countdown was ever started, sets timeUp so its loop exits.
     * onStart starts a new thread that continues from remainingMillis.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(tag, "onStop");
        pausePlayback();
        if (countdownTask != null) {
            timeUp = true;
        }
    }

    /**
     * The timer thread is stopped and both handlers emptied before the players are released, so a
     * delayed end message cannot reach a released player. Recognizer and evaluator are stopped
     * last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);

        handlerThread.quit();
        timerHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (subMediaPlayer != null) {
            subMediaPlayer.release();
            subMediaPlayer = null;
        }
        stopElapsedTimer(true);

        if (speechRecognizer != null) {
            if (speechRecognizer.isListening()) {
                speechRecognizer.stopListening();
                speechRecognizer = null;
            }
        }
        if (speechEvaluator != null) {
            speechEvaluator.release();
        }
    }

    /**
     * Left empty so the back key does nothing. The test is left only through the overlay buttons,
     * the done button or an error dialog.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Saves the part time, stops recording and both players, and cancels requests tagged with this
     * activity before finish. A sync on the main activity runs only when cancel is false, as for
     * the done button and error dialogs.
     */
    private void exitActivity(boolean cancel) {
        savePartTime();
        stopRecord();
        stopAllPlayback();
        OkHttpUtils.getInstance().cancelTag(this);
        finish();

        if (!cancel && WeMainActivity.instance != null) {
            WeMainActivity.instance.startSync();
        }
    }

    /**
     * Loads the part at partIndex. Its script comes from "<lessonPath>/json<partId>.txt", for
     * example json12.txt for partId 12. A new time record starts at the current epoch second. Once
     * every part has been used, it only sets finished, which blocks speech and repeats. Any
     * exception is logged and the part is not started.
     */
    private void startPart() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        Logger.debug(tag, "getPartFromJsonFile:" + partIndex);
        try {
            // The previous part's timer is stopped first, so savePartTime reads a count that is no
            // longer growing.
            if (elapsedTimer != null)
                stopElapsedTimer(false);

            savePartTime();
            if (partIndex >= parts.size()) {
                finished = true;
                return;
            }
            PartObject part = parts.get(partIndex);
            contentEvent = ContentEventInfo.getOtherData(part.partId, groupId);
            contentEvent.setAnswerTime(System.currentTimeMillis() / 1000);

            srCategory = part.sr_category;
            partId = part.getPartId();
            recordPath = lessonPath + "/record" + part.partId + ".mp3";
            String json = Global.readFileContent(lessonPath + "/json" + part.partId + ".txt");
            Logger.debug(tag, "json:" + json);
            JSONObject data = new JSONObject(json);
            learnObject = new WeGoLearnObject(data, lessonPath, groupId);

            // The counter starts at the part's total and playCurrentEvent counts it down.
            answeredCount = learnObject.totalCount;
            navView.setAnswerCount(answeredCount + "/" + learnObject.totalCount);

            loadNextPart();

            // Incremented only after loading succeeds, so a part whose JSON fails to parse keeps
            // its index.
            partIndex++;

        } catch (Exception exception) {
            Global.logException(exception);
        }
    }

    /**
     * Each part gets a fresh recognizer and a new countdown thread. The elapsed timer and the
     * first script step run on the UI thread, so the method can also be called from the timer
     * thread (message 6).
     */
    private void loadNextPart() {
        createRecognizer();
        startCountdown();
        runOnUiThread(new Runnable() {
            public void run() {
                startElapsedTimer();
                advanceSystemScript();
            }
        });
    }

    /**
     * Remembers what was active so resumeAfterPause can restore it: main video or main audio, and
     * speech capture. It then stops speech, sets paused and removes the pending end message so a
     * paused segment does not move the flow on. The sub player is only paused.
     */
    public void pausePlayback() {
        Logger.debug(tag, "big pause");
        if (mediaPlayer != null && learnObject != null) {
            Logger.debug(tag, "suddenly pause:" + mediaPlayer.getCurrentPosition());
            if (mediaPlayer.isPlaying()) {
                if (useSurface)
                    videoResumePending = true;
                else
                    mainResumePending = true;
                mediaPlayer.pause();
            }
        }

        if (subMediaPlayer != null && subMediaPlayer.isPlaying())
            subMediaPlayer.pause();

        if ((speechRecognizer != null && speechRecognizer.isListening()) || (speechEvaluator != null && speechEvaluator.isEvaluating()))
            speechResumePending = true;

        stopSpeech();
        paused = true;

        listeningActive = false;
        timerHandler.removeMessages(endMessageId);
        app.stopSystemAudio();
    }

    /**
     * Restores one activity, in priority order: a waiting child step is replayed, then main audio,
     * then video if its surface still exists, then speech. Segments restart at their startTime
     * because playMainMedia seeks there. Speech uses the recognizer when answerText is empty,
     * otherwise the evaluator without a child step.
     */
    public void resumeAfterPause() {
        if (finished || learnObject == null)
            return;
        if (paused) {

            paused = false;
        }
        if (awaitingAnswer) {
            playChildEvent();
        } else if (mainResumePending) {
            mainResumePending = false;
            playMainMedia(currentAudio, startTime, stopTime, endMessageId, false);
        } else if (videoResumePending) {
            videoResumePending = false;
            if (surfaceHolder != null)
                playMainMedia(currentAudio, startTime, stopTime, endMessageId, true);
        } else if (speechResumePending) {
            speechResumePending = false;

            if (answerText == null || answerText.equalsIgnoreCase("")) {
                startRecognition(true);
            } else {
                startSpeechEval(answerText, false);
            }
        }
    }

    /**
     * Plays the part's system prompts one at a time. Each audio prompt ends with message 1, whose
     * handler increments currentEventIndex and calls this again. A prompt that is not audio plays
     * nothing here. After the last prompt the script switches to events.
     */
    private void advanceSystemScript() {

        if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
            if (learnObject.currentEventIndex < learnObject.systems.size()) {
                repeatPending = false;
                // Deletes the recording made in the previous event once the event after it starts
                // (see resumeIndex).
                if (learnObject.currentEventIndex == resumeIndex)
                    deleteRecordFile();
                WeGoLearnEventObject object = learnObject.systems.get(learnObject.currentEventIndex);
                if (object.media_type.equalsIgnoreCase("audio")) {
                    playMainMedia(object.media_filename, object.start_time, object.stop_time, 1, false);
                }
            } else {
                learnObject.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent);
                advanceMtEvent(false);
            }
        } else
            advanceMtEvent(false);
    }

    /**
     * Loads the next event group from mtEvents into learnObject.events and plays it. When none
     * remain, including when the countdown sets mtEventIndex to the size, it pauses everything and
     * shows the result: a total of 75.5 shows "75" with the middle text and system audio 14, and
     * 90 or more plays audio 13.
     */
    private void advanceMtEvent(boolean onlyAudio) {
        if (mtEventIndex < learnObject.mtEvents.size()) {
            learnObject.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent);
            learnObject.events = learnObject.mtEvents.get(mtEventIndex);
            mtEventIndex++;
            playCurrentEvent(onlyAudio);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    pausePlayback();
                    // Stops the countdown loop and tells onStart not to restart it once the result
                    // is showing.
                    timeUp = true;

                    scoreView.setText("" + (int) totalScore);
                    if (totalScore >= 90) {
                        app.playSystemAudio(13, null);
                        resultText.setText("非常棒!");
                    } else if (totalScore >= 60 && totalScore < 90) {
                        resultText.setText("还不错!继续努力哦!");
                        app.playSystemAudio(14, null);
                    } else if (totalScore < 60) {
                        resultText.setText("加油!加油!");
                        app.playSystemAudio(14, null);
                    }
                    resultLayout.setVisibility(View.VISIBLE);

                }
            });
        }
    }

    /**
     * Dispatches the event at currentEventIndex by type: it shows the matching view and plays the
     * event's media, usually with end message 1 (4 for the question and choice types). An event
     * whose currentChildIndex is 0 or more is resumed at its child steps instead. In a system
     * script with onlyAudio, the first event's view is prepared without media. When the events are
     * used up, the menu stage follows.
     */
    private void playCurrentEvent(boolean onlyAudio) {
        repeatPending = false;
        if (learnObject.currentEventIndex == resumeIndex)
            deleteRecordFile();
        boolean playMedia = true;
        if ((learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) && onlyAudio) {
            playMedia = false;
        }

        if ((learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent) || !playMedia) {
            if (learnObject.currentEventIndex < learnObject.events.size()) {
                // With media off, only the first event is shown as a preview; the cursor is not
                // used.
                if (!playMedia) {
                    currentEvent = learnObject.events.get(0);
                } else {
                    currentEvent = learnObject.events.get(learnObject.currentEventIndex);

                    // A non-negative child index marks an event left in the middle of its child
                    // steps, so those continue instead of replaying the event's own media.
                    if (currentEvent.currentChildIndex >= 0) {
                        playChildEvent();
                        return;
                    }
                }

                // The count is written, then lowered, so the label shows how many events remained
                // before this one.
                navView.setAnswerCount(answeredCount + "/" + learnObject.totalCount);
                answeredCount--;
                if (currentEvent.type.equalsIgnoreCase("look_and_listen")) {
                    showImageVideo();

                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        imageVideoView.showText(currentEvent.picture);
                        if (playMedia)
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                    } else if (currentEvent.media_type.equalsIgnoreCase("video")) {
                        if (playMedia) {
                            // A valid surface plays at once. Otherwise the view starts its video
                            // with the shared callback, and surfaceCreated later plays the event's
                            // media through handleClickEvent.
                            if (imageVideoView.videoSurface.getHolder().getSurface().isValid()) {
                                mediaPlayer.setDisplay(imageVideoView.videoSurface.getHolder());
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, true);
                            } else
                                imageVideoView.startVideo(true, surfaceCallback(), currentEvent.media_filename, 0, 0);
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("look_listen_record")) {
                    // A passage with items uses the passage view and its mouth video. Without
                    // items the event falls back to the image view with text, or to its mouth
                    // surface.
                    if (currentEvent.items != null && currentEvent.items.size() > 0) {

                        showPassageLook(currentEvent.items);

                        if (currentEvent.media_type.equalsIgnoreCase("mouth")) {
                            if (playMedia) {
                                if (passageLookView.videoSurface.getHolder().getSurface().isValid()) {
                                    mediaPlayer.setDisplay(passageLookView.videoSurface.getHolder());
                                    playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, true);
                                } else
                                    passageLookView.startVideo(true, surfaceCallback(), currentEvent.media_filename, 0, 0);
                            }
                        }
                    } else {
                        showImageVideo();
                        if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                            imageVideoView.showText(currentEvent.picture);
                            if (playMedia)
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                        } else if (currentEvent.media_type.equalsIgnoreCase("mouth")) {
                            if (playMedia) {
                                if (imageVideoView.mouthSurface.getHolder().getSurface().isValid()) {
                                    mediaPlayer.setDisplay(imageVideoView.mouthSurface.getHolder());
                                    playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, true);
                                } else
                                    imageVideoView.stopVideo(true, surfaceCallback(), currentEvent.media_filename, 0, 0);
                            }
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("sentence_by_sentence")) {
                    showImageVideo();

                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        imageVideoView.showText(currentEvent.picture);
                        if (playMedia)
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                    } else if (currentEvent.media_type.equalsIgnoreCase("video")) {
                        if (playMedia) {
                            if (imageVideoView.videoSurface.getHolder().getSurface().isValid()) {
                                mediaPlayer.setDisplay(imageVideoView.videoSurface.getHolder());
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, true);
                            } else
                                imageVideoView.startVideo(true, surfaceCallback(), currentEvent.media_filename, 0, 0);
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("role_repeat_and_record")) {
                    showConversation();

                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        conversationView.showText(currentEvent.picture);
                        if (playMedia)
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                    } else if (currentEvent.media_type.equalsIgnoreCase("video")) {
                        if (playMedia){
                            if (conversationView.videoSurface.getHolder().getSurface().isValid()) {
                                mediaPlayer.setDisplay(conversationView.videoSurface.getHolder());
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, true);
                            } else
                                conversationView.startVideo(true, surfaceCallback(), currentEvent.media_filename, 0, 0);
                        }
                        // Portraits and role are set after playback is requested, so the
                        // conversation layout is filled even while the surface is still being
                        // created.
                        conversationView.showTriple(currentEvent.role, currentEvent.left_head_portrait, currentEvent.right_head_portrait);
                    }
                } else if (currentEvent.type.equalsIgnoreCase("role_listen_and_repeat_sr")) {
                    showConversation();

                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        conversationView.showText(currentEvent.picture);
                        if (playMedia)
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                    } else if (currentEvent.media_type.equalsIgnoreCase("video")) {
                        if (playMedia) {
                            if (conversationView.videoSurface.getHolder().getSurface().isValid()) {
                                mediaPlayer.setDisplay(conversationView.videoSurface.getHolder());
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, true);
                            } else
                                conversationView.startVideo(true, surfaceCallback(), currentEvent.media_filename, 0, 0);
                        }
                        conversationView.showTriple(currentEvent.role, currentEvent.left_head_portrait, currentEvent.right_head_portrait);
                    }
                } else if (currentEvent.type.equalsIgnoreCase("vocabulary_look_listen")) {
                    showImageVideo();

                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        imageVideoView.showText(currentEvent.picture);
                        if (playMedia)
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                    }
                } else if (currentEvent.type.equalsIgnoreCase("choose_right_answer")) {
                    showVocabChoose(currentEvent.items);

                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        if(playMedia)
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                    }
                } else if (currentEvent.type.equalsIgnoreCase("sentence_repetition")) {
                    showImageVideo();

                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        imageVideoView.showText(currentEvent.picture);
                        if(playMedia)
                             playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                    } else if (currentEvent.media_type.equalsIgnoreCase("video")) {
                        if (playMedia) {
                            if (imageVideoView.videoSurface.getHolder().getSurface().isValid()) {
                                mediaPlayer.setDisplay(imageVideoView.videoSurface.getHolder());
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, true);
                            } else
                                imageVideoView.startVideo(true, surfaceCallback(), currentEvent.media_filename, 0, 0);
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("question_and_answer_sr")) {
                    // Only audio prompts are handled. With answers, the QA view is filled and the
                    // prompt ends with message 4, which starts the child steps or evaluates
                    // against all answers. Without answers, the prompt plays with message 1.
                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        if (currentEvent.answers != null && currentEvent.answers.size() > 0) {
                            showPassageQa();
                            passageQaView.showItems(currentEvent.picture, currentEvent.answers);
                            if (playMedia) {
                                if (currentEvent.media_type.equalsIgnoreCase("audio"))
                                    playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                                else
                                    playChildEvent();
                            }
                        } else {
                            if (playMedia)
                                playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("listen_and_click_answer")) {
                    // Audio prompts play without changing the view. Other media types show the
                    // grammar choice view filled from the event.
                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        if (playMedia)
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                    } else {
                        showGrammarChoose();
                        grammarChooseView.setGrammerChooseAnswers(currentEvent);

                        if (playMedia)
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                    }
                } else if (currentEvent.type.equalsIgnoreCase("listen_and_repeat")) {
                    showGrammarRepeat();
                    grammarRepeatView.showPair(currentEvent.picture, currentEvent.text);
                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        if (playMedia)
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                    }
                } else if (currentEvent.type.equalsIgnoreCase("choose_correct_answer")) {
                    showGrammarTest();
                    grammarTestView.showText(currentEvent.picture);
                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        if (playMedia)
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                    } else if (currentEvent.media_type.equalsIgnoreCase("image")) {
                        grammarTestView.setGrammerTestItems(currentEvent.items);
                    }
                } else if (currentEvent.type.equalsIgnoreCase("phonic_letter_listen")) {
                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        if (playMedia)
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                    }
                } else if (currentEvent.type.equalsIgnoreCase("choose_right_letter")) {
                    // The prompt uses message 4, whose handler calls the phonics choice view's
                    // onRecordEnd. The choice view is only shown when the event has items.
                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        if (playMedia)
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 4, false);
                        if (currentEvent.items != null && currentEvent.items.size() > 0) {
                            showPhonicsChoose();
                            phonicsChooseView.loadQuestion(currentEvent.picture, currentEvent.text, currentEvent.items);
                        }
                    }
                }
            } else {
                // With the events used up, the script moves to the data menu, unless this was only
                // a preview.
                if (playMedia)
                    learnObject.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeDataMenu);
                playDataMenu(!playMedia);
            }
        } else {
            playDataMenu(onlyAudio);
        }
    }

    /**
     * Same stage pattern for data menus. Both handled types show the phonics word view with the
     * full menu and data list and play nothing. The run then continues from the view's picture
     * taps. When no menu entries remain, the data list follows.
     */
    private void playDataMenu(boolean onlyAudio) {
        boolean playMedia = true;
        if ((learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) && onlyAudio) {
            playMedia = false;
        }

        if ((learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeDataMenu) || !playMedia) {
            if (learnObject.currentEventIndex < learnObject.dataMenus.size()) {

                if (!playMedia) {
                    currentEvent = learnObject.dataMenus.get(0);
                } else
                    currentEvent = learnObject.dataMenus.get(learnObject.currentEventIndex);

                if (currentEvent.type.equalsIgnoreCase("look_listen_record")) {
                    if (learnObject.dataList.size() > 0) {
                        showPhonicsWord();
                        phonicsWordView.resetWords(learnObject.dataMenus, learnObject.dataList);
                    }
                } else if (currentEvent.type.equalsIgnoreCase("phonic_word_listen")) {
                    if (learnObject.dataList.size() > 0) {
                        showPhonicsWord();
                        phonicsWordView.resetWords(learnObject.dataMenus, learnObject.dataList);
                    }
                }
            } else {
                if (playMedia)
                    learnObject.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeDataList);
                playDataList(onlyAudio);
            }
        } else {
            playDataList(onlyAudio);
        }
    }

    /**
     * 1-based suffix of the "click_N" key of the tapped item. It is set by the list views and read
     * by playChildEvent, repeatEvent and handleClickEvent.
     */
    private int clickIndex;
    /**
     * Last stage of a group. It shows the view for the data list entry at the cursor; the list
     * views then take over through their item callbacks. When the list is used up, the next event
     * group is loaded.
     */
    private void playDataList(boolean onlyAudio) {

        boolean playMedia = true;
        if ((learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) && onlyAudio) {
            playMedia = false;
        }

        if ((learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeDataList) || !playMedia) {
            if (learnObject.currentEventIndex < learnObject.dataList.size()) {
                if (!playMedia) {
                    currentEvent = learnObject.dataList.get(0);
                } else {
                    currentEvent = learnObject.dataList.get(learnObject.currentEventIndex);
                }

                if (currentEvent.type.equalsIgnoreCase("vocabulary_look_listen")) {
                    showVocabListen(learnObject.dataList, currentEvent.type);
                } else if (currentEvent.type.equalsIgnoreCase("vocabulary_look_and_repeat")) {
                    showVocabListen(learnObject.dataList, currentEvent.type);
                } else if (currentEvent.type.equalsIgnoreCase("word_repetition_sr")) {
                    showVocabListen(learnObject.dataList, currentEvent.type);
                } else if (currentEvent.type.equalsIgnoreCase("choose_right_answer")) {

                    showVocabChoose(currentEvent.items);
                    if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                        if (playMedia) {
                            playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time, 1, false);
                        }
                    }
                } else if (currentEvent.type.equalsIgnoreCase("look_and_speak_answer")) {

                    showGrammarSpeak();
                    grammarSpeakView.setGrammerSpeakAnswer(currentEvent);
                    // 直接启动SR
                    if (currentEvent.answers != null && currentEvent.answers.size() > 0) {
                        // The first answer is evaluated straight away with repeat false, so
                        // onEvalScore moves to the Yes/No feedback or the next event, not to a
                        // child step.
                        if (playMedia)
                            startSpeechEval(currentEvent.answers.get(0).text, false);
                    }
                } else if (currentEvent.type.equalsIgnoreCase("phonic_letter_listen")) {
                    showPhonicsListen(learnObject.dataList, currentEvent.type);
                }
            } else {
                advanceMtEvent(false);
            }
        } else {
            advanceMtEvent(false);
        }
    }

    /**
     * Runs the child step at currentChildIndex, treating -1 as 0. record, replay and repeat
     * delegate with repeat true. sr picks the text to score by visible view: the first answer, the
     * tapped item's click text, all answers joined with "|" (for example "yes|yeah"), or the event
     * text. A mouth child of a role_repeat_and_record event plays on the conversation's mouth
     * surface with message 2.
     */
    private void playChildEvent() {
        if (currentEvent == null)
            return;

        if (currentEvent.currentChildIndex == -1)
            currentEvent.currentChildIndex = 0;

        WeGoSubEventObejct childEvent = currentEvent.childEvents.get(currentEvent.currentChildIndex);
        if (childEvent.type.equalsIgnoreCase("record")) {
            startRecord(true);
        } else if (childEvent.type.equalsIgnoreCase("replay")) {
            replayRecord(true);
        } else if (childEvent.type.equalsIgnoreCase("repeat")) {
            repeatEvent(true);
        } else if (childEvent.type.equalsIgnoreCase("sr")) {
            srAttempt = 0;
            if (grammarSpeakView != null && grammarSpeakView.getVisibility() == View.VISIBLE) {
                if (currentEvent.answers != null && currentEvent.answers.size() > 0) {
                    startSpeechEval(currentEvent.answers.get(0).text, true);
                }
            } else if (phonicsWordView != null && phonicsWordView.getVisibility() == View.VISIBLE) {
                if (currentEvent.clickEvents.keySet().contains("click_" + clickIndex)) {
                    WeGoSubEventObejct clickEvent = currentEvent.clickEvents.get("click_" + clickIndex);
                    // A click event with empty text has nothing to score, so this child is skipped
                    // and the next one runs.
                    if (!clickEvent.text.equalsIgnoreCase("")) {
                        startSpeechEval(clickEvent.text, true);
                        return;
                    }
                }
                currentEvent.currentChildIndex++;
                playChildEvent();
            } else if (passageQaView != null && passageQaView.getVisibility() == View.VISIBLE) {
                String text = "";
                for (int i = 0; i < currentEvent.answers.size(); i++) {
                    WeGoLearnEventObject.AnswerOption answer = currentEvent.answers.get(i);
                    if (i == 0) {
                        text = answer.text;
                    } else
                        text += "|" + answer.text;
                }
                startSpeechEval(text, true);
            } else {
                startSpeechEval(currentEvent.text, true);
            }
        } else if (childEvent.type.equalsIgnoreCase("mouth")) {
            if (currentEvent.type.equalsIgnoreCase("role_repeat_and_record")) {
                if (conversationView.mouthVideoSurface.getHolder().getSurface().isValid()){
                    mediaPlayer.setDisplay(conversationView.mouthVideoSurface.getHolder());
                    playMainMedia(childEvent.media_filename, childEvent.start_time, childEvent.stop_time, 2, true);
                } else{
                    // The mouth surface is not ready. The flag makes surfaceCreated play this
                    // child once the view's surface exists.
                    surfaceRepeatPending = true;
                    conversationView.stopVideo(true, surfaceCallback(), childEvent.media_filename, 0, 0);
                }
            }
        }
    }

    /**
     * Called when a video surface becomes available. In the list views, a waiting tapped item now
     * plays its click media; otherwise the view is told the item has ended. Any other view plays
     * the object's own media on the surface, ending with message 1.
     */
    private void handleClickEvent(WeGoLearnEventObject object) {
        if (object.type.equalsIgnoreCase("vocabulary_look_listen")
                || object.type.equalsIgnoreCase("vocabulary_look_and_repeat")
                || object.type.equalsIgnoreCase("word_repetition_sr")) {
            if (pendingVideoClick && object.clickEvents.keySet().contains("click_" + clickIndex)) {
                pendingVideoClick = false;
                WeGoSubEventObejct clickEvent = object.clickEvents.get("click_" + clickIndex);
                playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time, 1, true);
            } else {
                vocabListenView.onEnd();
            }
        } else if (object.type.equalsIgnoreCase("phonic_letter_listen")) {
            if (pendingVideoClick && object.clickEvents.keySet().contains("click_" + clickIndex)) {
                pendingVideoClick = false;
                WeGoSubEventObejct clickEvent = object.clickEvents.get("click_" + clickIndex);
                playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time, 1, true);
            } else {
                phonicsListenView.onEnd();
            }
        } else if (phonicsWordView != null && phonicsWordView.getVisibility() == View.VISIBLE) {
            if (pendingVideoClick && object.clickEvents.keySet().contains("click_" + clickIndex)) {
                pendingVideoClick = false;
                WeGoSubEventObejct clickEvent = object.clickEvents.get("click_" + clickIndex);
                playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time, 1, true);
            } else {
                phonicsWordView.onEnd();
            }
        } else {
            playMainMedia(object.media_filename, object.start_time, object.stop_time, 1, true);
        }
    }

    /**
     * One shared callback for the event-level views, created on first use. The list views pass a
     * new instance on each tap instead.
     */
    private SurfaceCallback surfaceCallback;

    private SurfaceCallback surfaceCallback() {
        if (surfaceCallback == null) {
            surfaceCallback = new SurfaceCallback();
        }
        return surfaceCallback;
    }

    /**
     * Message ids: 1 ends a normal segment, 4 ends a question or choice prompt, 2 ends a child
     * step, 3 ends a repeated prompt, 5 follows an answer, 6 loads the next part, and 7 stops
     * recording. Player calls run on this background thread, and all view work is posted to
     * uiHandler.
     */
    private void initHandlers() {
        handlerThread = new HandlerThread("timer-coming");
        handlerThread.start();
        timerHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    mediaPlayer.pause();
                    // A segment ending while paused only pauses the player. resumeAfterPause later
                    // replays it from its start, so the flow is not advanced twice.
                    if (!paused) {
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (passageLookView != null && passageLookView.getVisibility() == View.VISIBLE) {
                                    passageLookView.resumeAudio();
                                } else if (grammarRepeatView != null && grammarRepeatView.getVisibility() == View.VISIBLE) {
                                    grammarRepeatView.resumeAudio();
                                }

                                // In a system script, the next prompt plays. In the choice view,
                                // touch is re-enabled. The list views end their item. Anything
                                // else runs the event's child steps or moves to the next event.
                                if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
                                    learnObject.currentEventIndex++;
                                    advanceSystemScript();
                                } else if (vocabChooseView != null && vocabChooseView.getVisibility() == View.VISIBLE) {
                                    vocabChooseView.setInterceptTouch(false);
                                } else if (vocabListenView != null && vocabListenView.getVisibility() == View.VISIBLE) {
                                    vocabListenView.onEnd();
                                } else if (phonicsListenView != null && phonicsListenView.getVisibility() == View.VISIBLE) {
                                    phonicsListenView.onEnd();
                                } else if (phonicsWordView != null && phonicsWordView.getVisibility() == View.VISIBLE) {
                                    phonicsWordView.onEnd();
                                } else {
                                    if (currentEvent.childEvents != null && currentEvent.childEvents.size() > 0) {
                                        currentEvent.currentChildIndex = 0;
                                        playChildEvent();
                                    } else {
                                        currentEvent.currentChildIndex = -1;
                                        learnObject.currentEventIndex++;
                                        playCurrentEvent(false);
                                    }
                                }
                            }
                        });
                    }
                } else if (msg.what == 4) {
                    mediaPlayer.pause();
                    if (!paused) {
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // In the events stage, currentEvent is read again from the cursor,
                                // because the list callbacks may have replaced it.
                                if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent)
                                    currentEvent = learnObject.events.get(learnObject.currentEventIndex);
                                if (passageQaView != null && passageQaView.getVisibility() == View.VISIBLE) {
                                    if (currentEvent.childEvents.size() > 0) {
                                        playChildEvent();
                                    } else {
                                        String text = "";
                                        for (int i = 0; i < currentEvent.answers.size(); i++) {
                                            WeGoLearnEventObject.AnswerOption answer = currentEvent.answers.get(i);
                                            if (i == 0) {
                                                text = answer.text;
                                            } else
                                                text += "|" + answer.text;
                                        }
                                        startSpeechEval(text, true);
                                    }
                                } else if (vocabChooseView != null && vocabChooseView.getVisibility() == View.VISIBLE) {
                                    vocabChooseView.onRecordEnd();

                                }else if (grammarChooseView != null && grammarChooseView.getVisibility() == View.VISIBLE) {
                                    // With nothing selected, the view's onRecordEnd runs. A
                                    // full-length selection is compared, ignoring case, with
                                    // correctSort for the sound. Its feedback is looked up using
                                    // selectSort itself as the clickEvents key; without a match,
                                    // the next event runs. A partial selection is left alone.
                                    if(grammarChooseView.selectSort.length() == 0){
                                        grammarChooseView.onRecordEnd();

                                    }else if((grammarChooseView.selectSort.length() == grammarChooseView.correctSort.length())){
                                        if(grammarChooseView.selectSort.equalsIgnoreCase(grammarChooseView.correctSort)){
                                            app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
                                        }else{
                                            app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
                                        }
                                        if(grammarChooseView.currentObject.clickEvents.keySet().contains(grammarChooseView.selectSort)){
                                            WeGoSubEventObejct clickEvent = grammarChooseView.currentObject.clickEvents.get(grammarChooseView.selectSort);
                                            playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time, 1, true);
                                        }else{
                                            learnObject.currentEventIndex++;
                                            playCurrentEvent(false);
                                        }
                                    }


                                }else if (phonicsChooseView != null && phonicsChooseView.getVisibility() == View.VISIBLE) {
                                    phonicsChooseView.onRecordEnd();
                                }

                            }
                        });
                    }
                } else if (msg.what == 2) {
                    // This id is also sent by sub-player completion and by a saved recording when
                    // the main player may be idle, so the player is only paused if it is running.
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.pause();
                    uiHandler.post(new Runnable() {
                        public void run() {
                            // Moves to the next child step. After the last one, the list views end
                            // their item and other views move to the next event.
                            currentEvent.currentChildIndex++;
                            if (currentEvent.currentChildIndex < currentEvent.childEvents.size()) {
                                playChildEvent();
                            } else {
                                if (vocabListenView != null && vocabListenView.getVisibility() == View.VISIBLE) {
                                    vocabListenView.onEnd();
                                } else if (phonicsListenView != null && phonicsListenView.getVisibility() == View.VISIBLE) {
                                    phonicsListenView.onEnd();
                                } else if (phonicsWordView != null && phonicsWordView.getVisibility() == View.VISIBLE) {
                                    phonicsWordView.onEnd();
                                } else {
                                    learnObject.currentEventIndex++;
                                    playCurrentEvent(false);
                                }

                                currentEvent.currentChildIndex = -1;
                            }
                        }
                    });
                } else if (msg.what == 3) {
                    uiHandler.post(new Runnable() {
                        public void run() {
                            // A repeat the user asked for continues where the prompt would have:
                            // the next system prompt, or the current event's child steps, or the
                            // next event.
                            if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
                                learnObject.currentEventIndex++;
                                advanceSystemScript();
                            } else if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent) {
                                currentEvent = learnObject.events.get(learnObject.currentEventIndex);
                                if (currentEvent.childEvents != null && currentEvent.childEvents.size() > 0) {
                                    currentEvent.currentChildIndex = 0;
                                    playChildEvent();
                                } else {
                                    currentEvent.currentChildIndex = -1;
                                    learnObject.currentEventIndex++;
                                    playCurrentEvent(false);
                                }
                            }
                        }
                    });
                } else if (msg.what == 5) {
                    uiHandler.post(new Runnable() {
                        public void run() {

                           // For the vocabulary choice, the event is read again and moved past.
                           // The grammar test hands control back to its view, and the phonics
                           // choice moves past without reading the event again.
                           if (vocabChooseView != null && vocabChooseView.getVisibility() == View.VISIBLE) {
                                currentEvent = learnObject.events.get(learnObject.currentEventIndex);
                                currentEvent.currentChildIndex = -1;
                                learnObject.currentEventIndex++;
                                playCurrentEvent(false);
                            } else if(grammarTestView != null && grammarTestView.getVisibility() == View.VISIBLE) {
                               grammarTestView.onRecordEnd();

                           } else if (phonicsChooseView != null && phonicsChooseView.getVisibility() == View.VISIBLE) {
                               currentEvent.currentChildIndex = -1;
                               learnObject.currentEventIndex++;
                               playCurrentEvent(false);
                           }

                        }
                    });
                }else if (msg.what == 6) {
                    loadNextPart();
                }else if (msg.what == 7) {
                    stopRecord();
                }
            }
        };
    }


    /**
     * Refuses while the test is finished or main audio is playing, so the prompt is never
     * recorded. Otherwise it plays the start sound, shows the voice bar and scores text with the
     * current user's provider and the part's category. question_and_answer_sr uses a fixed
     * provider and category instead. Results arrive in evaluatorListener.
     */
    private void startSpeechEval(String text, boolean repeat) {
        if (finished || (mediaPlayer != null && mediaPlayer.isPlaying()))
            return;

        // repeat marks this as a child step, so a result moves to the next child instead of the
        // next event.
        awaitingAnswer = repeat;
        listeningActive = true;

        app.playRawSound(AppConstant.WeGoSoundRes.beforeVoiceSound);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomVoiceView.setVisibility(View.VISIBLE);
                bottomVoiceView.setControlsVisible(true, false);
            }
        });

        answerText = text;
        if(speechEvaluator == null){
            speechEvaluator = new WeSpeechEvaluator(getApplicationContext());
        }
        String providerName = WeApplication.currentUser.getSr_provider();
        String category = srCategory;
        if (!currentEvent.type.equalsIgnoreCase("question_and_answer_sr")) {
            speechEvaluator.startEvaluating(answerText, providerName, category, evaluatorListener);
        } else {
            providerName = "lanvatia";
            category = "en_sent_rec";
            speechEvaluator.startEvaluating(answerText, providerName, category, evaluatorListener);
        }
    }

    /**
     * Stops whichever speech engine is active and hides the voice bar on the UI thread, so it can
     * be called from any thread.
     */
    private void stopSpeech() {
        if (speechEvaluator != null && speechEvaluator.isEvaluating())
            speechEvaluator.stopEvaluating();
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomVoiceView.setVisibility(View.INVISIBLE);
                bottomVoiceView.setControlsVisible(false, false);
            }
        });
    }

    /**
     * Repeats the last request with the same provider and category rules as startSpeechEval, using
     * the stored answerText.
     */
    private void retryEvaluation() {
        if (currentEvent.type.equalsIgnoreCase("question_and_answer_sr"))
            speechEvaluator.startEvaluating(answerText, "lanvatia", "en_sent_rec", evaluatorListener);
        else
            speechEvaluator.startEvaluating(answerText, WeApplication.currentUser.getSr_provider(), srCategory, evaluatorListener);
    }

    // 正常的SR事件
    private WeSpeechEvaluator.SpeechEvaluatorListener evaluatorListener = new WeSpeechEvaluator.SpeechEvaluatorListener() {
        // Volume updates arrive off the UI thread and are forwarded to the voice bar's level
        // display.
        @Override
        public void onVolumeChanged2(final int volume) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bottomVoiceView.setVolume(volume);
                }
            });

        }

        @Override
        public void onPredictionResults(List<ChoiceOption> prediction_options, int goodnessOfSpeech) {

        }


        @Override
        public void onBeginOfSpeech2() {
            Logger.debug(tag, "onBeginOfSpeech");
        }

        // Hides the bar as soon as a result is ready. Scoring waits for onResultText.
        @Override
        public void onResultReady() {
            stopSpeech();
        }

        @Override
        public void onEndOfSpeech2() {

        }

        @Override
        public void onResultText(String resultText, final int goodnessOfSpeech) {
            // Results arriving while paused, after a result was already taken, or while a prompt
            // plays are dropped. Clearing listeningActive makes only the first result count.
            if (paused)
                return;
            if (!listeningActive || (mediaPlayer != null && mediaPlayer.isPlaying())) {
                return;
            }
            
            listeningActive = false;
            onEvalScore(goodnessOfSpeech, resultText);
        }

        @Override
        public void onError2(int code, String description) {

            // The same staleness guard as onResultText. The two listed error code groups show a
            // dialog whose button exits the activity; the retry path below is not taken for them.
            if (!listeningActive || (mediaPlayer != null && mediaPlayer.isPlaying())) {
                return;
            }
            if (code == 11201) {
                showErrorDialog("语音识别错误", description);
                return;
            }
            if (code == 20006 || code == 923011) {
                showErrorDialog("缺少录音权限或者麦克风可能被占用", "请在设置中确认录音权限是否打开;或者关闭后台正在使用麦克风的应用,或者重启手机");
                return;
            }

            if (!mediaPlayer.isPlaying()) {
                // Other errors replay a prompt and evaluate again with the same provider and
                // category as startSpeechEval. The first error uses system audio 22 and every later
                // one uses 23.
                if (srAttempt == 0) {
                    // Sets the counter first, so errors that follow play system audio 23 instead
                    // of 22.
                    srAttempt = 1;
                    app.playSystemAudio(22, new WeApplication.PlaybackCallback() {
                        @Override
                        public void onFinished() {
                            // The evaluator is released in onDestroy, but the field is not set to
                            // null there, so this check only skips the retry if the evaluator was
                            // never created.
                            if (speechEvaluator == null) return;
                            retryEvaluation();
                        }
                    });
                } else {
                    app.playSystemAudio(23, new WeApplication.PlaybackCallback() {
                        @Override
                        public void onFinished() {
                            if (speechEvaluator == null) return;
                            retryEvaluation();
                        }
                    });
                }
            }
        }
    };

    /**
     * A score of 60 or less counts as wrong and 61 or more as right. Only sentence_repetition
     * events are scored here: the total gains the full score value, and the saved record gets it
     * scaled by the result, so 80 on an event worth 5 saves 4.0.
     */
    private void onEvalScore(final int score, String resultText) {
        if (score <= 60) {
            app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
        } else {
            app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
            if (currentEvent.type.equalsIgnoreCase("sentence_repetition")) {
                totalScore += currentEvent.scores;
                currentEvent.total_score = (score / 100f) * currentEvent.scores;
                saveAnswer(currentEvent, resultText);
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // A child step moves to the next child or ends the event. The grammar speak view
                // plays its "Yes" or "No" feedback, chosen by the same 60 threshold; other views
                // end the item or move to the next event.
                if (awaitingAnswer) {
                    awaitingAnswer = false;
                    currentEvent.currentChildIndex++;
                    if (currentEvent.currentChildIndex < currentEvent.childEvents.size()) {
                        playChildEvent();
                    } else {
                        if (vocabListenView != null && vocabListenView.getVisibility() == View.VISIBLE) {
                            vocabListenView.onEnd();
                        } else if (phonicsListenView != null && phonicsListenView.getVisibility() == View.VISIBLE) {
                            phonicsListenView.onEnd();
                        } else if (phonicsWordView != null && phonicsWordView.getVisibility() == View.VISIBLE) {
                            phonicsWordView.onEnd();
                        } else if (grammarSpeakView != null && grammarSpeakView.getVisibility() == View.VISIBLE
                                && currentEvent.selectEvents.containsKey(score > 60 ? "Yes" : "No")) {
                            WeGoSubEventObejct subObject = currentEvent.selectEvents.get(score > 60 ? "Yes" : "No");
                            grammarSpeakView.setAnswer(subObject.text);
                            playMainMedia(subObject.media_filename, subObject.start_time, subObject.stop_time, 2, false);
                        }else {
                            learnObject.currentEventIndex++;
                            playCurrentEvent(false);
                        }
                        currentEvent.currentChildIndex = -1;
                    }
                } else {
                    if (vocabListenView != null && vocabListenView.getVisibility() == View.VISIBLE) {
                        vocabListenView.onEnd();
                    } else if (phonicsListenView != null && phonicsListenView.getVisibility() == View.VISIBLE) {
                        phonicsListenView.onEnd();
                    } else if (phonicsWordView != null && phonicsWordView.getVisibility() == View.VISIBLE) {
                        phonicsWordView.onEnd();
                    } else if (grammarSpeakView != null && grammarSpeakView.getVisibility() == View.VISIBLE
                            && currentEvent.selectEvents.containsKey(score > 60 ? "Yes" : "No")) {
                        WeGoSubEventObejct subObject = currentEvent.selectEvents.get(score > 60 ? "Yes" : "No");
                        grammarSpeakView.setAnswer(subObject.text);
                        // Outside a child step, the feedback uses message 1, so its end runs the
                        // event's child steps or moves on.
                        playMainMedia(subObject.media_filename, subObject.start_time, subObject.stop_time, 1, false);
                    } else {
                        learnObject.currentEventIndex++;
                        playCurrentEvent(false);
                    }
                }

            }
        });
    }

    /**
     * Recognizer path, used when speech is resumed with no answer text. It refuses while finished
     * or while a prompt plays, restarts any active session, clears the collected words and listens
     * with the listed domain, language and accent. A recognizer is created if the part did not
     * make one.
     */
    private void startRecognition(boolean repeat) {

        if (finished || (mediaPlayer != null && mediaPlayer.isPlaying()))
            return;

        if (speechRecognizer != null) {
            if (speechRecognizer.isListening()) {
                speechRecognizer.stopListening();
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomVoiceView.setVisibility(View.VISIBLE);
                bottomVoiceView.setControlsVisible(true, false);
            }
        });

        recognizedWords.clear();
        app.playRawSound(AppConstant.WeGoSoundRes.beforeVoiceSound);
        awaitingAnswer = repeat;
        listeningActive = true;
        if (speechRecognizer == null) {
            createRecognizer();
        }
        speechRecognizer.setParameter("params", null);
        speechRecognizer.setParameter("record_force_stop", "true");

        // 设置语音识别
        speechRecognizer.setParameter("domain", "iat");
        speechRecognizer.setParameter("language", "en_us");
        speechRecognizer.setParameter("accent", "mandarin");
        speechRecognizer.startListening(recognizerListener);
    }

    /**
     * Words collected across the partial results of one recognition session; startRecognition
     * clears the list.
     */
    private List<String> recognizedWords = new ArrayList<String>();
    /**
     * Listener for the recognizer. Its results and errors use the same staleness checks as the
     * evaluator listener.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(final int volume, byte[] data) {
            Logger.debug(tag, "onVolumeChanged:" + volume);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bottomVoiceView.setVolume(volume);
                }
            });
        }

        // Parsing runs on a new thread. Each "w" under ws[].cw[] is appended:
        // {"ws":[{"cw":[{"w":"hello"}]}]} adds "hello". When the final result has been parsed,
        // listening stops on the UI thread and the step is completed.
        @Override
        public void onResult(RecognizerResult results, final boolean isLast) {
            if (paused)
                return;
            if (!listeningActive || (mediaPlayer != null && mediaPlayer.isPlaying())) {
                return;
            }

            Logger.debug(tag, "EvaluatorResult" + results.getResultString());
            final String resultString = results.getResultString();

            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject jo = new JSONObject(resultString);
                        if (jo.has("ws")) {
                            JSONArray words = jo.getJSONArray("ws");
                            for (int i = 0; i < words.length(); i++) {
                                JSONObject cws = words.getJSONObject(i);
                                if (cws.has("cw")) {
                                    JSONArray matchWords = cws.getJSONArray("cw");

                                    for (int k = 0; k < matchWords.length(); k++) {
                                        JSONObject cwo = matchWords.getJSONObject(k);
                                        if (cwo.has("w")) {
                                            recognizedWords.add(cwo.optString("w", ""));
                                        }
                                    }
                                }
                            }
                        }

                        if (isLast) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listeningActive = false;
                                    stopSpeech();

                                    onRecognitionDone();
                                }
                            });
                        }

                    } catch (Exception e) {

                    }
                }
            }.start();
        }

        // The error codes map to the same dialogs as the evaluator. Otherwise, if the voice bar is
        // still showing, listening restarts. If the bar was closed during capture, the session is
        // cancelled and the step completes with the words collected so far.
        @Override
        public void onError(SpeechError error) {
            Logger.debug(tag, "SpeechError:" + error.getErrorCode() + "," + error.getErrorDescription());

            if (!listeningActive || (mediaPlayer != null && mediaPlayer.isPlaying())) {
                return;
            }
            if (error.getErrorCode() == 11201) {
                showErrorDialog("语音识别错误", error.getErrorDescription());
                return;
            }
            if (error.getErrorCode() == 20006 || error.getErrorCode() == 923011) {
                showErrorDialog("缺少录音权限或者麦克风可能被占用", "请在设置中确认录音权限是否打开;或者关闭后台正在使用麦克风的应用,或者重启手机");
                return;
            }

            if (bottomVoiceView.getVisibility() == View.VISIBLE) {
                if (!mediaPlayer.isPlaying()) {
                    speechRecognizer.startListening(recognizerListener);
                }
            } else { // 中途停止更新的，直接进行下一步
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        speechRecognizer.cancel();
                        listeningActive = false;
                        stopSpeech();
                        onRecognitionDone();
                    }
                });
            }
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    /**
     * Called once per part and on demand. The null listener means no init callback is handled.
     */
    private void createRecognizer() {
        speechRecognizer = SpeechRecognizer.createRecognizer(this, null);
    }
    /**
     * Completes a recognition child step by moving the child index forward. It does not start the
     * next child.
     */
    private void onRecognitionDone() {
        if (awaitingAnswer) {
            awaitingAnswer = false;
            currentEvent.currentChildIndex++;
        }
    }

    /**
     * A user tap (repeat false) pauses all playback first; a child step keeps the flow's state.
     * The recorder is created once, and its listener mirrors the state on the voice bar and the
     * visible view's buttons. A saved recording sends message 2 to continue.
     */
    private void startRecord(final boolean repeat) {
        if (!repeat)
            pausePlayback();
        try {
            if (recordController == null)

                recordController = new VoiceRecorder(new VoiceRecorder.RecordListener() {

                    @Override
                    public void onRecordStopped(int milliseconds, boolean isSaved) {
                        // The recording belongs to this event. It is deleted when the next event
                        // starts (see resumeIndex).
                        resumeIndex = learnObject.currentEventIndex + 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bottomVoiceView.setVisibility(View.INVISIBLE);
                                bottomVoiceView.setControlsVisible(false,false);
                                if (vocabListenView != null && vocabListenView.getVisibility() == View.VISIBLE) {
                                    vocabListenView.recButton.setSelected(false);
                                    vocabListenView.tuneButton.setVisibility(View.VISIBLE);
                                } else if (phonicsListenView != null && phonicsListenView.getVisibility() == View.VISIBLE) {
                                    phonicsListenView.recordButton.setSelected(false);
                                    phonicsListenView.tuneButton.setVisibility(View.VISIBLE);
                                } else if (phonicsWordView != null && phonicsWordView.getVisibility() == View.VISIBLE) {
                                    phonicsWordView.recButton.setSelected(false);
                                    phonicsWordView.tuneButton.setVisibility(View.VISIBLE);
                                } else if (passageLookView != null && passageLookView.getVisibility() == View.VISIBLE) {
                                    passageLookView.recButton.setSelected(false);
                                    passageLookView.tuneButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        if (isSaved)
                            timerHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onRecordStart() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bottomVoiceView.setVisibility(View.VISIBLE);
                                bottomVoiceView.setControlsVisible(true, true);
                                if (vocabListenView != null && vocabListenView.getVisibility() == View.VISIBLE) {
                                    vocabListenView.recButton.setSelected(true);
                                } else if (phonicsListenView != null && phonicsListenView.getVisibility() == View.VISIBLE) {
                                    phonicsListenView.recordButton.setSelected(true);
                                } else if (phonicsWordView != null && phonicsWordView.getVisibility() == View.VISIBLE) {
                                    phonicsWordView.recButton.setSelected(true);
                                } else if (passageLookView != null && passageLookView.getVisibility() == View.VISIBLE) {
                                    passageLookView.recButton.setSelected(true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onRecordError(String error) {
                        // Only the "RECORDSTATE_STOPPED" error opens the dialog, which exits the
                        // activity. Other error strings are ignored.
                        if (error != null && error.equalsIgnoreCase("RECORDSTATE_STOPPED")) {
                            showErrorDialog("缺少录音权限或者麦克风可能被占用", "请在设置中确认录音权限是否打开;或者关闭后台正在使用麦克风的应用,或者重启手机");
                        }
                    }

                    @Override
                    public void onVolumeChanged(final int level) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bottomVoiceView.setVolume(level);
                            }
                        });
                    }


                });
            // IllegalStateException from starting the recorder is logged, leaving the step where
            // it was.
            recordController.start2(recordPath, repeat);
        } catch (IllegalStateException e) {
            Global.logException(e);
        }
    }

    private void stopRecord() {
        Logger.debug(tag, "stopRecord");
        if (recordController != null) {
            recordController.stop();
        }
    }

    /**
     * Stops a recording still running in the visible view, then plays the file on the sub player
     * from the start. Sub-player completion advances a waiting child step. If no file exists, a
     * child step skips ahead with message 2 and a user tap does nothing.
     */
    private void replayRecord(final boolean repeat) {
        if (vocabListenView != null && vocabListenView.getVisibility() == View.VISIBLE) {
            if (vocabListenView.recButton.isSelected())
                stopRecord();
        } else if (phonicsListenView != null && phonicsListenView.getVisibility() == View.VISIBLE) {
            if (phonicsListenView.recordButton.isSelected()) {
                stopRecord();
            }
        } else if (phonicsWordView != null && phonicsWordView.getVisibility() == View.VISIBLE) {
            if (phonicsWordView.recButton.isSelected()) {
                stopRecord();
            }
        } else if (passageLookView != null && passageLookView.getVisibility() == View.VISIBLE) {
            if (passageLookView.recButton.isSelected()) {
                stopRecord();
            }
        }
        if (Global.fileExists(recordPath)) {
            // Set before playback starts so the sub-player completion listener knows whether to
            // send message 2.
            awaitingAnswer = repeat;
            if (!repeat)
                pausePlayback();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (vocabListenView != null && vocabListenView.getVisibility() == View.VISIBLE) {
                        vocabListenView.tuneButton.setSelected(true);
                    } else if (phonicsListenView != null && phonicsListenView.getVisibility() == View.VISIBLE) {
                        phonicsListenView.tuneButton.setSelected(true);
                    } else if (phonicsWordView != null && phonicsWordView.getVisibility() == View.VISIBLE) {
                        phonicsWordView.tuneButton.setSelected(true);
                    } else if (passageLookView != null && passageLookView.getVisibility() == View.VISIBLE) {
                        passageLookView.tuneButton.setSelected(true);
                    }
                }
            });

            playSubMedia(recordPath, 0, 0, 0);
        } else {
            if (repeat)
                timerHandler.sendEmptyMessage(2);
        }
    }

    private void deleteRecordFile() {
        Global.deleteFile(recordPath);
    }

    /**
     * Replays the current prompt. As a child step (onlyAudio true), the end message is 2 and the
     * child steps continue; as a user action, playback pauses first and the end message is 3. List
     * views replay the tapped item's click media, or skip to the next child when there is none.
     * Other views replay the event's own media.
     */
    private void repeatEvent(boolean onlyAudio) {
        if (finished)
            return;

        if (!onlyAudio)
            pausePlayback();

        repeatPending = true;
        awaitingAnswer = onlyAudio;
        // In the system stage the current prompt plays again with message 3, which then moves to
        // the next prompt. Past the last prompt, the script moves on.
        if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
            if (learnObject.currentEventIndex < learnObject.systems.size()) {
                WeGoLearnEventObject object = learnObject.systems.get(learnObject.currentEventIndex);
                if (object.media_type.equalsIgnoreCase("audio")) {
                    playMainMedia(object.media_filename, object.start_time, object.stop_time, 3, false);
                }
            } else {
                advanceSystemScript();
            }
        } else {
            if (vocabListenView != null && vocabListenView.getVisibility() == View.VISIBLE) {
                if (currentEvent.clickEvents.keySet().contains("click_" + clickIndex)) {
                    WeGoSubEventObejct clickEvent = currentEvent.clickEvents.get("click_" + clickIndex);
                    if (clickEvent.media_type.equalsIgnoreCase("audio")) {
                        playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time,
                                onlyAudio ? 2 : 3, false);
                    } else if (clickEvent.media_type.equalsIgnoreCase("mouth")) {
                        playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time,
                                onlyAudio ? 2 : 3, true);
                    }
                } else {
                    currentEvent.currentChildIndex++;
                    if (currentEvent.childEvents != null && currentEvent.childEvents.size() > currentEvent.currentChildIndex) {
                        playChildEvent();
                    } else {
                        vocabListenView.onEnd();
                        currentEvent.currentChildIndex = -1;
                    }
                }
            } else if (phonicsListenView != null && phonicsListenView.getVisibility() == View.VISIBLE) {
                if (currentEvent.clickEvents.keySet().contains("click_" + clickIndex)) {
                    WeGoSubEventObejct clickEvent = currentEvent.clickEvents.get("click_" + clickIndex);
                    if (clickEvent.media_type.equalsIgnoreCase("audio")) {
                        playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time,
                                onlyAudio ? 2 : 3, false);
                    } else if (clickEvent.media_type.equalsIgnoreCase("mouth")) {
                        playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time,
                                onlyAudio ? 2 : 3, true);
                    }
                } else {

                    currentEvent.currentChildIndex++;
                    if (currentEvent.childEvents != null && currentEvent.childEvents.size() > currentEvent.currentChildIndex) {
                        playChildEvent();
                    } else {
                        phonicsListenView.onEnd();
                        currentEvent.currentChildIndex = -1;
                    }
                }
            } else if (phonicsWordView != null && phonicsWordView.getVisibility() == View.VISIBLE) {
                if (currentEvent.clickEvents.keySet().contains("click_" + clickIndex)) {
                    WeGoSubEventObejct clickEvent = currentEvent.clickEvents.get("click_" + clickIndex);
                    if (clickEvent.media_type.equalsIgnoreCase("audio")) {
                        playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time,
                                onlyAudio ? 2 : 3, false);
                    } else if (clickEvent.media_type.equalsIgnoreCase("mouth")) {
                        playMainMedia(clickEvent.media_filename, clickEvent.start_time, clickEvent.stop_time,
                                onlyAudio ? 2 : 3, true);
                    }
                } else {

                    currentEvent.currentChildIndex++;
                    if (currentEvent.childEvents != null && currentEvent.childEvents.size() > currentEvent.currentChildIndex) {
                        playChildEvent();
                    } else {
                        phonicsWordView.onEnd();
                        currentEvent.currentChildIndex = -1;
                    }
                }
            } else {
                if (currentEvent.media_type.equalsIgnoreCase("audio")) {
                    playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time,
                            onlyAudio ? 2 : 3, false);
                } else if (currentEvent.media_type.equalsIgnoreCase("video")) {
                    playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time,
                            onlyAudio ? 2 : 3, true);
                } else if (currentEvent.media_type.equalsIgnoreCase("mouth")) {
                    playMainMedia(currentEvent.media_filename, currentEvent.start_time, currentEvent.stop_time,
                            onlyAudio ? 2 : 3, true);
                }
            }
        }

    }

    /**
     * Shared by both players and told apart by identity. The main player seeks to startTime and
     * its onSeekComplete starts playback and the end timer. The sub player's seek listener does
     * the same for recordings. Playback starts only through the seek callback.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {

        public PreparedListener() {
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp == mediaPlayer) {
                Logger.debug(tag, "onPrepared main");
                // A prepare that finishes late must not leave an older end message running against
                // the new segment.
                timerHandler.removeMessages(endMessageId);
                seekPending = true;
                mediaPlayer.seekTo(startTime);
                paused = false;
            } else if (mp == subMediaPlayer) {
                Logger.debug(tag, "onPrepared sub:" + subEndMessageId);
                timerHandler.removeMessages(subEndMessageId);
                subMediaPlayer.seekTo(subStartTime);
            }

        }
    }

    /**
     * Tells the activity when a view's video surface exists, so media that waited for it can
     * start.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.debug(tag, "surfaceCreated");

            // A seek already under way will start playback itself. Handling this surface as well
            // would start a second segment.
            if (seekPending)
                return;

            surfaceHolder = holder;
            mediaPlayer.setDisplay(surfaceHolder);

            WeGoLearnEventObject object;
            // The object comes from the data list or the event list, depending on the stage, at
            // the same cursor.
            if (learnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeDataList)
                object = learnObject.dataList.get(learnObject.currentEventIndex);
            else
                object = learnObject.events.get(learnObject.currentEventIndex);

            if (surfaceRepeatPending) {

                surfaceRepeatPending = false;
                WeGoSubEventObejct childEvent = object.childEvents.get(object.currentChildIndex);
                playMainMedia(childEvent.media_filename, childEvent.start_time, childEvent.stop_time, 2, true);
            } else {

                handleClickEvent(object);
            }
        }

        /**
         * Clearing the holder tells resumeAfterPause not to resume video on a surface that is
         * gone.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceHolder = null;
        }
    }

    /**
     * Only events with a positive content id are stored. The record holds the event's full score,
     * the learner's score and answer, the part and lesson, and the current epoch second, written
     * on a background thread. partId is read when the thread runs.
     */
    private void saveAnswer(final WeGoLearnEventObject object, final String myAnswer) {
        if (object.content_id > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContentEventInfo event = new ContentEventInfo();
                    event.setContentId(object.content_id);
                    event.setUserId(WeApplication.currentUser.getUser_id());
                    event.setPartId(partId);
                    event.setLessonId(lessonId);
                    event.setScore(object.scores);
                    event.setMyScore(object.total_score);
                    event.setMyAnswer(myAnswer);
                    event.setGroupId(learnObject.groupid);
                    event.setAnswerTime(System.currentTimeMillis() / 1000);
                    ContentEventInfo.saveContentInfo(event);
                }
            }).start();
        }
    }

    /**
     * Shows a confirm dialog on the UI thread and stops speech. Its button exits the activity the
     * same way the done button does, including the sync.
     */
    private void showErrorDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showConfirmDialog(WeGoMTTestActivity.this, title, message, "确定", new DialogUtil.DialogCallback() {
                    @Override
                    public void onResult(int which) {
                        exitActivity(false);
                    }
                }, false);
                stopSpeech();

            }
        });

    }

    /**
     * Shared by the elapsed-timer thread and the time savers. elapsedMillis grows in steps of
     * 1000, so it always holds whole seconds.
     */
    private boolean timerStopped = false;
    private int elapsedMillis = 0;
    /**
     * Adds 1000 ms per second while running. The stop flag is checked again after each sleep, so a
     * stop 2.5 s in leaves 2000 ms and not 3000.
     */
    public class ElapsedTimer implements Runnable {

        @Override
        public void run() {
            while (!timerStopped) {
                try {
                    Thread.sleep(1 * 1000);
                    if (!timerStopped)
                        elapsedMillis += 1000;

                } catch (Exception e) {
                    Global.logException(e);
                }
            }
        }
    }

    /**
     * Resets the count to 0 and starts a new thread running the same Runnable, once per part.
     */
    private void startElapsedTimer() {
        if (elapsedTimer == null)
            elapsedTimer = new ElapsedTimer();
        timerStopped = false;
        elapsedMillis = 0;
        new Thread(elapsedTimer).start();
    }

    /**
     * Only sets the flag. The thread ends after its current sleep without adding that second.
     */
    private void stopElapsedTimer(boolean finish) {
        timerStopped = true;

    }

    /**
     * Saves the part's time once and clears the record, so a second call does nothing until
     * startPart creates a new one. Elapsed time is preferred; if it is zero, the wall-clock
     * seconds since the part's answer time are used.
     */
    private void savePartTime() {
        if (contentEvent != null && contentEvent.getAnswerTime() > 0) {
            long elapsedSeconds = elapsedMillis / 1000;
            if (elapsedSeconds <= 0)
                elapsedSeconds = System.currentTimeMillis() / 1000 - contentEvent.getAnswerTime();
            contentEvent.setTime(elapsedSeconds);
            contentEvent.save();
            contentEvent = null;
        }
    }

    /**
     * Total test time from the user's mt_time in seconds: 600 gives 600000 ms. It is set once per
     * activity, so the countdown runs across all parts, and resuming after onStop continues from
     * the remaining value.
     */
    private int remainingMillis = WeApplication.currentUser.mt_time * 1000;
    private CountdownTask countdownTask;
    private Thread countdownThread;

    /**
     * Each second it posts a display update and then subtracts 1000. The posted code ends the test
     * when it reads 0 or less: it moves mtEventIndex past the last group and calls advanceMtEvent,
     * which shows the result and sets timeUp. The loop also stops once the value goes below 0.
     */
    public class CountdownTask implements Runnable {

        @Override
        public void run() {
            while (remainingMillis >= 0 && !timeUp) {
                try {
                    Thread.sleep(1 * 1000);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            navView.setTime(DateUtil.formatTime(remainingMillis, "mm:ss"));
                            if (remainingMillis <= 0 && !timeUp) {
                                mtEventIndex = learnObject.mtEvents.size();
                                advanceMtEvent(false);
                            }
                        }
                    });
                    remainingMillis -= 1000;
                } catch (Exception e) {
                    Global.logException(e);
                }
            }
        }
    }

    /**
     * Starts a new thread for the shared task on each call. The remaining time is not reset here.
     */
    private void startCountdown() {
        if (countdownTask == null)
            countdownTask = new CountdownTask();
        countdownThread = new Thread(countdownTask);
        countdownThread.start();
    }

}
