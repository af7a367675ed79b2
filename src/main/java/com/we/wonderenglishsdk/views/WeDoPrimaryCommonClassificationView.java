/*
 * Runs a drag-and-sort exercise. showSentences fills up to four bins across the top and picks the
 * bin whose text matches. showOptionList places up to eight draggable items in two rows beneath
 * the bins. Each item's view tag holds its index into itemData and itemStates, which are filled in
 * step. A shared touch listener moves an item with the finger; on release, dropItem either
 * animates it into the matching bin and hides it, or sends it back to where it was first touched.
 * showSentences must run before drops are judged, and dragging stays blocked until onBegin or
 * onRecordEnd enables it.
 */
package com.we.wonderenglishsdk.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.ArrayList;
import java.util.List;

public class WeDoPrimaryCommonClassificationView extends WeLearnContentView {

    private Context context;
    private RelativeLayout rootLayout;
    private LinearLayout topView;

    private RelativeLayout trashcanLayout1;
    private RelativeLayout trashcanLayout2;
    private RelativeLayout trashcanLayout3;
    private RelativeLayout trashcanLayout4;

    private ImageView trashcanImage1;
    private ImageView trashcanImage2;
    private ImageView trashcanImage3;
    private ImageView trashcanImage4;

    private ImageView trashImage1;
    private ImageView trashImage2;
    private ImageView trashImage3;
    private ImageView trashImage4;
    private ImageView trashImage5;
    private ImageView trashImage6;
    private ImageView trashImage7;
    private ImageView trashImage8;

    private List<ImageView> itemViews;
    private List<ObjectAnimator> itemAnimators;
    private List<WeGoLearnEventObject.LearnItem> itemData;
    /**
     * Per-item positions, indexed by the tag that showOptionList puts on each item view; kept in
     * step with itemData and itemViews.
     */
    List<ItemState> itemStates;

    /**
     * Bin chosen by showSentences because its text matches; a correct item must be dropped near it
     * to count. It keeps the previous round's value when no entry matches.
     */
    private RelativeLayout matchedZone;
    private ImageView matchedImage;

    private boolean allCorrect = true;
    /**
     * Number of items this round flagged correct; the round is finished when completedCount
     * reaches it.
     */
    private int targetCount;
    private int completedCount;
    private ItemDropListener viewListener;

    /**
     * Told of each drop that lands near a bin. matched is true only once a correct item has
     * finished moving into the matching bin. finished is true when that drop makes completedCount
     * equal targetCount. Drops far from every bin report nothing.
     */
    public interface ItemDropListener {
        void onItemDropped(boolean matched, boolean finished);
    }

    /**
     * Where an item sat when it was first touched this round; an originWidth of zero marks that
     * nothing has been captured yet.
     */
    public class ItemState {
        public float originX;
        public float originY;
        public float originWidth;
        public float originHeight;
        public int homeIndex = -1;
        public int matchIndex = -1;
    }

    public WeDoPrimaryCommonClassificationView(Context context) {
        this(context, null);
    }

