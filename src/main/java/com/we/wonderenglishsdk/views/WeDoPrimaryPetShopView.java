/*
 * Runs a pet-shop exercise in which up to eight learn items appear as fixed animal pictures, the
 * correct items are the answers and spoken choices arrive through setChoices. showOptionList hides
 * every picture, fills the positions from the item list and collects the correct items. setChoices
 * compares the recognized text with the answers not yet given and passes the outcome to
 * handleAnswer. A right answer at position 1, 4, 5 or 6 swaps the animal for its done picture with
 * two scale bounces before checkFinish runs; other right answers and all wrong ones go straight to
 * checkFinish, which tells the PetShopListener to finish with success, finish with failure or
 * start the next round.
 */
package com.we.wonderenglishsdk.views;

import android.animation.Animator;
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

public class WeDoPrimaryPetShopView extends WeLearnContentView {
    private Context context;
    private PetShopListener viewListener;
    /**
     * Correct items that received a picture; matchedCount must reach this size for success.
     */
    private List<WeGoLearnEventObject.LearnItem> answerItems;
    /**
     * Answers already given, so saying one again counts as wrong.
     */
    private List<WeGoLearnEventObject.LearnItem> matchedItems = new ArrayList<WeGoLearnEventObject.LearnItem>();
    /**
     * Right answers in this load, kept in step with matchedItems.
     */
    private int matchedCount;
    private ImageView fenceView;
    private ImageView elephantView;

    private ImageView rabbitView;
    private ImageView deerView;
    private ImageView tigerView;
    private ImageView birdView;
    private ImageView catView;
    private ImageView dogView;
    private ImageView bearView;

    /**
     * Done pictures exist only for positions 1, 4, 5 and 6 and are shown after a right answer at
     * that position.
     */
    private ImageView rabbitDoneView;
    private ImageView birdDoneView;
    private ImageView catDoneView;
    private ImageView dogDoneView;

    public WeDoPrimaryPetShopView(Context context) {
        this(context, null);
    }

    public WeDoPrimaryPetShopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeDoPrimaryPetShopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        this.context = context;
        answerItems = new ArrayList<WeGoLearnEventObject.LearnItem>();

        answerItems = new ArrayList<WeGoLearnEventObject.LearnItem>();
        LayoutInflater.from(context).inflate(R.layout.wedo_pet_shop_view, this, true);
        fenceView = (ImageView) findViewById(R.id.fence_iv);

        elephantView = (ImageView) findViewById(R.id.elephant_iv);
        rabbitView = (ImageView) findViewById(R.id.rabbit_iv);
        deerView = (ImageView) findViewById(R.id.deer_iv);
        tigerView = (ImageView) findViewById(R.id.tiger_iv);
        birdView = (ImageView) findViewById(R.id.bird_iv);
        catView = (ImageView) findViewById(R.id.cat_iv);
        dogView = (ImageView) findViewById(R.id.dog_iv);
        bearView = (ImageView) findViewById(R.id.bear_iv);

