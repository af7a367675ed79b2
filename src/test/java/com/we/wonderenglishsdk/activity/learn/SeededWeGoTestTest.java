/*
 * Plays the WeGo mastery screen three times under Robolectric with scripted answers and checks the
 * score and encouragement text for each result band. A SurfaceView shadow gives the screen a
 * holder with a real Surface, and ShadowAudioRecord's source provider feeds synthetic 16 kHz PCM
 * whose shape depends on readWell at the moment a recording is first read. The polling loop reads
 * the screen's private currentEvent by reflection, taps the option whose correct flag matches the
 * run's flag for that type, and touches the voice bar's close button the first time it appears. It
 * keeps advancing the main looper until the done view shows.
 */
package com.we.wonderenglishsdk.activity.learn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.SdkTestSupport;
import com.we.wonderenglishsdk.model.PartObject;
import com.we.wonderenglishsdk.model.WeGoLearnEventObject;
import com.we.wonderenglishsdk.views.WeGoGrammerClickItemView;
import com.we.wonderenglishsdk.views.WeGoPhonicsChooseAnswerView;
import com.we.wonderenglishsdk.views.WeGoVocabularyChooseAnswerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.we.wonderenglishsdk.SdkTestSupport.shown;
import static com.we.wonderenglishsdk.SdkTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WeGo mastery test (lesson 2003, part 20003) played from its intro to its result, its choices tapped as a
 * learner taps them, its sentence read through the iFlytek stand-in (user "lily") and its recording ended on the
 * voice bar's close button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SeededWeGoTestTest.ShadowShownSurfaceView.class)
public class SeededWeGoTestTest {
    /** Whether the microphone hears the sentence read well (a steady tone) or badly (two blips). */
    private static volatile boolean readWell;

