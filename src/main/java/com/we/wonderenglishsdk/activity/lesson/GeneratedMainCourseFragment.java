/*
 * Subclass of MainCourseFragment that supplies its layout and binds its annotated view fields
 * through the AndroidAnnotations view-change notifier. onCreate registers this fragment on its own
 * notifier while the superclass is created. onCreateView inflates wefragment_main_course when the
 * superclass returns no view. onViewCreated fires the notifier, which calls onViewChanged; that
 * method looks up the recycler and refresh frame and then runs initViews. onDestroyView clears
 * rootView and both view fields.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GeneratedMainCourseFragment
    extends MainCourseFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration on the next line attaches to
        // viewChangedNotifier_. The previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewChangedListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView sets rootView and after onDestroyView clears it, so
        // lookups outside that window give null views.
        return ((rootView == null)?null:((T) rootView.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wefragment_main_course, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // The parent's view fields are cleared as well, which is why callbacks posted by initViews
        // must check refreshLayout for null.
        recyclerView = null;
        refreshLayout = null;
    }

    private void registerViewChangedListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyler_view);
        refreshLayout = (PtrClassicFrameLayout) hasViews.internalFindViewById(R.id.recyler_view_frame);
        initViews();
    }

}
