/*
 * Displays one repetition line with a translucent mask that is stretched to the row's height after
 * its first layout pass. setCurrent hides the mask for the active row and shows it otherwise. Text
 * can be set as plain text or parsed as HTML for marked-up results.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class SRRepetitionView extends LinearLayout {
    public SRRepetitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.sr_repetition_layout, this, true);

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        textView = (TextView) findViewById(R.id.sr_repetition_text);
        alphaView = (RelativeLayout) findViewById(R.id.repeat_alpha_view);

        // The listener removes itself on its first call, so the mask height is set only once.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams layParams = alphaView.getLayoutParams();
                layParams.height = rootLayout.getHeight();
                alphaView.setLayoutParams(layParams);
            }
        });
    }

    public SRRepetitionView(Context context) {
        this(context, null);
    }

    public SRRepetitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeLayout rootLayout;
    private TextView textView;
    private RelativeLayout alphaView;

    public void setRepetitionText(String strText) {
        textView.setText(strText);
    }

    /**
     * Parses the string as HTML, so markup in a result string is shown as styled text rather than
     * as tags.
     */
    public void setRepetitionResultText(String text){
        textView.setText(Html.fromHtml(text));
    }

    public void setCurrent(boolean isCurrent){
        alphaView.setVisibility(isCurrent ? GONE : VISIBLE);
    }
}
