/*
 * Thread with its own Looper that encodes queued PCM blocks to mp3 and writes them to a file. The
 * recording side queues copies of sample buffers through addTask. Each periodic AudioRecord
 * notification encodes one queued block. A PROCESS_STOP message sent to getHandler() drains the
 * rest, flushes and closes the encoder and file, and then quits the Looper. The encoder comes from
 * LameProxy.current() on first use and is kept afterwards.
 */
package com.lanvatia.lame;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvatia.media.AudioThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 把实时录制的 PCM 编码为 mp3 并落盘(LAME 由 {@link LameProxy} 提供)
 */
public final class LameThread extends Thread implements AudioRecord.OnRecordPositionUpdateListener {

	private final FileOutputStream os;
	private final byte[] mp3Buffer;
	/**
	 * Synchronized because blocks are added by the recording side and removed by the encoding
	 * side.
	 */
	private final List<short[]> blocks = Collections.synchronizedList(new ArrayList<short[]>());
	/**
	 * Counted down once the handler exists, so getHandler() waits until run() has prepared the
	 * Looper.
	 */
	private final CountDownLatch handlerLatch = new CountDownLatch(1);
	private Handler handler;
	/**
	 * volatile so that the encoder chosen in addTask is seen by whichever thread encodes or
	 * finishes.
	 */
	private volatile Object encoder;

	/**
	 * @param file    mp3 文件
	 * @param bufSize 每次读取的最大采样数
	 */
	public LameThread(File file, int bufSize) throws FileNotFoundException {
		File folder = file.getParentFile();
		// A missing parent directory is created, and failure to create it is thrown as
		// FileNotFoundException.
		if (!folder.exists() && !folder.mkdirs()) {
			throw new FileNotFoundException(folder.getAbsolutePath());
		}
		os = new FileOutputStream(file);
		// Output room for one encode call. For example, bufSize 1024 gives (int)(7200 +
		// 1024·2·1.25) = 9760 bytes.
		mp3Buffer = new byte[(int) (7200 + bufSize * 2 * 1.25)];
	}

	public Handler getHandler() {
		try {
			// If the wait is interrupted, the handler returned may still be null.
			handlerLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == AudioThread.PROCESS_STOP) {
					// encode() returns the count left after taking one block, so the loop stops
					// right after the last block is written.
					while (encode() > 0) {
					}
					// Pending messages are dropped before the file is closed and the Looper quits.
					removeCallbacksAndMessages(null);
					finish();
					getLooper().quit();
				}
			}
		};
		handlerLatch.countDown();
		Looper.loop();
	}

	/**
	 * 添加待编码数据(复制，调用方会复用 buffer)
	 */
	public void addTask(short[] buffer, int size) {
		// The encoder is bound on the first added block, while recording is under way, rather than
		// at stop.
		getEncoder();
		short[] copy = new short[size];
		System.arraycopy(buffer, 0, copy, 0, size);
		blocks.add(copy);
	}

	@Override
	public void onMarkerReached(AudioRecord recorder) {
	}

	@Override
	public void onPeriodicNotification(AudioRecord recorder) {
		encode();
	}

	/**
	 * @return 剩余待编码块数
	 */
	private int encode() {
		if (blocks.isEmpty()) {
			return 0;
		}
		short[] block = blocks.remove(0);
		// The same block is passed as both channel arguments.
		int n = LameProxy.encode(getEncoder(), block, block, block.length, mp3Buffer);
		try {
			os.write(mp3Buffer, 0, n);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A return of zero tells the stop loop that the queue is drained.
		return blocks.size();
	}

	/**
	 * @return 本次录音的编码器：录音中取得，未录到数据时为当前编码器
	 */
	private Object getEncoder() {
		if (encoder == null) {
			encoder = LameProxy.current();
		}
		return encoder;
	}

	private void finish() {
		try {
			// The final frames are written after all blocks. The encoder and stream are closed in
			// finally, even if the write fails.
			int n = LameProxy.flush(getEncoder(), mp3Buffer);
			os.write(mp3Buffer, 0, n);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			LameProxy.close(getEncoder());
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
