/*
 * Shows a picture above a fill-in-the-blanks exercise: one row of underscore blanks and up to
 * three vertical columns of option buttons, or, after setAnswer, a plain answer text in place of
 * the blanks. setItem and setGrammerSpeakAnswer each clear both containers and rebuild them from
 * the three option maps of a WeGoLearnEventObject. They add one blank per option marked correct
 * and one button per option. Button width comes from the itemWidth field, which each column sets
 * from its widest option text before any of its buttons are created, so createChoiceButton must
 * only run after that measurement. Picture loading goes through showText, which skips Glide when
 * the URL has not changed.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.util.DensityUtils;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;

import java.util.Iterator;

public class WeGoGrammerSpeakAnswerView extends WeLearnContentView {
    private Context context;
    private ImageView pictureView;
    /**
     * Last URL handed to Glide. It starts empty, so the first non-empty URL is loaded, and it is
     * compared ignoring case so the same picture is not loaded twice.
     */
    private String pictureUrl = "";

    private LinearLayout horizontalLayout;
    private LinearLayout itemLayout;
    private RelativeLayout containerView;
    private TextView answerView;

    /**
     * Button width in dp for the column being built. It is overwritten for each column and read by
     * createChoiceButton, so its value only means something during a build.
     */
    private int itemWidth = 0;
    /**
     * Height in dp shared by blanks and buttons.
     */
    private int itemHeight = 24;
    /**
     * Gap in dp, used as the right margin between columns in setItem and as the top margin above
     * each button.
     */
    private int itemMargin = 10;
    /**
     * Added to the widest measured option text before the 80 minimum is applied.
     */
    private int widthPadding = 16;
    /**
     * Measures option text at size 15. The summed width is later passed to dp2px as a dp value.
     */
    private Paint textPaint;

    public WeGoGrammerSpeakAnswerView(Context context) {
        this(context, null);
    }

    public WeGoGrammerSpeakAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoGrammerSpeakAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        // Inflated with this view as parent and attached, so the findViewById calls below search
        // inside this view.
        LayoutInflater.from(context).inflate(R.layout.wego_grammer_speak_answer_view, this, true);
        pictureView = findViewById(R.id.content_iv);
        horizontalLayout = findViewById(R.id.horizontal_layout);
        itemLayout = findViewById(R.id.item_layout);
        containerView = findViewById(R.id.container_view);
        answerView = findViewById(R.id.answer_tv);
        textPaint = new Paint();
        textPaint.setTextSize(15);
    }

    /**
     * Reloads only when the URL differs ignoring case. The current drawable is used as the
     * placeholder, so the old picture stays visible until the new one arrives.
     */
    @Override
    public void showText(String pictureUrl) {
        // When the stored URL is null, only a non-null URL triggers a load. Otherwise any URL not
        // equal ignoring case triggers one, including null, which then becomes the stored value.
        if (this.pictureUrl == null ? pictureUrl != null : !this.pictureUrl.equalsIgnoreCase(pictureUrl)) {
            this.pictureUrl = pictureUrl;
            Glide.with(getContext())
                    .load(pictureUrl)
                    .dontAnimate()
                    .placeholder(pictureView.getDrawable())
                    .into(pictureView);
        }
    }

    /**
     * Sums each character's width rounded up, so the total can exceed the exact string width:
     * widths 7.2 and 8.1 give 8 + 9 = 17. Null or empty text gives 0. Both build methods use it to
     * size option columns.
     */
    public static int measureTextWidth(Paint paint, String text) {
        int iret = 0;
        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            paint.getTextWidths(text, widths);
            for (int j = 0; j < len; j++) {
                iret += (int) Math.ceil(widths[j]);
            }
        }
        return iret;
    }

    /**
     * Switches to answer mode. The blank row becomes INVISIBLE rather than GONE, so it keeps its
     * space in the layout while hidden.
     */
    @Override
    public void setAnswer(String asnwer) {
        answerView.setVisibility(VISIBLE);
        horizontalLayout.setVisibility(INVISIBLE);
        answerView.setText(asnwer);
    }

    /**
     * Rebuilds the exercise from scratch. Both containers are emptied first, so a second call
     * replaces the content rather than appending to it. Each non-null map among items_1, items_2
     * and items_3 becomes one column, in that order, with a right margin of itemMargin dp. A null
     * map adds no column and no blanks.
     */
    @Override
    public void setItem(WeGoLearnEventObject object) {
        showText(object.picture);
        horizontalLayout.removeAllViews();
        itemLayout.removeAllViews();
        // Removes any answer text set by setAnswer from the layout and shows the blanks row again.
        answerView.setVisibility(GONE);
        horizontalLayout.setVisibility(VISIBLE);
        if (object.items_1 != null) {
            LinearLayout itemLayout1 = new LinearLayout(context);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.rightMargin = DensityUtils.dp2px(context, itemMargin);
            itemLayout1.setOrientation(LinearLayout.VERTICAL);
            // First pass finds the widest option text in this column. Example: texts measuring 40
            // and 62 give 62 + 16 = 78, which is raised to the 80 minimum; a widest of 100 gives
            // 116.
            itemWidth = 0;
            Iterator iter1 = object.items_1.keySet().iterator();
            while (iter1.hasNext()) {
                String key = (String) iter1.next();
                WeGoLearnEventObject.ItemOption item = object.items_1.get(key);
                int width = measureTextWidth(textPaint, item.text);
                if (width > itemWidth) {
                    itemWidth = width;
                }
            }
            itemWidth += widthPadding;
            if (itemWidth < 80) {
                itemWidth = 80;
            }
            // Second pass walks the keys again in the same map order. The width is now fixed, so
            // every button in the column gets the same size.
            Iterator iter2 = object.items_1.keySet().iterator();
            while (iter2.hasNext()) {
                String key = (String) iter2.next();
                WeGoLearnEventObject.ItemOption item = object.items_1.get(key);
                // Each correct option adds one blank to the shared row. The row therefore holds as
                // many blanks as there are correct options across all columns, in column order.
                if (item.correct) {
                    TextView blank = createBlank();
                    blank.setText("______");
                    horizontalLayout.addView(blank);
                }
                Button btn = createChoiceButton();
                btn.setText(item.text);
                itemLayout1.addView(btn);
            }
            itemLayout.addView(itemLayout1, params1);
        }

        // Same two-pass build for the second map. itemWidth is reset, so this column is sized from
        // its own texts only.
        if (object.items_2 != null) {
            LinearLayout itemLayout2 = new LinearLayout(context);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.rightMargin = DensityUtils.dp2px(context, itemMargin);
            itemLayout2.setOrientation(LinearLayout.VERTICAL);
            itemWidth = 0;
            Iterator iter1 = object.items_2.keySet().iterator();
            while (iter1.hasNext()) {
                String key = (String) iter1.next();
                WeGoLearnEventObject.ItemOption item = object.items_2.get(key);
                int width = measureTextWidth(textPaint, item.text);
                if (width > itemWidth) {
                    itemWidth = width;
                }
            }
            itemWidth += widthPadding;
            if (itemWidth < 80) {
                itemWidth = 80;
            }
            Iterator iter2 = object.items_2.keySet().iterator();
            while (iter2.hasNext()) {
                String key = (String) iter2.next();
                WeGoLearnEventObject.ItemOption item = object.items_2.get(key);
                if (item.correct) {
                    TextView blank = createBlank();
                    blank.setText("______");
                    horizontalLayout.addView(blank);
                }
                Button btn = createChoiceButton();
                btn.setText(item.text);
                itemLayout2.addView(btn);
            }
            itemLayout.addView(itemLayout2, params2);
        }

        // Third column, built and sized independently like the first two.
        if (object.items_3 != null) {
            LinearLayout itemLayout3 = new LinearLayout(context);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params3.rightMargin = DensityUtils.dp2px(context, itemMargin);
            itemLayout3.setOrientation(LinearLayout.VERTICAL);
            itemWidth = 0;
            Iterator iter1 = object.items_3.keySet().iterator();
            while (iter1.hasNext()) {
                String key = (String) iter1.next();
                WeGoLearnEventObject.ItemOption item = object.items_3.get(key);
                int width = measureTextWidth(textPaint, item.text);
                if (width > itemWidth) {
                    itemWidth = width;
                }
            }
            itemWidth += widthPadding;
            if (itemWidth < 80) {
                itemWidth = 80;
            }
            Iterator iter2 = object.items_3.keySet().iterator();
            while (iter2.hasNext()) {
                String key = (String) iter2.next();
                WeGoLearnEventObject.ItemOption item = object.items_3.get(key);
                if (item.correct) {
                    TextView blank = createBlank();
                    blank.setText("______");
                    horizontalLayout.addView(blank);
                }
                Button btn = createChoiceButton();
                btn.setText(item.text);
                itemLayout3.addView(btn);
            }
            itemLayout.addView(itemLayout3, params3);
        }
    }

    /**
     * Builds the same blanks and columns as setItem. The only difference is each column's layout
     * params: RelativeLayout params carrying a 20 dp left margin instead of a right margin of
     * itemMargin.
     */
    public void setGrammerSpeakAnswer(WeGoLearnEventObject object) {
        showText(object.picture);
        horizontalLayout.removeAllViews();
        itemLayout.removeAllViews();
        answerView.setVisibility(GONE);
        horizontalLayout.setVisibility(VISIBLE);
        if (object.items_1 != null) {
            LinearLayout itemLayout1 = new LinearLayout(context);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.leftMargin = DensityUtils.dp2px(context, 20);
            itemLayout1.setOrientation(LinearLayout.VERTICAL);
            itemWidth = 0;
            Iterator iter1 = object.items_1.keySet().iterator();
            while (iter1.hasNext()) {
                String key = (String) iter1.next();
                WeGoLearnEventObject.ItemOption item = object.items_1.get(key);
                int width = measureTextWidth(textPaint, item.text);
                if (width > itemWidth) {
                    itemWidth = width;
                }
            }
            itemWidth += widthPadding;
            if (itemWidth < 80) {
                itemWidth = 80;
            }
            Iterator iter2 = object.items_1.keySet().iterator();
            while (iter2.hasNext()) {
                String key = (String) iter2.next();
                WeGoLearnEventObject.ItemOption item = object.items_1.get(key);
                if (item.correct) {
                    TextView blank = createBlank();
                    blank.setText("______");
                    horizontalLayout.addView(blank);
                }
                Button btn = createChoiceButton();
                btn.setText(item.text);
                itemLayout1.addView(btn);
            }
            itemLayout.addView(itemLayout1, params1);
        }

        if (object.items_2 != null) {
            LinearLayout itemLayout2 = new LinearLayout(context);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.leftMargin = DensityUtils.dp2px(context, 20);
            itemLayout2.setOrientation(LinearLayout.VERTICAL);
            itemWidth = 0;
            Iterator iter1 = object.items_2.keySet().iterator();
            while (iter1.hasNext()) {
                String key = (String) iter1.next();
                WeGoLearnEventObject.ItemOption item = object.items_2.get(key);
                int width = measureTextWidth(textPaint, item.text);
                if (width > itemWidth) {
                    itemWidth = width;
                }
            }
            itemWidth += widthPadding;
            if (itemWidth < 80) {
                itemWidth = 80;
            }
            Iterator iter2 = object.items_2.keySet().iterator();
            while (iter2.hasNext()) {
                String key = (String) iter2.next();
                WeGoLearnEventObject.ItemOption item = object.items_2.get(key);
                if (item.correct) {
                    TextView blank = createBlank();
                    blank.setText("______");
                    horizontalLayout.addView(blank);
                }
                Button btn = createChoiceButton();
                btn.setText(item.text);
                itemLayout2.addView(btn);
            }
            itemLayout.addView(itemLayout2, params2);
        }

        if (object.items_3 != null) {
            LinearLayout itemLayout3 = new LinearLayout(context);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params3.leftMargin = DensityUtils.dp2px(context, 20);
            itemLayout3.setOrientation(LinearLayout.VERTICAL);
            itemWidth = 0;
            Iterator iter1 = object.items_3.keySet().iterator();
            while (iter1.hasNext()) {
                String key = (String) iter1.next();
                WeGoLearnEventObject.ItemOption item = object.items_3.get(key);
                int width = measureTextWidth(textPaint, item.text);
                if (width > itemWidth) {
                    itemWidth = width;
                }
            }
            itemWidth += widthPadding;
            if (itemWidth < 80) {
                itemWidth = 80;
            }
            Iterator iter2 = object.items_3.keySet().iterator();
            while (iter2.hasNext()) {
                String key = (String) iter2.next();
                WeGoLearnEventObject.ItemOption item = object.items_3.get(key);
                if (item.correct) {
                    TextView blank = createBlank();
                    blank.setText("______");
                    horizontalLayout.addView(blank);
                }
                Button btn = createChoiceButton();
                btn.setText(item.text);
                itemLayout3.addView(btn);
            }
            itemLayout.addView(itemLayout3, params3);
        }
    }

    /**
     * Creates one blank: bold single-line text at 15 sp, itemHeight dp tall, with a 10 dp left
     * margin separating it from the previous blank.
     */
    private TextView createBlank() {
        int margin = DensityUtils.dp2px(context, 10);
        int height = DensityUtils.dp2px(context, itemHeight);
        TextView tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(R.color.colorBlack));
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.BOTTOM);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv.setSingleLine(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        layoutParams.leftMargin = margin;
        tv.setLayoutParams(layoutParams);
        return tv;
    }

    /**
     * Creates one option button sized itemWidth by itemHeight dp, so the caller must have set
     * itemWidth for the current column first. Zero padding and end ellipsis keep a long label on
     * one line within that fixed width. A top margin of itemMargin dp spaces the buttons down the
     * column.
     */
    private Button createChoiceButton() {
        int height = DensityUtils.dp2px(context, itemHeight);
        int width = DensityUtils.dp2px(context, itemWidth);
        Button btn = new Button(context);
        btn.setBackgroundResource(R.drawable.choose_answer_selector);
        btn.setContentDescription(null);
        btn.setTextColor(context.getResources().getColor(R.color.colorBlack));
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(0, 0, 0, 0);
        btn.setTextSize(15);
        btn.setSingleLine(true);
        btn.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.topMargin = DensityUtils.dp2px(context, itemMargin);
        btn.setLayoutParams(params);
        return btn;
    }
}
