/*
 * Binds HomeRankFragment to its layout. onCreate registers this fragment with its own view
 * notifier, onCreateView inflates wefragment_home_rank when the superclass returns no view, and
 * onViewCreated fires the notifier. onViewChanged then looks up each view by id into the
 * superclass fields, routes the time, class and cancel clicks to onSortClick, and finally calls
 * setupViews. onDestroyView clears the root and every view field, which is why the superclass
 * checks refreshLayout for null in its delayed and response callbacks.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeRankFragment_
    extends HomeRankFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that registerListener adds this fragment to it,
        // then restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView. The cast is unchecked, so a
        // wrong T fails at the caller's assignment.
        return ((T)(rootView == null?null:rootView.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // HomeRankFragment does not override onCreateView, so Fragment's default returns null and
        // the layout is inflated here without being attached to the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wefragment_home_rank, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        this.topSortView = null;
        this.sortText = null;
        this.classText = null;
        this.sortArrow = null;
        this.classArrow = null;
        this.rankText = null;
        this.timeText = null;
        this.unitText = null;
        this.rankHead = null;
        this.recyclerView = null;
        this.refreshLayout = null;
    }

    private void registerListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored rootView, so the lookups in onViewChanged can find
        // the views.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews) {
        topSortView = ((LinearLayout) hasViews.internalFindViewById(R.id.top_sort_view));
        sortText = ((TextView) hasViews.internalFindViewById(R.id.sort_tv));
        classText = ((TextView) hasViews.internalFindViewById(R.id.class_tv));
        sortArrow = ((ImageView) hasViews.internalFindViewById(R.id.arrow_iv));
        classArrow = ((ImageView) hasViews.internalFindViewById(R.id.class_arrow));
        rankText = ((TextView) hasViews.internalFindViewById(R.id.rank_tv));
        timeText = ((TextView) hasViews.internalFindViewById(R.id.time_tv));
        unitText = ((TextView) hasViews.internalFindViewById(R.id.danwei_tv));
        rankHead = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.rank_head));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyler_view));
        refreshLayout = ((PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.recyler_view_frame));
        View timeView = hasViews.internalFindViewById(R.id.time_view);
        View classView = hasViews.internalFindViewById(R.id.class_view);
        View cancelButton = hasViews.internalFindViewById(R.id.cancel_btn);
        // A view missing from the layout gets no listener instead of causing a failure.
        if (timeView != null) {
            timeView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    HomeRankFragment_.this.onSortClick(view);
                }
            }
            );
        }
        if (classView != null) {
            classView .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    HomeRankFragment_.this.onSortClick(view);
                }
            }
            );
        }
        if (cancelButton != null) {
            cancelButton .setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    HomeRankFragment_.this.onSortClick(view);
                }
            }
            );
        }
        // Called last, so every field above is assigned before setupViews uses it.
        setupViews();
    }

}
