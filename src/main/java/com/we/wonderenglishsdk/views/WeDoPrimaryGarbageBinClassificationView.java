/*
 * Runs a drag-and-drop sorting exercise: up to four bin images sit at the top, and up to nine item
 * images are scattered at random, non-overlapping spots inside an area. showSentences fills the
 * bins and remembers which bin matches the answer. showOptionList then starts a round: it resets
 * the counters, loads the items, queues their placement until after layout, and pulses the alpha
 * of the correct items as hints. One shared touch listener drags the items, and onItemReleased
 * either glides a correct item into the answer bin or sends it back, reporting the result to a
 * DropListener. Dragging stays blocked through interceptTouch until onBegin unlocks it, and
 * onRecordEnd also unlocks it unless a glide is running.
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

public class WeDoPrimaryGarbageBinClassificationView extends WeLearnContentView {

    /**
     * Kept for the Glide image loads in every show method.
     */
    private Context context;

    private RelativeLayout rootLayout;
    private ImageView bottomBgImage;

    private LinearLayout  topView;
    private RelativeLayout areaView;

    private ImageView trashcan1;
    private ImageView trashcan2;
    private ImageView trashcan3;
    private ImageView trashcan4;

    private ImageView trashView1;
    private ImageView trashView2;
    private ImageView trashView3;
    private ImageView trashView4;
    private ImageView trashView5;
    private ImageView trashView6;
    private ImageView trashView7;
    private ImageView trashView8;
    private ImageView trashView9;


    /**
     * Receives one result per release near a bin; it stays null until setViewListener is called,
     * and both call sites check for null.
     */
    private DropListener listener;

    /**
     * One ItemBounds per placed item, indexed by the tag (option index) set in showOptionList;
     * rebuilt each round.
     */
    List<ItemBounds> itemStates;
    /**
     * The bin whose sentence text matched the answer in showSentences; onItemReleased measures
     * correct drops against its center.
     */
    private ImageView correctTrashView;
    /**
     * Items already positioned this round; placeRandomly keeps each new item clear of them.
     */
    private List<ImageView> placedViews;
    /**
     * Alpha pulses started by fadeAlpha, cancelled at the start of each new round.
     */
    private List<ObjectAnimator> runningAnimators;
    /**
     * Option data parallel to itemStates, read on release for its correct flag.
     */
    private List<WeGoLearnEventObject.LearnItem> itemData;

    /**
     * targetCount counts the correct options in the round, droppedCount those glided into the
     * answer bin; when they are equal the pulse stops and the drop is reported as the last.
     */
    private int droppedCount, targetCount;
    /**
     * True while a correct item's 800 ms glide runs, so onRecordEnd knows not to unlock.
     */
    private boolean gliding;
    /**
     * Set true per round and cleared as soon as any option is correct; fadeAlpha reverses its
     * pulse only while this is false.
     */
    private boolean animateHints = true;

    /**
     * Inflates the layout into this view and attaches one shared listener to all nine items.
     * touchListener is a field initializer, which Java runs right after the super call, so it is
     * already set when the listeners are attached.
     */
    public WeDoPrimaryGarbageBinClassificationView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, 0);
        this.context = context;
        placedViews = new ArrayList<>();
        runningAnimators = new ArrayList<>();
        itemData = new ArrayList<>();
        itemStates = new ArrayList<>();

        LayoutInflater.from(context).inflate(R.layout.wedo_garbage_classification_trash, this, true);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        bottomBgImage = (ImageView) findViewById(R.id.bg_bottom_iv);
        topView = (LinearLayout) findViewById(R.id.top_view);
        areaView = (RelativeLayout) findViewById(R.id.area_view);

        trashcan1 = (ImageView) findViewById(R.id.trashcan_iv1);
        trashcan2 = (ImageView) findViewById(R.id.trashcan_iv2);
        trashcan3 = (ImageView) findViewById(R.id.trashcan_iv3);
        trashcan4 = (ImageView) findViewById(R.id.trashcan_iv4);

        trashView1 = (ImageView) findViewById(R.id.trash_iv1);
        trashView2 = (ImageView) findViewById(R.id.trash_iv2);
        trashView3 = (ImageView) findViewById(R.id.trash_iv3);
        trashView4 = (ImageView) findViewById(R.id.trash_iv4);
        trashView5 = (ImageView) findViewById(R.id.trash_iv5);
        trashView6 = (ImageView) findViewById(R.id.trash_iv6);
        trashView7 = (ImageView) findViewById(R.id.trash_iv7);
        trashView8 = (ImageView) findViewById(R.id.trash_iv8);
        trashView9 = (ImageView) findViewById(R.id.trash_iv9);


        trashView1.setOnTouchListener(touchListener);
        trashView2.setOnTouchListener(touchListener);
        trashView3.setOnTouchListener(touchListener);
        trashView4.setOnTouchListener(touchListener);
        trashView5.setOnTouchListener(touchListener);
        trashView6.setOnTouchListener(touchListener);
        trashView7.setOnTouchListener(touchListener);
        trashView8.setOnTouchListener(touchListener);
        trashView9.setOnTouchListener(touchListener);

    }

    /**
     * Both shorter constructors end in the three-argument one, which does all the setup.
     */
    public WeDoPrimaryGarbageBinClassificationView(Context context) {
        this(context, null);
    }

    public WeDoPrimaryGarbageBinClassificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the first string is used, as the bottom background image, and an empty list leaves the
     * current image. The current drawable serves as the placeholder, so the old picture stays
     * until the new one loads.
     */
    @Override
    public void showStrings(List<String> strings) {
        if (strings.size() > 0) {
            Glide.with(context).load(strings.get(0)).dontAnimate().placeholder(bottomBgImage.getDrawable()).into(bottomBgImage);
        }
    }

    /**
     * Hides all four bins, then shows and fills one bin per sentence, in order; sentences past the
     * fourth are ignored. A case-insensitive match between the answer and a sentence's text marks
     * that bin as correctTrashView, and when several match, the last one wins.
     */
    @Override
    public void showSentences(List<WeGoLearnEventObject> sentences,String answer) {

        trashcan1.setVisibility(GONE);
        trashcan2.setVisibility(GONE);
        trashcan3.setVisibility(GONE);
        trashcan4.setVisibility(GONE);
        ImageView target;
        for (int i = 0; i < sentences.size(); i++) {
            WeGoLearnEventObject item = sentences.get(i);
            target = null;
            if (i == 0) {
                target = trashcan1;
            } else if (i == 1) {
                target = trashcan2;
            } else if (i == 2) {
                target = trashcan3;
            } else if (i == 3) {
                target = trashcan4;
            }
            if (target != null) {
                target.setVisibility(VISIBLE);
                Glide.with(context).load(item.picture).dontAnimate().placeholder(target.getDrawable()).into(target);

                if (answer.equalsIgnoreCase(item.text)) {
                    correctTrashView = target;
                }
            }
        }


    }

     @Override
     public void showOptionList(List<WeGoLearnEventObject.LearnItem> options,String answer) {


        // A call with the same answer as the current round counts as a repeat and leaves the
        // running round untouched; answer is the base class's field, updated just below.
        if (this.answer.equalsIgnoreCase(answer)) {
           return;
        }
        animateHints=true;
        this.answer = answer;
        // Both counters must be zeroed before the cancel loop. Cancelling a running animator also
        // fires its onAnimationEnd, and with targetCount equal to droppedCount, fadeAlpha's
        // listener neither restarts the pulse nor removes an entry from the list being iterated.
        droppedCount=0;
        targetCount=0;
        setWrong_num(0);


        for (ObjectAnimator runningAnimator : runningAnimators) {
            runningAnimator.cancel();
        }
        // Dragging stays blocked for the new round until onBegin unlocks it.
        setInterceptTouch(true);
        // Cancelled pulses can stop at any alpha between 0.2 and 1, so every item is reset to
        // fully opaque.
        trashView1.setAlpha(1);
        trashView2.setAlpha(1);
        trashView3.setAlpha(1);
        trashView4.setAlpha(1);
        trashView5.setAlpha(1);
        trashView6.setAlpha(1);
        trashView7.setAlpha(1);
        trashView8.setAlpha(1);
        trashView9.setAlpha(1);
        // The last question's items are hidden; this one's show as they are placed.
        for (View trashView : new View[]{trashView1, trashView2, trashView3, trashView4, trashView5, trashView6, trashView7, trashView8, trashView9}) {
            trashView.setVisibility(INVISIBLE);
        }

        runningAnimators.clear();
        placedViews.clear();
        itemData.clear();
        itemStates.clear();
        // Option index i maps to the item view of the same number, so the tag i is also the item's
        // index into itemStates and itemData. Indexes past 8 get no view and are skipped.
        for (int i = 0; i < options.size(); i++) {
            WeGoLearnEventObject.LearnItem item = options.get(i);

                ImageView trashView = prepareTrashView(item, i);
                if (trashView != null) {
                    itemData.add(item);
                    ItemBounds state = new ItemBounds();
                    itemStates.add(state);
                    trashView.setTag(i);
                    // Items are placed in order, so each one avoids only the items placed before
                    // it in this round. Placing waits for the layout, before which the area and
                    // the item read 0x0.
                    final ImageView placedView = trashView;
                    areaView.post(new Runnable() {
                        @Override
                        public void run() {
                            // When no free spot is left, the item stays invisible and out of
                            // placedViews, so later items are not kept away from it.
                            boolean isPositionValid = placeRandomly(placedView, areaView, placedViews);
                            if (isPositionValid) {
                                placedView.setVisibility(VISIBLE);

                                placedViews.add(placedView);

                            }
                        }
                    });
                    // A correct option turns hints on by clearing animateHints before its pulse
                    // starts, so fadeAlpha's end listener keeps reversing the pulse.
                    if (item.correct) {
                        animateHints = false;
                        targetCount++;
                        fadeAlpha(trashView, 1, 0.2f);
                    }
                }



            }

    }

    /**
     * Runs one 1000 ms alpha leg. At its end it starts the reverse leg while correct items remain
     * and hints are on, giving a 1 → 0.2 → 1 pulse every two seconds. Each new leg takes the place
     * of the ended one in runningAnimators.
     */
    private void fadeAlpha(final ImageView trashiv, final float from, final float to) {
        final ObjectAnimator ainm_alpha = ObjectAnimator.ofFloat(trashiv, "alpha", from, to);
        ainm_alpha.setDuration(1000);
        ainm_alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The pulse stops after the leg during which the last correct item lands, leaving
                // that leg's final alpha in place.
                if (targetCount != droppedCount && !animateHints) {
                    runningAnimators.remove(animator);
                    fadeAlpha(trashiv, to, from);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

        });
        ainm_alpha.start();
        runningAnimators.add(ainm_alpha);
    }

    /**
     * Maps option index 0 to 8 onto item views one to nine, clears the view's tag and loads the
     * item picture with the current image as placeholder; any other index returns null. The caller
     * sets the tag afterwards.
     */
    public ImageView  prepareTrashView(WeGoLearnEventObject.LearnItem item, int i) {


        if (i == 0) {
            trashView1.setTag(null);
            Glide.with(context).load(item.picture).dontAnimate().placeholder(trashView1.getDrawable()).into(trashView1);

           return trashView1;
        }
        if (i == 1) {
            trashView2.setTag(null);
            Glide.with(context).load(item.picture).dontAnimate().placeholder(trashView2.getDrawable()).into(trashView2);

            return trashView2;
        }
        if (i == 2) {
            trashView3.setTag(null);
            Glide.with(context).load(item.picture).dontAnimate().placeholder(trashView3.getDrawable()).into(trashView3);
            return trashView3;
        }
        if (i == 3) {
            trashView4.setTag(null);
            Glide.with(context).load(item.picture).dontAnimate().placeholder(trashView4.getDrawable()).into(trashView4);

           return trashView4;
        }
        if (i == 4) {
            trashView5.setTag(null);
            Glide.with(context).load(item.picture).dontAnimate().placeholder(trashView5.getDrawable()).into(trashView5);
            return trashView5;
        }
        if (i == 5) {
            trashView6.setTag(null);
            Glide.with(context).load(item.picture).dontAnimate().placeholder(trashView6.getDrawable()).into(trashView6);
            return trashView6;
        }
        if (i == 6) {
            trashView7.setTag(null);
            Glide.with(context).load(item.picture).dontAnimate().placeholder(trashView7.getDrawable()).into(trashView7);
            return trashView7;
        }
        if (i == 7) {
            trashView8.setTag(null);
            Glide.with(context).load(item.picture).dontAnimate().placeholder(trashView8.getDrawable()).into(trashView8);

            return trashView8;
         }

        if (i == 8) {
            trashView9.setTag(null);
            Glide.with(context).load(item.picture).dontAnimate().placeholder(trashView9.getDrawable()).into(trashView9);
            return trashView9;
        }
        return null;
    }

    /**
     * When a free spot exists, picks random top-left corners inside areaView's frame until the
     * view fits inside and overlaps no placed view; otherwise returns false. The coordinates
     * share areaView's parent space.
     */
    private boolean placeRandomly(View view, View areaView, List<ImageView> placedList) {
        int x0 = (int) areaView.getX();
        int y0 = (int) areaView.getY();
        int areaWidth = areaView.getWidth();
        int areaHeight = areaView.getHeight();
        int maxX = x0 + areaView.getWidth();
        int maxY = y0 + areaHeight;
        // Random corners fall in [x0, x0 + areaWidth) and [y0, y0 + areaHeight), and fitsAt
        // rejects those whose far edge crosses the area. Example: with an area 300 wide and an
        // item 100 wide, only corners 0 to 200 past x0 pass, about two draws in three on that
        // axis.
        int randomX = (int) (Math.random() * areaWidth) + x0;
        int randomY = (int) (Math.random() * areaHeight) + y0;

        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // Checking first keeps the loop below from spinning forever when the area is full. Once a
        // fitting integer corner is known to exist inside the draw range, each draw has a nonzero
        // chance of landing on a fitting corner.
        if (!hasFreeSpot(x0, y0, maxX, maxY, viewWidth, viewHeight, placedList)) {
            return false;
        }


        // 随机取位置，直到不超出区域且不与已放置的视图重叠
        while (!fitsAt(randomX, randomY, viewWidth, viewHeight, maxX, maxY, placedList)) {
            randomX = (int) (Math.random() * areaWidth) + x0;
            randomY = (int) (Math.random() * areaHeight) + y0;
        }
        view.setX(randomX);
        view.setY(randomY);
        return true;
    }

    /**
     * Whether a w by h view with its top-left corner at x, y ends within maxX, maxY and overlaps
     * no placed view.
     */
    private static boolean fitsAt(int x, int y, int w, int h, int maxX, int maxY, List<ImageView> placedList) {
        // The upper bound uses the view size, because the corner alone can land right at the
        // area's far edge.
        if (x + w > maxX || y + h > maxY) {
            return false;
        }
        for (ImageView cell : placedList) {

            int cellX1 = (int) cell.getX();
            int cellX2 = cellX1 + cell.getWidth();
            int cellY1 = (int) cell.getY();
            int cellY2 = cellY1 + cell.getHeight();


            // An overlap needs a strict crossing on both axes, so views that only share an edge
            // still fit: an item spanning x 0 to 100 and one starting at x 100 do not overlap.
            if (x + w > cellX1 && x < cellX2 &&
                    y + h > cellY1 && y < cellY2) {
                return false;
            }
        }
        return true;
    }

    /**
     * A free spot, if any, can be pushed up and left until it rests on the area's edge or on a
     * placed view's far edge, so only those corners need checking.
     */
    private boolean hasFreeSpot(int x0, int y0, int maxX, int maxY, int w, int h, List<ImageView> placedList) {
        List<Integer> xs = new ArrayList<>();
        List<Integer> ys = new ArrayList<>();
        xs.add(x0);
        ys.add(y0);
        // Example: in an area from x 0 to 300 holding one placed item 100 wide at x 0, xs is {0,
        // 100}, so a new item 80 wide is tried at x 0 (blocked where the rows overlap) and at x
        // 100.
        for (ImageView cell : placedList) {
            xs.add((int) cell.getX() + cell.getWidth());
            ys.add((int) cell.getY() + cell.getHeight());
        }
        for (int x : xs) {
            for (int y : ys) {
                // Candidates at or past the area's far edge are skipped before fitsAt is called.
                if (x >= x0 && y >= y0 && x < maxX && y < maxY && fitsAt(x, y, w, h, maxX, maxY, placedList)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onRecordEnd() {

        setWrong_num(0);
        // a right item still gliding into its bin keeps the view locked: its glide's end decides
        setInterceptTouch(gliding);
    }

    /**
     * The only unconditional unlock in this file: it reopens dragging after showOptionList or a
     * correct glide locked it.
     */
    @Override
    public void onBegin() {


        setInterceptTouch(false);
    }


    /**
     * Records the spot where an item was placed and the item's size, captured on the first touch
     * in the round. Released items that miss the answer bin glide back to originX, originY, and a
     * width of 0 marks an entry not yet filled.
     */
    public class ItemBounds {

        public float originX;
        public float originY;
        public float width;

        public int categoryIndex = -1;
        public int slotIndex = -1;

        public float height;

    }


    /**
     * One listener serves all nine items. startX and startY hold the last raw pointer position, so
     * each move shifts the item by the distance covered since the previous event.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        float startX;
        float startY;
        float prevX, prevY;
        ObjectAnimator yAnimator, xAnimator;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // While interceptTouch is set, returning false leaves the event unconsumed, so a
            // locked item neither drags nor receives the rest of the gesture.
            if (interceptTouch) {
                return false;
            }
            int rootWidth = rootLayout.getWidth();
            int rootHeight = rootLayout.getHeight();
            // Stops ancestors from taking over the gesture, for example to scroll, while the item
            // is dragged.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The tag is the option index, and the size check keeps an index beyond
                    // itemStates from throwing. Capturing only while width is 0 records the spot
                    // where the item was placed once per round, not wherever a later drag left it.
                    if (itemStates.size() > (Integer) view.getTag()) {
                        ItemBounds state = itemStates.get((Integer) view.getTag());
                        if (state.width == 0) {
                           state.originX = view.getX();
                          state.originY = view.getY();
                            state.width = view.getWidth();
                            state.height = view.getHeight();
                        }
                    }
                    startX = event.getRawX();
                    startY = event.getRawY();
                    prevX = startX;
                    prevY = startY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: if the last raw x was 200 and it is now 230, moveX is -30 and newX
                    // is x + 30. Resetting startX to 230 afterwards makes the next move count from
                    // there.
                    float moveX = startX - event.getRawX();
                    float moveY = startY - event.getRawY();

                    float newY = view.getY() - moveY;
                    float newX = view.getX() - moveX;

                    // 限制在父容器范围内
                    if (newY < 0) {
                        newY = 0;
                    } else if (newY > rootHeight - view.getHeight()) {
                        newY = rootHeight - view.getHeight();
                    }

                    if (newX < 0) {
                        newX = 0;
                    } else if (newX > rootWidth - view.getWidth()) {
                        newX = rootWidth - view.getWidth();
                    }
                    // A zero-length AnimatorSet moves the item to the clamped spot at once.
                    yAnimator = ObjectAnimator.ofFloat(view, "y", view.getY(), newY);
                    xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), newX);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(xAnimator, yAnimator);
                    animatorSet.setDuration(0);
                    animatorSet.start();

                    startX = event.getRawX();
                    startY = event.getRawY();

                    break;

                case MotionEvent.ACTION_UP:
                    // ACTION_UP is the only path to the release logic: return, wrong drop or glide
                    // into the bin.
                    onItemReleased((ImageView) view);

                    Logger.log("FillInView", "ACTION_UP");
                    break;
            }
            return true;
        }
    };

    /**
     * Replaces any earlier listener; passing null turns reports off.
     */
    public void setViewListener(DropListener dropListener) {
        this.listener=dropListener;
    }

    /**
     * success is true only for a glide into the answer bin, and lastview is true when that drop
     * brings droppedCount up to targetCount.
     */
    public interface DropListener {
        void onDropResult(boolean success, boolean lastview);
    }

    /**
     * Tests the released item against each bin's drop spot, then against the answer bin. Away from
     * every bin, it returns with no report. Near some bin, a correct item within one item size of
     * the answer bin's spot glides in and reports success, and every other case returns and
     * reports failure.
     */
    private void onItemReleased(ImageView view) {

        // 1. 获取 view 的序号
        int id = (Integer) view.getTag();

        // 2. 取出该 view 的初始位置记录
        ItemBounds state = itemStates.get(id);

        // 3. 是否靠近垃圾桶1
        float physic1X = topView.getX() + trashcan1.getX()+trashcan1.getWidth()/2 - view.getWidth()/2;
        float physic1Y = topView.getY() + trashcan1.getY()+trashcan1.getHeight()/2 - view.getHeight()/2;
        // Each spot is the top-left corner that would center the item on the bin, with sizes
        // halved in integer math. Example: with topView at x 0 and a bin at x 100, 120 wide, an
        // item 80 wide has spot x 100 + 60 − 40 = 120. An item released at x 220 is 100 away,
        // within 1.5 × 80 = 120, so it counts as near.
        boolean isPhysic1 = Math.abs(view.getX() - physic1X) <= view.getWidth() * 1.5 &&
                Math.abs(view.getY() - physic1Y) <= view.getHeight() * 1.5;

        // 是否靠近垃圾桶2
        float physic2X = topView.getX() + trashcan2.getX()+trashcan2.getWidth()/2 - view.getWidth()/2;
        float physic2Y = topView.getY() + trashcan2.getY()+trashcan2.getHeight()/2 - view.getHeight()/2;
        boolean isPhysic2 = Math.abs(view.getX() - physic2X) <= view.getWidth() * 1.5 &&
                Math.abs(view.getY() - physic2Y) <= view.getHeight() * 1.5;

        // 是否靠近垃圾桶3
        float physic3X = topView.getX() + trashcan3.getX()+trashcan3.getWidth()/2 - view.getWidth()/2;
        float physic3Y = topView.getY() + trashcan3.getY()+trashcan3.getHeight()/2 - view.getHeight()/2;
        boolean isPhysic3 = Math.abs(view.getX() - physic3X) <= view.getWidth() * 1.5 &&
                Math.abs(view.getY() - physic3Y) <= view.getHeight() * 1.5;

        // 是否靠近垃圾桶4
        float physic4X = topView.getX() + trashcan4.getX() + trashcan4.getWidth()/2 - view.getWidth()/2;
        float physic4Y = topView.getY() +trashcan4.getY() + trashcan4.getHeight()/2 -  view.getHeight()/2;
        boolean isPhysic4 = Math.abs(view.getX() - physic4X) <= view.getWidth() * 1.5 &&
                Math.abs(view.getY() - physic4Y) <= view.getHeight() * 1.5;

        // 如果都没命中，还原位置
        if (!isPhysic1 && !isPhysic2 && !isPhysic3 && !isPhysic4) {
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), state.originX);
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "y", view.getY(), state.originY);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(xAnimator, yAnimator);
            animatorSet.setDuration(500);
            animatorSet.start();

            // This path makes no DropListener call, so a release away from every bin is not
            // reported as wrong.
            return;
        }

        // 4. 正确选项才尝试放入正确的垃圾桶
         float categoryX = 0, categoryY = 0;
         boolean isPositive = itemData.get(id).correct;

         boolean isCategory = false;
         // The answer bin uses a tighter window of one item size instead of 1.5. In the example
         // above, an offset of 100 passes the 120 window but fails the 80 one, so that correct
         // item returns and is reported as wrong.
         if (isPositive) {

             categoryX = topView.getX() + correctTrashView.getX() + correctTrashView.getWidth()/2  - view.getWidth()/2;
             categoryY = topView.getY() + correctTrashView.getY() + correctTrashView.getHeight()/2 - view.getHeight()/2;
             isCategory = Math.abs(view.getX() - categoryX) <= view.getWidth() &&
                     Math.abs(view.getY() - categoryY) <= view.getHeight();
         }

        if (isCategory) {
            // Blocks every drag for the 800 ms glide and afterwards, until onBegin (or onRecordEnd
            // once the glide has ended) calls setInterceptTouch(false).
            setInterceptTouch(true);
            gliding = true;
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), categoryX);
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "y", view.getY(), categoryY);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(xAnimator, yAnimator);
            animatorSet.setDuration(800);
            animatorSet.start();

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Once droppedCount reaches targetCount, this drop is reported as the last and
                    // the next pulse end stops the hints. Setting the item GONE takes it out of
                    // the round.
                    droppedCount++;
                    gliding = false;
                    view.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onDropResult(true, targetCount == droppedCount);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

        } else {
            // A wrong item released near any bin, or a correct one short of the answer bin, goes
            // back in 500 ms and reports failure with lastview false.
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), state.originX);
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "y", view.getY(), state.originY);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(xAnimator, yAnimator);
            animatorSet.setDuration(500);
            animatorSet.start();
            if (listener != null) {
                listener.onDropResult(false, false);
            }
        }

    }

}
