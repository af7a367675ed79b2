/*
 * Shows a phonics fill-in question: an image loaded by URL, a question text containing "_", and a
 * row of buttons, one per LearnItem. showOptions and loadQuestion rebuild the buttons, reset the
 * text and wrong count, and switch touch interception on. While interception is on,
 * onInterceptTouchEvent keeps every touch from the buttons until onRecordEnd runs, either directly
 * or 2 s after onBegin. A click locks touches again, marks its button and substitutes the choice
 * for "_". It then shows the right or wrong icon and colour from the item's correct flag and
 * reports the index to the listener.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.List;

public class WeGoPhonicsChooseAnswerView extends WeLearnContentView implements View.OnClickListener {

    public interface PhonicsChoiceListener {
        void onChoiceSelected(int index);
    }

    private ImageView contentImage;

    private LinearLayout choiceLayout;
    private LinearLayout itemLayout;
    private ImageView resultIcon;
    private TextView questionView;
    private RelativeLayout containerView;

    private PhonicsChoiceListener listener;

    /**
     * Only stored and returned here; each new question resets it to 0.
     */
    private int wrongCount;
    private String imageUrl = "";
    private String questionText;
    private List<Button> choiceButtons;

    private List<WeGoLearnEventObject.LearnItem> choiceItems;

    private Context context;

    /**
     * While true, onInterceptTouchEvent returns true, so touches stop at this view and no button
     * can be clicked.
     */
    private boolean touchIntercepted = false;

    public WeGoPhonicsChooseAnswerView(Context context) {
        this(context, null);
    }

    public WeGoPhonicsChooseAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }


    public WeGoPhonicsChooseAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);

        this.context = context;
        choiceButtons = new ArrayList<>();
        choiceItems = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.wego_phonics_chooseanswer_view, this, true);

        contentImage = (ImageView) findViewById(R.id.content_iv);
        resultIcon = (ImageView)findViewById(R.id.right_iv);
        questionView = (TextView)findViewById(R.id.right_tv);
        choiceLayout = (LinearLayout)findViewById(R.id.horizontal_layout);
        itemLayout = (LinearLayout)findViewById(R.id.item_layout);
        containerView = (RelativeLayout)findViewById(R.id.container_view);
    }

    @Override
    public void showText(String url) {
        // The image is reloaded only when the URL changes, compared case-insensitively.
        if (!imageUrl.equalsIgnoreCase(url)) {
            imageUrl = url;
            Glide.with(getContext()).load(url).dontAnimate().placeholder(contentImage.getDrawable()).into(contentImage);
        }
    }

    @Override
    public void onRecordEnd() {
        // Puts the question back to its unanswered state: touches are unlocked, the result icon is
        // hidden, the stored text with "_" is restored in black and every button is deselected.
        setInterceptTouch(false);
        resultIcon.setVisibility(GONE);
        questionView.setText(questionText);
        questionView.setTextColor(context.getResources().getColor(R.color.colorBlack));

        for (Button btn : choiceButtons) {
            btn.setSelected(false);
        }
    }

    @Override
    public void onBegin() {
        // The Handler posts to the calling thread's looper, and onRecordEnd runs 2000 ms later.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRecordEnd();
            }
        }, 2000);
    }

    @Override
    public void showOptions(String url, String question, List<WeGoLearnEventObject.LearnItem> options) {
        // Keeping the raw question lets onRecordEnd restore it after a click has filled in the
        // blank.
        questionText = question;
        showText(url);
        resultIcon.setVisibility(GONE);
        questionView.setText(questionText);
        questionView.setTextColor(context.getResources().getColor(R.color.colorBlack));

        choiceItems.clear();
        choiceItems.addAll(options);
        choiceButtons.clear();

        itemLayout.removeAllViews();
        // Buttons stay locked from the start of each question until onRecordEnd unlocks them.
        setInterceptTouch(true);
        setWrong_num(0);

        for (int i = 0; i < options.size(); i++) {
            WeGoLearnEventObject.LearnItem item = options.get(i);
            Button btn = createChoiceButton();
            btn.setText(item.item);
            btn.setTag(i);
            // Only the last button loses its right margin, so the row has no trailing gap; the
            // others keep the 20 px set in createChoiceButton.
            if(i == options.size()-1){
                LinearLayout.LayoutParams lp   = (LinearLayout.LayoutParams) btn.getLayoutParams();
                lp.rightMargin   = 0;
                btn.setLayoutParams(lp);
            }
            btn.setOnClickListener(this);
            itemLayout.addView(btn);
            choiceButtons.add(btn);
        }
    }

    /**
     * Performs the same steps as showOptions.
     */
    public void loadQuestion(String url, String question, List<WeGoLearnEventObject.LearnItem> options) {
        questionText = question;
        showText(url);
        resultIcon.setVisibility(GONE);
        questionView.setText(questionText);
        questionView.setTextColor(context.getResources().getColor(R.color.colorBlack));

        choiceItems.clear();
        choiceItems.addAll(options);
        choiceButtons.clear();

        itemLayout.removeAllViews();
        setInterceptTouch(true);
        setWrong_num(0);

        for (int i = 0; i < options.size(); i++) {
            WeGoLearnEventObject.LearnItem item = options.get(i);
            Button btn = createChoiceButton();
            btn.setText(item.item);
            btn.setTag(i);
            if(i == options.size()-1) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btn.getLayoutParams();
                lp.rightMargin = 0;
                btn.setLayoutParams(lp);
            }
            btn.setOnClickListener(this);
            itemLayout.addView(btn);
            choiceButtons.add(btn);
        }
    }

    @Override
    public void onClick(View view) {
        // Locking touches first blocks a second answer until onRecordEnd resets the view.
        setInterceptTouch(true);
        view.setSelected(true);
        // The tag holds the button's position in choiceItems, set when the buttons were built.
        int index = Integer.parseInt(view.getTag().toString());
        WeGoLearnEventObject.LearnItem choice = choiceItems.get(index);

        resultIcon.setVisibility(VISIBLE);
        // String.replace fills every "_" in the shown text; for example, "c_t" with choice "a"
        // becomes "cat".
        String answerText = questionView.getText().toString().replace("_", choice.item);
        if (choice.correct) {
            resultIcon.setImageResource(R.drawable.wego_right);
            questionView.setTextColor(context.getResources().getColor(R.color.color0ba316));
        } else {
            resultIcon.setImageResource(R.drawable.wego_wrong);
            questionView.setTextColor(context.getResources().getColor(R.color.colorc23403));
        }
        questionView.setText(answerText);

        if (listener != null) {
            // The listener gets only the index; any scoring is up to the listener.
            listener.onChoiceSelected(index);
        }
    }

    public void setPhonicsChooseAnswerListener(PhonicsChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public int getWrong_num() {
        return wrongCount;
    }

    @Override
    public void setWrong_num(int num) {
        wrongCount = num;
    }

    @Override
    public void setInterceptTouch(boolean interceptTouch) {
        touchIntercepted = interceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        // Returning true takes the whole gesture from the child buttons, which is how
        // setInterceptTouch disables them.
        return touchIntercepted;
    }

    private Button createChoiceButton() {
       // Each button is 80 by 24 dp, single-line with an ellipsis at the end, and has a 20 px
       // right margin.
       int height = DensityUtils.dp2px(context,24);
       int width = DensityUtils.dp2px(context,80);

        Button btn = new Button(context);
        btn.setBackgroundResource(R.drawable.wego_click_selector);
        btn.setContentDescription(null);
        btn.setTextColor(context.getResources().getColor(R.color.colorBlack));
        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(15.0f);
        btn.setSingleLine(true);
        btn.setEllipsize(TextUtils.TruncateAt.END);
        btn.setMinWidth(width);
        btn.setPadding(10,0,10,0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.rightMargin = 20;
        btn.setLayoutParams(lp);

        return btn;
    }
}
