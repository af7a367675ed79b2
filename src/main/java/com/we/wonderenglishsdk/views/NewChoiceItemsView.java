/*
 * Builds and runs a single-answer choice question, with one NewChoiceItemView per option.
 * setChoices rebuilds the rows and starts with every row disabled and touches intercepted.
 * setInterceptTouch(false) later unblocks them and, for the multipleChoice type, starts a timeout
 * that reports onTimeout unless a row is picked first. A tap on a row cancels the timeout, blocks
 * further touches, tells the listener, disables the other rows and moves the selection.
 * enableAllChoices clears the selection and animates one row trading places with another.
 */
package com.we.wonderenglishsdk.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.model.LearnEventObject;

import java.util.ArrayList;
import java.util.List;

public class NewChoiceItemsView extends LinearLayout {

    /**
     * Selected row as an index into choiceViews: -1 means none chosen, and -2 is set on detach so
     * a pending timeout cannot fire onTimeout.
     */
    int current_index = -1;
    private LinearLayout rootLayout;
    private LinearLayout choicesLayout;
    private OnChoiceItemsListener listener;
    private Context context;
    /**
     * Returned by onInterceptTouchEvent; while true the rows receive no touches at all.
     */
    private boolean depress = false;
    private List<LearnEventObject.ChoiceOption> choiceItems;
    private List<NewChoiceItemView> choiceViews;
    /**
     * Wrong-answer counter kept for the owner; this class only resets it to 0.
     */
    private int wrong=0;
    private String type;
    /**
     * Any message checks the selection; onTimeout is sent only while current_index is still -1,
     * that is, nothing is picked and the view is not detached.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (current_index == -1) {
                if (listener != null) {
                    listener.onTimeout();
                }
            }
        }
    };

    public interface OnChoiceItemsListener {

        void onTimeout();

        void onChoiceSelected(int index);
    }

    public NewChoiceItemsView(Context context) {
        this(context, null);
    }

    public NewChoiceItemsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewChoiceItemsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        this.context = context;
        choiceViews = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.new_choices_layout, this, true);
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        choicesLayout = (LinearLayout) findViewById(R.id.choice_items_linearLayout);
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.log("ChoiceItemsView", "onDetachedFromWindow");
        // Pending timeouts are dropped and current_index is set to -2, so the handler stays silent
        // even if a message still arrives.
        cancelTimeout();
        current_index = -2;
        super.onDetachedFromWindow();
    }

    public void cancelTimeout() {
        handler.removeMessages(1);
    }

    /**
     * choice_type must be non-null. It is stored before the setInterceptTouch calls, which read
     * it. Unknown types skip the styling block but still get rows.
     */
    public void setChoices(List<LearnEventObject.ChoiceOption> items, String choice_type) {
        cancelTimeout();
        type = choice_type;

        // Each known type sets the background and blocks touches. The setDisabled calls reach only
        // rows left from a previous call, since the new rows are disabled one by one in the loop
        // below.
        if (choice_type.equalsIgnoreCase("multipleChoice")) {
            rootLayout.setBackgroundColor(Color.WHITE);
            setInterceptTouch(true);
            setWrong_num(0);
            setDisabled(true);
        } else if (choice_type.equalsIgnoreCase("sr_readings")) {
            rootLayout.setBackgroundColor(Color.WHITE);
            setInterceptTouch(true);
            setDisabled(true);
        } else if (choice_type.equalsIgnoreCase("MTmultipleChoice")) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorMTBg));
            setInterceptTouch(true);
            setWrong_num(0);
            setDisabled(true);
        } else if (choice_type.equalsIgnoreCase("SRmultipleChoice")) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorMTBg));
            setInterceptTouch(true);
            setDisabled(true);
        } else if (choice_type.equalsIgnoreCase("MTmultipleChoices")) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.colorMTBg));
            setInterceptTouch(true);
            setWrong_num(0);
            setDisabled(true);
        }

        // The caller's list is kept by reference, so the selected flags written below change the
        // caller's options.
        choiceItems = items;

        current_index = -1;

        choicesLayout.removeAllViews();
        choiceViews.clear();
        // One params object is shared by all rows, giving each full width and a 10-pixel bottom
        // gap.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 10;

        for (int i = 0; i < items.size(); i++) {
            final LearnEventObject.ChoiceOption option = items.get(i);
            NewChoiceItemView itemView = new NewChoiceItemView(getContext());
            itemView.setDisabled(true);
            itemView.setChoiceListener(new NewChoiceItemView.OnChoiceListener() {
                @Override
                public void onChoiceSelected(int index, boolean selected, int position) {
                    Logger.log("ChoiceItemsView", "onChoiceSeleted:" + index + "," + selected);
                    cancelTimeout();
                    // Indexes beyond the option list are skipped. Indexes here are option.index
                    // values used directly as list positions, so options must be numbered 0 to
                    // size-1 in list order.
                    if (choiceItems.size() > index) {
                        // Blocks further taps on any row until setInterceptTouch(false) is called
                        // again.
                        depress = true;
                        if (listener != null) {
                            listener.onChoiceSelected(index);
                        }
                        //这里是为了保证只有一个地方可以点击,如果出现多个地方可点击,需要检查bug
                        for (int i = 0; i < choiceViews.size(); i++) {
                            NewChoiceItemView view = choiceViews.get(i);
                            if (i == index) {
                                view.setDisabled(false);
                            } else {
                                view.setDisabled(true);
                            }
                        }
                        choiceItems.get(index).selected = selected;
                        if (selected) {

                            // The previous row, if any, is deselected both on screen and in its
                            // option, so only one option stays marked.
                            if (current_index != -1) {
                                if (current_index >= 0) {
                                    NewChoiceItemView last_view = choiceViews.get(current_index);
                                    last_view.setSelected(false);
                                    LearnEventObject.ChoiceOption option = choiceItems.get(last_view.index);
                                    option.selected = false;
                                }
                            }

                            // Stores the list index of the row; later lookups in choiceViews
                            // use this value.
                            current_index = index;
                            Logger.log("ChoiceItemsView", "current_index:" + current_index + ",position:" + index);
                        }

                    }

                }
            });

            choiceViews.add(itemView);
            choicesLayout.addView(itemView, params);
            itemView.setChoiceItem(option);
        }
    }

    /**
     * Selects a row from code, bypassing the tap path and its listener call. index must be
     * non-negative, and indexes at or above the option count are ignored.
     */
    public void setSeletedItem(int index) {
        if (choiceItems.size() > index) {
            choiceItems.get(index).selected = true;
            choiceViews.get(index).setSelected(true);
            if (current_index != -1 && current_index != index) {
                NewChoiceItemView last_view = choiceViews.get(current_index);
                last_view.setSelected(false);
                LearnEventObject.ChoiceOption option = choiceItems.get(last_view.index);
                option.selected = false;
            }
            current_index = index;
        }
    }

    /**
     * Clears the current selection, enables every row and then swaps two rows.
     */
    public void enableAllChoices() {
        for (int i = 0; i < choiceViews.size(); i++) {
            if (current_index != -1) {
                if (choiceViews.size() > current_index) {
                    NewChoiceItemView last_view = choiceViews.get(current_index);
                    last_view.setSelected(false);
                    LearnEventObject.ChoiceOption option = choiceItems.get(last_view.index);
                    option.selected = false;
                }
            }
            NewChoiceItemView view = choiceViews.get(i);
            view.setDisabled(false);
        }
        animateChangeChoice();
    }

    /**
     * Needs current_index >= 0 and at least two rows. Draws a random row until it differs from the
     * current one. If the heights differ, it falls back to the row just above, or to the row just
     * below when the current row is first. Example: three rows, current 0, draw 2 with another
     * height: 0 - 1 is -1, so row 1 is used.
     */
    private int pickNextIndex() {
        int index = (int) (Math.random() * choiceViews.size());
        if (index == current_index) {
            index = pickNextIndex();
        } else {
            NewChoiceItemView curView = choiceViews.get(current_index);
            NewChoiceItemView nextView = choiceViews.get(index);
            if (curView.getHeight() != nextView.getHeight()) {
                // heights differ: swap with a neighbouring item instead
                index = current_index - 1;
                if (index < 0) {
                    index = current_index + 1;
                }
            }
        }
        return index;
    }

    /**
     * With a single row there is nothing to swap, so touches are simply unblocked; the other paths
     * leave depress as it is.
     */
    private void animateChangeChoice() {
        if (choiceViews.size() == 1) {
            // only one item, nothing to swap
            setInterceptTouch(false);
            return;
        }
        // No selection becomes row 0, so pickNextIndex has a valid current row.
        if (current_index < 0) {
            current_index = 0;
        }

        int nextIndex = pickNextIndex();
        final NewChoiceItemView curView = choiceViews.get(current_index);
        final NewChoiceItemView nextView = choiceViews.get(nextIndex);
        // The letters are swapped before moving, so each row shows the letter of the slot it lands
        // in.
        nextView.setView_position(current_index);
        curView.setView_position(nextIndex);

        Logger.log("ChoiceItemsView", "animateChangeChoice cur_index:" + current_index + ",next_index:" + nextIndex);

        final float curViewX = curView.getX();
        final float curViewY = curView.getY();
        final float curViewHeight = curView.getHeight();

        final float destiViewX = nextView.getX();
        final float destiViewY = nextView.getY();
        final float destiViewHeight = nextView.getHeight();

        // calculate the y direction if they not equal height
        float newCurY = curViewY, newNexY = destiViewY;
        // When heights differ, the row going down is placed so its bottom matches the old bottom
        // of the lower slot. Example: current at y 0 with height 100, next at y 200 with height
        // 150: current moves to 200 + 150 - 100 = 250, and next moves to 0.
        if (curViewHeight != destiViewHeight) {
            if (curViewY < destiViewY) {
                newNexY = destiViewY + destiViewHeight - curViewHeight;
            } else {
                newCurY = curViewY + curViewHeight - destiViewHeight;
            }
        }

        // Only the x and y properties change, so the rows keep their order in choicesLayout and in
        // choiceViews; after a swap, a list index no longer matches the screen slot.
        ObjectAnimator animator_cur_x = ObjectAnimator.ofFloat(curView, "x", curView.getX(), destiViewX);
        ObjectAnimator animator_cur_y = ObjectAnimator.ofFloat(curView, "y", curView.getY(), newNexY);

        ObjectAnimator animator_nextX = ObjectAnimator.ofFloat(nextView, "x", nextView.getX(), curViewX);
        ObjectAnimator animator_nextY = ObjectAnimator.ofFloat(nextView, "y", nextView.getY(), newCurY);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator_cur_x, animator_cur_y, animator_nextX, animator_nextY);
        animatorSet.setDuration(500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the selection here means the next animation starts from row 0 unless a
                // row is picked in the meantime.
                current_index = -1;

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

    public int getWrong_num() {
        return wrong;
    }

    public void setWrong_num(int wrong) {
        this.wrong = wrong;
    }

    /**
     * Requires type to have been set by setChoices. Only multipleChoice restarts the timeout, and
     * only when unblocking. The SR types end with depress true whatever was passed, so their rows
     * can only be selected through setSeletedItem.
     */
    public void setInterceptTouch(boolean isIntercept) {
        if (type.equalsIgnoreCase("multipleChoice"))
        {
            cancelTimeout();
            if(!isIntercept){

                // wait_time is taken as seconds: 10 gives a 10000 ms delay. This reads the current
                // user, which must be set.
                handler.sendEmptyMessageDelayed(1, WeApplication.currentUser.wait_time * 1000);
            }
        }
        depress = isIntercept;
        if (!isIntercept) {
            setDisabled(false);
        } else {
            setDisabled(true);
        }

        if (type.equalsIgnoreCase("sr_readings") || type.equalsIgnoreCase("SRmultipleChoice")) {
            depress = true;
        }
    }

    public void setDisabled(boolean isDisabled) {
        for (int i = 0; i < choiceViews.size(); i++) {
            NewChoiceItemView view = choiceViews.get(i);
            view.setDisabled(isDisabled);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return depress;
    }


    public void setChoiceItemsListener(OnChoiceItemsListener listener) {
        this.listener = listener;
    }
}
