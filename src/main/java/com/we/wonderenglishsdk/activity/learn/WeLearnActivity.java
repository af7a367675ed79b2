/*
 * Runs one lesson screen. It walks a list of parts, loading each part's JSON script from the
 * lesson folder into a WeGoLearnObject. It then plays the part's system events and ordinary
 * events, each of which may carry an audio, video or mouth clip and a sequence of child steps
 * (record, replay, repeat, speech evaluation, mouth clip). Playback, recording and evaluation
 * callbacks queue numbered messages tagged with jsonIndex, and onTimerTick turns each number into
 * the next step. Shared state such as goLearnObject.currentEventIndex,
 * goEventObject.currentChildIndex, paused, recording and inSystemScript decides where each
 * callback resumes. A StudyTimer thread counts study time per part, and stopping it with onlyStop
 * false is also the step that loads the next part 500 ms later.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.VoiceRecorder;
import com.we.wonderenglishsdk.common.consts.AppConstant;
import com.we.wonderenglishsdk.common.util.DateUtil;
import com.we.wonderenglishsdk.common.util.DialogUtil;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.model.WeGoLearnObject;
import com.we.wonderenglishsdk.model.WeGoSubEventObejct;
import com.we.wonderenglishsdk.views.WeGoLearnCupsScoreView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 学习界面
 */
@EActivity(resName = "weactivity_we_learn")
public class WeLearnActivity extends WeBaseLearnActivity {

    /**
     * Its size gives the point at which the cups view is centred before it pops in.
     */
    @ViewById
    RelativeLayout cupsContainer;

    /** 点击时上层的屏蔽点击层 */
    @ViewById
    RelativeLayout clickLayer;

    /**
     * Holds the navigation view built in initViews; after each score the cups view flies to its
     * right side.
     */
    @ViewById
    RelativeLayout progressLayer;

    /**
     * Holds the footer view; setBottomVisible shows or hides it.
     */
    @ViewById
    RelativeLayout hintLayer;

    /**
     * Holds the English text view. onLessonPaused toggles it, and each event started by
     * playSystemEvents or playCurrentEvent hides it again.
     */
    @ViewById
    RelativeLayout abcLayer;

    /**
     * Holds the parts display shown between parts. While it is visible, onRecordingChanged does
     * nothing and playCurrentEvent plays only in inSystemScript mode.
     */
    @ViewById
    RelativeLayout loadingLayer;

    /**
     * Host for a single view passed to onAddToOtherView, hidden again by onFinished.
     */
    @ViewById
    RelativeLayout extraViewLayer;

    /**
     * Shows the cups won for an answer; it is hidden again whenever a part reloads or the parts
     * screen is shown.
     */
    @ViewById
    WeGoLearnCupsScoreView cupsScoreView;

    /**
     * Created once by startTimer and reused. Once it exists, onRecordingChanged loads parts
     * through stopTimer, and onBackPressed and onStartLesson stop it before leaving.
     */
    private StudyTimer studyTimer;

    /**
     * Written on the UI thread by stopTimer and startTimer and read by the timer thread, so it is
     * volatile.
     */
    private volatile boolean timerStopped = false;

    /**
     * The only thread allowed to keep counting. startTimer replaces it, and an older thread sees
     * the mismatch in its loop check and ends.
     */
    private volatile Thread timerThread;

    /**
     * Created on first use by startRecording and never reset to null here, so its listener is
     * registered once.
     */
    private VoiceRecorder voiceRecorder;

    /**
     * Counts study time into answerTimeMs in one-second steps on its own thread, posting the
     * navigation label to the main handler on each tick.
     */
    public class StudyTimer implements Runnable {

        @Override
        public void run() {

            // The loop ends once timerStopped is set or startTimer has made a different thread the
            // current timerThread.
            while (!timerStopped && Thread.currentThread() == timerThread) {

                try {
                    Thread.sleep(1000); // sleep 1000ms
                    // The posted label reads answerTimeMs when the main thread runs it, not when
                    // it is posted.
                    handlerHolder.mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Checked again on the main thread because stopTimer may run between
                            // posting and running, and stopTimer writes the final label itself.
                            if (!timerStopped) {
                                learnController.setNavigationText("学习时间:" + DateUtil.formatTime(answerTimeMs, "mm:ss"));
                            }
                        }
                    });

