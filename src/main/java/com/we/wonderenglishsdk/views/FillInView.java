/*
 * Renders one word exercise and lets the learner answer it by tapping or dragging word buttons, in
 * a mode picked by one of four type strings: fill_in drops words into the blanks of a sentence,
 * while click_ordering, sr_ordering and sr_conjunction_clause line the chosen words up left to
 * right in an answer area. loadQuestion builds the blanks or placeholder rows inside the
 * FlowLayout and stacks one button per choice below it. The click and drag handlers route to
 * placeButton, dropButton and undoLastPlacement, which animate buttons and keep the slots, the
 * chosen lists, fillCount and the currentX/currentY cursor in step. When fillCount reaches the
 * number of blanks or choices, the listener receives the answer and input is locked; setIsCorrect
 * colours the result and reset sends the buttons home. loadQuestion has to run before the other
 * public methods, because they read the lists, the type and the delete button it sets up.
 */
package com.we.wonderenglishsdk.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.util.DensityUtils;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.model.LearnEventObject.FILLIN_TYPE;
import com.we.wonderenglishsdk.model.LearnEventObject.FillInSlot;
import com.we.wonderenglishsdk.model.LearnEventObject.OrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout that holds the inflated exercise layout; the sentence or answer area lives in
 * flowBackground/flowLayout, and the choice buttons are added straight to rootLayout so they can
 * be moved freely by setting their x and y.
 */
public class FillInView extends RelativeLayout {
    private RelativeLayout rootLayout;
    private RelativeLayout flowBackground;
    private FlowLayout flowLayout;
    private TextView correctAnswerView;
    private Context context;

    /**
     * When true, both click listeners return at once and the touch listener consumes every event,
     * which freezes the exercise; it is set on completion and by setIsCorrect, and cleared by
     * loadQuestion and reset.
     */
    private boolean interceptTouch = false;
    /**
     * Mode string from loadQuestion; every method compares it case-insensitively with the ACTION
     * constants, so a string that matches none of them makes those methods do nothing.
     */
    private String fillType = "";
    /**
     * fill_in slots in sentence order; for input slots, position holds the index of the choice
     * placed there, or -1 when the slot is empty.
     */
    List<FillInSlot> blanks;
    /**
     * Word choices; index is the blank an item fills in fill_in (or -1), and posX/posY/sizeX/sizeY
     * record the button's home spot and size the first time it is touched, with sizeX 0 meaning
     * not yet recorded.
     */
    List<OrderItem> choices;
    /**
     * Number of words currently placed; it is compared with blankViews.size() in fill_in and with
     * choices.size() in the ordering modes to decide when the answer is complete.
     */
    public int fillCount;
    /**
     * Field initializers run after the RelativeLayout constructor has stored the context, so
     * getContext() is already usable here.
     */
    int screenWidth = DensityUtils.getScreenWidth(getContext());
    /**
     * The screen width passed through DensityUtils.px2dp; the ordering branch of loadQuestion
     * turns it back into pixels with dp2px to size the placeholder rows and to find where words
     * wrap.
     */
    int maxRowWidth = DensityUtils.px2dp(getContext(),
            screenWidth);
    /**
     * Only reset to 0 by loadQuestion and otherwise read and written through the getter and setter
     * for the caller.
     */
    private int wrongNum;
    /**
     * Ordering modes only: the words in the order they were placed; joinStrings turns them into
     * the submitted answer, so it must stay parallel to chosenButtons.
     */
    private List<String> chosenTexts;
    /**
     * fill_in only: the blank placeholder views in sentence order; each view's tag is its index
     * into blanks, not into this list, because static text slots sit between them.
     */
    List<View> blankViews;
    /**
     * One button per choice, at the same index as in choices; each button's tag is that index.
     */
    List<Button> itemButtons;
    /**
     * Ordering modes only: placed buttons in placement order, so undo pops the last entry and
     * rowEndX replays the row wrapping from it.
     */
    List<Button> chosenButtons;
    private ImageButton deleteButton; // The delete button
    /**
     * Rebuilt by loadQuestion as the widest choice text plus padding, then passed through dp2px as
     * the width of both the blanks and the fill_in buttons, so any word fits any blank.
     */
    private int blankWidth = 0; // width of the blank view
    private int itemHeight = 24; // Height of the item buttons and blanks. Unit: dp
    /**
     * Vertical gap in dp between the stacked choice buttons.
     */
    private int itemSpacing = 20;
    /**
     * Added to measured text widths so word buttons and blanks are a little wider than their text.
     */
    private int padding = 8;
    int baseMargin = 40;
    /**
     * Used only to measure choice texts for blankWidth; Paint.setTextSize takes raw pixels, unlike
     * the sp value passed to TextView.setTextSize.
     */
    private Paint textPaint;
    private FillInListener listener;

    /**
     * Mode strings matched by fillType; only these four select any behaviour.
     */
    private final static String ACTION_FILL_INOUT = "fill_in";
    private final static String ACTION_CLICK_ORDERING = "click_ordering";
    private final static String ACTION_SR_ORDERING = "sr_ordering";
    private final static String ACTION_SR_CONJUNCTION_CLAUSE = "sr_conjunction_clause";

    public FillInView(Context context) {
        this(context, null);
    }

    public FillInView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The lists are created before the layout is inflated, so every method can read them even
     * before the first loadQuestion; the layout must supply rootLayout, flow_bg and
     * fill_in_flowlayout with the view types the casts expect.
     */
    public FillInView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        this.context = context;

        chosenTexts = new ArrayList<String>();
        blankViews = new ArrayList<View>();
        itemButtons = new ArrayList<Button>();
        chosenButtons = new ArrayList<Button>();

        LayoutInflater.from(context).inflate(
                R.layout.fill_in_view, this, true);

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        flowBackground = (RelativeLayout) findViewById(R.id.flow_bg);
        flowLayout = (FlowLayout) findViewById(R.id.fill_in_flowlayout);

