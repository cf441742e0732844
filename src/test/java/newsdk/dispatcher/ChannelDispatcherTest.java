package newsdk.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.egame.terminal.paysdk.EgamePay;

import com.game.count.platform.TestSupport;

import newsdk.base.BaseSdk;
import newsdk.base.SDKWrapper;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SDKDispatcher, the channel's dispatcher, as the game calls it through AndroidNDKHelper. */
@RunWith(RobolectricTestRunner.class)
public class ChannelDispatcherTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSdk();
		TestSupport.withoutPushService();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SDKWrapper.getShare().onCreate(activity);
	}

	@After
	public void tearDown() throws Exception {
		EgamePay.setPaidForTest(false);
		TestSupport.resetSdk();
	}

	private static Object call(String method, String json) throws Exception {
		return AndroidNDKHelper.callFromNative(method, new JSONObject(json));
	}

	private static JSONObject last() {
		return AndroidNDKHelper.sent.get(AndroidNDKHelper.sent.size() - 1).parameters;
	}

	@Test
	public void initializeLoginPayAndExitAnswerTheGame() throws Exception {
		call("initialize", "{\"p1\":\"alias_p1\"}");
		assertEquals("1", last().getString("ActionType"));
		assertEquals("0", last().getString("errornu"));
		assertEquals("0", last().getString("hasLogin"));
		assertEquals("2", last().getString("supportPayType"));
		call("login", "{}");
		assertEquals("2", last().getString("ActionType"));
		assertEquals("0", last().getString("errornu"));
		assertEquals("1", call("isLogined", "{}"));
		assertEquals("djdianxin", call("getPlatform", "{}"));
		call("pay", "{\"ProductId\":\"p1\"}");
		assertEquals("6", last().getString("ActionType"));
		assertEquals("1", last().getString("errornu"));
		assertEquals("支付失败 错误代码:-1", last().getString("errordesc"));
		call("logout", "{}");
		assertEquals("8", last().getString("ActionType"));
		call("moreGame", "{}");
		assertEquals("更多游戏", ShadowToast.getTextOfLatestToast());

		call("exit", "{}");
		TestSupport.click("取消");
		assertEquals("8", last().getString("ActionType"));
		call("exit", "{}");
		TestSupport.clickEndingTheProcess("退出");
		assertEquals("7", last().getString("ActionType"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void payResolvesProductAliases() throws Exception {
		call("initialize", "{\"p1\":\"alias_p1\"}");
		call("pay", "{}");
		assertEquals("游戏充值参数有错误", last().getString("errordesc"));
		call("pay", "{\"ProductId\":\"p2\"}");
		assertEquals("游戏充值参数有错误", last().getString("errordesc"));
		assertEquals("游戏充值参数有错误", ShadowToast.getTextOfLatestToast());
		call("pay", "{\"ProductId\":\"p1\"}");
		assertEquals("支付失败 错误代码:-1", last().getString("errordesc"));
		EgamePay.setPaidForTest(true);
		// The id of the call before stays in effect for a call without one.
		call("pay", "{}");
		assertEquals("0", last().getString("errornu"));
		assertEquals("支付成功", last().getString("errordesc"));
	}

	@Test
	public void initializeWithoutParametersFails() throws Exception {
		((SDKDispatcher) BaseSdk.instances).initialize(null);
		assertEquals("initialize prms is empty", ShadowToast.getTextOfLatestToast());
		assertEquals("1", last().getString("ActionType"));
		assertEquals("1", last().getString("errornu"));
	}
}
