/*
 * Subclass of UnitListActivity that binds its view fields and back-button handler, then runs
 * setupViews. In onCreate it swaps in its own notifier and registers itself, runs the parent
 * onCreate, restores the previous notifier, and finally sets the layout. Each setContentView
 * overload fires the notifier, so onViewChanged finds the views, wires the back click and calls
 * setupViews.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.JRecyclerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UnitListActivity_
    extends UnitListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        // The parent onCreate runs before any layout is set, so the view fields are still null
        // there; it only registers the receiver and builds the URL.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires notifyViewChanged, which leads to onViewChanged and so to setupViews.
        setContentView(R.layout.weactivity_unit_list);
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
        // The layout ids differ from the field names: recyclerView is lesson_recyler_view,
        // refreshLayout is lesson_recyler_view_frame and titleView is nav_title.
        this.recyclerView = ((JRecyclerView) hasViews.internalFindViewById(R.id.lesson_recyler_view));
        this.refreshLayout = ((PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.lesson_recyler_view_frame));
        this.titleView = ((TextView) hasViews.internalFindViewById(R.id.nav_title));
        View view_nav_back = hasViews.internalFindViewById(R.id.nav_back);
        // The back click is wired only when the layout contains nav_back.
        if (view_nav_back!= null) {
            view_nav_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBackClick(view);
                }

            }
            );
        }
        // setupViews runs again on every setContentView call, each time creating a new adapter and
        // scheduling another auto refresh.
        setupViews();
    }

}
