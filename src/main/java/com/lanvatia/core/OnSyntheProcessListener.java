/*
 * Callback for speech synthesis that reports only errors, each as a code plus its message.
 */
package com.lanvatia.core;

import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * 合成过程监听
 */
public interface OnSyntheProcessListener {

	void onError(int code, ErrorCode.ErrorMsg errorMsg);
}
