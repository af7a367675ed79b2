/*
 * Writes recorded audio to a file on its own Looper thread. The constructor opens the file,
 * writing a 44-byte WAV header with zeroed sizes when the WAV setting is on. Producers queue byte
 * blocks with addTask; each AudioRecord periodic notification, delivered through this thread's
 * handler, writes one block. A PROCESS_STOP message drains the rest, patches the header sizes,
 * closes the file and quits the looper so the thread ends. getHandler waits until run() has built
 * the handler, so start() must come before it.
 */
package com.lanvatia.media;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvatia.AIConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 用于落盘存储实时录制的音频
 */
public final class AudioThread extends Thread implements AudioRecord.OnRecordPositionUpdateListener {

    /**
     * Handled by WavHandler; AIRecorder sends the same code to the LameThread handler too.
     */
    public static final int PROCESS_STOP = 1;
    private WavHandler wavHandler;
    /**
     * Released by run() once wavHandler exists; getHandler waits on it.
     */
    private CountDownLatch handlerLatch = new CountDownLatch(1);
    /**
     * Filled by addTask on the recording thread and emptied by save on this thread, hence the
     * synchronized list.
     */
    private List<Block> blocks = Collections.synchronizedList(new ArrayList<Block>());
    private RandomAccessFile randomAccessFile;

    public AudioThread(File file, int numChannels, int sampleBits, int sampleRate) throws FileNotFoundException {
        // With a null file nothing is opened and randomAccessFile stays null.
        if (file == null)
            return;
        File folder = file.getParentFile();
        // Missing parent folders are created; a failure here, like an IOException from fopen,
        // surfaces as FileNotFoundException, the type AIRecorder.initRecorder catches.
        if (!folder.exists()) {
            boolean success = folder.mkdirs();
            if (!success) {
                throw new FileNotFoundException();
            }
        }
        try {
            randomAccessFile = fopen(file, numChannels, sampleBits, sampleRate);
        } catch (IOException e) {
            FileNotFoundException fnf = new FileNotFoundException(e.getMessage());
            fnf.initCause(e);
            throw fnf;
        }
    }

    /**
     * 准备扩展名为.wav的音频文件
     *
     * @param file        录音临时文件
     * @param numChannels 声道数
     * @param sampleBits  采样位深
     * @param sampleRate  采样率
     * @return 可写的文件句柄
     * @throws IOException 可能会有的异常
     */
    private RandomAccessFile fopen(File file, int numChannels, int sampleBits, int sampleRate) throws IOException {
        // Mode "rw" creates the file when it does not exist.
        RandomAccessFile wavRaf = new RandomAccessFile(file, "rw");
        // The header is 44 bytes, putting the size fields at offsets 4 and 40 for fclose.
        // RandomAccessFile writes big-endian, so reverseBytes gives the little-endian values WAV
        // uses; with 16000 Hz, 1 channel and 16 bits, byte rate is 32000 and block align 2.
        if (AIConfig.getInstance().isAudioFormatWav()) {
            wavRaf.writeBytes("RIFF");
            wavRaf.writeInt(0);
            wavRaf.writeBytes("WAVE");
            wavRaf.writeBytes("fmt ");
            wavRaf.writeInt(Integer.reverseBytes(16));
            //audio format:PCM
            wavRaf.writeShort(Short.reverseBytes((short) 1));
            //audio channels
            wavRaf.writeShort(Short.reverseBytes((short) numChannels));
            //sample rate
            wavRaf.writeInt(Integer.reverseBytes(sampleRate));
            //byte rate
            wavRaf.writeInt(Integer.reverseBytes(sampleRate * numChannels * sampleBits / 8));
            //block align
            wavRaf.writeShort(Short.reverseBytes((short) (numChannels * sampleBits / 8)));
            //bits per sample
            wavRaf.writeShort(Short.reverseBytes((short) sampleBits));
            wavRaf.writeBytes("data");
            //data chunk size not known yet, write 0
            wavRaf.writeInt(0);
        }
        return wavRaf;
    }

