/*
 * Adapts the EgamePay billing library to the BaseSdk actions, so native game code can drive init,
 * login, pay, logout and exit through JSON objects. Each action builds its reply with callBack,
 * which stamps an ActionType code (1 init, 2 login, 6 pay, 7 exit, 8 logout), errornu and
 * errordesc onto the caller's object. A matching ...CallBack method then hands that object to
 * AndroidNDKHelper under the name receiveCallBack. initialize must run before pay, because pay
 * looks up the billing alias for a product in the parameters kept from initialize. Login and
 * logout reply at once without any library call.
 */
package newsdk.dispatcher;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import newsdk.base.BaseSdk;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKDispatcher extends BaseSdk {
	public static String tag = "DJ_DIANXIN";
	/**
	 * Last product requested; it is kept across pay calls, so a pay request without ProductId
	 * reuses the previous id.
	 */
	public String productId = "";
	/**
	 * Parameters from the last non-null initialize, read by pay as a map from product id to
	 * billing alias.
	 */
	private JSONObject initPrms;
	/**
	 * Never changed in this class, so isLogined always answers "1".
	 */
	private boolean hasLogined = true;

	/**
	 * When prms is non-null, the fields are written into prms itself, so the caller's object is
	 * changed and returned. Map entries are copied last and overwrite any key of the same name.
	 * Example: prms {"ProductId":"p1"}, type "6", errornu "1" gives
	 * {"ProductId":"p1","ActionType":"6","errornu":"1","errordesc":...}. A JSONException is
	 * printed and the partly filled object is still returned.
	 */
	public static JSONObject callBack(String type, String errornu,
			String errordesc, JSONObject prms, Map<String, Object> map) {
		JSONObject data = prms;
		if (data == null) {
			data = new JSONObject();
		}
		try {
			data.put("ActionType", type);
			data.put("errornu", errornu);
			data.put("errordesc", errordesc);
			if (map != null && map.size() > 0) {
				Set<Entry<String, Object>> set = map.entrySet();
				for (Entry<String, Object> entry : set) {
					data.put(entry.getKey(), entry.getValue());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public void enterUserCenter(final JSONObject prms) {
		Log.d(tag, "enterUserCenter prms = " + (TextUtils.isEmpty(prms.toString())?"":prms));

	}

	@Override
	public void exit(final JSONObject prms) {
		Log.d(tag, "exit prms = " + (TextUtils.isEmpty(prms.toString())?"":prms));
		// Only the confirm branch replies; cancel sends nothing and the game keeps running with no
		// exit message.
		EgamePay.exit(gameactivity, new EgameExitListener() {

			@Override
			public void exit() {
				JSONObject data = callBack("7", "0", "退出成功", prms, null);
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
						data);
				// The reply is sent before the activity finishes and the process ends, since
				// nothing runs after System.exit.
				gameactivity.finish();
				System.exit(0);

			}

			@Override
			public void cancel() {

			}
		});
	}

	@Override
	public String getPlatform() {
		return "djdianxin";
	}

	@Override
	public void hideToolBar(final JSONObject prms) {
		Log.d(tag, "hideToolBar prms = " + (TextUtils.isEmpty(prms.toString())?"":prms));

	}

	@Override
	public void initCallBack(JSONObject prms) {
		JSONObject jso = prms;
		// An empty JSONObject prints as "{}", so this swap applies only when toString yields an
		// empty string; the same guard recurs in each ...CallBack method.
		if (TextUtils.isEmpty(jso.toString())) {
			jso = new JSONObject();
		}
		Log.d(tag, "init call back prms = " + jso.toString());
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jso);
	}

	@Override
	public void initialize(final JSONObject prms) {
		// A null prms still gets a reply: callBack builds a fresh object with errornu "1", and
		// initPrms keeps its previous value.
		if (prms == null) {
			Toast.makeText(gameactivity, "initialize prms is empty",
					Toast.LENGTH_SHORT).show();
			initCallBack(callBack("1", "1", "initialize prms is empty", prms,
					null));
		} else {
			Log.d(tag, "initialize prms ＝ " + (TextUtils.isEmpty(prms.toString())?"":prms));
			initPrms = prms;
			Map<String, Object> map = new HashMap<String, Object>();
			// Reports hasLogin "0" and supportPayType "2" regardless of hasLogined.
			map.put("hasLogin", "0");
			map.put("supportPayType", "2");
			initCallBack(callBack("1", "0", "初始化成功", prms, map));
		}

	}

	@Override
	public String isLogined(final JSONObject prms) {
		return hasLogined ? "1" : "0";
	}

	@Override
	public void login(final JSONObject prms) {
		Log.d(tag, "login ＝ " + (TextUtils.isEmpty(prms.toString())?"":prms));
		// Replies success at once with no account step.
		loginCallBack(callBack("2", "0", "登陆成功", prms, null));

	}

	@Override
	public void loginCallBack(JSONObject prms) {
		JSONObject jso = prms;
		if (TextUtils.isEmpty(jso.toString())) {
			jso = new JSONObject();
		}
		Log.d(tag, "login call back prms = " + jso.toString());
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jso);
	}

	@Override
	public void logout(final JSONObject prms) {
		Log.d(tag, "logout prms = " + (TextUtils.isEmpty(prms.toString()) ? "" : prms));
		logoutCallBack(callBack("8", "0", "等出成功", prms, null));
	}

	@Override
	public void logoutCallBack(JSONObject prms) {
		JSONObject jso = prms;
		if (TextUtils.isEmpty(jso.toString())) {
			jso = new JSONObject();
		}

		Log.d(tag, "logout call back prms = " + jso.toString());
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jso);
	}

	public void moreGame(final JSONObject prms) {
		Log.d(tag, "moreGame prms = " + (TextUtils.isEmpty(prms.toString()) ? "" : prms));
		EgamePay.moreGame(gameactivity);
	}

	@Override
	public void onCreate(final Activity activity) {
		// Initializes EgamePay after the base class has handled creation; pay, exit and moreGame
		// later pass the same gameactivity to the library.
		super.onCreate(activity);
		//电信sdk 初始化
		EgamePay.init(gameactivity);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void pay(final JSONObject prms) {
		Log.d(tag, "pay prms = " + (TextUtils.isEmpty(prms.toString()) ? "" : prms));
		String productKey = "";

		if (prms.has("ProductId")) {
			productId = prms.optString("ProductId");
		}
		// Both an earlier initialize and a non-empty product id are required, and each failure
		// path replies with ActionType 6 and errornu 1, then returns before EgamePay is called.
		// Example: after initialize with {"p1":"A1"}, pay {"ProductId":"p1"} gives productKey
		// "A1", while pay {"ProductId":"p2"} takes the error branch.
		if (initPrms != null && !TextUtils.isEmpty(productId)) {
			if (initPrms.has(productId)) {
				productKey = initPrms.optString(productId);
			} else {
				Toast.makeText(gameactivity, "游戏充值参数有错误", Toast.LENGTH_SHORT)
						.show();
				JSONObject data = callBack("6", "1", "游戏充值参数有错误", prms, null);
				payCallBack(data);
				return;
			}
		} else {
			Toast.makeText(gameactivity, "游戏充值参数有错误", Toast.LENGTH_SHORT)
					.show();
			JSONObject data = callBack("6", "1", "游戏充值参数有错误", prms, null);
			payCallBack(data);
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		// 计费点标识，取自初始化参数
		params.put("toolsAlias", productKey);
		params.put("priority", "sms"); // 计费方式：短信
		// Each listener outcome reports through payCallBack with ActionType 6. Success gives
		// errornu 0; failure (with the library's error code appended to the text) and cancel both
		// give errornu 1.
		EgamePay.pay(gameactivity, params, new EgamePayListener() {
			@Override
			public void paySuccess(Map<String, String> params) {
				Log.d(tag, "pay success result params = " + params.toString());
				JSONObject data = callBack("6", "0", "支付成功", prms, null);
				payCallBack(data);
			}

			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				Log.d(tag, "pay failed result params = " + params.toString()
						+ " errorInt = " + errorInt);
				JSONObject data = callBack("6", "1", "支付失败 错误代码:" + errorInt,
						prms, null);
				payCallBack(data);
			}

			@Override
			public void payCancel(Map<String, String> params) {
				Log.d(tag, "pay cancel result params = " + params.toString());
				JSONObject data = callBack("6", "1", "支付取消", prms, null);
				payCallBack(data);
			}
		});
	}

	@Override
	public void payCallBack(JSONObject prms) {
		JSONObject jso = prms;
		if (TextUtils.isEmpty(jso.toString())) {
			jso = new JSONObject();
		}

		Log.d(tag, "pay call back prms = " + jso.toString());
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jso);
	}

	@Override
	public void showToolBar(final JSONObject prms) {
		Log.d(tag, "showToolBar prms = " + (TextUtils.isEmpty(prms.toString())?"":prms));
	}

}
