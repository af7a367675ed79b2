/*
 * Robolectric tests driving the SDK's start screen, LaunchActivity, against the local server that
 * SdkTestSupport starts and shares. login stores an account's device uuid in the default
 * preferences, builds LaunchActivity and waits for the intent it starts; openMain builds the main
 * screen from that intent. await idles the main looper in 100 ms steps while HTTP work runs on
 * other threads, returning the first non-null answer. call and post reach the server directly, so
 * tests can check what it stored, and the server's in-memory store is read for users keyed by id.
 */
package com.we.wonderenglishsdk;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.we.wonderenglishsdk.activity.home.HomeDataFragmentViews;
import com.we.wonderenglishsdk.activity.home.HomeFragment;
import com.we.wonderenglishsdk.activity.home.MemberPasswordActivity_;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.host.LaunchActivity;
import com.we.wonderenglishsdk.model.AccountStorage;
import com.we.wonderenglishsdk.common.OssDownloader;
import com.we.wonderenglishsdk.common.util.ZipUtil;
import com.we.wonderenglishsdk.model.ContentEventInfo;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import start.Start;

import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server jobs from the start, against the local server: log in, home and course tabs, sync,
 * sign-out, back; and the lesson package download that the lesson screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    LocalServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        // server() starts the server only the first time, but every call re-points Global's URLs
        // at it.
        server = SdkTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        SoLoader.setInTestMode();
        // Every media source the SDK plays reports a length of 60 s and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void firstStartLogsInAndOpensTheHomeTabThatFitsTheUser() throws Exception {
        WeMainActivity student = openMain("student");
        assertEquals("student", AccountStorage.loadAccount(app).getUser_type());
        // await needs a non-null answer, so a condition is mapped to true or null; a false
        // condition keeps polling until the 10 s limit fails the test.
        assertTrue(await(() -> fragment(student) instanceof HomeDataFragmentViews ? true : null));

        WeMainActivity teacher = openMain("teacher");
        assertTrue(await(() -> fragment(teacher) instanceof HomeFragment ? true : null));
        // texts joins the text of every shown TextView, so contains finds a class name anywhere on
        // the screen.
        assertTrue(await(() -> texts(teacher).contains("一(1)班") ? true : null));

        // Clicking the course tab must bring both course titles onto the screen.
        teacher.findViewById(R.id.layout_course).performClick();
        assertTrue(await(() -> texts(teacher).contains("WeTalk 口语") && texts(teacher).contains("WeGo 小学英语") ? true : null));
    }

    @Test
    public void secondStartUsesTheSavedAccount() throws Exception {
        // a saved account logs in again, which gives a new session
        openMain("student");
        // The token of the first start is kept to show the second start received a different one.
        String studentToken = WeApplication.currentUser.getAccess_token();
        openMain("student");
        assertNotEquals(studentToken, WeApplication.currentUser.getAccess_token());

        // but the account of user 1 (the teacher) opens the main screen at once, with its saved session
        openMain("teacher");
        String token = WeApplication.currentUser.getAccess_token();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Here no new login is awaited: LaunchActivity's next started intent is the main screen,
        // and the saved token stays the same.
        assertEquals(WeMainActivity_.class.getName(), await(() -> shadowOf(app).getNextStartedActivity()).getComponent().getClassName());
        assertEquals(token, WeApplication.currentUser.getAccess_token());
        // An errcode of 0 from the server confirms the saved token is still a live session.
        assertEquals(0, call("users/wetalkgetUserInfo/?access_token=" + token).get("errcode").getAsInt());
    }

    @Test
    public void refusedLoginShowsTheServersReason() throws Exception {
        // The stored identity names no bound device, so the server refuses and its message must
        // come back as the toast.
        device("unbound-device");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals("该设备未绑定账号", await(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(AccountStorage.hasAccount(app));
    }

    @Test
    public void noNetworkSaysSo() throws Exception {
        device("00000000-0000-4000-8000-000000000002");
        // With the active network info set to null, the connectivity manager reports no connection
        // before LaunchActivity runs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals("网络未连接", await(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startSyncUploadsTheSavedAnswerGroups() throws Exception {
        openMain("student");
        ContentEventInfo answer = new ContentEventInfo();
        answer.setUserId(WeApplication.currentUser.getUser_id());
        // A group id one above the largest saved puts this answer in a group of its own.
        answer.setGroupId(ContentEventInfo.getMaxGroupId() + 1);
        answer.setContentId(2);
        answer.setLessonId(1001);
        answer.setPartId(10002);
        answer.setMyScore(80);
        answer.setMyAnswer("A");
        answer.setAnswerTime(System.currentTimeMillis() / 1000);
        answer.setTime(30);
        ContentEventInfo.saveContentInfo(answer);
        String detail = "lessonparts/wetalkgetMyPartDetails/10002/?access_token=" + WeApplication.currentUser.getAccess_token();
        // The learning count is read before the sync so the upload can be recognised as exactly
        // one more.
        int times = call(detail).getAsJsonObject("data").get("learning_times").getAsInt();
        WeMainActivity.instance.startSync();

        // Polls the server until the count rises by one and hands back that part's data.
        JsonObject part = await(() -> {
            JsonObject data = call(detail).getAsJsonObject("data");
            return data.get("learning_times").getAsInt() == times + 1 ? data : null;
        });
        assertEquals(80, part.get("last_score").getAsInt());
        // After the upload the saved group must be deleted locally.
        assertTrue(await(() -> ContentEventInfo.getContentWithGroupId(answer.getGroupId()).isEmpty() ? true : null));
    }

    @Test
    public void signedOutSessionClosesTheScreenAndForgetsTheAccount() throws Exception {
        Intent main = login("lily");
        // the teacher sets lily's password: the server ends her sessions, and the home tab's first load is refused
        String uuid = SdkTestSupport.account("teacher").get("device").getAsString();
        // The teacher logs in directly with the uuid and the md5 of the uuid with "wespeak" as the
        // password.
        String teacher = post("users/wetalklogin/", "uuid=" + uuid + "&password=" + Global.md5(uuid, "wespeak"))
                .getAsJsonObject("data").get("access_token").getAsString();
        post("groups/wetalkmodifyPassword/?access_token=" + teacher, "user_id=3&password=lily456");
        // The main screen is built only after the password change, so its first load uses the
        // ended session.
        WeMainActivity screen = Robolectric.buildActivity(WeMainActivity_.class, main).setup().get();
        assertTrue(await(() -> screen.isFinishing() ? true : null));
        assertFalse(AccountStorage.hasAccount(app));
    }

    @Test
    public void teacherChangesAPasswordOnlyForTheirOwnStudents() throws Exception {
        openMain("teacher");
        // The store's password changes only where the reply reports success; for user 1 it keeps
        // its seeded value.
        assertEquals("修改成功", changePassword(4, "new-pass"));
        assertEquals("new-pass", server.store.users.get(4).get("password").getAsString());
        assertEquals("没有该学生的权限", changePassword(1, "other"));
        assertEquals("teacher123", server.store.users.get(1).get("password").getAsString());
    }

    /**
     * Fills both password fields on the member password screen, clicks confirm and returns the
     * toast the screen shows; the username extra is made up from the id.
     */
    String changePassword(int userId, String password) throws Exception {
        Intent intent = new Intent(app, MemberPasswordActivity_.class).putExtra("user_id", userId).putExtra("username", "u" + userId);
        Activity screen = Robolectric.buildActivity(MemberPasswordActivity_.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.password_edit)).setText(password);
        ((TextView) screen.findViewById(R.id.next_password_edit)).setText(password);
        // Clearing earlier toasts keeps await from returning a stale text left by login.
        ShadowToast.reset();
        screen.findViewById(R.id.confirm_btn).performClick();
        return await(ShadowToast::getTextOfLatestToast);
    }

    @Test
    @Config(shadows = Start.NumericAddresses.class)
    public void lessonPackageDownloadsFromTheBucketWithTheServersToken() throws Exception {
        openMain("student");
        String dir = app.getFilesDir() + Global.unitPath + "101/1001";
        final List<String> events = new ArrayList<>();
        // The listener records either the error message or "done"; the first event decides the
        // test and progress is ignored.
        WeApplication.ossService.download("lessons/wetalk_dialog.zip", dir, "Dialog.zip", "t", new OssDownloader.DownloadListener() {
            public void onError(String msg) {
                events.add(msg);
            }

            public void onProgress2(int progress) {
            }

            public void onComplete() {
                events.add("done");
            }
        });
        // An error message would be returned here instead, and the failed equality shows it.
        assertEquals("done", await(() -> events.isEmpty() ? null : events.get(0)));
        // The downloaded zip is unpacked and its json10002.txt must name part 10002.
        ZipUtil.unzip(dir + "/Dialog.zip", dir + "/Dialog");
        assertEquals(10002, new JSONObject(Global.readFileContent(dir + "/Dialog/json10002.txt")).getInt("part_id"));
    }

    @Test
    public void backPlaysItsPromptAndCloses() throws Exception {
        WeMainActivity main = openMain("student");
        main.onBackPressed();
        // The screen must not finish on the back press itself, only later as the main looper runs.
        assertFalse(main.isFinishing());
        assertTrue(await(() -> main.isFinishing() ? true : null));
    }

    /** The start on a device bound to the account, up to the main screen it opens. */
    WeMainActivity openMain(String username) throws Exception {
        return Robolectric.buildActivity(WeMainActivity_.class, login(username)).setup().get();
    }

    /**
     * Sets the identity of every user with this name; if none matches, the identity stored earlier
     * stays in place.
     */
    Intent login(String username) throws Exception {
        for (JsonObject u : server.store.users.values()) {
            if (u.get("username").getAsString().equals(username)) {
                device(u.get("device").getAsString());
            }
        }
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // The intent is null until LaunchActivity's background login has finished and started the
        // next screen.
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(WeMainActivity_.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Writes the same "identity" preference that SdkTestSupport.signIn sets before a start.
     */
    void device(String uuid) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("identity", uuid).commit();
    }

    static Fragment fragment(Activity main) {
        // The tab shown is the fragment placed in the frame_content container.
        return main.getFragmentManager().findFragmentById(R.id.frame_content);
    }

    static String texts(Activity activity) {
        StringBuilder b = new StringBuilder();
        collect(activity.getWindow().getDecorView(), b);
        return b.toString();
    }

    /**
     * Depth first over the view tree, appending each shown TextView's text followed by a newline.
     */
    static void collect(View v, StringBuilder b) {
        if (v instanceof TextView && v.isShown()) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** Runs the main looper while background work goes on, until the answer is there (10 s at most). */
    static <T> T await(Callable<T> answer) throws Exception {
        // 100 rounds of 100 ms looper time and 100 ms real sleep bound the wait to about 10 s; an
        // exception thrown by answer ends it at once.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T t = answer.call();
            if (t != null) {
                return t;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    JsonObject call(String path) throws Exception {
        // With no form no body is written, so the connection sends a GET.
        return post(path, null);
    }

    JsonObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Global.componentsUrl + path).openConnection();
        if (form != null) {
            // Enabling output makes HttpURLConnection send the form as a POST body.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an error status, so a failed request fails the test; the body
        // is parsed as one JSON object.
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