    /**
     * 更新所写音频的头部
     *
     * @param wavRaf 可写的文件句柄
     * @throws IOException 可能得到的异常
     */
    private void fclose(RandomAccessFile wavRaf) throws IOException {
        try {
            //file length
            wavRaf.seek(4);
            // Example: one second of audio is 32000 data bytes and a 32044-byte file, so the RIFF
            // size is 32036 and the data size 32000.
            wavRaf.writeInt(Integer.reverseBytes((int) (wavRaf.length() - 8)));
            //data chunk size
            wavRaf.seek(40);
            wavRaf.writeInt(Integer.reverseBytes((int) (wavRaf.length() - 44)));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            wavRaf.close();
        }
    }

    /**
     * 获取用于向录音线程写入数据的句柄
     *
     * @return 录音线程所包含的句柄
     */
    public Handler getHandler() {
        try {
            // If interrupted while waiting, wavHandler may still be null.
            handlerLatch.await();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        return wavHandler;
    }

    /**
     * 启动消息循环
     */
    @Override
    public void run() {
        // The handler binds to this thread's looper, so its messages and the recorder's periodic
        // notifications run here.
        Looper.prepare();
        wavHandler = new WavHandler(this);
        handlerLatch.countDown();
        Looper.loop();
    }

    /**
     * 用于向录音线程中添加写文件任务数据
     *
     * @param data 数据区
     * @param size 待写入文件的大小
     */
    public void addTask(byte[] data, int size) {
        blocks.add(new Block(data, size));
    }

    private class Block {
        private byte[] buffer;
        private int size;

        public Block(byte[] buffer, int size) {
            // Cloned so the caller may reuse or change its array after addTask returns.
            this.buffer = buffer.clone();
            this.size = size;
        }

        public byte[] getData() {
            return buffer;
        }

        public int getSize() {
            return size;
        }
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    /**
     * 达到设置的录音通知周期：处理一次数据落盘操作
     *
     * @param recorder 录音器监听
     */
    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        // Each notification writes at most one block, so blocks can build up; PROCESS_STOP drains
        // what remains.
        save();
    }

    /**
     * 若录音达到监听间隔时间，则将录音临时文件暂存的数据写入磁盘中
     *
     * @return 当前录音文件临时集合的size
     */
    private int save() {
        // Oldest block first; a failed write is printed and that block is dropped. Returns the
        // blocks still queued, or 0 when the queue is empty.
        if (blocks.size() > 0) {
            Block block = blocks.remove(0);
            byte[] buf = block.getData();
            int size = block.getSize();
            try {
                randomAccessFile.write(buf, 0, size);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return blocks.size();
        }
        return 0;
    }

    static class WavHandler extends Handler {
        SoftReference<AudioThread> audioThread;

        public WavHandler(AudioThread audioThread) {
            this.audioThread = new SoftReference<AudioThread>(audioThread);
        }

        /**
         * 被触发执行handleMessage代表录音器录音结束，音频文件文件生成完毕
         * @param msg 消息对象
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROCESS_STOP) {
                AudioThread lThread = audioThread.get();
                // Writes every queued block, drops other pending messages, finishes the file, then
                // quits the looper, which ends run() and the thread.
                while (lThread.save() > 0) {//循环录音落盘
                }
                removeCallbacksAndMessages(null);
                lThread.flushAndRelease();
                getLooper().quit();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 刷新写入磁盘并释放文件和句柄
     */
    private void flushAndRelease() {
        // fclose already closes the file; the close below repeats it, which RandomAccessFile
        // allows, and nulls the field. The finally block retries only when that close threw.
        if (AIConfig.getInstance().isAudioFormatWav()) {
            try {
                fclose(randomAccessFile);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        try {
            randomAccessFile.close();
            randomAccessFile = null;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (null != randomAccessFile) {
                try {
                    randomAccessFile.close();
                    randomAccessFile = null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
