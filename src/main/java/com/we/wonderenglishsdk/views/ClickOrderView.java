/*
 * Lets the learner rebuild a sentence by tapping word buttons in order, then reports the joined
 * answer. load creates one button per OrderItem, stacked under the answer area, and adds a cursor
 * and a delete button to the flow layout. Each tap inserts a matching label before the cursor,
 * disables the button and moves a running slot position that can push the answer area's bottom
 * down. Delete undoes the latest pick, and when every item is picked the joined words go to the
 * FillInListener and clicks are locked. setIsCorrect, showResult and reset depend on the cursor
 * and delete button that load creates.
 */
package com.we.wonderenglishsdk.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.util.DensityUtils;
import com.we.wonderenglishsdk.common.util.Logger;
import com.we.wonderenglishsdk.model.LearnEventObject;

import java.util.ArrayList;
import java.util.List;

public class ClickOrderView extends RelativeLayout {

    private FlowLayout flowLayout;
    private RelativeLayout flowBackground;
    private RelativeLayout rootLayout;
    private Context context;
    private Paint paint;
    /**
     * Words picked so far, in tap order, kept in step with selectedButtons and with the labels at
     * the front of flowLayout.
     */
    private List<String> answerParts;
    private TextView tipText;
    private View cursorView;

    /**
     * Items from the last load; each option button's tag is its index in this list.
     */
    List<LearnEventObject.OrderItem> orderItems;
    List<View> views;
    private boolean intercepted = false;
    /**
     * Number of words picked, which is also the number of labels at the front of flowLayout,
     * because each label is inserted at fillCount-1, ahead of the cursor and delete button.
     */
    public int fillCount;
    private ImageButton deleteButton;
    /**
     * Only stored and returned here; load resets it to 0.
     */
    private int wrong_num;
    private String questionType = "";
    private FillInListener listener;
    /**
     * Option buttons added to rootLayout rather than flowLayout; the button at index i has tag i.
     */
    List<Button> buttons;
    int screenWidth = DensityUtils.getScreenWidth(getContext());
    int maxWidth = DensityUtils.getMaxWidth(getContext(), screenWidth);
    private int pendingCount = 0;

