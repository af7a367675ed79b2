/*
 * Movement method for a TextView that handles taps on ClickableSpans. On touch down it finds the
 * span under the finger, selects it and adds a highlight background. On up it calls the span's
 * onClick and clears the highlight and selection; on cancel or other actions it clears the
 * highlight without clicking. clickableSpans and highlightSpan carry state from the down event to
 * the up event on the same instance. Every path hands the event to Touch.onTouchEvent for
 * scrolling.
 */
package com.we.wonderenglishsdk.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;

/**
 * 处理 TextView 中 ClickableSpan 的点击，手指按下时给被点击的文字添加高亮背景
 */
public class SpanTouchMovement extends BaseMovementMethod {

    public final String tag = SpanTouchMovement.class.getSimpleName();
    private boolean enabled = true;

    private static final int transparentColorRes = R.color.transparent; // 背景色，去除高亮前的颜色
    private static final int clickableColorRes = R.color.default_clickable_color; // 高亮色

    private int backgroundColor;
    private int highlightColor;

    public SpanTouchMovement(){
        super();
        backgroundColor = WeApplication.getInstance().getApplicationContext().getResources().getColor(transparentColorRes);
        highlightColor = WeApplication.getInstance().getApplicationContext().getResources().getColor(clickableColorRes);
    }
    /**
     * highlight is a color value, not a resource id.
     */
    public SpanTouchMovement(int highlight){
        super();
        highlightColor = highlight;
        backgroundColor = WeApplication.getInstance().getApplicationContext().getResources().getColor(transparentColorRes);
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private ClickableSpan[] clickableSpans; // 存放手指按下位置的，可点击的文本

    // 当前点击的文字被添加上的背景色 Span
    private BackgroundColorSpan highlightSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts the touch into layout coordinates by subtracting padding and adding scroll.
            // For example, x 120 with left padding 20 and scrollX 0 becomes 100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // The zero-length range returns every span that covers the offset, but only the first
            // one is used.
            clickableSpans = buffer.getSpans(off, off, ClickableSpan.class);
            // 判断手指点到的文字上是否有需要可点击的 Span
            if (clickableSpans.length > 0) {
                setEnabled(false);
                Selection.setSelection(buffer, buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]));
                //给可点击的文字添加背景色，并保存在变量 highlightSpan 中以便在手指离开屏幕时移除
                highlightSpan = new BackgroundColorSpan(highlightColor);
                // EXCLUSIVE_EXCLUSIVE keeps the highlight from growing when text is inserted at
                // its edges.
                buffer.setSpan(highlightSpan, buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                setEnabled(true);
                widget.setBackgroundColor(backgroundColor);
                // Returns early so plain text touches are handled only as scrolling.
                return Touch.onTouchEvent(widget, buffer, event);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (clickableSpans.length > 0) {
                // The click fires on release, and only if the preceding down event landed on a
                // span.
                clickableSpans[0].onClick(widget);
                if (highlightSpan != null) {
                    buffer.removeSpan(highlightSpan);
                }
            }
            Selection.removeSelection(buffer);
            widget.setBackgroundResource(R.color.transparent);
        } else if (action == MotionEvent.ACTION_MOVE) {

        } else {
            // Cancel and other actions remove the highlight without firing a click.
            if (highlightSpan != null) {
                buffer.removeSpan(highlightSpan);
            }

            widget.setBackgroundResource(R.color.transparent);
        }

        return Touch.onTouchEvent(widget, buffer, event);
    }
}
