/*
 * IllegalArgumentException that also carries an ErrorCode message, so a caller can report a code
 * and its text together.
 */
package com.lanvatia.cube.crash;

import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * 非法参数异常，携带错误信息(可为 null)
 */
public class IllegalParameterException extends IllegalArgumentException {

	private final ErrorCode.ErrorMsg errorMsg;

	public IllegalParameterException(String message, ErrorCode.ErrorMsg errorMsg) {
		super(message);
		this.errorMsg = errorMsg;
	}

	public ErrorCode.ErrorMsg getErrorMsg() {
		return errorMsg;
	}
}
