/*
 * Binds the views of the MS learn layout, including custom nav, bottom, voice, parts and done
 * views, to fields of WeMSLearnActivity and routes nextButton to its click method through the
 * AndroidAnnotations notifier. onCreate makes this instance's notifier current while the listener
 * registers and the parent's onCreate runs, restores the previous one, then inflates the layout.
 * Each setContentView overload fires the notifier, and onViewChanged then binds the fields, sets
 * the listener and calls initViews.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.WeGoLearnCupsScoreView;
import com.we.wonderenglishsdk.views.WeMSBottomVoiceView;
import com.we.wonderenglishsdk.views.WeMSDoneView;
import com.we.wonderenglishsdk.views.WeMSLearnBottomView;
import com.we.wonderenglishsdk.views.WeMSLearnNavView;
import com.we.wonderenglishsdk.views.WeMSPartsView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeMSLearnActivity_ extends WeMSLearnActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerViewListener must run while this notifier is current; otherwise the listener
        // would be added to another notifier and onViewChanged would not be called for this
        // activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The fields stay null during super.onCreate, because binding happens only in the
        // onViewChanged that this inflation triggers.
        setContentView(R.layout.weactivity_we_ms_learn);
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
        // Each cast must match the layout's view type; a missing id leaves its field null.
        backgroundLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rootLayout));
        navView = ((WeMSLearnNavView) hasViews.internalFindViewById(R.id.nav_view));
        bottomView = ((WeMSLearnBottomView) hasViews.internalFindViewById(R.id.bottom_view));
        contentLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.container_view));
        overlayLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.en_view));
        promptText = ((TextView) hasViews.internalFindViewById(R.id.en_tv));
        voiceView = ((WeMSBottomVoiceView) hasViews.internalFindViewById(R.id.bottom_voice));
        partsView = ((WeMSPartsView) hasViews.internalFindViewById(R.id.parts_view));
        doneView = ((WeMSDoneView) hasViews.internalFindViewById(R.id.done_view));
        cupsScoreView = ((WeGoLearnCupsScoreView) hasViews.internalFindViewById(R.id.cupsScoreView));
        resultLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.next_layout));
        nextButton = ((Button) hasViews.internalFindViewById(R.id.nextbtn));
        // nextButton is the only view that gets a listener, and the null guard skips it when the
        // layout lacks that id.
        if (nextButton!= null) {
            nextButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        // initViews runs last, after all twelve fields and the listener are set; setting content
        // again repeats all of this.
        initViews();
    }

}
