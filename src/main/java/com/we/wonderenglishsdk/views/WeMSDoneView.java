package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shown by the WeSpeak lesson after its last part: close, start again from the first part, exit,
 * or finish. Each button reports its own choice to the listener.
 */
public class WeMSDoneView extends LinearLayout implements View.OnClickListener {
    private Button closeButton, restartButton, exitButton, finishButton;

    private DoneViewListener listener;

    public WeMSDoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        closeButton = addButton(context, "关闭");
        restartButton = addButton(context, "重新开始");
        exitButton = addButton(context, "退出");
        finishButton = addButton(context, "完成");
    }

    private Button addButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == closeButton) {
            listener.onCloseClick();
        } else if (v == restartButton) {
            listener.onRestartClick();
        } else if (v == exitButton) {
            listener.onExitClick();
        } else if (v == finishButton) {
            listener.onFinishClick();
        }
    }

    public void setDoneViewListener(DoneViewListener listener) {
        this.listener = listener;
    }

    public interface DoneViewListener {
        void onCloseClick();

        void onRestartClick();

        void onExitClick();

        void onFinishClick();
    }
}
