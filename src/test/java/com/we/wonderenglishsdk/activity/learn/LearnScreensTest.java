/*
 * Robolectric tests that start each learning screen with the extras its callers pass, then drive
 * its views and check both what is shown and the ContentEventInfo rows saved through LitePal.
 * Before each test a fixed learner is set. Each test then calls start, which builds the screen,
 * stores its controller in the shared static field and drains the main looper. After the test,
 * closeScreen takes that same controller down. The waitFor helper polls a condition while moving
 * both real time and the looper's clock forward. The two answer helpers read saved rows back, so
 * tests can poll for a score without catching exceptions.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.LearnEventObject;
import com.we.wonderenglishsdk.views.ChoiceItemView;
import com.we.wonderenglishsdk.views.MTPartView;
import com.we.wonderenglishsdk.views.NewChoiceItemView;
import com.we.wonderenglishsdk.views.WeMSMiddleChoiceItemView;
import com.we.wonderenglishsdk.views.WeDoPrimaryPetShopView;
import com.we.wonderenglishsdk.views.WeGoConversationSRView;
import com.we.wonderenglishsdk.views.WeGoGrammerChooseAnswerView;
import com.we.wonderenglishsdk.views.WeGoGrammerListenRepeatView;
import com.we.wonderenglishsdk.views.WeGoGrammerTestView;
import com.we.wonderenglishsdk.views.WeGoImageVideoView;
import com.we.wonderenglishsdk.views.WeGoPassageQAView;
import com.we.wonderenglishsdk.views.WeGoPhonicsChooseAnswerView;

import org.litepal.crud.DataSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.we.wonderenglishsdk.SdkTestSupport.learnIntent;
import static com.we.wonderenglishsdk.SdkTestSupport.learner;
import static com.we.wonderenglishsdk.SdkTestSupport.shown;
import static com.we.wonderenglishsdk.SdkTestSupport.unpack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The learning screens, started with the extras their callers give, on the seeded server's lessons
 * (their packages unpacked as the lesson lists leave them).
 */
@RunWith(RobolectricTestRunner.class)
public class LearnScreensTest {
    /**
     * Set by start and read by closeScreen and by the background-and-back test. Every test here
     * calls start, so the screen closed after a test is the one that test opened.
     */
    private static ActivityController<? extends Activity> screen;
    private Context context;

