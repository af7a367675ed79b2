package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.we.wonderenglishsdk.R;

/**
 * The download progress overlay of the WeTalk lesson screens: WeGoDownloadView's bar, with the
 * back tap handed straight to the screen, which asks for itself whether to cancel.
 */
public class DownloadView extends WeGoDownloadView {
    private DownListener downListener;

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViewById(R.id.back_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downListener != null) {
                    downListener.onDownClick();
                }
            }
        });
    }

    public void setDownListener(DownListener listener) {
        this.downListener = listener;
    }

    public interface DownListener {
        void onDownClick();
    }
}
