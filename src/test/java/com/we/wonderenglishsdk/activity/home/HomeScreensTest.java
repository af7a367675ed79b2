package com.we.wonderenglishsdk.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeMainActivity_;
import com.we.wonderenglishsdk.model.ClassObject;
import com.we.wonderenglishsdk.model.UserObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.we.wonderenglishsdk.SdkTestSupport.get;
import static com.we.wonderenglishsdk.SdkTestSupport.open;
import static com.we.wonderenglishsdk.SdkTestSupport.signIn;
import static com.we.wonderenglishsdk.SdkTestSupport.waitFor;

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

    @Test
    public void studentUnlockListsTheCourses() throws Exception {
        signIn("teacher");
        JSONObject member = classMember();
        Intent intent = new Intent().putExtra("user_id", member.getInt("user_id")).putExtra("username", member.getString("name"));
        open(StudentUnlockActivity_.class, intent, R.id.recyler_view, true);
    }

    @Test
    public void unitScoreHistory() throws Exception {
        signIn("student");
        int unitId = get("units/wetalkgetUnitList/1/").getJSONArray("data").getJSONObject(0).getInt("id");
        open(UnitScoreHistoryActivity_.class, new Intent().putExtra("unit_id", unitId), R.id.recyler_view, false);
    }
}
