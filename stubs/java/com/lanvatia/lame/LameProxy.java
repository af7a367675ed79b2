/*
 * Stand-in for the native LAME MP3 encoder library behind com.lanvatia.lame.LameProxy (JNI in the original).
 * Hands on to the served pure-Java LAME port de.sciss:jump3r. init() makes the current encoder; a writer takes it
 * with current() while its recording runs and encodes with it to the end, so the next init() does not disturb it.
 */
package com.lanvatia.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

public final class LameProxy {

    private static LameEncoder current;

    private LameProxy() {
    }

    /**
     * @param inSampleRate  input rate (Hz)
     * @param outChannel    channels of the output
     * @param outSampleRate output rate (Hz); jump3r keeps the input rate, and the callers pass the same rate
     * @param outBitrate    kbps
     * @param quality       LAME quality 0 (best) to 9
     */
    public static synchronized void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
        javax.sound.sampled.AudioFormat source = new javax.sound.sampled.AudioFormat(inSampleRate, 16, outChannel, true, false);
        current = new LameEncoder(source, outBitrate,
                outChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_AUTO, quality, false);
    }

    /**
     * @return the encoder made by the last init()
     */
    public static synchronized Object current() {
        return current;
    }

    /**
     * Encodes samples of the left channel (mono: right is ignored).
     *
     * @return bytes written to mp3buf
     */
    public static int encode(Object handle, short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            pcm[2 * i] = (byte) left[i];
            pcm[2 * i + 1] = (byte) (left[i] >> 8);
        }
        LameEncoder encoder = (LameEncoder) handle;
        int written = 0;
        int step = encoder.getPCMBufferSize();
        byte[] out = new byte[encoder.getMP3BufferSize()];
        for (int offset = 0; offset < pcm.length; offset += step) {
            int n = encoder.encodeBuffer(pcm, offset, Math.min(step, pcm.length - offset), out);
            System.arraycopy(out, 0, mp3buf, written, n);
            written += n;
        }
        return written;
    }

    /**
     * @return the last bytes of the stream
     */
    public static int flush(Object handle, byte[] mp3buf) {
        LameEncoder encoder = (LameEncoder) handle;
        byte[] out = new byte[Math.max(encoder.getMP3BufferSize(), 7200)];
        int n = encoder.encodeFinish(out);
        System.arraycopy(out, 0, mp3buf, 0, n);
        return n;
    }

    public static void close(Object handle) {
        ((LameEncoder) handle).close();
    }
}
