package com.we.wonderenglishsdk.activity.lesson;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeMainActivity_;
import com.we.wonderenglishsdk.activity.learn.NewLearnActivity;
import com.we.wonderenglishsdk.activity.learn.NewLearnActivity_;
import com.we.wonderenglishsdk.activity.learn.WeLearnActivity_;
import com.we.wonderenglishsdk.model.LessonObject;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.model.SpeechContentObject;
import com.we.wonderenglishsdk.views.NewChoiceItemView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import start.Start;

import static com.we.wonderenglishsdk.SdkTestSupport.account;
import static com.we.wonderenglishsdk.SdkTestSupport.closeScreens;
import static com.we.wonderenglishsdk.SdkTestSupport.field;
import static com.we.wonderenglishsdk.SdkTestSupport.get;
import static com.we.wonderenglishsdk.SdkTestSupport.middle;
import static com.we.wonderenglishsdk.SdkTestSupport.open;
import static com.we.wonderenglishsdk.SdkTestSupport.row;
import static com.we.wonderenglishsdk.SdkTestSupport.server;
import static com.we.wonderenglishsdk.SdkTestSupport.shown;
import static com.we.wonderenglishsdk.SdkTestSupport.signIn;
import static com.we.wonderenglishsdk.SdkTestSupport.touch;
import static com.we.wonderenglishsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each lesson screen opens with its layout when started with the extras its caller gives. */
@RunWith(RobolectricTestRunner.class)
public class LessonScreensTest {

    @After
    public void tearDown() {
        closeScreens();
    }

    static JSONObject first(String path) throws Exception {
        return get(path).getJSONArray("data").getJSONObject(0);
    }

    static Intent unit(JSONObject unit) throws Exception {
        return new Intent().putExtra("unit_id", unit.getInt("id")).putExtra("unit_name", unit.getString("name"));
    }

    static Intent unitOfLevel(int courseId) throws Exception {
        int levelId = first("courses/wetalkgetLevelList/" + courseId + "/").getInt("id");
        return unit(first("units/wetalkgetUnitList/" + courseId + "/" + levelId + "/"));
    }

    /** A speech work of the student's, as its list gives it. */
    static SpeechContentObject speechWork() throws Exception {
        JsonObject student = account("student");
        int unitId = first("units/wetalkgetUnitList/1/").getInt("id");
        int lessonId = first("lessons/wetalkgetLessonList/" + unitId + "/").getInt("id");
        Map<String, String> params = new HashMap<>();
        params.put("part_id", "" + first("lessonparts/wetalkgetLessonpartList/" + lessonId + "/").getInt("id"));
        params.put("content", "I like apples.");
        server().store.saveSpeech(student, params, null);
        signIn("student");
        return new SpeechContentObject(first("lessonparts/wetalkgetSpeechContentList/20/0/"));
    }

    @Test
    public void unitList() throws Exception {
        signIn("student");
        open(UnitListActivity_.class, new Intent().putExtra("course_id", 1), R.id.lesson_recyler_view, true);
    }

    @Test
    public void lessonList() throws Exception {
        signIn("student");
        open(LessonListActivity_.class, unit(first("units/wetalkgetUnitList/1/")), R.id.lesson_recyler_view, true);
    }

