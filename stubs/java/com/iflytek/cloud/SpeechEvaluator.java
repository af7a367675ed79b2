/*
 * Stand-in for the iFlytek speech SDK (MSC, com.iflytek.cloud): the speech evaluator. Not a rebuilt evaluator:
 * it records through AudioRecord (ListeningSession) and scores the reference text locally. Each word's score
 * (0 to 5) is the share of voiced frames in its slot of the voiced span; the sentence's total_score is their
 * mean, lowered when the speech is much shorter than the text. The XML result is delivered as a partial result
 * and then as the last one.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SpeechEvaluator {

    private final Map<String, String> params = new HashMap<String, String>();
    private ListeningSession session;

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(0);
        }
        return new SpeechEvaluator();
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * @return 0; the listener hears volume, speech begin and end, and the result or an error
     */
    public int startEvaluating(final String text, String params, final EvaluatorListener listener) {
        if (session != null) {
            session.cancel();
        }
        session = new ListeningSession(new HashMap<String, String>(this.params)) {
            @Override
            void onVolume(int volume, byte[] data) {
                listener.onVolumeChanged(volume, data);
            }

            @Override
            void onBegin() {
                listener.onBeginOfSpeech();
            }

            @Override
            void onEnd() {
                listener.onEndOfSpeech();
                String xml = score(this, text);
                listener.onResult(new EvaluatorResult(xml), false);
                listener.onResult(new EvaluatorResult(xml), true);
            }

            @Override
            void onError(SpeechError error) {
                listener.onError(error);
            }
        };
        return session.start();
    }

    public boolean isEvaluating() {
        return session != null && session.running;
    }

    public void stopEvaluating() {
        if (session != null) {
            session.stop();
        }
    }

    /** Ends any session at once, with no result. */
    public boolean destroy() {
        if (session != null) {
            session.cancel();
        }
        return true;
    }

    private static String score(ListeningSession session, String text) {
        String[] words = text.trim().split("\\s+");
        double[] shares = session.wordShares(words);
        double sum = 0;
        StringBuilder wordsXml = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            double score = 5 * shares[i];
            sum += score;
            wordsXml.append(String.format(Locale.US, "<word content=\"%s\" index=\"%d\" total_score=\"%.2f\"/>",
                    escape(words[i].replaceAll("[^\\p{L}\\p{N}']", "")), i, score));
        }
        int spanMs = (session.lastVoiced - session.firstVoiced + 1) * 20;
        double total = sum / words.length * Math.min(1, spanMs / (150.0 * words.length));
        return String.format(Locale.US, "<?xml version=\"1.0\" ?><xml_result><read_sentence lan=\"en\" type=\"study\">"
                + "<sentence content=\"%s\" total_score=\"%.2f\" index=\"0\">%s</sentence></read_sentence></xml_result>",
                escape(text), total, wordsXml);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
