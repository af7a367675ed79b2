/*
 * Binds PartListActivity to its layout and starts it. While the parent's onCreate runs, it
 * installs its own view-change notifier; it then restores the previous notifier and sets the
 * content view. Every setContentView overload fires onViewChanged, which assigns each view field
 * by id, wires the back button to onBackClick and then calls initViews, so all view references
 * exist before initViews uses them.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.DownloadView;

import me.relex.circleindicator.CircleIndicator;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PartListActivity_
    extends PartListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved here and restored after the parent's onCreate, so
        // registrations made during creation go to this activity's notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the parent's onCreate, so the parent never sees bound views during
        // onCreate.
        setContentView(R.layout.weactivity_part_list);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.internalFindViewById(R.id.nav_title));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.part_viewpager));
        indicator = ((CircleIndicator) hasViews.internalFindViewById(R.id.part_indicator));
        downloadView = ((DownloadView) hasViews.internalFindViewById(R.id.download_view));
        loadingIndicator = ((AVLoadingIndicatorView) hasViews.internalFindViewById(R.id.avi_loading));
        View view_nav_back = hasViews.internalFindViewById(R.id.nav_back);
        // If the layout has no nav_back view, no back handler is attached.
        if (view_nav_back!= null) {
            view_nav_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PartListActivity_.this.onBackClick(view);
                }

            });
        }
        initViews();
    }

}
