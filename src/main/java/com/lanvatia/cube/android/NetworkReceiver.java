/*
 * Broadcast receiver that maps the active network to WIFI, MOBILE or UNKNOWN and passes the result
 * to the single registered listener.
 */
package com.lanvatia.cube.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化广播接收器
 */
public class NetworkReceiver extends BroadcastReceiver {

	public enum NetState {
		UNKNOWN, WIFI, MOBILE
	}

	public interface OnNetworkChangeListener {
		void onNetwork(NetState netState);
	}

	private OnNetworkChangeListener onNetworkChangeListener;

	public void setOnNetworkChangeListener(OnNetworkChangeListener listener) {
		this.onNetworkChangeListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without a listener the broadcast is ignored, and the connectivity query is skipped.
		if (onNetworkChangeListener == null) {
			return;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or any network type other than Wi-Fi or mobile, is reported as
		// UNKNOWN.
		NetState state = NetState.UNKNOWN;
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			state = NetState.WIFI;
		} else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			state = NetState.MOBILE;
		}
		// Called on every broadcast, even when the state matches the one reported last time.
		onNetworkChangeListener.onNetwork(state);
	}
}
