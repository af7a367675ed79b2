/*
 * Runs engine jobs through CoreService under Robolectric, using the Microphone source as input.
 * setUp fills the AIConfig singleton, creates an engine through initCore and waits on a latch for
 * it. Each test starts a recording with an en_sent_score launch parameter and a Results listener.
 * The listener's queue yields the final callback as an array: a type, the JSON result and the
 * record file, or else an error code and message. Tests then check the type, the per-word details
 * in the JSON and whether the engine is running. The word "red" is silent in the audio and is
 * expected to score 50 or below.
 */
package com.lanvatia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.lanvatia.AIConfig;
import com.lanvatia.Microphone;
import com.lanvatia.core.mini.CoreImpl;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.param.CoreParam;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.media.OnReplayListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The engine jobs through CoreService, with WeSpeechEvaluator's cloud parameters and a microphone under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreServiceTest {

    private static final String SENTENCE = Microphone.SENTENCE;
    private final CoreService core = CoreService.getInstance();
    private Application app;
    private Engine engine;
    private Microphone mic;

    @Before
    public void setUp() throws Exception {
        System.setProperty("lanvatia.configUrl", "http://127.0.0.1:9/config.xml");
        app = RuntimeEnvironment.getApplication();
        // Sets the AudioRecord source before the engine exists, so every recording in the test
        // reads this sentence.
        mic = new Microphone();
        AIConfig config = AIConfig.getInstance();
        config.setAppKey("YOUR_LANVATIA_APP_ID");
        config.setSecretKey("YOUR_LANVATIA_SECRET_KEY");
        config.setUserId("example_user");
        // Recordings go to a Records folder in the app's files directory; later tests check their
        // names and replay them.
        config.setRecordFilePath(new File(app.getFilesDir(), "Records").getAbsolutePath());
        final CountDownLatch created = new CountDownLatch(1);
        final Engine[] result = new Engine[1];
        // Only onCompletion is handled, so a failed create shows up as the latch wait below timing
        // out after ten seconds.
        core.initCore(app, new CoreCreateParam("ws://cloud.lanvatia.com", 20, 60, true), new OnCreateProcessListener() {
            @Override
            public void onError(int code, ErrorCode.ErrorMsg errorMsg) {
            }

            @Override
            public void onCompletion(int code, Engine en) {
                // The engine is passed out through a one-element array, since the anonymous
                // listener cannot assign to a local variable.
                result[0] = en;
                created.countDown();
            }
        });
        assertTrue(created.await(10, TimeUnit.SECONDS));
        engine = result[0];
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so each test's engine is destroyed before the next
        // setUp creates another.
        engine.destory();
    }

    private CoreLaunchParam launchParam(String text) {
        // A sentence-scoring launch of the given text. The result echoes the rank as 100 under
        // params.request.rank, and the first test also expects volume callbacks to have arrived.
        CoreLaunchParam param = new CoreLaunchParam(true, CoreType.en_sent_score, text, true);
        param.getRequest().setRank(Rank.rank100);
        param.setVadEnable(false);
        param.setSoundIntensityEnable(true);
        return param;
    }

    /** Collects what the engine reports: volumes, the final result, errors. */
    static class Results implements OnLaunchProcessListener {
        /**
         * Only final callbacks and errors are queued; type-3 callbacks are only counted, so next()
         * never returns a volume report.
         */
        final BlockingQueue<Object[]> finals = new LinkedBlockingQueue<>();
        /**
         * Written from the engine's callback thread and read by the test thread.
         */
        volatile int volumes;

        public void onBeforeLaunch(long duration) {
        }

        public void onAfterLaunch(int type, JsonResult result, RecordFile recordFile) {
            // Type 3 is counted as a volume report; any other type is queued, such as 4 for a
            // finished recording or 5 for a redo, as the tests expect.
            if (type == 3) {
                volumes++;
            } else {
                finals.add(new Object[]{type, result, recordFile});
            }
        }

        /**
         * Errors share the queue and put their code first; for example, a refused start reports
         * 900000.
         */
        public void onError(int code, ErrorCode.ErrorMsg errorMsg) {
            finals.add(new Object[]{code, errorMsg});
        }

        public void onRealTimeVolume(double volume) {
        }

        /**
         * Waits up to ten seconds for a final callback, and fails instead of blocking for ever.
         */
        Object[] next() throws InterruptedException {
            Object[] r = finals.poll(10, TimeUnit.SECONDS);
            assertTrue("no result", r != null);
            return r;
        }
    }

    @Test
    public void scoresEachWordOfTheRecordedSentence() throws Exception {
        Results results = new Results();
        // The third argument is 1500 here, 500 or 300 in other tests, and -1 where the test ends
        // the recording itself with recordStop.
        core.recordStart(app, engine, 1500, launchParam(SENTENCE), results);
        Object[] r = results.next();
        assertEquals(4, r[0]);
        JSONObject json = new JSONObject(r[1].toString());
        JSONArray details = json.getJSONObject("result").getJSONArray("details");
        assertEquals(4, details.length());
        // Entries 1 and 3 are "like" and "apples", which carry tone; entry 2 is the silent "red".
        assertTrue(details.getJSONObject(1).getInt("score") > 50);
        assertTrue(details.getJSONObject(2).getInt("score") <= 50);
        assertTrue(details.getJSONObject(3).getInt("score") > 50);
        assertEquals(100, json.getJSONObject("params").getJSONObject("request").getInt("rank"));
        assertTrue(results.volumes > 0);
        assertTrue(((RecordFile) r[2]).getRecordFile().getName().endsWith(".mp3"));
    }

    @Test
    public void stopEndsTheEvaluationAndFreesTheEngine() throws Exception {
        Results results = new Results();
        // With -1 the recording is still running after the microphone drains, and it ends only
        // through recordStop.
        core.recordStart(app, engine, -1, launchParam(SENTENCE), results);
        assertTrue(mic.drained.await(10, TimeUnit.SECONDS));
        assertTrue(engine.isRunning());
        // recordStop returns 0, the stopped job still delivers its type-4 result, and then the
        // engine is no longer running.
        assertEquals(0, core.recordStop(engine));
        assertEquals(4, results.next()[0]);
        assertFalse(engine.isRunning());
        // A second start on the same engine succeeds after the stop. The microphone is past its
        // end by now and returns only zeros, so only the type is checked.
        core.recordStart(app, engine, 300, launchParam(SENTENCE), results);
        assertEquals(4, results.next()[0]);
    }

    @Test
    public void replaysTheRecording() throws Exception {
        Results results = new Results();
        core.recordStart(app, engine, 500, launchParam(SENTENCE), results);
        File file = ((RecordFile) results.next()[2]).getRecordFile();
        // ShadowMediaPlayer needs media info for a path before it can play it: 1500 ms duration
        // and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        final BlockingQueue<Long> events = new LinkedBlockingQueue<>();
        // No file is given here; the only media registered is the recording just made.
        core.replayStart(app, new OnReplayListener() {
            public void onBeforeReplay(long duration) {
                events.add(duration);
            }

            public void onAfterReplay(int code) {
                events.add((long) code);
            }

            public void onError(int code, ErrorCode.ErrorMsg errorMsg) {
                events.add((long) code);
            }
        });
        // onBeforeReplay reports the 1500 ms duration registered above.
        assertEquals(Long.valueOf(1500), events.poll(10, TimeUnit.SECONDS));
        Long done = null;
        // Playback advances only as the main looper's clock moves, so the loop idles 100 ms at a
        // time, up to 100 rounds, polling for the end. Both onAfterReplay and onError put their
        // code in the queue, and 0 is expected.
        for (int i = 0; i < 100 && done == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            done = events.poll(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(Long.valueOf(0), done);
    }

    @Test
    public void redoScoresTheLastRecordingAgain() throws Exception {
        Results results = new Results();
        core.recordStart(app, engine, 500, launchParam(SENTENCE), results);
        JSONObject first = new JSONObject(results.next()[1].toString());
        // Scores the last recording again without new audio: type 5, with the same tokenId and an
        // identical result object.
        core.recordRedo(app, engine, results);
        Object[] redo = results.next();
        assertEquals(5, redo[0]);
        JSONObject again = new JSONObject(redo[1].toString());
        assertEquals(first.getString("tokenId"), again.getString("tokenId"));
        assertEquals(first.getJSONObject("result").toString(), again.getJSONObject("result").toString());
    }

    @Test
    public void scoresAnAudioFileGivenAsSource() throws Exception {
        short[] pcm = Microphone.sentence();
        // The same sentence as raw 16-bit little-endian PCM: 32000 samples make 64000 bytes.
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate(pcm.length * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(pcm);
        File file = new File(app.getFilesDir(), "sentence.pcm");
        java.nio.file.Files.write(file.toPath(), bytes.array());
        Results results = new Results();
        // This overload takes no duration; the LaunchExtension gives the file as the source
        // instead of the microphone.
        core.recordStart(app, engine, launchParam(SENTENCE), results, new com.lanvatia.cube.param.LaunchExtension(file));
        Object[] r = results.next();
        JSONArray details = new JSONObject(r[1].toString()).getJSONObject("result").getJSONArray("details");
        assertTrue(details.getJSONObject(0).getInt("score") > 50);
        assertTrue(details.getJSONObject(2).getInt("score") <= 50);
        // The record file reported is the same file that was given as the source.
        assertEquals(file, ((RecordFile) r[2]).getRecordFile());
    }

    @Test
    public void refusesASecondEvaluationWhileOneRuns() throws Exception {
        Results first = new Results();
        Results second = new Results();
        core.recordStart(app, engine, -1, launchParam(SENTENCE), first);
        assertTrue(mic.drained.await(10, TimeUnit.SECONDS));
        // Started while the first recording still runs, so the second listener gets error 900000.
        core.recordStart(app, engine, -1, launchParam(SENTENCE), second);
        assertEquals(900000, second.next()[0]);
        // a refusal leaves the running one guarded: a third start is refused too
        core.recordStart(app, engine, -1, launchParam(SENTENCE), second);
        assertEquals(900000, second.next()[0]);
        // The refusals leave the first job alone: stop returns 0 and the first listener still gets
        // its type-4 result.
        assertEquals(0, core.recordStop(engine));
        assertEquals(4, first.next()[0]);
    }

    @Test
    public void anEngineLoadWithParametersOfAnotherKindReportsTheConfigError() throws Exception {
        final java.util.List<Integer> codes = new java.util.ArrayList<>();
        // Loads a CoreImpl directly with create parameters that name the cloud provider, once with
        // true and once with false. The list is checked right after the loop, so both loads must
        // report through the callback before they return: 960010 for true, then 961010 for false.
        for (boolean online : new boolean[]{true, false}) {
            new CoreImpl().load(app, new CoreParam(online) {
                @Override
                public String getCoreCreateParams() {
                    return "{\"coreProvideType\":\"cloud\"}";
                }
            }, (code, data) -> codes.add(code));
        }
        assertEquals(java.util.Arrays.asList(960010, 961010), codes);
    }
}
