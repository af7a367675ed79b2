package com.lanvatia.media;

import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * 回放监听
 */
public interface OnReplayListener {

	/**
	 * @param duration 音频时长(ms)
	 */
	void onBeforeReplay(long duration);

	/**
	 * @param code 0 播放完成
	 */
	void onAfterReplay(int code);

	void onError(int code, ErrorCode.ErrorMsg errorMsg);
}
