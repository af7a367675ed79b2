/*
 * Binds the layers of the learn layout and the cups score view to fields of WeLearnActivity
 * through the AndroidAnnotations notifier, then calls initViews. This instance's notifier is made
 * current while the listener registers and the parent's onCreate runs. The layout is inflated
 * afterward, and through the setContentView overrides that inflation triggers onViewChanged.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.WeGoLearnCupsScoreView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeLearnActivity_ extends WeLearnActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved so it can be restored once the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflation comes after super.onCreate, so the bound fields are still null inside that
        // call.
        setContentView(R.layout.weactivity_we_learn);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T)(findViewById(id)));
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
        // No click listeners are attached here; a lookup returns null if the id is missing, and a
        // type mismatch throws ClassCastException.
        cupsContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.rootLayout));
        clickLayer = ((RelativeLayout) hasViews.internalFindViewById(R.id.contentContainer));
        progressLayer = ((RelativeLayout) hasViews.internalFindViewById(R.id.headerContainer));
        hintLayer = ((RelativeLayout) hasViews.internalFindViewById(R.id.footerContainer));
        abcLayer = ((RelativeLayout) hasViews.internalFindViewById(R.id.enContainer));
        loadingLayer = ((RelativeLayout) hasViews.internalFindViewById(R.id.partsContainer));
        extraViewLayer = ((RelativeLayout) hasViews.internalFindViewById(R.id.otherContainer));
        cupsScoreView = ((WeGoLearnCupsScoreView) hasViews.internalFindViewById(R.id.cupsScoreView));
        // initViews runs only once all eight fields are assigned.
        initViews();
    }

}
