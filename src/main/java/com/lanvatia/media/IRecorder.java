package com.lanvatia.media;

import java.io.File;

/**
 * 录音器
 */
public interface IRecorder {

	boolean isSynchronizedStop();

	void setSynchronizedStop(boolean synchronizedStop);

	void setOnRecordStateListener(OnRecordStateListener onRecordStateListener);

	boolean isRunning();

	/**
	 * 清除上次 stop() 留下的中断状态，每次 start() 前调用
	 */
	void reset();

	/**
	 * @param file     音频文件
	 * @param listener 音频数据监听
	 * @return 0 成功，-1 失败
	 */
	int start(File file, OnRecordListener listener);

	int stop();
}
