/*
 * Drives PushService on Robolectric's paused main-looper clock: local notifications are added and
 * cancelled through callNative, kept in PushDB and shown when their time is reached, and
 * heartbeats go over UDP to a StandInPushServer. setUp resets the SDK, starts the server, binds
 * the service and launches the example activity in that order, and tearDown destroys the service
 * before stopping the server. Some tests restart the service to check that notifications, the user
 * id and the config survive.
 */
package com.platform.push;

import static com.game.count.platform.TestSupport.callNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.game.count.platform.TestSupport;
import com.platform.push.db.PushDB;
import com.platform.sdklib.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import newsdk.ExampleGameActivity;
import newsdk.base.BaseSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInPushServer;

/** The push service, started and bound the way the game starts it (BaseSdk.initPush). */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private StandInPushServer server;
	private ServiceController<PushService> service;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSdk();
		server = new StandInPushServer().start();
		service = TestSupport.bindPushService();
		Robolectric.buildActivity(ExampleGameActivity.class).setup();
		notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() throws Exception {
		service.destroy();
		server.stop();
		TestSupport.resetSdk();
	}

	/**
	 * Moves the main looper's clock forward and runs every task that falls due in that span.
	 */
	private static void pass(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * For work done on other threads: polls for up to five seconds of real time, running the main
	 * looper each round so that tasks those threads post can run.
	 */
	private static void await(BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
		}
	}

	private List<Notification> shown() {
		return shadowOf(notifications).getAllNotifications();
	}

	private static String text(Notification notification) {
		return notification.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void localNotificationIsShownWhenItsTimeComesAndCancelledOnesNever() throws Exception {
		// "energy" is due at 5 s and "gift" at 8.9 s; once "gift" is cancelled, only "energy" may
		// appear.
		callNative("addLocalNotification", "{\"body\":\"energy full\",\"key\":\"energy\",\"time\":5}");
		callNative("addLocalNotification", "{\"body\":\"gift\",\"key\":\"gift\",\"time\":8.9}");
		callNative("cancelLocalNotification", "{\"key\":\"gift\"}");
		pass(4);
		assertTrue(shown().isEmpty());
		// 4 + 6 = 10 seconds have passed, which is beyond both times, so the single notification
		// shows that the cancel held.
		pass(6);
		assertEquals(1, shown().size());
		Notification notification = shown().get(0);
		assertEquals("energy full", text(notification));
		assertEquals("GameCount", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.drawable.ic_launcher, notification.icon);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertTrue(notification.contentIntent != null);
		// A notification that has been shown is no longer stored.
		assertTrue(new PushDB(RuntimeEnvironment.getApplication()).query().isEmpty());

		callNative("clearNotification", "{}");
		assertTrue(shown().isEmpty());
	}

	@Test
	public void cancelAllDropsEveryPendingNotificationAndAPassedTimeIsDropped() throws Exception {
		callNative("addLocalNotification", "{\"body\":\"a\",\"key\":\"a\",\"time\":3}");
		callNative("addLocalNotification", "{\"body\":\"b\",\"key\":\"b\",\"time\":4}");
		// A time of -1 already lies in the past; no notification appears and none stays stored.
		callNative("addLocalNotification", "{\"body\":\"late\",\"key\":\"late\",\"time\":-1}");
		callNative("cancelAllLocalNotification", "{}");
		pass(5);
		assertTrue(shown().isEmpty());
		assertTrue(new PushDB(RuntimeEnvironment.getApplication()).query().isEmpty());
	}

	@Test
	public void notificationsAndTheUserAreKeptAcrossAServiceRestart() throws Exception {
		callNative("setPushPid", "{\"pid\":\"u1\"}");
		callNative("addLocalNotification", "{\"body\":\"later\",\"key\":\"later\",\"time\":60}");
		// The 60-second notification and the user id must come back from storage in the new
		// service instance.
		service.destroy();
		service = Robolectric.buildService(PushService.class).create();
		pass(61);
		assertEquals(1, shown().size());
		assertEquals("later", text(shown().get(0)));
		await(() -> !server.received.isEmpty());
		assertTrue(server.received.get(0).text.contains("\"uid\":\"u1\""));
	}

	@Test
	public void heartbeatsCarryTheUserAndAMessageFromTheServerIsShown() throws Exception {
		// No heartbeat is sent while no push pid is set; the real-time sleep gives the network
		// thread a chance to send one if it were going to.
		pass(6);
		Thread.sleep(200);
		assertTrue(server.received.isEmpty());
		callNative("setPushPid", "{\"pid\":\"u9\"}");
		pass(5);
		await(() -> !server.received.isEmpty());
		JSONObject heartbeat = new JSONObject(server.received.get(0).text);
		assertEquals("u9", heartbeat.getString("uid"));
		// The heartbeat carries the uid, the fixed appid and type values, and the SDK's push token
		// as "uuid".
		assertEquals("1000", heartbeat.getString("appid"));
		assertEquals("1", heartbeat.getString("type"));
		assertEquals(BaseSdk.getPushToken(), heartbeat.getString("uuid"));

		// send succeeds only for a uid from which the server has already had a heartbeat.
		assertTrue(server.send("u9", "double reward"));
		await(() -> !shown().isEmpty());
		assertEquals("double reward", text(shown().get(0)));
	}

	@Test
	public void numericSettingsAndAPortAbove32767AreKeptAcrossARestart() throws Exception {
		// 41000 is above 32767, the largest signed 16-bit value, so the port must survive being
		// stored and read back.
		DatagramSocket high = new DatagramSocket(41000, InetAddress.getByName("127.0.0.1"));
		try {
			callNative("setPushPid", "{\"pid\":\"u2\"}");
			// A config that writes port and ticktime as JSON numbers, handed to the service as it connects.
			Map<String, Object> config = ReflectionHelpers.getField(BaseSdk.instances, "proMap");
			config.put("port", 41000);
			config.put("ticktime", 500);
			// Hands the changed config to the service through the activity's first bound
			// connection, as a fresh connect would.
			shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0)
					.onServiceConnected(null, service.get().onBind(new Intent()));
			service.destroy();
			service = Robolectric.buildService(PushService.class).create();
			// A first heartbeat that runs before the new client is kept retries one tick later on the paused clock.
			high.setSoTimeout(1000);
			DatagramPacket heartbeat = new DatagramPacket(new byte[2048], 2048);
			// Each try advances the looper by one second and then waits up to one second of real
			// time for the datagram, giving up after five tries.
			for (int tries = 1; ; tries++) {
				pass(1);
				try {
					high.receive(heartbeat);
					break;
				} catch (SocketTimeoutException e) {
					if (tries == 5) throw e;
				}
			}
			assertTrue(new String(heartbeat.getData(), 0, heartbeat.getLength()).contains("\"uid\":\"u2\""));
		} finally {
			high.close();
		}
	}

	@Test
	public void onlyDottedAddressesStartTheClient() {
		PushService push = service.get();
		// An asterisk is accepted as an octet, but an octet above 255, fewer than four parts, a
		// host name or null are rejected.
		assertTrue(push.isIPAdress("127.0.0.1"));
		assertTrue(push.isIPAdress("10.*.0.255"));
		assertFalse(push.isIPAdress("256.1.1.1"));
		assertFalse(push.isIPAdress("1.2.3"));
		assertFalse(push.isIPAdress("localhost"));
		assertFalse(push.isIPAdress(null));
	}
}
