/*
 * Drives the channel's SDKDispatcher through the native-call bridge, the way the game does, and
 * reads each answer from the last JSON sent back to native, chiefly its ActionType and errornu.
 * EgamePay's test flag decides whether a payment succeeds; it is cleared after each test so a paid
 * state does not carry over. initialize must run first, since its parameters supply the product
 * aliases that pay looks up.
 */
package newsdk.dispatcher;

import static com.game.count.platform.TestSupport.callNative;
import static com.game.count.platform.TestSupport.lastToNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.egame.terminal.paysdk.EgamePay;

import com.game.count.platform.TestSupport;

import newsdk.base.BaseSdk;
import newsdk.base.SDKWrapper;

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
		// onCreate in setUp makes BaseSdk.instances this dispatcher before any call.
		SDKWrapper.getShare().onCreate(activity);
	}

	@After
	public void tearDown() throws Exception {
		EgamePay.setPaidForTest(false);
		TestSupport.resetSdk();
	}

	@Test
	public void initializeLoginPayAndExitAnswerTheGame() throws Exception {
		// The JSON maps product id p1 to the alias alias_p1; the answer is ActionType 1 with
		// hasLogin "0" and supportPayType "2".
		callNative("initialize", "{\"p1\":\"alias_p1\"}");
		assertEquals("1", lastToNative().getString("ActionType"));
		assertEquals("0", lastToNative().getString("errornu"));
		assertEquals("0", lastToNative().getString("hasLogin"));
		assertEquals("2", lastToNative().getString("supportPayType"));
		callNative("login", "{}");
		assertEquals("2", lastToNative().getString("ActionType"));
		assertEquals("0", lastToNative().getString("errornu"));
		assertEquals("1", callNative("isLogined", "{}"));
		assertEquals("djdianxin", callNative("getPlatform", "{}"));
		// With the payment stub unpaid, pay answers ActionType 6, errornu "1" and the failure text
		// with code -1.
		callNative("pay", "{\"ProductId\":\"p1\"}");
		assertEquals("6", lastToNative().getString("ActionType"));
		assertEquals("1", lastToNative().getString("errornu"));
		assertEquals("支付失败 错误代码:-1", lastToNative().getString("errordesc"));
		callNative("logout", "{}");
		assertEquals("8", lastToNative().getString("ActionType"));
		callNative("moreGame", "{}");
		// moreGame only shows a toast here.
		assertEquals("更多游戏", ShadowToast.getTextOfLatestToast());

		callNative("exit", "{}");
		// Cancelling the exit dialog answers ActionType 8, the same as logout, and leaves the game
		// running.
		TestSupport.click("取消");
		assertEquals("8", lastToNative().getString("ActionType"));
		callNative("exit", "{}");
		// Confirming answers ActionType 7 and finishes the activity; the helper that expects the
		// process to end is used for this button.
		TestSupport.clickEndingTheProcess("退出");
		assertEquals("7", lastToNative().getString("ActionType"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void payResolvesProductAliases() throws Exception {
		callNative("initialize", "{\"p1\":\"alias_p1\"}");
		// No ProductId and no earlier id means a parameter error.
		callNative("pay", "{}");
		assertEquals("游戏充值参数有错误", lastToNative().getString("errordesc"));
		callNative("pay", "{\"ProductId\":\"p2\"}");
		// p2 has no alias from initialize, so it is rejected with the same error, which is also
		// shown as a toast.
		assertEquals("游戏充值参数有错误", lastToNative().getString("errordesc"));
		assertEquals("游戏充值参数有错误", ShadowToast.getTextOfLatestToast());
		callNative("pay", "{\"ProductId\":\"p1\"}");
		assertEquals("支付失败 错误代码:-1", lastToNative().getString("errordesc"));
		EgamePay.setPaidForTest(true);
		// The id of the call before stays in effect for a call without one.
		callNative("pay", "{}");
		assertEquals("0", lastToNative().getString("errornu"));
		assertEquals("支付成功", lastToNative().getString("errordesc"));
	}

	@Test
	public void initializeWithoutParametersFails() throws Exception {
		((SDKDispatcher) BaseSdk.instances).initialize(null);
		assertEquals("initialize prms is empty", ShadowToast.getTextOfLatestToast());
		assertEquals("1", lastToNative().getString("ActionType"));
		assertEquals("1", lastToNative().getString("errornu"));
	}
}
