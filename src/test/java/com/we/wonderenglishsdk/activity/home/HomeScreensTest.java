/*
 * Robolectric tests that sign in as a seeded account, start a home-area screen with the intent
 * extras its caller would pass, and check what it shows against the test server's own API answers.
 * Class and member data come from teacherClass and classMember, which read the server's lists.
 * Study records and locks are seeded or read directly through server().store or plain HTTP.
 * toRankTab brings a tab pager to its third page by finger before a fragment is read. Fragments
 * and popups are reached through field on their private fields.
 */
package com.we.wonderenglishsdk.activity.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.we.wonderenglishsdk.SdkTestSupport.account;
import static com.we.wonderenglishsdk.SdkTestSupport.closeScreens;
import static com.we.wonderenglishsdk.SdkTestSupport.field;
import static com.we.wonderenglishsdk.SdkTestSupport.get;
import static com.we.wonderenglishsdk.SdkTestSupport.longPress;
import static com.we.wonderenglishsdk.SdkTestSupport.open;
import static com.we.wonderenglishsdk.SdkTestSupport.row;
import static com.we.wonderenglishsdk.SdkTestSupport.server;
import static com.we.wonderenglishsdk.SdkTestSupport.signIn;
import static com.we.wonderenglishsdk.SdkTestSupport.swipeTo;
import static com.we.wonderenglishsdk.SdkTestSupport.touch;
import static com.we.wonderenglishsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each home screen opens with its layout when started with the extras its caller gives. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * JUnit runs this after every test, pass or fail, so closeScreens is called even when an
     * assertion throws.
     */
    @After
    public void tearDown() {
        closeScreens();
    }

    static JSONObject teacherClass() throws Exception {
        // Takes element 0 of the signed-in account's class list; an empty data array makes
        // getJSONObject throw JSONException, so callers need an account with at least one class.
        return get("groups/wetalkgetTeacherClass/").getJSONArray("data").getJSONObject(0);
    }

    static JSONObject classMember() throws Exception {
        // Makes two server calls: one for the first class, whose id builds the member-list path,
        // and one for that list, returning its first member.
        return get("groups/wetalkgetClassUsers/" + teacherClass().getInt("id") + "/").getJSONArray("data").getJSONObject(0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void mainScreenShowsTheHomeTab() throws Exception {
        // 李明 (the student) studied half an hour today and two hours yesterday, 张丽 an hour today (on no part, so no lesson's figures change)
        long now = System.currentTimeMillis() / 1000;
        // The two %d slots take the duration in seconds and a timestamp in epoch seconds; for
        // example, 1800 s is half an hour, and now - 86400 falls one day earlier.
        String record = "{\"level\": 0, \"rate\": 0, \"finished\": false, \"duration\": %d, \"timestamp\": %d}";
        // The formatted records are joined into JSON array text and parsed with Gson before the
        // store saves them under the student account.
        server().store.saveRecords(account("student"), new JsonParser().parse("[" + String.format(record, 1800, now) + ", " + String.format(record, 7200, now - 86400) + "]").getAsJsonArray());
        // The second account gets one 3600 s record stamped now, so today's ranking holds two
        // members with different figures.
        server().store.saveRecords(account("lily"), new JsonParser().parse("[" + String.format(record, 3600, now) + "]").getAsJsonArray());
        // the Rank tab: 按今日学习时间排序, picked in the popup under its header, shows each member's today's time in hours, the own row's too
        Fragment rank = mainScreenRank();
        View page = rank.getView();
        RecyclerView list = page.findViewById(R.id.recyler_view);
        // Touching the time header opens the sort popup, which the fragment keeps in its
        // timeSortPopup field.
        touch(page.findViewById(R.id.time_view));
        View option = ((PopupWindow) field(rank, "timeSortPopup")).getContentView().findViewById(R.id.today_time_view);
        // The option is scrolled into view before the touch so the touch lands on a visible view.
        swipeTo(option);
        touch(option);
        assertEquals("今日时间排名", ((TextView) page.findViewById(R.id.sort_tv)).getText().toString());
        JSONObject ranking = get("groups/wetalkgetStudentRankingList/").getJSONObject("data");
        // Concatenating with "" gives Double.toString form; for example, 0.5 becomes "0.5", which
        // the header must match exactly.
        String own = ranking.getJSONObject("myRank").getDouble("totalTodyTime") + "";
        TextView header = page.findViewById(R.id.time_tv);
        // Polled rather than read once, because the header may change only after the reload that
        // picking the option starts.
        waitFor(() -> header.getText().toString().equals(own));
        assertEquals("H", ((TextView) page.findViewById(R.id.danwei_tv)).getText().toString());
        JSONArray ranks = ranking.getJSONArray("ranks");
        // Keyed by name so rows can be matched whatever order the list shows them in; two members
        // with one name would share one entry.
        Map<String, Double> today = new HashMap<>();
        for (int i = 0; i < ranks.length(); i++) {
            today.put(ranks.getJSONObject(i).getString("name"), ranks.getJSONObject(i).getDouble("totalTodyTime"));
        }
        for (int i = 0; i < ranks.length(); i++) {
            View row = row(list, i);
            // The row's figure plus its unit text must equal the server's value plus "H"; for
            // example, 1.0 gives "1.0H".
            assertEquals(today.get(((TextView) row.findViewById(R.id.rank_name)).getText().toString()) + "H", figure(row) + ((TextView) row.findViewById(R.id.danwei_tv)).getText());
        }
    }

    @Test
    public void mainScreenShowsTheRankListInTheDefaultWindow() throws Exception {
        // in Robolectric's default window (320x470 dp) the Rank tab's list has room for its first member's row, name and all
        RecyclerView list = mainScreenRank().getView().findViewById(R.id.recyler_view);
        View row = row(list, 0);
        TextView name = row.findViewById(R.id.rank_name);
        Rect drawn = new Rect();
        // getGlobalVisibleRect returns false when the view is fully clipped, so this checks that
        // some of the row is on screen.
        assertTrue(row.getGlobalVisibleRect(drawn) && drawn.height() > 0);
        // A visible height equal to the name's full height means the name is not cut off
        // vertically.
        assertTrue(name.getHeight() > 0 && name.getGlobalVisibleRect(drawn) && drawn.height() == name.getHeight());
        String first = get("groups/wetalkgetStudentRankingList/").getJSONObject("data").getJSONArray("ranks").getJSONObject(0).getString("name");
        // The first row must carry the name the server ranks first.
        assertEquals(first, name.getText().toString());
    }

    /** The student's main screen opened, its Data tab's Rank page reached by finger: the page's fragment, its two members loaded. */
    private static Fragment mainScreenRank() throws Exception {
        signIn("student");
        // The main screen is started with an empty intent, as the student's own home.
        Activity main = open(WeMainActivity_.class, new Intent(), R.id.frameMenu, false);
        ViewGroup content = main.findViewById(R.id.frame_content);
        // The tabs only exist once the content frame has a child, so toRankTab must wait for this.
        waitFor(() -> content.getChildCount() > 0);
        toRankTab(content);
        // The rank fragment is nested: it is read from homeFragment's rankFragment field, not from
        // the activity.
        Fragment rank = field(field(main, "homeFragment"), "rankFragment");
        RecyclerView list = rank.getView().findViewById(R.id.recyler_view);
        // Two items match the two seeded members, so the list is known to be loaded before callers
        // read rows.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        return rank;
    }

    @Test
    public void classScreen() throws Exception {
        signIn("teacher");
        // The class is wrapped in a ClassObject built from the server's JSON and passed as the
        // "CurrentClass" extra.
        Intent intent = new Intent().putExtra("CurrentClass", new ClassObject(teacherClass()));
        Activity screen = open(ClassActivity_.class, intent, R.id.tab_pager, false);
        // the members page, from its tab: each sort option picked in the popup under its header reloads the list by it
        toRankTab(screen.findViewById(android.R.id.content));
        Fragment members = field(screen, "memberFragment");
        View page = members.getView();
        RecyclerView list = page.findViewById(R.id.recyler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        int[] options = {R.id.day_view, R.id.score_view, R.id.today_time_view, R.id.time_view};
        // labels and units are parallel to options: index i pairs an option view, its header label
        // and its unit, so all three arrays must keep the same length and order.
        String[] labels = {"按学习天数排序", "按学习得分排序", "按今日学习时间排序", "按学习时间排序"}, units = {"天", "分", "H", "H"};
        for (int i = 0; i < options.length; i++) {
            touch(page.findViewById(R.id.top_view));
            ViewGroup popup = (ViewGroup) ((PopupWindow) field(members, "sortPopWindow")).getContentView();
            swipeTo(popup.findViewById(options[i]));
            touch(popup.findViewById(options[i]));
            assertEquals(labels[i], ((TextView) page.findViewById(R.id.sort_tv)).getText().toString());
            String unit = units[i];
            // A first row ending in the new unit shows the list has been redrawn for this sort.
            waitFor(() -> list.getChildCount() > 0 && figure(list.getChildAt(0)).endsWith(unit));
            String first = figure(row(list, 0)), second = figure(row(list, 1));
            assertTrue(second.endsWith(unit));
            // The unit is stripped before comparing; for example, "2.0H" and "0.5H" give 2.0 ≥
            // 0.5, so the list is descending.
            assertTrue(Double.parseDouble(first.replace(unit, "")) >= Double.parseDouble(second.replace(unit, "")));
        }
        // a member found by name: Search opens the panel over the list, the keyboard's search action lists the match
        EditText edit = page.findViewById(R.id.search_edit);
        touch(page.findViewById(R.id.search_btn));
        touch(edit);
        // The touch must move focus to the field before the text and the editor action are
        // applied.
        assertTrue(edit.isFocused());
        edit.setText("张丽");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A single item left means the search narrowed the list to the match.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("张丽", ((TextView) row(list, 0).findViewById(R.id.name_tv)).getText().toString());
        // Cancel closes the panel
        touch(page.findViewById(R.id.search_btn));
        touch(page.findViewById(R.id.cancel_btn));
        assertEquals(View.GONE, page.findViewById(R.id.search_view).getVisibility());
        // a long press on a member only asks to change the password: its yes opens the password screen, no member home
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        longPress(row(list, 0));
        touch(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(MemberPasswordActivity_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A second read being null shows exactly one screen was started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The tabs' third page, scrolled to by a finger on their Rank tab. */
    private static void toRankTab(View tabs) throws InterruptedException {
        // tabs may be any view containing the pager; both the activity content and the main
        // screen's frame are passed.
        ViewPager pager = tabs.findViewById(R.id.tab_pager);
        touch(tabs.findViewById(R.id.rank_btn));
        // Robolectric draws no frame: the pager's scroll to the page runs as its frames would run it
        waitFor(() -> { pager.computeScroll(); return pager.getScrollX() == 2 * pager.getWidth(); });
    }

    /** The figure a row of the member list shows for its sort. */
    static String figure(View row) {
        // Every sort writes its figure into time_tv, so day and score figures are read from it
        // too.
        return ((TextView) row.findViewById(R.id.time_tv)).getText().toString();
    }

    @Test
    public void studentHome() throws Exception {
        signIn("teacher");
        // The first member of the teacher's first class is handed over as the "CurrentUser" extra.
        Intent intent = new Intent().putExtra("CurrentUser", new UserObject(classMember()));
        open(StudentHomeActivity_.class, intent, R.id.tab_pager, false);
    }

    @Test
    public void memberPassword() throws Exception {
        signIn("teacher");
        JSONObject member = classMember();
        // The member's user_id and username are passed as separate extras, the way classScreen's
        // long press reaches this screen.
        Intent intent = new Intent().putExtra("user_id", member.getInt("user_id")).putExtra("username", member.getString("username"));
        open(MemberPasswordActivity_.class, intent, R.id.password_edit, false);
    }

    @Test
    public void unlockMembersListsTheClass() throws Exception {
        signIn("teacher");
        Intent intent = new Intent().putExtra("class_id", teacherClass().getInt("id"));
        // The class id alone is passed as "class_id".
        open(UnlockMembersActivity_.class, intent, R.id.recyler_view, true);
    }

    @Test
    public void unlockMembersCountsNoneAfterAReload() throws Exception {
        signIn("teacher");
        Intent intent = new Intent().putExtra("class_id", teacherClass().getInt("id"));
        Activity screen = open(UnlockMembersActivity_.class, intent, R.id.recyler_view, true);
        PtrFrameLayout frame = screen.findViewById(R.id.recyler_view_frame);
        // The pull-to-refresh header is private, so it is read through field; its being GONE marks
        // a finished load.
        View header = field(frame, "header");
        waitFor(() -> header.getVisibility() == View.GONE);
        TextView count = screen.findViewById(R.id.count_tv);
        // Touching the first row ticks one member, which the count label shows.
        touch(row(screen.findViewById(R.id.recyler_view), 0));
        assertEquals("1名学生解锁", count.getText().toString());
        // a refresh lists the members anew, none ticked, and the label counts none
        frame.autoRefresh();
        waitFor(() -> header.getVisibility() == View.GONE);
        assertEquals("0名学生解锁", count.getText().toString());
    }

    /** The lock the student sees on a lesson of unit 101, read with a session of the student's own. */
    static int studentsLock(int lessonId) throws Exception {
        // A fresh token is made from the student's device and its digest, so the read does not
        // depend on who is signed in to the app.
        String device = account("student").get("device").getAsString();
        String token = server().store.login(device, Global.md5(device, "wespeak")).get("access_token").getAsString();
        try (InputStream in = new URL(Global.componentsUrl + "lessons/wetalkgetLessonList/101/?access_token=" + token).openStream()) {
            // The whole response is read as UTF-8 and the lesson array is taken from its data
            // field.
            JSONArray lessons = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
            for (int i = 0; i < lessons.length(); i++) {
                if (lessons.getJSONObject(i).getInt("id") == lessonId) {
                    return lessons.getJSONObject(i).getInt("testLock");
                }
            }
        }
        // Reached only when no lesson in unit 101 has the id; the failure message carries that id.
        throw new AssertionError(lessonId);
    }

    @Test
    public void teacherUnlocksALessonForAStudent() throws Exception {
        signIn("teacher");
        JsonObject student = account("student");
        Intent intent = new Intent().putExtra("user_id", student.get("user_id").getAsInt()).putExtra("username", student.get("name").getAsString());
        Activity screen = open(StudentUnlockActivity_.class, intent, R.id.recyler_view, true);
        // Precondition: lesson 1002 starts locked for the student, with testLock 1.
        assertEquals(1, studentsLock(1002));
        // the teacher ticks the locked mastery test of unit 101 and confirms
        ClassUnlockListAdapter tree = (ClassUnlockListAdapter) ((RecyclerView) screen.findViewById(R.id.recyler_view)).getAdapter();
        // The adapter's tree is course, then unit, then lesson; every lesson is set, so only 1002
        // ends up selected and any earlier selection is cleared.
        for (TreeAdapterItem course : tree.treeItems) {
            for (TreeAdapterItem unit : course.childs) {
                for (TreeAdapterItem lesson : unit.childs) {
                    ((UnlockLessonObject) lesson).setSelected(((UnlockLessonObject) lesson).getLessonId() == 1002);
                }
            }
        }
        // performClick is called directly, without a simulated touch.
        screen.findViewById(R.id.confirm_btn).performClick();
        // The success toast marks the end of the request, so the lock is read only after it.
        waitFor(() -> "解锁成功".equals(ShadowToast.getTextOfLatestToast()));
        // The same direct read now returns 0, showing the change reached the student's session.
        assertEquals(0, studentsLock(1002));
    }

    @Test
    public void unitScoreHistory() throws Exception {
        signIn("student");
        // The first unit of course 1 in the server's list supplies the "unit_id" extra.
        int unitId = get("units/wetalkgetUnitList/1/").getJSONArray("data").getJSONObject(0).getInt("id");
        open(UnitScoreHistoryActivity_.class, new Intent().putExtra("unit_id", unitId), R.id.recyler_view, false);
    }

    @Test
    public void unitScoreHistoryClosesItsHeaderWhenTheServerIsGone() throws Exception {
        signIn("student");
        int unitId = get("units/wetalkgetUnitList/1/").getJSONArray("data").getJSONObject(0).getInt("id");
        int port;
        // Port 0 binds any free port, and try-with-resources closes the socket, so nothing listens
        // on that port afterwards.
        try (ServerSocket gone = new ServerSocket(0)) {
            port = gone.getLocalPort();
        }
        // Every later request from the app now goes to the unused port and cannot connect.
        Global.componentsUrl = "http://127.0.0.1:" + port + "/index.php/components/";
        Activity screen = open(UnitScoreHistoryActivity_.class, new Intent().putExtra("unit_id", unitId), R.id.recyler_view, false);
        // the screen's own refresh (after 100 ms) fails too: the user is told, and the header closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View header = field(screen.findViewById(R.id.recyler_view_frame), "header");
        waitFor(() -> header.getVisibility() == View.GONE);
        // The latest toast must be the load-failure text, so the failed refresh reached the user.
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }
}
