/*
 * Subclass of UnlockMembersActivity that sets the weactivity_unlock_members layout, looks up the
 * annotated views and the back button by id, and sends all three clicks to onButtonClick before
 * calling initViews. The listener is registered while onCreate runs with this instance's notifier
 * swapped in. Each setContentView overload fires that notifier, so binding and initViews run every
 * time content is set.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UnlockMembersActivity_ extends UnlockMembersActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // setContentView comes after super.onCreate, so classId is already read when initViews
        // builds the URL.
        setContentView(R.layout.weactivity_unlock_members);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups go through the activity's findViewById, so they return null before any content
        // is set.
        return (T) findViewById(id);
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
        // recyclerView binds to recyler_view and refreshLayout to recyler_view_frame; these ids do
        // not match the field names.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyler_view));
        refreshLayout = ((PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.recyler_view_frame));
        confirmButton = ((Button) hasViews.internalFindViewById(R.id.confirm_btn));
        checkButton = ((ImageButton) hasViews.internalFindViewById(R.id.check_btn));
        countText = ((TextView) hasViews.internalFindViewById(R.id.count_tv));
        // The back button is kept in no field; only its click listener is set.
        View view_nav_back = hasViews.internalFindViewById(R.id.nav_back);
        if (view_nav_back != null) {
            view_nav_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    UnlockMembersActivity_.this.onButtonClick(view);
                }
            });
        }
        if (checkButton != null) {
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    UnlockMembersActivity_.this.onButtonClick(view);
                }
            });
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    UnlockMembersActivity_.this.onButtonClick(view);
                }
            });
        }
        // Runs after every field has been bound, since initViews uses them.
        initViews();
    }
}
