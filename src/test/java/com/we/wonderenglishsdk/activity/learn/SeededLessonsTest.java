/*
 * Drives three learning screens under Robolectric through seeded lessons, answering each exercise
 * right and then wrong, and checks the score text each run ends on. Each test starts its screen
 * through start, which stores the controller in the static screen field so closeScreen can tear it
 * down inside the loops and again after the test. Most progress happens inside waitFor polls: each
 * poll advances the main looper and lets the answering helpers act on whatever event is current.
 * speak sets the static speaking flag that signIn's microphone supplier reads, holds it for a
 * second, then clears it and presses the close view.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.SdkTestSupport;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.WeSpeechEvaluator;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.LearnEventObject;
import com.we.wonderenglishsdk.views.ChoiceItemView;
import com.we.wonderenglishsdk.views.NewChoiceItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.we.wonderenglishsdk.SdkTestSupport.learnIntent;
import static com.we.wonderenglishsdk.SdkTestSupport.learner;
import static com.we.wonderenglishsdk.SdkTestSupport.shown;
import static com.we.wonderenglishsdk.SdkTestSupport.shownWithId;
import static com.we.wonderenglishsdk.SdkTestSupport.unpack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each learning screen plays its seeded lesson to the end, through every exercise type it dispatches, answered
 * right and wrong: a tap on the right or a wrong tile, or the engine stand-in hearing speech or silence.
 */
@RunWith(RobolectricTestRunner.class)
public class SeededLessonsTest {
    /**
     * Static because start and the other helpers are static; it holds only the controller of the
     * screen started last.
     */
    private static ActivityController<? extends Activity> screen;
    /** What the microphone hears: a steady voice, or silence. */
    private static volatile boolean speaking;
    private Context context;

    @Before
    public void signIn() throws Exception {
        // The application's files directory is where the lessons are unpacked and where the
        // screens look for them.
        context = RuntimeEnvironment.getApplication();
        learner("00000000-0000-4000-8000-000000000002");
        // The lambda reads speaking each time it is called, so speak can switch what the
        // microphone hears without registering again.
        SdkTestSupport.microphone(() -> speaking);
    }

    @After
    public void closeScreen() {
        // closeScreen runs both inside the test loops and as the @After step, and clearing the
        // field turns the second call into a no-op.
        if (screen != null) {
            // The controller is walked through the lifecycle in order: pause, then stop, then
            // destroy.
            screen.pause().stop().destroy();
            screen = null;
        }
    }

