/*
 * GridView that lets the user reorder items by long-pressing and dragging. A long press copies the
 * pressed item into a bitmap, shows it enlarged in a floating window through WindowManager and
 * calls the adapter's startDrag. Each move repositions that window, and when the finger crosses
 * onto another item the grid asks the adapter to swapItems. Release, cancel or detaching ends the
 * drag with finishDrag and removes the window. The adapter must be a DragAdapter, because it is
 * cast on each of these calls.
 */
package com.we.wonderenglishsdk.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class DragGridView extends GridView {
    private WindowManager windowManager;

    private WindowManager.LayoutParams dragParams;

    private ImageView dragImage;

    private boolean dragging = false;

    /**
     * Position of the item being dragged. It is updated after each swap, so the next swap starts
     * from where the item now sits.
     */
    private int dragPosition = -1;

    /**
     * Raw screen coordinates of the last ACTION_DOWN. The long-press handler uses them to center
     * the floating image where the finger went down.
     */
    private int touchX;

    private int touchY;


    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrag();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrag();
    }

    public DragGridView(Context context) {
        super(context);
        initDrag();
    }

    public void initDrag() {
        this.setOnItemLongClickListener(longClickListener);
        dragImage = new ImageView(getContext());
        // Tag 0 means the image is not in the window, 1 means it is. Code checks the tag before
        // calling removeView, since removing a view that was never added throws.
        dragImage.setTag(0);
        dragParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getRawX();
            touchY = (int) ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            Log.i("DragGridView", ev.getRawX() + " " + ev.getRawY());
            // Centers the floating image on the finger: for example, raw x 500 with an image 120
            // wide gives x 440.
            dragParams.x = (int) (ev.getRawX() - dragImage.getWidth() / 2);
            dragParams.y = (int) (ev.getRawY() - dragImage.getHeight() / 2);
            windowManager.updateViewLayout(dragImage, dragParams);
            // Hit testing uses coordinates relative to this view, while the floating window is
            // placed with raw screen coordinates.
            int p = pointToPosition((int) ev.getX(), (int) ev.getY());
            // -1 means the finger is over no item (between items or outside them), so the drag
            // goes on without a swap.
            if (p == -1) {
                // 不在任何条目上时不处理
            } else if (p != dragPosition) {
                ((DragAdapter) getAdapter()).swapItems(dragPosition, p);
                dragPosition = p;
            }
        } else if ((ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) && dragging) {
            endDrag();
        }

        // Every event still reaches the GridView's own handling, which is where long presses are
        // detected.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // An active drag is ended before detaching so the floating image does not stay on screen
        // after the grid is gone.
        if (dragging) {
            endDrag();
        }
        super.onDetachedFromWindow();
    }

    private void endDrag() {
        ((DragAdapter) getAdapter()).finishDrag();
        // The window view is removed only when the tag shows it was added.
        if ((int) dragImage.getTag() == 1) {
            windowManager.removeView(dragImage);
            dragImage.setTag(0);
        }
        dragging = false;
    }

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            dragPosition = position;
            // Destroying the cache first forces a new snapshot of the item's current appearance
            // instead of a stale one.
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            dragParams.gravity = Gravity.TOP | Gravity.LEFT;
            // The floating window is 1.2 times the item size: a 100 by 80 item gives 120 by 96.
            dragParams.width = (int)(bitmap.getWidth() * 1.2f);
            dragParams.height = (int)(bitmap.getHeight() * 1.2f);
            dragParams.x = touchX - dragParams.width / 2;
            dragParams.y = touchY - dragParams.height / 2;
            // NOT_TOUCHABLE lets touches pass through the floating image to the grid beneath, so
            // the grid keeps receiving the MOVE events that drive the drag. NOT_FOCUSABLE leaves
            // input focus where it was.
            dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            dragParams.format = PixelFormat.TRANSLUCENT;
            dragParams.windowAnimations = 0;
            // A floating view left from a previous drag is removed first, because adding a view
            // that is already attached throws.
            if ((int) dragImage.getTag() == 1) {
                windowManager.removeView(dragImage);
                dragImage.setTag(0);
            }
            dragImage.setImageBitmap(bitmap);
            windowManager.addView(dragImage, dragParams);
            dragImage.setTag(1);
            dragging = true;
            ((DragAdapter) getAdapter()).startDrag(position);
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    };
}
