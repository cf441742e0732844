/*
 * Calls BaseSdk's services by name through TestSupport.callNative, as the game would, with
 * ExampleGameActivity running and a StandInHttpServer on port 17801. Each test resets the SDK,
 * turns off the push service, starts the server and launches the activity, and the SDK is reset
 * again afterwards. Results are read from Robolectric shadows (windows, started activities,
 * broadcasts, alarms, toasts) and from the last message sent to native, whose ActionType field
 * names the event.
 */
package newsdk.base;

import static com.game.count.platform.TestSupport.callNative;
import static com.game.count.platform.TestSupport.lastToNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.game.count.platform.TestSupport;
import com.platform.main.sdk.base.SystemWebActivity;
import com.platform.sdklib.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import newsdk.ExampleGameActivity;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInHttpServer;

/** BaseSdk's services, called as the game calls them: through AndroidNDKHelper, from the example game. */
@RunWith(RobolectricTestRunner.class)
public class BaseSdkServicesTest {
	private ActivityController<ExampleGameActivity> controller;
	private ExampleGameActivity game;
	private StandInHttpServer server;
	private Application application;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSdk();
		TestSupport.withoutPushService();
		server = new StandInHttpServer().start();
		application = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
		game = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.resetSdk();
		server.stop();
	}

	/**
	 * Copies the views held by the activity's window manager, which is where the SDK's overlay
	 * windows appear.
	 */
	private List<View> windows() {
		return new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews());
	}

	@Test
	public void webWindowOpensWithTheUrlAndItsCloseControlRemovesIt() throws Exception {
		int before = windows().size();
		// An explicit 600x400 window at (10, 20) with a close control and a border; one window
		// must be added.
		callNative("openCustomWebView", "{\"url\":\"http://localhost:17801/a\",\"webW\":600,\"webH\":400,\"webPx\":10,"
				+ "\"webPy\":20,\"showCloseBtn\":\"1\",\"showBg\":\"1\"}");
		List<View> views = windows();
		assertEquals(before + 1, views.size());
		View window = views.get(views.size() - 1);
		WebView web = (WebView) window.findViewById(R.id.system_webview);
		assertEquals("http://localhost:17801/a", shadowOf(web).getLastLoadedUrl());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
		assertEquals(600, params.width);
		assertEquals(20, params.y);
		assertEquals(View.VISIBLE, window.findViewById(R.id.webborderImageView).getVisibility());
		window.findViewById(R.id.webview_close_imageview).performClick();
		assertEquals(before, windows().size());

		// Without a size, each side is 80% of the display, for example 800 on a 1000-pixel-wide
		// display.
		callNative("openCustomWebView", "{\"url\":\"http://localhost:17801/b\",\"showCloseBtn\":\"0\",\"showBg\":\"0\"}");
		// The new window follows those that were already there, so it sits at index "before".
		window = windows().get(before);
		assertEquals(View.GONE, window.findViewById(R.id.webview_close_imageview).getVisibility());
		assertEquals(View.GONE, window.findViewById(R.id.webborderImageView).getVisibility());
		params = (WindowManager.LayoutParams) window.getLayoutParams();
		assertEquals((int) (game.getWindowManager().getDefaultDisplay().getWidth() * 0.8f), params.width);
		assertEquals((int) (game.getWindowManager().getDefaultDisplay().getHeight() * 0.8f), params.height);
		callNative("closeCustomWebView", "{}");
		assertEquals(before, windows().size());

		callNative("openCustomWebView", "{\"url\":\"http://localhost:17801/c\",\"showCloseBtn\":\"1\",\"showBg\":\"1\"}");
		web = (WebView) windows().get(before).findViewById(R.id.system_webview);
		// With activity checking on, a start that resolves to no activity throws, so returning
		// true here also shows that no exception escaped.
		shadowOf(application).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqwpa://im/chat?uin=1"));
		// A URL with close=1 is handled: it closes the window and does not finish the activity,
		// and the page is left showing /c.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:17801/c?close=1"));
		assertEquals(before, windows().size());
		assertFalse(game.isFinishing());
		assertEquals("http://localhost:17801/c", shadowOf(web).getLastLoadedUrl());
		callNative("closeCustomWebView", "{}");
		assertEquals(before, windows().size());
	}

	@Test
	public void webWindowRefusesBadParameters() throws Exception {
		int before = windows().size();
		String good = "\"url\":\"http://localhost:17801/a\",\"showCloseBtn\":\"1\",\"showBg\":\"1\"";
		// The cases are a missing url, a negative width, a negative y, a missing showCloseBtn and
		// a missing showBg; none of them may add a window.
		for (String bad : new String[] { "{\"showCloseBtn\":\"1\",\"showBg\":\"1\"}", "{" + good + ",\"webW\":-1}",
				"{" + good + ",\"webPy\":-5}", "{\"url\":\"http://localhost:17801/a\",\"showBg\":\"1\"}",
				"{\"url\":\"http://localhost:17801/a\",\"showCloseBtn\":\"1\"}" }) {
			callNative("openCustomWebView", bad);
			assertEquals(bad, before, windows().size());
		}
	}

	@Test
	public void systemWebActivityShowsTheUrlInASizedWindow() {
		Intent intent = new Intent(application, SystemWebActivity.class).putExtra("url", "http://localhost:17801/s")
				.putExtra("webW", 300).putExtra("webPx", 40).putExtra("showCloseBtn", "0").putExtra("showBg", "1");
		SystemWebActivity web = Robolectric.buildActivity(SystemWebActivity.class, intent).setup().get();
		assertEquals("http://localhost:17801/s", shadowOf((WebView) web.findViewById(R.id.system_webview)).getLastLoadedUrl());
		WindowManager.LayoutParams params = web.getWindow().getAttributes();
		int width = web.getWindowManager().getDefaultDisplay().getWidth();
		int height = web.getWindowManager().getDefaultDisplay().getHeight();
		assertEquals(300, params.width);
		// With no height given, the height is 80% of the display height.
		assertEquals((int) (height * 0.8), params.height);
		// x is measured from the screen's centre: on a 480-wide display, 40 - 240 = -200.
		assertEquals(40 - width / 2, params.x);
		assertEquals(View.GONE, web.findViewById(R.id.webview_close_imageview).getVisibility());
		ImageView frame = (ImageView) web.findViewById(R.id.webborderImageView);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertNotNull(frame.getDrawable());

		WebView page = (WebView) web.findViewById(R.id.system_webview);
		shadowOf(application).checkActivities(true);
		// The QQ-style link is handled without finishing the activity.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mqqwpa://im/chat?uin=1"));
		assertFalse(web.isFinishing());

		// Reuses the intent with the close control shown; a click on it finishes the activity.
		intent.putExtra("showCloseBtn", "1");
		web = Robolectric.buildActivity(SystemWebActivity.class, intent).setup().get();
		web.findViewById(R.id.webview_close_imageview).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void videoReportsAMissingFileAndTheEndOfAPlayableOne() throws Exception {
		// A missing file, or no path at all, is reported as ActionType 12 with errornu "-1".
		callNative("playVideo", "{\"path\":\"assets/video/none.mp4\"}");
		assertEquals("12", lastToNative().getString("ActionType"));
		assertEquals("-1", lastToNative().getString("errornu"));
		callNative("playVideo", "{}");
		assertEquals("-1", lastToNative().getString("errornu"));

		// Every source now reports a 500 ms duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		int sent = AndroidNDKHelper.sent.size();
		// Robolectric's media player plays the asset; the device creates the video's surface.
		callNative("playVideo", "{\"path\":\"assets/platform/logo/1.png\"}");
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		// The player's layout is the last child of the decor, and its first child is the
		// SurfaceView.
		ViewGroup playLayout = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
		SurfaceView video = (SurfaceView) playLayout.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(video)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing is sent when playback starts; after 600 ms, which is past the 500 ms length, the
		// end is reported with errornu "0" and the layout is removed.
		assertEquals(sent, AndroidNDKHelper.sent.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("12", lastToNative().getString("ActionType"));
		assertEquals("0", lastToNative().getString("errornu"));
		assertEquals(-1, decor.indexOfChild(playLayout));
	}

	@Test
	public void logoSequenceEndsAfterTheLastLogo() throws Exception {
		int before = windows().size();
		// After 4 seconds the sequence reports ActionType 15 and its window is gone.
		AndroidNDKHelper.callFromNative("showLogoView", new JSONObject());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("15", lastToNative().getString("ActionType"));
		assertEquals(before, windows().size());
	}

	@Test
	public void uncaughtExceptionSendsTheCrashReport() throws Exception {
		// The uid and server set here have to appear in the report that a crash on another thread
		// sends to /index.php.
		callNative("setCrashInfo", "{\"uid\":\"u1\",\"server\":\"s1\"}");
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom", new RuntimeException("cause"));
		});
		thread.start();
		thread.join();
		StandInHttpServer.Request report = TestSupport.awaitRequest(server, "/index.php");
		assertEquals("u1", report.params.get("uid"));
		assertEquals("s1", report.params.get("server"));
		assertEquals("java", report.params.get("env"));
		assertEquals("djdianxin", report.params.get("pl"));
		assertEquals("android", report.params.get("os"));
		assertEquals("com.platform.sdklib", report.params.get("packagename"));
		assertEquals(BaseSdk.getUuid(null), report.params.get("uuid"));
		String exception = report.params.get("exception");
		// The exception text starts with the message and lists the cause's message on its own
		// line.
		assertTrue(exception, exception.startsWith("boom\n"));
		assertTrue(exception, exception.contains("\ncause\n"));
	}

	@Test
	public void deviceInfoAndIds() throws Exception {
		// Values come from the test app's package; IMEI is empty.
		JSONObject info = new JSONObject((String) callNative("getDeviceInfo", "{}"));
		assertEquals("1.0", info.getString("AppVersion"));
		assertEquals("1", info.getString("AppVersionCode"));
		assertEquals("com.platform.sdklib", info.getString("PackageName"));
		assertEquals("sdklib.apk", info.getString("FileName"));
		assertEquals(BaseSdk.getUuid(null), info.getString("UUID"));
		assertEquals("", info.getString("IMEI"));
		assertFalse(info.getString("MemoryTotal").isEmpty());
		// The UUID is 36 characters long, as in the 8-4-4-4-12 form, and is the same on every
		// call.
		assertEquals(36, ((String) callNative("getUuid", "{}")).length());
		assertEquals(callNative("getUuid", "{}"), callNative("getUuid", "{}"));
		assertEquals("1.0", callNative("getVersion", "{}"));
		assertEquals("com.platform.sdklib", callNative("getPN", "{}"));
		assertEquals("", callNative("getIMEI", "{}"));
		assertEquals(application.getFilesDir().getAbsolutePath(), callNative("getWritablePath", "{}"));
	}

	@Test
	public void intentsForCallsPagesAndTheShortcut() throws Exception {
		// A number becomes an ACTION_CALL to a tel: URI, and a URL becomes an ACTION_VIEW.
		callNative("call", "{\"url\":\"10086\"}");
		Intent dial = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals(Uri.parse("tel:10086"), dial.getData());
		callNative("openUrl", "{\"url\":\"http://localhost:17801/news\"}");
		Intent view = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:17801/news", view.getDataString());
		// The device's launcher icon is the app's ic_launcher.
		shadowOf(application.getPackageManager()).setApplicationIcon(application.getPackageName(),
				application.getDrawable(R.drawable.ic_launcher));
		// The shortcut is sent as an INSTALL_SHORTCUT broadcast with the app name, a bitmap icon
		// and duplicate set to false.
		callNative("addShortCut", "{}");
		List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
		Intent shortcut = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("GameCount", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
		assertFalse(shortcut.getBooleanExtra("duplicate", true));
		// An icon that is not a bitmap, as an adaptive or vector one, is drawn at its own size.
		GradientDrawable shape = new GradientDrawable();
		shape.setSize(48, 40);
		shadowOf(application.getPackageManager()).setApplicationIcon(application.getPackageName(), shape);
		callNative("addShortCut", "{}");
		broadcasts = shadowOf(application).getBroadcastIntents();
		Bitmap drawn = broadcasts.get(broadcasts.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		assertEquals(48, drawn.getWidth());
		assertEquals(40, drawn.getHeight());

		// restartApplication sets an alarm that starts the game activity again, then ends the process.
		TestSupport.trapExit();
		// The trapped exit reaches the caller wrapped twice, with "System.exit(0)" as the message.
		// Untrapping in finally keeps the trap from outliving this test.
		try {
			callNative("restartApplication", "{}");
			fail("the process did not end");
		} catch (ExecutionException e) {
			assertEquals("System.exit(0)", e.getCause().getCause().getMessage());
		} finally {
			TestSupport.untrapExit();
		}
		AlarmManager alarms = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
		Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		// The scheduled alarm relaunches ExampleGameActivity.
		assertEquals(ExampleGameActivity.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void pasteboardMessagesAndFiles() throws Exception {
		callNative("copyStringToPasteboard", "{\"string\":\"  copied text \"}");
		ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
		// Surrounding spaces are trimmed before the text is copied.
		assertEquals("copied text", clipboard.getText().toString());
		callNative("showMessage", "{\"msg\":\"hello\"}");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		String data = (String) callNative("getFileData", "{\"filename\":\"platform.ini\"}");
		// The asset comes back Base64-encoded, and a missing file gives null.
		assertEquals("filename=sdklib.apk\n", new String(Base64.decode(data, Base64.DEFAULT), "UTF-8"));
		assertEquals(null, callNative("getFileData", "{\"filename\":\"missing.ini\"}"));
		assertEquals(null, PlatformUtil.readFileWithString("missing.ini", game));
		assertEquals(5, callNative("getLength", "{\"string\":\"12345\"}"));
	}

	@Test
	public void lowMemoryAndLaunchUrlsReachNative() throws Exception {
		// Both events reach native only once the main looper runs: low memory sends ActionType 13,
		// and a launch URL sends 14 with each query parameter as a field.
		game.onLowMemory();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13", lastToNative().getString("ActionType"));
		assertEquals("1", lastToNative().getString("isSystemWarning"));
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?room=12&invite=abc")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("14", lastToNative().getString("ActionType"));
		assertEquals("12", lastToNative().getString("room"));
		assertEquals("abc", lastToNative().getString("invite"));
		int sent = AndroidNDKHelper.sent.size();
		// An intent without data sends nothing, and a URI without a query parses to an empty JSON
		// object.
		controller.newIntent(new Intent(Intent.ACTION_VIEW));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sent, AndroidNDKHelper.sent.size());
		assertEquals(0, BaseSdk.paserUrlParam(Uri.parse("game://open")).length());
	}

	@Test
	public void doExitAsksAndEndsTheGame() throws Exception {
		// The first dialog is dismissed with the button that sends nothing; the second is
		// confirmed, which sends ActionType 7, finishes the activity and ends the process.
		callNative("doExit", "{}");
		int sent = AndroidNDKHelper.sent.size();
		TestSupport.click("取消");
		assertEquals(sent, AndroidNDKHelper.sent.size());
		callNative("doExit", "{}");
		TestSupport.clickEndingTheProcess("确定");
		assertEquals("7", lastToNative().getString("ActionType"));
		assertTrue(game.isFinishing());
	}

	@Test
	public void sendInformationGoesToTheHookOfItsType() throws Exception {
		final List<String> hooks = new ArrayList<String>();
		// Each hook only records that it was called, and onCreate makes this instance the one that
		// the native calls reach.
		BaseSdk sdk = new newsdk.dispatcher.SDKDispatcher() {
			@Override
			public void createNewRole(JSONObject json) {
				hooks.add("createNewRole " + json.optString("UID"));
			}

			@Override
			public void enterTheCameHall(JSONObject json) {
				hooks.add("enterTheCameHall");
			}

			@Override
			public void roleLevel(JSONObject json) {
				hooks.add("roleLevel");
			}
		};
		sdk.onCreate(game);
		callNative("sendInformationToPlatform", "{\"Type\":2}");
		callNative("sendInformationToPlatform", "{\"Type\":1}");
		callNative("sendInformationToPlatform", "{\"UID\":\"7\"}");
		// Type 2 reaches roleLevel, Type 1 reaches enterTheCameHall, and a message with no Type
		// reaches createNewRole.
		assertEquals(List.of("roleLevel", "enterTheCameHall", "createNewRole 7"), hooks);
		try {
			// Type 3 throws ArrayIndexOutOfBoundsException, and no hook is recorded for it.
			sdk.sendInformationToPlatform(new JSONObject("{\"Type\":3}"));
			fail("Type 3 has no hook");
		} catch (ArrayIndexOutOfBoundsException e) {
			assertEquals(3, hooks.size());
		}
	}
}
