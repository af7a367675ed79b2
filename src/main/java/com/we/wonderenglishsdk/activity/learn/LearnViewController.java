package com.we.wonderenglishsdk.activity.learn;

import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.model.WeGoLearnObject;
import com.we.wonderenglishsdk.views.LearnViews.WeGoLearnDisplayPartsView;
import com.we.wonderenglishsdk.views.LearnViews.WeGoLearnFooterView;
import com.we.wonderenglishsdk.views.LearnViews.WeGoLearnNavigationView;
import com.we.wonderenglishsdk.views.LearnViews.WeGoLearnShowEnglishView;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;
import com.we.wonderenglishsdk.views.WeDoPrimaryFeedAnimalView;
import com.we.wonderenglishsdk.views.WeDoPrimaryGarbageBinClassificationView;
import com.we.wonderenglishsdk.views.WeDoPrimaryListenMatchView;
import com.we.wonderenglishsdk.views.WeDoPrimaryPetShopView;
import com.we.wonderenglishsdk.views.WeDoPrimaryTaskSchoolBagView;
import com.we.wonderenglishsdk.views.WeDoPrimaryTaskSortView;
import com.we.wonderenglishsdk.views.WeDoPrimaryTaskWritingCaseView;
import com.we.wonderenglishsdk.views.WeGoConversationSRView;
import com.we.wonderenglishsdk.views.WeGoGrammerChooseAnswerView;
import com.we.wonderenglishsdk.views.WeGoGrammerListenRepeatView;
import com.we.wonderenglishsdk.views.WeGoGrammerTestView;
import com.we.wonderenglishsdk.views.WeGoImageVideoView;
import com.we.wonderenglishsdk.views.WeGoPassageLookView;
import com.we.wonderenglishsdk.views.WeGoPassageQAView;
import com.we.wonderenglishsdk.views.WeGoPhonicsChooseAnswerView;
import com.we.wonderenglishsdk.views.WeGoVocabularyChooseAnswerView;

import java.util.List;

/**
 * Builds and drives the parts of the WeGo learning screen: the navigation bar, the English line,
 * the footer, the part intro and the content view of the current event. The views report to the
 * activity through LearnCallbacks; the content views' answers reach it as EventCallbacks.
 */
public class LearnViewController {
    /** Timer message sent when an event's media ends: the event is done once its children are. */
    private static final int TIMER_MEDIA_DONE = 1;
    /** Timer message sent when an event's child steps are done. */
    private static final int TIMER_CHILDREN_DONE = 2;
    /** Timer message sent when a question's media ends: the answer is awaited. */
    private static final int TIMER_WAIT_ANSWER = 4;
    /** Timer message sent when the answer time is up. */
    private static final int TIMER_TIME_UP = 5;
    /** Time given for an answer once the question has been heard. */
    private static final int ANSWER_TIME_MS = 20000;
    /** Delay before moving on after an answer, so its mark and sound are seen and heard. */
    private static final int ANSWER_SHOW_MS = 1500;

    private final WeBaseLearnActivity activity;

    private WeGoLearnNavigationView navigationView;
    private WeGoLearnShowEnglishView englishView;
    private WeGoLearnFooterView footerView;
    private WeGoLearnDisplayPartsView displayPartsView;

    private WeLearnContentView contentView;
    private WeGoLearnEventObject contentEvent;
    private boolean waitingAnswer;
    /** The shown event has its answer: the end of its question's media opens nothing again. */
    private boolean answered;

    /** The screen's type is the WeGo one; the same views serve every type. */
    public LearnViewController(WeBaseLearnActivity activity, WeBaseLearnActivity.WeLearnActivityType activityType) {
        this.activity = activity;
    }

    // ==================================== views ====================================

    public View createNavigationView(int partCount) {
        navigationView = new WeGoLearnNavigationView(activity);
        navigationView.setNavigationInterface(activity);
        navigationView.setIndexSize(partCount);
        return navigationView;
    }

    public View createShowEnglishView() {
        englishView = new WeGoLearnShowEnglishView(activity);
        return englishView;
    }

