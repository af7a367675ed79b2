/*
 * Connects the MT test screen's views and buttons to the fields and click method of
 * MTTestActivity. onCreate registers this object on its own notifier around super.onCreate and
 * then sets the layout. Each setContentView overload fires that notifier, which runs
 * onViewChanged. That method looks every view up by id, routes eight buttons to click and calls
 * setupViews last. Because the lookup reruns on each content change, setting new content rebinds
 * all fields to the new hierarchy, and ids absent from it are bound as null.
 */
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

public final class MTTestActivity_
    extends MTTestActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private to this instance; it is the current notifier only between the two replaceNotifier
     * calls, and notifyViewChanged on it runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration attaches to the currently installed notifier, so this instance's notifier
        // is swapped in first. The previous one is put back after super.onCreate, leaving any
        // outer notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set after super.onCreate returns, so field binding and setupViews run after
        // the superclass's own onCreate work.
        setContentView(R.layout.weactivity_mttest);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches the activity's window; an id missing from the current layout gives null.
        return ((T) findViewById(id));
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the superclass call means the new hierarchy is already attached when the
        // lookups run.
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
        // Field names do not always mirror ids: root_view feeds progressContainer and top_tv_back
        // feeds hintPanel, for example. Renaming an id in the layout therefore means editing the
        // matching line here.
        scoreText = ((TextView) hasViews.internalFindViewById(R.id.score_text));
        partNameText = ((TextView) hasViews.internalFindViewById(R.id.per_part_title));
        partDescText = ((TextView) hasViews.internalFindViewById(R.id.per_part_description));
        countdownText = ((TextView) hasViews.internalFindViewById(R.id.alarm_time));
        progressText = ((TextView) hasViews.internalFindViewById(R.id.progress_text));
        resultText = ((TextView) hasViews.internalFindViewById(R.id.encourage_text));
        progressContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.root_view));
        introPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.content_view));
        resultPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.done_view));
        firstPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.first_description_layout));
        secondPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.second_description_layout));
        partInfoPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.per_part_layout));
        progressThumb = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        partsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.part_list_layout));
        // The pager and its CircleIndicator are only bound here; nothing in this method links the
        // indicator to the pager.
        viewPager = ((NoScrollableViewPager) hasViews.internalFindViewById(R.id.mt_viewpager));
        pageIndicator = ((CircleIndicator) hasViews.internalFindViewById(R.id.mt_indicator));
        // With no explicit cast, the generic return takes the field's declared type, so a layout
        // view of another type fails right here with ClassCastException.
        progressFill = hasViews.internalFindViewById(R.id.progress_bar);
        loadingView = ((AVLoadingIndicatorView) hasViews.internalFindViewById(R.id.avi_loading));
        downloadView = ((DownloadView) hasViews.internalFindViewById(R.id.download_view));
        countdownBar = hasViews.internalFindViewById(R.id.count_view);
        hintPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.top_tv_back));
        positionTrack = ((RelativeLayout) hasViews.internalFindViewById(R.id.top_view));
        hintText = ((TextView) hasViews.internalFindViewById(R.id.top_tv));
        timeText = ((TextView) hasViews.internalFindViewById(R.id.recording_total_tv));
        positionPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.recording_back));
        countdownTrack = ((RelativeLayout) hasViews.internalFindViewById(R.id.time_progress_back));
        positionBar = hasViews.internalFindViewById(R.id.time_view);
        recordPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.voice_back));
        volumeView = ((DrawView) hasViews.internalFindViewById(R.id.voice_wave));
        actionButton = ((Button) hasViews.internalFindViewById(R.id.voice_close));
        // These seven buttons are found only to attach listeners; no field keeps them.
        View view_done_yes_btn = hasViews.internalFindViewById(R.id.done_yes_btn);
        View view_first_back_btn = hasViews.internalFindViewById(R.id.first_back_btn);
        View view_first_start_btn = hasViews.internalFindViewById(R.id.first_start_btn);
        View view_second_back_btn = hasViews.internalFindViewById(R.id.second_back_btn);
        View view_second_start_btn = hasViews.internalFindViewById(R.id.second_start_btn);
        View view_per_part_start_btn = hasViews.internalFindViewById(R.id.per_part_start_btn);
        View view_done_ok_btn = hasViews.internalFindViewById(R.id.done_ok_btn);
        // Each listener is attached only when its id exists, so a layout without one of these
        // buttons skips it instead of throwing.
        if (view_done_yes_btn!= null) {
            view_done_yes_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // click gets the tapped view, which lets one shared handler serve every button
                    // here.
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
        // actionButton is both kept as a field and routed to click.
        if (actionButton!= null) {
            actionButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MTTestActivity_.this.click(view);
                }

            });
        }
        // setupViews runs last, once every field and listener is in place.
        setupViews();
    }

}
