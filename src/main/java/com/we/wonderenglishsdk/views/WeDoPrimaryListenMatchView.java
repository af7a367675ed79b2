/*
 * Runs a listen-and-match exercise in which each learn item becomes a picture card in a row and a
 * text button that the child drags onto the card's blank. showOptionList builds the cards, the
 * buttons and one MatchSlot per item. After a 500 ms delay, placeButtons reorders the buttons with
 * Global.shuffle and sets them under the cards. Each onEnd call moves currentItemIndex on and
 * tells the MatchListener to play that item, and after the last item hasRecording reports whether
 * every slot was filled correctly. On ACTION_UP, snapButton accepts a drop only on the current
 * item's card; touch is blocked from load until onBegin or onRecordEnd, and again after each drop
 * onto a card.
 */
package com.we.wonderenglishsdk.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.DensityUtils;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.ArrayList;
import java.util.List;

public class WeDoPrimaryListenMatchView extends WeLearnContentView {
    private Context context;
    private List<WeGoLearnEventObject.LearnItem> items;
    /**
     * Index i holds the card for item i, in the same order as items and slots.
     */
    private List<WeDoMathCardView> cards;
    /**
     * Filled in item order and then reordered by placeButtons; each button's tag keeps its item
     * index, which is how snapButton finds its slot.
     */
    private List<Button> buttons;
    private MatchListener viewListener;
    /**
     * Set by showOptionList and cleared by the first placeButtons run, so if several delayed runs
     * are pending only the first one adds buttons.
     */
    private boolean loadPending;
    /**
     * Is -1 before the first onEnd, then the index of the item being played, which is the only
     * target snapButton accepts.
     */
    private int currentItemIndex;
    private RelativeLayout rootLayout;
    private LinearLayout cardsLayout;
    /**
     * One slot per item, indexed by item index.
     */
    List<MatchSlot> slots;

    public WeDoPrimaryListenMatchView(Context context) {
        this(context, null);
    }

    public WeDoPrimaryListenMatchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeDoPrimaryListenMatchView(Context context,
                                      AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        this.context = context;
        items = new ArrayList<WeGoLearnEventObject.LearnItem>();
        cards = new ArrayList<WeDoMathCardView>();
        buttons = new ArrayList<Button>();
        slots = new ArrayList<MatchSlot>();

        LayoutInflater.from(context).inflate(R.layout.wedo_listen_match_view,
                this, true);
        rootLayout = (RelativeLayout) findViewById(R.id.root_view);
        cardsLayout = (LinearLayout) findViewById(R.id.content_view);
    }

