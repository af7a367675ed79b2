/*
 * IRecorder that reads PCM from a file and hands it to the listener in 3200-byte blocks on the
 * calling thread, so start() blocks until the file ends or stop() is called. stop() only sets an
 * interrupted flag. That flag ends the read loop and makes later start() calls return -1 until
 * reset() clears it.
 */
package com.lanvatia.media;

import com.lanvatia.cube.util.constant.ErrorCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 以音频文件(16kHz 16bit 单声道 wav 或 pcm)为音频源的录音器：start() 读完文件后返回
 */
public final class FileRecorder implements IRecorder {

	/**
	 * 3200 bytes is 1600 16-bit samples, which is 100 ms at 16 kHz.
	 */
	private static final int BLOCK = 3200;// 100ms
	private boolean synchronizedStop;
	private OnRecordStateListener onRecordStateListener;
	private volatile boolean running;
	private volatile boolean interrupted;

	@Override
	public boolean isSynchronizedStop() {
		return synchronizedStop;
	}

	@Override
	public void setSynchronizedStop(boolean synchronizedStop) {
		this.synchronizedStop = synchronizedStop;
	}

	@Override
	public void setOnRecordStateListener(OnRecordStateListener onRecordStateListener) {
		this.onRecordStateListener = onRecordStateListener;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void reset() {
		interrupted = false;
	}

	/**
	 * @param file 源音频文件，以 RIFF 开头时跳过 44 字节的 wav 头
	 */
	@Override
	public int start(File file, OnRecordListener listener) {
		if (interrupted) {
			return -1;
		}
		running = true;
		if (onRecordStateListener != null) {
			onRecordStateListener.onStart();
		}
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[BLOCK];
			// Reads up to 44 bytes to test for a wav header. When they do not start with RIFF,
			// they are kept as audio.
			int n = in.read(buffer, 0, 44);
			if (n == 44 && new String(buffer, 0, 4, "US-ASCII").equals("RIFF")) {
				// Setting n to 0 drops the header, because the next read overwrites the buffer
				// from offset 0.
				n = 0;
			}
			// max turns the -1 of an empty file into 0; a short first read keeps the bytes it got.
			int total = Math.max(n, 0);
			// Reads fill the buffer from total up to BLOCK, so partial reads accumulate. For
			// example, 44 non-header bytes plus 3156 more complete one block.
			while (!interrupted && (n = in.read(buffer, total, BLOCK - total)) != -1) {
				total += n;
				if (total == BLOCK) {
					// Cloned because the same buffer is reused for the next block.
					listener.callback(buffer.clone(), 0, BLOCK);
					total = 0;
				}
			}
			// Sends the final partial block; for example, 5000 bytes of audio give one 3200-byte
			// block and then 1800 bytes.
			if (total > 0 && !interrupted) {
				listener.callback(buffer.clone(), 0, total);
			}
			return 0;
		} catch (IOException e) {
			// Any read failure is reported as code 923010.
			listener.onError(923010, ErrorCode.getErrorMsg(923010, 2));
			return -1;
		} finally {
			running = false;
		}
	}

	@Override
	public int stop() {
		if (onRecordStateListener != null) {
			onRecordStateListener.onStop();
		}
		// The flag is set after onStop; a start() that is still running sees it at its next loop
		// check.
		interrupted = true;
		return 0;
	}
}
