/*
 * Drives WeSpeechEvaluator as the learn screens use it. Each test starts an evaluation with a
 * text, an engine name and a mode string, then waits on a queue that the listener fills with one
 * array per error or result. With the Lanvatia engine the audio comes from Microphone, where "red"
 * is silent. The expected output marks that word red and the other three green, with a score of
 * 75, three words of four. The iFlytek case expects the same markup and score.
 */
package com.lanvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.we.wonderenglishsdk.common.WeSpeechEvaluator;
import com.we.wonderenglishsdk.model.ChoiceOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The learn screens' evaluation through WeSpeechEvaluator: the Lanvatia engine in cloud mode, and iFlytek. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeSpeechEvaluatorTest {

    /**
     * Font tags the evaluator puts around each word of the result text: the first for a word
     * heard, the second for one not heard.
     */
    private static final String GREEN = "<font color='#69D853'>";
    private static final String RED = "<font color='#C50A0A'>";
    private Microphone mic;
    private WeSpeechEvaluator evaluator;
    /**
     * Listener calls arrive on other threads; the blocking queue hands them to the test thread in
     * order.
     */
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    private final WeSpeechEvaluator.SpeechEvaluatorListener listener = new WeSpeechEvaluator.SpeechEvaluatorListener() {
        public void onBeginOfSpeech2() {
        }

        public void onVolumeChanged2(int volume) {
        }

        // Errors and results share the queue, so a test tells them apart by the first element: an
        // int code, a String text or a list of options.
        public void onError2(int code, String error) {
            results.add(new Object[]{code, error});
        }

        public void onResultText(String result, int score) {
            results.add(new Object[]{result, score});
        }

        public void onPredictionResults(List<ChoiceOption> predictionResult, int score) {
            results.add(new Object[]{predictionResult, score});
        }

        public void onEndOfSpeech2() {
        }

        public void onResultReady() {
        }
    };

    @Before
    public void setUp() {
        // Points the config download at port 9 on the loopback address.
        System.setProperty("lanvatia.configUrl", "http://127.0.0.1:9/config.xml");
        // Made before the evaluator, so the AudioRecord shadow already has this source when
        // recording starts.
        mic = new Microphone();
        evaluator = new WeSpeechEvaluator(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits up to ten seconds for the next listener call and fails if none comes.
     */
    private Object[] next() throws InterruptedException {
        Object[] r = results.poll(10, TimeUnit.SECONDS);
        assertTrue("no result", r != null);
        return r;
    }

    @Test
    public void lanvatiaHighlightsTheWordsHeardUntilStopped() throws Exception {
        evaluator.startEvaluating(Microphone.SENTENCE, "lanvatia", "", listener);
        // The evaluation is still running after the audio is used up; only stopEvaluating makes it
        // deliver a result.
        assertTrue(mic.drained.await(10, TimeUnit.SECONDS));
        assertTrue(evaluator.isEvaluating());
        evaluator.stopEvaluating();
        Object[] r = next();
        assertEquals(GREEN + "I </font>" + GREEN + "like </font>" + RED + "red </font>" + GREEN + "apples </font>", r[0]);
        assertEquals(75, r[1]);
        assertTrue(!evaluator.isEvaluating());
    }

    @Test
    public void lanvatiaScoresWordsAndRecognisesWithTheSameEngine() throws Exception {
        // Mode "chapter" answers through onPredictionResults with one ChoiceOption per word; the
        // silent "red", third in the list, has index 0.
        evaluator.startEvaluating(Microphone.SENTENCE, "lanvatia", "chapter", listener);
        assertTrue(mic.drained.await(10, TimeUnit.SECONDS));
        evaluator.stopEvaluating();
        List<?> options = (List<?>) next()[0];
        assertEquals(4, options.size());
        assertEquals("red", ((ChoiceOption) options.get(2)).label);
        assertEquals(0, ((ChoiceOption) options.get(2)).index);
        // A new Microphone restarts the audio at sample 0, since the old source has already been
        // read to its end.
        mic = new Microphone();
        evaluator.startEvaluating(Microphone.SENTENCE, "lanvatia", "en_sent_rec", listener);
        assertTrue(mic.drained.await(10, TimeUnit.SECONDS));
        evaluator.stopEvaluating();
        Object[] r = next();
        // Mode en_sent_rec answers with the recognised text, which leaves out the silent word.
        assertEquals("I like apples", r[0]);
        assertEquals(75, r[1]);
    }

    @Test
    public void lanvatiaRefusesAnEmptyText() throws Exception {
        evaluator.startEvaluating("", "lanvatia", "", listener);
        // The empty text is refused through onError2 with code 924010, with no wait on the
        // microphone.
        assertEquals(924010, next()[0]);
    }

    @Test
    public void iflytekScoresFromItsXmlResult() throws Exception {
        // The iFlytek path answers without the test waiting on the microphone or calling stop.
        evaluator.startEvaluating(Microphone.SENTENCE, "ifly", "", listener);
        Object[] r = next();
        assertEquals(GREEN + "I </font>" + GREEN + "like </font>" + RED + "red </font>" + GREEN + "apples </font>", r[0]);
        assertEquals(75, r[1]);
    }
}
