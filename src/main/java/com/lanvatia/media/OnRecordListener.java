package com.lanvatia.media;

import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * 录音数据监听
 */
public interface OnRecordListener {

	/**
	 * 录得一段 16kHz 16bit 单声道 PCM 数据
	 */
	void callback(byte[] data, int offset, int size);

	void onError(int code, ErrorCode.ErrorMsg errorMsg);

	void onRealTimeVolume(double volume);
}
