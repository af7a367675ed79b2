package com.we.wonderenglishsdk.activity.learn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.soloader.SoLoader;
import com.google.gson.JsonObject;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.SdkTestSupport;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.model.ContentEventInfo;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.model.UserObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WeSpeak lesson (3001) played from its first part as its screen joins them: the passage listened to, the
 * speech recorded and done, then each spoken part (30101-30106) read right and then wrong, on to part 30107.
 */
@RunWith(RobolectricTestRunner.class)
public class SeededWeSpeakLessonTest {
    /** How many samples of steady voice the microphone has still to give before silence (16000 a second). */
    private static final AtomicInteger voice = new AtomicInteger();

    @Test
    public void weSpeakLessonIsPlayedFromItsStartThroughItsSpokenPartsRightAndWrong() throws Exception {
        SdkTestSupport.server();
        SoLoader.setInTestMode();
        Context context = RuntimeEnvironment.getApplication();
        WeApplication.initialize(context);
        // lily's answers are scored by the iFlytek evaluator stand-in
        String device = "00000000-0000-4000-8000-000000000003";
        JsonObject user = SdkTestSupport.server().store.login(device, Global.md5(device, "wespeak"));
        WeApplication.currentUser = new UserObject(new JSONObject(user.toString()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SdkTestSupport.microphone(() -> voice.getAndUpdate(n -> Math.max(0, n - 1)) > 0);
        File dir = new File(context.getFilesDir(), "lessons/3001");
        dir.mkdirs();
        for (File f : new File("stubs/seed/lessons/wems_passage").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ArrayList<PartObject> parts = new ArrayList<>();
        for (int id : new int[]{30001, 30002, 30101, 30102, 30103, 30104, 30105, 30106, 30107, 30108, 30109, 30110,
                30111, 30112, 30113, 30114, 30115, 30116, 30117, 30118, 30119, 30120}) {
            parts.add(new PartObject(new JSONObject().put("id", id).put("name", "part " + id)
                    .put("sr_category", "chapter"), 301, 3001, "lesson", "wems_passage"));
        }
        for (boolean right : new boolean[]{true, false}) {
            Intent intent = new Intent(context, WeMSLearnActivity_.class).putExtra("lesson_path", dir.getPath())
                    .putExtra("partList", (Serializable) parts).putExtra("lesson_id", 3001).putExtra("currentJsonIndex", 0);
            ActivityController<WeMSLearnActivity_> screen = Robolectric.buildActivity(WeMSLearnActivity_.class, intent).setup();
            WeMSLearnActivity activity = screen.get();
            // listened to, spoken and done, then each spoken part read until the eighth part (30107) starts
            int[] part = {-1};
            long end = System.currentTimeMillis() + 240000;
            while (part[0] < 8) {
                if (System.currentTimeMillis() > end) {
                    fail("stalled on part " + part[0]);
                }
                step(activity, part, right);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // each reading part saved its heard answer with the event's 10 points or 0; the recogniser names no
            // words, so dialogue_interaction_sr (30105) is always heard wrong and keeps its 0
            for (int partId : new int[]{30101, 30102, 30103, 30104, 30105, 30106}) {
                ContentEventInfo row = ContentEventInfo.getContentWithGroupId(
                        ContentEventInfo.getMaxGroupIdWithPartId("" + partId)).stream()
                        .filter(r -> r.getPartId() == partId && r.getContentId() > 0).findFirst().get();
                boolean read = partId != 30105;
                assertEquals("part " + partId, right && read ? 10f : 0f, row.getMyScore(), 0);
                assertEquals("part " + partId, read, row.getMyAnswer().contains("apples"));
            }
            screen.pause().stop().destroy();
        }
    }

    /** One step of a learner on the shown part, speaking well or badly when the screen listens; part holds the part started. */
    private static void step(WeMSLearnActivity activity, int[] part, boolean right) throws InterruptedException {
        if ((activity.evaluator != null && activity.evaluator.isEvaluating())
                || (activity.recognizer != null && activity.recognizer.isListening())) {
            // a second of voice reads the sentence well, a tenth of one too short (silence is only asked again)
            voice.set(right ? 16000 : 1600);
            while ((activity.evaluator != null && activity.evaluator.isEvaluating())
                    || (activity.recognizer != null && activity.recognizer.isListening())) {
                Thread.sleep(20);
            }
            voice.set(0);
            return;
        }
        ViewGroup overview = activity.findViewById(R.id.parts_layout);
        if (overview.isShown()) {
            for (int i = 0; i < overview.getChildCount(); i++) {
                if (overview.getChildAt(i).findViewById(R.id.root_layout).isSelected()) {
                    part[0] = i;
                    overview.getChildAt(i).findViewById(R.id.root_layout).performClick();
                }
            }
            return;
        }
        for (int id : new int[]{R.id.nextbtn, R.id.startbtn, R.id.donebtn2, R.id.voice_close}) {
            if (shown(activity, id) != null) {
                tap(shown(activity, id));
                // a learner taps once and waits for the screen to answer
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                return;
            }
        }
    }

    /** A tap that the views between the window and the target may hold back, as they hold back a finger. */
    private static void tap(View target) {
        if (target == null) {
            return;
        }
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        for (View v = target; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            if (((ViewGroup) v.getParent()).onInterceptTouchEvent(down)) {
                return;
            }
        }
        target.performClick();
    }

    private static View shown(Activity activity, int id) {
        for (View v : shown(activity.getWindow().getDecorView(), View.class)) {
            if (v.getId() == id) {
                return v;
            }
        }
        return null;
    }

    @SafeVarargs
    private static List<View> shown(View view, Class<? extends View>... types) {
        List<View> found = new ArrayList<>();
        for (Class<? extends View> type : types) {
            if (type.isInstance(view) && view.isShown()) {
                found.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) view).getChildAt(i), types));
            }
        }
        return found;
    }
}
