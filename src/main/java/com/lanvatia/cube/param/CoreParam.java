package com.lanvatia.cube.param;

import org.json.JSONException;

/**
 * 引擎参数
 */
public abstract class CoreParam {

	protected final boolean online;

	protected CoreParam(boolean online) {
		this.online = online;
	}

	/**
	 * @return true 云端引擎；false 本地引擎
	 */
	public boolean isOnline() {
		return online;
	}

	/**
	 * @return 引擎创建配置 JSON
	 */
	public abstract String getCoreCreateParams() throws JSONException;
}
