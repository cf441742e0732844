/*
 * Answers whether the device has a connected or available network and what kind it is. Each call
 * asks the ConnectivityManager for the active network again, so a change between calls is seen.
 * Each getInstacne call builds a new object.
 */
package com.game.count.platform.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network, read anew at each call.
 */
public class NetInfoParams {
	private ConnectivityManager connectivityManager;

	private NetInfoParams(Context context) {
		connectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static NetInfoParams getInstacne(Context context) {
		return new NetInfoParams(context);
	}

	/**
	 * The result is null when no network is active, and each public method checks for that,
	 * answering false or "".
	 */
	private NetworkInfo getActive() {
		return connectivityManager.getActiveNetworkInfo();
	}

	public boolean isConnected() {
		NetworkInfo info = getActive();
		return info != null && info.isConnected();
	}

	public boolean isAvailable() {
		NetworkInfo info = getActive();
		return info != null && info.isAvailable();
	}

	/** "WIFI", "MOBILE"…, or "" without a network. */
	public String getTypeName() {
		NetworkInfo info = getActive();
		return info == null ? "" : info.getTypeName();
	}
}