    /** WeTalk lesson 1001, part by part as its part list opens them, each to its score: answered right, then wrong. */
    @Test
    public void weTalkLessonPartsAreScoredRightAndWrong() throws Exception {
        // The folder name joins the lesson_name and lesson_update_time extras passed below, so the
        // screen finds this unpacked content.
        unpack("wetalk_dialog", new File(context.getFilesDir(), "Unit/Unit101/1001/Dialog_2026-01-05 10:00:00"));
        // Each row holds a part id, the type string (also sent as part_name and tips) and the
        // expected full score; for example "sr_readings" must show "2/2" when answered right and
        // "0/2" when wrong, and "text" shows "0/0" both ways.
        String[][] parts = {{"10001", "text", "0"}, {"10002", "multipleChoice", "1"}, {"10101", "sr_reading", "1"},
                {"10102", "sr_readings", "2"}, {"10103", "sr_repetition", "1"}, {"10104", "fill_in", "1"},
                {"10105", "sr_conjunction_clause", "1"}, {"10106", "sr_ordering", "1"}, {"10107", "click_ordering", "1"}};
        for (String[] part : parts) {
            for (final boolean right : new boolean[]{true, false}) {
                final NewLearnActivity activity = start(NewLearnActivity_.class, new Intent()
                        .putExtra("part_id", Integer.parseInt(part[0])).putExtra("lesson_id", 1001)
                        .putExtra("unit_id", 101).putExtra("lesson_name", "Dialog").putExtra("part_name", part[1])
                        .putExtra("type", part[1]).putExtra("tips", part[1]).putExtra("sr_category", "en_sent_rec")
                        .putExtra("lesson_update_time", "2026-01-05 10:00:00"));
                // Only the right-answer run of part 10103 gets the extra top-bar and explanation
                // checks before the common answering loop.
                if (part[0].equals("10103") && right) {
                    // the top bar, hidden a few seconds in, brought back by a finger on the content; the explanation,
                    // opened by finger once the try is scored, plays once: the prompt after it listens, the sentence not
                    // played again, and the part goes on to its done view (below)
                    waitFor(() -> !activity.findViewById(R.id.top_nav).isShown());
                    SdkTestSupport.touch(activity.findViewById(R.id.learn_top_imageview));
                    // Half a second of looper time lets the touch bring the top bar back before
                    // the learner speaks.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    speak(activity.speechEvaluator, activity.findViewById(R.id.voice_close), true);
                    // The touch is repeated on each poll until the button reports selected,
                    // because an early touch may land before the button responds.
                    waitFor(() -> {
                        SdkTestSupport.touch(activity.findViewById(R.id.nav_eng_btn));
                        return activity.findViewById(R.id.nav_eng_btn).isSelected();
                    });
                    waitFor(() -> activity.speechEvaluator.isEvaluating() || activity.findViewById(R.id.done_view).isShown());
                    // The assertion runs on every poll, so the main player must stay silent for
                    // the whole time until the done view appears.
                    waitFor(() -> {
                        assertFalse(SdkTestSupport.<MediaPlayer>field(activity, "mainPlayer").isPlaying());
                        return activity.findViewById(R.id.done_view).isShown();
                    });
                }
                // Each poll answers the current event at most once and returns false, so polling
                // continues until the done view shows; the index check skips polls where data is
                // not loaded or the index has run past the event list.
                waitFor(() -> {
                    if (activity.findViewById(R.id.done_view).isShown()) {
                        return true;
                    }
                    if (activity.learnData != null && activity.currentEventIndex < activity.learnData.firstEvents.size()) {
                        answerWeTalk(activity, activity.learnData.firstEvents.get(activity.currentEventIndex), right);
                    }
                    return false;
                });
                // The expected text is built from the row; for "sr_readings" answered wrong it is
                // "0" + "/" + "2", giving "0/2".
                assertEquals(part[1], (right ? part[2] : "0") + "/" + part[2],
                        ((TextView) activity.findViewById(R.id.score_text)).getText().toString());
                closeScreen();
            }
        }
    }