    /**
     * Its four scored types, each answered right or wrong, give 100, 75 and 0 and the result each band shows; its
     * recording is closed once a run.
     */
    @Test
    public void scoredAnswersReachEachResult() throws Exception {
        SdkTestSupport.learner("00000000-0000-4000-8000-000000000003");
        // the provider is asked at every read: one source a recording
        Map<Object, ShadowAudioRecord.AudioRecordSource> sources = new ConcurrentHashMap<>();
        // Sources are keyed by record, so pos keeps counting across reads of one recording and a
        // new recording starts at zero.
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            // well is captured when the source is created, so changing readWell for the next run
            // does not affect a recording already open.
            final boolean well = readWell;
            int pos;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, pos++) {
                    // At 16 samples per millisecond, e.g. pos 16000 gives ms 1000, the point where
                    // a well-read recording goes silent.
                    int ms = pos / 16;
                    // Read well, the sound is voiced for the first 1000 ms; read badly, only 0–19
                    // ms and 420–439 ms are voiced.
                    boolean voiced = well ? ms < 1000 : ms < 20 || ms >= 420 && ms < 440;
                    // Voiced samples form a 200 Hz sine of amplitude 8000 at 16000 samples per
                    // second; all other samples are zero.
                    buffer[offset + i] = voiced ? (short) (8000 * Math.sin(2 * Math.PI * 200 * pos / 16000.0)) : 0;
                }
                try {
                    // The sleep is size/160 ms, e.g. 10 ms for 1600 samples that stand for 100 ms
                    // of audio, so reads pace at a tenth of real time.
                    Thread.sleep(size / 160);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        }));
        // The returned directory is passed as lesson_path, and the part list holds a single part,
        // 20003.
        File dir = SdkTestSupport.unpack("wego_mt", new File(RuntimeEnvironment.getApplication().getFilesDir(), "lessons/2003"));
        ArrayList<PartObject> parts = new ArrayList<>();
        parts.add(new PartObject(new JSONObject().put("id", 20003).put("name", "Test").put("sr_category", "words"),
                0, 2003, "test", "wego_mt"));
        // each scored type gives 25: all right, all but the letter, none
        List<String> types = Arrays.asList("sentence_repetition", "choose_right_answer", "choose_correct_answer", "choose_right_letter");
        // Each run's flags line up with types by index; the middle run misses only
        // choose_right_letter, dropping 25 to give 75.
        boolean[][] runs = {{true, true, true, true}, {true, true, true, false}, {false, false, false, false}};
        String[][] results = {{"100", "非常棒!"}, {"75", "还不错!继续努力哦!"}, {"0", "加油!加油!"}};
        for (int run = 0; run < runs.length; run++) {
            boolean[] right = runs[run];
            // The sentence_repetition flag picks how the microphone sounds for the run.
            readWell = right[0];
            ActivityController<WeGoMTTestActivity_> screen = Robolectric.buildActivity(WeGoMTTestActivity_.class,
                    new Intent(RuntimeEnvironment.getApplication(), WeGoMTTestActivity_.class)
                            .putExtra("lesson_path", dir.getPath()).putExtra("partList", (Serializable) parts)
                            .putExtra("lesson_id", 2003)).setup();
            Activity activity = screen.get();
            activity.findViewById(R.id.first_start_btn).performClick();
            // A 60-second wall-clock budget per run, checked at the top of each poll.
            long end = System.currentTimeMillis() + 60000;
            boolean closed = false;
            int recordings = 0;
            while (!activity.findViewById(R.id.done_view).isShown()) {
                assertTrue("result not reached", System.currentTimeMillis() < end);
                // the question on screen is answered; a tap while its view still holds the answer is swallowed
                WeGoLearnEventObject event = currentEvent(activity);
                List<View> options = new ArrayList<>();
                if (event != null && event.type.equals("choose_right_answer")) {
                    for (WeGoVocabularyChooseAnswerView v : shown(activity, WeGoVocabularyChooseAnswerView.class)) {
                        options.add(v.findViewById(R.id.left_view));
                        options.add(v.findViewById(R.id.right_view));
                    }
                } else if (event != null && event.type.equals("choose_correct_answer")) {
                    options.addAll(shown(activity, WeGoGrammerClickItemView.class));
                } else if (event != null && event.type.equals("choose_right_letter")) {
                    for (WeGoPhonicsChooseAnswerView v : shown(activity, WeGoPhonicsChooseAnswerView.class)) {
                        options.addAll(shown(v, Button.class, new ArrayList<View>()));
                    }
                }
                int pick = 0;
                // pick is the first index whose item's correct flag equals the run's flag for this
                // type; when options is empty, the index check stops the loop before event is
                // used, including when event is null.
                while (pick < options.size() && event.items.get(pick).correct != right[types.indexOf(event.type)]) {
                    pick++;
                }
                // When no option matches, nothing is tapped this poll.
                if (pick < options.size()) {
                    touch(options.get(pick));
                }
                // look_listen_record's recording ends when the learner closes the voice bar, once
                View close = activity.findViewById(R.id.voice_close);
                if (close.isShown() && !closed) {
                    touch(close);
                    recordings++;
                }
                // closed records whether the bar was shown on this poll, so the touch fires only
                // on a poll where it has just appeared.
                closed = close.isShown();
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // Exactly one recording must be closed per run.
            assertEquals(1, recordings);
            assertEquals(results[run][0], ((TextView) activity.findViewById(R.id.score_text)).getText().toString());
            assertEquals(results[run][1], ((TextView) activity.findViewById(R.id.encourage_text)).getText().toString());
            screen.pause().stop().destroy();
        }
    }

    /** A SurfaceView with the surface a shown one has on a device (Robolectric's holder has none). */
    @Implements(SurfaceView.class)
    public static class ShadowShownSurfaceView extends ShadowSurfaceView {
        /**
         * Each shadow keeps one holder and one Surface built on a SurfaceTexture, so every
         * getHolder call returns the same surface.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The event the screen is playing. */
    private static WeGoLearnEventObject currentEvent(Activity activity) throws Exception {
        // The field is looked up on WeGoMTTestActivity and opened with setAccessible;
        // getDeclaredField throws if no such field is declared there.
        Field event = WeGoMTTestActivity.class.getDeclaredField("currentEvent");
        event.setAccessible(true);
        return (WeGoLearnEventObject) event.get(activity);
    }
}
