package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.game.count.platform.TestSupport;

import newsdk.dispatcher.SDKDispatcher;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import standin.StandInHttpServer;

@RunWith(RobolectricTestRunner.class)
public class SDKWrapperTest {
	/**
	 * Receives the requests the SDK sends, so tests can read their parameters.
	 */
	private StandInHttpServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSdk();
		TestSupport.withoutPushService();
		server = new StandInHttpServer().start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.resetSdk();
		server.stop();
	}

	/**
	 * Runs every task posted to the paused main looper; without this, posted lifecycle calls never
	 * take effect.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onCreateRunsAtOnceAndTheRestInOrderOnTheMainLooper() {
		SDKWrapper wrapper = SDKWrapper.getShare();
		wrapper.onCreate(activity);
		BaseSdk sdk = BaseSdk.instances;
		assertTrue(sdk instanceof SDKDispatcher);
		assertSame(sdk, SDKFactory.getSDK());
		assertSame(activity, sdk.gameactivity);

		wrapper.onStart();
		// onStart is only posted, so isTop stays false until the looper runs.
		assertFalse(sdk.isTop);
		idle();
		assertTrue(sdk.isTop);
		// onStart then onStop in one batch ends with isTop false, which holds only if the posted
		// calls run in the order they were made.
		wrapper.onStart();
		wrapper.onStop();
		idle();
		assertFalse(sdk.isTop);
	}

	@Test
	public void backKeyReachesExitAndOtherKeysAreDropped() {
		SDKWrapper.getShare().onCreate(activity);
		// KEYCODE_MENU is ignored; only the back key leads to the exit dialog.
		SDKWrapper.getShare().onKeyDown(KeyEvent.KEYCODE_MENU);
		idle();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		SDKWrapper.getShare().onKeyDown(KeyEvent.KEYCODE_BACK);
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void onCreateLoadsTheConfigAndStartsEachService() throws Exception {
		SDKWrapper.getShare().onCreate(activity);
		BaseSdk sdk = BaseSdk.instances;
		// Both values come from the config that onCreate loads into proMap.
		assertEquals("1000", sdk.proMap.get("gn"));
		assertEquals("http://debug.example:17801", sdk.proMap.get("track_host"));
		// onCreate installs the SDK's handler for uncaught exceptions.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof BaseSdk.DefaultExceptionHandler);
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.platform.pushservice", push.getAction());
		// The native bridge is registered during onCreate, so getPlatform answers with the channel
		// name.
		assertEquals("djdianxin", AndroidNDKHelper.callFromNative("getPlatform", new JSONObject()));
		assertNotNull(sdk.timer);
		// A wake lock is held after onCreate, released by onPause and taken again by onResume.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		sdk.onPause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		sdk.onResume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void launchTrackingIsPostedSigned() throws Exception {
		SDKWrapper.getShare().onCreate(activity);
		StandInHttpServer.Request track = TestSupport.awaitRequest(server, "/c.gif");
		assertEquals("1000", track.params.get("appId"));
		assertEquals("1", track.params.get("r"));
		String data = track.params.get("data");
		// data is a JSON array text whose first record starts with "TakeSample||", the device uuid
		// and a "|".
		assertTrue(data, data.startsWith("[\"TakeSample||" + BaseSdk.getUuid(null) + "|"));
		assertTrue(data, data.contains("|StartUp|com.platform.sdklib|android|"));
		// The c parameter is the signature of the other request parameters with the track key.
		assertEquals(StandInHttpServer.sign(track.params, "YOUR_TRACK_KEY"), track.params.get("c"));
	}
}
