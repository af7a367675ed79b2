package com.we.wonderenglishsdk.activity.learn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.SdkTestSupport;
import com.we.wonderenglishsdk.adapter.SortPictureAdapter;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnContentView;
import com.we.wonderenglishsdk.views.WeDoMathCardView;
import com.we.wonderenglishsdk.views.WeDoPrimaryGarbageBinClassificationView;
import com.we.wonderenglishsdk.views.WeDoPrimaryListenMatchView;
import com.we.wonderenglishsdk.views.WeDoPrimaryTaskSchoolBagView;
import com.we.wonderenglishsdk.views.WeDoPrimaryTaskSortView;
import com.we.wonderenglishsdk.views.WeDoPrimaryTaskWritingCaseView;
import com.we.wonderenglishsdk.views.WeGoPassageQAView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static com.we.wonderenglishsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WeGo lesson's primary_* parts that play item by item or are checked at the end: each part of
 * the seed's vocabulary lesson opens its view, and a right answer is saved with the event's score; wrong answers
 * (a bin's, a right item's on its bin's neighbour, and 20007's spoken and picture word questions) end their questions too.
 */
@RunWith(RobolectricTestRunner.class)
public class WeGoPrimaryPartsTest {
    private WeLearnActivity activity;

    @Before
    public void signIn() throws Exception {
        SdkTestSupport.learner("00000000-0000-4000-8000-000000000002");
        // frames come as the clock is moved on: the bins' hint pulse runs until its items are dropped
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void closeScreens() {
        SdkTestSupport.closeScreens();
    }

    @Test
    public void primaryPartsTakeARightAnswer() throws Exception {
        // the correct item is dropped in the bin named by the answer (the first)
        dropOnFirstBin(R.id.trash_iv1);
        assertScored(131, 10);
        // the part's second bins question shows its one item alone: a finger on the first's undropped one finds none
        WeDoPrimaryGarbageBinClassificationView bins = (WeDoPrimaryGarbageBinClassificationView) ((ViewGroup) activity.findViewById(R.id.contentContainer)).getChildAt(0);
        waitFor(() -> !bins.interceptTouch && bins.findViewById(R.id.trash_iv1).isShown());
        SdkTestSupport.touch(bins.findViewById(R.id.trash_iv2));
        assertFalse(bins.findViewById(R.id.trash_iv2).isShown());

        // the event's sound, then each item's, and its own slot taken in turn
        WeDoPrimaryTaskSchoolBagView bag = open(20132, WeDoPrimaryTaskSchoolBagView.class);
        // answered while its clock runs: the next item's clock runs alone, a second a second
        waitFor(() -> SdkTestSupport.<Boolean>field(activity.learnController, "waitingAnswer"));
        bag.findViewById(R.id.folder_iv).performClick();
        waitFor(() -> SdkTestSupport.<Boolean>field(activity.learnController, "waitingAnswer"));
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        TextView clock = activity.findViewById(R.id.headerContainer).findViewById(R.id.right_tv);
        assertTrue(clock.getText().toString(), clock.isShown() && Integer.parseInt(clock.getText().toString().replace("s", "")) >= 16);
        bag.findViewById(R.id.book_iv).performClick();
        assertScored(132, 10);

        WeDoPrimaryTaskWritingCaseView pencilCase = open(20133, WeDoPrimaryTaskWritingCaseView.class);
        pencilCase.findViewById(R.id.ruler_iv).performClick();
        pencilCase.findViewById(R.id.eraser_iv).performClick();
        assertScored(133, 10);

        // the shuffled pictures moved into their order, which is checked when the answer time is up
        WeDoPrimaryTaskSortView sort = open(20134, WeDoPrimaryTaskSortView.class);
        SortPictureAdapter pictures = (SortPictureAdapter) ((android.widget.GridView) sort.findViewById(R.id.dragGridView)).getAdapter();
        for (int i = 0; i < pictures.getCount(); i++) {
            for (int at = i; at < pictures.getCount(); at++) {
                if (pictures.getItemAt(at).index == i) {
                    pictures.swapItems(at, i);
                }
            }
        }
        activity.learnController.updateCountdown(0);
        assertScored(134, 10);

        // the part's words (cat and dog), once heard, show whole above the footer in the window's own layout, apart, one
        // under each card; as each item is heard, a finger touching its word where it rests judges nothing, and one on
        // the word's middle drags it onto its card
        WeDoPrimaryListenMatchView match = open(20135, WeDoPrimaryListenMatchView.class);
        activity.findViewById(R.id.rootLayout).requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup cards = match.findViewById(R.id.content_view);
        Rect[] words = new Rect[cards.getChildCount()];
        assertTrue(words.length >= 2);
        for (int i = 0; i < words.length; i++) {
            View word = match.findViewWithTag(i);
            words[i] = new Rect();
            assertTrue(word.getGlobalVisibleRect(words[i]) && words[i].height() == word.getHeight() && words[i].width() == word.getWidth()
                    && words[i].bottom <= AnswersSavedTest.top(activity.findViewById(R.id.footerContainer)));
            for (int j = 0; j < i; j++) {
                assertFalse(Rect.intersects(words[i], words[j]));
            }
        }
        for (int i = 0; i < words.length; i++) {
            Rect card = new Rect();
            cards.getChildAt(i).getGlobalVisibleRect(card);
            int under = 0;
            for (Rect word : words) {
                under += word.centerX() >= card.left && word.centerX() < card.right && word.top > card.top ? 1 : 0;
            }
            assertTrue(under == 1);
        }
        for (int i = 0; i < words.length; i++) {
            WeDoMathCardView card = (WeDoMathCardView) cards.getChildAt(i);
            int item = i;
            BooleanSupplier awaited = () -> SdkTestSupport.<Integer>field(match, "currentItemIndex") == item && SdkTestSupport.<Boolean>field(activity.learnController, "waitingAnswer");
            waitFor(awaited);
            // touched where it rests and lifted without moving: nothing is judged
            View word = match.findViewWithTag(i);
            SdkTestSupport.touch(word);
            aSecondPasses();
            assertTrue(word.isEnabled() && awaited.getAsBoolean());
            drag(word, card.getX() + cards.getX() + card.getBlankX(), card.getY() + cards.getY() + card.getBlankY(), 1000);
        }
        assertScored(135, 10);
    }

    @Test
    public void wrongAnswersEndTheirQuestions() throws Exception {
        // the first drop on a bin is the question's one answer: a wrong item dropped while the question's sound still plays,
        // then the right one; and the right one dropped while the sound plays, then the wrong one while the right still glides
        dropBothOnFirstBin(R.id.trash_iv2, "", 0);
        dropBothOnFirstBin(R.id.trash_iv1, "newspaper", 10);

        // the spoken answer is listened for once its question is heard; silence is closed twice (one retry)
        open(20007, WeGoPassageQAView.class);
        waitFor(() -> activity.speechEvaluator != null && activity.speechEvaluator.isEvaluating());
        // while listening, the question keeps its room and Close is on the screen
        ViewGroup root = layOut();
        View close = activity.findViewById(R.id.voice_close);
        Rect at = new Rect(0, 0, 1, close.getHeight());
        root.offsetDescendantRectToMyCoords(close, at);
        assertTrue(activity.findViewById(R.id.contentContainer).getHeight() > 0 && at.height() > 0 && at.bottom <= 720);
        waitFor(() -> {
            if (activity.speechEvaluator.isEvaluating()) {
                SdkTestSupport.tap(close);
            }
            return activity.goEventObject.type.equals("listen_and_click_answer");
        });
        assertScored(23, 10);

        // the picture question's words take taps: "the cat" for "a cat"
        for (String word : new String[]{"the", "cat"}) {
            for (Button b : SdkTestSupport.shown(activity, Button.class)) {
                if (b.getText().toString().equals(word)) {
                    SdkTestSupport.tap(b);
                }
            }
        }
        assertScored(24, 0);
    }

    /**
     * Part 20131's two items dropped on the paper bin, the first 0.2 s before the question's sound ends, the second 0.4 s
     * after it, once the sound has ended (well before the next question shows): the first's answer stands, and the next
     * question shows its item once, waits and is judged by its own drop.
     */
    private void dropBothOnFirstBin(int firstId, String answer, int score) throws Exception {
        WeDoPrimaryGarbageBinClassificationView bins = open(20131, WeDoPrimaryGarbageBinClassificationView.class);
        // the screen's timer holds the sound's end (its message 4)
        Handler timer = SdkTestSupport.field(SdkTestSupport.field(activity, "handlerHolder"), "threadHandler");
        long soundEnd = shadowOf(timer.getLooper()).getNextScheduledTaskTime().toMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(soundEnd - 300 - SystemClock.uptimeMillis()));
        // the items, out of the scatter to the top of their area, in reach of a finger in the window
        View first = bins.findViewById(firstId), area = bins.findViewById(R.id.area_view);
        View second = bins.findViewById(firstId == R.id.trash_iv1 ? R.id.trash_iv2 : R.id.trash_iv1);
        first.setX(area.getX());
        first.setY(area.getY());
        second.setX(area.getX() + area.getWidth() / 2f);
        second.setY(area.getY());
        dragToFirstBin(bins, first);
        assertTrue(timer.hasMessages(4));
        // the sound's end reaches the screen, then the second item is dropped
        waitFor(() -> !timer.hasMessages(4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dragToFirstBin(bins, second);
        assertScored(131, score);
        // the part's second question shows its item and waits, and the first's row still has its answer
        waitFor(() -> activity.goEventObject.content_id == 136 && SdkTestSupport.<Boolean>field(activity.learnController, "waitingAnswer"));
        assertTrue(bins.findViewById(R.id.trash_iv1).isShown() && ContentEventInfo.getContentWithGroupId(activity.nextGroupId).stream()
                .noneMatch(info -> info.getContentId() == 131 && (info.getMyScore() != score || !answer.equals(info.getMyAnswer()))));
        // its right item (the apple core) dropped on the middle of its bin's neighbour, the paper bin
        dragToFirstBin(bins, bins.findViewById(R.id.trash_iv1));
        assertScored(136, 0);
    }

    /** Part 20131's item dropped on its first bin. */
    private void dropOnFirstBin(int itemId) throws Exception {
        WeDoPrimaryGarbageBinClassificationView bins = open(20131, WeDoPrimaryGarbageBinClassificationView.class);
        // a finger on the bins' empty top-left corner, through the screen: no item is there to take it
        Rect corner = new Rect(1, 1, 1, 1);
        ViewGroup root = layOut();
        root.offsetDescendantRectToMyCoords(bins, corner);
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, corner.left, corner.top, 0));
        // the item resting where the scatter may put it nearest the bins (its area's top-left, the other item in the far
        // corner, out of the finger's way), touched and lifted there: nothing is judged
        View item = bins.findViewById(itemId), area = bins.findViewById(R.id.area_view);
        View other = bins.findViewById(itemId == R.id.trash_iv1 ? R.id.trash_iv2 : R.id.trash_iv1);
        other.setX(area.getX() + area.getWidth() - other.getWidth());
        other.setY(area.getY() + area.getHeight() - other.getHeight());
        item.setX(area.getX());
        item.setY(area.getY());
        waitFor(() -> SdkTestSupport.<Boolean>field(activity.learnController, "waitingAnswer"));
        SdkTestSupport.touch(item);
        aSecondPasses();
        assertTrue(SdkTestSupport.<Boolean>field(activity.learnController, "waitingAnswer"));
        dragToFirstBin(bins, item);
    }

