/*
 * Binds the views of the MS MT test layout to fields of WeMSMTTestActivity and routes four buttons
 * to its click method through the AndroidAnnotations notifier. onCreate makes this instance's
 * notifier current while the listener registers and the parent's onCreate runs, restores the
 * previous notifier, then inflates the layout. Each setContentView overload calls the framework
 * first and then fires the notifier. The notifier's onViewChanged binds the fields, attaches the
 * listeners and calls initViews.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.WeMSBottomVoiceView;
import com.we.wonderenglishsdk.views.WeMSMTNavView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeMSMTTestActivity_ extends WeMSMTTestActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned notifier is kept so it can be restored after super.onCreate; registration
        // in between goes to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The fields are assigned only when this inflation fires onViewChanged, so they are null
        // during the parent's onCreate.
        setContentView(R.layout.weactivity_we_ms_mttest);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: this returns null for an absent id and throws ClassCastException at the
        // caller if the type is wrong.
        return ((T)(findViewById(id)));
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The framework inflates first, so the notifier's lookups see the new views.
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
        // Each cast must match the layout's view type; an id missing from the layout leaves its
        // field null.
        backgroundLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.rootLayout));
        navView = ((WeMSMTNavView) hasViews.internalFindViewById(R.id.nav_view));
        contentContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.container_view));
        bottomVoiceView = ((WeMSBottomVoiceView) hasViews.internalFindViewById(R.id.bottom_voice));
        loadingLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.description_layout));
        resultLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.done_view));
        partIntroLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.part_description_layout));
        answerLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.next_layout));
        // nextButton is both a field and a click target, while the other three buttons are looked
        // up only to attach listeners.
        nextButton = ((Button) hasViews.internalFindViewById(R.id.nextbtn));
        scoreText = ((TextView) hasViews.internalFindViewById(R.id.score_text));
        commentText = ((TextView) hasViews.internalFindViewById(R.id.encourage_text));
        partTitleText = ((TextView) hasViews.internalFindViewById(R.id.description_title));
        partDescText = ((TextView) hasViews.internalFindViewById(R.id.description_content));
        View done_ok_btn = hasViews.internalFindViewById(R.id.done_ok_btn);
        View back_btn = hasViews.internalFindViewById(R.id.back_btn);
        View start_btn = hasViews.internalFindViewById(R.id.start_btn);
        // Each of the four listeners is null-guarded, so a layout without that button is skipped,
        // and each one passes its view to the same click method.
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        if (done_ok_btn != null) {
            done_ok_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        if (back_btn != null) {
            back_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        if (start_btn != null) {
            start_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        // initViews runs after every field and listener is set; setting content again rebinds all
        // of them and calls it again.
        initViews();
    }

}