    /**
     * Runs before each test, so every screen starts with the same learner already set.
     */
    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        learner("00000000-0000-4000-8000-000000000002");
    }

    /** The screen's timers and players end with it, so none of them writes into the next test. */
    @After
    public void closeScreen() {
        // Walks the lifecycle back down in Android's order: paused, then stopped, then destroyed.
        // Skipping this would leave posted timers and players running while the next test starts.
        screen.pause().stop().destroy();
    }

    @Test
    public void weGoLessonPlaysItsFirstPart() throws Exception {
        WeLearnActivity activity = start(WeLearnActivity_.class, learnIntent(2001, "wego_vocabulary", 20001)
                .putExtra("activityType", WeBaseLearnActivity.WeLearnActivityType.WeLearnActivityTypeWeGo));
        // The WeGo screen fills one header view, one footer view and one content view. For the
        // first event the content view is the image-and-video view, and its English line shows the
        // event's text.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.headerContainer)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.footerContainer)).getChildCount());
        assertTrue(((ViewGroup) activity.findViewById(R.id.contentContainer)).getChildAt(0) instanceof WeGoImageVideoView);
        assertEquals(activity.goEventObject.text, ((android.widget.TextView) activity.findViewById(R.id.en_tv)).getText().toString());
    }

    @Test
    public void weGoLessonEndsWithListenAgainOrLeave() throws Exception {
        final WeLearnActivity activity = start(WeLearnActivity_.class, learnIntent(2001, "wego_vocabulary", 20001)
                .putExtra("activityType", WeBaseLearnActivity.WeLearnActivityType.WeLearnActivityTypeWeGo));
        // the part's one event plays for a second, then the part list is at its end
        waitFor(() -> {
            // Each poll moves the looper's clock 200 ms forward on top of the 20 ms that waitFor
            // adds. This lets the one-second event end and the end-of-list dialog appear well
            // within the 10 s deadline.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to listen to it again?", shadowOf(ask).getTitle().toString());
        // The negative button is the "leave" choice. The idle that follows runs the work the click
        // posts, and only after that is the screen finishing.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weGoLessonBarsReachTheScreen() throws Exception {
        WeLearnActivity activity = start(WeLearnActivity_.class, learnIntent(2001, "wego_vocabulary", 20001)
                .putExtra("activityType", WeBaseLearnActivity.WeLearnActivityType.WeLearnActivityTypeWeGo));
        // the navigation's English button shows the English line and counts it
        activity.findViewById(R.id.nav_en).performClick();
        assertTrue(activity.findViewById(R.id.enContainer).isShown());
        assertEquals(1, activity.contentEventInfo.getAbcCount());
        // the footer's reply button plays the event again and counts it
        activity.findViewById(R.id.reply_btn).performClick();
        assertEquals(1, activity.contentEventInfo.getRepeatCount());
    }

    @Test
    public void weGoChoiceIsScoredAndSaved() throws Exception {
        final WeLearnActivity activity = start(WeLearnActivity_.class, learnIntent(2001, "wego_vocabulary", 20005)
                .putExtra("activityType", WeBaseLearnActivity.WeLearnActivityType.WeLearnActivityTypeWeGo));
        // The first item's correct flag says which side holds the right answer: left if item 0 is
        // correct, otherwise right. This assumes the event has exactly two items.
        boolean leftIsRight = activity.goEventObject.items.get(0).correct;
        activity.findViewById(leftIsRight ? R.id.left_view : R.id.right_view).performClick();
        // the answer's row (saved empty when the part loaded) takes the event's score
        waitFor(() -> answer(activity.nextGroupId, 15) != null && answer(activity.nextGroupId, 15).getMyScore() == 10);
        assertEquals(20005, activity.contentEventInfo.getPartId());
    }

    @Test
    public void weGoEventsShowTheirViews() throws Exception {
        WeLearnActivity activity = start(WeLearnActivity_.class, learnIntent(2001, "wego_vocabulary", 20007)
                .putExtra("activityType", WeBaseLearnActivity.WeLearnActivityType.WeLearnActivityTypeWeGo));
        ViewGroup content = activity.findViewById(R.id.contentContainer);
        // Maps each event type in part 20007 to the view class expected for it. Each type is
        // removed once it is checked, so a repeated or unlisted type makes remove return null and
        // fails with the type as the message. The loop ends once all seven types are seen.
        java.util.Map<String, Class<?>> views = new java.util.HashMap<>();
        views.put("role_repeat_and_record", WeGoConversationSRView.class);
        views.put("question_and_answer_sr", WeGoPassageQAView.class);
        views.put("listen_and_click_answer", WeGoGrammerChooseAnswerView.class);
        views.put("listen_and_repeat", WeGoGrammerListenRepeatView.class);
        views.put("choose_correct_answer", WeGoGrammerTestView.class);
        views.put("choose_right_letter", WeGoPhonicsChooseAnswerView.class);
        views.put("primary_pet_shop", WeDoPrimaryPetShopView.class);
        // the part's events, one of each type, each shows its view, then the footer's next plays the next
        while (!views.isEmpty()) {
            String type = activity.goEventObject.type;
            assertEquals(type, views.remove(type), content.getChildAt(0).getClass());
            activity.findViewById(R.id.footerContainer).findViewById(R.id.next_btn).performClick();
            // Idling places the next event's view and updates goEventObject before the loop reads
            // its type again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns the first row LitePal finds for the content id, or null when there is none. The id
     * is not narrowed to a group, so rows from other sessions with the same content id could also
     * match.
     */
    private static ContentEventInfo answer(int contentId) {
        List<ContentEventInfo> rows = DataSupport.where("contentId = ?", "" + contentId).find(ContentEventInfo.class);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Looks only inside one group's rows and returns null when that content id is missing. This
     * lets a test tell this session's answer apart from any earlier row for the same content.
     */
    private static ContentEventInfo answer(int groupId, int contentId) {
        for (ContentEventInfo info : ContentEventInfo.getContentWithGroupId(groupId)) {
            if (info.getContentId() == contentId) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void weGoGameDealsItsCards() throws Exception {
        Activity activity = start(WeGoGameActivity_.class, learnIntent(2002, "wego_game", 20002));
        // The card counter is zero-padded, so the first of twelve cards reads "01/12".
        assertEquals("01/12", ((TextView) activity.findViewById(R.id.num_tv)).getText().toString());
        assertTrue(activity.findViewById(R.id.container_layout).isShown());
    }

    @Test
    public void weGoMasteryTestShowsItsIntro() throws Exception {
        Activity activity = start(WeGoMTTestActivity_.class, learnIntent(2003, "wego_mt", 20003));
        assertTrue(activity.findViewById(R.id.first_description_layout).isShown());
        activity.findViewById(R.id.first_start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count only appears after the intro's start button is tapped and the looper is idled;
        // the idle is what lets the first question's view be added.
        assertEquals("13/13", ((TextView) activity.findViewById(R.id.answer_count_tv)).getText().toString());
        assertTrue(((ViewGroup) activity.findViewById(R.id.container_view)).getChildAt(0) instanceof WeGoImageVideoView);
    }

    @Test
    public void weSpeakLessonShowsItsParts() throws Exception {
        // Two part ids passed to learnIntent give exactly two cards in the parts overview.
        Activity activity = start(WeMSLearnActivity_.class, learnIntent(3001, "wems_passage", 30001, 30002));
        assertTrue(activity.findViewById(R.id.parts_view).isShown());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.parts_layout)).getChildCount());
    }

    @Test
    public void weSpeakChoiceIsScoredAndSaved() throws Exception {
        Activity activity = start(WeMSLearnActivity_.class, learnIntent(3001, "wems_passage", 30118));
        // the part is picked in the overview; its multiple choice is the seed's apple/pear/banana
        ((ViewGroup) activity.findViewById(R.id.parts_layout)).getChildAt(0).findViewById(R.id.root_layout).performClick();
        waitFor(() -> shown(activity, WeMSMiddleChoiceItemView.class).size() == 3);
        for (WeMSMiddleChoiceItemView choice : shown(activity, WeMSMiddleChoiceItemView.class)) {
            // The choice is found by text, not by position: the item whose first collected
            // TextView contains "apple" is tapped. The expected 10 points rely on that option
            // being the correct one.
            if (shown(choice, TextView.class, new ArrayList<TextView>()).get(0).getText().toString().contains("apple")) {
                choice.performClick();
            }
        }
        waitFor(() -> answer(1217) != null && answer(1217).getMyScore() == 10);
        // Besides the score, the row must be saved under the part that was opened, not under some
        // other part.
        assertEquals(30118, answer(1217).getPartId());
    }

    @Test
    public void weSpeakMasteryTestShowsItsIntro() throws Exception {
        Activity activity = start(WeMSMTTestActivity_.class, learnIntent(3002, "wems_test", 30003));
        assertTrue(activity.findViewById(R.id.description_layout).isShown());
        activity.findViewById(R.id.start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "20/20" is the answer counter read once the intro's start has been tapped and the looper
        // drained.
        assertEquals("20/20", ((TextView) activity.findViewById(R.id.answer_count_tv)).getText().toString());
        assertTrue(activity.findViewById(R.id.part_description_layout).isShown());
    }

    @Test
    public void weTalkPartShowsItsKeywords() throws Exception {
        // The unpacked folder's path mirrors the extras below: unit id, lesson id, lesson name and
        // update time. Keep the two in step whenever either changes.
        unpack("wetalk_dialog", new File(context.getFilesDir(), "Unit/Unit101/1001/Dialog_2026-01-05 10:00:00"));
        Intent intent = new Intent(context, NewLearnActivity_.class)
                .putExtra("part_id", 10001).putExtra("lesson_id", 1001).putExtra("unit_id", 101)
                .putExtra("lesson_name", "Dialog").putExtra("part_name", "Listen").putExtra("type", "text")
                .putExtra("tips", "听一听").putExtra("sr_category", "en_sent_rec")
                .putExtra("lesson_update_time", "2026-01-05 10:00:00");
        Activity activity = start(NewLearnActivity_.class, intent);
        assertTrue(activity.findViewById(R.id.keywordsView).isShown());
        assertEquals("Listen", ((TextView) activity.findViewById(R.id.keywords_title)).getText().toString());
    }

    @Test
    public void weTalkChoiceIsScoredAndSaved() throws Exception {
        unpack("wetalk_dialog", new File(context.getFilesDir(), "Unit/Unit101/1001/Dialog_2026-01-05 10:00:00"));
        Intent intent = new Intent(context, NewLearnActivity_.class)
                .putExtra("part_id", 10002).putExtra("lesson_id", 1001).putExtra("unit_id", 101)
                .putExtra("lesson_name", "Dialog").putExtra("part_name", "Choose").putExtra("type", "multipleChoice")
                .putExtra("tips", "选一选").putExtra("sr_category", "en_sent_rec")
                .putExtra("lesson_update_time", "2026-01-05 10:00:00");
        final NewLearnActivity activity = start(NewLearnActivity_.class, intent);
        waitFor(() -> shown(activity, NewChoiceItemView.class).size() == 2);
        // The first event's options decide which of the two shown choice views to tap: index 0 if
        // option 0 is correct, otherwise index 1. This assumes the views appear in option order.
        List<LearnEventObject.ChoiceOption> options = activity.learnData.firstEvents.get(0).options;
        shown(activity, NewChoiceItemView.class).get(options.get(0).correct ? 0 : 1).performClick();
        // The group id is read from the screen's loaded part data, so the poll below only accepts
        // this session's row for content 2.
        final int groupId = activity.learnData.groupId;
        waitFor(() -> answer(groupId, 2) != null && answer(groupId, 2).getMyScore() == 10);
        assertEquals(10002, answer(groupId, 2).getPartId());
    }

    @Test
    public void weTalkTestListsTheLessonsParts() throws Exception {
        unpack("wetalk_test", new File(context.getFilesDir(), "Unit/Unit101/1002/Mastery Test_2026-01-05 10:00:00"));
        Intent intent = new Intent(context, MTTestActivity_.class)
                .putExtra("lesson_id", 1002).putExtra("lesson_name", "Mastery Test").putExtra("unit_id", 101)
                .putExtra("lesson_update_time", "2026-01-05 10:00:00").putExtra("lesson_objectKey", "wetalk_test.zip");
        final Activity activity = start(MTTestActivity_.class, intent);
        final ViewGroup parts = activity.findViewById(R.id.part_list_layout);
        waitFor(() -> parts.getChildCount() > 0);
        assertTrue(parts.getChildAt(0) instanceof MTPartView);
        // sent to the background before any part has started, then brought back: its intro stays
        screen.pause().stop().start().resume();
        assertTrue(activity.findViewById(R.id.first_description_layout).isShown());
    }

    @Test
    public void weTalkTestSavesTheAnswerUnderThePlayedPart() throws Exception {
        unpack("wetalk_test", new File(context.getFilesDir(), "Unit/Unit101/1002/Mastery Test_2026-01-05 10:00:00"));
        Intent intent = new Intent(context, MTTestActivity_.class)
                .putExtra("lesson_id", 1002).putExtra("lesson_name", "Mastery Test").putExtra("unit_id", 101)
                .putExtra("lesson_update_time", "2026-01-05 10:00:00").putExtra("lesson_objectKey", "wetalk_test.zip");
        final MTTestActivity activity = start(MTTestActivity_.class, intent);
        final ViewGroup parts = activity.findViewById(R.id.part_list_layout);
        waitFor(() -> parts.getChildCount() > 0);
        // The three start buttons are tapped in the order the intros show them: the first intro,
        // the second, then the per-part one. Only then does a part's first choice appear.
        activity.findViewById(R.id.first_start_btn).performClick();
        activity.findViewById(R.id.second_start_btn).performClick();
        activity.findViewById(R.id.per_part_start_btn).performClick();
        waitFor(() -> activity.currentPart != null && shown(activity, ChoiceItemView.class).size() == 2);
        List<LearnEventObject.ChoiceOption> options = activity.currentPart.firstEvents.get(0).options;
        shown(activity, ChoiceItemView.class).get(options.get(0).correct ? 0 : 1).performClick();
        final int groupId = activity.currentPart.groupId;
        // saved under this part's own index, not the next part's, past the end of a one-part lesson
        waitFor(() -> answer(groupId, 3) != null && answer(groupId, 3).getMyScore() == 25);
        assertEquals(10003, answer(groupId, 3).getPartId());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass overrides any component already set on the intent, so intents built with a
        // context and bare intents both start the requested class.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // setup takes the activity through create, start and resume and makes it visible. The
        // final idle then runs whatever onCreate and the resume posted to the main looper.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screen = controller;
        T activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s of wall-clock time. The condition is checked first, so a condition
        // that is already true returns at once without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Sleeping gives background threads real time to save rows, and idleFor then moves the
            // looper's clock 20 ms so that posted timers and callbacks fire.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
