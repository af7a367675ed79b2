package com.we.wonderenglishsdk.activity.learn;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.SdkTestSupport;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.LearnViews.WeLearnSpeechResultsView;
import com.we.wonderenglishsdk.views.WeMSDialogueReadingSRView;
import com.we.wonderenglishsdk.views.WeMSVocabularyListeningView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.we.wonderenglishsdk.SdkTestSupport.answer;
import static com.we.wonderenglishsdk.SdkTestSupport.field;
import static com.we.wonderenglishsdk.SdkTestSupport.open;
import static com.we.wonderenglishsdk.SdkTestSupport.shown;
import static com.we.wonderenglishsdk.SdkTestSupport.shownWithId;
import static com.we.wonderenglishsdk.SdkTestSupport.swipeTo;
import static com.we.wonderenglishsdk.SdkTestSupport.tap;
import static com.we.wonderenglishsdk.SdkTestSupport.touch;
import static com.we.wonderenglishsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WeSpeak lesson (3001) played from its first part to its end as its screen joins them, answered right and then
 * wrong as a learner answers: the passage listened to, the speech recorded and done, each spoken part read, taps on
 * the shown choices and tiles, the microphone for the spoken steps; in a phone window, a finger through the window on
 * the overview's rows, the buttons, the word lists and the top bar's index row, scrolled to as a learner swipes. The
 * dialogue's rows decode their avatars, which Robolectric's native graphics do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeededWeSpeakLessonTest {
    /** How many samples of steady voice the microphone has still to give before silence (16000 a second). */
    private static final AtomicInteger voice = new AtomicInteger();
    private static int taps;

    @After
    public void tearDown() {
        SdkTestSupport.closeScreens();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void weSpeakLessonIsPlayedFromItsStartToItsEndRightAndWrong() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // lily's answers are scored by the iFlytek evaluator stand-in
        SdkTestSupport.learner("00000000-0000-4000-8000-000000000003");
        SdkTestSupport.microphone(() -> voice.getAndUpdate(n -> Math.max(0, n - 1)) > 0);
        File dir = SdkTestSupport.unpack("wems_passage", new File(context.getFilesDir(), "lessons/3001"));
        ArrayList<PartObject> parts = new ArrayList<>();
        for (int id : new int[]{30001, 30002, 30101, 30102, 30103, 30104, 30105, 30106, 30107, 30108, 30109, 30110,
                30111, 30112, 30113, 30114, 30115, 30116, 30117, 30118, 30119, 30120}) {
            parts.add(new PartObject(new JSONObject().put("id", id).put("name", "part " + id)
                    .put("sr_category", "chapter"), 301, 3001, "lesson", "wems_passage"));
        }
        for (boolean right : new boolean[]{true, false}) {
            Intent intent = new Intent(context, WeMSLearnActivity_.class).putExtra("lesson_path", dir.getPath())
                    .putExtra("partList", (Serializable) parts).putExtra("lesson_id", 3001).putExtra("currentJsonIndex", 0);
            ActivityController<WeMSLearnActivity_> screen = Robolectric.buildActivity(WeMSLearnActivity_.class, intent).setup();
            WeMSLearnActivity activity = screen.get();
            // each part from its overview, until the done view that follows the last
            int[] part = {-1};
            for (long end = System.currentTimeMillis() + 360000; !activity.findViewById(R.id.done_view).isShown(); ) {
                assertTrue("stalled on part " + part[0], System.currentTimeMillis() < end);
                step(activity, part, right);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(parts.size() - 1, part[0]);
            // each reading part saved its heard answer with the event's 10 points or 0; the recogniser names no
            // words, so dialogue_interaction_sr (30105) is always heard wrong and keeps its 0
            for (int partId : new int[]{30101, 30102, 30103, 30104, 30105, 30106}) {
                ContentEventInfo row = ContentEventInfo.getContentWithGroupId(
                        ContentEventInfo.getMaxGroupIdWithPartId("" + partId)).stream()
                        .filter(r -> r.getPartId() == partId && r.getContentId() > 0).findFirst().get();
                boolean read = partId != 30105;
                assertEquals("part " + partId, right && read ? 10f : 0f, row.getMyScore(), 0);
                assertEquals("part " + partId, read, row.getMyAnswer().contains("apples"));
            }
            // every scored event of the later parts saved its answer: right, its 10 points; wrong, none (the cloze:
            // its one right blank of two)
            int groupId = field(activity, "groupIdValue");
            for (int contentId : new int[]{207, 208, 209, 210, 211, 212, 213, 214, 215, 216, 1217, 1218, 1219}) {
                ContentEventInfo row = null;
                for (long end = System.currentTimeMillis() + 5000; row == null || " ".equals(row.getMyAnswer()); Thread.sleep(20)) {
                    assertTrue("no answer saved for " + contentId, System.currentTimeMillis() < end);
                    for (ContentEventInfo info : ContentEventInfo.getContentWithGroupId(groupId)) {
                        row = info.getContentId() == contentId ? info : row;
                    }
                }
                assertEquals("score of " + contentId, right ? 10 : contentId == 213 ? 5 : 0, row.getMyScore(), 0.01);
            }
            screen.pause().stop().destroy();
        }
    }

    /** On the lanvatia engine, the seeded student's, the reading's result list has the bar's Finish, and a part picked in the top bar shows without it. */
    @Test
    public void lanvatiaReadingsResultsHaveFinishAndGoWithAPartPicked() throws Exception {
        WeMSLearnActivity activity = lanvatiaLesson();
        read(activity);
        waitFor(() -> shownWithId(activity, R.id.finishBtn) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, shown(activity, WeLearnSpeechResultsView.class).size());
        // the second part picked in the top bar's index row, from its overview
        tap(((ViewGroup) activity.findViewById(R.id.items_linearLayout)).getChildAt(1));
        waitFor(() -> activity.findViewById(R.id.parts_layout).isShown());
        step(activity, new int[]{-1}, true);
        waitFor(() -> shown(activity, WeMSDialogueReadingSRView.class).size() == 1);
        assertEquals(0, shown(activity, WeLearnSpeechResultsView.class).size());
        assertNull(shownWithId(activity, R.id.finishBtn));
    }

    /**
     * A Finish tapped at once on a lanvatia reading's result removes its list and moves on, and the next part's reading
     * shows its own; the word list's reading shows its score, the cloze's fills its blanks to the done view, and after
     * its Retry the first part listens.
     */
    @Test
    public void lanvatiaReadingsQuickFinishMovesOn() throws Exception {
        WeMSLearnActivity activity = lanvatiaLesson();
        read(activity);
        // Finish as soon as it shows, less than 200 ms after the result
        waitFor(() -> shownWithId(activity, R.id.finishBtn) != null);
        tap(shownWithId(activity, R.id.finishBtn));
        waitFor(() -> activity.findViewById(R.id.nextbtn).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, shown(activity, WeLearnSpeechResultsView.class).size());
        tap(activity.findViewById(R.id.nextbtn));
        waitFor(() -> activity.findViewById(R.id.parts_layout).isShown());
        step(activity, new int[]{-1}, true);
        read(activity);
        waitFor(() -> shown(activity, WeLearnSpeechResultsView.class).size() == 1);
        tap(shownWithId(activity, R.id.finishBtn));
        waitFor(() -> activity.findViewById(R.id.nextbtn).isShown());
        tap(activity.findViewById(R.id.nextbtn));
        waitFor(() -> activity.findViewById(R.id.parts_layout).isShown());
        step(activity, new int[]{-1}, true);
        // the word list's word read shows its score; the cloze's reading fills its blanks and the part ends
        waitFor(() -> shown(activity, WeMSVocabularyListeningView.class).size() == 1);
        tap(((ViewGroup) activity.findViewById(R.id.recyclerview)).getChildAt(0));
        read(activity);
        waitFor(() -> shownWithId(activity, R.id.finishBtn) != null);
        assertEquals("score:100", ((TextView) activity.findViewById(R.id.score_tv)).getText().toString());
        tap(shownWithId(activity, R.id.finishBtn));
        tap(((ViewGroup) activity.findViewById(R.id.items_linearLayout)).getChildAt(3));
        waitFor(() -> activity.findViewById(R.id.parts_layout).isShown());
        step(activity, new int[]{-1}, true);
        read(activity);
        waitFor(() -> shownWithId(activity, R.id.finishBtn) != null);
        tap(shownWithId(activity, R.id.finishBtn));
        waitFor(() -> activity.findViewById(R.id.done_view).isShown());
        tap(activity.findViewById(R.id.retryButton));
        waitFor(() -> activity.findViewById(R.id.parts_layout).isShown());
        step(activity, new int[]{-1}, true);
        read(activity);
    }

    /** Lesson 3001's reading parts (30103, 30104), word list (30108) and cloze (30117) as the lesson list gives them, "chapter", for the seeded student, from the first part's overview. */
    @SuppressWarnings("unchecked")
    private static WeMSLearnActivity lanvatiaLesson() throws Exception {
        SdkTestSupport.learner("00000000-0000-4000-8000-000000000002");
        SdkTestSupport.microphone(() -> voice.getAndUpdate(n -> Math.max(0, n - 1)) > 0);
        Intent intent = SdkTestSupport.learnIntent(3001, "wems_passage", 30103, 30104, 30108, 30117);
        for (PartObject part : (List<PartObject>) intent.getSerializableExtra("partList")) {
            part.sr_category = "chapter";
        }
        WeMSLearnActivity activity = (WeMSLearnActivity) open(WeMSLearnActivity_.class, intent, R.id.parts_layout, false);
        step(activity, new int[]{-1}, true);
        return activity;
    }

    /** A second of voice when the screen listens, the question in view; the lanvatia engine hears on until the voice bar is closed. */
    private static void read(WeMSLearnActivity activity) throws InterruptedException {
        waitFor(() -> activity.evaluator != null && activity.evaluator.isEvaluating()
                && shownWithId(activity, R.id.voice_close) != null);
        voice.set(16000);
        waitFor(() -> voice.get() == 0);
        // the voice bar leaves the question its room
        assertTrue(activity.findViewById(R.id.container_view).getHeight() > 0);
        touch(shownWithId(activity, R.id.voice_close));
    }

    /** One step of a learner on the shown part, speaking well or badly when the screen listens; part holds the part started. */
    private static void step(WeMSLearnActivity activity, int[] part, boolean right) throws InterruptedException {
        ViewGroup overview = activity.findViewById(R.id.parts_layout);
        if (overview.isShown()) {
            for (int i = 0; i < overview.getChildCount(); i++) {
                View row = overview.getChildAt(i).findViewById(R.id.root_layout);
                if (row.isSelected()) {
                    part[0] = i;
                    taps = 0;
                    swipeTo(row);
                    touch(row);
                }
            }
            return;
        }
        if ((activity.evaluator != null && activity.evaluator.isEvaluating())
                || (activity.recognizer != null && activity.recognizer.isListening())) {
            // a second of voice reads well, 40 ms too short for even a word (silence is only asked again)
            voice.set(right ? 16000 : 640);
            while ((activity.evaluator != null && activity.evaluator.isEvaluating())
                    || (activity.recognizer != null && activity.recognizer.isListening())) {
                Thread.sleep(20);
            }
            voice.set(0);
            return;
        }
        // the listened and spoken parts (to 30106) lead on through their buttons
        for (int id : new int[]{R.id.nextbtn, R.id.startbtn, R.id.donebtn2, R.id.voice_close}) {
            View button = shownWithId(activity, id);
            if (part[0] < 8 && button != null) {
                touch(button);
                // a learner taps once and waits for the screen to answer
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                return;
            }
        }
        if (part[0] < 8) {
            return;
        }
        View content = activity.findViewById(R.id.container_view);
        // the review part's picture menu: its picture opens its choices
        for (GridView menu : shown(content, GridView.class, new ArrayList<GridView>())) {
            if (menu.getChildCount() > 0) {
                menu.performItemClick(menu.getChildAt(0), 0, 0);
            }
            return;
        }
        WeGoLearnEventObject event = field(activity, "currentEvent");
        if (event == null) {
            return;
        }
        // the word list: its word heard (and its meaning uncovered, or read and scored), then on to the next part
        for (WeMSVocabularyListeningView list : shown(content, WeMSVocabularyListeningView.class, new ArrayList<WeMSVocabularyListeningView>())) {
            View word = ((ViewGroup) list.findViewById(R.id.recyclerview)).getChildAt(0);
            View meaning = list.findViewById(R.id.unlock_view);
            boolean scored = ((TextView) list.findViewById(R.id.score_tv)).getText().length() > 0;
            if (taps == 0) {
                touch(word);
                taps++;
            } else if (meaning.isShown()) {
                touch(meaning);
            } else if (taps > 0 && (list.findViewById(R.id.detail_tv).isShown() || scored && !list.onInterceptTouchEvent(null))) {
                taps = -1;
                View next = ((ViewGroup) activity.findViewById(R.id.items_linearLayout)).getChildAt(part[0] + 1);
                swipeTo(next);
                touch(next);
            }
            return;
        }
        // a choice or word tiles, right or wrong
        answer(content, event, right);
    }
}
