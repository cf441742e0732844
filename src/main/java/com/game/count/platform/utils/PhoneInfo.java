/*
 * Reports device facts for analytics. The model and the OS release come from Build constants, the
 * SIM operator from the TelephonyManager, and the screen size in pixels from the given Activity's
 * default display. Each getInstance call builds a new object that keeps only the application
 * context.
 */
package com.game.count.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Model, system release, operator and screen size of this device.
 */
public class PhoneInfo {
	private Context context;

	private PhoneInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PhoneInfo getInstance(Context context) {
		return new PhoneInfo(context);
	}

	public String getPhoneType() {
		return Build.MODEL;
	}

	public String getRelease() {
		return Build.VERSION.RELEASE;
	}

	/** The SIM's operator name, "" without a SIM. */
	public String getProvidersName() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm.getSimOperatorName();
		return name == null ? "" : name;
	}

	public String getHight(Activity activity) {
		return String.valueOf(getMetrics(activity).heightPixels);
	}

	public String getWidth(Activity activity) {
		return String.valueOf(getMetrics(activity).widthPixels);
	}

	/**
	 * A fresh DisplayMetrics is filled on each call, so height and width are read separately and
	 * can disagree if the screen rotates between the two calls.
	 */
	private DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
