/*
 * Binds the weactivity_lesson_list layout to LessonListActivity. onCreate swaps in this class's
 * notifier while the superclass runs, restores the previous one and sets the content view. Each
 * setContentView override notifies the notifier, whose onViewChanged looks up the three views,
 * attaches the nav_back click to onBackClick and then calls setupViews.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LessonListActivity_
    extends LessonListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration below goes to this notifier; the previous one is restored right after the
        // superclass's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting content here fires onViewChanged, which is what runs setupViews.
        setContentView(R.layout.weactivity_lesson_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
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
        // The view fields are filled first because setupViews, called at the end, dereferences
        // them.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.lesson_recyler_view));
        refreshLayout = ((PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.lesson_recyler_view_frame));
        titleView = ((TextView) hasViews.internalFindViewById(R.id.nav_title));
        {
            View view = hasViews.internalFindViewById(R.id.nav_back);
            // The back handler is attached only when the layout contains nav_back.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LessonListActivity_.this.onBackClick(view);
                    }
                });
            }
        }
        setupViews();
    }

}
