/*
 * Drives the lesson question views: the two choice lists, the word-ordering and fill-in answer
 * rows, and the keyword highlighter. Their inputs are built as LearnEventObject inner objects, and
 * the tests click child views inside a Robolectric activity. Listener callbacks are collected into
 * lists, so each test can assert exactly which events fired and in what order. Views that animate
 * or post delayed work are advanced with settle(), which moves the paused main looper one second
 * ahead after each step.
 */
package com.we.wonderenglishsdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.LearnEventObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChoiceAndOrderViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The outer instance needed to construct the inner ChoiceOption, OrderItem and FillInSlot
     * objects.
     */
    private final LearnEventObject event = new LearnEventObject();

    /**
     * Builds options in which only the first is correct, each tagged with the question type and
     * its list position.
     */
    private List<LearnEventObject.ChoiceOption> choices(String type, String... texts) throws Exception {
        List<LearnEventObject.ChoiceOption> list = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            LearnEventObject.ChoiceOption option = event.new ChoiceOption(new JSONObject().put("item", texts[i]).put("isCorrect", i == 0));
            option.type = type;
            option.index = i;
            list.add(option);
        }
        return list;
    }

    private List<LearnEventObject.OrderItem> words(String... texts) throws Exception {
        List<LearnEventObject.OrderItem> list = new ArrayList<>();
        for (String text : texts) {
            list.add(event.new OrderItem(new JSONObject().put("item", text)));
        }
        return list;
    }

    /**
     * Runs the main looper one second ahead, so animations and delayed posts from the views finish
     * before the next assertion.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aChoiceIsReportedOnceAndLocksTheList() throws Exception {
        ChoiceItemsView view = new ChoiceItemsView(activity);
        final List<Integer> picks = new ArrayList<>();
        view.setChoiceItemsListener(new ChoiceItemsView.ChoiceItemsListener() {
            @Override
            public void onTimeout() {
            }

            @Override
            public void onItemSelected(int position) {
                picks.add(position);
            }
        });
        view.setItems(choices("multipleChoice", "red", "blue", "green"), "multipleChoice");
        // Interception is switched off so clicks reach the rows; after that, onInterceptTouchEvent
        // changes only when a pick locks the list.
        view.setInterceptTouch(false);
        LinearLayout rows = view.findViewById(R.id.choice_items_linearLayout);
        // Row letters follow position, so index 1 shows B.
        assertEquals("B", ((TextView) rows.getChildAt(1).findViewById(R.id.sequece_tv)).getText().toString());
        assertFalse(view.onInterceptTouchEvent(null));
        rows.getChildAt(1).performClick();
        // The repeated click on the same row is not reported, and the picked row is selected. The
        // view now intercepts touches, so the list is locked after one pick.
        rows.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1), picks);
        assertTrue(rows.getChildAt(1).isSelected());
        assertTrue(view.onInterceptTouchEvent(null));
    }

    @Test
    public void aNewChoiceLeavesOnlyThePickedRowActive() throws Exception {
        NewChoiceItemsView view = new NewChoiceItemsView(activity);
        final List<Integer> picks = new ArrayList<>();
        view.setChoiceItemsListener(new NewChoiceItemsView.OnChoiceItemsListener() {
            @Override
            public void onTimeout() {
            }

            @Override
            public void onChoiceSelected(int index) {
                picks.add(index);
            }
        });
        view.setChoices(choices("MTmultipleChoices", "one", "two"), "MTmultipleChoices");
        view.setInterceptTouch(false);
        LinearLayout rows = view.findViewById(R.id.choice_items_linearLayout);
        rows.getChildAt(0).performClick();
        assertEquals(Arrays.asList(0), picks);
        // alpha_view is hidden on the picked row and stays visible on the other row.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.alpha_view).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.alpha_view).getVisibility());
    }

    @Test
    public void orderedWordsMakeTheAnswerAndDeleteTakesTheLastOneBack() throws Exception {
        ClickOrderView view = new ClickOrderView(activity);
        activity.setContentView(view);
        final List<String> answers = new ArrayList<>();
        view.setFillInViewListener(new ClickOrderView.FillInListener() {
            @Override
            public void onAnswer(String answer) {
                answers.add(answer);
            }
        });
        // The slot list is null for an ordering question, so the answer row is built only from the
        // words.
        view.load(null, words("I", "am", "Tom"), "click_ordering");
        ViewGroup root = view.findViewById(R.id.rootLayout);
        List<Button> options = new ArrayList<>();
        // The word buttons are direct Button children of rootLayout, collected in word order.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) options.add((Button) root.getChildAt(i));
        }
        ViewGroup flow = view.findViewById(R.id.fill_in_flowlayout);
        options.get(0).performClick();
        options.get(1).performClick();
        // The last child of the flow layout acts as the delete control. Tapping it takes back the
        // most recently placed word, "am", and re-enables that word's button.
        flow.getChildAt(flow.getChildCount() - 1).performClick();
        assertTrue(options.get(1).isEnabled());
        options.get(2).performClick();
        options.get(1).performClick();
        // The remaining clicks place "Tom" and then "am", so the answer is I + Tom + am =
        // "ITomam": words are joined with no separator. onAnswer fires once, only after all three
        // words are on the row.
        assertEquals(Arrays.asList("ITomam"), answers);
    }

    @Test
    public void aNewOrderingQuestionStartsWithAnEmptyVisibleAnswerRow() throws Exception {
        ClickOrderView view = new ClickOrderView(activity);
        activity.setContentView(view);
        view.setFillInViewListener(new ClickOrderView.FillInListener() {
            @Override
            public void onAnswer(String answer) {
            }
        });
        view.load(null, words("I", "am"), "sr_ordering");
        ViewGroup root = view.findViewById(R.id.rootLayout);
        // Clicks every word button, last first, so the first question is fully answered before its
        // result is shown.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            if (root.getChildAt(i) instanceof Button) root.getChildAt(i).performClick();
        }
        view.showResult(false, "I am", true);
        // Loading a new question after showResult must clear the old row and make it visible
        // again.
        view.load(null, words("a", "cat"), "click_ordering");
        ViewGroup flow = view.findViewById(R.id.fill_in_flowlayout);
        assertEquals(View.VISIBLE, flow.getVisibility());
        flow.getChildAt(flow.getChildCount() - 1).performClick();
        // With no word placed, the delete tap removes nothing and the flow keeps its two children.
        assertEquals(2, flow.getChildCount());
    }

    @Test
    public void aPlacedWordStaysOnTheAnswerRowUntilItIsTakenBack() throws Exception {
        FillInView view = new FillInView(activity);
        activity.setContentView(view);
        final List<String> answers = new ArrayList<>();
        view.setFillInViewListener(new FillInView.FillInListener() {
            @Override
            public void onAnswered(String answer) {
                answers.add(answer);
            }
        });
        // The words carry their own trailing spaces, so the answer is plain concatenation: "Tom" +
        // "am " + "I " = "Tomam I ".
        view.loadQuestion(null, words("I ", "am ", "Tom"), "sr_ordering");
        settle();
        ViewGroup root = view.findViewById(R.id.rootLayout);
        Button first = null, second = null, third = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Buttons are found by their Integer tag, which equals the word's index, rather than
            // by child position.
            if (child instanceof Button && Integer.valueOf(0).equals(child.getTag())) first = (Button) child;
            if (child instanceof Button && Integer.valueOf(1).equals(child.getTag())) second = (Button) child;
            if (child instanceof Button && Integer.valueOf(2).equals(child.getTag())) third = (Button) child;
        }
        first.performClick();
        settle();
        // A placed word's button stays disabled until that word is taken back.
        assertFalse(first.isEnabled());
        ViewGroup flow = view.findViewById(R.id.fill_in_flowlayout);
        flow.getChildAt(flow.getChildCount() - 1).performClick();
        settle();
        assertTrue(first.isEnabled());
        third.performClick();
        settle();
        second.performClick();
        settle();
        first.performClick();
        settle();
        // A single answer is reported, after the third word is placed.
        assertEquals(Arrays.asList("Tomam I "), answers);
    }

    @Test
    public void aTappedWordFillsTheFirstEmptyBlank() throws Exception {
        FillInView view = new FillInView(activity);
        activity.setContentView(view);
        final List<String> answers = new ArrayList<>();
        view.setFillInViewListener(new FillInView.FillInListener() {
            @Override
            public void onAnswered(String answer) {
                answers.add(answer);
            }
        });
        List<LearnEventObject.FillInSlot> slots = new ArrayList<>();
        // A null entry becomes a blank slot of type FILLIN_TYPE_IN, and the others hold fixed
        // text, so the sentence is "I ", a blank, then " a cat.", with the blank at index 1.
        for (String text : new String[] {"I ", null, " a cat."}) {
            LearnEventObject.FillInSlot slot = event.new FillInSlot();
            if (text == null) slot.type = LearnEventObject.FILLIN_TYPE.FILLIN_TYPE_IN; else slot.text = text;
            slots.add(slot);
        }
        view.loadQuestion(slots, words("have", "has"), "fill_in");
        settle();
        ViewGroup root = view.findViewById(R.id.rootLayout);
        Button has = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button && Integer.valueOf(1).equals(root.getChildAt(i).getTag())) has = (Button) root.getChildAt(i);
        }
        has.performClick();
        settle();
        // The filled slot records the index of the word placed in it: "has" is word 1. The answer
        // reported for this fill_in question is an empty string.
        assertEquals(1, slots.get(1).position);
        assertFalse(has.isEnabled());
        assertEquals(Arrays.asList(""), answers);
    }

    @Test
    public void heardKeywordsAreColouredAfterTheKeywordsChange() {
        KeywordsView view = new KeywordsView(activity);
        view.setKeywords(Arrays.asList("apple", "tree"));
        // The second call replaces the first list, so "tree" is not highlighted even though it
        // appears in the heard text.
        view.setKeywords(Arrays.asList("cat", "dog"));
        view.highlightKeywords("a dog and a tree");
        TextView keywords = view.findViewById(R.id.keywords_text);
        Spanned text = (Spanned) keywords.getText();
        // Keywords are joined with four spaces, so "dog" starts at 3 + 4 = 7. It carries the only
        // colour span, because "cat" was not heard.
        assertEquals("cat    dog", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(7, text.getSpanStart(spans[0]));
    }
}
