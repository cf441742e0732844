package com.game.count.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Helpers for the tests and the starts: waiting for request tasks, a fresh analytics singleton. */
public class TestSupport {

	/**
	 * Waits until every AsyncTask queued so far has run its background step, then runs their
	 * onPostExecute on the main looper.
	 */
	public static void drain() throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
		if (!latch.await(30, TimeUnit.SECONDS)) {
			throw new AssertionError("tasks did not finish");
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops the singleton's timer and drops the singleton, so the next getInstance is new. */
	public static void resetPlatform() throws Exception {
		Timer timer = (Timer) field(GameCountPlatform.class, "sendTimer").get(GameCountPlatform.getInstance());
		if (timer != null) {
			timer.cancel();
		}
		field(GameCountPlatform.class, "m_instance").set(null, null);
	}

	public static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