    /**
     * The footer's "next" is the next event, while the navigation's is the next part; both views
     * call it onNextClick, so the footer gets its own StateCallbacks.
     */
    public View createFooterView() {
        footerView = new WeGoLearnFooterView(activity);
        footerView.setControlInterface(new LearnCallbacks.StateCallbacks() {
            public void onStart2() { activity.onStart2(); }
            public void onPause2() { activity.onPause2(); }
            public void onResume2() { activity.onResume2(); }
            public void onStop2() { activity.onStop2(); }
            public void onNext() { activity.onNext(); }
            public void onRepeat() { activity.onRepeat(); }
            public void setVoiceEnabled(boolean enabled) { activity.setVoiceEnabled(enabled); }
        });
        footerView.setButtons(false, false);
        return footerView;
    }

    public View createDisplayPartsView() {
        displayPartsView = new WeGoLearnDisplayPartsView(activity);
        displayPartsView.setDisplayPartsInterface(activity);
        return displayPartsView;
    }

    public void setNavigationText(String text) {
        navigationView.setTitleText(text);
    }

    /**
     * A part's "eng" flag: whether its English text may be shown, through the navigation's
     * English button.
     */
    public void setNavigationText(boolean eng) {
        navigationView.setPrevVisible(eng);
    }

    public float getNavigationMaxLeft() {
        return navigationView.getMaxLeft();
    }

    public void setEnglishText(String text) {
        englishView.setEnglishString(text);
    }

    // ==================================== footer ====================================

    public void setFooterVolume(int volume) {
        footerView.setVolume(volume);
    }

    /** Listening shows the voice panel (wave and close) in place of the buttons. */
    public void updateFooterButtons(boolean listening, boolean playing) {
        footerView.setButtons(listening, playing);
    }

    /** Locked while the voice panel shows: the learner has not closed the listening. */
    public boolean isFooterLocked() {
        return footerView.isPrevEnabled();
    }

    /** The footer's buttons take taps only while the voice panel is not showing. */
    public boolean isFooterReady() {
        return !footerView.isPrevEnabled();
    }

    /** playing shows previous/next and marks the play button as playing. */
    public void resetFooterState(boolean playing) {
        footerView.setPlaying(playing);
        footerView.setNextEnabled(playing);
    }

    /** Marks the "play my recording" button while the recording plays. */
    public void updateFooterState(boolean playingRecording) {
        footerView.setRecordEnabled(playingRecording);
    }

    public void resetDialogueState() {
        footerView.setButtons(false, false);
    }

    public void applyResultState(boolean recording, boolean playing, String recordFile) {
        footerView.setButtons(recording, playing);
        footerView.setSubmitEnabled(recording);
        if (contentView != null) {
            contentView.setRecordFile(recordFile);
            contentView.setRecording(recording);
        }
    }

    public void endContentRecording() {
        footerView.setButtons(false, false);
        footerView.setSubmitEnabled(false);
        if (contentView != null) {
            contentView.setRecording(false);
        }
    }

    /** Where the recognizer writes what it heard, beside the part's own recording. */
    public String getRecordedAudioPath() {
        if (activity.answerText == null || activity.answerText.length() == 0) {
            return null;
        }
        return activity.answerText.replace(".mp3", ".wav");
    }

    /** Shows the seconds left to answer; at 0 the time-up message is sent. */
    public void updateCountdown(int ms) {
        if (!waitingAnswer) {
            return;
        }
        if (ms <= 0) {
            waitingAnswer = false;
            activity.onHideNav();
            activity.onPairSelected(TIMER_TIME_UP, 0);
        } else {
            navigationView.setRightText(ms / 1000 + "s");
        }
    }

    // ==================================== parts ====================================

    public void resetToIndex(int index) {
        navigationView.setIndexCurrent(Math.max(0, index));
        removeContent();
    }

    public void showDisplayParts(PartObject part, int index) {
        displayPartsView.setVisibility(View.VISIBLE);
        displayPartsView.showPart(part, index);
    }

    public void hideDisplayParts() {
        displayPartsView.setVisibility(View.GONE);
    }

