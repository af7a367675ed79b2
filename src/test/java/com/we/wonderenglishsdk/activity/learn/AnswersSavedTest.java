package com.we.wonderenglishsdk.activity.learn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeMainActivity_;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.LearnEventObject;
import com.we.wonderenglishsdk.views.NewChoiceItemView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static com.we.wonderenglishsdk.SdkTestSupport.closeScreens;
import static com.we.wonderenglishsdk.SdkTestSupport.get;
import static com.we.wonderenglishsdk.SdkTestSupport.open;
import static com.we.wonderenglishsdk.SdkTestSupport.signIn;
import static com.we.wonderenglishsdk.SdkTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14: the learning screens' answers scored, saved and uploaded, from the start through the screens. */
@RunWith(RobolectricTestRunner.class)
public class AnswersSavedTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        closeScreens();
    }

    /** Signed in through the launcher, with the main screen open (the screens' syncs go through it). */
    void startMain(String username) throws Exception {
        signIn(username);
        Intent main = shadowOf(app).getNextStartedActivity();
        open(WeMainActivity_.class, main, R.id.frame_content, false);
    }

    @Test
    public void aSessionAfterASyncReachesTheServer() throws Exception {
        startMain("student");
        for (int session = 1; session <= 2; session++) {
            int times = get("lessonparts/wetalkgetMyPartDetails/10002/").getJSONObject("data").getInt("learning_times");
            NewLearnActivity screen = weTalkPart(10002, "multipleChoice");
            waitFor(() -> shown(screen, NewChoiceItemView.class).size() == 2);
            List<LearnEventObject.ChoiceOption> options = screen.learnData.firstEvents.get(0).options;
            shown(screen, NewChoiceItemView.class).get(options.get(0).correct ? 0 : 1).performClick();
            waitFor(() -> rows("myScore = ?", "10") == 1);
            // leaving the part syncs; the group sent is deleted from the device
            screen.findViewById(R.id.nav_back).performClick();
            waitFor(() -> learningTimes(10002) == times + 1);
            waitFor(() -> rows("id > ?", "0") == 0);
        }
    }

    // ---- helpers

    static int rows(String... where) {
        return DataSupport.where(where).find(ContentEventInfo.class).size();
    }

    static int learningTimes(int partId) {
        try {
            return get("lessonparts/wetalkgetMyPartDetails/" + partId + "/").getJSONObject("data").getInt("learning_times");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A part of the WeTalk lesson 1001, opened from its unpacked package as the part list opens it. */
    NewLearnActivity weTalkPart(int partId, String type) throws Exception {
        unpack("wetalk_dialog", new File(app.getFilesDir(), "Unit/Unit101/1001/Dialog_2026-01-05 10:00:00"));
        Intent intent = new Intent().putExtra("part_id", partId).putExtra("lesson_id", 1001).putExtra("unit_id", 101)
                .putExtra("lesson_name", "Dialog").putExtra("part_name", type).putExtra("type", type)
                .putExtra("tips", type).putExtra("sr_category", "en_sent_rec")
                .putExtra("lesson_update_time", "2026-01-05 10:00:00");
        return (NewLearnActivity) open(NewLearnActivity_.class, intent, R.id.nav_back, false);
    }

    static File unpack(String lessonPackage, File dir) throws IOException {
        dir.mkdirs();
        for (File f : new File("stubs/seed/lessons", lessonPackage).listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return dir;
    }

    static <T extends android.view.View> List<T> shown(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    static <T extends android.view.View> void collect(android.view.View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
