package org.go3k.utilities;

import android.app.Activity;

/**
 * STAND-IN, not the real thing: the engine's web view helper. It keeps the game activity.
 */
public class ZYWebView {
	private static Activity activity;

	public static void setActivity(Activity activity) {
		ZYWebView.activity = activity;
	}
}