    /** A second passes a tenth at a time, so the glide back of an item let go where it rests plays to its end. */
    private static void aSecondPasses() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A finger drags the item onto the bins' first bin (the paper bin); a tenth of a second passes. */
    private static void dragToFirstBin(View bins, View item) throws Exception {
        View top = bins.findViewById(R.id.top_view), bin = bins.findViewById(R.id.trashcan_iv1);
        drag(item, top.getX() + bin.getX(), top.getY() + bin.getY(), 100);
    }

    /** The part alone in its lesson's screen, once its view takes answers. */
    private <T extends WeLearnContentView> T open(int partId, Class<T> viewType) throws Exception {
        closeScreens();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = SdkTestSupport.learnIntent(2001, "wego_vocabulary", partId).setClass(context, WeLearnActivity_.class)
                .putExtra("activityType", WeBaseLearnActivity.WeLearnActivityType.WeLearnActivityTypeWeGo);
        activity = (WeLearnActivity) SdkTestSupport.open(WeLearnActivity_.class, intent, R.id.contentContainer, false);
        ViewGroup content = activity.findViewById(R.id.contentContainer);
        // the view takes answers after the event's sound (played item by item, once its first item is current)
        waitFor(() -> viewType.isInstance(content.getChildAt(0)) && !((WeLearnContentView) content.getChildAt(0)).interceptTouch);
        // its first frame: what waits for the layout (the bins' items' places) is done
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the bars above and below leave the content its room
        layOut();
        org.junit.Assert.assertTrue(content.getHeight() > 0);
        return viewType.cast(content.getChildAt(0));
    }

    /** The screen laid out on a landscape screen. */
    private ViewGroup layOut() {
        ViewGroup root = activity.findViewById(R.id.rootLayout);
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        return root;
    }

    /** A finger on the view's middle, through the window, drags it by the distance to (x, y) and lets it go; settleMs pass. */
    private static void drag(View view, float x, float y, int settleMs) throws Exception {
        float[] at = SdkTestSupport.middle(view);
        float fx = at[0], fy = at[1], dx = x - view.getX(), dy = y - view.getY();
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fx, fy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, fx + dx, fy + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, fx + dx, fy + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(settleMs));
    }

    /** The event's row (saved with the answer " " when the part loaded) takes the learner's answer and its score. */
    private void assertScored(int contentId, int score) throws Exception {
        waitFor(() -> ContentEventInfo.getContentWithGroupId(activity.nextGroupId).stream()
                .anyMatch(info -> info.getContentId() == contentId && info.getMyScore() == score && !" ".equals(info.getMyAnswer())));
    }
}