    @Override
    public void showOptionList(List<WeGoLearnEventObject.LearnItem> items, String title1) {
        // A repeat call with the same title leaves the current layout and state untouched.
        if (this.answer.equalsIgnoreCase(title1)) {
            return;
        }
        this.answer = title1;

        loadPending = true;
        currentItemIndex = -1;
        // Dragging stays blocked until onBegin or onRecordEnd clears it.
        setInterceptTouch(true);
        cardsLayout.removeAllViews();
        // Buttons live in rootLayout, not cardsLayout. They must be removed here, before
        // buttons.clear() drops the references to them.
        for (int i = 0; i < buttons.size(); i++) {
            rootLayout.removeView(buttons.get(i));
        }
        this.items.clear();
        cards.clear();
        buttons.clear();
        slots.clear();
        currentItemIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            WeGoLearnEventObject.LearnItem item = items.get(i);
            this.items.add(item);
            WeDoMathCardView image = new WeDoMathCardView(context);
            image.setImage(item.picture);
            cardsLayout.addView(image);
            cards.add(image);
            Button button = createButton();
            button.setText(item.text);
            // The tag is the item index; it survives the later reordering and selects this
            // button's slot.
            button.setTag(i);
            buttons.add(button);
            MatchSlot slot = new MatchSlot();
            slot.targetIndex = i;
            slots.add(slot);
        }
        cardsLayout.requestLayout();
        // Buttons are placed once the cards have been laid out
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                placeButtons();
            }
        }, 500);
    }

    private void placeButtons() {
        if (loadPending) {
            loadPending = false;
            // The reordering happens after the tags are set, so button i, laid under card i,
            // usually belongs to another item; cards.get(i) relies on showOptionList keeping both
            // lists the same size.
            buttons = Global.shuffle(buttons);
            int btnWidth = DensityUtils.dp2px(context, 100);
            for (int i = 0; i < buttons.size(); i++) {
                WeDoMathCardView image = cards.get(i);
                Button checkBox = buttons.get(i);
                rootLayout.addView(checkBox, new RelativeLayout.LayoutParams(btnWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
                // The horizontal start is the blank's offset in the card plus the card's and row's
                // offsets; vertically the button sits 20 px above the card's bottom, e.g. a row at
                // y 300 with a 200 px card gives 480.
                float blankX = image.getX() + cardsLayout.getX() + image.getBlankX();
                checkBox.setX(blankX);
                float blankY = cardsLayout.getY() + image.getHeight() - 20;
                checkBox.setY(blankY);
            }
        }
    }

    @Override
    public void onEnd() {
        // Starts at -1, so the first call plays item 0; with three items the fourth call reaches 3
        // and reports the result instead.
        currentItemIndex++;
        if (currentItemIndex >= items.size()) {
            hasRecording();
            return;
        }
        WeGoLearnEventObject.LearnItem item = items.get(currentItemIndex);
        if (viewListener != null) {
            viewListener.onNextItem(item);
        }
    }

    @Override
    public void onRecordEnd() {
        // Resets the wrong count kept by the base view and lets the child drag again.
        setWrong_num(0);
        setInterceptTouch(false);
    }

    @Override
    public void onBegin() {
        setInterceptTouch(false);
    }

    @Override
    public boolean hasRecording() {
        // An empty slots list gives true; a slot never matched keeps placedIndex -1, which differs
        // from every targetIndex, so any unplaced item makes the result false.
        boolean allRight = true;
        for (int i = 0; i < slots.size(); i++) {
            MatchSlot slot = slots.get(i);
            if (slot.placedIndex != slot.targetIndex) {
                allRight = false;
                break;
            }
        }
        if (viewListener != null) {
            viewListener.onResult(allRight);
        }
        // Returns true whatever the outcome, which goes out only through onResult.
        return true;
    }

    public void setViewListener(MatchListener viewListener) {
        this.viewListener = viewListener;
    }

    private Button createButton() {
        int btnWidth = DensityUtils.dp2px(context, 100);
        Button checkBox = new Button(context);
        // The transparent background lets only the text show over the card's blank.
        checkBox.setBackgroundColor(getResources().getColor(R.color.transparent));
        checkBox.setContentDescription(null);

        checkBox.setTextColor(context.getResources().getColor(R.color.colorBlack));
        checkBox.setTextSize(15);
        checkBox.setSingleLine(false);
        // All buttons share one listener, whose fields hold the state of the gesture in progress.
        checkBox.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(btnWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These params are replaced when placeButtons adds the button with its own params.
        checkBox.setLayoutParams(llp);
        return checkBox;
    }

    private void snapButton(Button checkBox) {
        Logger.log(viewName,
                "x:" + checkBox.getX() + ",y:" + checkBox.getY() + ",w:" + checkBox.getWidth() + ",h:" + checkBox.getHeight());
        boolean match = false;
        int choiceIndex = -1;
        float blankX = 0f, blankY = 0f;
        // Picks the first card whose blank lies within one button width horizontally and half a
        // button height vertically of the button's top-left; e.g. with width 100, a button at x
        // 210 and a blank at x 150 differ by 60 and count. Where ranges overlap, the lower card
        // index wins.
        for (int i = 0; i < cards.size(); i++) {
            WeDoMathCardView image = cards.get(i);
            blankX = image.getX() + cardsLayout.getX() + image.getBlankX();
            blankY = image.getY() + cardsLayout.getY() + image.getBlankY();
            if (Math.abs(checkBox.getX() - blankX) < checkBox.getWidth()
                    && Math.abs(checkBox.getY() - blankY) <= checkBox.getHeight() / 2) {
                choiceIndex = i;
                break;
            }
        }
        if (choiceIndex >= 0) {
            // Blocks further drags while the button animates; onBegin or onRecordEnd lifts the
            // block.
            setInterceptTouch(true);
            final WeDoMathCardView image = cards.get(choiceIndex);
            Logger.log(viewName, "index:" + choiceIndex + ",tag:" + image.getTag());
            // targetIndex equals this tag, so a match needs the dragged button to be the current
            // item's button, dropped on that same item's card.
            int checkIndex = (int) checkBox.getTag();
            MatchSlot slot = slots.get(checkIndex);
            // Only the card for the item currently being played accepts its own button
            match = slot.targetIndex == currentItemIndex && slot.targetIndex == choiceIndex;
            if (match) {
                // On a match the blank is hidden, the button is disabled and it slides to the
                // blank's position.
                image.setBlankVisible(false);
                checkBox.setEnabled(false);
                slot.placedIndex = choiceIndex;
            } else {
                // On a miss the button slides back to where it was first touched.
                blankX = slot.originX;
                blankY = slot.originY;
            }

            ObjectAnimator animX = ObjectAnimator.ofFloat(checkBox, "x", checkBox.getX(), blankX);
            ObjectAnimator animY = ObjectAnimator.ofFloat(checkBox, "y", checkBox.getY(), blankY);
            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.playTogether(animX, animY);
            animSetXY.setDuration(500);
            final boolean wasMatched = match;
            animSetXY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (viewListener != null) {
                        // Reported for any drop onto a card, right or wrong; a drop away from all
                        // cards gives no callback.
                        viewListener.onAnimationFinished(wasMatched);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animSetXY.start();
        } else {
            // Dropped away from every card, the button returns to its origin and touch stays
            // allowed.
            if (slots.size() > (int) checkBox.getTag()) {
                MatchSlot slot = slots.get((int) checkBox.getTag());
                ObjectAnimator animX = ObjectAnimator.ofFloat(checkBox, "x", checkBox.getX(), slot.originX);
                ObjectAnimator animY = ObjectAnimator.ofFloat(checkBox, "y", checkBox.getY(), slot.originY);
                AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.playTogether(animX, animY);
                animSetXY.setDuration(500);
                animSetXY.start();
            }
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        float lastX;
        float lastY;
        // Raw screen position of the previous event, reset on each move so that each move adds
        // only the finger's latest step.
        float downX;
        float downY;
        ObjectAnimator animX;
        ObjectAnimator animY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // While blocked, the event is consumed and the button does not move.
            if (interceptTouch) {
                return true;
            }
            int maxX = WeDoPrimaryListenMatchView.this.rootLayout.getWidth();
            int maxY = WeDoPrimaryListenMatchView.this.rootLayout.getHeight();
            // Stops parent containers from taking over the drag gesture.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (slots.size() > (int) view.getTag()) {
                        MatchSlot slot = slots.get((int) view.getTag());
                        // An originWidth of 0 marks a slot whose start spot is not yet recorded,
                        // so only the first touch after a load stores it and later misses return
                        // there rather than to the last drop point.
                        if (slot.originWidth == 0f) {
                            slot.originX = view.getX();
                            slot.originY = view.getY();
                            slot.originWidth = view.getWidth();
                            slot.originHeight = view.getHeight();
                        }
                    }
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    lastX = downX;
                    lastY = downY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // dx is the finger step negated, so subtracting it from the view position adds
                    // the step: x 100 with the finger moving +30 gives 130.
                    float dx = downX - motionEvent.getRawX();
                    float dy = downY - motionEvent.getRawY();
                    dy = view.getY() - dy;
                    dx = view.getX() - dx;
                    // Keep the button inside the root layout
                    dy = (dy < 0) ? 0 : (dy > maxY - view.getHeight()) ? maxY - view.getHeight() : dy;
                    dx = (dx < 0) ? 0 : (dx > maxX - view.getWidth()) ? maxX - view.getWidth() : dx;
                    animY = ObjectAnimator.ofFloat(view, "y", view.getY(), dy);
                    animX = ObjectAnimator.ofFloat(view, "x", view.getX(), dx);
                    AnimatorSet animSetXY = new AnimatorSet();
                    animSetXY.playTogether(animX, animY);
                    // A zero duration moves the button at once.
                    animSetXY.setDuration(0);
                    animSetXY.start();
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();

                    break;
                case MotionEvent.ACTION_UP:
                    snapButton((Button) view);
                    Logger.log("FillInView", "ACTION_UP");
                    break;
            }
            // Returning false lets the button's own touch handling run as well.
            return false;
        }
    };

    /**
     * onNextItem fires for each item in order as onEnd advances, onResult fires once after the
     * last item, and onAnimationFinished fires when a drop onto a card finishes sliding and says
     * whether it matched.
     */
    public interface MatchListener {
        void onNextItem(WeGoLearnEventObject.LearnItem item);
        void onResult(boolean isRight);
        void onAnimationFinished(boolean isRight);
    }

    public class MatchSlot {
        /**
         * Stays -1 until this slot's button is placed correctly; hasRecording compares it with
         * targetIndex.
         */
        public int placedIndex = -1;
        public int targetIndex = -1;
        /**
         * The button's position at its first touch after a load, used as the target for sliding
         * back.
         */
        public float originX;
        public float originY;
        public float originWidth;
        public float originHeight;
    }
}
