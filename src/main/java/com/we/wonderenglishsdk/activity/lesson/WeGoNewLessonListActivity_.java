/*
 * Binds the layout's views and click handlers to the fields and methods of
 * WeGoNewLessonListActivity. onCreate registers this instance as a view-change listener around
 * super.onCreate and then sets the layout. Each setContentView overload notifies the listener,
 * which runs onViewChanged. That method looks up every view by id, routes back, avatar and
 * loading-layout clicks to onNavClick, and finally calls initViews.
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
import com.we.wonderenglishsdk.views.WeGoPartsView;
import com.we.wonderenglishsdk.views.WeGoUnitAvatarNavView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeGoNewLessonListActivity_
    extends WeGoNewLessonListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier while super.onCreate runs, so any listener registered
        // during it attaches here. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate means unitName and lessonListUrl are already set
        // when initViews runs.
        setContentView(R.layout.weactivity_go_lesson_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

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
        rootLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.root_layout));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.title_tv));
        levelView = ((TextView) hasViews.internalFindViewById(R.id.level_tv));
        avatarImage = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.avatar_iv));
        loadingIndicator = ((AVLoadingIndicatorView) hasViews.internalFindViewById(R.id.avi_loading));
        loadingLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.loading_layout));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerview));
        downloadView = ((WeGoDownloadView) hasViews.internalFindViewById(R.id.download_view));
        partsView = ((WeGoPartsView) hasViews.internalFindViewById(R.id.parts_view));
        avatarNavView = ((WeGoUnitAvatarNavView) hasViews.internalFindViewById(R.id.avatarNavView));
        View view_nav_back = hasViews.internalFindViewById(R.id.nav_back);
        View view_avatar_view = hasViews.internalFindViewById(R.id.avatar_view);
        // A click listener is attached only when the id exists in the layout. A missing view
        // leaves that click unbound instead of failing.
        if (view_nav_back!= null) {
            view_nav_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeGoNewLessonListActivity_.this.onNavClick(view);
                }
            });
        }
        if (view_avatar_view!= null) {
            view_avatar_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeGoNewLessonListActivity_.this.onNavClick(view);
                }
            });
        }
        if (loadingLayout!= null) {
            loadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeGoNewLessonListActivity_.this.onNavClick(view);
                }
            });
        }
        // Called last, so every bound field is set before the list, listeners and first lesson
        // load are created.
        initViews();
    }

}
