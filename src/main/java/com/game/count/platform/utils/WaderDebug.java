package com.game.count.platform.utils;

import android.util.Log;

/**
 * Debug output of the SDK; silent until debug mode is switched on.
 */
public class WaderDebug {
	private static boolean isDebugMode = false;

	/**
	 * Applies to every caller in the process; each method checks it on every call.
	 */
	public static void setIsDebugMode(boolean debug) {
		isDebugMode = debug;
	}

	/** Prints to standard output. */
	public static void sys(String tag, String msg) {
		if (isDebugMode) {
			// Unlike d, i and e, this writes to System.out, which the tests capture.
			System.out.println(tag + ": " + msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isDebugMode) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebugMode) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebugMode) {
			Log.e(tag, msg);
		}
	}
}
