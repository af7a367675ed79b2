/*
 * Top navigation bar with a back button, an index row, a cups view, and a right-hand area that
 * shows the English button, a text label or next controls. Taps on back, English, either next
 * control and any index marker go to one NavViewListener, which is checked for null each time.
 * setCupsSize, setEnVisible and setRightText each choose one right-hand mode by hiding the widgets
 * of the others, so the last of these calls decides what is shown.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class WeMSLearnNavView extends RelativeLayout {
    private ImageButton navBack;
    public ImageButton navEn;
    private WeMSLearnIndexsView indexsView;
    private WeGoLearnCupsView cupsView;
    /**
     * This container and navNext both call onNextClick, so a tap on either reports the same next
     * event.
     */
    private RelativeLayout nextBtnContainer;
    private TextView rightText;
    private Button navNext;
    private TextView timeText;
    private NavViewListener listener;
    public WeMSLearnNavView(Context context) {
        this(context,null);
    }

    public WeMSLearnNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSLearnNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.wems_learn_nav,this,true);
        navBack = (ImageButton) findViewById(R.id.nav_back);
        navEn = (ImageButton) findViewById(R.id.nav_en);
        indexsView = (WeMSLearnIndexsView) findViewById(R.id.indexsView);
        cupsView = (WeGoLearnCupsView) findViewById(R.id.cupsView);
        nextBtnContainer = (RelativeLayout) findViewById(R.id.next_btn);
        rightText = (TextView) findViewById(R.id.right_tv);
        navNext = (Button)findViewById(R.id.nav_next);
        timeText = (TextView) findViewById(R.id.time_tv);

        navBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onBackClick();
                }
            }
        });
        navEn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onEnClick();
                }
            }
        });
        navNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onNextClick();
                }
            }
        });
        nextBtnContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onNextClick();
                }
            }
        });

        // Relays marker taps from the index row to this view's listener. The listener is read at
        // tap time, so one set later still gets the taps.
        indexsView.setIndexsViewListener(new WeMSLearnIndexsView.IndexsViewListener() {
            @Override
            public void onIndexClick(int index) {
                if(listener!=null){
                    listener.onIndexClick(index);
                }
            }
        });
    }

    /**
     * Shows the index row, rebuilds it with num markers and marks the first one current; with num
     * 0, no marker is marked.
     */
    public void setIndexSize(int num){
        indexsView.setVisibility(View.VISIBLE);
        indexsView.setIndexsItems(num);
        setIndexCurrent(0);
    }

    public void setIndexCurrent(int index){
        indexsView.setCurrent(index);
    }

    /**
     * Cups mode shows the cups, starts at cup 0, and hides the English button, the right text and
     * both next controls. The index row is left as it is.
     */
    public void setCupsSize(int num){
        cupsView.setVisibility(View.VISIBLE);
        cupsView.setCupsItems(num);
        setCupCurrent(0);
        navEn.setVisibility(GONE);
        rightText.setVisibility(GONE);
        nextBtnContainer.setVisibility(GONE);
        navNext.setVisibility(GONE);
    }

    public void setCupCurrent(int index){
        cupsView.setCurrent(index);
    }

    /**
     * With state false, no right-hand widget stays visible, because the text, next controls and
     * cups are always hidden here.
     */
    public void setEnVisible(boolean state){
        navEn.setVisibility(state?VISIBLE:GONE);
        rightText.setVisibility(GONE);
        nextBtnContainer.setVisibility(GONE);
        navNext.setVisibility(GONE);
        cupsView.setVisibility(GONE);
    }

    /**
     * Text mode: the label takes the place of the English button, the cups and the next controls.
     */
    public void setRightText(String text){
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
        navEn.setVisibility(GONE);
        cupsView.setVisibility(GONE);
        nextBtnContainer.setVisibility(GONE);
        navNext.setVisibility(GONE);
    }

    /**
     * Only updates the label text; its visibility is left to the layout.
     */
    public void setTimeText(String text){
        timeText.setText(text);
    }

    public void setNavViewListener(NavViewListener listener){
        this.listener = listener;
    }

    public interface NavViewListener{
        void onBackClick();
        void onIndexClick(int index);
        void onEnClick();
        void onNextClick();
    }

}
