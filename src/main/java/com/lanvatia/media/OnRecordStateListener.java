/*
 * Notified when a recorder begins and when it is stopped.
 */
package com.lanvatia.media;

/**
 * 录音开始、停止监听
 */
public interface OnRecordStateListener {

	void onStart();

	void onStop();
}
