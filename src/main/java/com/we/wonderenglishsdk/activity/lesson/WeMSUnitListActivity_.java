/*
 * Subclass of WeMSUnitListActivity that binds its @ViewById fields and @Click handler to the unit
 * list layout. onCreate registers this instance as a view-change listener on its own notifier
 * during the parent's onCreate, then sets the layout. Each setContentView override fires
 * notifyViewChanged, which calls onViewChanged. That method looks up the grid, refresh frame,
 * labels, avatar, level picker and avatar menu by id, wires the back, avatar and level views to
 * handleClick, and runs setupViews last.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.WeMSUnitAvatarNavView;
import com.we.wonderenglishsdk.views.WeMSUnitLevelsView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeMSUnitListActivity_ extends WeMSUnitListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WeMSUnitListActivity_()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The parent's onCreate runs inside this window. So the lists, course id, URL and
        // broadcast receiver it sets up already exist when setupViews is reached through
        // setContentView.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
        setContentView(R.layout.weactivity_ms_unit_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Gives onViewChanged view lookup through HasViews. findViewById returns null when the id
        // is not in the layout.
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
        // Every layout change rebinds all fields and calls setupViews again. That builds a new
        // adapter and schedules another auto refresh.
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
        // View ids differ from field names, for example unitGridView is bound to unit_gridview and
        // ptrFrame to view_frame. Renaming an id in the layout means updating the matching line
        // here.
        unitGridView = (GridView) hasViews.internalFindViewById(R.id.unit_gridview);
        ptrFrame = (PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.view_frame);
        levelText = (TextView) hasViews.internalFindViewById(R.id.level_tv);
        titleText = (TextView) hasViews.internalFindViewById(R.id.title_tv);
        avatarImage = (SimpleDraweeView) hasViews.internalFindViewById(R.id.avatar_iv);
        levelsView = (WeMSUnitLevelsView) hasViews.internalFindViewById(R.id.levelsView);
        avatarNavView = (WeMSUnitAvatarNavView) hasViews.internalFindViewById(R.id.avatarNavView);
        View nav_back = hasViews.internalFindViewById(R.id.nav_back);
        View avatarView = hasViews.internalFindViewById(R.id.avatar_view);
        View levelView = hasViews.internalFindViewById(R.id.level_view);
        if (nav_back != null)
        {
            nav_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    handleClick(view);
                }

            });
        }
        if (avatarView != null)
        {
            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    handleClick(view);
                }

            });
        }
        // handleClick tells the three views apart by id, so they all share the same listener
        // shape. A view missing from the layout gets no listener.
        if (levelView != null)
        {
            levelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    handleClick(view);
                }

            });
        }
        // Called last, so every field that setupViews touches has already been looked up.
        setupViews();
    }
}
