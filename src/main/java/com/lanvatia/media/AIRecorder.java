/*
 * Records 16 kHz mono 16-bit PCM from the microphone on a worker thread and passes each read to a
 * file writer (LameThread when the MP3 setting is on, AudioThread otherwise), to the caller's
 * OnRecordListener and to a loudness callback. start() builds the AudioRecord through
 * initRecorder, launches the read thread and spins until recording begins. stop() clears running
 * and joins that thread, which stops the device, sends PROCESS_STOP to the writer, joins it and
 * releases the recorder. The recorder, buffer, writers and both flags are shared by the caller and
 * read threads. stop() sets isInterrupted and only reset() clears it, so reset() must come before
 * the next start().
 */
package com.lanvatia.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.cube.util.NumberUtil;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.cube.util.logger.LoggerHelper;
import com.lanvatia.lame.LameProxy;
import com.lanvatia.lame.LameThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 录音器
 */
public final class AIRecorder implements IRecorder {

    private static final String TAG = "AIRecorder";

    /**
     * 音频输入-麦克风
     */
    private final int audioSource = MediaRecorder.AudioSource.DEFAULT;
    /**
     * 采样率
     */
    private final int sampleRateInHz = 16000;
    /**
     * 单声道
     */
    private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;//单声道
    /**
     * 量化位数
     */
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * 录制的音频文件编码和比特率配置
     */
    private final int lameQuality = 5;
    /**
     * Passed with lameQuality and the sample rate to LameProxy.init, and only when the MP3 setting
     * is on.
     */
    private final int lameChannel = 1;
    private final int lameOutBitrate = 32;
    /**
     * 文件写容器
     */
    private LameThread lameThread;
    /**
     * Set by initRecorder when the MP3 setting is off; the read loop and the stop path pick
     * lameThread or audioThread by that same setting, so it must not change while a recording is
     * running.
     */
    private AudioThread audioThread;
    /**
     * 录音参数
     */
    private AudioRecord recorder;
    /**
     * Reused by every AudioRecord.read; its length in shorts equals the byte size given to
     * AudioRecord.
     */
    private short[] buffer;
    /**
     * 状态监听
     */
    private OnRecordStateListener onRecordStateListener;

    /**
     * 正常状态、中断状态
     */
    private boolean isInterrupted;
    /**
     * 录音标识
     */
    private volatile boolean running;
    /**
     * 读取间隔:ms
     */
    private int interval = 50;

    /**
     * 同步停止录音
     */
    private boolean synchronizedStop;

    /**
     * 同步停止录音计数
     */
    private CountDownLatch countDownLatch;

    /**
     * 栈中方法被引用层级:该值表示栈中的哪一级位置就是调用log方法
     */
    private int medStackIndex = 2;
    /**
     * 录音启动线程
     */
    private Thread thread;

    @Override
    public boolean isSynchronizedStop() {
        return synchronizedStop;
    }

    /**
     * stop() reads this to decide whether to create the latch, so it must be set before stop() is
     * called; the read thread counts that latch down once its loop ends.
     */
    @Override
    public void setSynchronizedStop(boolean synchronizedStop) {
        this.synchronizedStop = synchronizedStop;
    }

    /**
     * 设置录音监听
     */
    @Override
    public void setOnRecordStateListener(OnRecordStateListener onRecordStateListener) {
        this.onRecordStateListener = onRecordStateListener;
    }

    /**
     * 判断录音状态
     */
    @Override
    public boolean isRunning() {
        // Set by the read thread just before it starts the device, and cleared by stop() or when
        // that thread finishes; start() and stop() both branch on it.
        return running;
    }

