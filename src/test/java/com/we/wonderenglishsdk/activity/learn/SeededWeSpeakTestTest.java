package com.we.wonderenglishsdk.activity.learn;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.SdkTestSupport;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.model.UserObject;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.model.WeGoLearnObject;
import com.we.wonderenglishsdk.views.WeMSVocabularyListeningView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.we.wonderenglishsdk.SdkTestSupport.field;
import static com.we.wonderenglishsdk.SdkTestSupport.shown;
import static com.we.wonderenglishsdk.SdkTestSupport.tap;
import static com.we.wonderenglishsdk.SdkTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seeded WeSpeak mastery test (lesson 3002, part 30003) from its intro through every group to each result band. */
@RunWith(RobolectricTestRunner.class)
// the dialogue rows decode their avatar files, which only the native graphics decode under Robolectric
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeededWeSpeakTestTest {
    /** What the microphone hears: a steady voice, or silence. */
    private static volatile boolean speaking;
    /** The vocabulary tiles and cover already tapped in this run, and when the clip a tap started has ended. */
    private static final Set<Object> tapped = new HashSet<>();
    private static long quietAt;

    /**
     * Its scored answers give 100 together: all right, the spoken ones right and the tapped ones wrong, and all wrong
     * reach the three result bands. Its last group, the vocabulary tiles, waits for taps until the clock ends the test.
     */
    @Test
    public void masteryTestReachesEachResultBand() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        JsonObject data = SdkTestSupport.learner("00000000-0000-4000-8000-000000000002");
        // the learner's test time (mt_time, in seconds) is short, as only the clock ends the last group, the vocabulary tiles
        data.addProperty("mt_time", 90);
        WeApplication.currentUser = new UserObject(new JSONObject(data.toString()));
        SdkTestSupport.microphone(() -> speaking);
        File dir = SdkTestSupport.unpack("wems_test", new File(context.getFilesDir(), "lessons/3002"));
        ArrayList<PartObject> parts = new ArrayList<>();
        parts.add(new PartObject(new JSONObject().put("id", 30003).put("name", "Test").put("sr_category", "chapter"), 0, 3002, "test", "wems_test"));
        // spoken answers right or wrong, then tapped ones; the one cloze blank of two that a wrong tap leaves right gives half
        boolean[][] runs = {{true, true}, {true, false}, {false, false}};
        String[][] results = {{"100", "非常棒!"}, {"67", "还不错!继续努力哦!"}, {"2", "加油!加油!"}};
        for (int run = 0; run < runs.length; run++) {
            tapped.clear();
            ActivityController<WeMSMTTestActivity_> controller = Robolectric.buildActivity(WeMSMTTestActivity_.class,
                    new Intent(context, WeMSMTTestActivity_.class).putExtra("lesson_path", dir.getPath())
                            .putExtra("partList", (Serializable) parts).putExtra("lesson_id", 3002)).setup();
            WeMSMTTestActivity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.start_btn).performClick();
            String last = "";
            for (long end = System.currentTimeMillis() + 240000; !activity.findViewById(R.id.done_view).isShown(); pause(20)) {
                assertTrue("stalled on " + last, System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                WeGoLearnEventObject event = field(activity, "currentEvent");
                if (event != null) {
                    last = event.type;
                }
                answer(activity, runs[run][0], runs[run][1]);
            }
            assertEquals(results[run][0], ((TextView) activity.findViewById(R.id.score_text)).getText().toString());
            assertEquals(results[run][1], ((TextView) activity.findViewById(R.id.encourage_text)).getText().toString());
            controller.pause().stop().destroy();
        }
    }

    /** One step of the learner's answer to what the screen shows: speech or silence, or a tap that the screen lets through. */
    private static void answer(WeMSMTTestActivity activity, boolean spokenRight, boolean right) {
        if (activity.speechEvaluator != null && activity.speechEvaluator.isEvaluating()) {
            speaking = spokenRight;
            pause(1000);
            speaking = false;
            View close = activity.findViewById(R.id.voice_close);
            if (close != null && close.isShown()) {
                touch(close);
            }
            return;
        }
        WeGoLearnEventObject event = field(activity, "currentEvent");
        if (event == null) {
            return;
        }
        View content = field(activity, "contentContainer");
        for (WeMSVocabularyListeningView strip : shown(content, WeMSVocabularyListeningView.class, new ArrayList<WeMSVocabularyListeningView>())) {
            listenAndRead(strip, ((WeGoLearnObject) field(activity, "learnObject")).events);
            return;
        }
        SdkTestSupport.answer(content, event, right);
    }

    /**
     * The listened tile, its covered second word, then the tile to read (its reading locks the strip), each tap once
     * the clip of the one before has ended; a tile off the screen is first scrolled to, as a learner swipes the strip.
     */
    private static void listenAndRead(WeMSVocabularyListeningView strip, List<WeGoLearnEventObject> events) {
        RecyclerView tiles = strip.findViewById(R.id.recyclerview);
        for (String type : new String[]{"vocabulary_listening", "", "vocabulary_reading_sr"}) {
            Object done = strip.findViewById(R.id.unlock_view);
            View next = (View) done;
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).type.equals(type)) {
                    done = events.get(i);
                    next = tiles.getLayoutManager().findViewByPosition(i);
                    if (next == null && !tapped.contains(done)) {
                        tiles.scrollToPosition(i);
                        return;
                    }
                }
            }
            if (!tapped.contains(done) && next.isShown()) {
                if (System.currentTimeMillis() > quietAt) {
                    tapped.add(done);
                    quietAt = System.currentTimeMillis() + 1500;
                    tap(next);
                }
                return;
            }
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
