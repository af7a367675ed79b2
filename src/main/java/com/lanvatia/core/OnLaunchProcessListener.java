package com.lanvatia.core;

import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * 评测过程监听
 */
public interface OnLaunchProcessListener {

	/** 音量结果(sound_intensity) */
	int TYPE_VOLUME = 3;
	/** 评测最终结果 */
	int TYPE_RESULT = 4;
	/** 重试(redo)的最终结果 */
	int TYPE_REDO_RESULT = 5;

	/**
	 * @param duration 录音时长(ms)
	 */
	void onBeforeLaunch(long duration);

	/**
	 * @param type       {@link #TYPE_VOLUME}、{@link #TYPE_RESULT} 或 {@link #TYPE_REDO_RESULT}
	 * @param result     引擎结果
	 * @param recordFile 录音文件，音量结果时为 null
	 */
	void onAfterLaunch(int type, JsonResult result, RecordFile recordFile);

	void onError(int code, ErrorCode.ErrorMsg errorMsg);

	void onRealTimeVolume(double volume);
}
