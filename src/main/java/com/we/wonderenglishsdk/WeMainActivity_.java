/*
 * Binds the main screen's views and tab click handlers onto the fields and methods of
 * WeMainActivity. onCreate makes this instance's notifier the current one while the parent's
 * onCreate runs, so the listener registration lands in it, then restores the previous notifier and
 * sets the layout. Every setContentView overload fires the notifier, which calls onViewChanged.
 * onViewChanged looks up each view by id, routes clicks on the four tab frames to imageClick, and
 * only then calls setupViews, so setupViews always sees bound fields.
 */
package com.we.wonderenglishsdk;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeMainActivity_
        extends WeMainActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance listener list; it is filled during onCreate and fired after each
     * setContentView.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be put back once
        // this activity's registration has gone into its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the view lookups and setupViews run once the
        // parent's onCreate has finished.
        setContentView(R.layout.weactivity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked here. A view of the wrong type surfaces as a ClassCastException
        // where the caller assigns the result.
        return ((T) findViewById(id));
    }

    private void registerViewListener(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the id is absent from the current layout, which is why each
        // tab is null-checked before a listener is attached.
        this.titleText = ((TextView) hasViews.internalFindViewById(R.id.course_tv));
        this.tabBar = ((LinearLayout) hasViews.internalFindViewById(R.id.frameMenu));
        this.homeTab = ((FrameLayout) hasViews.internalFindViewById(R.id.layout_home));
        this.courseTab = ((FrameLayout) hasViews.internalFindViewById(R.id.layout_course));
        this.chatTab = ((FrameLayout) hasViews.internalFindViewById(R.id.layout_chat));
        this.moreTab = ((FrameLayout) hasViews.internalFindViewById(R.id.layout_more));
        this.homeIcon = ((ImageView) hasViews.internalFindViewById(R.id.image_home));
        this.courseIcon = ((ImageView) hasViews.internalFindViewById(R.id.image_course));
        this.chatIcon = ((ImageView) hasViews.internalFindViewById(R.id.image_chat));
        this.moreIcon = ((ImageView) hasViews.internalFindViewById(R.id.image_more));
        this.badgeText = ((TextView) hasViews.internalFindViewById(R.id.bar_num));
        {
            if (this.homeTab!= null) {
                this.homeTab.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WeMainActivity_.this.imageClick(view);
                    }

                });
            }
        }
        {
            if (this.courseTab!= null) {
                this.courseTab.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WeMainActivity_.this.imageClick(view);
                    }

                });
            }
        }
        {
            if (this.chatTab!= null) {
                this.chatTab.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WeMainActivity_.this.imageClick(view);
                    }

                });
            }
        }
        {
            if (this.moreTab!= null) {
                this.moreTab.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        WeMainActivity_.this.imageClick(view);
                    }

                });
            }
        }
        // Runs on every setContentView call, not only the first, because each overload triggers
        // onViewChanged.
        setupViews();
    }

}
