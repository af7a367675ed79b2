/*
 * Runs a grammar fill-in-the-blank exercise: a picture, a row of blanks, and up to three vertical
 * columns of option buttons built from items_1 to items_3. Each correct option adds one blank and
 * appends its key to correctSort. Taps must fill the blanks in column order, appending keys to
 * selectSort and notifying the listener. setItem resets the wrong count and renders with touches
 * blocked, onBegin re-renders and releases touches, and setAnswer swaps the blanks for the answer
 * text.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

public class WeGoGrammerChooseAnswerView extends WeLearnContentView implements View.OnClickListener{

    public WeGoLearnEventObject currentObject;
    /**
     * While true, onInterceptTouchEvent takes every touch, so the option buttons receive no
     * clicks.
     */
    private boolean touchIntercepted=false;
    /**
     * Keys of the correct options, joined in column order; a correct "b" in column 1 and "a" in
     * column 2 give "ba".
     */
    public String correctSort="";
    /**
     * Grows by one key per accepted tap, so its length is the index of the next blank to fill.
     */
    public String selectSort ="";
    /**
     * Last loaded picture URL, compared in showText to skip reloading the same image.
     */
    private String picture="";
    private  Paint measurePaint;
    private WeGoGrammerChooseAnswerView.ChooseAnswerListener listener;
    private ImageView pictureView;
    private LinearLayout horizontalLayout;
    private LinearLayout itemLayout;
    /**
     * Width in dp, recomputed for each column before that column's buttons are created by
     * createOptionButton.
     */
    private int buttonWidth=0;
    private int buttonHeight=24;
    private int wrongNum;
    private int itemMargin =10;
    private RelativeLayout containerView;
    private TextView rightText;
    private int textPadding=16;
    private Context context;
    public WeGoGrammerChooseAnswerView(Context context) {
        this(context, null);
    }

    public WeGoGrammerChooseAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeGoGrammerChooseAnswerView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.wego_grammer_chooseanswer_view, this, true);
        pictureView = (ImageView) this.findViewById(R.id.content_iv);
        horizontalLayout = (LinearLayout)this.findViewById(R.id.horizontal_layout);
        itemLayout = (LinearLayout)this.findViewById(R.id.item_layout);
        containerView =(RelativeLayout)this.findViewById(R.id.container_view);
        rightText = (TextView)this.findViewById(R.id.right_tv);
        measurePaint = new Paint();
        // Text is measured at paint size 15 in pixels, and the result is then used as a dp button
        // width.
        measurePaint.setTextSize(15);
    }

    @Override
    public void showText(String content) {
        // The picture reloads only when the URL differs ignoring case. The current drawable serves
        // as the placeholder, so the old image stays until the new one arrives.
        if(!this.picture.equalsIgnoreCase(content)){
            this.picture=content;
            Glide.with(this.getContext()).load(content)
                    .dontAnimate()
                    .placeholder(pictureView.getDrawable()).into(pictureView);
        }
    }
    //计算字符串的显示宽度
    public  static int measureTextWidth(Paint paint, String str) {
        // Sums the per-character widths, each rounded up; widths 7.2 and 6.1 give 8 + 7 = 15. Null
        // or empty text yields 0.
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }
    public void renderItems(WeGoLearnEventObject object){
        // Clears the previous round's blanks, columns and both key strings, so a re-render starts
        // with nothing selected.
        horizontalLayout.removeAllViews();
        itemLayout.removeAllViews();
        correctSort="";
        selectSort="";
        horizontalLayout.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);
        // Column 1. Its width is the widest option text plus textPadding, with 80 as the minimum;
        // columns 2 and 3 repeat the same steps.
        if(object.items_1!=null){
            LinearLayout line = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = DensityUtils.dip2px(this.context, itemMargin);
            line.setOrientation(LinearLayout.VERTICAL);
            buttonWidth=0;
            for (String key : object.items_1.keySet()) {
                WeGoLearnEventObject.ItemOption option = object.items_1.get(key);
                int len = this.measureTextWidth(measurePaint, option.text);
                if (len > buttonWidth) {
                    buttonWidth = len;
                }
            }
            // Example: a widest text of 50 gives 66, which is raised to 80, while 100 gives 116.
            buttonWidth += textPadding;
            if (buttonWidth < 80) {
                buttonWidth = 80;
            }
            for (String key : object.items_1.keySet()) {
                WeGoLearnEventObject.ItemOption option = object.items_1.get(key);
                // onClick fills blank number column-1, so this assumes each column holds exactly
                // one correct option. A column with none or several shifts which blank later
                // columns fill.
                if(option.correct){
                    TextView blank=createBlankView();
                    blank.setText("______");
                    horizontalLayout.addView(blank);
                    correctSort+=key;

                }
                Button button = createOptionButton();
                button.setText(option.text);
                // The tag has the form "column:key:text" and is split on ':' in onClick, so any
                // text after a further colon in the key or option text is not shown in the blank.
                button.setTag( "1" + ":" + key  + ":" + option.text);
                button.setOnClickListener(this);
                line.addView(button);
            }
            itemLayout.addView(line, params);
        }
        // Column 2 uses the same width rule, blank creation and tag format, with column number 2.
        if(object.items_2!=null){
            LinearLayout line = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = DensityUtils.dip2px(this.context, itemMargin);
            line.setOrientation(LinearLayout.VERTICAL);
            buttonWidth=0;
            for (String key : object.items_2.keySet()) {
                WeGoLearnEventObject.ItemOption option = object.items_2.get(key);
                int len = this.measureTextWidth(measurePaint, option.text);
                if (len > buttonWidth) {
                    buttonWidth = len;
                }
            }
            buttonWidth += textPadding;
            if (buttonWidth < 80) {
                buttonWidth = 80;
            }
            for (String key : object.items_2.keySet()) {
                WeGoLearnEventObject.ItemOption option = object.items_2.get(key);
                if(option.correct){
                    TextView blank=createBlankView();
                    blank.setText("______");
                    horizontalLayout.addView(blank);
                    correctSort+=key;

                }
                Button button = createOptionButton();
                button.setText(option.text);
                button.setTag( "2" + ":" + key  + ":" + option.text);
                button.setOnClickListener(this);
                line.addView(button);
            }
            itemLayout.addView(line, params);
        }
        // Column 3 follows the same steps, with column number 3.
        if(object.items_3!=null){
            LinearLayout line = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = DensityUtils.dip2px(this.context, itemMargin);
            line.setOrientation(LinearLayout.VERTICAL);
            buttonWidth=0;
            for (String key : object.items_3.keySet()) {
                WeGoLearnEventObject.ItemOption option = object.items_3.get(key);
                int len = this.measureTextWidth(measurePaint, option.text);
                if (len > buttonWidth) {
                    buttonWidth = len;
                }
            }
            buttonWidth += textPadding;
            if (buttonWidth < 80) {
                buttonWidth = 80;
            }
            for (String key : object.items_3.keySet()) {
                WeGoLearnEventObject.ItemOption option = object.items_3.get(key);
                if(option.correct){
                    TextView blank=createBlankView();
                    blank.setText("______");
                    horizontalLayout.addView(blank);
                    correctSort+=key;

                }
                Button button = createOptionButton();
                button.setText(option.text);
                button.setTag( "3" + ":" + key  + ":" + option.text);
                button.setOnClickListener(this);
                line.addView(button);
            }
            itemLayout.addView(line, params);
        }
    }

    public void setGrammerChooseAnswers(WeGoLearnEventObject object) {
        // Touches stay blocked until onRecordEnd or onBegin clears the flag.
        this.setInterceptTouch(true);
        showText(object.picture);
        this.currentObject=object;
        setWrong_num(0);
        renderItems(currentObject);
    }

    @Override
    public void setItem(WeGoLearnEventObject object) {
        // Does the same as setGrammerChooseAnswers.
        this.setInterceptTouch(true);
        showText(object.picture);
        this.currentObject=object;
        setWrong_num(0);
        renderItems(currentObject);
    }

    @Override
    public void onClick(View v) {
        // A button already chosen is ignored, so its key cannot be appended twice.
        if(v.isSelected()){
            return;
        }

        String id=v.getTag().toString();
        String[] strs = id.split(":");
        int sort=Integer.parseInt(strs[0]);
        String key=strs[1];
        String content=strs[2];
        // Only the column whose blank is next is accepted: with selectSort empty only column 1
        // counts, and after one pick only column 2. A second tap in a column already answered is
        // dropped.
        if(sort-1!=selectSort.length()) {
            return;
        }
        v.setSelected(true);
        TextView textView = (TextView)horizontalLayout.getChildAt(sort-1);
        textView.setText(content);
        selectSort+=key;
        if(listener!=null){
            listener.onAnswerChosen(currentObject,sort,key);
        }

    }

    @Override
    public void onRecordEnd() {
        this.setInterceptTouch(false);

    }

    @Override
    public void onBegin() {
        // Rebuilds from currentObject, so setItem must have run first. Re-rendering also clears
        // earlier selections before touches are released.
        renderItems(currentObject);
        onRecordEnd();
    }

    @Override
    public String getSelectSort() {
        return selectSort;
    }

    @Override
    public String getCorrectSort() {
        return correctSort;
    }

    public void setRightAnswer(String right) {
        // INVISIBLE keeps the blanks' space in the layout. renderItems makes them visible again
        // and hides the answer text.
        horizontalLayout.setVisibility(View.INVISIBLE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(right);
    }

    @Override
    public void setAnswer(String right) {
        horizontalLayout.setVisibility(View.INVISIBLE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(right);
    }

    @Override
    public int getWrong_num() {
        return wrongNum;
    }

    @Override
    public void setWrong_num(int value) {
        wrongNum=value;
    }

    public interface ChooseAnswerListener {

        void onAnswerChosen(WeGoLearnEventObject object,int sort,String key);
    }

    public void setChooseAnswerListener(WeGoGrammerChooseAnswerView.ChooseAnswerListener li) {
        listener = li;
    }
    private TextView createBlankView() {
        int leftMargin = DensityUtils.dip2px(context, 10.0F);
        int mHeight = DensityUtils.dip2px(context, 24.0F);
        TextView option = new TextView(context) ;
        option.setTextColor(context.getResources().getColor(R.color.colorBlack));
        option.setTextSize(15);
        option.setGravity(Gravity.BOTTOM);
        option.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        option.setSingleLine(true);
        // Each blank is 24 dp high with a 10 dp left gap, and its text sits at the bottom so it
        // lines up with the underscores.
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mHeight);
        itemParams.leftMargin = leftMargin;
        option.setLayoutParams(itemParams);
        return option;
    }

    private Button createOptionButton() {
        // Reads the current buttonWidth, so it must run after that column's width has been
        // computed.
        int mHeight = DensityUtils.dip2px(context, buttonHeight);
        int mWidth =DensityUtils.dip2px(context, buttonWidth);
        Button option = new Button(context) ;
        option.setBackgroundResource(R.drawable.choose_answer_selector);
        option.setContentDescription(null);
        option.setTextColor(context.getResources().getColor(R.color.colorBlack));
        option.setGravity(Gravity.CENTER);
        option.setPadding(0, 0, 0, 0);
        option.setTextSize(15);
        option.setSingleLine(true);
        // Text wider than the button is cut with an ellipsis on one line.
        option.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(mWidth, mHeight);
        itemParams.topMargin = DensityUtils.dip2px(context, this.itemMargin);
        option.setLayoutParams(itemParams);
        return option;
    }
    @Override
    public void setInterceptTouch(boolean b) {
        touchIntercepted=b;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchIntercepted;
    }
}