    @Test
    @Config(shadows = Start.NumericAddresses.class)
    public void partListDownloadsAndUnzipsTheLessonPackage() throws Exception {
        signIn("student");
        // the main screen is open, as the start leaves it: a part left syncs through it
        open(WeMainActivity_.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), R.id.frame_content, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        int unitId = first("units/wetalkgetUnitList/1/").getInt("id");
        LessonObject lesson = new LessonObject(first("lessons/wetalkgetLessonList/" + unitId + "/"), unitId);
        Intent intent = new Intent().putExtra("lesson_id", lesson.lessonId).putExtra("unit_id", unitId)
                .putExtra("lesson_name", lesson.name).putExtra("lesson_update_time", lesson.update_time)
                .putExtra("zip_url", lesson.zip_url).putExtra("lesson_type", lesson.type).putExtra("lesson_objectKey", lesson.object_key);
        int partId = first("lessonparts/wetalkgetLessonpartList/" + lesson.lessonId + "/").getInt("id");
        Activity screen = open(PartListActivity_.class, intent, R.id.part_viewpager, false);
        yesOffWifi();
        shadowOf(Looper.getMainLooper()).idle();
        // the package is unzipped into the lesson's folder off the main thread (once the main
        // looper runs, the parts load into the pager)
        File unzipped = new File(screen.getFilesDir(), "Unit/Unit" + unitId + "/" + lesson.lessonId + "/" + lesson.name + "_" + lesson.update_time);
        for (long end = System.currentTimeMillis() + 10000; !new File(unzipped, "json" + partId + ".txt").exists(); Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        // then the lesson's parts show in the pager
        android.support.v4.view.ViewPager pager = screen.findViewById(R.id.part_viewpager);
        waitFor(() -> pager.getAdapter().getCount() > 0);
        // the choice part (the second card) opened by a finger on its card, played (after record myself and its stop,
        // a finger on play plays on) and left: the list reloads on the sync's broadcast, and a finger on the fourth
        // card opens the fourth part, whose top bar, hidden a few seconds in, a tap on its picture brings back, and
        // where a swipe on the content moves on past its one event to the done view
        List<PartObject> parts = field(screen, "partObjects");
        List<?> cards = field(screen, "partViews");
        for (int card : new int[]{1, 3}) {
            pager.setCurrentItem(card, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            touch(pager);
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent part = shadowOf(screen).getNextStartedActivity();
            assertEquals(parts.get(card).partId, part.getIntExtra("part_id", 0));
            NewLearnActivity played = (NewLearnActivity) open(NewLearnActivity_.class, part, R.id.nav_back, false);
            waitFor(() -> played.findViewById(R.id.play_btn).isEnabled());
            if (card == 3) {
                waitFor(() -> !played.findViewById(R.id.top_nav).isShown());
                touch(played.findViewById(R.id.learn_top_imageview));
                assertTrue(played.findViewById(R.id.top_nav).isShown());
                swipeLeft(played.findViewById(R.id.main_layout));
                assertTrue(played.currentEventIndex == 1 && played.findViewById(R.id.done_view).isShown());
            } else {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
                // Robolectric's smallest recording buffer fits a mono frame, which the screen's stereo probe refuses
                NewLearnActivity.channelConfig = AudioFormat.CHANNEL_IN_MONO;
                for (int id : new int[]{R.id.rec_btn, R.id.rec_btn, R.id.play_btn}) {
                    touch(played.findViewById(id));
                }
                assertFalse((boolean) field(played, "paused"));
                waitFor(() -> shown(played, NewChoiceItemView.class).size() == 2);
                shown(played, NewChoiceItemView.class).get(0).performClick();
                Object before = cards.get(0);
                played.findViewById(R.id.nav_back).performClick();
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
                waitFor(() -> cards.size() == parts.size() && cards.get(0) != before);
            }
        }
    }

    /** A quick finger drawn leftwards across the window at the view's middle. */
    static void swipeLeft(View view) {
        View root = view.getRootView();
        float y = middle(view)[1];
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, action, root.getWidth() * (0.8f - 0.15f * i), y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen a finger on the control starts, once it has started one. */
    static Intent startedBy(View control) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        touch(control);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A finger on a lesson's row: its package downloads (asked off Wi-Fi, yes) and its parts load; the microphone is allowed. */
    static void openLesson(View row) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        touch(row);
        yesOffWifi();
    }

    /** The download's question off Wi-Fi, if it was asked, answered yes. */
    static void yesOffWifi() {
        AlertDialog offWifi = ShadowAlertDialog.getLatestAlertDialog();
        if (offWifi != null) {
            offWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** The Data screen, from the menu that the screen's avatar control slides in. */
    static void dataFromAvatarMenu(Activity screen) throws Exception {
        touch(screen.findViewById(R.id.avatar_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DataActivity_.class.getName(), startedBy(screen.findViewById(R.id.avatarNavView).findViewById(R.id.data_btn)).getComponent().getClassName());
    }

    /**
     * The level picker, opened by the screen's Level control, every level drawn whole (a locked one at its lock's full
     * height), closed by a finger on its mask below the levels.
     */
    static void levelPickerClosedOutside(Activity units) {
        View picker = units.findViewById(R.id.levelsView);
        touch(units.findViewById(R.id.level_view));
        assertTrue(picker.isShown());
        GridView levels = picker.findViewById(R.id.gridview);
        assertEquals(levels.getCount(), levels.getChildCount());
        for (int i = 0; i < levels.getChildCount(); i++) {
            View level = levels.getChildAt(i), lock = level.findViewById(R.id.lock_iv);
            Rect drawn = new Rect();
            level.getGlobalVisibleRect(drawn);
            assertEquals(lock.isShown() ? lock.getHeight() : level.getHeight(), drawn.height());
        }
        touch(picker.findViewById(R.id.back_view));
        assertFalse(picker.isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void primarySchoolUnits() throws Exception {
        // the student's picker: Level 2 locked
        signIn("student");
        levelPickerClosedOutside(open(WeGoNewUnitListActivity_.class, new Intent().putExtra("course_id", 2), R.id.unit_gridview, true));
        signIn("teacher");
        Activity units = open(WeGoNewUnitListActivity_.class, new Intent().putExtra("course_id", 2), R.id.unit_gridview, true);
        // Level 2 picked in the level picker, opened by its labelled control; its unit (locked for the students) opened
        TextView level = units.findViewById(R.id.level_view);
        assertEquals("Level", level.getText().toString());
        levelPickerClosedOutside(units);
        touch(level);
        touch(((ViewGroup) units.findViewById(R.id.levelsView).findViewById(R.id.gridview)).getChildAt(1));
        GridView grid = units.findViewById(R.id.unit_gridview);
        waitFor(() -> grid.getChildCount() > 0 && ((TextView) grid.getChildAt(0).findViewById(R.id.unit_name)).getText().toString().equals("Unit 2"));
        assertEquals(202, startedBy(grid.getChildAt(0)).getIntExtra("unit_id", 0));
        dataFromAvatarMenu(units);
    }

    @Test
    @Config(shadows = Start.NumericAddresses.class)
    public void primarySchoolLessons() throws Exception {
        signIn("student");
        Activity lessons = open(WeGoNewLessonListActivity_.class, unitOfLevel(2), R.id.recyclerview, true);
        // the first lesson's parts picker closed by a finger beside its parts, the lesson's row tapped again,
        // and its third part picked, first with the microphone refused, then again once it is allowed
        openLesson(row(lessons.findViewById(R.id.recyclerview), 0));
        ViewGroup parts = lessons.findViewById(R.id.parts_items_linearLayout);
        waitFor(() -> parts.getChildCount() > 2 && parts.isShown());
        touch(lessons.findViewById(R.id.content_scroll));
        assertFalse(parts.isShown());
        touch(row(lessons.findViewById(R.id.recyclerview), 0));
        waitFor(() -> parts.isShown());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        touch(parts.getChildAt(2));
        lessons.getFragmentManager().findFragmentByTag("TedPermission").onRequestPermissionsResult(1,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent learn = startedBy(parts.getChildAt(2));
        assertEquals(WeLearnActivity_.class.getName(), learn.getComponent().getClassName());
        assertEquals(2, learn.getIntExtra("currentJsonIndex", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void middleSchoolUnits() throws Exception {
        signIn("student");
        Activity units = open(WeMSUnitListActivity_.class, new Intent().putExtra("course_id", 3), R.id.unit_gridview, true);
        levelPickerClosedOutside(units);
        dataFromAvatarMenu(units);
    }

    @Test
    @Config(shadows = Start.NumericAddresses.class)
    public void middleSchoolLessons() throws Exception {
        signIn("student");
        Activity lessons = open(WeMSLessonListActivity_.class, unitOfLevel(3), R.id.recyclerview, true);
        // lesson 3001 (the third), opened from its Passage tag: the parts with no tag name
        openLesson(row(lessons.findViewById(R.id.recyclerview), 2));
        ViewGroup tags = lessons.findViewById(R.id.parts_layout);
        waitFor(() -> tags.getChildCount() == 3);
        Intent learn = startedBy(tags.getChildAt(2));
        assertEquals(3001, learn.getIntExtra("lesson_id", 0));
        assertEquals(30101, ((List<PartObject>) learn.getSerializableExtra("partList")).get(0).partId);
    }

    @Test
    public void dataScreen() throws Exception {
        signIn("student");
        open(DataActivity_.class, new Intent(), R.id.frame_content, false);
    }

    @Test
    public void speechWorksAndTheirDetail() throws Exception {
        SpeechContentObject work = speechWork();
        open(StudentSpeechWorksActivity_.class, new Intent(), R.id.recyler_view, true);
        open(SpeechDetailActivity_.class, new Intent().putExtra("content", work), R.id.play_btn, false);
    }

    @Test
    public void teacherGrading() throws Exception {
        SpeechContentObject work = speechWork();
        signIn("teacher");
        open(TeacherCorrectHomeworkActivity_.class, new Intent(), R.id.recyler_view, true);
        open(TeacherCorrectSpeechActivity_.class, new Intent().putExtra("content", work), R.id.submit_btn, false);
        open(TeacherCorrectTextActivity_.class, new Intent().putExtra("content", work), R.id.submit_btn, false);
    }
}
