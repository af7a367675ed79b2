// Stand-in for Rotatable (com.yayandroid.rotatable, not served): turns a view around its X axis
// (direction ROTATE_X) or Y axis in an animation, showing its front side while it faces forward and
// its back side while it is turned away. Turning by touch is not rebuilt: its only caller turns it off.
package com.yayandroid.rotatable;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class Rotatable {
    public static final int ROTATE_X = 1;
    private final View view;
    private final int frontId;
    private final int backId;

    private Rotatable(Builder builder) {
        view = builder.view;
        frontId = builder.frontId;
        backId = builder.backId;
    }

    /** Touch turning is not rebuilt, so the view never turns by touch. */
    public void setTouchEnable(boolean touchEnable) {
    }

    public void rotate(final int direction, float degree, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, direction == ROTATE_X ? View.ROTATION_X : View.ROTATION_Y, degree);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = ((((Float) animation.getAnimatedValue()) % 360) + 360) % 360;
                boolean turnedAway = angle > 90 && angle < 270;
                setVisible(frontId, !turnedAway);
                setVisible(backId, turnedAway);
            }
        });
        animator.start();
    }

    private void setVisible(int id, boolean visible) {
        View side = view.findViewById(id);
        if (side != null) {
            side.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static class Builder {
        private final View view;
        private int frontId;
        private int backId;

        public Builder(View view) {
            this.view = view;
        }

        public Builder sides(int frontId, int backId) {
            this.frontId = frontId;
            this.backId = backId;
            return this;
        }

        /** The axis that touch turns around; touch turning is not rebuilt. */
        public Builder direction(int direction) {
            return this;
        }

        /** How many turns a touch makes; touch turning is not rebuilt. */
        public Builder rotationCount(int count) {
            return this;
        }

        public Rotatable build() {
            return new Rotatable(this);
        }
    }
}