    /** The navigation's submit: the current event is taken as done. */
    public void refreshContent() {
        stopWaiting();
        activity.onShowDone();
    }

    public boolean tryRestartDialogue() {
        return false;
    }

    // ==================================== content ====================================

    /**
     * Shows the view of the event's type in the container and returns the timer message to send
     * when its media ends (0 when it has none). With preview set, the event is shown as the
     * part's first frame and nothing is awaited.
     */
    public int loadLearnEvent(RelativeLayout container, final WeGoLearnEventObject event, WeGoLearnObject learnObject, boolean preview) {
        stopWaiting();
        answered = false;
        activity.onEvent2(event);
        String type = event.type == null ? "" : event.type;
        int timer = TIMER_MEDIA_DONE;
        if (type.equalsIgnoreCase("choose_right_answer") && event.items != null && event.items.size() >= 2) {
            final WeGoVocabularyChooseAnswerView view = showContent(container, WeGoVocabularyChooseAnswerView.class);
            view.showOptionList(event.items, event.text);
            view.setClickViewListener(new WeGoVocabularyChooseAnswerView.ChooseAnswerListener() {
                @Override
                public void onChoiceClicked(int index) {
                    WeGoLearnEventObject.LearnItem item = event.items.get(index);
                    onAnswer(event, item.correct, item.text);
                }
            });
            timer = TIMER_WAIT_ANSWER;
        } else if (type.equalsIgnoreCase("primary_feed_an_animal") && event.items != null) {
            WeDoPrimaryFeedAnimalView view = showContent(container, WeDoPrimaryFeedAnimalView.class);
            view.showChoices(event.items, event.picture);
            view.setViewListener(new WeDoPrimaryFeedAnimalView.FeedListener() {
                @Override
                public void onResult(boolean correct) {
                    onAnswer(event, correct, correct ? getCorrectAnswerText(event) : "");
                }
            });
            view.onBegin();
            timer = TIMER_WAIT_ANSWER;
        } else if (type.equalsIgnoreCase("primary_pet_shop") && event.items != null) {
            WeDoPrimaryPetShopView view = showContent(container, WeDoPrimaryPetShopView.class);
            view.showOptionList(event.items, event.text);
            view.setViewListener(new WeDoPrimaryPetShopView.PetShopListener() {
                @Override
                public void onNextRound() { activity.onShowParts(); }

                @Override
                public void onAnswer(boolean isRight) { }

                @Override
                public void onComplete(boolean isRight) {
                    LearnViewController.this.onAnswer(event, isRight, isRight ? getCorrectAnswerText(event) : "");
                }
            });
            view.onBegin();
            timer = TIMER_WAIT_ANSWER;
        } else if (type.equalsIgnoreCase("primary_garbage_bin_classification") && event.items != null) {
            // the bins are the event's multipleChoicesList: the correct items go in the one named by the answer
            final WeDoPrimaryGarbageBinClassificationView view = showContent(container, WeDoPrimaryGarbageBinClassificationView.class);
            if (event.pictures != null) {
                view.showStrings(event.pictures);
            }
            view.showSentences(event.multipleChoicesList, event.answer);
            view.showOptionList(event.items, event.answer);
            view.setViewListener(new WeDoPrimaryGarbageBinClassificationView.DropListener() {
                @Override
                public void onDropResult(boolean success, boolean lastview) {
                    if (success && !lastview) {
                        view.onBegin();
                    } else {
                        view.setInterceptTouch(true);
                        onAnswer(event, success, success ? getCorrectAnswerText(event) : "");
                    }
                }
            });
            view.onBegin();
            timer = TIMER_WAIT_ANSWER;
        } else if (type.equalsIgnoreCase("primary_task_school_bag") && event.items != null) {
            final WeDoPrimaryTaskSchoolBagView view = showContent(container, WeDoPrimaryTaskSchoolBagView.class);
            if (event.pictures != null) {
                view.showStrings(event.pictures);
            }
            view.showOptionList(event.items, event.text);
            view.setViewListener(new WeDoPrimaryTaskSchoolBagView.TaskSchoolBagListener() {
                @Override
                public void onItem(WeGoLearnEventObject.LearnItem item) { playItem(view, item); }

                @Override
                public void onAnswer(boolean correct) { onItemAnswer(event, view, correct); }
            });
        } else if (type.equalsIgnoreCase("primary_task_writing_case") && event.items != null) {
            final WeDoPrimaryTaskWritingCaseView view = showContent(container, WeDoPrimaryTaskWritingCaseView.class);
            if (event.pictures != null) {
                view.showStrings(event.pictures);
            }
            view.showOptionList(event.items, event.text);
            view.setViewListener(new WeDoPrimaryTaskWritingCaseView.WritingCaseListener() {
                @Override
                public void onItem(WeGoLearnEventObject.LearnItem item) { playItem(view, item); }

                @Override
                public void onAnswer(boolean correct) { onItemAnswer(event, view, correct); }
            });
        } else if (type.equalsIgnoreCase("primary_task_sort") && event.items != null) {
            WeDoPrimaryTaskSortView view = showContent(container, WeDoPrimaryTaskSortView.class);
            view.showOptionList(event.items, event.text);
            view.setViewListener(new WeDoPrimaryTaskSortView.TaskSortListener() {
                @Override
                public void onOrderChecked(boolean correct) {
                    onAnswer(event, correct, correct ? getCorrectAnswerText(event) : "");
                }
            });
            timer = TIMER_WAIT_ANSWER;
        } else if (type.equalsIgnoreCase("primary_listen_and_match") && event.items != null) {
            final WeDoPrimaryListenMatchView view = showContent(container, WeDoPrimaryListenMatchView.class);
            view.showOptionList(event.items, event.text);
            view.setViewListener(new WeDoPrimaryListenMatchView.MatchListener() {
                @Override
                public void onNextItem(WeGoLearnEventObject.LearnItem item) { playItem(view, item); }

                @Override
                public void onResult(boolean isRight) {
                    onAnswer(event, isRight, isRight ? getCorrectAnswerText(event) : "");
                }

                // a word dropped on a card, right or wrong, ends its item; an item left unmatched makes the result wrong
                @Override
                public void onAnimationFinished(boolean isRight) { view.onEnd(); }
            });
        } else if (type.equalsIgnoreCase("look_listen_record") && event.items != null && event.items.size() > 0) {
            WeGoPassageLookView view = showContent(container, WeGoPassageLookView.class);
            view.setPassageLookViewListener(new WeGoPassageLookView.PassageLookListener() {
                @Override
                public void onTuneClick() { activity.onPause2(); }

                @Override
                public void onRecClick() { activity.onResume2(); }
            });
            view.setPassageItems(event.items);
        } else if (type.equalsIgnoreCase("role_repeat_and_record") || type.equalsIgnoreCase("role_listen_and_repeat_sr")) {
            WeGoConversationSRView view = showContent(container, WeGoConversationSRView.class);
            if ("video".equalsIgnoreCase(event.media_type)) {
                view.showTriple(event.role, event.left_head_portrait, event.right_head_portrait);
            } else {
                view.showText(event.picture);
            }
        } else if (type.equalsIgnoreCase("question_and_answer_sr") && event.answers != null && event.answers.size() > 0) {
            // the spoken answer is scored by the activity's evaluation, which reaches the view as its play state;
            // its sr child step listens once the question has been heard
            showContent(container, WeGoPassageQAView.class).showItems(event.picture, event.answers);
        } else if (type.equalsIgnoreCase("listen_and_click_answer") && !"audio".equalsIgnoreCase(event.media_type)) {
            final WeGoGrammerChooseAnswerView view = showContent(container, WeGoGrammerChooseAnswerView.class);
            view.setGrammerChooseAnswers(event);
            view.setChooseAnswerListener(new WeGoGrammerChooseAnswerView.ChooseAnswerListener() {
                @Override
                public void onAnswerChosen(WeGoLearnEventObject object, int sort, String key) {
                    // the order is checked once a word is chosen in every column
                    if (view.getSelectSort().length() == view.getCorrectSort().length()) {
                        onAnswer(event, view.getSelectSort().equalsIgnoreCase(view.getCorrectSort()), view.getSelectSort());
                    }
                }
            });
            // the words take taps once the question has been heard, or at once when it is a picture
            timer = TIMER_WAIT_ANSWER;
            if ("image".equalsIgnoreCase(event.media_type)) {
                view.onRecordEnd();
                timer = 0;
            }
        } else if (type.equalsIgnoreCase("listen_and_repeat")) {
            showContent(container, WeGoGrammerListenRepeatView.class).showPair(event.picture, event.text);
        } else if (type.equalsIgnoreCase("choose_correct_answer")) {
            WeGoGrammerTestView view = showContent(container, WeGoGrammerTestView.class);
            view.setGrammerTestViewListener(new WeGoGrammerTestView.ItemClickListener() {
                @Override
                public void onItemClick(WeGoLearnEventObject.LearnItem item, int index) {
                    onAnswer(event, item.correct, item.item);
                }
            });
            view.showText(event.picture);
            if ("image".equalsIgnoreCase(event.media_type)) {
                view.setGrammerTestItems(event.items);
                timer = 0;
            }
        } else if (type.equalsIgnoreCase("choose_right_letter") && event.items != null && event.items.size() > 0) {
            WeGoPhonicsChooseAnswerView view = showContent(container, WeGoPhonicsChooseAnswerView.class);
            view.setPhonicsChooseAnswerListener(new WeGoPhonicsChooseAnswerView.PhonicsChoiceListener() {
                @Override
                public void onChoiceSelected(int index) {
                    WeGoLearnEventObject.LearnItem item = event.items.get(index);
                    onAnswer(event, item.correct, item.item);
                }
            });
            view.loadQuestion(event.picture, event.text, event.items);
            timer = TIMER_WAIT_ANSWER;
        } else {
            WeGoImageVideoView view = showContent(container, WeGoImageVideoView.class);
            view.showText(event.picture);
            view.playSound(preview ? "" : event.text);
            if (event.media_type == null || event.media_type.equalsIgnoreCase("image")) {
                timer = 0;
            }
        }
        return timer;
    }

