/*
 * Subclass that runs UnitScoreHistoryActivity. Its onCreate registers with a swapped notifier,
 * runs the parent onCreate so unit_id and user_id are read, and then sets the
 * weactivity_unit_score_history layout. Each setContentView variant triggers onViewChanged, which
 * binds historyRecyclerView and refreshLayout and attaches onNavClick to nav_back when present. It
 * finishes with setupViews.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UnitScoreHistoryActivity_
    extends UnitScoreHistoryActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called last, so setupViews sees the unitId and userId that the parent onCreate just
        // read.
        setContentView(R.layout.weactivity_unit_score_history);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each variant notifies onViewChanged, so a later setContentView call rebinds the fields and
     * runs setupViews again, which builds a new adapter.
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
        // Lookups are by explicit id. A missing id leaves the field null.
        historyRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyler_view));
        refreshLayout = ((PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.recyler_view_frame));
        View view_navBack = hasViews.internalFindViewById(R.id.nav_back);
        if (view_navBack!= null) {
            view_navBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UnitScoreHistoryActivity_.this.onNavClick(view);
                }
            }
            );
        }
        // Called after both fields are assigned, because setupViews uses them straight away.
        setupViews();
    }
}
