/*
 * Binds HomeScoreFragment's views through AndroidAnnotations once the fragment's view exists, then
 * hands control to its setupViews. onCreate registers this fragment with its own notifier, and
 * onCreateView keeps the root view, inflating wefragment_home_score only when the superclass
 * returns none. onViewCreated fires the notifier, which calls onViewChanged to look up the three
 * views in that root and wire the unlock click. onDestroyView drops the root and every bound view.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeScoreFragment_
    extends HomeScoreFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Set in onCreateView and cleared in onDestroyView; every lookup through internalFindViewById
     * depends on it.
     */
    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one, so the registration
        // below lands in it; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so lookups return null and
        // onViewChanged would bind null fields.
        if (rootView == null) {
            return null;
        }
        return ((T) rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wefragment_home_score, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the destroyed view tree be released while the fragment object itself
        // lives on, as it does inside StudentHomeActivity's pager.
        rootView = null;
        scoreRecyclerView = null;
        refreshLayout = null;
        teacherPanel = null;
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews) {
        scoreRecyclerView = hasViews.internalFindViewById(R.id.score_recyler_view);
        refreshLayout = hasViews.internalFindViewById(R.id.recyler_view_frame);
        teacherPanel = hasViews.internalFindViewById(R.id.unlock_view);
        {
            if (teacherPanel!= null) {
                teacherPanel.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeScoreFragment_.this.onUnlockClick(view);
                    }

                }
                );
            }
        }
        // Runs last so setupViews sees every field already bound and the unlock listener attached.
        setupViews();
    }

}
