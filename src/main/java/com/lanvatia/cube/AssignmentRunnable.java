/*
 * Base Runnable that binds itself to an Assignment when constructed, so the assignment's finish()
 * can call poll() back. poll() does nothing unless a subclass overrides it.
 */
package com.lanvatia.cube;

import com.lanvatia.core.Engine;

/**
 * 执行一个 {@link Assignment} 的任务；任务结束(Assignment.finish())时调用 {@link #poll()} 释放任务队列
 */
public abstract class AssignmentRunnable implements Runnable {

	private final Assignment assignment;
	private final Engine engine;

	public AssignmentRunnable(Assignment assignment, Engine engine) {
		this.assignment = assignment;
		this.engine = engine;
		// Registers this runnable with the assignment; before this, finish() has no runnable to
		// poll.
		assignment.setRunnable(this);
	}

	public AssignmentRunnable(Assignment assignment) {
		this(assignment, null);
	}

	public Assignment getAssignment() {
		return assignment;
	}

	public Engine getEngine() {
		return engine;
	}

	/**
	 * 释放任务队列
	 */
	public void poll() {
	}
}
