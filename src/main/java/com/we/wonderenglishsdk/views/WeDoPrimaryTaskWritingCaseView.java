/*
 * Runs a series of find-the-item turns over up to four fixed slots, each paired with a done image,
 * filled in the order ruler, eraser, painting, pencil. showOptionList loads option i into slot i,
 * shows the used slots and resets the turn counter selectedIndex to -1. Each isPassed call moves
 * to the next option and hands it to the listener's onItem, returning true after the last one. A
 * tap is correct only if the tapped slot holds the current target option. A correct tap replaces
 * the slot with its done image, and every result goes to onAnswer.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.ArrayList;
import java.util.List;

public class WeDoPrimaryTaskWritingCaseView extends WeLearnContentView implements View.OnClickListener {

    /**
     * Options that received a slot, in slot order; a position here equals the index passed to
     * loadItemImages, and it holds at most four.
     */
    private List<WeGoLearnEventObject.LearnItem> items;
    private ImageView bgView;
    private ImageView rulerView;
    private ImageView pencilView;
    private ImageView paintingView;
    private ImageView eraserView;

    /**
     * Each done image stays hidden until its matching slot is tapped correctly.
     */
    private ImageView rulerDoneView;
    private ImageView pencilDoneView;
    private ImageView paintingDoneView;
    private ImageView eraserDoneView;

    private Context context;
    private WritingCaseListener viewListener;
    /**
     * Turn counter: it is -1 after showOptionList and advanced by isPassed, and the option at this
     * position is the current target.
     */
    private int selectedIndex;


    public interface WritingCaseListener {
        void onItem(WeGoLearnEventObject.LearnItem item);
        void onAnswer(boolean correct);
    }

    public WeDoPrimaryTaskWritingCaseView(Context context) {
        this(context, null);
    }

    public WeDoPrimaryTaskWritingCaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeDoPrimaryTaskWritingCaseView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs,0);
        this.context = context;
        items = new ArrayList<>();
        items = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.wedo_task_writing_view,this,true);
        bgView = (ImageView)findViewById(R.id.bg_iv);
        rulerView = (ImageView)findViewById(R.id.ruler_iv);
        pencilView = (ImageView)findViewById(R.id.pencil_iv);
        paintingView = (ImageView)findViewById(R.id.painting_iv);
        eraserView = (ImageView)findViewById(R.id.eraser_iv);

        rulerDoneView = (ImageView)findViewById(R.id.ruler_done_iv);
        pencilDoneView = (ImageView)findViewById(R.id.pencil_done_iv);
        paintingDoneView = (ImageView)findViewById(R.id.painting_done_iv);
        eraserDoneView = (ImageView)findViewById(R.id.eraser_done_iv);

        rulerView.setOnClickListener(this);
        pencilView.setOnClickListener(this);
        paintingView.setOnClickListener(this);
        eraserView.setOnClickListener(this);
    }

    @Override
    public void showStrings(List<String> imageUrlList) {
        // Only the first URL is used, and an empty list keeps the current background.
        if(imageUrlList.size() > 0){
            Glide.with(this.context).load(imageUrlList.get(0)).dontAnimate().placeholder(bgView.getDrawable()).into(bgView);
        }
    }

    @Override
    public void showOptionList(List<WeGoLearnEventObject.LearnItem> items, String question) {

        setInterceptTouch(true);

        // All plain and done images are hidden first, so unused slots stay hidden and done images
        // from the previous round disappear.
        rulerView.setVisibility(GONE);
        pencilView.setVisibility(GONE);
        paintingView.setVisibility(GONE);
        eraserView.setVisibility(GONE);

        rulerDoneView.setVisibility(GONE);
        pencilDoneView.setVisibility(GONE);
        paintingDoneView.setVisibility(GONE);
        eraserDoneView.setVisibility(GONE);

        this.items.clear();
        this.selectedIndex = -1;
        for(int i=0;i<items.size();i++){
            WeGoLearnEventObject.LearnItem item = items.get(i);
            ImageView itemView = loadItemImages(item, i);
            if(itemView!=null){
                this.items.add(item);
                itemView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The slot order differs from the field order: index 1 is the eraser and index 3 the pencil,
     * so with two options the ruler and eraser show while the painting and pencil stay hidden.
     */
    public ImageView loadItemImages(WeGoLearnEventObject.LearnItem item, int index){
        if(index ==0){
            Glide.with(context).load(item.picture).dontAnimate().placeholder(rulerView.getDrawable()).into(rulerView);
            // picture fills the tappable slot and picture_origin its done image; the old drawable
            // is the placeholder, so nothing blanks or fades while loading.
            Glide.with(context).load(item.picture_origin).dontAnimate().placeholder(rulerDoneView.getDrawable()).into(rulerDoneView);
            return rulerView;
        }else if(index == 1){
            Glide.with(context).load(item.picture).dontAnimate().placeholder(eraserView.getDrawable()).into(eraserView);
            Glide.with(context).load(item.picture_origin).dontAnimate().placeholder(eraserDoneView.getDrawable()).into(eraserDoneView);
            return eraserView;
        }else if(index == 2){
            Glide.with(context).load(item.picture).dontAnimate().placeholder(paintingView.getDrawable()).into(paintingView);
            Glide.with(context).load(item.picture_origin).dontAnimate().placeholder(paintingDoneView.getDrawable()).into(paintingDoneView);
            return paintingView;
        }else if(index == 3){
            Glide.with(context).load(item.picture).dontAnimate().placeholder(pencilView.getDrawable()).into(pencilView);
            Glide.with(context).load(item.picture_origin).dontAnimate().placeholder(pencilDoneView.getDrawable()).into(pencilDoneView);
            return pencilView;
        }else {
            return null;
        }
    }

    @Override
    public boolean isPassed() {
        // The counter is incremented before the check, so the first call targets option 0; with
        // four options the fifth call returns true.
        selectedIndex++;
        if(items.size()<=selectedIndex){
            return true;
        }else{
            if(viewListener!=null){
                WeGoLearnEventObject.LearnItem item = items.get(selectedIndex);
                viewListener.onItem(item);
            }
            return false;
        }
    }

    @Override
    public void onRecordEnd() {
        setWrong_num(0);
        setInterceptTouch(false);
    }

    @Override
    public void onBegin(){
        setInterceptTouch(false);
    }

    public boolean isCorrectChoice(ImageView imageView){
        // Finds the target's slot by running loadItemImages again for selectedIndex, which
        // re-issues that slot's two image loads, then compares by identity; for example,
        // selectedIndex 3 matches only the pencil view.
        return loadItemImages(items.get(selectedIndex),selectedIndex)  == imageView;
    }

    //correct right
    //wrong wrong
    public void reportAnswer(boolean isCorrect) {
        if(viewListener!=null){
            // Without a listener nothing is reported, and interception stays as it was.
            setInterceptTouch(true);
            viewListener.onAnswer(isCorrect);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps after the final isPassed call are ignored.
        if(this.selectedIndex >= this.items.size()){//had gone throw this content
            return;
        }
        if(v.getId() == R.id.ruler_iv){
            boolean isCorrectChoice = isCorrectChoice(rulerView);
            // A wrong tap leaves the slot visible and tappable and is only reported.
            if(isCorrectChoice){
                rulerView.setVisibility(GONE);
                rulerDoneView.setVisibility(VISIBLE);
            }
            reportAnswer(isCorrectChoice);
        }else if(v.getId() == R.id.pencil_iv){
            boolean isCorrectChoice = isCorrectChoice(pencilView);
            if(isCorrectChoice){
                pencilView.setVisibility(GONE);
                pencilDoneView.setVisibility(VISIBLE);
            }
            reportAnswer(isCorrectChoice);
        }else if(v.getId() == R.id.painting_iv){
            boolean isCorrectChoice = isCorrectChoice(paintingView);
            if(isCorrectChoice){
                paintingView.setVisibility(GONE);
                paintingDoneView.setVisibility(VISIBLE);
            }
            reportAnswer(isCorrectChoice);
        }else if(v.getId() == R.id.eraser_iv){
            boolean isCorrectChoice = isCorrectChoice(eraserView);
            if(isCorrectChoice){
                eraserView.setVisibility(GONE);
                eraserDoneView.setVisibility(VISIBLE);
            }
            reportAnswer(isCorrectChoice);
        }
    }

    public void setViewListener(WritingCaseListener weViewListener) {
        this.viewListener = weViewListener;
    }
}
