/*
 * Declares four callback interfaces through which learning screens receive content, navigation,
 * playback, scoring and view events. ProgressCallbacks, StateCallbacks and ViewActionCallbacks add
 * default methods that forward button-style calls to their abstract methods. An implementer that
 * overrides only the abstract methods therefore still receives those calls, and overriding a
 * default breaks that forwarding. ProgressCallbacks and StateCallbacks both declare a default
 * onNextClick, so a class that implements both must override onNextClick itself or it will not
 * compile.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.view.View;

import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

public interface LearnCallbacks
{

    public interface EventCallbacks
    {

        /**
         * Implementations receive the file path and its suffix separately, along with type, id and
         * order; onDataLoaded has an enabled flag in place of the suffix.
         */
        public void onContentLoaded(String filepath, String fileNameSuffix, int eventType, int eventId, int order);

        public void onDataLoaded(String filepath, int eventType, int eventId, int order, boolean enabled);

        public void onEventTextUpdated(WeGoLearnEventObject eventObject, String text);

        public void onEvent2(WeGoLearnEventObject eventObject);

        public void onShowDone();

        public void onShowParts();

        public void onShowNav();

        public void onHideNav();

        public void onRetry();

        public void onSkip();

        public void onIndexChanged(int index);

        public void onEventItemResult(int resultType, WeGoLearnEventObject eventObject, int score);

        public void onPairSelected(int pairIndex, int elementIndex);

        public void onPlayAudio();

        public void onStopAudio();

        public void setPartsVisible(boolean visible);

        public void setBottomVisible(boolean visible);

    }

    public interface ProgressCallbacks
    {

        public void onStartLesson();

        public void onLessonPaused();

        public void onLessonResumed();

        public void onLessonEnded();

        public void onStepChanged(int stepType);

        // The navigation view (WeGoLearnNavigationView) reports its buttons under these names.
        default void onBackClick() { onStartLesson(); }

        default void onEnglishClick() { onLessonPaused(); }

        default void onNextClick() { onLessonResumed(); }

        default void onSubmitClick() { onLessonEnded(); }

        default void onIndexSelected(int index) { onStepChanged(index); }

    }

    public interface StateCallbacks
    {

        public void onStart2();

        public void onPause2();

        public void onResume2();

        public void onStop2();

        public void onNext();

        public void onRepeat();

        public void setVoiceEnabled(boolean enabled);

        // The footer view (WeGoLearnFooterView) reports its buttons under these names.
        default void onPreviousClick() { onStart2(); }

        /**
         * The play flag passes straight through, so onPlayClick(true) becomes
         * setVoiceEnabled(true).
         */
        default void onPlayClick(boolean play) { setVoiceEnabled(play); }

        default void onTuneClick() { onPause2(); }

        default void onRecordClick() { onResume2(); }

        default void onReplyClick() { onStop2(); }

        /**
         * Has the same name and signature as ProgressCallbacks.onNextClick, which forwards to
         * onLessonResumed rather than onNext.
         */
        default void onNextClick() { onNext(); }

        default void onVoiceClose() { onRepeat(); }

    }

    public interface ViewActionCallbacks
    {

        public void onFinished();

        public void onReset();

        public void onScoreChanged(int score);

        public void onAddToOtherView(View view);

        // The parts view (WeGoLearnDisplayPartsView) reports a tap under these names.
        default void onPartSelected(int index) { onScoreChanged(index); }

        /**
         * onPartSelected passes the tapped index to onScoreChanged as the score, so a tap on index
         * 2 reports onScoreChanged(2), while a touch outside the parts view resets.
         */
        default void onOutsidePartsTouched() { onReset(); }

    }

}
