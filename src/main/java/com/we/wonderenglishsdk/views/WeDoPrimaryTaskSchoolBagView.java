/*
 * Runs a series of find-the-item turns over up to four fixed slots (folder, book, notebook,
 * pencilcase), each paired with a done image. showOptionList loads option i into slot i and its
 * done image, shows the filled slots and resets the turn counter selectedIndex to -1. Each
 * isPassed call advances to the next option and hands it to the listener's onItem, returning true
 * once every option has had a turn. A tap is correct only when the tapped slot is the one the
 * current option was loaded into. A correct tap swaps the slot for its done image, and every
 * result goes to onAnswer.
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

public class WeDoPrimaryTaskSchoolBagView extends WeLearnContentView implements View.OnClickListener {

    /**
     * Options that were given a slot, in slot order, so an option's position here is also its slot
     * index; it holds at most four.
     */
    private List<WeGoLearnEventObject.LearnItem> items;
    private ImageView topBgView;
    /**
     * Background images: the bottom one takes the first URL from showStrings and the top one the
     * second.
     */
    private ImageView bottomBgView;
    private ImageView folderView;
    private ImageView bookView;
    private ImageView notebookView;
    private ImageView pencilcaseView;

    /**
     * Done images stay hidden until their slot is tapped correctly, when they replace the plain
     * image.
     */
    private ImageView folderDoneView;
    private ImageView bookDoneView;
    private ImageView notebookDoneView;
    private ImageView pencilcaseDoneView;

    private Context context;
    private TaskSchoolBagListener viewListener;
    /**
     * Turn counter: it is -1 after showOptionList and moves one step per isPassed call, and the
     * option at this position is the one the player must find.
     */
    private int selectedIndex;


    public interface TaskSchoolBagListener {
        void onItem(WeGoLearnEventObject.LearnItem item);
        void onAnswer(boolean correct);
    }

    public WeDoPrimaryTaskSchoolBagView(Context context) {
        this(context, null);
    }

    public WeDoPrimaryTaskSchoolBagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeDoPrimaryTaskSchoolBagView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs,0);
        this.context = context;
        items = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.wedo_task_school_bag,this,true);
        bottomBgView = (ImageView)findViewById(R.id.bg_bottom_iv);
        topBgView = (ImageView)findViewById(R.id.bg_top_iv);
        folderView = (ImageView)findViewById(R.id.folder_iv);
        bookView = (ImageView)findViewById(R.id.book_iv);
        notebookView = (ImageView)findViewById(R.id.notebook_iv);
        pencilcaseView = (ImageView)findViewById(R.id.pencilcase_iv);

        folderDoneView = (ImageView)findViewById(R.id.folder_done_iv);
        bookDoneView = (ImageView)findViewById(R.id.book_done_iv);
        notebookDoneView = (ImageView)findViewById(R.id.notebook_done_iv);
        pencilcaseDoneView = (ImageView)findViewById(R.id.pencilcase_done_iv);

        folderView.setOnClickListener(this);
        bookView.setOnClickListener(this);
        notebookView.setOnClickListener(this);
        pencilcaseView.setOnClickListener(this);
    }

    @Override
    public void showStrings(List<String> imageUrlList) {
        if(imageUrlList.size() > 0){
            Glide.with(this.context).load(imageUrlList.get(0)).dontAnimate().placeholder(bottomBgView.getDrawable()).into(bottomBgView);
        }
        // Each background loads only when its URL exists, so a one-entry list leaves the top image
        // untouched.
        if(imageUrlList.size() > 1){
            Glide.with(this.context).load(imageUrlList.get(1)).dontAnimate().placeholder(topBgView.getDrawable()).into(topBgView);
        }
    }


    @Override
    public void showOptionList(List<WeGoLearnEventObject.LearnItem> items, String question) {

        setInterceptTouch(true);

        // Every plain and done image is hidden before loading, so slots unused this round stay
        // hidden and done images from a previous round are cleared.
        folderView.setVisibility(GONE);
        bookView.setVisibility(GONE);
        notebookView.setVisibility(GONE);
        pencilcaseView.setVisibility(GONE);

        folderDoneView.setVisibility(GONE);
        bookDoneView.setVisibility(GONE);
        notebookDoneView.setVisibility(GONE);
        pencilcaseDoneView.setVisibility(GONE);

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

    public ImageView loadItemImages(WeGoLearnEventObject.LearnItem item, int index){
        if(index ==0){
            Glide.with(context).load(item.picture).dontAnimate().placeholder(folderView.getDrawable()).into(folderView);
            // picture goes into the tappable slot and picture_origin into its done image, loaded
            // together so a correct tap can reveal the matching done image.
            Glide.with(context).load(item.picture_origin).dontAnimate().placeholder(folderDoneView.getDrawable()).into(folderDoneView);
            return folderView;
        }else if(index == 1){
            Glide.with(context).load(item.picture).dontAnimate().placeholder(bookView.getDrawable()).into(bookView);
            Glide.with(context).load(item.picture_origin).dontAnimate().placeholder(bookDoneView.getDrawable()).into(bookDoneView);
            return bookView;
        }else if(index == 2){
            Glide.with(context).load(item.picture).dontAnimate().placeholder(notebookView.getDrawable()).into(notebookView);
            Glide.with(context).load(item.picture_origin).dontAnimate().placeholder(notebookDoneView.getDrawable()).into(notebookDoneView);
            return notebookView;
        }else if(index == 3){
            Glide.with(context).load(item.picture).dontAnimate().placeholder(pencilcaseView.getDrawable()).into(pencilcaseView);
            Glide.with(context).load(item.picture_origin).dontAnimate().placeholder(pencilcaseDoneView.getDrawable()).into(pencilcaseDoneView);
            return pencilcaseView;
        }else {
            return null;
        }
    }

    @Override
    public boolean isPassed() {
        // The counter advances before the check, so the first call after showOptionList moves from
        // -1 to 0; with three options the calls target 0, 1 and 2, and the fourth call returns
        // true.
        selectedIndex++;
        if(items.size()<=selectedIndex){
            return true;
        }else{
            if(viewListener!=null){
                WeGoLearnEventObject.LearnItem item = items.get(selectedIndex);
                // The listener learns the new target option here; the view itself does not mark
                // which slot it is.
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
        // Maps the current target's position to its slot by calling loadItemImages again, which
        // also re-issues both image loads for that slot, then compares by identity; for example,
        // with selectedIndex 2 only the notebook view matches.
        return loadItemImages(items.get(selectedIndex),selectedIndex)  == imageView;
    }

    //correct right
    //wrong wrong
    public void reportAnswer(boolean isCorrect) {
        if(viewListener!=null){
            // Touch interception goes back on after each reported tap, until onBegin or
            // onRecordEnd switches it off.
            setInterceptTouch(true);
            viewListener.onAnswer(isCorrect);
        }
    }

    @Override
    public void onClick(View v) {
        // Once isPassed has run past the last option, taps are ignored.
        if(this.selectedIndex >= this.items.size()){//had gone throw this content
            return;
        }
        if(v.getId() == R.id.folder_iv){
            boolean isCorrectChoice = isCorrectChoice(folderView);
            if(isCorrectChoice){
                // Only a correct tap swaps the image; a wrong tap leaves the slot tappable and is
                // still reported.
                folderView.setVisibility(GONE);
                folderDoneView.setVisibility(VISIBLE);
            }
            reportAnswer(isCorrectChoice);
        }else if(v.getId() == R.id.book_iv){
            boolean isCorrectChoice = isCorrectChoice(bookView);
            if(isCorrectChoice){
                bookView.setVisibility(GONE);
                bookDoneView.setVisibility(VISIBLE);
            }
            reportAnswer(isCorrectChoice);
        }else if(v.getId() == R.id.notebook_iv){
            boolean isCorrectChoice = isCorrectChoice(notebookView);
            if(isCorrectChoice){
                notebookView.setVisibility(GONE);
                notebookDoneView.setVisibility(VISIBLE);
            }
            reportAnswer(isCorrectChoice);
        }else if(v.getId() == R.id.pencilcase_iv){
            boolean isCorrectChoice = isCorrectChoice(pencilcaseView);
            if(isCorrectChoice){
                pencilcaseView.setVisibility(GONE);
                pencilcaseDoneView.setVisibility(VISIBLE);
            }
            reportAnswer(isCorrectChoice);
        }
    }

    public void setViewListener(TaskSchoolBagListener weViewListener) {
        this.viewListener = weViewListener;
    }
}
