package newsdk.dispatcher;

import static com.game.count.platform.TestSupport.callNative;
import static com.game.count.platform.TestSupport.lastToNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import com.game.count.platform.TestSupport;

import java.lang.reflect.Proxy;
import java.util.List;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInHttpServer;

/** SDKDispatcherTest, the dispatcher with test screens, created and started as SDKWrapper does. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensDispatcherTest {
	private Activity activity;
	/**
	 * Created directly instead of through SDKWrapper, so each test owns this instance.
	 */
	private SDKDispatcherTest sdk;
	private StandInHttpServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSdk();
		TestSupport.withoutPushService();
		server = new StandInHttpServer().start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = new SDKDispatcherTest();
		sdk.onCreate(activity);
	}

	@After
	public void tearDown() throws Exception {
		// The tool bar is hidden through SDKUI's static call so no overlay window carries into the
		// next test.
		SDKUI.hideToolBarUI();
		TestSupport.resetSdk();
		server.stop();
	}

	/**
	 * Depth-first: each TextView (buttons included) gives its text plus "\n", groups give their
	 * children's text in order, other views give nothing; a group holding "a" and a group with "b"
	 * yields "a\nb\n".
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	/**
	 * Fails unless the latest dialog is showing, then returns its whole text.
	 */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return text(dialog.getWindow().getDecorView());
	}

	/**
	 * Reads the views the shadow window manager holds for the application context, where the tool
	 * bar is added.
	 */
	private List<View> windows() {
		WindowManagerImpl manager = (WindowManagerImpl) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
	}

	@Test
	public void screensAnswerTheGame() throws Exception {
		// This variant reports hasLogin "1" and supportPayType "3", and starts logged out.
		callNative("initialize", "{\"host\":\"http://localhost:17801\"}");
		assertEquals("1", lastToNative().getString("hasLogin"));
		assertEquals("3", lastToNative().getString("supportPayType"));
		assertEquals("0", callNative("isLogined", "{}"));

		callNative("login", "{}");
		TestSupport.click("login");
		assertEquals("2", lastToNative().getString("ActionType"));
		assertEquals("babel_newsdk_testuid", lastToNative().getString("uid"));
		// The token is only checked for its length, 36 characters.
		assertEquals(36, lastToNative().getString("token").length());
		assertEquals("1", callNative("isLogined", "{}"));
		callNative("logout", "{}");
		assertEquals("8", lastToNative().getString("ActionType"));
		assertEquals("0", callNative("isLogined", "{}"));

		// User information is answered as ActionType 21 with a fixed sex field.
		callNative("getUserInformation", "{}");
		assertEquals("21", lastToNative().getString("ActionType"));
		assertEquals("female", lastToNative().getString("sex"));
		callNative("enterUserCenter", "{}");
		assertTrue(dialogText().contains("用户中心"));
		TestSupport.click("cancel");
		// This variant names its platform "newsdk", not the channel's name.
		assertEquals("newsdk", callNative("getPlatform", "{}"));

		callNative("exit", "{}");
		TestSupport.clickEndingTheProcess("确定");
		assertEquals("7", lastToNative().getString("ActionType"));
	}

	@Test
	public void payDialogReportsTheOrderOrTheCancel() throws Exception {
		callNative("initialize", "{\"host\":\"http://localhost:17801\"}");
		// WebInfo is JSON text nested inside the parameters; its id travels as babel_orderid, and
		// the toast joins the price, "元" and the chosen method.
		callNative("pay", "{\"ProductPrice\":\"6\",\"WebInfo\":\"{\\\"id\\\":\\\"order42\\\"}\"}");
		TestSupport.click("微信支付");
		assertEquals("6", lastToNative().getString("ActionType"));
		assertEquals("0", lastToNative().getString("errornu"));
		assertEquals("6元微信支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("order42", TestSupport.awaitRequest(server, "/phone/exchange/testa/xsg/android").params.get("babel_orderid"));

		// An empty pay opens the dialog again; cancelling it answers errornu "1".
		callNative("pay", "{}");
		TestSupport.click("cancel");
		assertEquals("1", lastToNative().getString("errornu"));
		assertEquals("支付失败", lastToNative().getString("errordesc"));
		assertEquals("支付失败,取消支付", ShadowToast.getTextOfLatestToast());
		// The pause gives any extra exchange request time to arrive, so the count shows that
		// cancelling sends none.
		Thread.sleep(200);
		assertEquals(1, server.received.stream().filter(r -> r.path.startsWith("/phone/")).count());
	}

	@Test
	public void toolBarIsHiddenOnPauseAndShownAgainOnResume() throws Exception {
		int before = windows().size();
		callNative("showToolBar", "{}");
		assertEquals(before + 1, windows().size());
		// A second showToolBar adds no second window.
		callNative("showToolBar", "{}");
		assertEquals(before + 1, windows().size());
		// onPause removes the tool bar window and onResume adds it back.
		sdk.onPause();
		assertEquals(before, windows().size());
		sdk.onResume();
		assertEquals(before + 1, windows().size());
		callNative("hideToolBar", "{}");
		assertEquals(before, windows().size());

		// Without the overlay permission the device refuses the tool bar's window; the game goes on.
		ShadowContextImpl context = Shadow.extract(activity.getApplication().getBaseContext());
		// Kept so the real window manager can be restored after the refusing proxy.
		Object windowManager = activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
		context.setSystemService(Context.WINDOW_SERVICE, Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
				new Class<?>[] { WindowManager.class }, (proxy, method, args) -> {
					throw new WindowManager.BadTokenException("permission denied for window type 2003");
				}));
		// onResume must return normally here; an exception would fail the test.
		sdk.onResume();
		context.setSystemService(Context.WINDOW_SERVICE, windowManager);
		sdk.onResume();
		// After restoring, one onResume shows exactly one tool bar again.
		assertEquals(before + 1, windows().size());
	}

	@Test
	public void sendInformationShowsEachField() throws Exception {
		// ServerName is left out, so its line shows an empty value.
		callNative("sendInformationToPlatform", "{\"Type\":1,\"UID\":\"42\",\"Uname\":\"hero\",\"Ulevel\":7,\"ServerID\":\"s1\"}");
		String text = dialogText();
		// Each field appears as name=value followed by its label in parentheses, lines joined with
		// CRLF.
		assertTrue(text, text.contains("type=1(0为创建角色|1为进入游戏大厅|2为角色升级)\r\nuid=42(角色id)\r\nuname=hero(角色名)\r\n"
				+ "ulevel=7(角色等级)\r\nserverID=s1(登陆的服务器)\r\nserverName=(登陆的服务器名)"));
		TestSupport.click("cancel");
		// Cancel closes the information dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