    /**
     * The text the learner is asked to say: the correct item's, else the event's answer, else
     * null, which makes the activity recognize freely and compare with the items.
     */
    public String getCorrectAnswerText(WeGoLearnEventObject event) {
        if (event.items != null) {
            for (WeGoLearnEventObject.LearnItem item : event.items) {
                if (item.correct && item.text != null && item.text.length() > 0) {
                    return item.text;
                }
            }
        }
        if (event.answer != null && event.answer.length() > 0) {
            return event.answer;
        }
        return null;
    }

    public SurfaceHolder getVideoSurfaceHolder() {
        return contentView == null ? null : contentView.getVideoSurface();
    }

    public SurfaceHolder getMouthSurfaceHolder() {
        return contentView == null ? null : contentView.getMouthVideoSurface();
    }

    public void setContentVideo(boolean show, SurfaceHolder.Callback callback, String file, int start, int stop) {
        if (contentView != null) {
            contentView.startVideo(show, callback, file, start, stop);
        }
    }

    public void prepareContentVideo(boolean show, SurfaceHolder.Callback callback, String file, int start, int stop) {
        if (contentView != null) {
            contentView.stopVideo(show, callback, file, start, stop);
        }
    }

    /** Video playing again from a seek: the still frame is taken from the clip's end. */
    public void playContentMedia(String file, int position) {
        if (contentView != null) {
            contentView.showTextAt(file, position);
        }
    }

