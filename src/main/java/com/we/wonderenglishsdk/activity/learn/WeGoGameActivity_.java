/*
 * Binds the views of the game layout to fields inherited from WeGoGameActivity and wires several
 * buttons to its click method through the AndroidAnnotations view-change notifier. onCreate makes
 * this instance's notifier current while the listener registers and the parent's onCreate runs,
 * then inflates the layout. Each setContentView overload calls the framework first and then fires
 * the notifier, which calls onViewChanged. onViewChanged looks up each view, attaches the
 * listeners and finally runs initViews. The view fields therefore stay null until the parent's
 * onCreate has returned.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.views.WeGoVoiceDrawView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeGoGameActivity_ extends WeGoGameActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; listeners registered while it is current are called each time a
     * content view is set.
     */
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier and returns the old one, so
        // registration and the parent's onCreate both target this instance; the old notifier is
        // restored afterward so that later registrations go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate means the parent cannot use the bound fields in its own
        // onCreate, because onViewChanged has not run yet.
        setContentView(R.layout.weactivity_we_go_game);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: this returns null for an id absent from the layout, and a wrong target
        // type fails with ClassCastException where the result is assigned.
        return ((T)(findViewById(id)));
    }

    /**
     * The Bundle is not used; the listener is added to whichever notifier is current, which at
     * this point is this instance's own.
     */
    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The framework call must come first so the new hierarchy exists before onViewChanged
        // looks views up; setting content again rebinds every field and reruns initViews.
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
        // Each cast must match the view type in the layout or a ClassCastException is thrown; an
        // id missing from the layout leaves its field null.
        overlayLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.complete_view));
        perfectLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.perfect_view));
        overLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.over_view));
        boardLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.container_layout));
        cardTargetLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.monster_back));
        slotTwoLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.middle_card_back));
        slotOneLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.left_card_back));
        slotThreeLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.right_card_back));
        actionLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.change_btn));
        progressText = ((TextView) hasViews.internalFindViewById(R.id.num_tv));
        timeText = ((TextView) hasViews.internalFindViewById(R.id.time_tv));
        cardImage0 = ((ImageView) hasViews.internalFindViewById(R.id.monster_iv1));
        cardImage1 = ((ImageView) hasViews.internalFindViewById(R.id.monster_iv2));
        cardImage2 = ((ImageView) hasViews.internalFindViewById(R.id.monster_iv3));
        cardImage3 = ((ImageView) hasViews.internalFindViewById(R.id.monster_iv4));
        cardImage4 = ((ImageView) hasViews.internalFindViewById(R.id.monster_iv5));
        cardImage5 = ((ImageView) hasViews.internalFindViewById(R.id.monster_iv6));
        cardImage6 = ((ImageView) hasViews.internalFindViewById(R.id.monster_iv7));
        cardImage7 = ((ImageView) hasViews.internalFindViewById(R.id.monster_iv8));
        cardImage8 = ((ImageView) hasViews.internalFindViewById(R.id.monster_iv9));
        cardImage9 = ((ImageView) hasViews.internalFindViewById(R.id.monster_iv10));
        cardImage10 = ((ImageView) hasViews.internalFindViewById(R.id.monster_iv11));
        cardImage11 = ((ImageView) hasViews.internalFindViewById(R.id.monster_iv12));
        cardImage12 = ((ImageView) hasViews.internalFindViewById(R.id.middle_card_iv));
        speechPanel = ((RelativeLayout) hasViews.internalFindViewById(R.id.voice_back));
        voiceDrawView = ((WeGoVoiceDrawView) hasViews.internalFindViewById(R.id.voice_view));
        // These four views are needed only to attach listeners, so they stay local instead of
        // becoming fields.
        View view_nav_back = hasViews.internalFindViewById(R.id.nav_back);
        View view_perfect_back_btn = hasViews.internalFindViewById(R.id.perfect_back_btn);
        View view_over_back_btn = hasViews.internalFindViewById(R.id.over_back_btn);
        View view_restart_btn = hasViews.internalFindViewById(R.id.restart_btn);
        // The null checks let a layout omit a button without a crash; a missing button simply gets
        // no listener.
        if (view_nav_back != null) {
            view_nav_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // All five listeners call the same click(view), and click tells the sources
                    // apart by the view passed in.
                    click(view);
                }

            }
            );
        }
        if (view_perfect_back_btn != null) {
            view_perfect_back_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        if (view_over_back_btn != null) {
            view_over_back_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        if (view_restart_btn != null) {
            view_restart_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        // actionLayout is both a bound field and a click target, and its clicks go to click like
        // those of the buttons.
        if (actionLayout != null) {
            actionLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    click(view);
                }

            }
            );
        }
        // initViews runs last, once every field and listener above is in place.
        initViews();
    }

}
