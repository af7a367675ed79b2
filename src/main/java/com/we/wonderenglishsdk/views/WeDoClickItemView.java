/*
 * Displays one tappable learn item row with a text label and a background panel. bind supplies the
 * text and the position and item that a tap reports. updateBackground reflects whether the item is
 * added and chooses between two background drawables. Taps reach the ClickListener only after
 * setViewListener has been called.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

public class WeDoClickItemView extends RelativeLayout {

    private TextView itemText;
    private RelativeLayout backView;
    private RelativeLayout rootLayout;
    private ImageView micIcon;
    private Context context;
    private int position;
    private WeGoLearnEventObject.LearnItem item;
    private ClickListener clickListener;

    public WeDoClickItemView(Context context) {
        this(context, null);
    }

    public WeDoClickItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.wedo_clickitem_view, this, true);

        rootLayout = findViewById(R.id.root_layout);
        backView = findViewById(R.id.backview);
        itemText = findViewById(R.id.item_tv);
        micIcon = findViewById(R.id.mic_iv);

        // The row marks itself selected only when a listener is set, and reports the item that
        // bind() gave it.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    setSelected(true);
                    clickListener.onItemClick(item, position);
                }
            }
        });
    }

    public WeDoClickItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stores the position and item that the click handler reports later.
     */
    public void bind(String content, int pos, WeGoLearnEventObject.LearnItem learnItem){
        itemText.setText(content);
        position = pos;
        item = learnItem;
    }

    /**
     * isAdded sets the panel's selected state, and isCurrent chooses between the normal and the
     * error background drawable.
     */
    public void updateBackground(boolean isAdded, boolean isCurrent){
        backView.setSelected(isAdded);
        if(isCurrent){
            backView.setBackgroundResource(R.drawable.wedo_item_bg);
        } else {
            backView.setBackgroundResource(R.drawable.wedo_item_error_bg);
        }
    }

    public void setViewListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public interface ClickListener {
        void onItemClick(WeGoLearnEventObject.LearnItem itemData, int pos);
    }
}