    public WeDoPrimaryCommonClassificationView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public WeDoPrimaryCommonClassificationView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, 0);

        this.context = context;

        this.itemViews = new ArrayList<>();
        this.itemAnimators = new ArrayList<>();
        this.itemData = new ArrayList<>();
        this.itemStates = new ArrayList<>();

        LayoutInflater.from(context).inflate(R.layout.wedo_common_classification_view, this, true);

        this.rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        this.topView = (LinearLayout) findViewById(R.id.top_view);

        this.trashcanLayout1 = (RelativeLayout) findViewById(R.id.trashcan_view1);
        this.trashcanLayout2 = (RelativeLayout) findViewById(R.id.trashcan_view2);
        this.trashcanLayout3 = (RelativeLayout) findViewById(R.id.trashcan_view3);
        this.trashcanLayout4 = (RelativeLayout) findViewById(R.id.trashcan_view4);

        this.trashcanImage1 = (ImageView) findViewById(R.id.trashcan_iv1);
        this.trashcanImage2 = (ImageView) findViewById(R.id.trashcan_iv2);
        this.trashcanImage3 = (ImageView) findViewById(R.id.trashcan_iv3);
        this.trashcanImage4 = (ImageView) findViewById(R.id.trashcan_iv4);

        trashImage1 = (ImageView) findViewById(R.id.trash_iv1);
        trashImage2 = (ImageView) findViewById(R.id.trash_iv2);
        trashImage3 = (ImageView) findViewById(R.id.trash_iv3);
        trashImage4 = (ImageView) findViewById(R.id.trash_iv4);
        trashImage5 = (ImageView) findViewById(R.id.trash_iv5);
        trashImage6 = (ImageView) findViewById(R.id.trash_iv6);
        trashImage7 = (ImageView) findViewById(R.id.trash_iv7);
        trashImage8 = (ImageView) findViewById(R.id.trash_iv8);

        // All eight items share one listener, which tells them apart by their tag.
        trashImage1.setOnTouchListener(touchListener);
        trashImage2.setOnTouchListener(touchListener);
        trashImage3.setOnTouchListener(touchListener);
        trashImage4.setOnTouchListener(touchListener);
        trashImage5.setOnTouchListener(touchListener);
        trashImage6.setOnTouchListener(touchListener);
        trashImage7.setOnTouchListener(touchListener);
        trashImage8.setOnTouchListener(touchListener);
    }

    @Override
    public void showSentences(List<WeGoLearnEventObject> list, String text) {
        // allCorrect starts true each round, and showOptionList clears it as soon as one item is
        // flagged correct.
        allCorrect = true;

        // All bins are hidden first, so a round with fewer than four entries leaves the extra bins
        // out.
        trashcanImage1.setVisibility(GONE);
        trashcanImage2.setVisibility(GONE);
        trashcanImage3.setVisibility(GONE);
        trashcanImage4.setVisibility(GONE);

        for (int i = 0; i < list.size(); i++) {
            WeGoLearnEventObject entity = list.get(i);
            RelativeLayout layout = null;
            ImageView imageView = null;

            // Entries past the fourth have no bin and are skipped.
            if (i == 0) {
                imageView = trashcanImage1;
                layout = trashcanLayout1;
            } else if (i == 1) {
                imageView = trashcanImage2;
                layout = trashcanLayout2;
            } else if (i == 2) {
                imageView = trashcanImage3;
                layout = trashcanLayout3;
            } else if (i == 3) {
                imageView = trashcanImage4;
                layout = trashcanLayout4;
            }

            if (imageView != null) {
                imageView.setVisibility(VISIBLE);

                // The current drawable is kept as placeholder, so the old picture shows until the
                // new one loads.
                Glide.with(context)
                        .load(entity.picture)
                        .dontAnimate()
                        .placeholder(imageView.getDrawable())
                        .into(imageView);

                // If several entries match the text, the last one becomes the target bin.
                if (text.equalsIgnoreCase(entity.text)) {
                    matchedZone = layout;
                    matchedImage = imageView;
                }
            }
        }
    }

    @Override
    public void showOptionList(List<WeGoLearnEventObject.LearnItem> list, String text) {
        // Counters reset for the new round; touches stay blocked until onBegin or onRecordEnd.
        completedCount = 0;
        targetCount = 0;
        setWrong_num(0);
        setInterceptTouch(true);

        // Items of the last round, and the layout's unused ones, are hidden; this round's show as
        // they are laid out.
        for (ImageView itemView : new ImageView[]{trashImage1, trashImage2, trashImage3, trashImage4, trashImage5, trashImage6, trashImage7, trashImage8}) {
            itemView.setVisibility(GONE);
        }

        // The three lists are rebuilt together so that index i means the same entry in each.
        itemViews.clear();
        itemData.clear();
        itemStates.clear();

        for (int i = 0; i < list.size(); i++) {
            WeGoLearnEventObject.LearnItem entity = list.get(i);
            // Only the first eight entries get a view; later ones return null and are left out of
            // the lists.
            ImageView imageView = loadItemImage(entity, i);

            if (imageView != null) {
                itemData.add(entity);
                ItemState state = new ItemState();
                itemStates.add(state);

                // The tag equals the item's index in itemStates and itemData because slots are
                // filled from position 0 with no gaps.
                imageView.setTag(i);
                imageView.setVisibility(VISIBLE);

                // Placement reads measured sizes and positions, so it assumes the layout has
                // already been laid out; before that, widths and heights read as zero.
                layoutItem(imageView, i);
                itemViews.add(imageView);

                // Only items flagged correct count toward targetCount, the number of successful
                // drops that ends the round.
                if (entity.correct) {
                    allCorrect = false;
                    targetCount++;
                }
            }
        }
    }

    /**
     * Places an item under bin position % 4. Positions 0–3 form a top row and 4–7 a bottom row,
     * each item aligned with the left edge of its bin's image.
     */
    private void layoutItem(View view, int position) {
        int topViewY = (int)topView.getY();
        int topViewX = (int)topView.getX();
        int topViewHeight = topView.getHeight();
        // Bottom-row spacing uses three quarters of the first bin image's height, in integer math;
        // for a bin 240 px high this is 240 * 180 / 240 = 180.
        int itemHeight = trashcanImage1.getHeight() * 180 / 240;

        RelativeLayout layout = null;
        ImageView imageView = null;
        int x = 0;
        int y = 0;

        int type = position % 4;

        if (type == 0) {
            imageView = trashcanImage1;
            layout = trashcanLayout1;
        } else if (type == 1) {
            imageView = trashcanImage2;
            layout = this.trashcanLayout2;
        } else if (type == 2) {
            imageView = trashcanImage3;
            layout = this.trashcanLayout3;
        } else if (type == 3) {
            imageView = trashcanImage4;
            layout = this.trashcanLayout4;
        }

        if (imageView != null && layout != null) {
            // Adds the offsets of topView, the bin layout and the bin image, which assumes each is
            // nested in the one before within the root.
            x = topViewX
                    + (int)layout.getX()
                    + (int)imageView.getX();

            // The top row sits 25 px below the bottom of topView.
            if (position < 4) { // Top
                y = topViewY
                        + topViewHeight
                        + 25;
            } else { // Bottom
                // The bottom row is placed relative to item 0, which the loop in showOptionList
                // has already placed. With item 0 at y 500 and itemHeight 180, items 4–7 go to y
                // 684.
                y = (int)trashImage1.getY()
                        + itemHeight
                        + 4;
            }

            view.setX(x);
            view.setY(y);
        }
    }

    /**
     * Maps position 0–7 to its item view, clears its tag and starts loading the picture; any other
     * position returns null and loads nothing.
     */
    public ImageView loadItemImage(WeGoLearnEventObject.LearnItem entity, int position) {
        ImageView imageView = null;

        if (position == 0) {
            imageView = trashImage1;
            trashImage1.setTag(null);
        } else if (position == 1) {
            imageView = trashImage2;
            trashImage2.setTag(null);
        } else if (position == 2) {
            imageView = trashImage3;
            trashImage3.setTag(null);
        } else if (position == 3) {
            imageView = trashImage4;
            trashImage4.setTag(null);
        } else if (position == 4) {
            imageView = trashImage5;
            trashImage5.setTag(null);
        } else if (position == 5) {
            imageView = trashImage6;
            trashImage6.setTag(null);
        } else if (position == 6) {
            imageView = trashImage7;
            trashImage7.setTag(null);
        } else if (position == 7) {
            imageView = trashImage8;
            trashImage8.setTag(null);
        }

        if (imageView != null) {
            Glide.with(context).load(entity.picture).dontAnimate().placeholder(imageView.getDrawable()).into(imageView);
        }

        return imageView;
    }

    /**
     * Drag coordinates and animators are kept in the listener, so one set of values is shared by
     * all eight items.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        float downRawX;
        float downRawY;
        float prevRawX;
        float prevRawY;
        ObjectAnimator xAnimator;
        ObjectAnimator yAnimator;

        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            // Returning false while touches are blocked leaves the event unhandled, so nothing
            // moves.
            if (interceptTouch)
                return false;

            int width = rootLayout.getWidth();
            int height = rootLayout.getHeight();

            // Stops parent views from taking over the gesture.
            view.getParent().requestDisallowInterceptTouchEvent(true);

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // The origin is captured only on an item's first touch of the round. A missed
                    // drop therefore returns the item to its laid-out place, not to where an
                    // earlier drag ended.
                    if (itemStates.size() > (int) view.getTag()) {
                        ItemState state = itemStates.get((int) view.getTag());

                        if (state.originWidth == 0) {
                            state.originX = view.getX();
                            state.originY = view.getY();
                            state.originWidth = view.getWidth();
                            state.originHeight = view.getHeight();
                        }
                    }

                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    prevRawX = downRawX;
                    prevRawY = downRawY;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The offset is the previous raw position minus the current one, so
                    // subtracting it moves the view with the finger; going from raw x 300 to 320
                    // gives -20, and x grows by 20.
                    float offsetX = prevRawX - event.getRawX();
                    float offsetY = prevRawY - event.getRawY();

                    float y = view.getY() - offsetY;
                    float x = view.getX() - offsetX;

                    // Keeps the whole item inside the root layout: y runs from 0 to height minus
                    // the item's height, and x likewise with widths.
                    if (y < 0) {
                        y = 0;
                    } else if (y > height - view.getHeight()) {
                        y = height - view.getHeight();
                    }

                    if (x < 0) {
                        x = 0;
                    } else if (x > width - view.getWidth()) {
                        x = width - view.getWidth();
                    }

                    yAnimator = ObjectAnimator.ofFloat(view, "y", view.getY(), y);
                    xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), x);

                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(xAnimator, yAnimator);
                    // A zero duration applies the new position at once.
                    set.setDuration(0);
                    set.start();

                    // Each move is measured from the last event, not from the down point.
                    prevRawX = event.getRawX();
                    prevRawY = event.getRawY();
                    break;
                }
                // Only ACTION_UP triggers a drop; other actions are consumed without effect.
                case MotionEvent.ACTION_UP: {
                    dropItem((ImageView)view);
                    Logger.log("FillInView", "ACTION_UP");
                    break;
                }
            }

            // Returning true claims the gesture, so later move and up events reach this listener.
            return true;
        }
    };

    @Override
    public void onRecordEnd() {
        // Clears the wrong count and lets items be dragged again.
        setWrong_num(0);
        setInterceptTouch(false);
    }

    @Override
    public void onBegin() {
        // Allows dragging once the round begins.
        setInterceptTouch(false);
    }

    public void setViewListener(ItemDropListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * Judges a release in two stages. First it checks whether the item lies near any of the four
     * bins; then, for a correct item, whether it is near the matching bin.
     */
    private void dropItem(final ImageView currentItem) {
        int position = (int) currentItem.getTag();
        boolean matched = false;
        ItemState state = itemStates.get(position);

        // Near means within 1.5 times the item's width and height of the position that would
        // centre it on the bin; for a 100×100 item that is 150 px on each axis.
        double distanceX1 = currentItem.getWidth() * 1.5;
        double distanceY1 = currentItem.getHeight() * 1.5;

        // The target is the item's top-left corner when centred on the bin image; the halves use
        // integer division.
        float targetX1 = topView.getX() + trashcanLayout1.getX()
                + trashcanImage1.getX() + trashcanImage1.getWidth() / 2
                - currentItem.getWidth() / 2;
        float targetY1 = topView.getY() + trashcanLayout1.getY()
                + trashcanImage1.getY() + trashcanImage1.getHeight() / 2
                - currentItem.getHeight() / 2;

        // The four checks are not exclusive, so a drop near several bins still counts once.
        if ((Math.abs(currentItem.getX() - targetX1) <= distanceX1) && (Math.abs(currentItem.getY() - targetY1) <= distanceY1)) {
            matched = true;
        }

        double distanceX2 = currentItem.getWidth() * 1.5;
        double distanceY2 = currentItem.getHeight() * 1.5;

        float targetX2 = topView.getX() + trashcanLayout2.getX()
                + trashcanImage2.getX() + trashcanImage2.getWidth() / 2
                - currentItem.getWidth() / 2;
        float targetY2 = topView.getY() + trashcanLayout2.getY()
                + trashcanImage2.getY() + trashcanImage2.getHeight() / 2
                - currentItem.getHeight() / 2;

        if ((Math.abs(currentItem.getX() - targetX2) <= distanceX2) && (Math.abs(currentItem.getY() - targetY2) <= distanceY2)) {
            matched = true;
        }

        double distanceX3 = currentItem.getWidth() * 1.5;
        double distanceY3 = currentItem.getHeight() * 1.5;

        float targetX3 = topView.getX() + trashcanLayout3.getX()
                + trashcanImage3.getX() + trashcanImage3.getWidth() / 2
                - currentItem.getWidth() / 2;
        float targetY3 = topView.getY() + trashcanLayout3.getY()
                + trashcanImage3.getY() + trashcanImage3.getHeight() / 2
                - currentItem.getHeight() / 2;

        if ((Math.abs(currentItem.getX() - targetX3) <= distanceX3) && (Math.abs(currentItem.getY() - targetY3) <= distanceY3)) {
            matched = true;
        }

        double distanceX4 = currentItem.getWidth() * 1.5;
        double distanceY4 = currentItem.getHeight() * 1.5;

        float targetX4 = topView.getX() + trashcanLayout4.getX()
                + trashcanImage4.getX() + trashcanImage4.getWidth() / 2
                - currentItem.getWidth() / 2;
        float targetY4 = topView.getY() + trashcanLayout4.getY()
                + trashcanImage4.getY() + trashcanImage4.getHeight() / 2
                - currentItem.getHeight() / 2;

        if ((Math.abs(currentItem.getX() - targetX4) <= distanceX4) && (Math.abs(currentItem.getY() - targetY4) <= distanceY4)) {
            matched = true;
        }

        // From here matched is reused. It is reset to false and becomes true only for a correct
        // item near the matching bin.
        if (matched) {
            WeGoLearnEventObject.LearnItem entity = itemData.get(position);
            matched = false;
            float desX = 0;
            float desY = 0;

            if (entity.correct) {
                desX = topView.getX() + matchedZone.getX()
                        + matchedImage.getX() + matchedImage.getWidth() / 2
                        - currentItem.getWidth() / 2;
                desY = topView.getY() + matchedZone.getY()
                        + matchedImage.getY() + matchedImage.getHeight() / 2
                        - currentItem.getHeight() / 2;

                // The tolerance for the matching bin is one item width and height, tighter than
                // the 1.5 used above; a 100×100 item must lie within 100 px on each axis.
                if ((Math.abs(currentItem.getX() - desX) <= currentItem.getWidth()) && (Math.abs(currentItem.getY() - desY) <= currentItem.getHeight()))
                    matched = true;
            }

            if (matched) {
                // Touches stay blocked after a correct drop; this class re-enables them only in
                // onRecordEnd and onBegin.
                setInterceptTouch(true);

                ObjectAnimator xAnimator = ObjectAnimator.ofFloat(currentItem, "x", currentItem.getX(), desX);
                ObjectAnimator yAnimator = ObjectAnimator.ofFloat(currentItem, "y", currentItem.getY(), desY);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(xAnimator, yAnimator);
                animatorSet.setDuration(800);
                animatorSet.start();

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The count and the listener call wait for the 800 ms move to end, so
                        // finished turns true only after the last correct item has settled and
                        // been hidden.
                        completedCount++;

                        currentItem.setVisibility(GONE);

                        if (viewListener != null) {
                            viewListener.onItemDropped(true, (targetCount == completedCount));
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                // A wrong item, or a correct one not close enough to the matching bin, slides back
                // over 500 ms and is reported as a miss.
                ObjectAnimator xAnimator = ObjectAnimator.ofFloat(currentItem, "x", currentItem.getX(), state.originX);
                ObjectAnimator yAnimator = ObjectAnimator.ofFloat(currentItem, "y", currentItem.getY(), state.originY);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(xAnimator, yAnimator);
                animatorSet.setDuration(500);
                animatorSet.start();

                if (viewListener != null) {
                    viewListener.onItemDropped(false, false);
                }
            }
        } else {
            // A drop near no bin just returns the item; the listener is not told.
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(currentItem, "x", currentItem.getX(), state.originX);
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(currentItem, "y", currentItem.getY(), state.originY);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(xAnimator, yAnimator);
            animatorSet.setDuration(500);
            animatorSet.start();
        }
    }
}