    /**
     * 初始化录音线程
     */
    private void initRecorder(File file) {
        // On success recorder is non-null, with a writer thread already started and attached as
        // the position listener; on FileNotFoundException recorder is left null so start() tries
        // again.
        Log.i(TAG, "initRecorder");
        // Element medStackIndex of the current stack trace supplies the class, file, method and
        // line text for the LoggerHelper messages here and in the other methods.
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.info(null, className + "." + methodName + "(" + fileName + ":" + lineNumber
                + ")" + " " + methodName + " invokes.");
        try {
            // Cleared so a recorder being rebuilt is not reported as running until the read thread
            // sets the flag.
            running = false;
            // 16K采样、16bit的PCM码率下，一个读取间隔的字节数
            int intervalBytes = interval * 256000 / 1000 / 8;
            int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            Log.d("sdk2_record", "minBufferSize=" + bufferSize);
            // Example: with interval 50, intervalBytes is 50*256000/1000/8 = 1600, so the buffer
            // holds at least 50 ms of 16 kHz 16-bit audio even when the platform minimum is
            // smaller.
            bufferSize = Math.max(bufferSize, intervalBytes);
            int unitSize = (160 * 2);//一帧采集10ms，每次读取根据帧进行
            int count = bufferSize / 2;
            // Rounds the sample count up to a multiple of 160 samples, one 10 ms frame. Example:
            // 3528 bytes gives count 1764, remainder 4, so bufferSize becomes (1764 + 156) * 2 =
            // 3840; 1600 bytes gives 800 samples, which divide evenly and stay as they are.
            if (count % 160 != 0) {
                bufferSize = (count + (160 - count % 160)) * 2;
            }
            recorder = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSize);
            // Sized in shorts by the same byte figure, so each read can request up to bufferSize
            // samples.
            buffer = new short[bufferSize];
            Log.d("sdk2_record", "recorder=" + recorder + " bufferSize=" + bufferSize);
            //新建一个lame容器
            if (AIConfig.getInstance().isAudioFormatMp3()) {
                lameThread = new LameThread(file, bufferSize);
                lameThread.start();
                recorder.setRecordPositionUpdateListener(lameThread, lameThread.getHandler());
                recorder.setPositionNotificationPeriod(unitSize / 2); // 每读取unitSize 接口就会缓冲区的数据传递给对应的回调方法中
                try {
                    // A missing native library only prints its trace; recording still goes ahead.
                    LameProxy.init(sampleRateInHz, lameChannel, sampleRateInHz, lameOutBitrate, lameQuality);
                } catch (UnsatisfiedLinkError linkError) {
                    linkError.printStackTrace();
                }
            } else {
                // One channel and 16 bits match channelConfig and audioFormat; the constructor
                // opens the file and can throw FileNotFoundException.
                audioThread = new AudioThread(file, 1, 16, sampleRateInHz);
                audioThread.start();
                // getHandler blocks until the writer's run() has created its handler, so the
                // thread is started first; periodic notifications then reach its
                // onPeriodicNotification on that thread, one every 160 samples (10 ms).
                recorder.setRecordPositionUpdateListener(audioThread, audioThread.getHandler());
                recorder.setPositionNotificationPeriod(unitSize / 2); // 每读取unitSize 接口就会缓冲区的数据传递给对应的回调方法中
            }
        } catch (FileNotFoundException e) {
            // Releasing and nulling here lets the retry loop in start() try again.
            if (null != recorder) {
                recorder.release();
                recorder = null;
            }
            e.printStackTrace();
            int linenum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            LoggerHelper.error(e, className + "." + methodName + "(" + fileName + ":"
                    + linenum + ") " + methodName + " record file not exist,please check!");
        }
    }

    /**
     * 重置录音状态
     */
    @Override
    public void reset() {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.info(null, className + "." + methodName + "(" + fileName + ":" + lineNumber
                + ")" + " " + methodName + " invokes.");
        isInterrupted = false;
    }

    /**
     * 启动线程，根据采样频率读取PCM数据
     *
     * @return int 0:录音启动，无异常
     * -1:初始化失败
     */
    @Override
    public int start(final File recordFile, OnRecordListener onRecordListener) {
        Log.d(TAG, "recorder start");
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.info(null, className + "." + methodName + "(" + fileName + ":" + lineNumber
                + ")" + " " + methodName + " invokes.");
        // stop() leaves isInterrupted set, so a start() without a reset() in between releases any
        // leftover recorder, sends PROCESS_STOP to the file writer's handler and refuses to start.
        if (isInterrupted) {
            releaseRecorder();
            Log.d(TAG, "recorder start isInterrupted " + isInterrupted);
            int linenum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
            LoggerHelper.warn(null, className + "." + methodName + "(" + fileName + ":"
                    + linenum + ")" + " record start, but interripted, maybe an error arrived!");
            return -1;
        }
        // A second start() while recording returns success without touching the recorder or the
        // file.
        if (running) {// if true means running
            return 0;
        }
        // Fires before the recorder is built, so it also fires for attempts that end with -1.
        if (null != onRecordStateListener) {
            onRecordStateListener.onStart();
        }

        // At most three attempts: cnt goes 3, 2, 1, 0 and the loop breaks at 0 even if the
        // recorder is still not initialized. Each attempt first releases any leftover recorder,
        // which also sends PROCESS_STOP to the previous writer.
        int cnt = 3;
        while (recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            releaseRecorder();
            initRecorder(recordFile);
            cnt--;
            if (cnt == 0) {
                break;
            }
        }
        Log.d("sdk2_record", "recorder inited " + recorder);
        if (null != recorder && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            /**
             * 初始化成功，启动线程
             */
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                    LoggerHelper.debug(null, className + "." + methodName + "(" + fileName + ":"
                            + lineNumber + ")" + " record thread works.");
                    // stop() may run between start() returning and this thread being scheduled;
                    // then the recorder is released, the partial file deleted and no listener
                    // callback fires.
                    if (isInterrupted) {
                        releaseRecorder();
                        if (AIConfig.getInstance().isAndroidDebug()){
                            Log.e(TAG, "recorder run interrupt and delete recordfile");
                        }
                        int linenum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                        LoggerHelper.warn(null, className + "." + methodName + "(" + fileName + ":"
                                + linenum + ")" + " record thread works, but interruptted, maybe an error arrived!");
                        recordFile.delete();//创建音频，异常则删除此音频
                        return;
                    }
                    // A recorder already released by another path is reported with 923010, the
                    // same code used when initialization fails.
                    if (null == recorder) {
                        onRecordListener.onError(923010, ErrorCode.getErrorMsg(923010, 2));
                        return;
                    }
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    int start_record_count = 3; //启动失败时重试三次
                    try {
                        // Set before startRecording, so the spin loop in start() then waits on the
                        // recording state instead of on this flag.
                        running = true;
                        // Up to three startRecording attempts; an IllegalStateException is logged
                        // and counts as one failed attempt, and the loop ends as soon as the state
                        // leaves STOPPED.
                        while (AudioRecord.RECORDSTATE_STOPPED == recorder.getRecordingState()) {
                            try {
                                Log.d("sdk2_record", "recorder startRecording-" + start_record_count
                                        + " before start=" + recorder.getRecordingState());
                                recorder.startRecording(); //启动录音
                                Log.d("sdk2_record", "recorder startRecording-" + start_record_count
                                        + " end start=" + recorder.getRecordingState());
                            } catch (IllegalStateException e) {
                                Log.e("sdk2_record", "recorder startRecording-" + start_record_count
                                        + " start excpt", e);
                                int linenum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                                LoggerHelper.error(e, className + "." + methodName + "(" + fileName + ":"
                                        + linenum + ")" + " recorder starts failed, recorder's state illegal.");
                            }
                            start_record_count--;
                            if (start_record_count == 0) {
                                Log.d("sdk2_record", "recorder startRecording start_record_count=0 break");
                                break;
                            }
                        }
                        // Still stopped after three tries: 923011 goes to the listener and the
                        // finally block releases the recorder and clears running.
                        if (AudioRecord.RECORDSTATE_STOPPED == recorder.getRecordingState()) {
                            int linenum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                            LoggerHelper.warn(null, className + "." + methodName + "(" + fileName + ":"
                                    + linenum + ")" + " recorder's state illegal, record cannot continue.");
                            onRecordListener.onError(923011, ErrorCode.getErrorMsg(923011, 2));
                            return;
                        }
                        int linenum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                        LoggerHelper.warn(null, className + "." + methodName + "(" + fileName + ":"
                                + linenum + ")" + " recorder start.");
                        int cnt = 0;
                        Log.d("sdk2_record", "recorder running " + running);
                        // running is only checked between reads, so a read in progress completes
                        // before the loop ends.
                        while (running) {
                            cnt ++;
                            Log.d("sdk2_record", "recorder running ===" + cnt);
                            if (cnt % 500 == 0) {
                                if (AIConfig.getInstance().isAndroidDebug()) {
                                    Log.i(TAG, "recorder reading pcm...");
                                }
                            }
                            int len = recorder.read(buffer, 0, buffer.length);//读取麦克风硬件数据
                            Log.d("sdk2_record", "recorder read " + len);
                            // Zero or negative results from read are skipped without ending the
                            // loop.
                            if (len > 0) {
                                // The MP3 writer gets the shared short buffer with the sample
                                // count, while the WAV writer gets a byte copy; the copy sized to
                                // len keeps the listener and the volume from seeing samples past
                                // len.
                                if (AIConfig.getInstance().isAudioFormatMp3()) {
                                    lameThread.addTask(buffer, len);
                                }
                                short[] audioData = new short[len];
                                System.arraycopy(buffer, 0, audioData, 0, len);
                                byte[] data = NumberUtil.shorts2bytes(audioData);
                                if (!AIConfig.getInstance().isAudioFormatMp3()) {
                                    audioThread.addTask(data, data.length);
                                }
                                //返回录音数据
                                onRecordListener.callback(data, 0, data.length);
                                // 实时计算当前的音量（能量）
                                long sumVolume = 0;
                                // Squares are summed in a long because three full-scale squares
                                // already exceed the int range; the +1 keeps log10 finite on
                                // silence. Example: 1600 samples of amplitude 1000 sum to 1.6e9,
                                // log10 about 9.204, reported as about 92.04; silence gives 0.
                                for (int i = 0; i < audioData.length; i++) {
                                    sumVolume += ((long) audioData[i] * audioData[i]);
                                }
                                double volume = Math.log10(sumVolume + 1);
                                volume = volume * 10;
                                onRecordListener.onRealTimeVolume(volume);
                            }
                        }
                        // The latch exists only when stop() ran with synchronizedStop on.
                        if (isSynchronizedStop() && null != countDownLatch) {
                            countDownLatch.countDown();
                        }
                        // Stops the device only if it is not already stopped, then detaches the
                        // listener so no further periodic notifications reach the writer.
                        if (recorder != null && AudioRecord.RECORDSTATE_STOPPED != recorder.getRecordingState()) {
                            Log.d(TAG, "recorder stopped");
                            recorder.stop();
                            int linenum1 = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                            LoggerHelper.warn(null, className + "." + methodName + "(" + fileName + ":"
                                    + linenum1 + ")" + " recorder stopped.");
                        }
                        if (null != recorder) {
                            recorder.setRecordPositionUpdateListener(null, null);
                        }
                        // For AudioThread, PROCESS_STOP drains the queued blocks, patches a WAV
                        // header, closes the file and quits its looper, so the join below can
                        // return.
                        if (AIConfig.getInstance().isAudioFormatMp3()) {
                            Message.obtain(lameThread.getHandler(), AudioThread.PROCESS_STOP).sendToTarget();
                        } else {
                            Message.obtain(audioThread.getHandler(), AudioThread.PROCESS_STOP).sendToTarget();
                        }
                        // the file is whole once the writer has drained its blocks and quit, which stop() waits for
                        (AIConfig.getInstance().isAudioFormatMp3() ? lameThread : audioThread).join();
                    } catch (IllegalStateException | InterruptedException e) {
                        Log.e(TAG, "error", e);
                        int linenum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                        LoggerHelper.warn(null, className + "." + methodName + "(" + fileName + ":"
                                + linenum + ")" + " recorder stop failed, recorder state illegal.");
                        e.printStackTrace();
                    } finally {
                        Log.d(TAG, "recorder release");
                        int linenum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
                        LoggerHelper.warn(null, className + "." + methodName + "(" + fileName + ":"
                                + linenum + ")" + " recorder release.");
                        // Runs on every exit from the try block, including the return after failed
                        // startRecording attempts, so recorder is null and running false
                        // afterwards.
                        if (null != recorder) {
                            recorder.release();
                            recorder = null;
                        }
                        running = false;
                    }
                }
            });
            thread.start();

            // Yields for at most Short.MAX_VALUE = 32767 passes while running is unset, or set but
            // the recorder not yet recording. It also exits when stop() sets isInterrupted or the
            // read thread nulls recorder; current takes one snapshot per pass because that thread
            // may clear the field.
            int count = Short.MAX_VALUE;
            AudioRecord current;
            while (!running || (current = recorder) != null && current.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                Log.d("sdk2_record", "recorder thread yield!!! yield-" + count);
                if (isInterrupted) {
                    break;
                }
                if (count == 0) {
                    break;
                }
                Thread.yield();
                count--;
            }
            // 0 only if the recorder still exists and is recording when the spin ends; -1
            // otherwise, while the read thread may still be working.
            int ret = -1;
            current = recorder;
            if (current != null) {
                if (current.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    ret = 0;
                }
                Log.d(TAG, "recorder start return " + ret);
            }
            return ret;
        }
        // Reached after three failed initializations: leftovers are released and 923010 goes to
        // the listener.
        int linenum = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String namecla = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String namefile = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String namemethods = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.warn(null, namecla + "." + namemethods + "(" + namefile + ":"
                + linenum + ")" + " recorder state not initialized, record cannot continue.");
        releaseRecorder();
        onRecordListener.onError(923010, ErrorCode.getErrorMsg(923010, 2));
        return -1;
    }

    /**
     * 停止录音线程
     */
    @Override
    public int stop() {
        int lineNumber = Thread.currentThread().getStackTrace()[medStackIndex].getLineNumber();
        String className = Thread.currentThread().getStackTrace()[medStackIndex].getClassName();
        String fileName = Thread.currentThread().getStackTrace()[medStackIndex].getFileName();
        String methodName = Thread.currentThread().getStackTrace()[medStackIndex].getMethodName();
        LoggerHelper.info(null, className + "." + methodName + "(" + fileName + ":" + lineNumber
                + ")" + " " + methodName + " invokes.");
        // onStop fires and isInterrupted is set even when nothing is running; the flag stays set
        // until reset().
        if (null != onRecordStateListener) {
            onRecordStateListener.onStop();
        }
        isInterrupted = true;
        if (isRunning()) {//录音
            try {
                // The latch must exist before running is cleared, since the read thread checks it
                // once right after its loop ends.
                if (isSynchronizedStop()) {//开启录音机停止，同步等待录音完全停止之后在返回
                    //当等待录音即时结束的时候，就不在读取录音数据
                    countDownLatch = new CountDownLatch(1);
                }
                running = false;
                // Waits for the recording thread to stop, release the recorder and see the file
                // written whole. The await after it is then bounded to 1000 ms.
                thread.join();
                if (synchronizedStop) {//当等待录音即时结束的时候，就不在读取录音数据
                    countDownLatch.await(1000, TimeUnit.MILLISECONDS);
                }
                return 0;
            } catch (Exception e) {
                // Any exception, such as an interrupted join, gives -1.
                return -1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Releases a leftover or failed recorder and sends PROCESS_STOP to the file writer's handler.
     */
    private void releaseRecorder() {
        // Does nothing when recorder is null. The writer is chosen by the current format setting,
        // and its getHandler blocks until that writer's looper is ready.
        if (null != recorder) {
            recorder.setRecordPositionUpdateListener(null, null);
            Message.obtain(AIConfig.getInstance().isAudioFormatMp3() ? lameThread.getHandler() : audioThread.getHandler(), AudioThread.PROCESS_STOP).sendToTarget();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 阻止克隆
     */
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        // Always throws, so no copy can share the recorder, buffer and threads.
        throw new CloneNotSupportedException();
    }
}
