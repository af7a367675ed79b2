package com.we.wonderenglishsdk.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeMainActivity_;
import com.we.wonderenglishsdk.adapter.ClassUnlockListAdapter;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.model.ClassObject;
import com.we.wonderenglishsdk.model.TreeAdapterItem;
import com.we.wonderenglishsdk.model.UnlockLessonObject;
import com.we.wonderenglishsdk.model.UserObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.we.wonderenglishsdk.SdkTestSupport.account;
import static com.we.wonderenglishsdk.SdkTestSupport.get;
import static com.we.wonderenglishsdk.SdkTestSupport.open;
import static com.we.wonderenglishsdk.SdkTestSupport.server;
import static com.we.wonderenglishsdk.SdkTestSupport.signIn;
import static com.we.wonderenglishsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** Each home screen opens with its layout when started with the extras its caller gives. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    static JSONObject teacherClass() throws Exception {
        return get("groups/wetalkgetTeacherClass/").getJSONArray("data").getJSONObject(0);
    }

    static JSONObject classMember() throws Exception {
        return get("groups/wetalkgetClassUsers/" + teacherClass().getInt("id") + "/").getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void mainScreenShowsTheHomeTab() throws Exception {
        signIn("student");
        Activity main = open(WeMainActivity_.class, new Intent(), R.id.frameMenu, false);
        ViewGroup content = main.findViewById(R.id.frame_content);
        waitFor(() -> content.getChildCount() > 0);
    }

    @Test
    public void classScreen() throws Exception {
        signIn("teacher");
        Intent intent = new Intent().putExtra("CurrentClass", new ClassObject(teacherClass()));
        open(ClassActivity_.class, intent, R.id.tab_pager, false);
    }

    @Test
    public void studentHome() throws Exception {
        signIn("teacher");
        Intent intent = new Intent().putExtra("CurrentUser", new UserObject(classMember()));
        open(StudentHomeActivity_.class, intent, R.id.tab_pager, false);
    }

    @Test
    public void memberPassword() throws Exception {
        signIn("teacher");
        JSONObject member = classMember();
        Intent intent = new Intent().putExtra("user_id", member.getInt("user_id")).putExtra("username", member.getString("username"));
        open(MemberPasswordActivity_.class, intent, R.id.password_edit, false);
    }

    @Test
    public void unlockMembersListsTheClass() throws Exception {
        signIn("teacher");
        Intent intent = new Intent().putExtra("class_id", teacherClass().getInt("id"));
        open(UnlockMembersActivity_.class, intent, R.id.recyler_view, true);
    }

    /** The lock the student sees on a lesson of unit 101, read with a session of the student's own. */
    static int studentsLock(int lessonId) throws Exception {
        String device = account("student").get("device").getAsString();
        String token = server().store.login(device, Global.md5(device, "wespeak")).get("access_token").getAsString();
        try (InputStream in = new URL(Global.componentsUrl + "lessons/wetalkgetLessonList/101/?access_token=" + token).openStream()) {
            JSONArray lessons = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
            for (int i = 0; i < lessons.length(); i++) {
                if (lessons.getJSONObject(i).getInt("id") == lessonId) {
                    return lessons.getJSONObject(i).getInt("testLock");
                }
            }
        }
        throw new AssertionError(lessonId);
    }

    @Test
    public void teacherUnlocksALessonForAStudent() throws Exception {
        signIn("teacher");
        JsonObject student = account("student");
        Intent intent = new Intent().putExtra("user_id", student.get("user_id").getAsInt()).putExtra("username", student.get("name").getAsString());
        Activity screen = open(StudentUnlockActivity_.class, intent, R.id.recyler_view, true);
        assertEquals(1, studentsLock(1002));
        // the teacher ticks the locked mastery test of unit 101 and confirms
        ClassUnlockListAdapter tree = (ClassUnlockListAdapter) ((RecyclerView) screen.findViewById(R.id.recyler_view)).getAdapter();
        for (TreeAdapterItem course : tree.treeItems) {
            for (TreeAdapterItem unit : course.childs) {
                for (TreeAdapterItem lesson : unit.childs) {
                    ((UnlockLessonObject) lesson).setSelected(((UnlockLessonObject) lesson).getLessonId() == 1002);
                }
            }
        }
        screen.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> "解锁成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, studentsLock(1002));
    }

    @Test
    public void unitScoreHistory() throws Exception {
        signIn("student");
        int unitId = get("units/wetalkgetUnitList/1/").getJSONArray("data").getJSONObject(0).getInt("id");
        open(UnitScoreHistoryActivity_.class, new Intent().putExtra("unit_id", unitId), R.id.recyler_view, false);
    }
}
