/*
 * Trims the text and splits it on runs of whitespace, so " a  b " gives 2 and blank text gives 0.
 */
package com.lanvatia.cube.util;

/**
 * 通用工具
 */
public class CommonUtil {

	/**
	 * @return 文本中以空白分隔的词数
	 */
	public static int getWordCount(String text) {
		String trimmed = text.trim();
		return trimmed.isEmpty() ? 0 : trimmed.split("\\s+").length;
	}
}
