/*
 * A full-screen overlay that shows a level label and an avatar image, with a drop-down menu of
 * three buttons that slides in from above. On the first layout pass where the menu backdrop has a
 * height, the menu is parked at y = -height and slid down to y = 0 over 800 ms. Tapping a menu
 * button slides the menu back up, then hides the whole view and reports the button's index (0, 1
 * or 2) to the listener. Tapping the backdrop does the same slide and hide with index -1, so no
 * callback fires. One shared `animating` flag makes opening and closing exclusive, and a request
 * made while either slide is running is dropped, not queued.
 */
package com.we.wonderenglishsdk.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;

public class WeMSUnitAvatarNavView extends RelativeLayout {

    // variables
    Context context;

    // views
    private View rootView;
    private View backView;
    private TextView levelText;
    private SimpleDraweeView avatarView;
    private RelativeLayout menuBackView;
    private LinearLayout menuView;
    private Button dataButton, messageButton, settingButton;

    // data
    private float menuHeight;
    /**
     * Set when either slide starts and cleared on end or cancel; both animate methods return at
     * once while it is true, so a tap in the middle of a slide does nothing.
     */
    private boolean animating;

    // setter
    private OnNavSelectedListener navListener;

    public WeMSUnitAvatarNavView(Context context) {
        // call base
        this(context, null);
    }

    public WeMSUnitAvatarNavView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        // member variables
        this.context = context;

        // generate view
        rootView = LayoutInflater.from(context).inflate(R.layout.wems_unitavatarnav_view, this, true);

        // find view
        backView = findViewById(R.id.back_view);
        levelText = (TextView) findViewById(R.id.level_tv);
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar_iv);
        menuBackView = (RelativeLayout) findViewById(R.id.menu_back_view);
        menuView = (LinearLayout) findViewById(R.id.menu_view);
        dataButton = (Button) findViewById(R.id.data_btn);
        messageButton = (Button) findViewById(R.id.messeage_btn);
        settingButton = (Button) findViewById(R.id.setting_btn);

        // set default backview
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with index -1, which hides the view without notifying the listener.
                closeMenu();
            }
        });

        // set button
        dataButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is not delivered now but captured for the close animation's end
                // callback, so the listener fires only after the slide finishes and the view is
                // gone.
                animateMenuClose(0);
            }
        });

        messageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateMenuClose(1);
            }
        });

        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateMenuClose(2);
            }
        });

        // set menu height
        menuBackView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // `menuHeight` stays 0 until a layout pass measures a non-zero backdrop, so this
                // block does real work once; later layout passes fall through this check.
                if (menuHeight == 0) {
                    menuHeight = menuBackView.getMeasuredHeight();
                    // A zero measurement leaves `menuHeight` at 0, so the next layout pass tries
                    // again.
                    if (menuHeight > 0) {
                        // move the menu above the view, then slide it in
                        menuView.setY(-menuHeight);
                        animateMenuOpen();
                    }
                }
            }
        });
    }

    public WeMSUnitAvatarNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Before the first measured layout `menuHeight` is 0 and the global-layout listener performs
     * the first open instead; after that, each show reopens the menu from wherever the last close
     * left it, which is -menuHeight.
     */
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        if (menuHeight > 0) {
            animateMenuOpen();
        }
    }

    public void closeMenu() {
        // hide
        animateMenuClose(-1);
    }

    public void setLevelAndAvatar(String level, String avatarUrl) {
        // level
        levelText.setText(level);

        // avatar
        avatarView.setImageURI(Uri.parse(avatarUrl));
    }

    /**
     * Slides from the current y to -menuHeight. On normal end it hides `rootView`, which is this
     * view because the layout was inflated with attachToRoot true, and only then passes a
     * non-negative item to the listener.
     */
    private void animateMenuClose(final int item) {
        if (animating) return;

        // animate
        animating = true;

        // Starting from `getY()` lets a close that begins part-way still land exactly above the
        // view; with a 300 px menu the target is y = -300.
        ObjectAnimator anim = ObjectAnimator.ofFloat(menuView, "y", menuView.getY(), -menuHeight);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setDuration(800);
        animSetXY.play(anim);
        animSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // end animation
                animating = false;

                // hide view
                rootView.setVisibility(View.GONE);

                if (item >= 0 && navListener != null) navListener.onNavSelected(item);
            }

            // A cancelled close only clears the flag: the view stays visible and the listener is
            // not called.
            @Override
            public void onAnimationCancel(Animator animation) {
                // end animation
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSetXY.start();
    }

    private void animateMenuOpen() {
        if (animating) return;

        // animate
        animating = true;

        // Target 0 is the top edge of the parent, so the menu always ends fully shown whatever y
        // it started from.
        ObjectAnimator anim = ObjectAnimator.ofFloat(menuView, "y", menuView.getY(), 0);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setDuration(800);
        animSetXY.play(anim);
        animSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // end animation
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // end animation
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSetXY.start();
    }

    /**
     * Replaces any earlier listener; null is allowed because the close callback checks before
     * calling.
     */
    public void setViewListener(OnNavSelectedListener listener) {
        navListener = listener;
    }

    public interface OnNavSelectedListener {
        /**
         * `item` is 0 for the data button, 1 for messages and 2 for settings.
         */
        void onNavSelected(int item);
    }
}
