/*
 * End-of-task panel with a settable background image and two buttons, retry and back. Taps on
 * either button are reported to a FinishListener as an integer result code.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.we.wonderenglishsdk.R;

public class WeTaskFinishView extends RelativeLayout implements View.OnClickListener {
    private Context context;

    //UI
    private ImageView bgImage;
    private Button retryButton, backButton;

    private FinishListener listener;

    public WeTaskFinishView(Context context) {
        this(context, null);
    }

    public WeTaskFinishView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeTaskFinishView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.we_taskfinish_view, this, true);

        bgImage = findViewById(R.id.bg_iv);
        retryButton = findViewById(R.id.retryButton);
        backButton = findViewById(R.id.backButton);

        retryButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    /**
     * Takes a drawable resource ID and shows it in the background image.
     */
    public void setBgResource(int resId){
        bgImage.setImageResource(resId);
    }

    /**
     * Retry sends result 0 and back sends result 1; with no listener set, taps do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.retryButton){
            if (listener != null){
                listener.onResult(0);
            }
        } else if (v.getId() == R.id.backButton){
            if (listener != null){
                listener.onResult(1);
            }
        }
    }

    public void setViewListener(FinishListener listener) {
        this.listener = listener;
    }

    public interface FinishListener{
        void onResult(int result);
    }
}
