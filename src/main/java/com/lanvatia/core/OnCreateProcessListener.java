package com.lanvatia.core;

import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * 引擎创建监听
 */
public interface OnCreateProcessListener {

	void onError(int code, ErrorCode.ErrorMsg errorMsg);

	/**
	 * @param code   0 成功
	 * @param engine 创建的引擎
	 */
	void onCompletion(int code, Engine engine);
}