    public void prepareContentMedia(String file, int position) {
        if (contentView != null) {
            contentView.showHint(file, position);
        }
    }

    /** The media ended: the surfaces show their still frames again. */
    public void resumeContent() {
        if (contentView != null) {
            contentView.onRecordStart();
        }
    }

    public void hideContentHint() {
        if (contentView != null) {
            contentView.setShowAnswer(false);
        }
    }

    public void clearContentState() {
        if (contentView != null) {
            contentView.setPlayState(false, false, "");
        }
    }

    /**
     * The activity's timer messages: media done (1), children done (2), question heard (4) and
     * time up (5).
     */
    public void handleContentResult(int which) {
        if (which == TIMER_WAIT_ANSWER && !answered) {
            if (contentView != null) {
                contentView.onRecordEnd();
            }
            waitingAnswer = true;
            activity.onIndexChanged(ANSWER_TIME_MS);
            // the animal or pet can also be named aloud: the recognized words come back to setAnimalList
            if (contentView instanceof WeDoPrimaryFeedAnimalView || contentView instanceof WeDoPrimaryPetShopView) {
                activity.onShowParts();
            }
        } else if (which == TIMER_MEDIA_DONE) {
            // a view played item by item takes its first item once the event's media has ended
            if (contentView instanceof WeDoPrimaryListenMatchView) {
                contentView.onEnd();
            } else if (contentView == null || contentView.isPassed()) {
                activity.onShowDone();
            }
        } else if (which == TIMER_TIME_UP && contentView instanceof WeDoPrimaryTaskSortView) {
            // the pictures' order is the answer: it is checked when the answer time is up
            contentView.hasRecording();
        } else if (which == TIMER_CHILDREN_DONE || which == TIMER_TIME_UP) {
            stopWaiting();
            activity.onEventItemResult(-1, null, 0);
        }
    }

