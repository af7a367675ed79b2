/*
 * Shows keywords as one scrollable text and colours those that occur in a given string. A toggle
 * button switches between the keywords and a tip text, and setKeywordDisplay sets the button's
 * visibility together with the matching state. highlightKeywords works from the joined text and
 * keyword copy that setKeywords stores, so it has no effect before that call.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

import java.util.ArrayList;
import java.util.List;

public class KeywordsView extends RelativeLayout {
    private Button toggleButton;
    private TextView keywordsTextView, tipTextView, titleTextView;
    private String keywordsText;
    private List<String> keywordList = new ArrayList<String>();
    /**
     * Only a colour template; highlightKeywords makes a fresh span from its colour for each match.
     */
    private ForegroundColorSpan highlightSpan;

    public KeywordsView(Context context) {
        this(context, null);
    }

    public KeywordsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeywordsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.keyword_view, this, true);
        keywordsTextView = (TextView) findViewById(R.id.keywords_text);
        keywordsTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        tipTextView = (TextView) findViewById(R.id.tip_tv);
        titleTextView = (TextView) findViewById(R.id.keywords_title);
        toggleButton = (Button) findViewById(R.id.keyword_btn);
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected shows the keywords with the button at full opacity; unselected shows
                // the tip and dims the button to 0.6, the same pairing setKeywordDisplay uses.
                toggleButton.setSelected(!toggleButton.isSelected());
                if (toggleButton.isSelected()) {
                    toggleButton.setAlpha(1f);

                    tipTextView.setVisibility(View.GONE);
                    keywordsTextView.setVisibility(View.VISIBLE);
                } else {
                    toggleButton.setAlpha(0.6f);

                    tipTextView.setVisibility(View.VISIBLE);
                    keywordsTextView.setVisibility(View.GONE);
                }
            }
        });

        highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorbanner));
    }

    public void setTitleAndTip(String title, String tip) {
        tipTextView.setText(tip);
        titleTextView.setText(title);
    }

    /**
     * The list must not be null. Keywords are joined with four spaces, so ["apple", "red car"]
     * gives "apple    red car"; setting plain text also drops any highlight.
     */
    public void setKeywords(List<String> keywordList) {
        keywordsText = "";
        for (int i = 0; i < keywordList.size(); i++) {
            if (i == 0) keywordsText += keywordList.get(i);
            else keywordsText += "    " + keywordList.get(i);
        }
        keywordsTextView.setText(keywordsText);
        this.keywordList.clear();
        // Copies the elements, so later changes to the caller's list do not alter highlighting.
        this.keywordList.addAll(keywordList);
    }

    /**
     * Does nothing until a non-empty keyword list has been set; null text shows the keywords
     * unhighlighted. Each call starts from the plain joined text, so earlier highlights are
     * dropped.
     */
    public void highlightKeywords(String text) {
        if (keywordsText == null || keywordList == null || keywordList.size() == 0) ;

        else if (text == null) {
            keywordsTextView.setText(keywordsText);
        } else {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(keywordsText);
            for (int i = 0; i < keywordList.size(); i++) {
                String k = keywordList.get(i);
                // A case-sensitive substring test: for text "a red car" only "red car" matches,
                // starting at 5 + 4 = 9 in the joined text, so characters 9 to 16 are coloured.
                if (text.contains(k)) {
                    int pos = keywordsText.indexOf(k);
                    // a span object can only be attached once, so each keyword gets its own
                    spannableString.setSpan(new ForegroundColorSpan(highlightSpan.getForegroundColor()), pos, k.length() + pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            keywordsTextView.setText(spannableString);
        }
    }

    public void setKeywordDisplay(int display) {
        toggleButton.setVisibility(display);
        // display is a View visibility value; anything other than VISIBLE, such as GONE or
        // INVISIBLE, shows the tip instead of the keywords.
        if (display == View.VISIBLE) {
            toggleButton.setSelected(true);
            toggleButton.setAlpha(1f);

            tipTextView.setVisibility(View.GONE);
            keywordsTextView.setVisibility(View.VISIBLE);
        } else {
            toggleButton.setSelected(false);
            toggleButton.setAlpha(0.6f);

            tipTextView.setVisibility(View.VISIBLE);
            keywordsTextView.setVisibility(View.GONE);
        }
    }
}
