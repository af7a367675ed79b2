/*
 * Stand-in for the native speech engine behind com.lanvatia.AIEngineProxy (a JNI library in the original, which
 * also talks to the engine's cloud). Not a rebuilt engine: it scores locally, from the recorded 16 kHz mono PCM16
 * audio and the reference text. The voiced span of the audio is split into one slot per reference word (weighted
 * by the word's letters), and a word's score is the share of voiced 20 ms frames in its slot. No server is called.
 * A native (local) engine needs the engine's licence (provision file), which this stand-in cannot verify:
 * a native engine is never valid here.
 */
package com.lanvatia;

import android.content.Context;

import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class AIEngineProxy {

    public static final int AIENGINE_OPT_GET_VERSION = 1;
    private static final String VERSION = "stand-in-1.0";
    private static final int FRAME = 320; // 20 ms at 16 kHz
    private static final double VOICED_RMS = 300; // about -40 dBFS
    private static final AtomicLong NEXT_POINTER = new AtomicLong(1);
    private static final Map<Long, Session> SESSIONS = new HashMap<Long, Session>();
    private static final Map<String, Session> DONE = new HashMap<String, Session>(); // the last session, for redo

    private static final class Session {
        final CoreType[] types;
        JSONObject params;
        String tokenId;
        ByteArrayOutputStream audio;

        Session(CoreType[] types) {
            this.types = types;
        }
    }

    private AIEngineProxy() {
    }

    /**
     * @return a cloud engine when the config names a server and the keys; an invalid engine (pointer 0) otherwise
     */
    public static synchronized Engine aiengineNew(String cfg, Context context, boolean isOnline, boolean vad, CoreType[] types) {
        try {
            JSONObject json = new JSONObject(cfg);
            if (!isOnline || !json.has("cloud") || json.isNull("appKey") || json.isNull("secretKey")) {
                return new Engine(0L, isOnline, false, types);
            }
            long pointer = NEXT_POINTER.getAndIncrement();
            SESSIONS.put(pointer, new Session(types));
            return new Engine(pointer, true, vad, types);
        } catch (JSONException e) {
            return new Engine(0L, isOnline, false, types);
        }
    }

    public static synchronized int aiengineDelete(Engine engine) {
        return SESSIONS.remove(engine.getPointer()) != null ? 0 : -1;
    }

    /**
     * AIENGINE_OPT_GET_VERSION writes {"version":...} into rsp.
     */
    public static int aiengineOpt(Object engine, int opt, byte[] rsp, int size) {
        if (opt != AIENGINE_OPT_GET_VERSION) {
            return -1;
        }
        byte[] text = ("{\"version\":\"" + VERSION + "\"}").getBytes();
        System.arraycopy(text, 0, rsp, 0, Math.min(size, text.length));
        return 0;
    }

    /**
     * Starts a session from the launch params (getCoreLaunchParams). Writes the token id into tokenId.
     *
     * @return 0, or the error code: 922014 invalid engine, 924010 empty reference text, 924011 core type not
     * loaded, 933010 synthesis
     */
    public static synchronized int aiengineStart(Engine engine, String launchParams, byte[] tokenId) throws JSONException {
        Session session = SESSIONS.get(engine.getPointer());
        if (session == null) {
            return 922014;
        }
        JSONObject params = new JSONObject(launchParams);
        String type = params.getJSONObject("request").getString("coreType");
        CoreType coreType = null;
        for (CoreType t : session.types) {
            if (t.getType().equals(type)) {
                coreType = t;
            }
        }
        if (coreType == null) {
            return 924011;
        }
        if (coreType == CoreType.en_sent_syn || coreType == CoreType.cn_sent_syn) {
            return 933010;
        }
        if (params.getJSONObject("request").optString("refText").trim().isEmpty()) {
            return 924010;
        }
        session.params = params;
        session.tokenId = UUID.randomUUID().toString().replace("-", "");
        session.audio = new ByteArrayOutputStream();
        byte[] id = session.tokenId.getBytes();
        Arrays.fill(tokenId, (byte) 0);
        System.arraycopy(id, 0, tokenId, 0, Math.min(id.length, tokenId.length));
        return 0;
    }

    /**
     * Feeds 16 kHz mono PCM16 (little endian).
     *
     * @return {"sound_intensity":dB} of this chunk when the launch params enable it, else null
     */
    public static synchronized String aiengineFeed(Engine engine, byte[] data, int size) {
        Session session = SESSIONS.get(engine.getPointer());
        if (session == null || session.audio == null) {
            return null;
        }
        session.audio.write(data, 0, size);
        if (!session.params.optBoolean("soundIntensityEnable")) {
            return null;
        }
        short[] samples = toSamples(data, size);
        double rms = rms(samples, 0, samples.length);
        return "{\"sound_intensity\":" + (int) Math.round(rms > 1 ? 20 * Math.log10(rms) : 0) + "}";
    }

    /**
     * Ends the session and scores it.
     *
     * @return the result JSON, or {"errId":924013} when no audio was fed
     */
    public static synchronized String aiengineStop(Engine engine) throws JSONException {
        Session session = SESSIONS.get(engine.getPointer());
        if (session == null || session.audio == null) {
            return "{\"errId\":922014}";
        }
        Session done = new Session(session.types);
        done.params = session.params;
        done.tokenId = session.tokenId;
        done.audio = session.audio;
        session.audio = null;
        DONE.clear();
        DONE.put(done.tokenId, done);
        return score(done);
    }

    /**
     * Scores the audio of an earlier session again.
     */
    public static synchronized String aiengineRedo(Engine engine, byte[] tokenId) throws JSONException {
        Session done = DONE.get(new String(tokenId).trim());
        return done == null || !SESSIONS.containsKey(engine.getPointer()) ? "{\"errId\":922014}" : score(done);
    }

    public static synchronized int aiengineCancel(Engine engine) {
        Session session = SESSIONS.get(engine.getPointer());
        if (session == null) {
            return -1;
        }
        session.audio = null;
        return 0;
    }

    private static short[] toSamples(byte[] data, int size) {
        short[] samples = new short[size / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        return samples;
    }

    private static double rms(short[] samples, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += (double) samples[i] * samples[i];
        }
        return to > from ? Math.sqrt(sum / (to - from)) : 0;
    }

    private static String score(Session session) throws JSONException {
        byte[] bytes = session.audio.toByteArray();
        if (bytes.length < 2) {
            return "{\"errId\":924013}";
        }
        short[] samples = toSamples(bytes, bytes.length);
        int frames = samples.length / FRAME;
        boolean[] voiced = new boolean[frames];
        int first = -1;
        int last = -1;
        for (int f = 0; f < frames; f++) {
            voiced[f] = rms(samples, f * FRAME, (f + 1) * FRAME) >= VOICED_RMS;
            if (voiced[f]) {
                first = first < 0 ? f : first;
                last = f;
            }
        }
        JSONObject request = session.params.getJSONObject("request");
        String refText = request.getString("refText").trim();
        String type = request.getString("coreType");
        int rank = request.getInt("rank");
        double precision = request.optDouble("precision", 1);
        String[] words = refText.split("\\s+");
        int[] weights = new int[words.length];
        int totalWeight = 0;
        for (int i = 0; i < words.length; i++) {
            weights[i] = Math.max(1, words[i].replaceAll("[^\\p{L}\\p{N}]", "").length());
            totalWeight += weights[i];
        }
        int span = first < 0 ? 0 : last - first + 1;
        JSONArray details = new JSONArray();
        StringBuilder rec = new StringBuilder();
        int sum = 0;
        int cumulative = 0;
        for (int i = 0; i < words.length; i++) {
            int from = first + span * cumulative / totalWeight;
            cumulative += weights[i];
            int to = first + span * cumulative / totalWeight;
            int count = 0;
            for (int f = from; f < to; f++) {
                count += voiced[f] ? 1 : 0;
            }
            double share = to > from ? (double) count / (to - from) : 0;
            int score = (int) Math.round(100 * Math.min(1, share * precision));
            sum += score;
            if (score > 50) {
                rec.append(rec.length() > 0 ? " " : "").append(words[i]);
            }
            details.put(new JSONObject().put("text", words[i].replaceAll("[^\\p{L}\\p{N}']", ""))
                    .put("score", score * rank / 100).put("start", from * 20).put("end", to * 20));
        }
        // speech much shorter than the text (under 150 ms a word) lowers the overall score
        double fluency = Math.min(1, span * 20.0 / (150.0 * words.length));
        int overall = (int) Math.round(sum / (double) words.length * fluency);
        JSONObject result = new JSONObject();
        result.put("overall", overall * rank / 100);
        result.put("rank", rank);
        result.put("fluency", (int) Math.round(100 * fluency) * rank / 100);
        if (CoreType.en_word_score.getType().equals(type)) {
            details = new JSONArray().put(new JSONObject().put("text", refText).put("score", overall * rank / 100));
        }
        result.put("details", details);
        if (CoreType.en_sent_rec.getType().equals(type)) {
            result.put("rec", rec.toString());
            result.put("conf", overall);
        }
        JSONObject json = new JSONObject();
        json.put("tokenId", session.tokenId);
        json.put("eof", 1);
        json.put("params", session.params);
        json.put("result", result);
        return json.toString();
    }
}
