/*
 * Records microphone audio to an MP3 file through MP3Recorder and reports start, volume, stop and
 * errors to a RecordListener. start2 stops any earlier recorder and starts a new one. It then
 * launches a timer thread that sends a volume level every 100 ms and stops recording after 60
 * seconds. stop returns whole seconds since the start. handler, which is passed to MP3Recorder,
 * sends the final result: it turns a missing file, an empty file or zero seconds into -1 and
 * deletes the file.
 */
package com.we.wonderenglishsdk.common;

import android.os.Handler;
import android.os.Message;

import com.czt.mp3recorder.MP3Recorder;
import com.we.wonderenglishsdk.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class VoiceRecorder {

    /**
     * Set false by stop, by a failed start or by the 60-second limit; the timer loop ends once it
     * is false.
     */
    private boolean recording = false;

    private boolean isSaveFile;

    private File outputFile;

    private RecordListener listener;

    /**
     * Grows by 0.1 on each timer tick, so about 600 ticks reach the 60-second limit.
     */
    private float elapsedSeconds = 0;

    private int sampleCount = 0;

    private long startTime;

    /**
     * After each sleep the timer loop compares its own thread with this field, so a new start2
     * makes any older timer thread exit.
     */
    private volatile Thread timerThread;

    MP3Recorder recorder;

    /**
     * stop writes the duration here, and handler may replace it with -1.
     */
    private int seconds = 0;

    public interface RecordListener {
        void onRecordStart();

        void onVolumeChanged(int level);

        void onRecordStopped(int seconds, boolean isSaveFile);

        void onRecordError(String msg);
    }

    public VoiceRecorder(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * An IOException while setting up the recorder reports onRecordError, leaves recording false
     * and starts no timer.
     */
    public void start2(String outputFilePath, boolean isSaveFile) {

        this.isSaveFile = isSaveFile;

        outputFile = null;

        try {
            if (recorder != null) {
                recorder.stop();
                recorder = null;
            }
            outputFile = new File(outputFilePath);

            recorder = new MP3Recorder(outputFile, handler);
            recording = true;
            recorder.start();

        } catch (IOException e) {
            Logger.log("voice", "prepare() failed");
            recording = false;
            if (listener != null) {
                listener.onRecordError(e.getMessage());
            }
            return;
        }

        elapsedSeconds = 0;
        sampleCount = 0;

        timerThread = new Thread(timerTask);
        timerThread.start();
        // stop measures the duration from this time.
        startTime = new Date().getTime();

        Logger.log("voice", "start voice recording to file:" + outputFile.getAbsolutePath());

        if (listener != null) {
            listener.onRecordStart();
        }
    }

    /**
     * Scales the recorder volume into levels. For a volume between 0 and the max, the result is 1
     * to resultNumber + 1. Example with integer division: 29 * 1000 / 2000 + 1 = 15. Any
     * exception, including a zero max, gives 1.
     */
    public int getVolumeLevel(int resultNumber) {
        if (recording) {
            try {
                return resultNumber * recorder.getVolume() / recorder.getMaxVolume() + 1;
            } catch (Exception e) {
                // fall back to the lowest level when the volume can't be read
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * The millisecond difference is cast to int before dividing, so 2500 ms gives 2, and anything
     * under 1000 ms gives 0, which handler then turns into -1.
     */
    public int stop() {
        recording = false;

        if (recorder != null) {
            // Reset first, so if recorder.stop throws, the old duration is not left in place.
            seconds = 0;
            recorder.stop();
            seconds = (int) (new Date().getTime() - startTime) / 1000;

            Logger.log("WeGoVoiceRecorder", "voice recording finished. seconds:" + seconds + " file length:" + outputFile.length());
            return seconds;
        } else {
            return 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Stops a recorder that is still set when the object is collected.
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    private Runnable timerTask = new Runnable() {

        @Override
        public void run() {

            while (recording) {
                try {
                    Thread.sleep(100);
                    // Exits if start2 has replaced this thread with a newer one.
                    if (Thread.currentThread() != timerThread) {
                        break;
                    }
                    elapsedSeconds += .1f;
                    // The 60-second limit ends recording through the same stop path a caller uses.
                    if (elapsedSeconds >= 60) {
                        recording = false;
                        stop();
                        break;
                    }
                    // 29 gives levels from 1 to 30.
                    int level = getVolumeLevel(29);
                    if (listener != null) {
                        listener.onVolumeChanged(level);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 录音结束后，获取录音的秒数，以及判断当前录音文件有没有
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A missing file or a path that is not a regular file marks the result as -1.
            if (outputFile == null || !outputFile.exists() || !outputFile.isFile()) {
                seconds = -1;
            }

            // Zero length, zero seconds or -1 all delete the file, so the listener gets a positive
            // value only for a recording with data that lasted at least one second.
            if (outputFile.length() == 0 || seconds == 0 || seconds == -1) {
                outputFile.delete();
                seconds = -1;
            }

            Logger.log("WeGoVoiceRecorder", "record stop seconds:", seconds);
            if (listener != null) {
                listener.onRecordStopped(seconds, isSaveFile);
            }
        }
    };
}
