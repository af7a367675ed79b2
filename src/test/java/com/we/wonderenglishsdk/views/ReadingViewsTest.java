/*
 * Robolectric tests that drive the reading views directly through their setters and simulated
 * clicks, then read back the text, spans and listener callbacks the views produce. Each test
 * builds its view on one Activity created for the test-class instance. The helpers turn plain
 * strings into WeGoLearnEventObject sentences or LearnItem tiles, and progressOf gathers listener
 * callbacks into one list so a whole sequence can be checked with a single assertion. Several
 * tests call setData or setEvents twice to show that a reload replaces what was shown before.
 */
package com.we.wonderenglishsdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.model.PartDetailObject;
import com.we.wonderenglishsdk.model.UserObject;
import com.we.wonderenglishsdk.model.LearnEventObject;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadingViewsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own Activity, taken
     * through its lifecycle by setup().
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Each string becomes one event holding only that text. Callers add trailing spaces so the
     * joined view text can be compared exactly: "Hello. " and "Bye. " are expected to show as
     * "Hello. Bye. ".
     */
    private List<WeGoLearnEventObject> sentences(String... texts) {
        List<WeGoLearnEventObject> list = new ArrayList<>();
        for (String text : texts) {
            WeGoLearnEventObject event = new WeGoLearnEventObject();
            event.text = text;
            list.add(event);
        }
        return list;
    }

    /**
     * LearnItem is an inner class, so every item is created on one shared outer event. Each item
     * gets a JSON object holding only its "item" word, and all items get the same "/lesson" path.
     */
    private List<WeGoLearnEventObject.LearnItem> items(String... words) throws Exception {
        WeGoLearnEventObject event = new WeGoLearnEventObject();
        List<WeGoLearnEventObject.LearnItem> list = new ArrayList<>();
        for (String word : words) {
            list.add(event.new LearnItem(new JSONObject().put("item", word), "/lesson"));
        }
        return list;
    }

    /**
     * What a read-and-click view reports: the right answers so far over the blanks at each pick,
     * then the score.
     */
    private List<String> progressOf(WeMSReadAndClickView view) {
        // Answers arrive as "right/blanks" strings and the score as "score " plus the float, for
        // example "score 0.5". Attach this before any clicks so the first pick is recorded.
        final List<String> progress = new ArrayList<>();
        view.setReadAndClickViewListener(new WeMSReadAndClickView.ReadAndClickListener() {
            @Override
            public void onAnswer(String answer) {
                progress.add(answer);
            }

            @Override
            public void onProgress(float score) {
                progress.add("score " + score);
            }
        });
        // The returned list is live: it keeps filling as the view fires callbacks after this
        // method returns.
        return progress;
    }

    @Test
    public void theCurrentRepetitionRowShowsItsResultAfterAShorterList() {
        // Three items are loaded and the current index is moved to the last row. setSingleItem
        // then replaces them with one item, so setText must reach that single row rather than the
        // stale index 2.
        SRRepetitionsView view = new SRRepetitionsView(activity);
        List<LearnEventObject> three = Arrays.asList(new LearnEventObject(), new LearnEventObject(), new LearnEventObject());
        view.setItems(three, "mt");
        view.setCurrent_index(2);
        view.setSingleItem(new LearnEventObject(), "");
        view.setText("Nice to meet you");
        LinearLayout rows = view.findViewById(R.id.repetition_items_linearLayout);
        assertEquals(1, rows.getChildCount());
        assertEquals("Nice to meet you", ((TextView) rows.getChildAt(0).findViewById(R.id.sr_repetition_text)).getText().toString());
    }

    @Test
    public void readSentencesAreScoredAndOpenForReviewAfterTheLast() {
        WeMSReadingSRView view = new WeMSReadingSRView(activity);
        // status holds the onStatus texts in order; reviewed holds the indexes the listener
        // reports when a sentence is picked.
        final List<String> status = new ArrayList<>();
        final List<Integer> reviewed = new ArrayList<>();
        view.setSrViewListener(new WeMSReadingSRView.ReadingListener() {
            @Override
            public void onSentenceSelected(int index) {
                reviewed.add(index);
            }

            @Override
            public void onStatus(String text) {
                status.add(text);
            }
        });
        // This first load has to be fully replaced by the next call; the assertion below expects
        // none of "Old text." to remain.
        view.setData(sentences("Old text. "), false);
        view.setData(sentences("Hello. ", "Bye. "), false);
        TextView text = view.findViewById(R.id.sr_tv);
        assertEquals("Hello. Bye. ", text.getText().toString());
        // Each sentence is highlighted and then scored. The boolean in onResult marks the last
        // sentence. The expected status lines show the count of sentences read so far with that
        // sentence's own score: 80, then 40, not an average.
        view.highlightSentence(0);
        view.onResult(80, false);
        view.highlightSentence(1);
        view.onResult(40, true);
        assertEquals(Arrays.asList("已朗读: 1句 得分: 80分", "已朗读: 2句 得分: 40分"), status);
        // Once the last result is in, the view is finished and the sentences become
        // ClickableSpans. Clicking the first span reports index 0 and switches the view to
        // reviewing.
        assertTrue(view.finished);
        Spanned shown = (Spanned) text.getText();
        ClickableSpan[] spans = shown.getSpans(0, shown.length(), ClickableSpan.class);
        spans[0].onClick(text);
        assertEquals(Arrays.asList(0), reviewed);
        assertTrue(view.reviewing);
    }

    @Test
    public void eachSpokenClozeBlankIsColouredWhereItsWordStands() throws Exception {
        WeMSReadAndSpeakClozeView view = new WeMSReadAndSpeakClozeView(activity);
        // The pattern has two "_" blanks, and the answer sentence fills them with the two items in
        // order.
        view.setData(items("apples", "pears"), "I like _ and _.", "I like apples and pears.");
        view.setScore(80);
        Spanned shown = (Spanned) ((TextView) view.findViewById(R.id.answer_tv)).getText();
        List<String> orange = new ArrayList<>();
        for (ForegroundColorSpan span : shown.getSpans(0, shown.length(), ForegroundColorSpan.class)) {
            // Only spans with exactly this ARGB colour are collected. The covered text is trimmed
            // so spaces inside a span don't affect the word comparison.
            if (span.getForegroundColor() == Color.argb(255, 254, 173, 0)) {
                orange.add(shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span)).toString().trim());
            }
        }
        assertEquals(Arrays.asList("apples", "pears"), orange);
        // a word that an earlier sentence took leaves the later sentence no blank; it still counts
        view.setData(items("apples"), "I like _.|You like _.", "I like apples.|You like apples.");
        // Both sentences are scored, one call each, before notifyNext shows the accuracy. The
        // second sentence has no blank left for "apples", yet the expected accuracy is still 2/2.
        view.setScore(80);
        view.setScore(80);
        view.notifyNext();
        assertEquals("本题正确率2/2", ((TextView) view.findViewById(R.id.accuracy_tv)).getText().toString());
    }

    @Test
    public void clickedTilesFillTheBlanksInOrderAndScoreTheSentence() throws Exception {
        WeMSReadAndClickView view = new WeMSReadAndClickView(activity);
        List<String> progress = progressOf(view);
        List<WeGoLearnEventObject.LearnItem> tiles = items("a", "cat", "dog");
        // "dog" is made the wrong tile, so it fits neither blank.
        tiles.get(2).correct = false;
        view.setData(tiles, "I have _ _.", "I have a cat.", "read_and_click_fill_in");
        LinearLayout left = view.findViewById(R.id.left_layout);
        LinearLayout right = view.findViewById(R.id.right_layout);
        // Three picks across the two columns are expected to produce "0/2", then "1/2", and
        // finally only the score 0.5, meaning one of the two blanks is right.
        left.getChildAt(1).performClick();
        right.getChildAt(0).performClick();
        left.getChildAt(0).performClick();
        assertEquals(Arrays.asList("0/2", "1/2", "score 0.5"), progress);
        // After the sentence is scored, the view intercepts every touch, and the answer text no
        // longer contains any "_".
        assertTrue(view.onInterceptTouchEvent(null));
        assertFalse(((TextView) view.findViewById(R.id.answer_tv)).getText().toString().contains("_"));
    }

    @Test
    public void clozeTilesFillTheFirstEmptyBlankATapEmptiesOneAndSubmitScores() throws Exception {
        WeMSReadAndClickClozeView view = new WeMSReadAndClickClozeView(activity);
        final List<String> heard = new ArrayList<>();
        view.setViewListener(new WeMSReadAndClickClozeView.ClozeListener() {
            @Override
            public void onScore(float correctness, String pattern) {
                heard.add("score " + correctness);
            }

            @Override
            public void onProgress(String progress) {
                heard.add(progress);
            }
        });
        view.loadItems(items("a", "too", "the"), "I am _ boy _", "I am a boy too", "read_and_click_cloze");
        LinearLayout left = view.findViewById(R.id.left_layout);
        LinearLayout right = view.findViewById(R.id.right_layout);
        TextView answer = view.findViewById(R.id.answer_tv);
        left.getChildAt(1).performClick();
        right.getChildAt(0).performClick();
        // Runs of whitespace are collapsed, so only the words and their order are compared, not
        // the padding around filled words.
        assertEquals("I am the boy too", answer.getText().toString().replaceAll("\\s+", " ").trim());
        Spanned shown = (Spanned) answer.getText();
        // Tapping the first filled word empties its blank again; the expected text shows that
        // blank as underscores.
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(answer);
        assertEquals("I am _____ boy too", answer.getText().toString().replaceAll("\\s+", " ").trim());
        // The submit button stays hidden while any blank is empty.
        assertEquals(View.GONE, view.findViewById(R.id.submit_btn).getVisibility());
        left.getChildAt(0).performClick();
        view.findViewById(R.id.submit_btn).performClick();
        // Progress stays "0/2" at each of the three fills; only the submit reports a score, here
        // 1.0 with accuracy 2/2.
        assertEquals(Arrays.asList("0/2", "0/2", "0/2", "score 1.0"), heard);
        assertEquals("本题正确率2/2", ((TextView) view.findViewById(R.id.accuracy_tv)).getText().toString());
    }

    @Test
    public void aWordThatBeginsAnotherFillsOnlyItsOwnBlank() throws Exception {
        WeMSReadAndClickView view = new WeMSReadAndClickView(activity);
        List<String> progress = progressOf(view);
        // "a" is listed first and begins "an apple"; "an" begins "a nice"
        LinearLayout left = view.findViewById(R.id.left_layout);
        LinearLayout right = view.findViewById(R.id.right_layout);
        view.setData(items("a", "an"), "I have _ apple and _ nice pear.", "I have an apple and a nice pear.", "read_and_click_fill_in");
        // "an" is picked first for the "_ apple" blank and "a" second. Each pick counts as right
        // only for its own blank, which gives 1/2, then 2/2, then score 1.0.
        right.getChildAt(0).performClick();
        left.getChildAt(0).performClick();
        view.setData(items("a", "an"), "I have _ nice pear and _ apple.", "I have a nice pear and an apple.", "read_and_click_fill_in");
        // The reversed sentence takes the tiles in the other order and is expected to give the
        // same sequence, so neither word is matched by being a prefix of the other.
        left.getChildAt(0).performClick();
        right.getChildAt(0).performClick();
        assertEquals(Arrays.asList("1/2", "2/2", "score 1.0", "1/2", "2/2", "score 1.0"), progress);

        WeMSReadAndClickClozeView cloze = new WeMSReadAndClickClozeView(activity);
        cloze.setViewListener(new WeMSReadAndClickClozeView.ClozeListener() {
            @Override
            public void onScore(float correctness, String pattern) {
                // The cloze result is added to the same progress list, and only its last entry is
                // checked below.
                progress.add("cloze " + correctness);
            }

            @Override
            public void onProgress(String done) {
            }
        });
        // A single blank that needs "an". The tile from the right column fills it, and submitting
        // scores 1.0.
        cloze.loadItems(items("a", "an"), "I have _ apple.", "I have an apple.", "read_and_click_cloze");
        ((LinearLayout) cloze.findViewById(R.id.right_layout)).getChildAt(0).performClick();
        cloze.findViewById(R.id.submit_btn).performClick();
        assertEquals("cloze 1.0", progress.get(progress.size() - 1));
    }

    @Test
    public void aPartsResultsPageShowsTheRatingAndTheAdvice() throws Exception {
        // The static current user is set before the view is built, from JSON holding only a
        // user_id.
        WeApplication.currentUser = new UserObject(new JSONObject().put("user_id", 2));
        LearnOverallRatingView view = new LearnOverallRatingView(activity);
        activity.setContentView(view);
        // The part detail is built from JSON with scores, accuracy, last score, learning count,
        // time, evaluation and tips, plus the part id 10004.
        view.setPartDetail(new PartDetailObject(new JSONObject().put("scores", 4).put("accuracy", 80)
                .put("last_score", 90).put("learning_times", 3).put("time", "05:20")
                .put("learning_evaluation", "Good").put("study_tips", "Read aloud every day"), 10004));
        // Idling the main looper runs the work the view has posted, so the pager and the texts are
        // filled before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = view.findViewById(R.id.viewpager);
        assertEquals(2, pages.getAdapter().getCount());
        // The last score and the learning count are shown with a unit suffix ("90分", "3次"); the
        // evaluation and the tips are shown verbatim.
        assertEquals("90分", ((TextView) view.findViewById(R.id.last_score_tv)).getText().toString());
        assertEquals("3次", ((TextView) view.findViewById(R.id.frequency_tv)).getText().toString());
        assertEquals("Good", ((TextView) view.findViewById(R.id.overall_tv)).getText().toString());
        assertEquals("Read aloud every day", ((TextView) view.findViewById(R.id.advice_tv)).getText().toString());
    }

    @Test
    public void aRecapPassesSentenceBySentenceAndAReloadReplacesTheText() {
        WeMSRecapReadingSRView view = new WeMSRecapReadingSRView(activity);
        view.setEvents(sentences("First try. "));
        // This second load must replace the first, so only the two new sentences remain in the
        // text.
        view.setEvents(sentences("Tom is tall. ", "He runs. "));
        TextView text = view.findViewById(R.id.sr_tv);
        assertEquals("Tom is tall. He runs. ", text.getText().toString());
        view.showCurrent();
        // Two scores for the same sentence, neither flagged as the last, leave the recap
        // unfinished.
        view.recordScore(50, false);
        assertFalse(view.finished);
        view.recordScore(70, false);
        view.showCurrent();
        // Only a score flagged as the last finishes the recap. After that, clicking a sentence
        // puts the view into reviewing.
        view.recordScore(40, true);
        assertTrue(view.finished);
        view.onSentenceClicked(0);
        assertTrue(view.reviewing);
    }
}
