/*
 * Subclass that runs StudentUnlockActivity. Its onCreate registers itself with a notifier, runs
 * the parent onCreate so the intent extras are read, and then sets the weactivity_student_unlock
 * layout. Each setContentView variant triggers onViewChanged, which finds the views by id and
 * stores them in the parent's fields. It then attaches onNavOrConfirmClick to nav_back and
 * confirm_btn and finally calls setupViews.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudentUnlockActivity_
    extends StudentUnlockActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called last, so view binding and setupViews happen after the parent has read its intent
        // extras.
        setContentView(R.layout.weactivity_student_unlock);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView variant notifies onViewChanged, so any later call rebinds the fields and
     * runs setupViews again.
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
        // Lookups are by explicit id. A missing id leaves the matching field null.
        titleView = ((TextView) hasViews.internalFindViewById(R.id.nav_tv));
        lessonRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyler_view));
        refreshLayout = ((PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.recyler_view_frame));
        loadingIndicator = ((AVLoadingIndicatorView) hasViews.internalFindViewById(R.id.avi_loading));
        loadingLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.loading_layout));
        View view_navBack = hasViews.internalFindViewById(R.id.nav_back);
        View view_confirmBtn = hasViews.internalFindViewById(R.id.confirm_btn);
        // A click listener is attached only when the view exists in the layout.
        if (view_navBack!= null) {
            view_navBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StudentUnlockActivity_.this.onNavOrConfirmClick(view);
                }
            }
            );
        }
        if (view_confirmBtn != null) {
            view_confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StudentUnlockActivity_.this.onNavOrConfirmClick(view);
                }
            }
            );
        }
        // Called after every field is assigned, because setupViews uses all of them.
        setupViews();
    }
}