    /**
     * buttonHeight and verticalGap are passed through dpToPx, while horizontalPadding is added in
     * pixels to the measured text width.
     */
    private int buttonHeight = 24;
    private int verticalGap = 20;
    private int horizontalPadding = 10;
    /**
     * Both click listeners do nothing while intercepted or busy is set; intercepted is set after a
     * full answer, a result or a reset of the lock.
     */
    private View.OnClickListener deleteClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(intercepted) return;
            if(!busy) removeLastAnswer();
        }
    };
    private OnClickListener optionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.log("FillInView", "onClick");
            if(intercepted) return;
            if(!busy) pickOption((Button)v);
        }
    };

    public ClickOrderView(Context context) {
        this(context, null);
    }

    public ClickOrderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickOrderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        this.context = context;
        answerParts = new ArrayList<>();
        views = new ArrayList<>();
        buttons = new ArrayList<>();
        // selectedButtons is created here even though it is declared further down, because every
        // list must exist before load or any click runs.
        selectedButtons = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.fill_in_view, this, true);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        flowBackground = (RelativeLayout) findViewById(R.id.flow_bg);
        flowLayout = (FlowLayout) findViewById(R.id.fill_in_flowlayout);
        paint = new Paint();
        paint.setTextSize(15);
    }

    /**
     * Resets the counters and the label area. Only "sr_conjunction_clause", "sr_ordering" and
     * "click_ordering" build controls; for any other type the earlier option buttons remain in
     * rootLayout and the cursor and delete button are not recreated.
     */
    public void load(List<LearnEventObject.FillInSlot> slots, List<LearnEventObject.OrderItem> orderItems, String question_type) {
        setWrong_num(0);
        this.questionType = question_type;
        fillCount = 0;
        pendingCount = 0;
        busy = false;
        flowLayout.removeAllViews();
        selectedButtons.clear();
        // The two sr types also create, once, a tip TextView inside flowBackground that showResult
        // uses for explanations; it is hidden again on each load.
        if(this.questionType.equalsIgnoreCase("sr_conjunction_clause") || this.questionType.equalsIgnoreCase("sr_ordering")) {
            int margin_v = DensityUtils.dpToPx(context, 2);
            int margin_h = DensityUtils.dpToPx(context, 10);
            if(tipText == null) {
                tipText = new TextView(context);
                tipText.setTextColor(context.getResources().getColor(R.color.colortextdownload));
                tipText.setTextSize(15);
                tipText.setGravity(Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams tiplp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tiplp.topMargin = margin_v;
                tiplp.bottomMargin = margin_v;
                tiplp.leftMargin = margin_h;
                tiplp.rightMargin = margin_h;
                tipText.setLayoutParams(tiplp);
                tipText.setText("");
                tipText.setSingleLine(false);
                flowBackground.addView(tipText);
            }
            tipText.setVisibility(View.GONE);
            flowLayout.setVisibility(View.VISIBLE);
            answerParts.clear();
            // now_x and now_y at 0,0 mean that the start slot is not yet known; pickOption takes
            // it from the live layout positions on the first pick.
            now_x = 0;
            now_y = 0;
            setInterceptTouch(false);
            this.orderItems = orderItems;
            // The old option buttons live in rootLayout, so the removeAllViews on flowLayout above
            // does not remove them.
            for(int i=0; i<buttons.size(); i++) {
                Button btn = buttons.get(i);
                rootLayout.removeView(btn);
            }
            buttons.clear();
            int total_width = 0;
            for(int i=0; i<this.orderItems.size(); i++) {
                LearnEventObject.OrderItem orderItem = this.orderItems.get(i);
                Button option = createOptionButton();
                option.setTag(i);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)option.getLayoutParams();
                option.setText(orderItem.item + " ");
                // Width is the text width of the item plus a space, measured with the button's own
                // paint at text size 15, plus 10 px of padding.
                int width = (int)option.getPaint().measureText(orderItem.item + " ") + horizontalPadding;
                params.width = width;
                // Buttons sit below flow_bg, centred, one per row: i=0 at 20 dp, i=1 at 64 dp and
                // i=2 at 108 dp.
                params.topMargin = DensityUtils.dpToPx(context, 20+(buttonHeight+verticalGap)*i);
                option.setLayoutParams(params);
                rootLayout.addView(option);
                buttons.add(option);

                if(total_width + width > DensityUtils.dpToPx(context, maxWidth-20)) {
                    total_width = 0;
                }
                total_width = total_width + width;
            }

            // The cursor is 100 px wide and buttonHeight dp tall, with a 4 dp left margin; the
            // cursor and the delete button start as the only children of flowLayout, and labels
            // are later inserted in front of them.
            int width = DensityUtils.dpToPx(context, 4);
            int height = DensityUtils.dpToPx(context, buttonHeight);
            cursorView = new View(context);
            cursorView.setBackgroundResource(R.drawable.fill_in_bg);
            cursorView.setSelected(false);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, height);
            lp.leftMargin = width;
            cursorView.setLayoutParams(lp);
            flowLayout.addView(cursorView);

            deleteButton = createDeleteButton();
            flowLayout.addView(deleteButton);
            // Returning here keeps the click_ordering block from running as well.
            return;
        }
        // click_ordering builds the same buttons, cursor and delete button but never creates
        // tipText; it only hides a tip left over from an earlier sr load.
        if(this.questionType.equalsIgnoreCase("click_ordering")) {
            if(tipText != null) tipText.setVisibility(View.GONE);
            flowLayout.setVisibility(View.VISIBLE);
            answerParts.clear();
            now_x = 0;
            now_y = 0;
            setInterceptTouch(false);
            this.orderItems = orderItems;
            for(int i=0; i<buttons.size(); i++) {
                Button btn = buttons.get(i);
                rootLayout.removeView(btn);
            }
            buttons.clear();
            int total_width = 0;
            for(int i=0; i<this.orderItems.size(); i++) {
                LearnEventObject.OrderItem orderItem = this.orderItems.get(i);
                Button option = createOptionButton();
                option.setTag(i);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)option.getLayoutParams();
                option.setText(orderItem.item + " ");
                int width = (int)option.getPaint().measureText(orderItem.item + " ") + horizontalPadding;
                params.width = width;
                params.topMargin = DensityUtils.dpToPx(context, 20+(buttonHeight+verticalGap)*i);
                option.setLayoutParams(params);
                rootLayout.addView(option);
                buttons.add(option);

                if(total_width + width > DensityUtils.dpToPx(context, maxWidth-20)) {
                    total_width = 0;
                }
                total_width = total_width + width;
            }

            int width = DensityUtils.dpToPx(context, 4);
            int height = DensityUtils.dpToPx(context, buttonHeight);
            cursorView = new View(context);
            cursorView.setBackgroundResource(R.drawable.fill_in_bg);
            cursorView.setSelected(false);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, height);
            lp.leftMargin = width;
            cursorView.setLayoutParams(lp);
            flowLayout.addView(cursorView);

            deleteButton = createDeleteButton();
            flowLayout.addView(deleteButton);
        }
    }

    /**
     * Locks clicks and hides the editing controls. Only for click_ordering are the first fillCount
     * children of flowLayout coloured; those children are exactly the picked labels, all Buttons,
     * so the cast holds.
     */
    public void setIsCorrect(boolean correct) {
        setInterceptTouch(true);
        deleteButton.setVisibility(View.GONE);
        cursorView.setVisibility(View.GONE);
        if(this.questionType.equalsIgnoreCase("click_ordering")) {
            for(int i = 0; i<fillCount; i++) {
                Button option = (Button)flowLayout.getChildAt(i);
                if(correct) {
                    option.setTextColor(context.getResources().getColor(R.color.colortextcorrect));
                } else {
                    option.setTextColor(context.getResources().getColor(R.color.colortextincorrect));
                }
            }
        }
    }

    /**
     * For the sr types, an explanation replaces the label area with the tip rendered from HTML;
     * without one, the labels are coloured as in setIsCorrect. correct is unboxed in that loop, so
     * a null value throws there.
     */
    public void showResult(Boolean correct, String tip, boolean has_explain) {
        setInterceptTouch(true);
        cursorView.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        if(this.questionType.equalsIgnoreCase("sr_conjunction_clause") || this.questionType.equalsIgnoreCase("sr_ordering")) {
            if (has_explain) {
                tipText.setVisibility(View.VISIBLE);
                flowLayout.setVisibility(View.GONE);
                Logger.log("FillInView", "html:" + tip);
                tipText.setText(Html.fromHtml(tip));
            } else {
                for (int i = 0; i < fillCount; i++) {
                    Button option = (Button)flowLayout.getChildAt(i);
                    if (correct) {
                        option.setTextColor(context.getResources().getColor(R.color.colortextcorrect));
                    } else {
                        option.setTextColor(context.getResources().getColor(R.color.colortextincorrect));
                    }
                }
            }
        }
    }

    /**
     * Restarts the same question without rebuilding the buttons: it re-enables and recolours every
     * option, clears the picks and removes the first fillCount children, which are the labels,
     * keeping the cursor and delete button. fillCount is zeroed last because removeViews needs the
     * old count.
     */
    public void reset() {
        setInterceptTouch(false);
        cursorView.setVisibility(VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        if(this.questionType.equalsIgnoreCase("click_ordering")
                || this.questionType.equalsIgnoreCase("sr_ordering")
                || this.questionType.equalsIgnoreCase("sr_conjunction_clause")) {
            selectedButtons.clear();
            answerParts.clear();
            now_x = now_y = 0;
            flowLayout.setVisibility(View.VISIBLE);
            if(tipText != null) tipText.setVisibility(View.GONE);
            for(int i=0; i<orderItems.size(); i++) {
                Button option = buttons.get(i);
                option.setEnabled(true);
                option.setTextColor(context.getResources().getColor(R.color.colortextdownload));
            }
            flowLayout.removeViews(0, fillCount);
        }
        fillCount = 0;
    }

    /**
     * Built at buttonHeight dp tall on a white background; clicks go to deleteClickListener.
     */
    private ImageButton createDeleteButton() {
        int deleteHeight = DensityUtils.dpToPx(context, buttonHeight);
        ImageButton deleteButton = new ImageButton(context);
        deleteButton.setImageResource(R.drawable.chat_delete_expression);
        deleteButton.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        deleteButton.setContentDescription(null);
        deleteButton.setPadding(8, 0, 4, 0);
        deleteButton.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, deleteHeight));
        deleteButton.setOnClickListener(deleteClickListener);
        return deleteButton;
    }
    /**
     * load casts these params back to RelativeLayout.LayoutParams and edits their width and top
     * margin, so this must keep returning that type.
     */
    private Button createOptionButton() {
        int buttonHeightPixels = DensityUtils.dpToPx(context, buttonHeight);
        Button btn = new Button(context);
        btn.setBackgroundColor(getResources().getColor(R.color.transparent));
        btn.setContentDescription(null);
        btn.setTextColor(context.getResources().getColor(R.color.colortextdownload));
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(0, 0, 0, 0);
        btn.setTextSize(15);
        btn.setSingleLine(true);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeightPixels);
        rlp.addRule(RelativeLayout.BELOW, R.id.flow_bg);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btn.setLayoutParams(rlp);
        btn.setOnClickListener(optionClickListener);
        return btn;
    }

    /**
     * The slot wraps like text. Start x is flowLayout.x + flowBackground.x + 4; if x plus the
     * button width passes flowBackground's right edge, x returns to the start and y drops one
     * button height, and then x advances by the width. For example, with start 14, right edge 300
     * and widths of 120: the first pick is at 14, the second at 134, and the third (254+120 > 300)
     * wraps to 14 on the next line.
     */
    private void pickOption(Button btn) {
        Logger.log("FillInView", "x:"+btn.getX() + ",y:"+btn.getY() + ",w:"+btn.getWidth()+",h:"+btn.getHeight());
        if(this.questionType.equalsIgnoreCase("click_ordering")
                || this.questionType.equalsIgnoreCase("sr_conjunction_clause")
                || this.questionType.equalsIgnoreCase("sr_ordering"))
        {
            if(now_x == 0 && now_y == 0) {
                now_x = flowLayout.getX() + flowBackground.getX()+4;
                now_y = flowLayout.getY() + flowBackground.getY();
            }
            fillCount++;
            float offsetX = now_x + btn.getWidth();
            Logger.log("FillInView:", ",now_x:" + now_x + ",width:" + offsetX + ",flow_bg:" + flowBackground.getRight() + "button:" + btn.getWidth());
            if(offsetX>flowBackground.getRight()) {
                now_x = flowBackground.getX() + flowLayout.getX() + 4;
                now_y += btn.getHeight();
            }
            ObjectAnimator animX = ObjectAnimator.ofFloat(btn, "x", btn.getX(), now_x);
            ObjectAnimator animY = ObjectAnimator.ofFloat(btn, "y", btn.getY(), now_y);
            now_x += btn.getWidth();

            final int tag = (int)btn.getTag();
            LearnEventObject.OrderItem orderItem = orderItems.get(tag);
            // sizeX of 0 means that nothing is recorded yet, so the button's original size and
            // position are stored only on the first pick of that item and survive later undos.
            if(orderItem.sizeX == 0) {
                orderItem.sizeX = btn.getWidth();
                orderItem.sizeY = btn.getHeight();
                orderItem.posX = btn.getX();
                orderItem.posY = btn.getY();
            }
            answerParts.add(orderItem.item);
            selectedButtons.add(btn);
            // If the slot's bottom passes flowBackground's bottom, flowBackground is stretched
            // down to fit it.
            if(now_y+btn.getHeight()>flowBackground.getBottom()) {
                flowBackground.setBottom((int)now_y+btn.getHeight()+(int)flowLayout.getY());
            }

            // The label copies the item text plus a space and the option's text style. It is sized
            // to the button, and inserted at fillCount-1 so it follows the earlier labels and
            // comes before the cursor.
            Button label = new Button(context);
            label.setBackgroundColor(getResources().getColor(R.color.transparent));
            label.setContentDescription(null);
            label.setTextColor(context.getResources().getColor(R.color.colortextdownload));
            label.setPadding(0, 0, 0, 0);
            label.setTextSize(15);
            label.setSingleLine(true);
            label.setText(orderItem.item + " ");

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btn.getWidth(),btn.getHeight());

            flowLayout.addView(label, fillCount-1, params);

            // Disabling and greying the button stops the same word being picked twice until an
            // undo re-enables it.
            btn.setEnabled(false);
            btn.setTextColor(getResources().getColor(R.color.colorgrayline));

            Logger.log("FillInView", "fill_count:"+fillCount);

            busy = false;
            // With no listener set, a full answer neither locks clicks nor reports. The parts have
            // no added spaces, so "I", "like" and "cats" are sent as "Ilikecats".
            if(fillCount == orderItems.size() && listener != null) {
                setInterceptTouch(true);
                String myAnswer = joinAnswer(answerParts);
                Logger.log("FillInView", "myAnswer:"+myAnswer);
                listener.onAnswer(myAnswer);
            }
        }
    }


    /**
     * Picked option buttons in tap order; removeLastAnswer pops this list, answerParts and the
     * last label together.
     */
    List<Button> selectedButtons;
    /**
     * Undoes the most recent pick. It re-enables that option, drops its word from the answer and
     * removes the label at the decremented fillCount, which is the last label.
     */
    private void removeLastAnswer() {
        if(this.questionType.equalsIgnoreCase("click_ordering")
                || this.questionType.equalsIgnoreCase("sr_conjunction_clause")
                || this.questionType.equalsIgnoreCase("sr_ordering")) {
            // An empty stack makes the delete button do nothing.
            if(selectedButtons.size()>0) {
                Button btn = selectedButtons.get(selectedButtons.size()-1);
                final int tag = (int)btn.getTag();
                LearnEventObject.OrderItem orderItem = orderItems.get(tag);
                selectedButtons.remove(selectedButtons.size()-1);
                answerParts.remove(answerParts.size()-1);
                btn.setEnabled(true);
                btn.setTextColor(getResources().getColor(R.color.colortextdownload));
                fillCount--;
                flowLayout.removeViewAt(fillCount);
            }
        }
    }

    /**
     * Only sets the flag the two click listeners check; touch dispatch itself is not blocked.
     */
    public void setInterceptTouch(boolean intercepted) {
        this.intercepted = intercepted;
    }
    public int getWrong_num() {
        return wrong_num;
    }

    public void setWrong_num(int wrong_num) {
        this.wrong_num = wrong_num;
    }
    /**
     * Next slot position, as the sum of the flowLayout and flowBackground offsets; 0,0 means not
     * yet computed.
     */
    float now_y = 0, now_x = 0;
    /**
     * Checked by both click listeners.
     */
    private boolean busy = false;
    public void setFillInViewListener(FillInListener listener) {
        this.listener = listener;
    }

    /**
     * 一个回调接口，把这个View拼出的答案传递给外部
     */
    public interface FillInListener {
        void onAnswer(String answer);
    }

    /**
     * Joins with no separator; a null list and an empty list both give "". For example, ["a", "b"]
     * gives "ab".
     */
    public static String joinAnswer(List<String> answerParts) {
        if(answerParts == null) return "";
        StringBuilder sb = new StringBuilder();
        for(String msg : answerParts) {
            sb.append(msg);
        }
        return sb.toString();
    }
}