        rabbitDoneView = (ImageView) findViewById(R.id.rabbitdone_iv);
        birdDoneView = (ImageView) findViewById(R.id.birddone_iv);
        catDoneView = (ImageView) findViewById(R.id.catdone_iv);
        dogDoneView = (ImageView) findViewById(R.id.dogdone_iv);
    }

    @Override
    public void showOptionList(List<WeGoLearnEventObject.LearnItem> items, String title2) {
        // Resets the score and blocks touch until onBegin or onRecordEnd.
        matchedCount = 0;
        setWrong_num(0);
        setInterceptTouch(true);
        elephantView.setVisibility(View.GONE);
        rabbitView.setVisibility(View.GONE);
        deerView.setVisibility(View.GONE);
        tigerView.setVisibility(View.GONE);

        birdView.setVisibility(View.GONE);
        catView.setVisibility(View.GONE);
        dogView.setVisibility(View.GONE);
        bearView.setVisibility(View.GONE);

        rabbitDoneView.setVisibility(View.GONE);
        birdDoneView.setVisibility(View.GONE);
        catDoneView.setVisibility(View.GONE);
        dogDoneView.setVisibility(View.GONE);
        answerItems.clear();
        matchedItems.clear();
        for (int i = 0; i < items.size(); i++) {
            WeGoLearnEventObject.LearnItem learnItem = items.get(i);
            // The index records the position so revealForItem can find the done picture; it is
            // written into the caller's item objects.
            learnItem.index = i;
            // Items past position 7 get no view and are skipped, so they never count as answers
            // even when marked correct.
            ImageView imageView = showPetAt(learnItem, i);
            if (imageView != null) {
                if (learnItem.correct) {
                    answerItems.add(learnItem);
                }
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showStrings(List<String> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        // Only the first URL is used, as the fence picture, with the current drawable kept as
        // placeholder while it loads.
        String url = list.get(0);
        Glide.with(context).load(url).
                dontAnimate().placeholder(fenceView.getDrawable()).into(fenceView);
    }

    /**
     * Position i selects a fixed picture slot and returns null for any position outside 0 to 7;
     * where a done picture exists it is loaded here too, so it is ready before the reveal.
     */
    public ImageView showPetAt(WeGoLearnEventObject.LearnItem item, int i) {
        if (i == 0) {
            Glide.with(context).load(item.picture).
                    dontAnimate().placeholder(elephantView.getDrawable()).into(elephantView);
            return elephantView;
        } else if (i == 1) {
            Glide.with(context).load(item.picture).
                    dontAnimate().placeholder(rabbitView.getDrawable()).into(rabbitView);
            // picture_origin goes into the still hidden done view.
            Glide.with(context).load(item.picture_origin).
                    dontAnimate().placeholder(rabbitDoneView.getDrawable()).into(rabbitDoneView);
            return rabbitView;
        } else if (i == 2) {
            Glide.with(context).load(item.picture).
                    dontAnimate().placeholder(deerView.getDrawable()).into(deerView);
            return deerView;
        } else if (i == 3) {
            Glide.with(context).load(item.picture).
                    dontAnimate().placeholder(tigerView.getDrawable()).into(tigerView);
            return tigerView;
        } else if (i == 4) {
            Glide.with(context).load(item.picture).
                    dontAnimate().placeholder(birdView.getDrawable()).into(birdView);
            Glide.with(context).load(item.picture_origin).
                    dontAnimate().placeholder(birdDoneView.getDrawable()).into(birdDoneView);
            return birdView;
        } else if (i == 5) {
            Glide.with(context).load(item.picture).
                    dontAnimate().placeholder(catView.getDrawable()).into(catView);
            Glide.with(context).load(item.picture_origin).
                    dontAnimate().placeholder(catDoneView.getDrawable()).into(catDoneView);
            return catView;
        } else if (i == 6) {
            Glide.with(context).load(item.picture).
                    dontAnimate().placeholder(dogView.getDrawable()).into(dogView);
            Glide.with(context).load(item.picture_origin).
                    dontAnimate().placeholder(dogDoneView.getDrawable()).into(dogDoneView);
            return dogView;
        } else if (i == 7) {
            Glide.with(context).load(item.picture).
                    dontAnimate().placeholder(bearView.getDrawable()).into(bearView);
            return bearView;
        }
        return null;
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
    public void setChoices(List<String> title) {
        // A null or empty list leaves isRight false, so it counts as a wrong answer.
        WeGoLearnEventObject.LearnItem item = null;
        boolean isRight = false;
        if (title != null && title.size() != 0) {
            // Strip the brackets added by List.toString()
            String zhName = title.toString();
            // For example, [Cat] becomes Cat, while a list of two strings gives "Cat, Dog" before
            // cleanup.
            zhName = zhName.substring(1, zhName.indexOf("]"));
            zhName = Global.removeSpecialChars(zhName);
            for (int i = 0; i < answerItems.size(); i++) {
                WeGoLearnEventObject.LearnItem learnItem = answerItems.get(i);
                // Both sides go through Global.removeSpecialChars and are compared ignoring case;
                // the first unmatched answer that fits wins, so answers with the same text are
                // used up one at a time.
                if (!matchedItems.contains(learnItem) && zhName.equalsIgnoreCase(Global.removeSpecialChars(learnItem.text))) {
                    item = learnItem;
                    isRight = true;
                    break;
                }
            }
        }
        handleAnswer(isRight, item);
    }

    private void animateHideAndReveal(final ImageView fromView, final ImageView toView) {
        if (viewListener != null) {
            // The right-answer callback fires before the animation, and the round result follows
            // only after both bounces, about two seconds later.
            viewListener.onAnswer(true);
        }
        // Scaling 1, 1.2, 0.8, 1 over one second gives a single bounce.
        ObjectAnimator animX = ObjectAnimator.ofFloat(fromView, "scaleX", 1f, 1.2f, 0.8f, 1f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(fromView, "scaleY", 1f, 1.2f, 0.8f, 1f);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY);
        animSetXY.setDuration(1000);
        animSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The animal is hidden only after its bounce ends, and then the done picture
                // bounces in.
                fromView.setVisibility(View.GONE);
                animateReveal(toView);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animSetXY.start();
    }

    private void animateReveal(ImageView view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.2f, 0.8f, 1f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.2f, 0.8f, 1f);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(animX, animY);
        animSetXY.setDuration(1000);
        animSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // checkFinish runs only once the reveal has ended.
                checkFinish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animSetXY.start();
    }

    /**
     * Only positions 1, 4, 5 and 6 have a done picture. A right answer at any other index is
     * reported at once, with no animation.
     */
    private void revealForItem(WeGoLearnEventObject.LearnItem item) {
        if (item.index == 1) {
            animateHideAndReveal(rabbitView, rabbitDoneView);
        } else if (item.index == 4) {
            animateHideAndReveal(birdView, birdDoneView);
        } else if (item.index == 5) {
            animateHideAndReveal(catView, catDoneView);
        } else if (item.index == 6) {
            animateHideAndReveal(dogView, dogDoneView);
        } else {
            if (viewListener != null) {
                viewListener.onAnswer(true);
            }
            checkFinish();
        }
    }

    private void checkFinish() {
        if (viewListener != null) {
            // Success comes when every answer is matched, and an empty answer list gives 0 equals
            // 0, so the first check succeeds. Failure needs more wrong answers than the larger of
            // the answer count and 2: with 3 answers the fourth wrong one ends the game, with 1
            // answer the third. Without a listener nothing is reported.
            if (matchedCount == answerItems.size()) {
                viewListener.onComplete(true);
            } else if (getWrong_num() > Math.max(answerItems.size(), 2)) {
                viewListener.onComplete(false);
            } else {
                viewListener.onNextRound();
            }
        }
    }

    private void handleAnswer(boolean isRight, WeGoLearnEventObject.LearnItem item) {
        if (isRight) {
            matchedCount++;
            // Recorded before the reveal, so the same answer cannot match again while its
            // animation runs.
            matchedItems.add(item);
            revealForItem(item);
        } else {
            // The wrong count lives in the base view and is reset to 0 by showOptionList and by
            // every onRecordEnd.
            setWrong_num(getWrong_num() + 1);
            if (viewListener != null) {
                viewListener.onAnswer(false);
            }
            checkFinish();
        }
    }

    public void setViewListener(PetShopListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * onAnswer reports each answer as right or wrong, and then one of onNextRound or onComplete
     * follows.
     */
    public interface PetShopListener {
        void onNextRound();
        void onAnswer(boolean isRight);
        void onComplete(boolean isRight);
    }
}
