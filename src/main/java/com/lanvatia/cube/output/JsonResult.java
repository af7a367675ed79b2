/*
 * Immutable wrapper around an engine JSON string; toString returns the string unchanged.
 */
package com.lanvatia.cube.output;

/**
 * 引擎返回的 JSON 结果
 */
public class JsonResult {

	private final String json;

	public JsonResult(String json) {
		this.json = json;
	}

	@Override
	public String toString() {
		return json;
	}
}
