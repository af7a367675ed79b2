/*
 * Receives an activation failure as a code plus its error message.
 */
package com.lanvatia.core;

import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * 激活回调
 */
public interface ActivationCallback {

	void onError(int code, ErrorCode.ErrorMsg errorMsg);
}
