/*
 * Stand-in for the iFlytek speech SDK (MSC, com.iflytek.cloud): the recording both the evaluator and the
 * recogniser share. Records 16 kHz mono PCM16 through android.media.AudioRecord in 20 ms frames, tells voiced
 * frames by their energy, ends after vad_eos ms of silence following speech, after vad_bos ms with no speech
 * (error 10118), or when stopped. With asr_audio_path set, the audio is also written there as WAV.
 */
package com.iflytek.cloud;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class ListeningSession implements Runnable {

    static final int FRAME = 320;
    static final double VOICED_RMS = 300;
    private final Map<String, String> params;
    private volatile boolean stopped;
    private volatile boolean cancelled;
    volatile boolean running;
    final List<Boolean> voiced = new ArrayList<Boolean>();
    int firstVoiced = -1;
    int lastVoiced = -1;

    ListeningSession(Map<String, String> params) {
        this.params = params;
    }

    int start() {
        running = true;
        new Thread(this, "ListeningSession").start();
        return 0;
    }

    void stop() {
        stopped = true;
    }

    void cancel() {
        cancelled = true;
        stopped = true;
    }

    private int param(String name, int def) {
        String value = params.get(name);
        return value != null ? Integer.parseInt(value) : def;
    }

    @Override
    public void run() {
        int bos = param(SpeechConstant.VAD_BOS, 5000);
        int eos = param(SpeechConstant.VAD_EOS, 1800);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(16000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), FRAME * 2 * 10));
        try {
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                running = false;
                onError(new SpeechError(20006, "recorder cannot start"));
                return;
            }
            recorder.startRecording();
            short[] frame = new short[FRAME];
            while (!stopped) {
                int n = recorder.read(frame, 0, FRAME);
                if (n < FRAME) {
                    break;
                }
                byte[] bytes = new byte[FRAME * 2];
                ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(frame);
                pcm.write(bytes, 0, bytes.length);
                double sum = 0;
                for (short s : frame) {
                    sum += (double) s * s;
                }
                double rms = Math.sqrt(sum / FRAME);
                onVolume((int) Math.max(0, Math.min(30, (20 * Math.log10(rms + 1) - 30) / 2)), bytes);
                boolean isVoiced = rms >= VOICED_RMS;
                voiced.add(isVoiced);
                int index = voiced.size() - 1;
                if (isVoiced) {
                    if (firstVoiced < 0) {
                        firstVoiced = index;
                        onBegin();
                    }
                    lastVoiced = index;
                }
                if (firstVoiced < 0 ? voiced.size() * 20 >= bos : (index - lastVoiced) * 20 >= eos) {
                    break;
                }
            }
            recorder.stop();
        } finally {
            recorder.release();
        }
        running = false;
        if (cancelled) {
            return;
        }
        writeWav(pcm.toByteArray());
        if (firstVoiced < 0) {
            onError(new SpeechError(10118, "no speech heard"));
        } else {
            onEnd();
        }
    }

    private void writeWav(byte[] data) {
        String path = params.get(SpeechConstant.ASR_AUDIO_PATH);
        if (path == null) {
            return;
        }
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(data.length);
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return per word of text, the share of voiced frames in its slot of the voiced span (slots weighted by letters)
     */
    double[] wordShares(String[] words) {
        int[] weights = new int[words.length];
        int total = 0;
        for (int i = 0; i < words.length; i++) {
            weights[i] = Math.max(1, words[i].replaceAll("[^\\p{L}\\p{N}]", "").length());
            total += weights[i];
        }
        int span = lastVoiced - firstVoiced + 1;
        double[] shares = new double[words.length];
        int cumulative = 0;
        for (int i = 0; i < words.length; i++) {
            int from = firstVoiced + span * cumulative / total;
            cumulative += weights[i];
            int to = firstVoiced + span * cumulative / total;
            int count = 0;
            for (int f = from; f < to; f++) {
                count += voiced.get(f) ? 1 : 0;
            }
            shares[i] = to > from ? (double) count / (to - from) : 0;
        }
        return shares;
    }

    abstract void onVolume(int volume, byte[] data);

    abstract void onBegin();

    abstract void onEnd();

    abstract void onError(SpeechError error);
}
