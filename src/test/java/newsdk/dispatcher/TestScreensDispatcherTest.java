package newsdk.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import com.game.count.platform.TestSupport;

import java.util.List;

import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInHttpServer;

/** SDKDispatcherTest, the dispatcher with test screens, created and started as SDKWrapper does. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensDispatcherTest {
	private Activity activity;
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
		SDKUI.hideToolBarUI();
		TestSupport.resetSdk();
		server.stop();
	}

	private static Object call(String method, String json) throws Exception {
		return AndroidNDKHelper.callFromNative(method, new JSONObject(json));
	}

	private static JSONObject last() {
		return AndroidNDKHelper.sent.get(AndroidNDKHelper.sent.size() - 1).parameters;
	}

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

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return text(dialog.getWindow().getDecorView());
	}

	private List<View> windows() {
		WindowManagerImpl manager = (WindowManagerImpl) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
	}

	@Test
	public void screensAnswerTheGame() throws Exception {
		call("initialize", "{\"host\":\"http://localhost:17801\"}");
		assertEquals("1", last().getString("hasLogin"));
		assertEquals("3", last().getString("supportPayType"));
		assertEquals("0", call("isLogined", "{}"));

		call("login", "{}");
		TestSupport.click("login");
		assertEquals("2", last().getString("ActionType"));
		assertEquals("babel_newsdk_testuid", last().getString("uid"));
		assertEquals(36, last().getString("token").length());
		assertEquals("1", call("isLogined", "{}"));
		call("logout", "{}");
		assertEquals("8", last().getString("ActionType"));
		assertEquals("0", call("isLogined", "{}"));

		call("getUserInformation", "{}");
		assertEquals("21", last().getString("ActionType"));
		assertEquals("female", last().getString("sex"));
		call("enterUserCenter", "{}");
		assertTrue(dialogText().contains("用户中心"));
		TestSupport.click("cancel");
		assertEquals("newsdk", call("getPlatform", "{}"));

		call("exit", "{}");
		TestSupport.clickEndingTheProcess("确定");
		assertEquals("7", last().getString("ActionType"));
	}

	@Test
	public void payDialogReportsTheOrderOrTheCancel() throws Exception {
		call("initialize", "{\"host\":\"http://localhost:17801\"}");
		call("pay", "{\"ProductPrice\":\"6\",\"WebInfo\":\"{\\\"id\\\":\\\"order42\\\"}\"}");
		TestSupport.click("微信支付");
		assertEquals("6", last().getString("ActionType"));
		assertEquals("0", last().getString("errornu"));
		assertEquals("6元微信支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("order42", TestSupport.awaitRequest(server, "/phone/exchange/testa/xsg/android").params.get("babel_orderid"));

		call("pay", "{}");
		TestSupport.click("cancel");
		assertEquals("1", last().getString("errornu"));
		assertEquals("支付失败", last().getString("errordesc"));
		assertEquals("支付失败,取消支付", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertEquals(1, server.received.stream().filter(r -> r.path.startsWith("/phone/")).count());
	}

	@Test
	public void toolBarIsHiddenOnPauseAndShownAgainOnResume() throws Exception {
		int before = windows().size();
		call("showToolBar", "{}");
		assertEquals(before + 1, windows().size());
		call("showToolBar", "{}");
		assertEquals(before + 1, windows().size());
		sdk.onPause();
		assertEquals(before, windows().size());
		sdk.onResume();
		assertEquals(before + 1, windows().size());
		call("hideToolBar", "{}");
		assertEquals(before, windows().size());
	}

	@Test
	public void sendInformationShowsEachField() throws Exception {
		call("sendInformationToPlatform", "{\"Type\":1,\"UID\":\"42\",\"Uname\":\"hero\",\"Ulevel\":7,\"ServerID\":\"s1\"}");
		String text = dialogText();
		assertTrue(text, text.contains("type=1(0为创建角色|1为进入游戏大厅|2为角色升级)\r\nuid=42(角色id)\r\nuname=hero(角色名)\r\n"
				+ "ulevel=7(角色等级)\r\nserverID=s1(登陆的服务器)\r\nserverName=(登陆的服务器名)"));
		TestSupport.click("cancel");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