    /** WeTalk lesson 1002 from its intro through its four parts to the result: all right, then all wrong. */
    @Test
    public void weTalkLessonTestIsPlayedToItsResult() throws Exception {
        unpack("wetalk_test", new File(context.getFilesDir(), "Unit/Unit101/1002/Mastery Test_2026-01-05 10:00:00"));
        for (final boolean right : new boolean[]{true, false}) {
            final MTTestActivity activity = start(MTTestActivity_.class, new Intent()
                    .putExtra("lesson_id", 1002).putExtra("lesson_name", "Mastery Test").putExtra("unit_id", 101)
                    .putExtra("lesson_update_time", "2026-01-05 10:00:00").putExtra("lesson_objectKey", "wetalk_test.zip"));
            // The start buttons are only pressed once the part list holds its four rows.
            waitFor(() -> ((ViewGroup) activity.findViewById(R.id.part_list_layout)).getChildCount() == 4);
            activity.findViewById(R.id.first_start_btn).performClick();
            activity.findViewById(R.id.second_start_btn).performClick();
            waitFor(() -> {
                if (activity.findViewById(R.id.done_view).isShown()) {
                    return true;
                }
                // The per-part intro appears between parts, and pressing its start button moves on
                // to the next part.
                if (activity.findViewById(R.id.per_part_layout).isShown()) {
                    activity.findViewById(R.id.per_part_start_btn).performClick();
                } else if (activity.currentPart != null && activity.currentEventIndex < activity.currentPart.firstEvents.size()) {
                    LearnEventObject event = activity.currentPart.firstEvents.get(activity.currentEventIndex);
                    // A multiple-choices event is answered through its first sub-event only.
                    if (event.type.equals("MTmultipleChoices")) {
                        event = event.multipleChoices.get(0);
                    }
                    if (event.type.startsWith("MT")) {
                        List<ChoiceItemView> choices = shown(activity, ChoiceItemView.class);
                        // Taps happen only while the number of shown tiles equals the number of
                        // options, so indexes line up; the first option whose correct flag equals
                        // right is tapped.
                        for (int i = 0; i < choices.size() && choices.size() == event.options.size(); i++) {
                            if (event.options.get(i).correct == right) {
                                choices.get(i).performClick();
                                break;
                            }
                        }
                    } else if (activity.evaluator != null && activity.evaluator.isEvaluating()) {
                        // by finger: the voice bar leaves the question above it in view, and its stop is on the window
                        speak(activity.evaluator, null, right);
                        assertTrue(activity.findViewById(R.id.voice_back).getTop() > 0);
                        SdkTestSupport.touch(activity.findViewById(R.id.voice_close));
                    }
                }
                return false;
            });
            // The score must be "100" when every answer is right and "0" when every answer is
            // wrong, and each result has its own encouragement text.
            assertEquals(right ? "100" : "0", ((TextView) activity.findViewById(R.id.score_text)).getText().toString());
            assertEquals(right ? "非常棒!" : "加油!加油!", ((TextView) activity.findViewById(R.id.encourage_text)).getText().toString());
            closeScreen();
        }
    }

