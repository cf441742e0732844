/*
 * Acts as a script runner, not as an assertion-based test. It starts both servers, traps
 * System.exit, binds the push service, reports Wi-Fi and launches the activity, then runs one step
 * per script line and calls report after each step. The counters and snapshot fields let report
 * print only what is new since the previous report. The finally block releases everything even
 * when a step ends the run early.
 */
package newsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.game.count.platform.TestSupport;
import com.platform.push.PushService;
import com.platform.sdklib.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInHttpServer;
import standin.StandInPushServer;

/**
 * The start of the example game (README): runs ExampleGameActivity with the stand-ins and plays
 * the game's native side from the calls file named in -Dcalls, printing each message sent to
 * native, each toast, dialog, alarm, broadcast and started activity, and what the stand-ins received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameStart {
	/**
	 * Index into AndroidNDKHelper.sent, toast count, last showing dialog, window snapshot, seen
	 * notifications, heartbeat and broadcast indexes, seen alarms, and the time that alarm delays
	 * are measured from.
	 */
	private ActivityController<ExampleGameActivity> controller;
	private int messages;
	private int toasts;
	private Dialog dialog;
	private List<View> windows = new ArrayList<View>();
	private List<Notification> notifications = new ArrayList<Notification>();
	private int heartbeats;
	private int broadcasts;
	private List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
	private long stepStarted;
	private StandInPushServer pushServer;

	@Test
	public void run() throws Exception {
		// Without -Dcalls the run reads examples/sdk-calls.txt.
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "examples/sdk-calls.txt")),
				StandardCharsets.UTF_8);
		StandInHttpServer server = new StandInHttpServer().start();
		pushServer = new StandInPushServer().start();
		// While exit is trapped, a System.exit in a step surfaces as a SecurityException, which is
		// handled in the loop below.
		TestSupport.trapExit();
		ServiceController<PushService> push = null;
		try {
			// Setting this before the service binds lets alarms scheduled during start-up be timed
			// from the start.
			stepStarted = System.currentTimeMillis();
			push = TestSupport.bindPushService();
			TestSupport.useNetwork(ConnectivityManager.TYPE_WIFI, 0, "WIFI", "");
			// The device's launcher icon is the app's ic_launcher.
			Application application = RuntimeEnvironment.getApplication();
			shadowOf(application.getPackageManager()).setApplicationIcon(application.getPackageName(),
					application.getDrawable(R.drawable.ic_launcher));
			controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
			report();
			for (String line : lines) {
				line = line.trim();
				// Blank lines and lines starting with "#" are not steps.
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("== " + line);
				stepStarted = System.currentTimeMillis();
				try {
					step(line);
					report();
				} catch (AssertionError e) {
					System.out.println(e.getMessage());
				} catch (SecurityException e) {
					report();
					System.out.println("the game ended the process: " + e.getMessage());
					break;
				}
			}
			// Requests sent near the end have time to arrive before the list is printed.
			Thread.sleep(500);
			System.out.println("== the HTTP stand-in received:");
			for (StandInHttpServer.Request request : new ArrayList<StandInHttpServer.Request>(server.received)) {
				System.out.println(request);
			}
		} finally {
			if (push != null) {
				push.destroy();
			}
			pushServer.stop();
			TestSupport.untrapExit();
			TestSupport.resetSdk();
			server.stop();
		}
	}

	/**
	 * The first word selects the action and the rest is its argument: "click <label>", "pause",
	 * "resume", "push <uid> <text>", "wait <ms>", "back", or otherwise a native method name with
	 * optional JSON arguments, for example "getUuid" with no argument, which becomes "{}".
	 */
	private void step(String line) throws Exception {
		String[] parts = line.split("\\s+", 2);
		String word = parts[0];
		if (word.equals("click")) {
			TestSupport.click(parts[1]);
		} else if (word.equals("pause")) {
			controller.pause();
		} else if (word.equals("resume")) {
			controller.resume();
		} else if (word.equals("push")) {
			String[] push = parts[1].split("\\s+", 2);
			if (!pushServer.send(push[0], push[1])) {
				System.out.println("the push stand-in has no heartbeat of " + push[0]);
			}
		} else if (word.equals("wait")) {
			// Advances only the looper clock, so "wait 5000" makes anything due within five
			// seconds run at once.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(parts[1])));
		} else if (word.equals("back")) {
			// Only ACTION_DOWN is sent, and ExampleGameActivity.onKeyDown passes that on to the
			// SDK.
			controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			Object result;
			try {
				result = AndroidNDKHelper.callFromNative(word, new JSONObject(parts.length > 1 ? parts[1] : "{}"));
			} catch (ExecutionException e) {
				// What the method threw, such as the trapped System.exit, comes wrapped in its invocation.
				if (e.getCause().getCause() instanceof SecurityException) {
					throw (SecurityException) e.getCause().getCause();
				}
				throw e;
			}
			if (result != null) {
				System.out.println("returned: " + result);
			}
		}
	}

	/** Runs what is queued on the main looper, then prints what is new. */
	private void report() throws Exception {
		// Runs the queue, gives background threads 100 ms, then runs again so the work they posted
		// is done before printing.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		while (messages < AndroidNDKHelper.sent.size()) {
			System.out.println("to native: " + AndroidNDKHelper.sent.get(messages++));
		}
		// Only the latest toast's text is printed, so when two toasts appear in one step, only the
		// second is shown.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest != null && latest != dialog && latest.isShowing()) {
			System.out.println("dialog: " + texts(latest.getWindow().getDecorView(), new ArrayList<String>()));
		}
		// Forgetting a dismissed dialog means that showing it again prints it again.
		dialog = latest != null && latest.isShowing() ? latest : null;
		Application application = RuntimeEnvironment.getApplication();
		// Windows are compared with the previous snapshot in both directions to report additions
		// and removals.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(controller.get().getWindowManager())).getViews();
		for (View view : views) {
			if (!windows.contains(view)) {
				System.out.println("window added: " + describe(view));
			}
		}
		for (View view : windows) {
			if (!views.contains(view)) {
				System.out.println("window removed: " + describe(view));
			}
		}
		windows = new ArrayList<View>(views);
		NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			if (!notifications.contains(notification)) {
				notifications.add(notification);
				System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + ": "
						+ notification.extras.getString(Notification.EXTRA_TEXT));
			}
		}
		while (heartbeats < pushServer.received.size()) {
			System.out.println("push stand-in received: " + pushServer.received.get(heartbeats++));
		}
		AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			if (!alarms.contains(alarm)) {
				alarms.add(alarm);
				// The delay is measured from the start of the current step; for example, an alarm
				// set for 3000 ms past it prints "in 3000 ms", and the repeat interval is added
				// only when it is positive.
				System.out.println("alarm: in " + (alarm.getTriggerAtMs() - stepStarted) + " ms"
						+ (alarm.getIntervalMs() > 0 ? ", every " + alarm.getIntervalMs() + " ms" : "") + ", starts "
						+ shadowOf(alarm.operation).getSavedIntent());
			}
		}
		List<Intent> sentBroadcasts = shadowOf(application).getBroadcastIntents();
		while (broadcasts < sentBroadcasts.size()) {
			Intent broadcast = sentBroadcasts.get(broadcasts++);
			System.out.println("broadcast: " + broadcast.getAction() + (broadcast.hasExtra(Intent.EXTRA_SHORTCUT_NAME)
					? ", name " + broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) : ""));
		}
		Intent started;
		// Empties the queue of started activities so each is printed once.
		while ((started = shadowOf(application).getNextStartedActivity()) != null) {
			System.out.println("activity started: " + started);
		}
	}

	/**
	 * A WebView is named by its last loaded URL, and a group holding one at any depth is described
	 * as that page; any other view is named by its class and its texts.
	 */
	private static String describe(View view) {
		if (view instanceof WebView) {
			return "web page " + shadowOf((WebView) view).getLastLoadedUrl();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String inner = describe(((ViewGroup) view).getChildAt(i));
				if (inner.startsWith("web page")) {
					return inner;
				}
			}
		}
		return view.getClass().getSimpleName() + " " + texts(view, new ArrayList<String>());
	}

	/**
	 * Collects non-empty TextViews whose own visibility is VISIBLE, depth first, and wraps Button
	 * texts in brackets.
	 */
	private static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			into.add((view instanceof Button ? "[" : "") + ((TextView) view).getText() + (view instanceof Button ? "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}
}
