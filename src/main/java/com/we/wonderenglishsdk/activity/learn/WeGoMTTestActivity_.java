/*
 * Binds the views of the MT test layout to fields of WeGoMTTestActivity and routes three buttons
 * to its click method through the AndroidAnnotations notifier. onCreate makes this instance's
 * notifier current during registration and the parent's onCreate, restores the previous one, then
 * inflates the layout. Each setContentView overload fires the notifier, which runs onViewChanged
 * to bind the fields, attach the listeners and call setupViews.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.WeGoBottomVoiceView;
import com.we.wonderenglishsdk.views.WeGoMTNavView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeGoMTTestActivity_ extends WeGoMTTestActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration must happen while this notifier is current, because
        // registerOnViewChangedListener adds to whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The fields stay null until this call returns, so the parent's onCreate cannot use them.
        setContentView(R.layout.weactivity_we_go_mt);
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
        // Casts must match the layout's view types; an id absent from the layout leaves its field
        // null.
        navView = ((WeGoMTNavView) hasViews.internalFindViewById(R.id.nav_view));
        contentLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.container_view));
        bottomVoiceView = ((WeGoBottomVoiceView) hasViews.internalFindViewById(R.id.bottom_voice));
        resultLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.done_view));
        startOverlay = ((RelativeLayout) hasViews.internalFindViewById(R.id.first_description_layout));
        scoreView = ((TextView) hasViews.internalFindViewById(R.id.score_text));
        resultText = ((TextView) hasViews.internalFindViewById(R.id.encourage_text));
        // The three buttons are kept only long enough to attach listeners.
        View done_ok_btn = hasViews.internalFindViewById(R.id.done_ok_btn);
        View first_back_btn = hasViews.internalFindViewById(R.id.first_back_btn);
        View first_start_btn = hasViews.internalFindViewById(R.id.first_start_btn);
        // Each button is guarded, so a layout that lacks it is skipped; all three send their view
        // to the same click method.
        if (done_ok_btn != null) {
            done_ok_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        if (first_back_btn != null) {
            first_back_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        if (first_start_btn != null) {
            first_start_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        // setupViews runs after every field and listener is set; setting content again repeats the
        // binding and calls it again.
        setupViews();
    }

}