    /** WeGo lesson 2001's question and answer (part 20007) listens through its sr step and scores the answer heard, right then wrong. */
    @Test
    public void weGoLessonScoresTheSpokenAnswer() throws Exception {
        for (final boolean right : new boolean[]{true, false}) {
            final WeLearnActivity activity = start(WeLearnActivity_.class, learnIntent(2001, "wego_vocabulary", 20007)
                    .putExtra("activityType", WeBaseLearnActivity.WeLearnActivityType.WeLearnActivityTypeWeGo));
            // Next is clicked, with the looper idled each time, until the screen's current event
            // is the question-and-answer sr step.
            while (!activity.goEventObject.type.equals("question_and_answer_sr")) {
                activity.findViewById(R.id.footerContainer).findViewById(R.id.next_btn).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            final int contentId = activity.goEventObject.content_id;
            // The step counts as done once a saved row exists for this content, its answer is not
            // a single space, and the screen has stopped listening.
            waitFor(() -> {
                ContentEventInfo row = answer(activity.nextGroupId, contentId);
                if (row != null && !" ".equals(row.getMyAnswer()) && !activity.listening) {
                    return true;
                }
                // Speaking again is harmless, because speak returns at once when no evaluation is
                // running.
                speak(activity.speechEvaluator, shownWithId(activity, R.id.voice_close), right);
                return false;
            });
            // the answer is saved either way; its cups come from the score heard, over 60 right, 0 for silence
            assertEquals(right, activity.answerScore > 60);
            // With right false, the two assertions require the score to be at most 0; with right
            // true, they require it to be above 60.
            assertEquals(right, activity.answerScore > 0);
            closeScreen();
        }
    }

    /** One step of a learner's answer to the shown WeTalk event. */
    private void answerWeTalk(NewLearnActivity activity, LearnEventObject event, boolean right) {
        // Multiple-choice events are matched ignoring case, and they are answered only when the
        // shown tile count equals the option count.
        if (event.type.equalsIgnoreCase("multipleChoice")) {
            List<NewChoiceItemView> choices = shown(activity, NewChoiceItemView.class);
            if (choices.size() == event.options.size()) {
                for (int i = 0; i < choices.size(); i++) {
                    if (event.options.get(i).correct == right) {
                        choices.get(i).performClick();
                        return;
                    }
                }
            }
        } else if (event.type.startsWith("sr_") && !(event.type.equals("sr_ordering") || event.type.equals("sr_conjunction_clause"))) {
            // Spoken sr_ types are answered by voice; ordering and conjunction-clause types fall
            // through to the tile branch.
            speak(activity.speechEvaluator, activity.findViewById(R.id.voice_close), right);
        } else {
            // tiles: the right ones in the order of the answer, or the last tile first
            List<Button> tiles = new ArrayList<>();
            // A tile is an enabled Button with non-blank text and no id, and it is not a child of
            // the flow layout, so words already placed are left out.
            for (Button b : shown(activity, Button.class)) {
                if (b.isEnabled() && b.getText().toString().trim().length() > 0 && b.getId() == View.NO_ID
                        && ((View) b.getParent()).getId() != R.id.fill_in_flowlayout) {
                    tiles.add(b);
                }
            }
            // When no tiles are shown yet, nothing is tapped and the next poll tries again.
            if (tiles.isEmpty()) {
                return;
            }
            // fill_in and sr_conjunction_clause are compared against the event's answer, and the
            // other types against its text, after special characters are removed and the letters
            // lowercased.
            String target = Global.removeSpecialChars(event.type.equals("fill_in") || event.type.equals("sr_conjunction_clause")
                    ? event.answer : event.text).toLowerCase();
            for (Button tile : tiles) {
                String word = Global.removeSpecialChars(tile.getText().toString()).toLowerCase();
                // For fill_in, any word found in the target counts as right; for ordering, a word
                // is right only if the placed words plus this word still begin the target, e.g.
                // placed "ab" plus "c" against target "abcd".
                boolean next = event.type.equals("fill_in") ? target.contains(word) : target.startsWith(placed(activity) + word);
                if (next == right) {
                    tile.performClick();
                    // 600 ms of looper time lets the tap's animation and placement settle before
                    // the next poll.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                    return;
                }
            }
        }
    }

    /** The words already placed in the ordering view, as the learner reads them. */
    private static String placed(Activity activity) {
        // When the flow layout is absent, the loop never runs and an empty string is returned;
        // otherwise the texts of its TextView children are joined without separators.
        ViewGroup flow = activity.findViewById(R.id.fill_in_flowlayout);
        StringBuilder words = new StringBuilder();
        for (int i = 0; flow != null && i < flow.getChildCount(); i++) {
            if (flow.getChildAt(i) instanceof TextView) {
                words.append(((TextView) flow.getChildAt(i)).getText());
            }
        }
        return Global.removeSpecialChars(words.toString()).toLowerCase();
    }

    /** Speaks (or stays silent) for a second and a half of an evaluation the screen started, then ends it. */
    private static void speak(WeSpeechEvaluator evaluator, View close, boolean right) {
        // This early return lets callers call speak on every poll; it acts only while the screen
        // has an evaluation running.
        if (evaluator == null || !evaluator.isEvaluating()) {
            return;
        }
        speaking = right;
        // One second of real time lets the evaluator's recording thread read the flag.
        sleep(1000);
        speaking = false;
        // With a null close view the caller ends the recording itself, as the mastery test does by
        // touching voice_close.
        if (close != null) {
            close.performClick();
        }
    }

    // ---- helpers

    private static ContentEventInfo answer(int groupId, int contentId) {
        // This is a linear search over the group's saved rows, returning the first row with a
        // matching content id, or null.
        for (ContentEventInfo info : ContentEventInfo.getContentWithGroupId(groupId)) {
            if (info.getContentId() == contentId) {
                return info;
            }
        }
        return null;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass points the caller's intent at the screen class.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // setup runs create through resume, and the controller is stored so closeScreen can
        // destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screen = controller;
        // Idling runs the work the screen posted while starting, so the returned activity has its
        // first content in place.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored instead of being lost.
            Thread.currentThread().interrupt();
        }
    }

    /** Lets background work (timers, players, the engine, saving) reach the main looper until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition gets 60 seconds of wall time; after that, fail throws and ends the test.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The real sleep gives background threads time to run, and idleFor then advances the
            // main looper clock by 100 ms so timers and posted results run.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
