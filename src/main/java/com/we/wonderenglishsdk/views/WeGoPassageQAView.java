/*
 * Runs a picture question and answer: a picture loaded by URL sits below a horizontal strip of
 * thumbnails. showItems loads a new picture only when the URL changes, and stores the answer
 * options. setChoices matches the recognised answer against those options, and setPlayState lets
 * the caller give the outcome directly. A correct answer runs flyToCorner, which shrinks and fades
 * the picture toward the strip's end. When that animation ends, a thumbnail is appended to the
 * strip, the picture is removed and QaListener gets true. A wrong answer only reports false with
 * currentAnswer.
 */
package com.we.wonderenglishsdk.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.DensityUtils;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.List;

public class WeGoPassageQAView extends WeLearnContentView {

    public interface QaListener {
        void onQaResult(boolean isOK, String answer);
    }

    private RelativeLayout rootLayout;

    private ImageView passageImage;
    private HorizontalScrollView horizontalScroll;
    private LinearLayout horizontalLayout;
    private Context context;

    /**
     * Compared case-insensitively in showItems, so repeated calls with the same URL keep the
     * current picture, options and wrong count.
     */
    private String currentUrl = "";
    private String currentAnswer = "";

    private List<WeGoLearnEventObject.AnswerOption> options;
    private QaListener qaListener;


    public WeGoPassageQAView(Context context) {
        this(context, null);
    }

    public WeGoPassageQAView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public WeGoPassageQAView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.wego_passage_qa_view, this, true);


        rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
        horizontalLayout = (LinearLayout)findViewById(R.id.horizontal_layout);
        horizontalScroll = (HorizontalScrollView)findViewById(R.id.horizontal_scroll);
    }

    @Override
    public void showItems(String url, List<WeGoLearnEventObject.AnswerOption> ops) {
        if (!currentUrl.equalsIgnoreCase(url)) {
            if (passageImage != null) {
                // Only one large picture is in the layout at a time; the old one is removed before
                // its replacement is added.
                rootLayout.removeView(passageImage);
            }
            setWrong_num(0);
            options = ops;
            passageImage = createImageView();
            rootLayout.addView(passageImage);
            currentUrl = url;
            Glide.with(getContext()).load(url).dontAnimate().placeholder(passageImage.getDrawable()).into(passageImage);
        }

    }
    private ImageView createImageView() {
        // The picture is 200 by 140 dp, centred below the strip, with a top margin of 30 raw
        // pixels rather than dp.
        int height = DensityUtils.dp2px(context, 140);
        int width = DensityUtils.dp2px(context, 200);
        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);//居中
        lp.addRule(RelativeLayout.BELOW, R.id.horizontal_scroll);//在？下
        lp.topMargin = 30;
        imageView.setLayoutParams(lp);
        return imageView;
    }

    public void flyToCorner() {
        // The target x is the strip's right edge minus a quarter of the picture width; for
        // example, right 800 and width 400 give 700. The target y is a third of the picture height
        // above the strip, and the view then scales to 0.375 and fades to 0 over 1000 ms.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(passageImage, "x", passageImage.getX(), horizontalLayout.getRight() - passageImage.getWidth() / 4);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(passageImage, "y", passageImage.getY(), horizontalScroll.getY() - passageImage.getHeight() / 3);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(passageImage, "scaleX", 1.0f, 0.375f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(passageImage, "scaleY", 1.0f, 0.375f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(passageImage, "alpha", 1.0f, 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(xAnimator, yAnimator, scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.setDuration(1000L);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The thumbnail is added before the large picture is removed. Because currentUrl
                // is unchanged, a later showItems with the same URL does not bring the picture
                // back.
                addThumbnail();
                rootLayout.removeView(passageImage);
                if (qaListener != null) {
                    qaListener.onQaResult(true, currentAnswer);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.start();

    }

    private void addThumbnail(){
            // Each thumbnail is 75 by 52 dp with a 15 px right margin, appended at the end, so
            // thumbnails build up in the order answers were accepted.
            int height = DensityUtils.dp2px(context,52);
            int width = DensityUtils.dp2px(context,75);
            ImageView imageView = new ImageView(context);
            Glide.with(getContext()).load(currentUrl).dontAnimate().placeholder(imageView.getDrawable()).into(imageView);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.rightMargin = 15;
            horizontalLayout.addView(imageView, lp);
    }

    @Override
    public void setPlayState(boolean isFinish, boolean isOK, String url) {
        // Nothing happens until isFinish; url is not read.
        if (isFinish) {
            if (isOK) {
                flyToCorner();
            } else {
                if (qaListener != null) {
                    qaListener.onQaResult(false, currentAnswer);
                }
            }
        }

    }

    @Override
    public void setChoices(List<String> choices){
        boolean isOK = false;
        // If choices is null or empty, or showItems has not set options, isOK stays false and the
        // listener gets the previous currentAnswer.
        if (choices != null && choices.size() != 0 && options != null) {
            String  right = choices.toString();
            // List.toString gives "[a, b]", so the substring drops the brackets: ["red apple"]
            // yields "red apple", and two choices yield "a, b".
            currentAnswer = right.substring(1,right.indexOf("]"));
            String currentString = Global.removeSpecialChars(currentAnswer);
            for (int i = 0; i < options.size(); i++) {
                // Both sides go through Global.removeSpecialChars before a case-insensitive
                // compare, and the first matching option ends the search.
                if (currentString.equalsIgnoreCase(Global.removeSpecialChars(options.get(i).text))) {
                    isOK = true;
                    break;
                }
            }
        }
        if (isOK) {
            flyToCorner();
        }else{
            if(qaListener != null){
                qaListener.onQaResult(false, currentAnswer);
            }
        }
    }

    /**
     * 设置回调接口
     */
    public void setQaViewListener(QaListener listener) {
        qaListener = listener;
    }
}
