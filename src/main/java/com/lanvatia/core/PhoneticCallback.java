/*
 * Receives one word together with the pinyin produced for it.
 */
package com.lanvatia.core;

/**
 * 拼音转换回调
 */
public interface PhoneticCallback {

	void callback(String word, String pinyin);
}
