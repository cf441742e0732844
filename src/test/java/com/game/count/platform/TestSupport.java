package com.game.count.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.platform.push.PushService;

import java.lang.reflect.Field;
import java.util.List;
import java.security.Permission;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInHttpServer;

/**
 * Helpers for the tests and the starts: waiting for request tasks, fresh singletons, and
 * System.exit turned into an exception.
 */
public class TestSupport {

	/**
	 * Waits until every AsyncTask queued so far has run its background step, then runs their
	 * onPostExecute on the main looper.
	 */
	public static void drain() throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this runnable runs only after
		// every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
		// The limit turns a request that never ends into a failure instead of a test that hangs.
		if (!latch.await(30, TimeUnit.SECONDS)) {
			throw new AssertionError("tasks did not finish");
		}
		// onPostExecute is posted to the main looper, which Robolectric runs only when it is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops the singleton's timer and drops the singleton, so the next getInstance is new. */
	public static void resetPlatform() throws Exception {
		// The timer is cancelled before the instance is dropped; otherwise it would keep replaying
		// rows into later tests.
		Timer timer = (Timer) field(GameCountPlatform.class, "sendTimer").get(GameCountPlatform.getInstance());
		if (timer != null) {
			timer.cancel();
		}
		// m_instance is static, so the receiver is null.
		field(GameCountPlatform.class, "m_instance").set(null, null);
	}

	public static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Drops the SDK's dispatcher and wrapper singletons and the messages sent to native. */
	public static void resetSdk() throws Exception {
		field(newsdk.base.SDKFactory.class, "sdk").set(null, null);
		field(newsdk.base.SDKWrapper.class, "instance").set(null, null);
		newsdk.easyndk.AndroidNDKHelper.sent.clear();
		field(newsdk.base.BaseSdk.class, "pushService").set(null, null);
		// A handler set earlier in the test would otherwise outlive it.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Until untrapExit, System.exit throws a SecurityException that names it. */
	public static void trapExit() {
		// Every other permission is allowed, so only System.exit becomes an exception.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
	}

	public static void untrapExit() {
		System.setSecurityManager(null);
	}

	/** Binding the push service fails, as on a device that has none. */
	public static void withoutPushService() {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).declareActionUnbindable("com.platform.pushservice");
	}

	/** Presses the button with that text on the dialog on top, then runs the main looper. */
	public static void click(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A latest dialog that is no longer showing counts as no dialog.
		Button button = dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
		if (button == null) {
			throw new AssertionError("no button " + text + " on top");
		}
		button.performClick();
		// Runs what the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Button find(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Makes a connected, available network of that kind the active one. */
	public static void useNetwork(int type, int subtype, String typeName, String subtypeName) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
				NetworkInfo.State.CONNECTED);
		// NetworkInfo has no public setter for these names, so the fields are set directly;
		// NetInfoParams.getTypeName reads mTypeName.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/**
	 * Binding the push service's action connects to the real PushService, created here: Robolectric
	 * plays the host's part. Destroy it through the controller.
	 */
	public static ServiceController<PushService> bindPushService() {
		ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create();
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		// Every bindService to that component gets this binder from onBind.
		shadowOf((Application) context).setComponentNameAndServiceForBindService(
				new ComponentName(context, PushService.class), controller.get().onBind(new Intent()));
		return controller;
	}

	/** Presses the button with that text on the dialog on top, which must end the process. */
	public static void clickEndingTheProcess(String text) {
		// Trapped only for this click; untrapExit in finally lets later code exit normally.
		trapExit();
		try {
			click(text);
			throw new AssertionError("the process did not end");
		} catch (SecurityException e) {
			// Only exit status 0 passes. Any other status, or any other SecurityException, is
			// thrown on.
			if (!e.getMessage().equals("System.exit(0)")) {
				throw e;
			}
		} finally {
			untrapExit();
		}
	}

	/** Waits for the first request on that path. */
	public static StandInHttpServer.Request awaitRequest(StandInHttpServer server, String path) throws Exception {
		// Polls every 50 ms for up to 5 s.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			// Scans a snapshot, since the server may add requests meanwhile.
			for (StandInHttpServer.Request request : server.received.toArray(new StandInHttpServer.Request[0])) {
				if (request.path.equals(path)) {
					return request;
				}
			}
		}
		throw new AssertionError("nothing received on " + path);
	}

	/** A call from the game's native side through AndroidNDKHelper; then runs the main looper. */
	public static Object callNative(String method, String json) throws Exception {
		// The call runs on the test thread, and idling the looper then runs what it posted to the
		// main looper.
		Object result = newsdk.easyndk.AndroidNDKHelper.callFromNative(method, new org.json.JSONObject(json));
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/** The parameters of the last message sent to the native side. */
	public static org.json.JSONObject lastToNative() {
		List<newsdk.easyndk.AndroidNDKHelper.Message> sent = newsdk.easyndk.AndroidNDKHelper.sent;
		// Throws IndexOutOfBoundsException when nothing has been sent yet.
		return sent.get(sent.size() - 1).parameters;
	}
}
