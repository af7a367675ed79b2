/*
 * Subclass that is the class actually launched for the works list. During onCreate it installs its
 * own notifier so it can register as a view listener, calls the parent's onCreate, and restores
 * the previous notifier. Setting the layout afterwards fires onViewChanged, which assigns the
 * RecyclerView and refresh layout, routes the back button to onBackClick, and calls bindViews. The
 * paging fields are already set when bindViews triggers the first refresh.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudentSpeechWorksActivity_
    extends StudentSpeechWorksActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so speechList exists before bindViews passes it
        // to the adapter.
        setContentView(R.layout.weactivity_student_speechwork);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies after attaching the layout, so the view lookups
        // run against the new views.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The list and its pull-to-refresh container come from these two layout ids; bindViews
        // needs both to be non-null.
        recyclerView = hasViews.internalFindViewById(R.id.recyler_view);
        refreshLayout = hasViews.internalFindViewById(R.id.recyler_view_frame);
        View view = hasViews.internalFindViewById(R.id.nav_back);
        // If the layout has no back button, no listener is attached.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StudentSpeechWorksActivity_.this.onBackClick(view);
                }

            }
            );
        }
        // Called only after both fields are assigned, because bindViews uses them right away.
        bindViews();
    }

}
