/*
 * Subclass of WeMSLessonListActivity that fills in the parent's view fields and click handling
 * once the layout is set. onCreate swaps in this instance's OnViewChangedNotifier while the
 * parent's onCreate runs, then restores the previous notifier and sets the lesson list layout.
 * Every setContentView variant then calls notifyViewChanged, which reaches onViewChanged.
 * onViewChanged looks up each view by id, routes taps on the back and avatar views to onNavClick,
 * and calls initViews last, so the parent's fields are bound before initViews runs.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wang.avi.AVLoadingIndicatorView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.WeGoDownloadView;
import com.we.wonderenglishsdk.views.WeMSPartsImageView;
import com.we.wonderenglishsdk.views.WeMSUnitAvatarNavView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeMSLessonListActivity_ extends WeMSLessonListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WeMSLessonListActivity_()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The parent's onCreate runs between the two replaceNotifier calls, so the registration in
        // init_ goes to this instance's notifier. Restoring the returned notifier afterwards puts
        // back whichever one was active before.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
        // The layout is set only after super.onCreate, so anything the parent's onCreate prepares
        // is in place before onViewChanged and initViews run.
        setContentView(R.layout.weactivity_ms_lesson_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Lets onViewChanged look views up through the HasViews interface. findViewById returns
        // null for an id that is not in the layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Each content change rebinds every field, so setting a new layout later repoints the
        // fields at the new views and runs initViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        navLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.root_layout);
        titleText = (TextView) hasViews.internalFindViewById(R.id.title_tv);
        subtitleText = (TextView) hasViews.internalFindViewById(R.id.level_tv);
        avatarImage = (SimpleDraweeView) hasViews.internalFindViewById(R.id.avatar_iv);
        loadingIndicator = (AVLoadingIndicatorView) hasViews.internalFindViewById(R.id.avi_loading);
        loadingLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.loading_layout);
        lessonRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerview);
        downloadView = (WeGoDownloadView) hasViews.internalFindViewById(R.id.download_view);
        partsImageView = (WeMSPartsImageView) hasViews.internalFindViewById(R.id.parts_view);
        avatarNavView = (WeMSUnitAvatarNavView) hasViews.internalFindViewById(R.id.avatarNavView);
        View nav_back = hasViews.internalFindViewById(R.id.nav_back);
        View avatarView = hasViews.internalFindViewById(R.id.avatar_view);
        // The back and avatar views may be absent from the layout. In that case they get no
        // listener, and a typed field whose id is missing is simply left null.
        if (nav_back != null)
        {
            nav_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onNavClick(view);
                }

            });
        }
        if (avatarView != null)
        {
            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onNavClick(view);
                }

            });
        }
        initViews();
    }
}
