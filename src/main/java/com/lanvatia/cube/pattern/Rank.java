/*
 * Score scales. Each constant carries the int that is sent as rank in the launch JSON.
 */
package com.lanvatia.cube.pattern;

/**
 * 评分分制
 */
public enum Rank {
	rank100(100);

	private final int value;

	Rank(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
