/*
 * Converts 16-bit samples to little-endian bytes, low byte first; for example, 0x1234 becomes 0x34
 * then 0x12.
 */
package com.lanvatia.cube.util;

/**
 * 数值转换工具
 */
public class NumberUtil {

	/**
	 * @return 小端序的 16 位 PCM 字节
	 */
	public static byte[] shorts2bytes(short[] shorts) {
		byte[] bytes = new byte[shorts.length * 2];
		for (int i = 0; i < shorts.length; i++) {
			bytes[2 * i] = (byte) shorts[i];
			bytes[2 * i + 1] = (byte) (shorts[i] >> 8);
		}
		return bytes;
	}
}
