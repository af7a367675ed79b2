/*
 * Draws a vertical, drag-to-scroll picker that shows one centred, emphasised string with the other
 * strings above and below it, scaled and faded by their distance from the centre. Touch moves
 * change moveOffset and rotate the list whenever the drag passes half a row. On release, a Timer
 * task fires every 10 ms and posts to a Handler, which eases moveOffset back to zero and then
 * reports the centred string to the listener. The selected slot stays fixed at selectedIndex while
 * the list contents rotate underneath it.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {
    public interface OnSelectListener {
        void onSelect(String text);

        void onCenterClick();
    }

    /**
     * Kept by reference from setData and rotated in place by shiftUp/shiftDown, so the caller's
     * list changes order as the user scrolls.
     */
    private List<String> items;
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private int textColor = 0xfead00;
    private float maxTextSize = 36;
    private float minTextSize = 30;
    private float maxAlpha = 255;
    private float minAlpha = 120;
    private OnSelectListener listener;
    /**
     * Index of the centred slot; it does not move while scrolling, because the list is rotated
     * under it instead.
     */
    private int selectedIndex;
    private Timer timer;
    private ScrollTask scrollTask;
    /**
     * Pixel displacement of every row from its rest position; kept within about ±39 px (half of 30
     * × 2.6) by onTouchMove, and eased back to 0 by the handler.
     */
    private float moveOffset = 0;
    private float lastY;
    /**
     * Gates onDraw so nothing is drawn before onMeasure has filled in viewWidth and viewHeight.
     */
    private boolean measured = false;

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void notifySelected() {

        if (listener != null)
            listener.onSelect(items.get(selectedIndex));
    }

    /**
     * Centres the middle entry: 5 strings give selectedIndex 2, and 4 strings also give 2.
     */
    public void setData(List<String> strings) {
        items = strings;
        selectedIndex = strings.size() / 2;
        invalidate();
    }

    /**
     * Only stores the index, so the change shows at the next redraw.
     */
    public void setSelected(int index) {
        selectedIndex = index;
    }

    /**
     * Moves the first string to the end, so each string moves up one slot and the one after the
     * old centre becomes centred.
     */
    private void shiftUp() {
        String topItem = items.get(0);
        items.remove(0);
        items.add(topItem);
    }

    private void shiftDown() {
        String bottomItem = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, bottomItem);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = this.getMeasuredHeight();
        viewWidth = this.getMeasuredWidth();
        measured = true;
        invalidate();
    }

    /**
     * Posts an empty message on every tick, so the easing in handleMessage runs on the Handler's
     * thread rather than on the Timer thread.
     */
    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        timer = new Timer();
        items = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
            if (scrollTask != null) {
                scrollTask = new ScrollTask(handler);
                timer.schedule(scrollTask, 0, 10);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!measured)
            return;

        drawItems(canvas);
    }

    private void drawItems(Canvas canvas) {
        //center
        {
            // Scale falls from 1 at the centre to 0 at a quarter of the view height away, so text
            // size runs 30 to 36 and alpha runs 120 to 255.
            float scale = calcScale(viewHeight / 4f, moveOffset);
            float textSize = minTextSize + (maxTextSize - minTextSize) * scale;

            paint.setTextSize(textSize);
            paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));

            float x = (float) (viewWidth / 2.0);
            float y = (float) (viewHeight / 2.0 + moveOffset);

            Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
            // Subtracting the midpoint of the font's top and bottom places the text's vertical
            // centre on y rather than its baseline.
            float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
            canvas.drawText(items.get(selectedIndex), x, baseline, paint);
        }
        //up
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        //down
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    /**
     * multiplier is -1 for rows above and +1 for rows below; both y formulas reduce to centre ±
     * 78·i + moveOffset, so every row shifts with the drag. Example with viewHeight 400 and i = 1
     * at rest: offset 78, scale = 1 - (78/100)² ≈ 0.39, text size ≈ 32.3, alpha ≈ 172.
     */
    private void drawItem(Canvas canvas, int i, int multiplier) {
        float baseOffset = minTextSize * 2.6f * i;
        float offset = baseOffset + moveOffset * multiplier;
        float scale = calcScale(viewHeight / 4f, offset);
        float textSize = minTextSize + (maxTextSize - minTextSize) * scale;

        paint.setTextSize(textSize);
        // Clears the fake-bold and anti-alias flags that the centre row set on the shared paint.
        paint.setFlags(0);
        paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + multiplier * offset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + (i * multiplier)), x, baseline, paint);
    }

    /**
     * Returns 1 - (offset/maxOffset)² clamped at 0, so rows at or beyond maxOffset get the
     * smallest size and alpha.
     */
    private float calcScale(float maxOffset, float offset) {
        float scale = (float) (1 - Math.pow(offset / maxOffset, 2));
        return scale < 0 ? 0 : scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
        }
        // Always consumes the event, so this view keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    private void onTouchDown(MotionEvent e) {
        // Stops any easing in progress so the finger takes over from the current offset.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastY = e.getY();
    }

    /**
     * Rotates the list once moveOffset passes half a row (39 px) and subtracts a full row, keeping
     * the picture continuous. Example: offset 45 shifts down and becomes 45 − 78 = −33.
     */
    private void onTouchMove(MotionEvent e) {
        moveOffset += e.getY() - lastY;
        if (moveOffset > minTextSize * 2.6f / 2.0f) {
            shiftDown();
            moveOffset -= minTextSize * 2.6f;
        } else if (moveOffset < -minTextSize * 2.6f / 2.0f) {
            shiftUp();
            moveOffset += minTextSize * 2.6f;
        }
        lastY = e.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent e) {
        // No drag happened: a lift within 16 px of the vertical centre counts as a tap on the
        // centred item.
        if (Math.abs(moveOffset) < 0.0001) {
            moveOffset = 0;
            if (lastY > viewHeight / 2 - 16 && lastY < viewHeight / 2 + 16)
                if (listener != null)
                    listener.onCenterClick();
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        // Restarts the 10 ms ticks that settle moveOffset back to zero.
        scrollTask = new ScrollTask(handler);
        timer.schedule(scrollTask, 0, 10);
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(moveOffset) < 2.0f) {
                moveOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else
                moveOffset -= moveOffset / Math.abs(moveOffset) * 2;
            invalidate();
        }

    };


}
