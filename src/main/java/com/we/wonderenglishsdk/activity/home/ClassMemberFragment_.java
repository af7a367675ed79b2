/*
 * Supplies the layout and view wiring for ClassMemberFragment. onCreate registers this object with
 * a notifier installed only while super.onCreate runs, and onViewCreated fires it. That calls
 * onViewChanged, which looks up the views, attaches click listeners forwarding to onViewClicked
 * and then runs initViews. onDestroyView clears every view field, which is why the parent's late
 * network callbacks check refreshLayout for null.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassMemberFragment_ extends ClassMemberFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate so registration goes only to this
        // fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, so lookups at those times leave
        // the fields null.
        return (rootView == null) ? null : (T) rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates only when the parent supplied no view; attachToRoot is false because the
        // fragment manager adds the view to the container itself.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wefragment_class_member, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references releases the destroyed views and leaves the parent's null checks
        // to see a fragment without a view.
        rootView = null;
        topView = null;
        sortTv = null;
        arrowIv = null;
        searchView = null;
        backView = null;
        searchEdit = null;
        recyclerView = null;
        refreshLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field is filled before the listeners and initViews, which uses them without
        // checks.
        topView = ((RelativeLayout) hasViews.internalFindViewById(R.id.top_view));
        sortTv = ((TextView) hasViews.internalFindViewById(R.id.sort_tv));
        arrowIv = ((ImageView) hasViews.internalFindViewById(R.id.arrow_iv));
        searchView = ((RelativeLayout) hasViews.internalFindViewById(R.id.search_view));
        backView = hasViews.internalFindViewById(R.id.back_view);
        searchEdit = ((EditText) hasViews.internalFindViewById(R.id.search_edit));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyler_view));
        refreshLayout = ((PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.recyler_view_frame));
        // search_btn and cancel_btn have no fields, so they are looked up only to attach
        // listeners.
        View view_search_btn = hasViews.internalFindViewById(R.id.search_btn);
        View view_cancel_btn = hasViews.internalFindViewById(R.id.cancel_btn);
        View view_top_view = topView;
        // Each listener is attached only when its view exists in the layout; all five forward to
        // onViewClicked, which tells them apart by id.
        if (view_top_view!= null) {
            view_top_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassMemberFragment_.this.onViewClicked(view);
                }

            });

        }
        if (searchView!= null) {
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassMemberFragment_.this.onViewClicked(view);
                }

            });

        }
        if (backView!= null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassMemberFragment_.this.onViewClicked(view);
                }

            });

        }
        if (view_search_btn!= null) {
            view_search_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassMemberFragment_.this.onViewClicked(view);
                }

            });

        }
        if (view_cancel_btn!= null) {
            view_cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassMemberFragment_.this.onViewClicked(view);
                }

            });

        }
        // Runs last so the views and click wiring are in place first.
        initViews();
    }

}
