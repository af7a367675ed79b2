/*
 * Text block that clips its content to a set number of lines and shows a toggle row to expand or
 * collapse it. The line limit comes from the showLines attribute (default 3) and is read before
 * layout_magic_text is inflated. setText sets the text inside a posted Runnable, then checks the
 * line count and shows the toggle only when the text overflows. Clicking the toggle switches the
 * line limit between showLines and unlimited and swaps the arrow icon and label.
 */
package com.we.wonderenglishsdk.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.span.SpanTouchMovement;
import com.we.wonderenglishsdk.common.util.EmojiUtil;

public class ExpandTextView extends LinearLayout {
    /**
     * 最大显示行数
     */
    private int showLines;
    /**
     * Stays 0 with the one-argument constructor, which skips readAttributes. A value of 0 turns
     * off clipping in both initViews and setText, so the toggle is never shown by setText.
     */
    private Context context;

    private TextView contentText;
    private LinearLayout plusLayout;
    private TextView plusText;
    private ImageView plusIcon;

    public ExpandTextView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes must be read before initViews, because initViews applies showLines to the
        // content view.
        readAttributes(attrs);
        initViews();
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_magic_text, this);

        contentText = (TextView) findViewById(R.id.contentText);
        if (showLines > 0) {
            contentText.setMaxLines(showLines);
        }

        plusText = (TextView) findViewById(R.id.textPlus);
        plusLayout = (LinearLayout) findViewById(R.id.plus_layout);
        plusIcon = (ImageView) findViewById(R.id.plus_iv);

        plusLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label decides the direction. When it is the label shown in the
                // collapsed state, the text expands to Integer.MAX_VALUE lines and the label
                // switches; any other label collapses the text back to showLines.
                if ("\u5168\u6587".equals(plusText.getText().toString().trim())) {
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    plusIcon.setImageResource(R.drawable.arrow_up_blue);
                    plusText.setText("\u6536\u8d77");
                } else {
                    contentText.setMaxLines(showLines);
                    plusIcon.setImageResource(R.drawable.arrow_down_blue);
                    plusText.setText("\u5168\u6587");
                }
            }
        });
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ExpandTextView, 0, 0);
        try {
            //允许默认显示3行的数据
            showLines = attributes.getInt(R.styleable.ExpandTextView_showLines, 3);
        } finally {
            attributes.recycle();
        }
    }

    /**
     * 设置内容。
     */
    public void setText(final CharSequence contentStr) {

        // Setting the text and checking getLineCount run together in a posted Runnable, so both
        // happen later on the view's message queue. getLineCount counts wrapped lines only once
        // the TextView has a layout, and returns 0 before that.
        contentText.post(new Runnable() {
            @Override
            public void run() {

                contentText.setText(EmojiUtil.buildEmojiText(context, contentStr), TextView.BufferType.SPANNABLE);
                // With showLines 3, five laid-out lines are clipped to three and the toggle
                // appears with its collapsed-state label; three lines or fewer hide the toggle.
                // Each new text resets the toggle to the collapsed state.
                if (showLines > 0 && contentText.getLineCount() > showLines) {
                    //如果超出显示行数，则隐藏超出行数文字
                    contentText.setMaxLines(showLines);
                    plusLayout.setVisibility(VISIBLE);
                    plusText.setText("\u5168\u6587");
                } else {
                    //如果没有超出行数，隐藏展开状态栏
                    plusLayout.setVisibility(GONE);
                }

            }
        });

        // Installed right away on every setText call, not inside the posted Runnable, so it is
        // already in place when the text arrives.
        contentText.setMovementMethod(new SpanTouchMovement(getResources().getColor(R.color.name_selector_color)));

    }
}
