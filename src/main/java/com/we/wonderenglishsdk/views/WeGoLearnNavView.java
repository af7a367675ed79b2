/*
 * Top navigation bar of a learning screen, with a back button, an en button, a next area, a
 * numbered index row and a cup row. Taps on the buttons and the index row are relayed to one
 * NavViewListener. The set methods pass sizes and positions down to the child WeGoLearnIndexsView
 * and WeGoLearnCupsView. Each size setter must be called before the matching current setter,
 * because a child holds items only after it has been built.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.R;

public class WeGoLearnNavView extends RelativeLayout {

    private NavViewListener listener;

    private ImageButton backButton;
    public ImageButton enButton;
    /**
     * Child rows declared in the inflated layout; each is forced to VISIBLE when its size is set.
     */
    private WeGoLearnIndexsView indexsView;
    private WeGoLearnCupsView cupsView;
    private RelativeLayout nextButton;


    public WeGoLearnNavView(Context context) {
        this(context, null);
    }

    public WeGoLearnNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public WeGoLearnNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.wego_learn_nav, this, true);

        backButton = (ImageButton)findViewById(R.id.nav_back);
        enButton = (ImageButton)findViewById(R.id.nav_en);
        indexsView = (WeGoLearnIndexsView)findViewById(R.id.indexsView);
        cupsView = (WeGoLearnCupsView)findViewById(R.id.cupsView);
        nextButton = (RelativeLayout)findViewById(R.id.next_btn);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onBackClick();
                }
            }
        });

        enButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onEnClick();
                }
            }
        });

        // Taps on the next area are reported through onEnClick, the same callback the en button
        // uses.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onEnClick();
                }
            }
        });

        // Turns the child row's zero-based index tap into onIndexSelected on this view's listener.
        indexsView.setIndexsViewListener(new WeGoLearnIndexsView.IndexClickListener() {
            @Override
            public void onIndexClick(int index) {
                if(listener != null){
                    listener.onIndexSelected(index);
                }
            }
        });
    }

    /**
     * Rebuilds the index row and highlights the first item, so setIndexSize(5) shows 1 to 5 with 1
     * current.
     */
    public void setIndexSize(int size){
        indexsView.setVisibility(VISIBLE);
        indexsView.setIndexsItems(size);
        setIndexCurrent(0);
    }

    public void setIndexCurrent(int index){
        indexsView.setCurrent(index);
    }


    public void setCupsSize(int size){
        cupsView.setVisibility(VISIBLE);
        cupsView.setCupsItems(size);
        // With index 0 the cup row's loop selects nothing, so a freshly built row starts with no
        // cups earned.
        setCupCurrent(0);
    }

    public void setCupCurrent(int index){
        cupsView.setCurrent(index);
    }

    public interface NavViewListener{
        void onBackClick();
        void onIndexSelected(int index);
        void onEnClick();
    }

    public void setNavViewListener(NavViewListener listener){
        this.listener = listener;
    }

}
