package com.we.wonderenglishsdk.activity.learn;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.DownloadView;
import com.we.wonderenglishsdk.views.DrawView;
import com.we.wonderenglishsdk.views.NoScrollableViewPager;

import me.relex.circleindicator.CircleIndicator;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the views and click handlers of MTTestActivity through AndroidAnnotations; every field
 * assigned here is declared in the superclass.
 */
public final class MTTestActivity_
    extends MTTestActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap covers only super.onCreate, so listeners that register during it attach to this
        // activity; the old notifier is back before setContentView.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate, so onViewChanged and initViews happen after the superclass
        // onCreate has returned, not during it.
        setContentView(R.layout.weactivity_mttest);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * All three setContentView overloads notify, so each call rebinds every field, replaces the
     * listeners and calls initViews again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
        // A lookup returns null when the layout lacks that id; fields are assigned without checks,
        // so later code must allow for null.
        scoreText = ((TextView) hasViews.internalFindViewById(R.id.score_text));
        perPartTitle = ((TextView) hasViews.internalFindViewById(R.id.per_part_title));
        perPartDescription = ((TextView) hasViews.internalFindViewById(R.id.per_part_description));
        alarmTime = ((TextView) hasViews.internalFindViewById(R.id.alarm_time));
        progressText = ((TextView) hasViews.internalFindViewById(R.id.progress_text));
        encourageText = ((TextView) hasViews.internalFindViewById(R.id.encourage_text));
        rootView = ((RelativeLayout) hasViews.internalFindViewById(R.id.root_view));
        contentView = ((RelativeLayout) hasViews.internalFindViewById(R.id.content_view));
        doneView = ((RelativeLayout) hasViews.internalFindViewById(R.id.done_view));
        firstDescriptionLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.first_description_layout));
        secondDescriptionLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.second_description_layout));
        perPartLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.per_part_layout));
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        partListLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.part_list_layout));
        viewPager = ((NoScrollableViewPager) hasViews.internalFindViewById(R.id.mt_viewpager));
        indicator = ((CircleIndicator) hasViews.internalFindViewById(R.id.mt_indicator));
        // There is no explicit cast, so the view type follows the field's declared type; a view of
        // another type fails with ClassCastException here.
        progressBar = hasViews.internalFindViewById(R.id.progress_bar);
        loadingIndicator = ((AVLoadingIndicatorView) hasViews.internalFindViewById(R.id.avi_loading));
        downloadView = ((DownloadView) hasViews.internalFindViewById(R.id.download_view));
        countView = hasViews.internalFindViewById(R.id.count_view);
        topBackView = ((RelativeLayout) hasViews.internalFindViewById(R.id.top_tv_back));
        topView = ((RelativeLayout) hasViews.internalFindViewById(R.id.top_view));
        topText = ((TextView) hasViews.internalFindViewById(R.id.top_tv));
        recordingTotalText = ((TextView) hasViews.internalFindViewById(R.id.recording_total_tv));
        recordingBack = ((RelativeLayout) hasViews.internalFindViewById(R.id.recording_back));
        timeProgressBack = ((RelativeLayout) hasViews.internalFindViewById(R.id.time_progress_back));
        timeView = hasViews.internalFindViewById(R.id.time_view);
        voiceBack = ((RelativeLayout) hasViews.internalFindViewById(R.id.voice_back));
        voiceWave = ((DrawView) hasViews.internalFindViewById(R.id.voice_wave));
        voiceCloseButton = ((Button) hasViews.internalFindViewById(R.id.voice_close));
        // These buttons are only given click listeners and are not kept in fields.
        View view_done_yes_btn = hasViews.internalFindViewById(R.id.done_yes_btn);
        View view_first_back_btn = hasViews.internalFindViewById(R.id.first_back_btn);
        View view_first_start_btn = hasViews.internalFindViewById(R.id.first_start_btn);
        View view_second_back_btn = hasViews.internalFindViewById(R.id.second_back_btn);
        View view_second_start_btn = hasViews.internalFindViewById(R.id.second_start_btn);
        View view_per_part_start_btn = hasViews.internalFindViewById(R.id.per_part_start_btn);
        View view_done_ok_btn = hasViews.internalFindViewById(R.id.done_ok_btn);
        // Every listener forwards to the same click(View), which has to tell the buttons apart by
        // the view passed in.
        if (view_done_yes_btn!= null) {
            view_done_yes_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MTTestActivity_.this.click(view);
                }

            });
        }
        if (view_first_back_btn!= null) {
            view_first_back_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MTTestActivity_.this.click(view);
                }

            });
        }
        if (view_first_start_btn!= null) {
            view_first_start_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MTTestActivity_.this.click(view);
                }

            });
        }
        if (view_second_back_btn!= null) {
            view_second_back_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MTTestActivity_.this.click(view);
                }

            });
        }
        if (view_second_start_btn!= null) {
            view_second_start_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MTTestActivity_.this.click(view);
                }

            });
        }
        if (view_per_part_start_btn!= null) {
            view_per_part_start_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MTTestActivity_.this.click(view);
                }

            });
        }
        if (view_done_ok_btn!= null) {
            view_done_ok_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MTTestActivity_.this.click(view);
                }

            });
        }
        // voiceCloseButton is both kept as a field and routed to click.
        if (voiceCloseButton!= null) {
            voiceCloseButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MTTestActivity_.this.click(view);
                }

            });
        }
        // initViews runs last, once every field and listener is in place.
        initViews();
    }

}
