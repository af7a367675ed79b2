/*
 * Holds one task's inputs (type, engine, launch parameters, start date, recording length) and the
 * listeners, recorder and record file attached to it. An AssignmentRunnable registers itself
 * through setRunnable when it is constructed. The first finish() then calls that runnable's
 * poll(), so the queue slot is released once. finish2() only sets the flag, so a later finish()
 * does not poll. The runnable and finished flag are read and written under this object's lock.
 */
package com.lanvatia.cube;

import com.lanvatia.core.Engine;
import com.lanvatia.core.OnLaunchProcessListener;
import com.lanvatia.core.OnSyntheProcessListener;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.media.IRecorder;
import com.lanvatia.media.OnReplayListener;

import java.util.Date;

/**
 * 一个核心任务(评测、重试、回放、合成)，占用 CoreService 的单任务队列直到 {@link #finish()}
 */
public class Assignment {

	private final AssignType type;
	private final Engine engine;
	private final CoreLaunchParam param;
	private final Date date;
	private final long duration;
	private OnLaunchProcessListener onLaunchProcessListener;
	private OnReplayListener onReplayListener;
	private OnSyntheProcessListener onSyntheProcessListener;
	private IRecorder recorder;
	/**
	 * volatile so that a record file set on one thread is seen by another thread that reads it
	 * without locking.
	 */
	private volatile RecordFile recordFile;
	private AssignmentRunnable runnable;
	private boolean prepared;
	private boolean finished;

	/**
	 * @param duration 录音时长(ms)，不大于 0 时直到停止
	 */
	public Assignment(AssignType type, Engine engine, CoreLaunchParam param, Date date, long duration) {
		this.type = type;
		this.engine = engine;
		this.param = param;
		this.date = date;
		this.duration = duration;
	}

	public Assignment(AssignType type, Engine engine, CoreLaunchParam param) {
		// The date is the current time, and Long.MAX_VALUE makes the recording length effectively
		// unlimited.
		this(type, engine, param, new Date(), Long.MAX_VALUE);
	}

	public Assignment(AssignType type, Date date, long duration) {
		// No engine or parameters, so toString prints coreType=null for these tasks.
		this(type, null, null, date, duration);
	}

	public void setOnLaunchProcessListener(OnLaunchProcessListener onLaunchProcessListener) {
		this.onLaunchProcessListener = onLaunchProcessListener;
	}

	public void setOnReplayListener(OnReplayListener onReplayListener) {
		this.onReplayListener = onReplayListener;
	}

	public void setOnSyntheProcessListener(OnSyntheProcessListener onSyntheProcessListener) {
		this.onSyntheProcessListener = onSyntheProcessListener;
	}

	public void setRecorder(IRecorder recorder) {
		this.recorder = recorder;
	}

	public long getDuration() {
		return duration;
	}

	public RecordFile getRecordFile() {
		return recordFile;
	}

	public void setRecordFile(RecordFile recordFile) {
		this.recordFile = recordFile;
	}

	/**
	 * Package-private and called from AssignmentRunnable's constructor.
	 */
	synchronized void setRunnable(AssignmentRunnable runnable) {
		this.runnable = runnable;
	}

	public synchronized void prepare() {
		prepared = true;
	}

	/**
	 * 结束任务并释放任务队列
	 */
	public void finish() {
		AssignmentRunnable toPoll;
		synchronized (this) {
			// The runnable is taken only on the first call. A repeated finish(), or one after
			// finish2(), yields null, so poll() never runs twice.
			toPoll = finished ? null : runnable;
			finished = true;
		}
		// poll() runs outside the lock, so this Assignment's monitor is not held while the queue
		// is released.
		if (toPoll != null) {
			toPoll.poll();
		}
	}

	/**
	 * 结束未进入队列的任务，不释放队列
	 */
	public synchronized void finish2() {
		finished = true;
	}

	@Override
	public String toString() {
		// date must be non-null here, while param may be null.
		return "Assignment{" + type + ", engine=" + engine + ", coreType=" + (param != null ? param.getCoreType() : null)
				+ ", date=" + date.getTime() + ", duration=" + duration + ", prepared=" + prepared + ", finished=" + finished + "}";
	}
}
