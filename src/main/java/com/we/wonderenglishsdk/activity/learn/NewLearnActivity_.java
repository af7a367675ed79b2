/*
 * Connects the new-learn screen's views, including the video SurfaceView and the keyword, gesture
 * and rating views, to the fields and click method of NewLearnActivity. onCreate registers this
 * object on its own notifier during super.onCreate and then sets the layout. Every setContentView
 * overload fires the notifier, which reruns the lookups in onViewChanged. Thirteen buttons forward
 * to click, six of them also held as fields, and initViews runs once all of them are wired.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.DrawView;
import com.we.wonderenglishsdk.views.GestureView;
import com.we.wonderenglishsdk.views.KeywordsView;
import com.we.wonderenglishsdk.views.LearnOverallRatingView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewLearnActivity_
    extends NewLearnActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private to this instance; it is the current notifier only between the two replaceNotifier
     * calls, and notifyViewChanged on it runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener lands on whatever notifier is current, so this instance's own one is
        // installed before registering. The previous one is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting content after super.onCreate means the fields are bound, and initViews runs,
        // only after the superclass's onCreate has finished.
        setContentView(R.layout.weactivity_new_learn);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks in the activity's window, so it returns null for any id the current layout lacks.
        return ((T) findViewById(id));
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification follows the superclass call so the lookups see the newly attached
        // hierarchy. Each overload repeats it, so every way of setting content rebinds the fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each assignment's type comes from the field's declaration through the generic return. A
        // layout view of another type therefore throws ClassCastException here rather than later.
        answerText = ((TextView) hasViews.internalFindViewById(R.id.learn_eng_text));
        scoreText = ((TextView) hasViews.internalFindViewById(R.id.score_text));
        resultText = ((TextView) hasViews.internalFindViewById(R.id.encourage_text));
        progressText = ((TextView) hasViews.internalFindViewById(R.id.progress_text));
        image = ((ImageView) hasViews.internalFindViewById(R.id.learn_top_imageview));
        // Only the reference is stored; this class attaches no surface callbacks.
        surfaceView = ((SurfaceView) hasViews.internalFindViewById(R.id.video_surface));
        topPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.top_nav));
        learnPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.main_layout));
        // Field names do not mirror ids: learn_root_view feeds progressTrack and pause_view feeds
        // finishLayout, for example. Renaming an id in the layout means editing the matching line.
        progressTrack = ((RelativeLayout) hasViews.internalFindViewById(R.id.learn_root_view));
        contentContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.learn_content_view));
        dimLayer = ((RelativeLayout) hasViews.internalFindViewById(R.id.learn_eng_view));
        doneLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.done_view));
        progressThumb = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        finishLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.pause_view));
        explainButton = ((ImageButton) hasViews.internalFindViewById(R.id.nav_eng_btn));
        replayButton = ((ImageButton) hasViews.internalFindViewById(R.id.learn_right_reply_btn));
        playPauseButton = ((ImageButton) hasViews.internalFindViewById(R.id.play_btn));
        recordButton = ((ImageButton) hasViews.internalFindViewById(R.id.rec_btn));
        recordingLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.rec_back));
        leftRecordButton = ((ImageButton) hasViews.internalFindViewById(R.id.left_rec_btn));
        leftTuneButton = ((ImageButton) hasViews.internalFindViewById(R.id.left_tune_btn));
        progressFill = hasViews.internalFindViewById(R.id.progress_bar);
        feedbackText = ((TextView) hasViews.internalFindViewById(R.id.speech_score_tv));
        bottomPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.learn_footer_view));
        voicePanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.voice_back));
        volumeView = ((DrawView) hasViews.internalFindViewById(R.id.voice_wave));
        countdownBar = hasViews.internalFindViewById(R.id.count_view);
        // Only references to the three custom views are stored here.
        keywordsView = ((KeywordsView) hasViews.internalFindViewById(R.id.keywordsView));
        gestureView = ((GestureView) hasViews.internalFindViewById(R.id.gestureView));
        overallRatingView = ((LearnOverallRatingView) hasViews.internalFindViewById(R.id.ratingView));
        // These seven views are looked up only to attach listeners. voice_close, held as a field
        // on the MT test screen, is a plain local here.
        View view_nav_back = hasViews.internalFindViewById(R.id.nav_back);
        View view_download_cancel = hasViews.internalFindViewById(R.id.download_cancel);
        View view_done_yes_btn = hasViews.internalFindViewById(R.id.done_yes_btn);
        View view_done_no_btn = hasViews.internalFindViewById(R.id.done_no_btn);
        View view_exit_btn = hasViews.internalFindViewById(R.id.exit_btn);
        View view_continue_btn = hasViews.internalFindViewById(R.id.continue_btn);
        View view_voice_close = hasViews.internalFindViewById(R.id.voice_close);
        // A null result means the current layout lacks that id, and the button is skipped rather
        // than causing a NullPointerException.
        if (view_nav_back!= null) {
            view_nav_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // click receives the tapped view, which lets one shared handler serve every
                    // button.
                    NewLearnActivity_.this.click(view);
                }

            });
        }
        if (view_download_cancel!= null) {
            view_download_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewLearnActivity_.this.click(view);
                }

            });
        }
        // Buttons that are also fields go through the same null check, so a listener is set
        // exactly when the field is non-null.
        if (explainButton!= null) {
            explainButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewLearnActivity_.this.click(view);
                }

            });
        }
        if (replayButton!= null) {
            replayButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewLearnActivity_.this.click(view);
                }

            });
        }
        if (view_done_yes_btn!= null) {
            view_done_yes_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewLearnActivity_.this.click(view);
                }

            });
        }
        if (view_done_no_btn!= null) {
            view_done_no_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewLearnActivity_.this.click(view);
                }

            });
        }
        if (view_exit_btn!= null) {
            view_exit_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewLearnActivity_.this.click(view);
                }

            });
        }
        if (view_continue_btn!= null) {
            view_continue_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewLearnActivity_.this.click(view);
                }

            });
        }
        if (playPauseButton!= null) {
            playPauseButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewLearnActivity_.this.click(view);
                }

            });
        }
        if (recordButton!= null) {
            recordButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewLearnActivity_.this.click(view);
                }

            });
        }
        if (leftRecordButton!= null) {
            leftRecordButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewLearnActivity_.this.click(view);
                }

            });
        }
        if (leftTuneButton!= null) {
            leftTuneButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewLearnActivity_.this.click(view);
                }

            });
        }
        if (view_voice_close!= null) {
            view_voice_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewLearnActivity_.this.click(view);
                }

            });
        }
        // Runs last, after every field and listener is set, so it can read the bound views and
        // replace any listener set above.
        initViews();
    }

}