                    // Rechecked after the sleep so that a timer stopped or replaced during the
                    // sleep adds no extra second.
                    if (!timerStopped && Thread.currentThread() == timerThread) {
                        answerTimeMs += 1000;
                    }
                } catch (Exception e) {
                    // An interrupted sleep or other failure is logged, and the loop goes on while
                    // its conditions still hold.
                    Global.logException(e);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化控件
     */
    @AfterViews
    void initViews() {
        // The navigation is built for at least one part; with a null partList it uses 1.
        int totalParts = 1;
        if (partList != null) {
            totalParts = partList.size();
        }

        View navView = learnController.createNavigationView(totalParts);
        progressLayer.addView(navView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View englishView = learnController.createShowEnglishView();
        abcLayer.addView(englishView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View footerView = learnController.createFooterView();
        hintLayer.addView(footerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View displayView = learnController.createDisplayPartsView();
        // The parts display fills its layer, while the other three views take the full width and
        // wrap their height.
        loadingLayer.addView(displayView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Starts the first part. Unless the loading layer is already visible, the missing timer
        // makes onRecordingChanged call loadPartFromJson(true), which plays without the parts
        // screen.
        onRecordingChanged(true);
    }

    /**
     * 返回键事件
     */
    @Override
    public void onBackPressed() {

        // The timer is stopped with onlyStop true, which shows the study time without loading
        // another part.
        if (studyTimer != null) {
            stopTimer(true);
        }

        // Exit happens 500 ms later on the main handler; super.onBackPressed is not called.
        handlerHolder.mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                exitActivity();
            }
        }, 500);
    }

    /**
     * 重置当前状态并加载下一部分
     */
    @Override
    protected void onRecordingChanged(boolean flag) {
        // A part whose parts screen is showing is not replaced until that layer is hidden, for
        // example by onRecordingStart.
        if (loadingLayer.getVisibility() == View.VISIBLE) {
            return;
        }

        // At this point jsonIndex is the next part to load, because loadPartFromJson advances it
        // after each load.
        learnController.resetToIndex(jsonIndex);

        if (cupsScoreView != null) {
            cupsScoreView.setVisibility(View.GONE);
        }

        audioController.setPath("");

        if (jsonIndex >= 0) {
            // Pausing first records which player was playing and cancels the pending main message.
            // resetScriptState then clears the child index and stops listening and recording.
            onPauseLearn();
            resetScriptState();
            // 中断所有播放和取消
            audioController.pauseAll();
        }

        // Once a timer exists, the next part loads only through stopTimer(false), which calls
        // loadPartFromJson(false) 500 ms later. Every later part therefore opens with the parts
        // screen.
        if (studyTimer != null) {
            // 先停止计时器, 再继续加载下一个
            stopTimer(false);
        } else {
            loadPartFromJson(true);
        }
    }

    /**
     * Loads partList[jsonIndex] into goLearnObject and advances jsonIndex. With async true the
     * part starts playing at once; with false it shows the parts screen for that part and waits.
     */
    private void loadPartFromJson(boolean async) {
        Logger.log(tag, "getPartFromJsonFile:" + jsonIndex);
        try {
            // Called before contentEventInfo is replaced by the info for the new part.
            saveAnswerTime();

            // Past the last part, or with no parts, input is locked, a system sound plays and the
            // user is asked whether to listen again.
            if (partList == null || jsonIndex >= partList.size()) {
                inputLocked = true;
                app.playSystemAudio(9, null);
                DialogUtil.showAskDialog(this, "Do you want to listen to it again?", null, "Yes", "No", new DialogUtil.DialogCallback() {
                    @Override
                    public void onResult(int which) {
                        // Yes sets jsonIndex to the last part, size minus 1, so the reload repeats
                        // it; with 5 parts it loads index 4. No exits the activity.
                        if (which == 1) {
                            inputLocked = false;
                            jsonIndex = partList != null ? partList.size() - 1 : 0;
                            onRecordingChanged(true);
                        } else if (which == 2) {
                            exitActivity();
                        }
                    }
                }, false);
                return;
            }
            PartObject partObject = partList.get(jsonIndex);
            evalType = partObject.sr_category;
            // Event counters for this part; the answer time is stored in seconds.
            contentEventInfo = ContentEventInfo.getOtherData(partObject.partId, nextGroupId);
            contentEventInfo.setAnswerTime(System.currentTimeMillis() / 1000);

            // Recordings for this part use one file, record<partId>.mp3 in the lesson folder;
            // deleteRecording removes it.
            answerText = lessonPath + "/record" + partObject.partId + ".mp3";

            // The script is read from json<partId>.txt in the same folder.
            String jsonString = Global.readFileContent(lessonPath + "/json" + partObject.partId + ".txt");
            Logger.log(tag, "json:" + jsonString);

            // An empty script skips this part: jsonIndex moves on and loading starts over for the
            // next part.
            if (jsonString.length() <= 0) {
                jsonIndex++;
                onRecordingChanged(async);
                return;
            }

            JSONObject jsonObject = new JSONObject(jsonString);

            goLearnObject = new WeGoLearnObject(jsonObject, lessonPath, nextGroupId);
            learnController.setNavigationText(goLearnObject.eng);

            // From here jsonIndex points at the next part. This is why showPartLoading passes
            // jsonIndex - 1 and the Yes answer above uses size - 1.
            jsonIndex++;

            if (async) {
                // inSystemScript lets playCurrentEvent play the first event even while the loading
                // layer is still visible.
                inSystemScript = true;
                playCurrentEvent();
                onRecordingStart();
            } else {
                showPartLoading(partObject);
            }
        } catch (Exception e) {
            // Any read or parse failure is only logged, and the part is not played.
            Global.logException(e);
        }
    }

    @Override
    protected void onRecordingStart() {
        // Starts a part on the UI thread. It restarts the study timer from zero, hides the parts
        // screen and begins with the system events.
        runOnUiThread(new Runnable() {
            public void run() {

                startTimer();
                loadingLayer.setVisibility(View.GONE);
                learnController.hideDisplayParts();

                // 这里刷新内容
                playSystemEvents();
            }
        });
    }

    private void showPartLoading(PartObject part) {
        // Playback waits until onRecordingStart runs, for example through onReset or message 6.
        inSystemScript = true;
        loadingLayer.setVisibility(View.VISIBLE);
        learnController.showDisplayParts(part, jsonIndex - 1);
    }

    @Override
    public void onStartLesson() {
        // Same as the back key: the timer stops without loading a part, and the activity exits
        // after 500 ms.
        if (studyTimer != null) {
            stopTimer(true);
        }

        handlerHolder.mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                exitActivity();
            }
        }, 500);
    }

    @Override
    public void onLessonPaused() {
        // Counts an abc toggle only for parts with a positive id, then flips the English text
        // layer.
        if (contentEventInfo != null && contentEventInfo.getPartId() > 0) {
            contentEventInfo.setAbcCount(contentEventInfo.getAbcCount() + 1);
            contentEventInfo.save();
        }

        abcLayer.setVisibility(abcLayer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStepChanged(int index) {
        // index is a partList index. Loading it goes through onRecordingChanged like any other
        // part change.
        jsonIndex = index;
        onRecordingChanged(false);
    }

    @Override
    public void onLessonEnded() {
        learnController.refreshContent();
    }

    @Override
    protected void onResumeLearn(boolean flag) {
        // Resume follows what onPauseLearn recorded, in this order: the child sequence, then
        // content audio (contentAudioPaused), then system audio (systemAudioPaused), then an
        // interrupted recognition (recognitionPaused). Only when none of these applies does flag
        // start afresh.
        if (inputLocked || goLearnObject == null) {
            return;
        }

        // Once past the guard, paused is cleared even when no branch below applies.
        if (paused) {
            paused = false;
        }

        // recording is true while a child sequence runs, so the sequence continues from
        // goEventObject.currentChildIndex.
        if (recording) {
            playChildEvent();
        } else if (contentAudioPaused) {
            contentAudioPaused = false;
            audioController.replayMain();
        } else if (systemAudioPaused) {
            systemAudioPaused = false;
            if (audioController.subPlayer != null) {
                audioController.replayMain();
            }
        } else if (recognitionPaused) {
            recognitionPaused = false;
            // A kept recognized text is evaluated again; without one, listening restarts.
            if (recognizedText != null && !recognizedText.equalsIgnoreCase("")) {
                startEvaluation(recognizedText, false);
            } else {
                prepareRecording(true);
            }

        } else if (flag) {
            // flag comes from setVoiceEnabled(true). With nothing to resume, the current prompt is
            // replayed outside any child sequence.
            onStartLearn(false);
        }
    }

    @Override
    protected void onPauseLearn() {
        // Stops all playback and listening and notes in contentAudioPaused, systemAudioPaused and
        // recognitionPaused what was interrupted, so onResumeLearn can pick up the same step.
        // Setting paused holds back the messages that check it.
        Logger.log(tag, "big pause");
        if (audioController.mainPlayer != null && goLearnObject != null) {

            Logger.log(tag, "suddenly pause:" + audioController.mainPlayer.getCurrentPosition());

            if (audioController.mainPlayer.isPlaying()) {
                // The flag is chosen by script type, not by which player was playing.
                if (goLearnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
                    systemAudioPaused = true;
                } else {
                    contentAudioPaused = true;
                }

                audioController.mainPlayer.pause();
            }
        }

        if (audioController.subPlayer != null && audioController.subPlayer.isPlaying()) {
            audioController.subPlayer.pause();
        }

        runOnUiThread(new Runnable() {
            public void run() {
                learnController.resetFooterState(false);
            }
        });

        // && binds tighter than ||, so either an active recognizer or an active evaluator marks
        // recognition as interrupted.
        if (recognizer != null && recognizer.isListening() || speechEvaluator != null && speechEvaluator.isEvaluating()) {
            recognitionPaused = true;
        }

        stopListening();
        paused = true;
        listening = false;

        // The queued main message is cancelled so that it cannot advance the lesson while paused.
        handlerHolder.cancel(pendingMainTimer);

        app.stopSystemAudio();
    }

    @Override
    protected void onStartLearn(boolean flag) {
        // Replays the current prompt. flag true is a repeat step inside a child sequence:
        // recording becomes true and pendingMainTimer is set to message 2, which moves to the next
        // child. flag false pauses first and leaves sequence mode.
        if (inputLocked) {
            return;
        }

        if (!flag) {
            onPauseLearn();
        }

        startPending = true;
        recording = flag;

        if (recording) {
            pendingMainTimer = 2;
        }

        // System scripts replay from the sub player and event scripts from the main player.
        if (goLearnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
            audioController.replaySub();
        } else {
            audioController.replayMain();
        }
    }

    public void resetScriptState() {
        // Puts the current event back before its child steps and stops listening and recording.
        if (goEventObject != null) {
            goEventObject.currentChildIndex = -1;
        }

        listening = false;
        stopListening();
        stopRecording();
    }

    @Override
    public void onStart2() {
        // Steps back one event and plays it, but only once the footer is ready. From event 3 it
        // plays event 2; at event 0 it stays at 0.
        if (!learnController.isFooterReady()) {
            return;
        }

        // Pausing first notes the interrupted playback. paused is then cleared so that timer
        // messages act again for the replay.
        if (!paused) {
            onPauseLearn();
        }

        paused = false;

        learnController.resetFooterState(true);

        goLearnObject.currentEventIndex--;
        if (goLearnObject.currentEventIndex < 0) {
            goLearnObject.currentEventIndex = 0;
        }

        playCurrentEvent();
    }

    @Override
    public void setVoiceEnabled(boolean enabled) {
        if (enabled) {
            onResumeLearn(true);
        } else {
            onPauseLearn();
        }
    }

    @Override
    public void onPause2() {
        // Counts a playback request, then plays this part's recording outside a child sequence,
        // which pauses other playback first.
        if (contentEventInfo.getPartId() > 0) {
            contentEventInfo.setHeadCount(contentEventInfo.getHeadCount() + 1);
            contentEventInfo.save();
        }

        playRecording(false);
    }

    @Override
    public void onResume2() {
        // Counts a microphone press, then records outside a child sequence, which pauses other
        // playback first.
        if (contentEventInfo.getPartId() > 0) {
            contentEventInfo.setMicCount(contentEventInfo.getMicCount() + 1);
            contentEventInfo.save();
        }

        startRecording(false);
    }

    @Override
    public void onRetry() {
        startRecording(false);
    }

    @Override
    public void onStop2() {
        // The repeat count rises before the guard, so presses ignored while input is locked or
        // listening are still counted.
        if (contentEventInfo.getPartId() > 0) {
            contentEventInfo.setRepeatCount(contentEventInfo.getRepeatCount() + 1);
            contentEventInfo.save();
        }

        if (inputLocked || listening) {
            return;
        }

        onStartLearn(false);
    }

    @Override
    public void onNext() {
        // Moves to the next event, but only once the footer is ready.
        if (!learnController.isFooterReady()) {
            return;
        }

        // Leaving the system script switches to event mode, clears inSystemScript and makes the
        // click layer take clicks.
        if (goLearnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
            inSystemScript = false;
            clickLayer.setClickable(true);
            goLearnObject.setScriptType(AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent);
        }

        if (!paused) {
            onPauseLearn();
        }

        paused = false;

        learnController.resetFooterState(true);

        // currentEventIndex may go past the last event. playCurrentEvent then finds no event and
        // restarts the dialogue or moves to the next part.
        goLearnObject.currentEventIndex++;
        playCurrentEvent();
    }

    @Override
    public void onRepeat() {
        // While listening, the press stops listening; otherwise message 7 stops the recorder 2000
        // ms later.
        if (listening) {
            stopListening();
        } else {
            handlerHolder.schedule(7, 2000, jsonIndex);
        }
    }

    @Override
    public void onScoreChanged(int offset) {
        // Plays the current event and also restarts the part through onRecordingStart, which
        // resets the study timer and replays the system events.
        playCurrentEvent();
        onRecordingStart();
    }

    @Override
    public void onReset() {
        // Leaves the parts screen and starts the part already loaded.
        loadingLayer.setVisibility(View.GONE);
        learnController.hideDisplayParts();
        onRecordingStart();
    }

    @Override
    public void onAddToOtherView(View v) {
        // Only one extra view is shown at a time; any earlier one is removed.
        extraViewLayer.removeAllViews();
        extraViewLayer.addView(v);
        extraViewLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinished() {
        extraViewLayer.setVisibility(View.GONE);
    }

    @Override
    public void onLessonResumed() {
        // Reloads at jsonIndex, which after a load is the next part.
        onRecordingChanged(false);
    }

    @Override
    public void onEvent2(WeGoLearnEventObject e) {
        goEventObject = e;
    }

    @Override
    public void onEventItemResult(int eventIndex, WeGoLearnEventObject e, int nextTimer) {
        // Chooses what plays after a controller event. A non-negative eventIndex jumps to that
        // event. Otherwise a given event has its content played with nextTimer. Otherwise the
        // current event's remaining child steps run, or playback moves to the next event.
        if (eventIndex >= 0) {
            if (goEventObject != null) {
                goEventObject.currentChildIndex = -1;
            }

            goLearnObject.currentEventIndex = eventIndex;

            playCurrentEvent();
        } else if (e != null) {
            goEventObject = e;

            onContentLoaded(goEventObject.media_type, goEventObject.media_filename, goEventObject.start_time, goEventObject.stop_time, nextTimer);
        } else {
            // Math.max treats -1, not yet started, as 0. With 2 children, index -1 starts child 0,
            // index 1 plays child 1, and index 2 moves to the next event.
            if (goEventObject != null && goEventObject.childEvents != null && goEventObject.childEvents.size() > Math.max(0, goEventObject.currentChildIndex)) {
                if (goEventObject.currentChildIndex == -1) {
                    goEventObject.currentChildIndex = 0;
                }
                playChildEvent();
            } else {
                if (goEventObject != null) {
                    goEventObject.currentChildIndex = -1;
                }

                goLearnObject.currentEventIndex++;
                playCurrentEvent();
            }
        }
    }

    @Override
    public void onShowDone() {
        // Makes the same choice as the last case of onEventItemResult, but without null checks on
        // goEventObject.
        if (goEventObject.childEvents != null && goEventObject.childEvents.size() > Math.max(0, goEventObject.currentChildIndex)) {
            if (goEventObject.currentChildIndex == -1) {
                goEventObject.currentChildIndex = 0;
            }
            playChildEvent();
        } else {
            goEventObject.currentChildIndex = -1;
            goLearnObject.currentEventIndex++;
            playCurrentEvent();
        }
    }

    @Override
    public void onShowParts() {
        // playCount 0 marks a first attempt, so a wrong answer gets one retry.
        playCount = 0;
        if (cupsScoreView != null) {
            cupsScoreView.setVisibility(View.GONE);
        }
        prepareRecording(false);
    }

    @Override
    public void onShowNav() {
        resetScriptState();
    }

    @Override
    public void onHideNav() {
        cancelCountdown();
    }

    @Override
    public void onIndexChanged(int index) {
        startCountdown(index);
    }

    @Override
    public void onDataLoaded(String filename, int start, int stop, int nextTimer, boolean video) {
        playPartAudio(filename, start, stop, nextTimer, video);
    }

    @Override
    public void onPlayAudio() {
        // Only the main player is paused; the sub player is left as it is.
        audioController.mainPlayer.pause();
    }

    @Override
    public void onEventTextUpdated(WeGoLearnEventObject event, String text) {
        saveEventInfo(event, text);
    }

    @Override
    public void onPairSelected(int what, int delay) {
        // what is the message number that onTimerTick receives after delay.
        handlerHolder.schedule(what, delay, jsonIndex);
    }

    @Override
    public void setPartsVisible(boolean correct) {
        // Only the right or wrong sound is played; no view changes here.
        if (correct) {
            app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
        } else {
            app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
        }
    }

    @Override
    public void setBottomVisible(boolean show) {
        hintLayer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStopAudio() {
        onPauseLearn();
    }

    @Override
    public void onContentLoaded(String type, String filename, int start, int stop, int nextTimer) {
        // Keeps the file, start, stop, type and message so that a seek or a late surface can
        // replay the clip. An empty type counts as audio, and other unknown types play nothing.
        pendingMainTimer = nextTimer;
        contentFile = filename;
        currentMediaFile = filename;
        currentMediaStop = stop;
        currentMediaType = type;

        contentStart = start;
        contentStop = stop;

        if (type.equalsIgnoreCase("audio") || type.equalsIgnoreCase("")) {
            playPartAudio(contentFile, contentStart, contentStop, nextTimer, false);
        } else if (type.equalsIgnoreCase("video")) {
            SurfaceHolder holder = learnController.getVideoSurfaceHolder();
            // Playback needs a valid surface. Otherwise the controller prepares the video view,
            // and contentMediaPending makes replayEvent play contentFile from contentStart to
            // contentStop when onSurfaceReady fires.
            if (holder != null && holder.getSurface().isValid()) {
                audioController.mainPlayer.setDisplay(holder);
                playPartAudio(contentFile, contentStart, contentStop, nextTimer, true);
            } else {
                contentMediaPending = true;
                learnController.setContentVideo(true, audioController.getSurfaceCallback(), contentFile, goEventObject.start_time, goEventObject.stop_time);
            }
        } else if (type.equalsIgnoreCase("mouth")) {
            // Mouth clips use the mouth surface and, when it is not ready, prepareContentVideo
            // instead of setContentVideo.
            SurfaceHolder holder = learnController.getMouthSurfaceHolder();

            if (holder != null && holder.getSurface().isValid()) {
                audioController.mainPlayer.setDisplay(holder);
                playPartAudio(contentFile, contentStart, contentStop, nextTimer, true);
            } else {
                contentMediaPending = true;
                learnController.prepareContentVideo(true, audioController.getSurfaceCallback(), contentFile, goEventObject.start_time, goEventObject.stop_time);
            }
        }

    }

    @Override
    public void onSkip() {
        resetIdleTimer();
    }

    /**
     * 播放系统语音部分
     */
    public void playSystemEvents() {
        // Plays the system events one after another. Each audio event plays with message 8, whose
        // tick advances currentEventIndex and calls back here. When no system event is left, the
        // event script starts through playCurrentEvent.
        WeGoLearnEventObject event = goLearnObject.getSystemEventObject();

        if (event == null) {
            // The click layer takes clicks only once the system script is over.
            inSystemScript = false;
            clickLayer.setClickable(true);

            playCurrentEvent();
            return;

        } else {
            clickLayer.setClickable(false);
            inSystemScript = true;
        }

        startPending = false;
        // onRecordStopped sets recordingDeleteIndex to the recorded event's index plus one, so
        // reaching the following event deletes the recording. For example, recording during event 4
        // sets 5, and playing event 5 removes answerText.
        if (goLearnObject.currentEventIndex == recordingDeleteIndex) {
            deleteRecording();
        }

        abcLayer.setVisibility(View.GONE);

        learnController.setEnglishText(event.text);

        if (event.media_type.equalsIgnoreCase("audio")) {
            // 8 is the message that onTimerTick handles to move to the next system event.
            playAudioSegment(event.media_filename, event.start_time, event.stop_time, 8);
        } else {
            // Non-audio system events only show their text and are skipped at once by recursion.
            goLearnObject.currentEventIndex++;
            playSystemEvents();
        }
    }

    /**
     * 播放正常部分
     */
    public void playCurrentEvent() {
        // Plays the event at currentEventIndex, or the first event while inSystemScript is set.
        // loadLearnEvent sets up the screen and returns nextTimer: 0 means no clip plays here, and
        // any other value becomes pendingMainTimer and is passed with the clip.
        int nextTimer = 0;

        startPending = false;
        // Reaching the event after the recorded one removes the recording, as in playSystemEvents.
        if (goLearnObject.currentEventIndex == recordingDeleteIndex) {
            deleteRecording();
        }

        abcLayer.setVisibility(View.GONE);

        // While the intro screen is showing, only the first-event playback under inSystemScript
        // may continue.
        if (!inSystemScript && loadingLayer.getVisibility() == View.VISIBLE) {
            return;
        }

        if (inSystemScript) {
            goEventObject = goLearnObject.getFirstEventObject();
        } else {
            goEventObject = goLearnObject.getCurrentEventObject();
        }

        // With no event left, the cups are hidden and the controller may restart the dialogue; if
        // it does not, the next part loads.
        if (goEventObject == null) {
            cupsScoreView.setVisibility(View.GONE);

            if (!learnController.tryRestartDialogue()) {
                onRecordingChanged(false);
            }
            return;
        }

        learnController.setEnglishText(goEventObject.text);

        // An event whose child steps have already begun resumes them instead of reloading.
        if (goEventObject.currentChildIndex >= 0) {
            playChildEvent();
            return;
        }

        nextTimer = learnController.loadLearnEvent(clickLayer, goEventObject, goLearnObject, inSystemScript);

        if (!inSystemScript) {
            // Idle timing runs only outside the system script.
            startIdleTimer();
        }

        if (nextTimer == 0) {
            return;
        }

        // The current media fields let playMediaAgain restart a video or mouth clip after a seek.
        pendingMainTimer = nextTimer;
        currentMediaFile = goEventObject.media_filename;
        currentMediaStop = goEventObject.stop_time;
        currentMediaType = goEventObject.media_type;

        if (goEventObject.media_type.equalsIgnoreCase("audio") || goEventObject.media_type.equalsIgnoreCase("")) {
            // In the system script the clip plays with stop -1 and nextTimer 0; elsewhere it plays
            // with its stop time and nextTimer.
            playPartAudio(goEventObject.media_filename, goEventObject.start_time, inSystemScript ? -1 : goEventObject.stop_time, inSystemScript ? 0 : nextTimer, false);
        } else if (goEventObject.media_type.equalsIgnoreCase("video")) {
            SurfaceHolder holder = learnController.getVideoSurfaceHolder();

            if (holder != null && holder.getSurface().isValid()) {
                audioController.mainPlayer.setDisplay(holder);
                playPartAudio(goEventObject.media_filename, goEventObject.start_time, inSystemScript ? -1 : goEventObject.stop_time, inSystemScript ? 0 : nextTimer, true);
            } else {
                // Unlike onContentLoaded, this does not set contentMediaPending, so once the
                // surface is ready replayEvent plays goEventObject's own clip with
                // pendingMainTimer.
                learnController.setContentVideo(true, audioController.getSurfaceCallback(), goEventObject.media_filename, goEventObject.start_time, goEventObject.stop_time);
            }
        } else if (goEventObject.media_type.equalsIgnoreCase("mouth")) {
            SurfaceHolder holder = learnController.getMouthSurfaceHolder();

            if (holder != null && holder.getSurface().isValid()) {
                audioController.mainPlayer.setDisplay(holder);
                playPartAudio(goEventObject.media_filename, goEventObject.start_time, inSystemScript ? -1 : goEventObject.stop_time, inSystemScript ? 0 : nextTimer, true);
            } else {
                learnController.prepareContentVideo(true, audioController.getSurfaceCallback(), goEventObject.media_filename, goEventObject.start_time, goEventObject.stop_time);
            }
        } else if (goEventObject.media_type.equalsIgnoreCase("image")) {

        }
    }

    /**
     * 播放子事件内容
     */
    public void playChildEvent() {
        // Runs the child step at currentChildIndex, with -1 meaning the first: record, replay,
        // repeat, speech evaluation or a mouth clip. Message 2 and handleSelectResult move on to
        // the next child, and unknown types do nothing.
        if (goEventObject == null)
            return;

        if (goEventObject.currentChildIndex == -1) {
            goEventObject.currentChildIndex = 0;
        }

        // An index past the last child stops the sequence here.
        if (goEventObject.currentChildIndex >= goEventObject.childEvents.size())
            return;

        WeGoSubEventObejct subEvent = goEventObject.childEvents.get(goEventObject.currentChildIndex);
        if (subEvent.type.equalsIgnoreCase("record")) {
            startRecording(true);
        } else if (subEvent.type.equalsIgnoreCase("replay")) {
            playRecording(true);
        } else if (subEvent.type.equalsIgnoreCase("repeat")) {
            onStartLearn(true);
        } else if (subEvent.type.equalsIgnoreCase("sr")) {
            // A new evaluation starts as a first attempt.
            playCount = 0;

            // With a correct answer from the controller the speech is evaluated against it;
            // without one, listening starts instead.
            String correctString = learnController.getCorrectAnswerText(goEventObject);
            if (correctString != null) {
                startEvaluation(correctString, true);
            } else {
                prepareRecording(true);
            }
        } else if (subEvent.type.equalsIgnoreCase("mouth")) {
            currentMediaType = subEvent.type;
            currentMediaFile = subEvent.media_filename;
            currentMediaStop = subEvent.stop_time;

            SurfaceHolder holder = learnController.getMouthSurfaceHolder();
            if (holder != null && holder.getSurface().isValid()) {
                audioController.mainPlayer.setDisplay(holder);
                playPartAudio(subEvent.media_filename, subEvent.start_time, subEvent.stop_time, 2, true);
            } else {
                // The surface is not ready yet; childClipPending makes onSurfaceReady start this
                // child clip once it is.
                childClipPending = true;
                learnController.prepareContentVideo(true, audioController.getSurfaceCallback(), subEvent.media_filename, goEventObject.start_time, goEventObject.stop_time);
            }
        }
    }

    @Override
    public boolean shouldSkipStart(int nextTimer, int stop) {
        // Resets the footer and paused. When nextTimer is not negative it queues pendingMainTimer
        // nextTimer minus stop later; for example, 5000 and 3000 give 2000. It returns
        // inSystemScript.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                learnController.resetFooterState(true);
            }

        });
        paused = false;
        if (nextTimer >= 0) {
            handlerHolder.schedule(pendingMainTimer, nextTimer - stop, jsonIndex);
        }

        if (!inSystemScript) {
            learnController.hideContentHint();
        }

        return inSystemScript;
    }

    @Override
    public void onMainSeekStart() {
        // After 300 ms a video or mouth clip is started again from the stored media fields; audio
        // is not restarted here.
        handlerHolder.mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 继续播放
                playMediaAgain();
            }
        }, 300);

    }

    private void playMediaAgain() {
        // currentMediaType must be non-null here; playCurrentEvent, onContentLoaded or a mouth
        // child sets it.
        if (currentMediaType.equalsIgnoreCase("video")) {
            // 播放视频
            learnController.playContentMedia(currentMediaFile, currentMediaStop);

        } else if (currentMediaType.equalsIgnoreCase("mouth")) {
            learnController.prepareContentMedia(currentMediaFile, currentMediaStop);
        }
    }

    @Override
    public void onMainCompleted() {
        learnController.resumeContent();
    }

    @Override
    public void onSubSeekComplete(final int nextTimer, int stop) {
        // In the system script the footer is reset and paused is cleared. The sub message is then
        // cancelled and queued again nextTimer minus stop later.
        if (inSystemScript) {
            paused = false;
            runOnUiThread(new Runnable() {
                public void run() {
                    learnController.resetFooterState(true);
                }
            });
        }

        handlerHolder.cancel(pendingSubTimer);
        handlerHolder.schedule(pendingSubTimer, nextTimer - stop, jsonIndex);
    }

    @Override
    public void onSubCompleted() {
        // Inside a child sequence the end of sub playback, such as a replayed recording, moves to
        // the next child at once through message 2.
        learnController.updateFooterState(false);

        if (recording) {
            handlerHolder.schedule(2, 0, jsonIndex);
        }
    }

    @Override
    public void onSurfaceReady() {
        // A mouth child waiting in childClipPending goes first; otherwise replayEvent plays the
        // pending content or the current event.
        if (childClipPending) {
            childClipPending = false;
            // currentChildIndex still names the child that asked for the surface.
            WeGoSubEventObejct event = goEventObject.childEvents.get(goEventObject.currentChildIndex);

            if (inSystemScript) {
                playPartAudio(event.media_filename, event.start_time, -1, 0, true);
            } else {
                playPartAudio(event.media_filename, event.start_time, event.stop_time, 2, true);
            }
        } else {
            replayEvent(goEventObject);
        }
    }

    /**
     * 画面就绪后重新播放待播放的媒体
     */
    private void replayEvent(WeGoLearnEventObject event) {
        // contentMediaPending, set by onContentLoaded, plays the stored content clip; otherwise
        // the event's own clip plays. In the system script both use stop -1 and 0.
        if (contentMediaPending) {
            contentMediaPending = false;

            if (inSystemScript) {
                playPartAudio(contentFile, contentStart, -1, 0, true);
            } else {
                playPartAudio(contentFile, contentStart, contentStop, pendingMainTimer, true);
            }
        } else if (event != null) {
            if (inSystemScript) {
                playPartAudio(event.media_filename, event.start_time, -1, 0, true);
            } else {
                playPartAudio(event.media_filename, event.start_time, event.stop_time, pendingMainTimer, true);
            }
        }
    }

    @Override
    public void onTimerTick(int which, int msgWhat) {

        // Each message is scheduled with jsonIndex, so one left over from an earlier part is
        // dropped here.
        if (which != jsonIndex) {
            return;
        }

        // Message 8 ends a system audio segment. It is handled before the inSystemScript check so
        // that system playback keeps advancing while inSystemScript is set.
        if (msgWhat == 8) {
            audioController.subPlayer.pause();

            if (!paused && goLearnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
                goLearnObject.currentEventIndex++;
                playSystemEvents();
            }
        }

        // While inSystemScript is set, no message other than 8 is acted on.
        if (inSystemScript) {
            return;
        }

        // Messages 1, 4 and 5 report a content result to the controller unless paused; 1 and 4
        // also pause the main player.
        if (msgWhat == 1) {
            audioController.mainPlayer.pause();

            if (!paused) {
                learnController.handleContentResult(1);
            }
        } else if (msgWhat == 4) {
            audioController.mainPlayer.pause();

            if (!paused) {
                learnController.handleContentResult(4);
            }
        } else if (msgWhat == 2) {
            // Message 2 moves to the next child step, and after the last one the controller gets
            // result 2. With 3 children at index 2, the index becomes 3 and result 2 is sent.
            if (audioController.mainPlayer.isPlaying()) {
                audioController.mainPlayer.pause();
            }

            if (goEventObject != null) {
                goEventObject.currentChildIndex++;
            }

            if (goEventObject != null && goEventObject.currentChildIndex < goEventObject.childEvents.size()) {
                playChildEvent();
            } else {
                learnController.handleContentResult(2);
            }
        } else if (msgWhat == 3) {
            // Message 3 ends the current clip. In the system script it moves to the next system
            // event. In the event script the current event starts its child steps at 0, or, with
            // none, the next event plays.
            if (goLearnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeSystem) {
                goLearnObject.currentEventIndex++;
                playSystemEvents();

            } else if (goLearnObject.scriptType == AppConstant.WeGoRootScriptType.WeGoRootScriptTypeEvent) {
                goEventObject = goLearnObject.events.get(goLearnObject.currentEventIndex);

                if (goEventObject.childEvents == null || goEventObject.childEvents.size() <= 0) {
                    goEventObject.currentChildIndex = -1;
                    goLearnObject.currentEventIndex++;
                    playCurrentEvent();
                } else {
                    goEventObject.currentChildIndex = 0;
                    playChildEvent();
                }
            }
        } else if (msgWhat == 5) {
            if (!paused) {
                learnController.handleContentResult(5);
            }
        } else if (msgWhat == 6) {
            // 6 starts the part, 7 stops recording, 10 plays the Yes or No branch, and 9 handles
            // the end of that branch.
            onRecordingStart();

        } else if (msgWhat == 7) {
            stopRecording();

        } else if (msgWhat == 10) {
            playSelectBranch();

        } else if (msgWhat == 9) {
            handleSelectResult();
        }
    }

    @Override
    public void onPrepared2(boolean audio) {
        // audio true clears paused and cancels the main message; false cancels the sub message.
        if (audio) {
            paused = false;
            handlerHolder.cancel(pendingMainTimer);

        } else {
            handlerHolder.cancel(pendingSubTimer);
        }

    }

    @Override
    public void onEvaluationFinished() {
        // Scores a recognized answer. The words are joined, stripped of special characters and
        // compared, ignoring case, with each item marked correct. A match, or any second attempt,
        // is accepted with score 100 or 60; a first wrong attempt retries after 1000 ms.
        String resultString = "";

        // If the controller uses the words itself, only the child index moves on and no score is
        // given.
        if (learnController.setAnimalList(recognizedWords)) {
            if (recording) {
                goEventObject.currentChildIndex++;
            }
            return;
        }

        boolean allCorrect = false;

        if (recognizedWords != null && recognizedWords.size() != 0 && goEventObject.items != null) {
            String temp = recognizedWords.toString();

            // The collection's toString gives [a, b], and the text between the brackets is kept,
            // so [red, apple] becomes red, apple.
            resultString = temp.substring(1, temp.indexOf("]"));
            String sString = Global.removeSpecialChars(resultString);

            for (int i = 0; i < goEventObject.items.size(); i++) {
                WeGoLearnEventObject.LearnItem item = goEventObject.items.get(i);
                String text = Global.removeSpecialChars(item.text);

                if (sString.equalsIgnoreCase(text) && item.correct) {
                    allCorrect = true;
                    break;
                }
            }
        }

        // playCount is 1 after one failed try, so the second answer is accepted even when wrong.
        if (allCorrect || playCount != 0) {
            // 正常流程
            if (allCorrect) {
                answerScore = 100;
                app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
            } else {
                answerScore = 60;
                app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
            }

            // The event's full score is recorded before the answer is saved.
            goEventObject.total_score = goEventObject.scores;
            saveEventInfo(goEventObject, resultString);

            final boolean allCorrect2 = allCorrect;
            final String resultString2 = resultString;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    learnController.setContentResult(true, allCorrect2, resultString2);

                    // 显示星星和加分动画
                    showScoreAndAdvance();
                }

            });

        } else {
            // 重试
            app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
            playCount = 1;
            final boolean allCorrect2 = allCorrect;
            final String resultString2 = resultString;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    learnController.setContentResult(false, allCorrect2, resultString2);
                }

            });
            // Listening restarts after 1000 ms and stays in the child sequence when recording is
            // set.
            handlerHolder.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareRecording(recording);
                }

            }, 1000);

        }
    }

    @Override
    public void onEvalResult(final int score, final String sentence) {
        // Only a score above 60 counts as right. For example, 75 yields 2 cups, while 50 on the
        // first try leads to one retry after 1000 ms.
        if ((score > 60) || playCount != 0) {
            answerScore = score;
            if (score > 60) {
                app.playRawSound(AppConstant.WeGoSoundRes.rightSound);
            } else {
                app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
            }

            goEventObject.total_score = goEventObject.scores;
            saveEventInfo(goEventObject, sentence);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    learnController.handleContentAnswer(true, score, sentence);

                    // 显示星星和加分动画
                    showScoreAndAdvance();
                }

            });

        } else {
            // 重试
            app.playRawSound(AppConstant.WeGoSoundRes.errorSound);
            playCount = 1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    learnController.handleContentAnswer(false, score, sentence);
                }
            });

            handlerHolder.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry runs startEvaluation again with recognizedText after 1000 ms.
                    startEvaluation(recognizedText, recording);
                }

            }, 1000);
        }
    }

    private void showScoreAndAdvance() {
        // 数星星判断要加分的分数
        int current;
        // The cup count comes from the score in answerScore: above 80 gives 3, 70 to 80 gives 2, 1
        // to 69 gives 1, and 0 or below gives 0. A fully correct text answer (100) earns 3 cups
        // and an accepted wrong one (60) earns 1.
        if (answerScore > 80) {
            current = 3;
        } else if (answerScore >= 70 && answerScore <= 80) {
            current = 2;
        } else if (answerScore < 70 && answerScore > 0) {
            current = 1;
        } else {
            current = 0;
        }
        // updateCupScore returns a delay. When it is 0 or less, the cups animate here and 1400 ms
        // is used: the 600 ms pop plus the 800 ms move.
        int sysTimer = learnController.updateCupScore(current);
        if (sysTimer <= 0) {
            showScoreAnimation(current);
            sysTimer = 1400;
        }

        // In a child sequence message 9 goes straight to handleSelectResult; otherwise message 10
        // first plays the Yes or No branch, which ends with 9.
        if (recording) {
            handlerHolder.schedule(9, sysTimer, jsonIndex);
        } else {
            handlerHolder.schedule(10, sysTimer, jsonIndex);
        }
    }

    private void playSelectBranch() {
        // A score of 60 or below picks the No branch and above 60 the Yes branch, so an accepted
        // wrong text answer (60) hears No and a 75 evaluation hears Yes. The branch clip ends with
        // message 9; with no branch or no file, 9 comes after 500 ms.
        if (answerScore <= 60) {
            // 播放No 分支
            if (goEventObject != null && goEventObject.selectEvents.containsKey("No")) {
                WeGoSubEventObejct select = goEventObject.selectEvents.get("No");

                if (select.media_filename.length() > 0) {
                    playPartAudio(select.media_filename, select.start_time, select.stop_time, 9, false);
                } else {
                    handlerHolder.schedule(9, 500, jsonIndex);
                }
            } else {
                handlerHolder.schedule(9, 500, jsonIndex);
            }
        } else {
            // 播放Yes 分支
            if (goEventObject != null && goEventObject.selectEvents.containsKey("Yes")) {
                WeGoSubEventObejct select = goEventObject.selectEvents.get("Yes");

                if (select.media_filename.length() > 0) {
                    playPartAudio(select.media_filename, select.start_time, select.stop_time, 9, false);
                } else {
                    handlerHolder.schedule(9, 500, jsonIndex);
                }
            } else {
                handlerHolder.schedule(9, 500, jsonIndex);
            }
        }
    }

    private void handleSelectResult() {
        // Inside a child sequence it leaves sequence mode and moves to the next child, or reports
        // 2 after the last one. Outside a sequence it reports 1.
        if (recording) {
            recording = false;

            if (goEventObject == null) {
                learnController.handleContentResult(2);
                return;
            }

            goEventObject.currentChildIndex++;
            if (goEventObject.currentChildIndex < goEventObject.childEvents.size()) {
                playChildEvent();
            } else {
                learnController.handleContentResult(2);
            }
        } else {
            learnController.handleContentResult(1);
        }
    }

    private void startRecording(boolean flag) {
        // Records to answerText. flag false is a direct press, so playback is paused first; flag
        // true is a child step.
        if (!flag) {
            onPauseLearn();
        }

        try {
            if (voiceRecorder == null) {
                voiceRecorder = new VoiceRecorder(new VoiceRecorder.RecordListener() {

                    @Override
                    public void onRecordError(final String message) {
                        // Only the stopped record state is reported to the user, as a missing
                        // permission or a busy microphone.
                        if (message != null && message.equalsIgnoreCase("RECORDSTATE_STOPPED")) {
                            showErrorDialog("缺少录音权限或者麦克风可能被占用", "请在设置中确认录音权限是否打开;或者关闭后台正在使用麦克风的应用,或者重启手机");
                        }
                    }

                    @Override
                    public void onRecordStopped(int timerLength, boolean completed) {
                        // Marks the next event as the point at which this recording is deleted.
                        recordingDeleteIndex = goLearnObject.currentEventIndex + 1;

                        runOnUiThread(new Runnable() {
                            public void run() {
                                learnController.endContentRecording();
                            }
                        });

                        // A completed recording moves a running child sequence on when the main or
                        // the sub player exists and is idle.
                        if (completed) {
                            if (goEventObject != null && goEventObject.currentChildIndex != -1
                                    && (audioController.mainPlayer != null && !audioController.mainPlayer.isPlaying() || audioController.subPlayer != null && !audioController.subPlayer.isPlaying())) {

                                handlerHolder.schedule(2, 0, jsonIndex);
                            }
                        }
                    }

                    @Override
                    public void onRecordStart() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                learnController.applyResultState(true, true, answerText);
                            }
                        });
                    }

                    @Override
                    public void onVolumeChanged(final int volume) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                learnController.setFooterVolume(volume);
                            }
                        });
                    }
                });
            }
            voiceRecorder.start2(answerText, flag);
        } catch (IllegalStateException ex) {
            // An IllegalStateException from the recorder is only logged.
            Global.logException(ex);
        }
    }

    private void stopRecording() {
        Logger.log(tag, "stopRecord");
        if (voiceRecorder != null) {
            voiceRecorder.stop();
        }
    }

    private void playRecording(boolean flag) {
        // Plays the part's recording through playAudioSegment from 0 to 0. flag true keeps the
        // child sequence; false pauses other playback first.
        if (voiceRecorder == null) {
            return;
        }

        // An active recording is stopped before its file is played back.
        if (voiceRecorder.isRecording()) {
            stopRecording();
        }

        if (Global.fileExists(answerText)) {
            recording = flag;

            if (!recording) {
                onPauseLearn();
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    learnController.updateFooterState(true);
                }
            });

            playAudioSegment(answerText, 0, 0, 0);
        } else if (flag) {
            // With no file, a child step moves on through message 2 so that the sequence does not
            // stall.
            handlerHolder.schedule(2, 0, jsonIndex);
        }
    }

    private void deleteRecording() {
        Global.deleteFile(answerText);
    }

    private void showScoreAnimation(int score) {
        // Places the cups view near the centre of cupsContainer and scales it from 0 to 1 over 600
        // ms; moveScoreView then flies it to the progress layer.
        cupsScoreView.setVisibility(View.GONE);
        cupsScoreView.setCurrent(score);

        cupsScoreView.setScaleX(0);
        cupsScoreView.setScaleY(0);
        cupsScoreView.setVisibility(View.VISIBLE);
        cupsScoreView.setY(cupsContainer.getHeight() / 2 - 22);
        cupsScoreView.setX(cupsContainer.getWidth() / 2 - 75);

        ObjectAnimator animatora = ObjectAnimator.ofFloat(cupsScoreView, "scaleX", 0f, 1f);
        ObjectAnimator animatorb = ObjectAnimator.ofFloat(cupsScoreView, "scaleY", 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatora, animatorb);
        set.setDuration(300 * 2);
        set.start();

        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                moveScoreView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

    }

    private void moveScoreView() {
        // The target x leaves getNavigationMaxLeft plus 10 to the right of the view, and y centres
        // it in progressLayer using integer halves. A width of 1080, max left 200 and view width
        // 150 give x 720; a height of 100 and view height 44 give y 28.
        float x = progressLayer.getWidth() - learnController.getNavigationMaxLeft() - cupsScoreView.getWidth() - 10;
        float y = progressLayer.getHeight() / 2 - cupsScoreView.getHeight() / 2;

        ObjectAnimator animatora = ObjectAnimator.ofFloat(cupsScoreView, "x", cupsScoreView.getX(), x);
        ObjectAnimator animatorb = ObjectAnimator.ofFloat(cupsScoreView, "y", cupsScoreView.getY(), y);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatora, animatorb);
        set.setDuration(400 * 2);
        set.start();

        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

    }

    private void startTimer() {
        // Every call restarts counting from 0 on a new thread; the previous thread stops because
        // it is no longer timerThread. All these threads share one StudyTimer runnable.
        ToastUtil.showShort(WeLearnActivity.this, "开始计时");
        if (studyTimer == null) {
            studyTimer = new StudyTimer();
        }

        timerStopped = false;
        answerTimeMs = 0;
        timerThread = new Thread(studyTimer);
        timerThread.start();
    }

    private void stopTimer(final boolean onlyStop) {
        // Runs on the UI thread. It stops the count, shows the study time (125000 ms shows 2分5秒)
        // and writes the final label. With onlyStop false it loads the next part with the parts
        // screen 500 ms later.
        runOnUiThread(new Runnable() {
            public void run() {
                timerStopped = true;

                int miniute = answerTimeMs / 1000 / 60;
                int second = answerTimeMs / 1000 % 60;

                ToastUtil.showShort(WeLearnActivity.this, "本次学习:" + miniute + "分" + second + "秒");
                learnController.setNavigationText("学习时间:" + DateUtil.formatTime(answerTimeMs, "mm:ss"));

                if (!onlyStop) {
                    handlerHolder.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPartFromJson(false);
                        }
                    }, 500);
                }
            }
        });
    }

}
