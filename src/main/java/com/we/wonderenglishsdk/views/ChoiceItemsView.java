/*
 * Builds a vertical list of ChoiceItemView rows from ChoiceOptions and keeps at most one row
 * selected. setItems rebuilds the rows in a locked, dimmed state, and a later
 * setInterceptTouch(false) unlocks them; for MT choice types it also arms a timeout of the current
 * user's wait_time in seconds. A row tap cancels the timeout, locks touches again, reports the
 * index to the ChoiceItemsListener and deselects the row picked before. The timeout reports only
 * if nothing was picked, and detaching from the window cancels it.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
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

public class ChoiceItemsView extends LinearLayout {

    private LinearLayout rootLayout;
    private LinearLayout itemsLayout;

    private Context context;
    private List<ChoiceItemView> itemViews;
    private List<LearnEventObject.ChoiceOption> items;
    /**
     * Index of the selected row: -1 while nothing is picked, and -2 after detaching, so a pending
     * timeout no longer reports.
     */
    int current_index = -1;
    private boolean interceptTouch = false;
    private String questionType;
    private ChoiceItemsListener listener;
    // 等待时间内没有选择任何选项时通知超时
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A pick moves current_index to a row index and detaching moves it to -2, and either
            // state suppresses onTimeout.
            if(current_index == -1 && listener != null) listener.onTimeout();
        }
    };

    public ChoiceItemsView(Context context) {
        this(context, null);
    }

    public ChoiceItemsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChoiceItemsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        this.context = context;
        itemViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.choice_items_layout, this, true);
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        itemsLayout = (LinearLayout) findViewById(R.id.choice_items_linearLayout);

    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.log("ChoiceItemsView", "onDetachedFromWindow");
        // Removing the pending message and moving current_index to -2 together keep a delayed
        // timeout from reaching the listener after the view leaves the window.
        cancelTimeout();
        current_index = -2;
        super.onDetachedFromWindow();
    }

    /**
     * questionType must be stored before setInterceptTouch runs, because that method compares it.
     * With intercept true no timer starts here, so the caller must call setInterceptTouch(false)
     * later to unlock the rows. setDisabled(true) here runs on the old rows before they are
     * cleared, so each new row is disabled on its own below.
     */
    public void setItems(List<LearnEventObject.ChoiceOption> choiceOptions, String question_type) {
        cancelTimeout();
        this.questionType = question_type;
        setInterceptTouch(true);
        setDisabled(true);
        items = choiceOptions;
        current_index = -1;
        itemsLayout.removeAllViews();
        itemViews.clear();

        // One LayoutParams object is shared by every row: full width, content height and a 10 px
        // bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 10;
        for(int i=0; i<choiceOptions.size(); i++)
        {
            final LearnEventObject.ChoiceOption item = choiceOptions.get(i);
            ChoiceItemView itemView = new ChoiceItemView(getContext());
            itemView.setDisabled(true);
            itemView.setChoiceListener(new ChoiceItemView.ChoiceSelectionListener() {
                @Override
                public void onChoiceSelected(int position, boolean selected, int view_position) {
                    Logger.log("ChoiceItemsView", "onChoiceSeleted:"+position+","+selected);
                    cancelTimeout();
                    // position comes from the option's own index field, so this guard drops
                    // indices past the end of the list, and the option is looked up by that index.
                    if(items.size()>position) {
                        setInterceptTouch(true);
                        if(listener != null) listener.onItemSelected(position);
                        items.get(position).selected = selected;
                        if (selected) {
                            // The -1 check skips the first pick, and the >= 0 check skips the
                            // detached -2 state; otherwise the earlier row is deselected and its
                            // option flag is cleared.
                            if (current_index != -1) {
                                if (current_index >= 0) {
                                    ChoiceItemView itemView = itemViews.get(current_index);
                                    itemView.setSelected(false);
                                    items.get(itemView.position).selected = false;
                                }
                            }
                            current_index = view_position;
                            Logger.log("ChoiceItemsView", "current_index:" + current_index + ",position:" + position);
                        }
                    }
                }
            });
            itemViews.add(itemView);
            itemsLayout.addView(itemView, params);
            itemView.setChoiceItem(item);
        }
    }

    /**
     * Only message 1 is ever posted, so removing it cancels any pending timeout.
     */
    public void cancelTimeout() {
        timeoutHandler.removeMessages(1);
    }

    /**
     * false unlocks touches and removes the overlays, and for "MTmultipleChoice" or
     * "MTmultipleChoices" it restarts the timer; for example, a wait_time of 10 posts message 1
     * after 10000 ms. The last line forces the lock back on for "sr_readings" and
     * "SRmultipleChoice", so those rows never get touches through this view. questionType must
     * already be set by setItems.
     */
    public void setInterceptTouch(boolean intercept) {
        this.interceptTouch = intercept;
        if(!intercept) {
            setDisabled(false);
            if (questionType.equalsIgnoreCase("MTmultipleChoice") || questionType.equalsIgnoreCase("MTmultipleChoices")) {
                cancelTimeout();
                timeoutHandler.sendEmptyMessageDelayed(1, WeApplication.currentUser.wait_time*1000);
            }
        }
        if(questionType.equalsIgnoreCase("sr_readings") || questionType.equalsIgnoreCase("SRmultipleChoice")) interceptTouch = true;
    }

    public void setDisabled(boolean disabled) {
        for(int i=0; i<itemViews.size(); i++) {
            ChoiceItemView chiv = itemViews.get(i);
            chiv.setDisabled(disabled);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouch;
    }

    /**
     * 一个回调接口，把这个View（ChoiceItemsView）的事件传递给外部
     */
    public interface ChoiceItemsListener {
        void onTimeout();
        void onItemSelected(int position);
    }

    /*
     * 这个方法的作用就是实现自定义监听事件
     */
    public void setChoiceItemsListener(ChoiceItemsListener listener) {
        this.listener = listener;
    }
}
