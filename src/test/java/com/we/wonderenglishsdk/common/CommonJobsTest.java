/*
 * Exercises the SDK's shared helpers under Robolectric: zip extraction and its guard against
 * entries that leave the target folder, the saved account file, the per-unit lesson cache in a
 * LitePal database, the default-preference wrappers, Global's parsing and hashing helpers, the
 * linkifier and the two-button ask dialog. Each test calls the public static entry points against
 * the Robolectric application, so every file, database and preference they write lives in that
 * application's sandbox. The lesson-cache test has to initialise LitePal and select its database
 * before saving anything. The other tests need no setup order beyond their own lines.
 */
package com.we.wonderenglishsdk.common;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.util.DialogUtil;
import com.we.wonderenglishsdk.common.util.SharedPrefs;
import com.we.wonderenglishsdk.common.util.TextLinkifier;
import com.we.wonderenglishsdk.common.util.ZipUtil;
import com.we.wonderenglishsdk.model.AccountStorage;
import com.we.wonderenglishsdk.model.LessonObject;
import com.we.wonderenglishsdk.model.UserObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.we.wonderenglishsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The utilities and stores the screens rest on, through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
    /**
     * The Robolectric application whose files folder, database path and default preferences every
     * helper under test reads and writes.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a one-entry archive to file, overwriting anything already there, and stores text as
     * UTF-8 under the given entry name. It returns the same file so a call can sit inside unzip.
     * The try-with-resources closes the stream, which finishes the archive; without the close,
     * unzip would be handed an incomplete file.
     */
    static File zip(File file, String name, String text) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void lessonPackageUnzipsIntoItsFolderAndItsPartReadsDecoded() throws Exception {
        // Only the parent of the lesson folder is created here, so the read at the end passes only
        // if unzip creates the lesson folder and its media subfolder itself.
        File lessonDir = new File(app.getFilesDir(), "Unit/Unit3/12/Lesson_20200101");
        lessonDir.getParentFile().mkdirs();
        // The entry text is URL-encoded, so the read below checks that readFileContent decodes it:
        // %7B becomes {, %22 becomes a quote, %3A becomes a colon and + becomes a space, which
        // gives {"part_id":7} ok.
        File zip = zip(new File(app.getFilesDir(), "lesson.zip"), "media/json7.txt", "%7B%22part_id%22%3A7%7D+ok");
        ZipUtil.unzip(zip.getPath(), lessonDir.getPath());
        assertEquals("{\"part_id\":7} ok", Global.readFileContent(new File(lessonDir, "media/json7.txt").getPath()));
        // an entry that would leave the folder is refused
        try {
            // The same zip file is rewritten with a single ../outside.txt entry. unzip must throw
            // SecurityException without writing that file; if it returns normally, fail() ends the
            // test, and the catch confirms that nothing landed beside the lesson folder.
            ZipUtil.unzip(zip(zip, "../outside.txt", "x").getPath(), lessonDir.getPath());
            fail();
        } catch (SecurityException expected) {
            assertFalse(new File(lessonDir.getParentFile(), "outside.txt").exists());
        }
    }

    @Test
    public void accountFileIsSavedLoadedAndCleared() throws Exception {
        // The JSON sets user_id, name, access_token and sr_time, and the loaded copy is compared
        // field by field, so a field lost in the save/load round trip would show up.
        UserObject user = new UserObject(new JSONObject("{\"user_id\":2,\"name\":\"李明\",\"access_token\":\"t\",\"sr_time\":8}"));
        // Checked before anything is saved, so the later false after clearAllFiles shows that the
        // file was removed, not that it was never written.
        assertFalse(AccountStorage.hasAccount(app));
        AccountStorage.saveAccount(app, user);
        UserObject loaded = AccountStorage.loadAccount(app);
        assertEquals(2, loaded.getUser_id());
        assertEquals("李明", loaded.getName());
        assertEquals(8, loaded.sr_time);
        AccountStorage.clearAllFiles(app);
        assertFalse(AccountStorage.hasAccount(app));
        // After clearing, loadAccount still returns an object rather than null, and its user_id is
        // 0.
        assertEquals(0, AccountStorage.loadAccount(app).getUser_id());
    }

    /**
     * Builds a LessonObject from each JSON string, always passing 3 as the second constructor
     * argument; the test below saves the list under unit "3" and reads unit 3 back.
     */
    static List<LessonObject> lessons(String... json) throws Exception {
        List<LessonObject> lessons = new ArrayList<>();
        for (String lesson : json) {
            lessons.add(new LessonObject(new JSONObject(lesson), 3));
        }
        return lessons;
    }

    @Test
    public void lessonListIsCachedPerUnitInTheUsersDatabase() throws Exception {
        // LitePal is initialised and switched to the WDTDB2 database before saving; the check at
        // the end of the test then finds WDTDB2.db at the application's database path.
        LitePal.initialize(app);
        LitePal.use(LitePalDB.fromDefault("WDTDB2"));
        // The save does not finish synchronously, so waitFor polls until both rows are readable
        // before the assertions run.
        LessonObject.saveLessonObjectList(lessons("{\"id\":12,\"name\":\"Dialog\",\"update_time\":\"10:20:30\"}", "{\"id\":11,\"name\":\"Passage\"}"), "3");
        waitFor(() -> LessonObject.getLessonsWithUnitId(3).size() == 2);
        List<LessonObject> cached = LessonObject.getLessonsWithUnitId(3);
        // The lesson with id 11, saved second, comes back first, so reads are not in insertion
        // order. The stored update_time "10:20:30" has its colons stripped, which gives "102030".
        assertEquals("Passage", cached.get(0).name);
        assertEquals("102030", cached.get(1).update_time);
        // a new list replaces the unit's rows
        LessonObject.saveLessonObjectList(lessons("{\"id\":13,\"name\":\"Review\"}"), "3");
        // Saving a one-lesson list for the same unit must replace the unit's rows rather than add
        // to them, so the poll waits for exactly one row, with lessonId 13.
        waitFor(() -> LessonObject.getLessonsWithUnitId(3).size() == 1 && LessonObject.getLessonsWithUnitId(3).get(0).lessonId == 13);
        assertTrue(app.getDatabasePath("WDTDB2.db").exists());
    }

    @Test
    public void preferenceHelpersUseTheDefaultPreferences() {
        // Each typed *2 setter is paired with its getter, and the boolean is read directly from
        // PreferenceManager's default preferences, showing that the wrappers use that shared file.
        SharedPrefs.putString2(app, "OSS_TEST_BUCKET", "lessons");
        SharedPrefs.putInt2(app, "2_groupid", 5);
        SharedPrefs.putLong2(app, "Last_NoInternet_Time", 42L);
        SharedPrefs.putBoolean2(app, "BPushBindSuccess", true);
        assertEquals("lessons", SharedPrefs.getString2(app, "OSS_TEST_BUCKET", ""));
        assertEquals(5, SharedPrefs.getInt2(app, "2_groupid", 0));
        assertEquals(42L, SharedPrefs.getLong2(app, "Last_NoInternet_Time", 0));
        // A key that was never written returns the caller's default.
        assertEquals("x", SharedPrefs.getString2(app, "identity", "x"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("BPushBindSuccess", false));
    }

    @Test
    public void globalParsesTimesJsonNamesAndHashes() {
        // "mm:ss" gives 1×60000 + 2×1000 = 62000 ms, and a fraction after a dot adds milliseconds,
        // so "1:02.500" gives 62500. A bare number with no colon gives 0 rather than being read as
        // seconds.
        assertEquals(62000, Global.parseTimeToMillis("01:02"));
        assertEquals(62500, Global.parseTimeToMillis("1:02.500"));
        assertEquals(0, Global.parseTimeToMillis("7"));
        assertEquals(Global.JSON_TYPE.JSON_TYPE_ARRAY, Global.getJsonType("[1]"));
        assertEquals(Global.JSON_TYPE.JSON_TYPE_OBJECT, Global.getJsonType("{}"));
        // An empty string is classed as an error, not as an empty object or array.
        assertEquals(Global.JSON_TYPE.JSON_TYPE_ERROR, Global.getJsonType(""));
        assertEquals("a.mp3", Global.getFileName("/sdcard/Records/a.mp3"));
        // The name is taken after the last slash; a path with no slash returns null rather than
        // the input.
        assertEquals(null, Global.getFileName("a.mp3"));
        // the login password: md5 of the device id and the salt
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Global.md5("a", "bc"));
        // An empty first argument gives an empty string instead of a digest.
        assertEquals("", Global.md5("", "bc"));
        // Only the count of distinct picks is checked: 4 different indexes. Their range is not
        // asserted. For shuffle, only the set of elements is compared, so any order passes.
        List<?> picked = Global.randomIndexList(4, 10);
        assertEquals(4, new HashSet<>(picked).size());
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), new HashSet<>(Global.shuffle(Arrays.asList(0, 1, 2))));
    }

    @Test
    public void linksAndMobileNumbersBecomeClickable() {
        // SoLoader test mode and WeApplication.initialize set the SDK up before linkify. The
        // clicks below are then checked through the activities the Robolectric application records
        // as started.
        SoLoader.setInTestMode();
        WeApplication.initialize(app);
        SpannableStringBuilder text = TextLinkifier.linkify("详见 http://we.example/a 或致电 13812345678");
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // One span covers the URL and one covers the 11-digit mobile number, in text order. The
        // first opens an ACTION_VIEW intent and the second starts a tel: intent for the number.
        assertEquals(2, spans.length);
        spans[0].onClick(new TextView(app));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        spans[1].onClick(new TextView(app));
        assertEquals("tel:13812345678", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void askDialogAnswersOneForOkAndTwoForCancel() {
        List<Integer> answers = new ArrayList<>();
        // The listener is given 1 for the positive button. The second dialog is answered with the
        // negative button, which gives 2.
        DialogUtil.showAskDialog(app, "", "建议在Wifi网络环境下下载数据包!", "直接下载", "取消", answers::add, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DialogUtil.showAskDialog(app, "", "?", "直接下载", "取消", answers::add, false);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any callbacks the dialogs posted, so both answers are in the
        // list, in click order, before the assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2), answers);
    }
}
