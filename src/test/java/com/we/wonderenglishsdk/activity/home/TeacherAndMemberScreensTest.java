package com.we.wonderenglishsdk.activity.home;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.activity.lesson.TeacherCorrectHomeworkActivity_;
import com.we.wonderenglishsdk.activity.lesson.TeacherCorrectSpeechActivity_;
import com.we.wonderenglishsdk.activity.lesson.WeMSLessonListActivity_;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.model.UserObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import start.Start;

import static com.we.wonderenglishsdk.SdkTestSupport.account;
import static com.we.wonderenglishsdk.SdkTestSupport.closeScreens;
import static com.we.wonderenglishsdk.SdkTestSupport.get;
import static com.we.wonderenglishsdk.SdkTestSupport.open;
import static com.we.wonderenglishsdk.SdkTestSupport.row;
import static com.we.wonderenglishsdk.SdkTestSupport.server;
import static com.we.wonderenglishsdk.SdkTestSupport.signIn;
import static com.we.wonderenglishsdk.SdkTestSupport.tap;
import static com.we.wonderenglishsdk.SdkTestSupport.touch;
import static com.we.wonderenglishsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A teacher's way to the homework list and to a member's figures, and the lesson list's reload after a sync. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAndMemberScreensTest {

    @After
    public void tearDown() {
        closeScreens();
    }

    /** The middle-school unit's lesson list, as its unit list opens it. */
    static Activity middleSchoolLessons() throws Exception {
        int levelId = get("courses/wetalkgetLevelList/3/").getJSONArray("data").getJSONObject(0).getInt("id");
        JSONObject unit = get("units/wetalkgetUnitList/3/" + levelId + "/").getJSONArray("data").getJSONObject(0);
        Intent intent = new Intent().putExtra("unit_id", unit.getInt("id")).putExtra("unit_name", unit.getString("name"));
        return open(WeMSLessonListActivity_.class, intent, R.id.recyclerview, true);
    }

    static int lessonPosition(String name) throws Exception {
        JSONArray lessons = get("lessons/wetalkgetLessonList/301/").getJSONArray("data");
        for (int i = 0; i < lessons.length(); i++) {
            if (lessons.getJSONObject(i).getString("name").equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    @Config(shadows = Start.NumericAddresses.class)
    public void teachersRatingButtonOpensTheHomeworkList() throws Exception {
        signIn("teacher");
        Activity lessons = middleSchoolLessons();
        View speech = row(lessons.findViewById(R.id.recyclerview), lessonPosition("Speech"));
        touch(speech.findViewById(R.id.rating_view));
        Intent next = shadowOf(lessons).getNextStartedActivity();
        assertEquals(TeacherCorrectHomeworkActivity_.class.getName(), next.getComponent().getClassName());
        // the seeded speech works of the teacher's student are listed there
        Activity homework = open(TeacherCorrectHomeworkActivity_.class, next, R.id.recyler_view, true);
        // the work not yet graded shows its Speech button (a graded one's is hidden); a tap opens the grading screen
        RecyclerView works = homework.findViewById(R.id.recyler_view);
        for (int i = 0; i < works.getAdapter().getItemCount(); i++) {
            tap(row(works, i).findViewById(R.id.speech_btn));
        }
        Intent grading = shadowOf(homework).getNextStartedActivity();
        assertEquals(TeacherCorrectSpeechActivity_.class.getName(), grading.getComponent().getClassName());
        open(TeacherCorrectSpeechActivity_.class, grading, R.id.submit_btn, false);
        // the review-state filter, opened from its segment over the list: a picked state reloads the list with it
        int all = works.getAdapter().getItemCount();
        touch(homework.findViewById(R.id.left_segment));
        touch(homework.findViewById(R.id.commented_view));
        waitFor(() -> speechButtons(works).equals(List.of(View.INVISIBLE)));
        touch(homework.findViewById(R.id.left_segment));
        touch(homework.findViewById(R.id.no_comment_view));
        waitFor(() -> speechButtons(works).equals(List.of(View.VISIBLE)));
        touch(homework.findViewById(R.id.left_segment));
        touch(homework.findViewById(R.id.all_view));
        waitFor(() -> speechButtons(works).size() == all);
        // the mask closes the panel, and so does the time segment
        View panel = homework.findViewById(R.id.filter_view);
        touch(homework.findViewById(R.id.left_segment));
        touch(homework.findViewById(R.id.back_view));
        assertEquals(View.GONE, panel.getVisibility());
        touch(homework.findViewById(R.id.left_segment));
        touch(homework.findViewById(R.id.right_segment));
        assertEquals(View.GONE, panel.getVisibility());
        // a finger on the Speech card's middle opens its lesson (its package downloaded, yes off Wi-Fi), no other screen first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        touch(speech);
        assertNull(shadowOf(lessons).getNextStartedActivity());
        touch(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> shadowOf(lessons).peekNextStartedActivity() != null);
        assertEquals(3011, shadowOf(lessons).getNextStartedActivity().getIntExtra("lesson_id", 0));
    }

    /** The listed works' Speech buttons, row by row (null for a row not laid out): INVISIBLE on a graded work. */
    static List<Integer> speechButtons(RecyclerView works) {
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < works.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = works.findViewHolderForAdapterPosition(i);
            found.add(row == null ? null : row.itemView.findViewById(R.id.speech_btn).getVisibility());
        }
        return found;
    }

    @Test
    public void unlockBroadcastReloadsTheLessonList() throws Exception {
        signIn("student");
        Activity lessons = middleSchoolLessons();
        View lock = row(lessons.findViewById(R.id.recyclerview), lessonPosition("Mastery Test")).findViewById(R.id.lock_view);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // the teacher unlocks the test; the sync's broadcast makes the open list reload
        server().store.unlock(account("teacher"), 3, "3002", "" + account("student").get("user_id").getAsInt());
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("kUnLockUnitNotificationKey"));
        RecyclerView list = lessons.findViewById(R.id.recyclerview);
        int position = lessonPosition("Mastery Test");
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null
                && list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lock_view).getVisibility() == View.GONE);
    }

    @Test
    public void teacherSeesTheMembersScoresRankAndHistory() throws Exception {
        // the student passed a part of unit 101's test with 80 and studied an hour
        JsonObject student = account("student");
        JsonArray records = new JsonParser().parse("[{\"level\": 10003, \"count\": 1002, \"rate\": 80, \"finished\": true, \"duration\": 3600, \"timestamp\": "
                + System.currentTimeMillis() / 1000 + "}]").getAsJsonArray();
        server().store.saveRecords(student, records);
        signIn("teacher");
        JSONArray members = get("groups/wetalkgetClassUsers/1/").getJSONArray("data");
        JSONObject member = null;
        for (int i = 0; i < members.length(); i++) {
            member = members.getJSONObject(i).getInt("user_id") == student.get("user_id").getAsInt() ? members.getJSONObject(i) : member;
        }
        Activity home = open(StudentHomeActivity_.class, new Intent().putExtra("CurrentUser", new UserObject(member)), R.id.tab_pager, false);

        // the ranking's own row is the student's
        TextView rank = home.findViewById(R.id.rank_tv);
        waitFor(() -> "1".equals(rank.getText().toString()));
        // the score list: unit 101's test score is the student's (the teacher has none), unit 102 is locked for the student
        RecyclerView scores = home.findViewById(R.id.score_recyler_view);
        waitFor(() -> scores.getAdapter().getItemCount() > 0);
        row(scores, 0).findViewById(R.id.root_layout).performClick();
        View unit101 = row(scores, 1), unit102 = row(scores, 2);
        assertNotEquals("0", ((TextView) unit101.findViewById(R.id.score_tv)).getText().toString());
        assertEquals(View.VISIBLE, unit102.findViewById(R.id.lock_iv).getVisibility());
        // and the unit's history, opened from its row, is the student's
        unit101.findViewById(R.id.score_lay).performClick();
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals(student.get("user_id").getAsInt(), history.getIntExtra("user_id", 0));
        open(UnitScoreHistoryActivity_.class, history, R.id.recyler_view, true);
    }

    @Test
    public void aStudentIsRefusedAnotherMembersFigures() throws Exception {
        signIn("lily");
        URL url = new URL(Global.componentsUrl + "courses/wetalkgetStudentMtList/?access_token="
                + WeApplication.currentUser.getAccess_token() + "&user_id=" + account("student").get("user_id").getAsInt());
        try (InputStream in = url.openStream()) {
            assertEquals(10004, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("errcode"));
        }
    }
}
