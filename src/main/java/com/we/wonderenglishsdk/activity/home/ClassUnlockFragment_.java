/*
 * Binds ClassUnlockFragment's views and click handler to its layout and drives its setup. onCreate
 * registers the fragment as a listener on its own OnViewChangedNotifier; onCreateView inflates the
 * layout, onViewCreated fires the notifier, and onViewChanged then looks up the views, wires the
 * member button and calls initViews. onDestroyView drops the content view and every view field, so
 * callbacks arriving later find nulls.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassUnlockFragment_ extends ClassUnlockFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's notifier is made current only around super.onCreate so registration lands
        // on it, then the previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no content view, so lookups return
        // null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout itself only when the parent class returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.wefragment_class_unlock, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        refreshLayout = null;
        loadingIndicator = null;
        loadingLayout = null;
    }

    private void registerNotifier(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field is null if its id is missing from the layout; initViews, called right after,
        // uses them without checks.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyler_view));
        refreshLayout = ((PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.recyler_view_frame));
        loadingIndicator = ((AVLoadingIndicatorView) hasViews.internalFindViewById(R.id.avi_loading));
        loadingLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.loading_layout));
        View view_member_btn = hasViews.internalFindViewById(R.id.member_btn);
        if (view_member_btn!= null) {
            view_member_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassUnlockFragment_.this.onMemberClick(view);
                }
            });
        }
        initViews();
    }

}