        textPaint = new Paint();
        textPaint.setTextSize(15);
    }

    /**
     * Adds up the width of each character rounded up on its own, so two characters of 7.2 and 6.1
     * pixels give 8 + 7 = 15 rather than ceil(13.3) = 14; null or empty text gives 0.
     */
    public static int measureTextWidth(Paint paint, String text) {
        if (text == null || text.length() <= 0) {
            return 0;
        }

        int length = text.length();
        float[] widths = new float[length];
        paint.getTextWidths(text, widths);
        int textWidth = 0;
        for (int j = 0; j < length; j++) {
            textWidth += (int) (Math.ceil(widths[j]));
        }

        return textWidth;
    }

    /**
     * Clears the previous question and builds a new one for the given mode: in fill_in it lays out
     * sentence text and blanks, in the sr modes it lays out enough placeholder rows for all words,
     * and in click_ordering it lays out one short placeholder; in each case one button per choice
     * is stacked below the answer area and a fresh delete button is added at the end of the flow.
     */
    public void loadQuestion(List<FillInSlot> blanks,
            List<OrderItem> items, String type) {
        int i ;

        // A new question starts with its wrong counter, placed-word count and drag flag cleared,
        // so a drag left unfinished earlier does not block taps.
        setWrong_num(0);
        fillType = type;

        fillCount = 0;
        blankWidth = 0;
        isDragging = false;

        // Removes the old blanks, rows, text and delete button; the choice buttons live in
        // rootLayout instead and are removed further down.
        flowLayout.removeAllViews();

        if (fillType.equalsIgnoreCase(ACTION_FILL_INOUT)) {
            setInterceptTouch(false);
            this.blanks = blanks;
            this.choices = items;

            blankViews.clear();

            // Finds the widest choice so that every blank can hold any word; with text widths 30
            // and 52, blankWidth becomes 52 + 8 = 60 before dp2px.
            for (i = 0; i < this.choices.size(); i++) {
                OrderItem item = this.choices.get(i);
                int w = measureTextWidth(textPaint, item.item);

                if (w > blankWidth) {
                    blankWidth = w;
                }
            }

            blankWidth += padding;

            for (i = 0; i < this.blanks.size(); i++) {
                FillInSlot blank = this.blanks.get(i);
                // -1 marks the slot as empty; placeButton looks for the first slot with a negative
                // position.
                blank.position = -1;

                if (blank.type == FILLIN_TYPE.FILLIN_TYPE_IN) {
                    View view = createBlankView();
                    // The tag is the slot's index in blanks, which placeButton and dropButton use
                    // to reach the slot from its view.
                    view.setTag(i);
                    flowLayout.addView(view);
                    blankViews.add(view);
                } else {
                    TextView textView = createStaticText();
                    textView.setText(blank.text);
                    flowLayout.addView(textView);
                }
            }

            // Added last so the delete button follows the sentence in the flow.
            deleteButton = createDeleteButton();
            flowLayout.addView(deleteButton);

            // With a single blank there is nothing to undo step by step, so the button is hidden;
            // reset applies the same rule.
            if (blankViews.size() > 1) {
                deleteButton.setVisibility(VISIBLE);
            } else {
                deleteButton.setVisibility(GONE);
            }

            // flowLayout.removeAllViews does not reach these buttons because they are children of
            // rootLayout.
            for (i = 0; i < itemButtons.size(); i++) {
                Button button = itemButtons.get(i);
                rootLayout.removeView(button);
            }

            itemButtons.clear();

            Logger.log("FillInView","items:"+this.choices.size());

            for (i = 0; i < this.choices.size(); i++) {
                OrderItem item = this.choices.get(i);
                // -1 means the word is not in any blank.
                item.index = -1;

                Button button = createTruncatedButton();
                // The tag links the button to both choices and itemButtons at the same index.
                button.setTag(i);
                LayoutParams layoutParams = (LayoutParams) button.getLayoutParams();
                // Every button is anchored below flow_bg and centred, and the top margin stacks
                // them in a column: i = 0 gives 20 dp, i = 1 gives 64 dp, i = 2 gives 108 dp.
                layoutParams.topMargin = DensityUtils.dp2px(context,
                        (itemHeight + itemSpacing) * i + 20);
                button.setText(item.item);
                rootLayout.addView(button);
                itemButtons.add(button);
            }
        } else if (fillType.equalsIgnoreCase(ACTION_SR_CONJUNCTION_CLAUSE)
                || fillType.equalsIgnoreCase(ACTION_SR_ORDERING)) {
            // Counts how many placeholder rows the chosen words will need once they are all placed
            // side by side.
            int row_num = 1;

            int margin_top = DensityUtils.dp2px(context, 2.0F);
            int margin_left = DensityUtils.dp2px(context, 10.0F);
            // Created once and reused by later questions; it stays hidden until setCorrectAnswer
            // fills and shows it.
            if (correctAnswerView == null) {
                correctAnswerView = new TextView(context);
                correctAnswerView.setTextColor(context.getResources().getColor(
                        R.color.colortextdownload));
                correctAnswerView.setTextSize(15);
                correctAnswerView.setGravity(Gravity.CENTER_VERTICAL);
                LayoutParams textParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                textParams.topMargin = margin_top;
                textParams.bottomMargin = margin_top;
                textParams.leftMargin = margin_left;
                textParams.rightMargin = margin_left;
                correctAnswerView.setLayoutParams(textParams);
                correctAnswerView.setText("");
                correctAnswerView.setSingleLine(false);
                flowBackground.addView(correctAnswerView);
            }

            correctAnswerView.setVisibility(GONE);

            flowLayout.setVisibility(View.VISIBLE);

            chosenTexts.clear();
            chosenButtons.clear();

            // Zero in both values means no start position yet; the first placement computes it
            // from the laid-out answer area.
            currentX = currentY = 0;

            setInterceptTouch(false);
            this.choices = items;

            for (i = 0; i < itemButtons.size(); i++) {
                Button button = itemButtons.get(i);
                rootLayout.removeView(button);
            }

            itemButtons.clear();

            int width_sum = 0;

            for (i = 0; i < this.choices.size(); i++) {
                OrderItem item = this.choices.get(i);

                Button button = createWordButton();
                button.setTag(i);
                LayoutParams layoutParams = (LayoutParams) button.getLayoutParams();
                button.setText(item.item);

                // Width in pixels of the text in the button's own paint plus padding, set
                // explicitly so each button hugs its word.
                int width = (int) button.getPaint().measureText(item.item) + padding;
                layoutParams.width = width;
                layoutParams.topMargin = DensityUtils.dp2px(context,
                        (itemHeight + itemSpacing) * i + 20);
                button.setLayoutParams(layoutParams);
                rootLayout.addView(button);
                itemButtons.add(button);

                // Starts a new row when the running width would pass maxRowWidth - 20 dp; with 680
                // px available and widths 300, 300, 200 the sum goes 300, 600, then 800 > 680, so
                // row_num becomes 2 and the new row starts at 200.
                if ((width_sum + width) > DensityUtils.dp2px(context, maxRowWidth - 20)) {
                    row_num++;
                    width_sum = 0;
                }

                width_sum += width + 0;
            }

            // One placeholder bar per row, each the row width less 20 px; the last row is 100 px
            // shorter, which leaves room for the delete button on the same line.
            for (i = 0; i < row_num; i++) {
                int viewX = DensityUtils.dp2px(context, 4.0F);
                int viewHeight = DensityUtils.dp2px(context, itemHeight);

                int viewWidth;
                int offset = 20;

                if (i == (row_num - 1)) {
                    offset = 100;
                }

                viewWidth = DensityUtils.dp2px(context, maxRowWidth) - offset;

                View view = new View(context);
                view.setBackgroundResource(R.drawable.fill_in_bg);
                view.setSelected(false);

                LayoutParams params = new LayoutParams(viewWidth, viewHeight);
                params.leftMargin = viewX;
                view.setLayoutParams(params);
                flowLayout.addView(view);
            }

            deleteButton = createDeleteButton();
            flowLayout.addView(deleteButton);
        } else if (fillType.equalsIgnoreCase(ACTION_CLICK_ORDERING)) {
            chosenTexts.clear();
            chosenButtons.clear();

            currentX = currentY = 0;
            setInterceptTouch(false);
            this.choices = items;

            for (i = 0; i < itemButtons.size(); i++) {
                Button button = itemButtons.get(i);
                rootLayout.removeView(button);
            }

            itemButtons.clear();

            int width_sum = 0;

            for (i = 0; i < this.choices.size(); i++) {
                OrderItem item = this.choices.get(i);

                Button button = createWordButton();
                button.setTag(i);

                LayoutParams layoutParams = (LayoutParams) button.getLayoutParams();

                button.setText(item.item);
                int width = (int) button.getPaint().measureText(item.item) + padding;

                layoutParams.width = width;
                layoutParams.topMargin = DensityUtils.dp2px(context,
                        (itemHeight + itemSpacing) * i + 20);
                button.setLayoutParams(layoutParams);
                rootLayout.addView(button);
                itemButtons.add(button);

                if ((width_sum + width) > DensityUtils.dp2px(context, maxRowWidth - 20)) {
                    width_sum = 0;
                }

                width_sum += width + 0;
            }

            int viewX = DensityUtils.dp2px(context, 4.0F);
            int viewHeight = DensityUtils.dp2px(context, itemHeight);
            // Passed straight to LayoutParams, so this width is 100 pixels, not dp.
            int viewWidth = 100;

            View view = new View(context);
            view.setBackgroundResource(R.drawable.fill_in_bg);
            view.setSelected(false);

            LayoutParams params = new LayoutParams(viewWidth, viewHeight);
            params.leftMargin = viewX;
            view.setLayoutParams(params);

            flowLayout.addView(view);

            deleteButton = createDeleteButton();
            flowLayout.addView(deleteButton);
        }
    }

    /**
     * correctAnswerView is only created by loadQuestion in the sr_ordering and
     * sr_conjunction_clause modes, so this needs such a question to have been loaded first.
     */
    public void setCorrectAnswer(String answer) {
        correctAnswerView.setText(answer);
        correctAnswerView.setVisibility(VISIBLE);
    }

    /**
     * Locks all input and hides the delete button, then colours the answer: in fill_in the buttons
     * sitting in filled blanks, in click_ordering every chosen button; in the sr modes it only
     * locks and hides.
     */
    public void setIsCorrect(boolean bCorrect) {
        int i;
        setInterceptTouch(true);
        deleteButton.setVisibility(GONE);

        if (fillType.equalsIgnoreCase(ACTION_FILL_INOUT)) {
            for (i = 0; i < blanks.size(); i++) {
                FillInSlot blank = blanks.get(i);

                if (blank.type == FILLIN_TYPE.FILLIN_TYPE_IN) {
                    if (blank.position >= 0) {
                        // position holds a choice index, which is also the index of that word's
                        // button.
                        Button button = itemButtons.get(blank.position);

                        if (bCorrect) {
                            button.setTextColor(context.getResources().getColor(
                                    R.color.colortextcorrect));
                        } else {
                            button.setTextColor(context.getResources().getColor(
                                    R.color.colortextincorrect));
                        }
                    }
                }
            }
        } else if (fillType.equalsIgnoreCase(ACTION_CLICK_ORDERING)) {
            for (i = 0; i < chosenButtons.size(); i++) {
                Button button = chosenButtons.get(i);

                if (bCorrect) {
                    button.setTextColor(context.getResources().getColor(
                            R.color.colortextcorrect));
                } else {
                    button.setTextColor(context.getResources().getColor(
                            R.color.colortextincorrect));
                }
            }
        }
    }

    /**
     * Puts the current question back to its unanswered state without rebuilding views: placed
     * buttons jump home, they are enabled and recoloured, and the counts and cursor are cleared.
     */
    public void reset() {
        int i;

        fillCount = 0;
        setInterceptTouch(false);

        // Mirrors loadQuestion: for fill_in the delete button is shown again only when there is
        // more than one blank.
        if (blankViews.size() > 1) {
            deleteButton.setVisibility(VISIBLE);
        }

        if (fillType.equalsIgnoreCase(ACTION_FILL_INOUT)) {
            for (i = 0; i < blanks.size(); i++) {
                FillInSlot blank = blanks.get(i);

                if (blank.type == FILLIN_TYPE.FILLIN_TYPE_IN) {
                    if (blank.position >= 0) {
                        // position holds the choice index, so the item and its button are both
                        // looked up with it.
                        OrderItem item = this.choices
                                .get(blank.position);
                        Button button = itemButtons.get(blank.position);
                        button.setEnabled(true);
                        button.setTextColor(context.getResources().getColor(
                                R.color.colortextdownload));

                        // Animate the itemButton
                        item.index = -1;

                        ObjectAnimator animationX = ObjectAnimator.ofFloat(button, "x",
                                button.getX(),
                                item.posX);
                        ObjectAnimator animationY = ObjectAnimator.ofFloat(button, "y",
                                button.getY(),
                                item.posY);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animationX, animationY);
                        // A zero duration moves the button to its home spot at once instead of
                        // animating.
                        animatorSet.setDuration(0);
                        animatorSet.start();

                        blank.position = -1;
                    }

                    // The hint is cleared on every input slot, including ones that were already
                    // empty.
                    blank.hint = "";
                }
            }
        } else if (fillType.equalsIgnoreCase(ACTION_CLICK_ORDERING)
                || fillType.equalsIgnoreCase(ACTION_SR_ORDERING)
                || fillType.equalsIgnoreCase(ACTION_SR_CONJUNCTION_CLAUSE)) {
            // Clearing both lists and the cursor lets the next placement start again at the
            // beginning of the answer area.
            chosenButtons.clear();
            chosenTexts.clear();
            currentX = currentY = 0;
            deleteButton.setVisibility(VISIBLE);

            flowLayout.setVisibility(VISIBLE);

            if (correctAnswerView != null) {
                correctAnswerView.setVisibility(GONE);
            }

            for (i = 0; i < this.choices.size(); i++) {
                OrderItem item = this.choices.get(i);
                // A recorded size means the button's home spot is known and it may have moved; a
                // button never touched has sizeX 0 and is still at home, so it is skipped.
                if ((item.sizeX > 0) && (item.sizeY > 0)) {
                    Button button = itemButtons.get(i);
                    button.setEnabled(true);
                    button.setTextColor(context.getResources().getColor(
                            R.color.colortextdownload));

                    // Animate the itemButton
                    ObjectAnimator animationX = ObjectAnimator.ofFloat(button, "x", button.getX(),
                            item.posX);
                    ObjectAnimator animationY = ObjectAnimator.ofFloat(button, "y", button.getY(),
                            item.posY);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animationX, animationY);
                    animatorSet.setDuration(0);
                    animatorSet.start();
                }
            }
        }
    }

    // Create the delete button
    private ImageButton createDeleteButton() {
        // Each loadQuestion makes a new delete button, itemHeight dp high and as wide as its
        // image, with a white background.
        int buttonHeight = DensityUtils.dp2px(context, itemHeight);

        ImageButton deleteButton = new ImageButton(context);
        deleteButton.setImageResource(R.drawable.chat_delete_expression);
        deleteButton.setBackgroundColor(getResources().getColor(
                R.color.colorWhite));
        deleteButton.setContentDescription(null);
        deleteButton.setPadding(8, 0, 4, 0);

        ViewGroup.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                buttonHeight);
        deleteButton.setLayoutParams(layoutParams);
        // A click removes the last placed word unless input is locked or a drag is running.
        deleteButton.setOnClickListener(deleteClickListener);
        return deleteButton;
    }

    /**
     * Builds an ordering-mode word button with a transparent background and one line of text;
     * loadQuestion later replaces its wrap-content width with the measured word width.
     */
    private Button createWordButton() {
        int buttonHeight = DensityUtils.dp2px(context, itemHeight);

        Button button = new Button(context);
        button.setBackgroundColor(getResources().getColor(R.color.transparent));
        button.setContentDescription(null);
        button.setTextColor(context.getResources().getColor(R.color.colortextdownload));
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(15);
        button.setSingleLine(true);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                buttonHeight);
        // Anchored below flow_bg and centred, so before any move the top margin alone decides
        // where it sits in the stack.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.flow_bg);

        layoutParams.addRule(CENTER_HORIZONTAL);
        button.setLayoutParams(layoutParams);
        // A button gets both listeners; the touch listener's return value decides whether the
        // click listener fires, which keeps taps and drags apart.
        button.setOnClickListener(itemClickListener);
        button.setOnTouchListener(dragListener);
        return button;
    }

    /**
     * Builds a non-interactive piece of sentence text with the same height and left margin as a
     * blank, so text and blanks line up in the flow.
     */
    private TextView createStaticText() {
        int viewX = DensityUtils.dp2px(context, 4.0F);
        int viewHeight = DensityUtils.dp2px(context, itemHeight);

        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.colortextdownload));
        textView.setTextSize(15);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                viewHeight);
        params.leftMargin = viewX;
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Builds an empty fill_in slot that is blankWidth dp wide, so blankWidth must already be
     * computed when this runs.
     */
    private View createBlankView() {
        int viewX = DensityUtils.dp2px(context, 4.0F);
        int viewHeight = DensityUtils.dp2px(context, itemHeight);
        int viewWidth = DensityUtils.dp2px(context, blankWidth);

        View view = new View(context);
        view.setBackgroundResource(R.drawable.fill_in_bg);
        view.setSelected(false);

        LayoutParams params = new LayoutParams(viewWidth, viewHeight);
        params.leftMargin = viewX;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Builds a fill_in word button exactly as wide as a blank; text that does not fit is cut with
     * an ellipsis at the end.
     */
    private Button createTruncatedButton() {
        int buttonHeight = DensityUtils.dp2px(context, itemHeight);
        int buttonWidth = DensityUtils.dp2px(context, blankWidth);

        Button button = new Button(context);
        button.setBackgroundColor(getResources().getColor(R.color.transparent));
        button.setContentDescription(null);
        button.setTextColor(context.getResources().getColor(R.color.colortextdownload));
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(15);
        button.setSingleLine(true);
        button.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams layoutParams = new LayoutParams(
                buttonWidth,
                buttonHeight);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.flow_bg);

        layoutParams.addRule(CENTER_HORIZONTAL);
        button.setLayoutParams(layoutParams);
        button.setOnClickListener(itemClickListener);
        button.setOnTouchListener(dragListener);
        return button;
    }

    // Position where the next chosen button is placed
    float currentX = 0;
    /**
     * Top of the row the next chosen word lands on; zero in both cursor values together means the
     * start is not set yet.
     */
    float currentY = 0;

    /**
     * Handles a tap on a word button: in fill_in it moves the word into the first empty blank, or
     * sends it home when every blank is full; in the ordering modes it appends the word at the
     * cursor and wraps to a new row when it would pass the answer area's right edge.
     */
    private void placeButton(Button button) {
        Logger.log("FillInView","x:"+button.getX()+",y:"+button.getY()+",w:"+button.getWidth()+",h:"+button.getHeight());

        if (fillType.equalsIgnoreCase(ACTION_FILL_INOUT)) {
            float target_y = 0;
            float target_x = 0;

            int index = -1;

            // Walks the blanks in sentence order, caching each slot's position relative to
            // rootLayout by adding the offsets of the view, flowLayout and flowBackground, and
            // stops at the first empty slot.
            for (int i = 0; i < blankViews.size(); i++) {
                View view = blankViews.get(i);
                FillInSlot blank = blanks.get((Integer) view.getTag());

                // A width of 0 means the slot has not been measured yet, so this relies on layout
                // having run before the first tap.
                if (blank.width == 0) {
                    blank.left = view.getX() + flowLayout.getX() + flowBackground.getX();
                    blank.top = view.getY() + flowLayout.getY() + flowBackground.getY();
                    blank.width = view.getWidth();
                    blank.height = view.getHeight();
                }

                target_y = blank.top;
                target_x = blank.left;

                if (blank.position < 0) {
                    index = i;
                    break;
                }
            }

            // index stays -1 when every blank is full, and the word is sent back to its home spot
            // instead.
            if (index >= 0) {

                View view = blankViews.get(index);
                Logger.log("FillInView","index:"+index+",tag:"+view.getTag());
                int blank_index = (int) view.getTag();
                int button_index = (int) button.getTag();

                FillInSlot blank = this.blanks.get(blank_index);
                OrderItem item = this.choices.get(button_index);

                // The home spot is recorded only before the button has ever moved, so later moves
                // cannot overwrite it.
                if (item.sizeX == 0) {
                    item.posX = button.getX();
                    item.posY = button.getY();

                    item.sizeX = button.getWidth();
                    item.sizeY = button.getHeight();
                }

                // Set the position for the fill-in blanks
                blank.position = button_index;
                blank.hint = item.item;
                item.index = blank_index;
                fillCount++;

                // Animate the itemButton
                ObjectAnimator animationX = ObjectAnimator.ofFloat(button, "x", button.getX(),
                        target_x);
                ObjectAnimator animationY = ObjectAnimator.ofFloat(button, "y", button.getY(),
                        target_y);
                // A placed button is disabled, so it ignores further taps and touches until undo
                // or reset enables it again.
                button.setEnabled(false);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animationX, animationY);
                animatorSet.setDuration(500);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        Logger.log("FillInView","fill_count:"+fillCount);
                        // Completion is checked when the animation ends, after the last word has
                        // landed; fill_in passes an empty string because the placed words are held
                        // in each slot's position and hint.
                        if (fillCount == blankViews.size()) {
                            if (listener != null) {
                                setInterceptTouch(true);
                                listener.onAnswered("");
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                animatorSet.start();
            } else {
                // Put back the button
                if (choices.size() > (int) button.getTag()) {
                    OrderItem item = this.choices.get((int) button.getTag());

                    // A button whose home was never recorded is left where it is.
                    if ((item.sizeX > 0) && (item.sizeY > 0)) {
                        Logger.log("FillInView",
                                "item:" + item.item + ",tag:" + (int) button.getTag() + ",x:"
                                        + item.posX + ",y:" + item.posY + ",w:" + item.sizeX + ",h:"
                                        + item.sizeY);

                        // Animate the itemButton
                        ObjectAnimator animationX = ObjectAnimator.ofFloat(button, "x", button.getX(),
                                item.posX);
                        ObjectAnimator animationY = ObjectAnimator.ofFloat(button, "y", button.getY(),
                                item.posY);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animationX, animationY);
                        animatorSet.setDuration(500);
                        animatorSet.start();
                    }
                }
            }
        } else if (fillType.equalsIgnoreCase(ACTION_CLICK_ORDERING)
                || fillType.equalsIgnoreCase(ACTION_SR_CONJUNCTION_CLAUSE)
                || fillType.equalsIgnoreCase(ACTION_SR_ORDERING)) {
            float now_x;

            // Start position of the answer row
            if (currentX == 0 && currentY == 0) {
                currentX = flowLayout.getX() + flowBackground.getX() + 4;
                currentY = flowLayout.getY() + flowBackground.getY();
            }

            fillCount++;
            // The right edge the word would reach; with currentX 600, width 120 and a right edge
            // of 680, 720 > 680, so the word wraps to the start of the next row, one button height
            // lower.
            now_x = currentX + button.getWidth();
            Logger.log("FillInView:",
                    ",now_x:" + currentX + ",width:" + now_x + ",flow_bg:" + flowBackground.getRight()
                            + "button:" + button.getWidth());

            // Turn to next line
            if (now_x > flowBackground.getRight()) {
                currentX = flowBackground.getX() + flowLayout.getX() + 4;
                currentY += button.getHeight();
            }

            // Animate the itemButton
            ObjectAnimator animationX = ObjectAnimator.ofFloat(button, "x", button.getX(), currentX);
            ObjectAnimator animationY = ObjectAnimator.ofFloat(button, "y", button.getY(), currentY);

            // The cursor advances only after the target has been taken, so it now points where the
            // next word will start.
            currentX += button.getWidth();
            OrderItem item = this.choices.get((int) button.getTag());

            // Records the home spot if this button was never touched before, so undo and reset can
            // send it back.
            if (item.sizeX == 0) {
                item.sizeX = button.getWidth();
                item.sizeY = button.getHeight();
                item.posX = button.getX();
                item.posY = button.getY();
            }

            // Text and button are added together so the two lists stay parallel.
            chosenTexts.add(item.item);
            chosenButtons.add(button);

            // When the new row reaches below the answer area, its bottom edge is pushed down to
            // fit the row.
            if ((currentY + button.getHeight()) > flowBackground.getBottom()) {
                int bottom = (int) currentY + button.getHeight() + (int) flowLayout.getY();
                flowBackground.setBottom(bottom);
            }

            button.setEnabled(false);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animationX, animationY);
            animatorSet.setDuration(500);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    Logger.log("FillInView","fill_count:"+fillCount);

                    // Clears the drag flag, since a placement that ends here may have started as a
                    // drag.
                    isDragging = false;

                    // The answer is complete once every choice has been placed; the words are
                    // joined in placement order with no separator.
                    if (fillCount == choices.size()) {
                        if (listener != null) {
                            setInterceptTouch(true);
                            String myAnswer = joinStrings(chosenTexts);
                            Logger.log("FillInView","myAnswer:"+myAnswer);
                            listener.onAnswered(myAnswer);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Handles the end of a drag: in fill_in the word goes into the blank it was dropped near,
     * replacing any word already there, otherwise it goes home; in the ordering modes a drop over
     * the answer area appends it at the cursor, and any other drop sends it home.
     */
    private void dropButton(Button button) {
        Logger.log("FillInView","x:"+button.getX()+",y:"+button.getY()+",w:"+button.getWidth()+",h:"+button.getHeight());

        if (fillType.equalsIgnoreCase(ACTION_FILL_INOUT)) {
            float target_y = 0;
            float target_x = 0;

            int index = -1;

            for (int i = 0; i < blankViews.size(); i++) {
                View view = blankViews.get(i);
                FillInSlot blank = blanks.get((Integer) view.getTag());

                if (blank.width == 0) {
                    blank.left = view.getX() + flowLayout.getX() + flowBackground.getX();
                    blank.top = view.getY() + flowLayout.getY() + flowBackground.getY();
                    blank.width = view.getWidth();
                    blank.height = view.getHeight();
                }

                target_y = blank.top;
                target_x = blank.left;

                // A hit needs the button's top-left corner within one button width and height of
                // the slot's; a 100 x 40 button at (210, 95) hits a slot at (250, 100) because 40
                // < 100 and 5 < 40.
                if (Math.abs(button.getX() - target_x) < button.getWidth()
                        && Math.abs(button.getY() - target_y) < button.getHeight()) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {

                View view = blankViews.get(index);
                Logger.log("FillInView","index:"+index+",tag:"+view.getTag());
                int blank_index = (int) view.getTag();
                int button_index = (int) button.getTag();

                FillInSlot blank = this.blanks.get(blank_index);
                OrderItem item = this.choices.get(button_index);

                // The slot already holds another word, so that word is enabled again, sent home
                // and subtracted from fillCount before the dragged word takes its place.
                if ((blank.position >= 0) && (blank.position != button_index)) {
                    // Free the current blank
                    OrderItem prev = this.choices.get(blank.position);
                    Button prevButton = itemButtons.get(blank.position);
                    prevButton.setEnabled(true);
                    prev.index = -1;

                    // Return the previous item to its position
                    ObjectAnimator animationX = ObjectAnimator.ofFloat(prevButton, "x",
                            prevButton.getX(), prev.posX);
                    ObjectAnimator animationY = ObjectAnimator.ofFloat(prevButton, "y",
                            prevButton.getY(), prev.posY);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animationX, animationY);
                    animatorSet.setDuration(500);
                    animatorSet.start();
                    fillCount--;
                }

                // Set the position for the fill-in blanks
                blank.position = button_index;
                blank.hint = item.item;
                item.index = blank_index;
                fillCount++;

                // Animate the itemButton
                ObjectAnimator animationX = ObjectAnimator.ofFloat(button, "x",
                        button.getX(),
                        target_x);
                ObjectAnimator animationY = ObjectAnimator.ofFloat(button, "y",
                        button.getY(),
                        target_y);
                button.setEnabled(false);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animationX, animationY);
                animatorSet.setDuration(500);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        Logger.log("FillInView","fill_count:"+fillCount);

                        isDragging = false;

                        if (fillCount == blankViews.size()) {
                            if (listener != null) {
                                setInterceptTouch(true);
                                listener.onAnswered("");
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                animatorSet.start();
            } else {
                // Missed every blank: if this word was in a slot, that slot is freed and the count
                // drops before the word returns home.
                isDragging = false;
                // Put back the button
                if (choices.size() > (int) button.getTag()) {
                    OrderItem item = this.choices.get((int) button.getTag());

                    if (item.index >= 0) {
                        FillInSlot blank = this.blanks.get(item.index);
                        blank.position = -1;
                        blank.hint = "";
                        item.index = -1;
                        fillCount--;
                    }

                    Logger.log("FillInView",
                            "item:" + item.item + ",tag:" + (int) button.getTag() + ",x:"
                                    + item.posX + ",y:" + item.posY + ",w:" + item.sizeX + ",h:"
                                    + item.sizeY);

                    // Animate the itemButton
                    ObjectAnimator animationX = ObjectAnimator.ofFloat(button, "x", button.getX(),
                            item.posX);
                    ObjectAnimator animationY = ObjectAnimator.ofFloat(button, "y", button.getY(),
                            item.posY);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animationX, animationY);
                    animatorSet.setDuration(500);
                    animatorSet.start();
                }
            }
        } else if (fillType.equalsIgnoreCase(ACTION_CLICK_ORDERING)
                || fillType.equalsIgnoreCase(ACTION_SR_CONJUNCTION_CLAUSE)
                || fillType.equalsIgnoreCase(ACTION_SR_ORDERING)) {
            float now_x;

            // Start position of the answer row
            if (currentX == 0 && currentY == 0) {
                currentX = flowLayout.getX() + flowBackground.getX() + 4;
                currentY = flowLayout.getY() + flowBackground.getY();
            }

            // Dropped onto the answer area
            if (((button.getY() > flowBackground.getY())
                    && (button.getY() < flowBackground.getBottom()))
                    || (((button.getY() + button.getHeight()) > flowBackground.getY())
                            && ((button.getY() + button.getHeight()) < flowBackground.getBottom()))) {
                fillCount++;
                now_x = currentX + button.getWidth();
                Logger.log("FillInView:",
                        ",now_x:" + currentX + ",width:" + now_x + ",flow_bg:" + flowBackground.getRight()
                                + "button:" + button.getWidth());

                // Turn to next line
                if (now_x > flowBackground.getRight()) {
                    currentX = flowBackground.getX() + flowLayout.getX() + 4;
                    currentY += button.getHeight();
                }

                // Animate the itemButton
                ObjectAnimator animationX = ObjectAnimator.ofFloat(button, "x", button.getX(),
                        currentX);
                ObjectAnimator animationY = ObjectAnimator.ofFloat(button, "y", button.getY(),
                        currentY);

                currentX += button.getWidth();
                OrderItem item = this.choices.get((int) button.getTag());
                // As in placeButton, text and button are appended together so undo can pop both.
                chosenTexts.add(item.item);
                chosenButtons.add(button);

                if ((currentY + button.getHeight()) > flowBackground.getBottom()) {
                    int bottom = (int) currentY + button.getHeight() + (int) flowLayout.getY();
                    flowBackground.setBottom(bottom);
                }

                button.setEnabled(false);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animationX, animationY);
                animatorSet.setDuration(500);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        isDragging = false;
                        Logger.log("FillInView","fill_count:"+fillCount);

                        if (fillCount == choices.size()) {
                            if (listener != null) {
                                setInterceptTouch(true);
                                String myAnswer = joinStrings(chosenTexts);
                                Logger.log("FillInView","myAnswer:"+myAnswer);
                                listener.onAnswered(myAnswer);
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                animatorSet.start();
            } else {
                // Dropped outside the answer area; the word goes home without changing any count
                // or list.
                isDragging = false;
                // Put back the button
                if (choices.size() > (int) button.getTag()) {
                    OrderItem item = this.choices.get((int) button.getTag());

                    Logger.log("FillInView",
                            "item:" + item.item + ",tag:" + (int) button.getTag() + ",x:"
                                    + item.posX + ",y:" + item.posY + ",w:" + item.sizeX + ",h:"
                                    + item.sizeY);

                    // Animate the itemButton
                    ObjectAnimator animationX = ObjectAnimator.ofFloat(button, "x", button.getX(),
                            item.posX);
                    ObjectAnimator animationY = ObjectAnimator.ofFloat(button, "y", button.getY(),
                            item.posY);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animationX, animationY);
                    animatorSet.setDuration(500);
                    animatorSet.start();
                }
            }
        }
    }

    /**
     * Takes back one placed word: in fill_in this is the filled blank furthest along the sentence,
     * not the one filled most recently; in the ordering modes it is the last chosen button, and
     * the cursor moves back.
     */
    private void undoLastPlacement() {
        if (fillType.equalsIgnoreCase(ACTION_FILL_INOUT)) {
            for (int i = blankViews.size() - 1; i >= 0; i--) {
                View view = blankViews.get(i);
                FillInSlot blank = blanks.get((Integer) view.getTag());

                // The loop runs backwards and stops at the first filled slot it meets.
                if (blank.position >= 0) {
                    OrderItem item = this.choices
                            .get(blank.position);
                    Button button = itemButtons.get(blank.position);
                    button.setEnabled(true);
                    item.index = -1;
                    blank.position = -1;

                    ObjectAnimator animationX = ObjectAnimator.ofFloat(button, "x",
                            button.getX(),
                            item.posX);
                    ObjectAnimator animationY = ObjectAnimator.ofFloat(button, "y",
                            button.getY(),
                            item.posY);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animationX, animationY);
                    animatorSet.setDuration(500);
                    animatorSet.start();
                    fillCount--;

                    break;
                }
            }
        } else if (fillType.equalsIgnoreCase(ACTION_CLICK_ORDERING)
                || fillType.equalsIgnoreCase(ACTION_SR_CONJUNCTION_CLAUSE)
                || fillType.equalsIgnoreCase(ACTION_SR_ORDERING)) {
            if (chosenButtons.size() > 0) {
                Button button = chosenButtons.get(chosenButtons.size() - 1);
                OrderItem item = this.choices.get((int) button.getTag());

                chosenButtons.remove(chosenButtons.size() - 1);
                // A placed word stays disabled until it is taken back.
                button.setEnabled(true);
                // Keep the chosen texts in step with the chosen buttons
                if (!chosenTexts.isEmpty()) {
                    chosenTexts.remove(chosenTexts.size() - 1);
                }
                // Stepping back by the word's width returns the cursor to where that word started.
                currentX -= button.getWidth();

                // The cursor lands exactly on the row start only when the removed word began its
                // row; with a 14-pixel start and words of 100 and 120 on row one, undoing a
                // 90-pixel word that wrapped puts the cursor back at 14 and moves it up a row.
                if (currentX == (flowBackground.getX() + flowLayout.getX() + 4)) {
                    currentY -= button.getHeight();
                    float location_y = flowLayout.getY() + flowBackground.getY();

                    // This keeps the cursor from rising above the first row when the only word on
                    // the first row is taken back.
                    if (currentY < location_y) {
                        currentY = location_y;
                    }
                    // Continue after the last word still on that row.
                    currentX = rowEndX();
                }
                ObjectAnimator animationX = ObjectAnimator.ofFloat(button, "x", button.getX(),
                        item.posX);
                ObjectAnimator animationY = ObjectAnimator.ofFloat(button, "y", button.getY(),
                        item.posY);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animationX, animationY);
                animatorSet.setDuration(500);
                animatorSet.start();
                fillCount--;
            }
        }
    }

    // Replays the wrapping of the chosen buttons and returns the next word's left edge.
    private float rowEndX() {
        // Uses the same start and right-edge rule as placeButton, so replaying 100, 120 and 90
        // pixel words from 14 wraps the third word and returns 104.
        float rowStart = flowBackground.getX() + flowLayout.getX() + 4;
        float x = rowStart;
        for (Button b : chosenButtons) {
            if (x + b.getWidth() > flowBackground.getRight()) {
                x = rowStart;
            }
            x += b.getWidth();
        }
        return x;
    }

    // Delete button click event
    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (interceptTouch) {
                return;
            }

            // Undo is skipped while a drag is running so it cannot move a button that is under the
            // finger.
            if (!isDragging) {
                undoLastPlacement();
            }
        }
    };

    // The on-click listener of button clicks.
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.log("FillInView","onClick");
            if (interceptTouch) {
                return;
            }

            // A click only places the word when no drag is running; after a real drag the touch
            // listener has already consumed the release.
            if (!isDragging) {
                placeButton((Button) v);
            }
        }
    };

    /**
     * Shared by the listeners and the placement code: set by touch moves and by a release far from
     * the press point, and cleared on press, at the end of placement animations and when a drop
     * misses.
     */
    private boolean isDragging = false;

    // Drag handler for the item buttons.
    private OnTouchListener dragListener = new OnTouchListener() {
        // The animators are fields so each move replaces the previous pair.
        ObjectAnimator animationY;
        ObjectAnimator animationX;

        // pressRaw holds the raw screen point of the press, and raw holds the last point seen,
        // updated on press and on each move.
        float pressRawX = 0;
        float pressRawY = 0;
        float rawX = 0;
        float rawY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (interceptTouch) {
                return true;
            }

            // The button is kept within the bounds of rootLayout, whose size is read on every
            // event.
            float screenWidth = rootLayout.getWidth();
            float screenHeight = rootLayout.getHeight();

            float toY;
            float toX;
            float workingX;
            float workingY;

            // Prevent the touch events from being intercepted by the ancestors.
            v.getParent().requestDisallowInterceptTouchEvent(true);

            // Handle dragging
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The home spot is recorded on press, before any move changes the button's x
                    // and y.
                    if (choices.size() > (int) v.getTag()) {
                        OrderItem item = choices.get((int) v.getTag());
                        if (item.sizeX == 0) {
                            item.posX = v.getX();
                            item.posY = v.getY();
                            item.sizeX = v.getWidth();
                            item.sizeY = v.getHeight();
                        }
                    }

                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    pressRawX = rawX;
                    pressRawY = rawY;
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    isDragging = true;
                    // Finger travel since the last event; a move from raw x 200 to 230 gives
                    // workingX = -30, so toX becomes the button's x plus 30.
                    workingX = rawX - event.getRawX();
                    workingY = rawY - event.getRawY();

                    toY = v.getY() - workingY;
                    toX = v.getX() - workingX;

                    // Clamps the target so the whole button stays inside rootLayout on both axes.
                    if (toY < 0) {
                        toY = 0;
                    } else if (toY > screenHeight - v.getHeight()) {
                        toY = screenHeight - v.getHeight();
                    }

                    if (toX < 0) {
                        toX = 0;
                    } else if (toX > screenWidth - v.getWidth()) {
                        toX = screenWidth - v.getWidth();
                    }

                    animationY = ObjectAnimator.ofFloat(v, "y", v.getY(), toY);
                    animationX = ObjectAnimator.ofFloat(v, "x", v.getX(), toX);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animationX, animationY);
                    // A zero duration sets the position at once, so the button follows the finger
                    // with no delay.
                    animatorSet.setDuration(0);
                    animatorSet.start();

                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A press counts as a drag only if the last move point lies more than 8 raw
                    // pixels from the press point on either axis; a 5-pixel wobble still counts as
                    // a tap.
                    float delta = 8;

                    if ((Math.abs(pressRawX - rawX) > delta) || (Math.abs(pressRawY - rawY) > delta)) {
                        isDragging = true;
                    } else {
                        isDragging = false;
                    }

                    if (isDragging) {
                        dropButton((Button) v);
                    }
                    Logger.log("FillInView","ACTION_UP");
                    break;
            }

            // Returning true consumes the event so the button's own click handling does not run
            // after a drag; returning false lets a plain tap reach itemClickListener.
            return isDragging;
        }
    };

    /**
     * True locks the exercise against taps, drags and undo until loadQuestion or reset clears it.
     */
    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    public int getWrong_num() {
        return wrongNum;
    }

    public void setWrong_num(int wrongNum) {
        this.wrongNum = wrongNum;
    }

    /**
     * Called at most once per completion, from the end of the animation that places the last word.
     */
    public interface FillInListener {
        void onAnswered(String answer);
    }

    public void setFillInViewListener(FillInListener listener) {
        this.listener = listener;
    }

    /**
     * Concatenates the strings with no separator, so ["go", "home"] gives "gohome"; a null list
     * gives an empty string.
     */
    public static String joinStrings(List<String> strings) {
        if (strings == null) {
            return "";
        }
        StringBuilder joined = new StringBuilder();
        for (String string : strings) {
            joined.append(string);
        }
        return joined.toString();
    }
}
