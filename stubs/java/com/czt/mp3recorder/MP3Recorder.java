// Stand-in for MP3Recorder (com.czt.mp3recorder, not served): records the microphone with
// android.media.AudioRecord (16 kHz mono PCM) and encodes it to an MP3 file with the served
// pure-Java LAME port (de.sciss:jump3r). stop() finishes the file, then sends the handler an empty
// message.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {
    /**
     * Records at 16 kHz, where the library records at 44.1 kHz by default.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int MAX_VOLUME = 100;
    private final File file;
    private final Handler handler;
    private volatile boolean recording;
    private volatile int volume;
    private Thread thread;

    public MP3Recorder(File file, Handler handler) {
        this.file = file;
        this.handler = handler;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("the microphone can't be opened");
        }
        final OutputStream out = new FileOutputStream(file);
        final LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        audioRecord.startRecording();
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] samples = new short[SAMPLE_RATE / 20];
                byte[] pcm = new byte[samples.length * 2];
                byte[] mp3 = new byte[encoder.getMP3BufferSize()];
                long started = System.nanoTime();
                long total = 0;
                try {
                    while (recording) {
                        int read = audioRecord.read(samples, 0, samples.length);
                        if (read > 0) {
                            long sumOfSquares = 0;
                            for (int i = 0; i < read; i++) {
                                sumOfSquares += samples[i] * samples[i];
                                pcm[2 * i] = (byte) samples[i];
                                pcm[2 * i + 1] = (byte) (samples[i] >> 8);
                            }
                            // Volume is the mean power in decibels, capped at 100: a mean square
                            // of 1,000,000 gives 60. The library reports the root-mean-square
                            // amplitude instead, capped at 2000.
                            double decibels = sumOfSquares > 0 ? 10 * Math.log10((double) sumOfSquares / read) : 0;
                            volume = (int) Math.min(MAX_VOLUME, decibels);
                            out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read * 2, mp3));
                            total += read;
                        }
                        // a read blocks until its samples are recorded; never run ahead of real time
                        long ahead = total * 1000 / SAMPLE_RATE - (System.nanoTime() - started) / 1000000;
                        if (ahead > 0 || read <= 0) {
                            Thread.sleep(Math.max(ahead, 10));
                        }
                    }
                    out.write(mp3, 0, encoder.encodeFinish(mp3));
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    audioRecord.stop();
                    audioRecord.release();
                    encoder.close();
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "MP3Recorder");
        thread.start();
    }

    /** Stops recording and waits until the MP3 file is complete. */
    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            // Blocks until the recording thread has written the last frames and closed the file.
            // The library's stop only clears its recording flag and returns.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        handler.sendEmptyMessage(0);
    }

    /** The loudness of the latest samples, from 0 to getMaxVolume(). */
    public int getVolume() {
        return volume;
    }

    public int getMaxVolume() {
        return MAX_VOLUME;
    }
}
