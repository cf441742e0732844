package com.game.count.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Ids of this device: one UUID made on first use and kept for the install, and the IMEI.
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";
	private static UUID uuid;

	/**
	 * Synchronized so that two first calls cannot each make and store a different UUID.
	 */
	public static synchronized UUID getUUID(Context context) {
		if (uuid == null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				// commit writes before returning, so the id is on disk before it is used. Clearing
				// the app's data makes a new id.
				prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
			}
			uuid = UUID.fromString(id);
		}
		return uuid;
	}

	/** "" where the device has no IMEI or does not give it. */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei == null ? "" : imei;
	}
}
