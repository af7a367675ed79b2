/*
 * Drop-down menu overlay with a level label and an avatar: the menu slides in from above when
 * shown and slides back up when a button or the backdrop is tapped. The menu's height is measured
 * on the first layout that gives a positive value, which parks the menu above the view and starts
 * the first slide-in. Both slides share the animating flag, so a request during an 800 ms slide is
 * dropped. After a slide-out the whole view is gone and, for a button, the listener gets its menu
 * type.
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

public class WeGoUnitAvatarNavView extends RelativeLayout {
    Context context;
    private View rootView;
    private View backView;
    private TextView levelText;
    private SimpleDraweeView avatarImage;
    private RelativeLayout menuBackView;
    private LinearLayout menuView;
    private Button dataButton;
    private Button messageButton;
    private Button settingButton;

    /**
     * Measured height of the menu backdrop; 0 means not yet measured, and both slides use it as
     * the hidden offset.
     */
    private float menuHeight;
    /**
     * True while either slide runs; cleared on end or on cancel.
     */
    private boolean animating;

    public interface NavViewListener {
        void onMenuItemSelected(int type); //0: data; 1: messages; 2: setting
    }

    private NavViewListener navListener;

    public WeGoUnitAvatarNavView(Context context) {
        this(context, null);
    }

    public WeGoUnitAvatarNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoUnitAvatarNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.wego_unitavatarnav_view, this, true);

        backView = findViewById(R.id.back_view);
        levelText = (TextView) findViewById(R.id.level_tv);
        avatarImage = (SimpleDraweeView) findViewById(R.id.avatar_iv);
        menuBackView = (RelativeLayout) findViewById(R.id.menu_back_view);
        menuView = (LinearLayout) findViewById(R.id.menu_view);
        dataButton = (Button) findViewById(R.id.data_btn);
        messageButton = (Button) findViewById(R.id.messeage_btn);
        settingButton = (Button) findViewById(R.id.setting_btn);

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        dataButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                slideMenuOut(0);
            }
        });
        messageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                slideMenuOut(1);
            }
        });
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                slideMenuOut(2);
            }
        });

        // Fires on every layout pass, but once a positive height is stored it does nothing, so the
        // first slide-in starts from here just once.
        menuBackView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (menuHeight == 0) {
                    menuHeight = menuBackView.getMeasuredHeight();
                    if (menuHeight > 0) {
                        menuView.setY(-menuHeight);
                        slideMenuIn();
                    }
                }
            }
        });
    }

    public void show() {
        rootView.setVisibility(VISIBLE);
        // Before the height is known, the layout listener performs the first slide-in instead.
        if (menuHeight > 0) {
            slideMenuIn();
        }
    }

    public void hide() {
        // Type -1 slides out and hides without calling the listener.
        slideMenuOut(-1);
    }

    public void setLevelAndAvatar(String level, String avatarUrl) {
        levelText.setText(level);
        // Uri.parse needs a non-null string.
        avatarImage.setImageURI(Uri.parse(avatarUrl));
    }

    private void slideMenuOut(final int type) {
        // A request during a running slide is dropped, e.g. a second button tap, or show() during
        // a slide-out, which still ends with the view gone.
        if (animating) {
            return;
        }
        animating = true;
        // Starts from the current y, so a part-way position carries over, and ends one menu height
        // above 0.
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(menuView, "y", menuView.getY(),
                -menuHeight);
        AnimatorSet slideSet = new AnimatorSet();
        slideSet.setDuration(800);
        slideSet.play(slideOut);
        slideSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                rootView.setVisibility(GONE);
                // The listener is called only after the view is hidden.
                if (type>=0 && navListener != null) {
                    navListener.onMenuItemSelected(type);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled slide-out leaves the view visible and reports nothing.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        slideSet.start();
    }

    private void slideMenuIn() {
        if (animating) {
            return;
        }
        animating = true;
        // Slides from wherever the menu is down to y 0.
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(menuView, "y",  menuView.getY(), 0);
        AnimatorSet slideSet = new AnimatorSet();
        slideSet.setDuration(800);
        slideSet.play(slideIn);
        slideSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        slideSet.start();
    }

    public void setViewListener(NavViewListener listener) {
        this.navListener = listener;
    }
}