    /** Recognized words for a view that takes speech itself; false when the view does not. */
    public boolean setAnimalList(List<String> words) {
        if (contentView instanceof WeDoPrimaryFeedAnimalView || contentView instanceof WeDoPrimaryPetShopView) {
            contentView.setChoices(words);
            return true;
        }
        return false;
    }

    public void setContentResult(boolean done, boolean correct, String text) {
        if (contentView != null) {
            contentView.setPlayState(done, correct, text);
        }
    }

    public void handleContentAnswer(boolean done, int score, String text) {
        if (contentView != null) {
            contentView.setCurrentCupScore(score);
            contentView.setPlayState(done, score > 60, text);
        }
    }

    /** The activity shows the cups itself, so no delay of its own is asked for. */
    public int updateCupScore(int cups) {
        return 0;
    }

    // ==================================== helpers ====================================

    /** An answer of a choice view: sound, score saved, then the event is done. */
    private void onAnswer(WeGoLearnEventObject event, boolean correct, String answer) {
        stopWaiting();
        answered = true;
        activity.onPlayAudio();
        activity.setPartsVisible(correct);
        event.total_score = correct ? event.scores : 0;
        activity.onEventTextUpdated(event, answer);
        activity.onPairSelected(TIMER_CHILDREN_DONE, ANSWER_SHOW_MS);
    }

    /** A view played item by item has made its next item current: it is heard, then awaited. */
    private void playItem(WeLearnContentView view, WeGoLearnEventObject.LearnItem item) {
        stopWaiting();
        view.onBegin();
        activity.onDataLoaded(item.media_filename, item.start_time, item.stop_time, TIMER_WAIT_ANSWER, false);
    }

    /** A tapped item: a right one moves to the next item, and the last right one or a wrong one is the answer. */
    private void onItemAnswer(WeGoLearnEventObject event, WeLearnContentView view, boolean correct) {
        if (!correct || view.isPassed()) {
            onAnswer(event, correct, correct ? getCorrectAnswerText(event) : "");
        }
    }

    private void stopWaiting() {
        if (waitingAnswer) {
            waitingAnswer = false;
            activity.onHideNav();
        }
    }

    private <T extends WeLearnContentView> T showContent(RelativeLayout container, Class<T> viewClass) {
        if (!viewClass.isInstance(contentView)) {
            removeContent();
            try {
                contentView = viewClass.getConstructor(android.content.Context.class).newInstance(activity);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            container.addView(contentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        contentView.resetState();
        contentView.setVisibility(View.VISIBLE);
        return viewClass.cast(contentView);
    }

    private void removeContent() {
        if (contentView != null) {
            contentView.releaseResources();
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            contentView = null;
        }
    }
}
