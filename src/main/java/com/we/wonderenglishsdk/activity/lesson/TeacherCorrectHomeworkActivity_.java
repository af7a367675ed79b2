/*
 * Subclass of TeacherCorrectHomeworkActivity that sets its layout, assigns its view fields,
 * attaches its click handlers and then starts its setup. onCreate makes this instance's notifier
 * current while init_ registers the activity as a listener and the parent onCreate runs, then
 * restores the previous notifier and sets the content view. Each setContentView overload calls
 * notifyViewChanged, which leads to onViewChanged. That method looks up the views, routes every
 * clickable id to onFilterClick and finally calls initViews.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TeacherCorrectHomeworkActivity_ extends TeacherCorrectHomeworkActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each instance has its own notifier, and it holds the listener registered by init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TeacherCorrectHomeworkActivity_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current means the registration in init_ goes to it. The previous
        // notifier is put back once the parent onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The parent onCreate runs before setContentView, so speechContents and the defaults exist
        // before onViewChanged reaches initViews.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers the whole binding chain through the setContentView override
        // below.
        setContentView(R.layout.weactivity_teacher_correcthomework);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException at the
        // typed cast in onViewChanged, not here.
        return ((T) findViewById(id));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so setting the content again reassigns the fields and listeners
        // and runs initViews once more.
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

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to this
        // instance's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The field and id names differ here. The list comes from recyler_view and the refresh
        // layout from recyler_view_frame.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyler_view));
        refreshLayout = ((PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.recyler_view_frame));
        leftText = ((TextView) hasViews.internalFindViewById(R.id.left_tv));
        rightText = ((TextView) hasViews.internalFindViewById(R.id.right_tv));
        filterView = ((RelativeLayout) hasViews.internalFindViewById(R.id.filter_view));
        allView = ((RelativeLayout) hasViews.internalFindViewById(R.id.all_view));
        noCommentView = ((RelativeLayout) hasViews.internalFindViewById(R.id.no_comment_view));
        commentedView = ((RelativeLayout) hasViews.internalFindViewById(R.id.commented_view));
        allIcon = ((ImageView) hasViews.internalFindViewById(R.id.all_iv));
        noCommentIcon = ((ImageView) hasViews.internalFindViewById(R.id.no_comment_iv));
        commentedIcon = ((ImageView) hasViews.internalFindViewById(R.id.commented_iv));
        {
            View view = hasViews.internalFindViewById(R.id.nav_back);
            // If an id is missing from the layout, no listener is attached for it and no error is
            // raised.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TeacherCorrectHomeworkActivity_.this.onFilterClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.left_segment);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TeacherCorrectHomeworkActivity_.this.onFilterClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.right_segment);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TeacherCorrectHomeworkActivity_.this.onFilterClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.back_view);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TeacherCorrectHomeworkActivity_.this.onFilterClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.all_view);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TeacherCorrectHomeworkActivity_.this.onFilterClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.no_comment_view);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TeacherCorrectHomeworkActivity_.this.onFilterClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.commented_view);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TeacherCorrectHomeworkActivity_.this.onFilterClick(view);
                    }

                }
                );
            }
        }
        // initViews is called last because it uses recyclerView, refreshLayout and the filter
        // icons, all of which are assigned above.
        initViews();
    }

}
