/*
 * Wires StudentHomeActivity's views through AndroidAnnotations. onCreate registers this activity
 * with its own notifier, lets the superclass build the fragments and indicator geometry, then sets
 * weactivity_student_home. Each setContentView overload fires the notifier, and onViewChanged
 * binds the six views, routes the back and three tab clicks to onTabClick and finally calls
 * setupViews.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudentHomeActivity_
    extends StudentHomeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration targets it, then restores the
        // previous one after the superclass's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after super.onCreate so fragments, tabWidth and tabOffset exist before setupViews
        // runs from the notifier.
        setContentView(R.layout.weactivity_student_home);
    }

    public<T extends View> T internalFindViewById(int id) {
        // A plain cast of findViewById; ids missing from the layout come back as null.
        return ((T) findViewById(id));
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so any later setContentView call rebinds the views and runs
        // setupViews again.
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

    public void onViewChanged(HasViews hasViews) {
        // Binds the six views by id; the four click targets below all route to onTabClick, which
        // branches on the clicked view's id.
        navTitle = hasViews.internalFindViewById(R.id.nav_tv);
        tabPager = hasViews.internalFindViewById(R.id.tab_pager);
        pandectButton = hasViews.internalFindViewById(R.id.pandect_btn);
        scoreButton = hasViews.internalFindViewById(R.id.score_btn);
        rankButton = hasViews.internalFindViewById(R.id.rank_btn);
        offsetView = hasViews.internalFindViewById(R.id.offset_view);
        {
            // nav_back has no field; it is looked up only to attach the listener and skipped when
            // the layout lacks it.
            View view = hasViews.internalFindViewById(R.id.nav_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        StudentHomeActivity_.this.onTabClick(view);
                    }

                }
                );
            }
        }
        {
            // Each tab button gets its listener only when the layout provides it; a missing one
            // leaves its field null.
            if (pandectButton!= null) {
                pandectButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        StudentHomeActivity_.this.onTabClick(view);
                    }

                }
                );
            }
        }
        {
            if (scoreButton!= null) {
                scoreButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        StudentHomeActivity_.this.onTabClick(view);
                    }

                }
                );
            }
        }
        {
            if (rankButton!= null) {
                rankButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        StudentHomeActivity_.this.onTabClick(view);
                    }

                }
                );
            }
        }
        // Called after every binding, since setupViews uses all six fields.
        setupViews();
    }

}
