/*
 * Shows a download progress bar with a percent label and lets the user cancel through a confirm
 * dialog. The fill image's width is the bar's measured width times the progress fraction, so the
 * bar must have been laid out first. Cancelling notifies DownloadListener, hides the view and
 * resets the bar.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.util.DialogUtil;

public class WeGoDownloadView extends RelativeLayout {
    private View rootView;
    private View backView;
    TextView percentText;
    RelativeLayout progressBack;
    ImageView progressImage;

    /**
     * Width of progressBack, refreshed on every global layout; it is 0 before the first layout,
     * which makes the fill 0 wide.
     */
    int progressWidth = 0;
    /**
     * Highest progress applied so far; setProgress only moves it up.
     */
    private int progress = 0;
    Context context;

    private DownloadListener listener;

    public WeGoDownloadView(Context context) {
        this(context, null);
    }
    public WeGoDownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;

        rootView = LayoutInflater.from(context).inflate(R.layout.wego_download_view, this, true);

        backView = findViewById(R.id.back_view);
        percentText = (TextView)findViewById(R.id.percent_tv);
        progressBack = (RelativeLayout)findViewById(R.id.progress_back);
        progressImage = (ImageView)findViewById(R.id.progress_iv);

        ViewTreeObserver vto = progressBack.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                progressWidth = progressBack.getMeasuredWidth();
            }
        });

        // An empty listener still makes the bar clickable, so taps on it are consumed there.
        progressBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.showAskDialog(WeGoDownloadView.this.context, "是否取消下载?", null, "确认", "取消", new DialogUtil.DialogCallback() {
                    @Override
                    public void onResult(int which) {
                        // Only result 1 cancels; any other result keeps the download going.
                        if (which == 1) {
                            cancel();
                        }
                    }
                }, true);
            }
        });
    }

    /**
     * Without a listener, cancel does nothing and the view stays visible. rootView is this view
     * itself, because inflate attached the layout to it.
     */
    void cancel() {
        if (listener != null) {
            listener.onCancel();

            rootView.setVisibility(View.GONE);
            reset();
        }
    }

    /**
     * Percents not above the stored progress are ignored. The fill has a floor of 10 while the
     * label shows the raw value: from 0, percent 5 stores 10 and shows 5%, and a later 8 is then
     * ignored. With progressWidth 400, percent 50 gives a 200 px fill.
     */
    public void setProgress(int percent) {
        if (progress >= percent) return;

        progress = percent;

        if (progress < 10) progress = 10;
        LayoutParams params = (LayoutParams)progressImage.getLayoutParams();
        params.width = (int)((progress / 100.0f) * progressWidth);
        progressImage.setLayoutParams(params);

        percentText.setText(percent + "%");
    }

    /**
     * Clears the fill to zero width and the label to 0%, so setProgress accepts low values again.
     */
    public void reset() {
        progress = 0;
        LayoutParams params = (LayoutParams)progressImage.getLayoutParams();
        params.width = (int)((progress / 100.0f) * progressWidth);
        progressImage.setLayoutParams(params);

        percentText.setText(progress + "%");
    }

    //监听
    public void setViewListener(DownloadListener listener) {
        this.listener = listener;
    }

    public interface DownloadListener {
        void onCancel();
    }
}
