/*
 * Binds ClassActivity's views and click handlers. onCreate swaps in this instance's notifier while
 * the parent's onCreate runs, then restores the old one and sets the weactivity_class layout. Each
 * setContentView overload fires onViewChanged. That method fills the view fields, sends the back
 * button and the three header buttons to onNavClick, and then calls setupViews.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassActivity_
    extends ClassActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved so it can be restored once this activity has registered
        // itself into its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This triggers onViewChanged and therefore setupViews, after the parent's onCreate has
        // read the intent.
        setContentView(R.layout.weactivity_class);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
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
        // Each lookup is null if the id is missing from the layout, so listeners are attached only
        // to views that were found.
        this.navTitle = ((TextView) hasViews.internalFindViewById(R.id.nav_tv));
        this.tabPager = ((ViewPager) hasViews.internalFindViewById(R.id.tab_pager));
        this.pandectButton = ((Button) hasViews.internalFindViewById(R.id.pandect_btn));
        this.scoreButton = ((Button) hasViews.internalFindViewById(R.id.score_btn));
        this.rankButton = ((Button) hasViews.internalFindViewById(R.id.rank_btn));
        // No cast is needed because the field's type is plain View.
        this.offsetView = hasViews.internalFindViewById(R.id.offset_view);
        {
            // The back button has no field of its own; it is looked up only to attach the click
            // listener.
            View view = hasViews.internalFindViewById(R.id.nav_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ClassActivity_.this.onNavClick(view);
                    }

                });
            }
        }
        {
            if (this.pandectButton!= null) {
                this.pandectButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ClassActivity_.this.onNavClick(view);
                    }

                });
            }
        }
        {
            if (this.scoreButton!= null) {
                this.scoreButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ClassActivity_.this.onNavClick(view);
                    }

                });
            }
        }
        {
            if (this.rankButton!= null) {
                this.rankButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ClassActivity_.this.onNavClick(view);
                    }

                });
            }
        }
        // setupViews returns early when there is no class, so binding still finishes before
        // onStart closes the activity.
        setupViews();
    }

}
