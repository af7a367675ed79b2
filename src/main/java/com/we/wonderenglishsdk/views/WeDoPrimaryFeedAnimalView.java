/*
 * Runs a feed-the-animal choice. showChoices loads a food picture and up to three choice pictures,
 * and keeps the choice data in items in display order. An answer arrives either as a tap on a
 * choice image or as a list of strings passed to setChoices, and both go through handleAnswer. A
 * correct answer animates the food onto the chosen picture at half size and saves the food's start
 * position, so the next showChoices can put it back. Touches are blocked from showChoices until
 * onBegin or onRecordEnd, and again after each answer reported to a listener.
 */
package com.we.wonderenglishsdk.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.ArrayList;
import java.util.List;

public class WeDoPrimaryFeedAnimalView extends WeLearnContentView implements View.OnClickListener {

    private Context context;
    private ImageView leftImage;
    private ImageView middleImage;
    private ImageView rightImage;
    private ImageView foodImage;

    private FeedListener viewListener;
    private List<WeGoLearnEventObject.LearnItem> items;

    /**
     * The food's position before its last move; both values stay zero until animateFoodTo first
     * runs.
     */
    private float originX;
    private float originY = 0;

    public interface FeedListener {
        void onResult(boolean correct);
    }

    public WeDoPrimaryFeedAnimalView(Context context) {
        this(context, null);
    }

    public WeDoPrimaryFeedAnimalView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public WeDoPrimaryFeedAnimalView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, 0);
        this.context = context;
        this.items = new ArrayList<>();

        this.items = new ArrayList<>();

        LayoutInflater.from(context).inflate(R.layout.wedo_feed_animal_view, this, true);

        this.leftImage = (ImageView)findViewById(R.id.left_iv);
        this.middleImage = (ImageView)findViewById(R.id.middle_iv);
        this.rightImage = (ImageView)findViewById(R.id.right_iv);
        this.foodImage = (ImageView)findViewById(R.id.food_iv);
        this.leftImage.setOnClickListener(this);
        this.middleImage.setOnClickListener(this);
        this.rightImage.setOnClickListener(this);
    }

    @Override
    public void showChoices(List<WeGoLearnEventObject.LearnItem> list, String food) {
        // Restores the food, at full scale, only after an earlier move has saved a position with
        // both coordinates above zero.
        if (originX > 0 && originY > 0) {
            foodImage.setScaleX(1.0f);
            foodImage.setScaleY(1.0f);
            foodImage.setX(originX);
            foodImage.setY(originY);
        }

        setInterceptTouch(true);

        Glide.with(context).load(food).dontAnimate().placeholder(foodImage.getDrawable()).into(foodImage);

        // items holds the choices in display order, so indexes 0, 1 and 2 match the left, middle
        // and right images; entries past the third are stored but shown nowhere.
        items.clear();

        for (int i = 0; i < list.size(); i++) {
            WeGoLearnEventObject.LearnItem entity = list.get(i);
            items.add(entity);

            if (i == 0) {
                Glide.with(context).load(entity.picture).dontAnimate().placeholder(leftImage.getDrawable()).into(leftImage);
            } else if (i == 1) {
                Glide.with(context).load(entity.picture).dontAnimate().placeholder(middleImage.getDrawable()).into(middleImage);
            } else if (i == 2) {
                Glide.with(context).load(entity.picture).dontAnimate().placeholder(rightImage.getDrawable()).into(rightImage);
            }
        }
    }

    @Override
    public void onRecordEnd() {
        setWrong_num(0);
        setInterceptTouch(false);
    }

    @Override
    public void onBegin() {
        setInterceptTouch(false);
    }

    @Override
    public void setChoices(List<String> list) {
        boolean correct = false;
        ImageView imageView = null;

        if (list != null && list.size() != 0) {
            // List.toString gives a bracketed, comma-separated form, so a list holding Apple
            // becomes [Apple] and the substring keeps Apple; several strings stay joined as "a,
            // b".
            String text = list.toString();
            text = text.substring(1, text.indexOf("]"));
            text = Global.removeSpecialChars(text);

            // Only correct items are compared, case-insensitively, after the same cleaning. The
            // first match picks the image by index, and any index past 1 maps to the right image.
            for (int i = 0; i < items.size(); i++) {
                WeGoLearnEventObject.LearnItem entity = items.get(i);

                if (entity.correct) {
                    String currentText = Global.removeSpecialChars(entity.text);

                    if (text.equalsIgnoreCase(currentText)) {
                        correct = true;

                        if (i == 0) {
                            imageView = leftImage;
                        } else if (i == 1) {
                            imageView = middleImage;
                        } else {
                            imageView = rightImage;
                        }

                        break;
                    }
                }
            }
        }

        // A null or empty list, or no match, reaches this call with correct false and no image.
        handleAnswer(correct, imageView);
    }

    private void animateFoodTo(ImageView imageView) {
        // The start position is saved before the move so that showChoices can restore it.
        originX = foodImage.getX();
        originY = foodImage.getY();

        // Horizontally the food is centred on the choice; the halves use integer division.
        float targetX = imageView.getX()
                + imageView.getWidth() / 2
                - foodImage.getWidth() / 2;
        // Vertically the food ends a third of its height above the choice's bottom edge; for a
        // choice at y 100 that is 200 high, with food 90 high, targetY = 100 + 200 - 30 = 270.
        float targetY = imageView.getY()
                + imageView.getHeight()
                - foodImage.getHeight() / 3;

        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(foodImage,
                "x",
                foodImage.getX(),
                targetX);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(foodImage,
                "y",
                foodImage.getY(),
                targetY);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(foodImage,
                "scaleX",
                1.0f,
                0.5f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(foodImage,
                "scaleY",
                1.0f,
                0.5f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(xAnimator, yAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(800);
        animatorSet.start();
    }

    public void handleAnswer(boolean correct, ImageView imageView) {
        // Only a correct answer moves the food, so a null imageView from setChoices is never used.
        if (correct) {
            animateFoodTo(imageView);
        }

        // Touches are blocked and the result reported only when a listener is set.
        if (viewListener != null) {
            setInterceptTouch(true);
            viewListener.onResult(correct);
        }
    }

    @Override
    public void onClick(View v) {
        // Each image maps to a fixed index in items, so a tap needs showChoices to have stored at
        // least that many entries.
        if (v.getId() == R.id.left_iv) {
            handleAnswer(items.get(0).correct, leftImage);
        } else if (v.getId() == R.id.middle_iv) {
            handleAnswer(items.get(1).correct, middleImage);
        } else if (v.getId() == R.id.right_iv) {
            handleAnswer(items.get(2).correct, rightImage);
        }
    }

    public void setViewListener(FeedListener viewListener) {
        this.viewListener = viewListener;
    }
}
