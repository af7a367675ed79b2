/*
 * The four kinds of task that an Assignment can carry.
 */
package com.lanvatia.cube;

/**
 * 任务类型：评测、重试、回放、合成
 */
public enum AssignType {
	score, redo, play, syn
}
