/*
 * Shows a background picture and up to three tappable bag images, one per option, and reports
 * whether a tapped option is marked correct. showStrings loads the background. showOptionList
 * hides all three slots, then fills and reveals slot i for option i, and keeps in items only the
 * options that got a slot, so an option's position in items matches its slot position. A tap looks
 * up the option by the tapped slot's position and passes its correct flag through reportAnswer to
 * the listener. onBegin and onRecordEnd switch touch interception off, and showOptionList and
 * reportAnswer switch it back on.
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

public class WeDoPrimarySelectSchoolBagView extends WeLearnContentView implements View.OnClickListener {

    /**
     * Options that were given a slot, in slot order; it never holds more than three, since
     * loadBagImage returns null past index 2.
     */
    private List<WeGoLearnEventObject.LearnItem> items;
    private ImageView bottomBgView;
    private ImageView leftBagView;
    private ImageView middleBagView;
    private ImageView rightBagView;

    private Context context;
    private SelectSchoolBagListener viewListener;
    /**
     * Reset to -1 by each showOptionList and read only by the guard in onClick.
     */
    private int selectedIndex;


    public interface SelectSchoolBagListener {
        void onAnswer(boolean correct);
    }

    public WeDoPrimarySelectSchoolBagView(Context context) {
        this(context, null);
    }

    public WeDoPrimarySelectSchoolBagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeDoPrimarySelectSchoolBagView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs,0);
        this.context = context;
        items = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.wedo_select_school_bag,this,true);
        bottomBgView = (ImageView)findViewById(R.id.bg_bottom_iv);
        leftBagView = (ImageView)findViewById(R.id.left_bag_iv);
        middleBagView = (ImageView)findViewById(R.id.middle_bag_iv);
        rightBagView = (ImageView)findViewById(R.id.right_bag_iv);
        leftBagView.setOnClickListener(this);
        middleBagView.setOnClickListener(this);
        rightBagView.setOnClickListener(this);
    }

    @Override
    public void showStrings(List<String> imageUrlList) {
        // Only the first URL is used, and an empty list leaves the background as it was.
        if(imageUrlList.size() > 0){
            Glide.with(this.context).load(imageUrlList.get(0)).into(bottomBgView);
        }
    }


    @Override
    public void showOptionList(List<WeGoLearnEventObject.LearnItem> items, String imageUrl){

        // Touch interception is switched on while the options are rebuilt; onBegin switches it off
        // again.
        setInterceptTouch(true);

        // All slots are hidden first so a round with fewer options leaves no stale bag showing;
        // for example, two options reveal left and middle while right stays hidden.
        leftBagView.setVisibility(GONE);
        middleBagView.setVisibility(GONE);
        rightBagView.setVisibility(GONE);

        this.items.clear();
        this.selectedIndex = -1;
        for(int i=0;i<items.size();i++){
            WeGoLearnEventObject.LearnItem item = items.get(i);
            ImageView itemView = loadBagImage(item, i);
            if(itemView!=null){
                this.items.add(item);
                itemView.setVisibility(VISIBLE);
            }
        }
    }

    public ImageView loadBagImage(WeGoLearnEventObject.LearnItem item, int index){
        if(index ==0){
            // The current drawable is the placeholder and animation is off, so the old picture
            // stays until the new one arrives, without a fade.
            Glide.with(context).load(item.picture).dontAnimate().placeholder(leftBagView.getDrawable()).into(leftBagView);
            return leftBagView;
        }else if(index == 1){
            Glide.with(context).load(item.picture).dontAnimate().placeholder(middleBagView.getDrawable()).into(middleBagView);
            return middleBagView;
        }else if(index == 2){
            Glide.with(context).load(item.picture).dontAnimate().placeholder(rightBagView.getDrawable()).into(rightBagView);
            return rightBagView;
        }else {
            return null;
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

    //correct right
    //wrong wrong
    public void reportAnswer(boolean isCorrect) {
        // With no listener the tap is dropped, and interception is not switched on.
        if(viewListener!=null){
            setInterceptTouch(true);
            viewListener.onAnswer(isCorrect);
        }
    }

    @Override
    public void onClick(View v) {
        // Returns without reporting when selectedIndex is at or past the number of options.
        if(this.selectedIndex >= this.items.size()){//had gone throw this content
            return;
        }
        if(v.getId() == R.id.left_bag_iv){
            // The slot position doubles as the index into items, matching the order in which
            // showOptionList filled the slots.
            reportAnswer(items.get(0).correct);
        }else if(v.getId() == R.id.middle_bag_iv){
            reportAnswer(items.get(1).correct);
        }else if(v.getId() == R.id.right_bag_iv){
            reportAnswer(items.get(2).correct);
        }
    }

    public void setViewListener(SelectSchoolBagListener weViewListener) {
        this.viewListener = weViewListener;
    }
}
