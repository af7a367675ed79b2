/*
 * Presents the options in shuffled order in a drag grid and, when asked, checks whether the player
 * has put them back in the order they arrived. showOptionList stamps each option with its original
 * position in index, shuffles the options and refills the list the grid adapter was built on.
 * hasRecording then tells the listener whether every option sits at its original position.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.adapter.SortPictureAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;
import com.we.wonderenglishsdk.widgets.DragGridView;

import java.util.ArrayList;
import java.util.List;

public class WeDoPrimaryTaskSortView extends WeLearnContentView{

    private List<WeGoLearnEventObject.LearnItem> items;

    private Context context;
    private TaskSortListener viewListener;
    private DragGridView gridView;
    private SortPictureAdapter adapter;


    public interface TaskSortListener {
        void onOrderChecked(boolean correct);
    }

    public WeDoPrimaryTaskSortView(Context context) {
        this(context, null);
    }

    public WeDoPrimaryTaskSortView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeDoPrimaryTaskSortView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs,0);
        this.context = context;
        items = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.wedo_task_sort_view,this,true);
        gridView = (DragGridView) findViewById(R.id.dragGridView);
        // The adapter is built on this view's items list, which showOptionList refills in place
        // instead of replacing.
        adapter = new SortPictureAdapter(context, items);
        gridView.setAdapter(adapter);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void showOptionList(List<WeGoLearnEventObject.LearnItem> items, String questionKey){
        // A repeat call with the same key, compared ignoring case, keeps the current arrangement
        // instead of reshuffling.
        if(this.answer.equalsIgnoreCase(questionKey)){
            return;
        }
        this.answer = questionKey;
        setInterceptTouch(true);
        this.items.clear();

        for(int i=0;i<items.size();i++) {
            WeGoLearnEventObject.LearnItem item = items.get(i);
            // The position is written onto the caller's item objects, so the original order
            // survives the shuffle.
            item.index = i;//make a mark on the item
        }

        List<WeGoLearnEventObject.LearnItem> shuffleItems = Global.shuffle(items);
        this.items.addAll(shuffleItems);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRecordEnd() {
        setInterceptTouch(false);
    }

    //correct right
    //wrong wrong
    @Override
    public boolean hasRecording() {
        boolean isCorrect = true;
        for(int i=0;i<items.size();i++){
            // The check stops at the first misplaced option; for example, indices 0, 2, 1 fail at
            // position 1. An empty list counts as correct.
            if(items.get(i).index!=i){
                isCorrect = false;
                break;
            }
        }
        if(viewListener!=null){
            viewListener.onOrderChecked(isCorrect);
        }
        // Returns true whatever the order; the result reaches only the listener.
        return true;
    }

    public void setViewListener(TaskSortListener weViewListener) {
        this.viewListener = weViewListener;
    }
}
