/*
 * Concrete activity for the unit list: it looks up the views behind the annotated fields, routes
 * the back, avatar and level clicks to handleClick, and then calls initViews. onCreate runs the
 * parent's onCreate while this instance's notifier is active, restores the previous one, and only
 * then sets the layout. Every setContentView overload notifies the notifier, so onViewChanged
 * rebinds the views and reruns initViews after each content change.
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
import com.we.wonderenglishsdk.views.WeGoUnitAvatarNavView;
import com.we.wonderenglishsdk.views.WeGoUnitLevelsView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeGoNewUnitListActivity_ extends WeGoNewUnitListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped so that init_ registers this listener on this instance's
        // notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent's onCreate returns, so the view fields are still null
        // during that call.
        setContentView(R.layout.weactivity_go_unit_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T)(this.findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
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
        // The ids differ from the field names; for example, refreshLayout is R.id.view_frame.
        unitGridView = ((GridView) hasViews.internalFindViewById(R.id.unit_gridview));
        refreshLayout = ((PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.view_frame));
        levelTextView = ((TextView) hasViews.internalFindViewById(R.id.level_tv));
        titleTextView = ((TextView) hasViews.internalFindViewById(R.id.title_tv));
        avatarImageView = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.avatar_iv));
        levelsView = ((WeGoUnitLevelsView) hasViews.internalFindViewById(R.id.levelsView));
        avatarNavView = ((WeGoUnitAvatarNavView) hasViews.internalFindViewById(R.id.avatarNavView));
        View view_nav_back = hasViews.internalFindViewById(R.id.nav_back);
        View view_avatar = hasViews.internalFindViewById(R.id.avatar_view);
        View view_level = hasViews.internalFindViewById(R.id.level_view);
        // A click target missing from the layout is skipped, not treated as an error.
        if (view_nav_back!= null) {
            view_nav_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeGoNewUnitListActivity_.this.handleClick(view);
                }
            });
        }
        if (view_avatar!= null) {
            view_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeGoNewUnitListActivity_.this.handleClick(view);
                }
            });
        }
        if (view_level!= null) {
            view_level.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeGoNewUnitListActivity_.this.handleClick(view);
                }
            });
        }
        // Runs last, once every field above is assigned, because initViews uses them all.
        initViews();
    }

}
