/*
 * Implements the BaseSdk actions on top of SDKUI screens and reports each outcome as JSON to
 * native code through AndroidNDKHelper under the name receiveCallBack. callBack adds an ActionType
 * code (1 init, 2 login, 6 pay, 8 logout, 21 user info) and error fields to the caller's object,
 * and the matching ...CallBack method sends it. initialize stores a host that a successful pay
 * later uses to post the order id to a server on a background thread. hasLogined turns true in the
 * login success callback and false on logout, and isLogined reads it.
 */
package newsdk.dispatcher;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import newsdk.base.BaseSdk;
import newsdk.easyndk.AndroidNDKHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKDispatcherTest extends BaseSdk {
	public static String tag = "BTSDK_JAVA";
	/**
	 * Server base read from initialize. It stays empty if no host key was given, in which case the
	 * payment report URL is just the path.
	 */
	String host = "";
	/**
	 * Set only by the SDKUI login success callback and cleared by logout.
	 */
	private boolean hasLogined = false;

	/**
	 * Writes ActionType, errornu and errordesc into prms in place when it is non-null, then map
	 * entries, which win on name clashes. A JSONException is printed and the object is still
	 * returned.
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
		Log.d(tag, "enterUserCenter prms ＝ " + (TextUtils.isEmpty(prms.toString())?"":prms));
		SDKUI.userCenter(gameactivity);
	}

	@Override
	public void exit(final JSONObject prms) {
		Log.d(tag, "exit prms ＝ " + (TextUtils.isEmpty(prms.toString())?"":prms));
		doExit(); 
		
	}

	@Override
	public String getPlatform() {
		return "newsdk";
	}
	/**
	 * Replies at once with ActionType 21 and fixed icon and sex entries merged into prms; no SDKUI
	 * call is made.
	 */
	public void getUserInformation(final JSONObject prms) {
		Log.d(tag, "getUserInformation prms ＝ " + (TextUtils.isEmpty(prms.toString())?"":prms));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("icon", "http://img2.imgtn.bdimg.com/it/u=688732682,3726551686&fm=11&gp=0.jpg");
		map.put("sex", "female");
		getUserInformationCallBack(callBack("21", "0", "获取用户信息成功", prms, map));
	}

	public void getUserInformationCallBack(JSONObject prms) {
		JSONObject jso = prms;
		// An empty JSONObject prints as "{}", so the fresh object is used only when toString
		// yields an empty string.
		if (TextUtils.isEmpty(jso.toString())) {
			jso = new JSONObject();
		}
		Log.d(tag, "getUserInformation call back prms = " + jso.toString());
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jso);
	}

	@Override
	public void hideToolBar(final JSONObject prms) {
		Log.d(tag, "hideToolBar prms ＝ " + (TextUtils.isEmpty(prms.toString())?"":prms));
		SDKUI.hideToolBarUI();
	}

	@Override
	public void initCallBack(JSONObject prms) {
		JSONObject jso = prms;
		if (TextUtils.isEmpty(jso.toString())) {
			jso = new JSONObject();
		}
		Log.d(tag, "init call back prms = " + jso.toString());
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", jso);
	}

	@Override
	public void initialize(final JSONObject prms) {
		Log.d(tag, "initialize prms ＝ " + (TextUtils.isEmpty(prms.toString())?"":prms));
		// Overwrites host only when the key is present, so a later initialize without host keeps
		// the earlier value.
		if (prms.has("host")) {
			host = prms.optString("host");
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// Always reports hasLogin "1" and supportPayType "3", even before login has set
		// hasLogined.
		map.put("hasLogin", "1");
		map.put("supportPayType", "3");
		initCallBack(callBack("1", "0", "初始化成功", prms, map));
	}

	@Override
	public String isLogined(final JSONObject prms) {
		return hasLogined ? "1" : "0";
	}

	@Override
	public void login(final JSONObject prms) {
		Log.d(tag, "login prms ＝ " + (TextUtils.isEmpty(prms.toString())?"":prms));
		// The reply to native code is sent only from loginSuccess, carrying uid and token from the
		// SDKUI user info. hasLogined is set before sending, so isLogined already answers "1" when
		// the game reacts.
		SDKUI.LoginCallBack callback = new SDKUI.LoginCallBack() {

			@Override
			public void loginSuccess(int code, SDKUI.UserInfo info) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", info.getUid());
				map.put("token", info.getToken());
				hasLogined = true;

				loginCallBack(callBack("2", "0", "登陆成功",
						prms, map));
			}
		};
		SDKUI.loginUI(gameactivity,callback);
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
		Log.d(tag, "logout prms ＝ " + (TextUtils.isEmpty(prms.toString()) ? "" : prms));
		// Cleared before replying, so isLogined answers "0" once the logout message arrives.
		hasLogined = false;
		logoutCallBack(callBack("8", "0", "登出成功", prms, null));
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
		Log.d(tag, "moreGame prms = " + (TextUtils.isEmpty(prms.toString())?"":prms));
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onResume() {
		// Passes resume on to SDKUI after the base class handles it; onPause does the same for
		// pause.
		super.onResume();
		SDKUI.onResume(gameactivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		SDKUI.onPause();
	}

	@Override
	public void pay(final JSONObject prms) {
		Log.d(tag, "pay prms:" + (TextUtils.isEmpty(prms.toString())?"":prms));
		SDKUI.PayCallBack callback = new SDKUI.PayCallBack() {

			@Override
			public void payFailed(int code, String message) {
				// Failure replies with errornu 1 and a fixed description, ignoring the code and
				// message from SDKUI.
				payCallBack(callBack("6", "1", "支付失败",
						prms, null));
			}

			@Override
			public void paySuccess(int code, String message) {
				try {
					// WebInfo must be a JSON string holding an order "id". If it is missing or
					// malformed, the JSONException is printed and no report is posted, but the
					// toast and success reply below still run.
					String webInfo = prms.getString("WebInfo");
					JSONObject json = new JSONObject(webInfo);
					final String orderId = json.getString("id");
					// Example: host "h" gives "h/phone/exchange/testa/xsg/android?", with the
					// order id sent as the form field babel_orderid.
					final String url = host
							+ "/phone/exchange/testa/xsg/android?";
					final List<NameValuePair> datas = new ArrayList<NameValuePair>();
					datas.add(new BasicNameValuePair("babel_orderid", orderId));
					// report the order id to the game server off the UI thread
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The response body is only logged, and any failure is printed without
							// affecting the pay reply, which can be sent before this post
							// finishes.
							HttpClient client = new DefaultHttpClient();
							Log.d(tag, url);
							HttpPost hp = new HttpPost(url);
							try {
								hp.setEntity(new UrlEncodedFormEntity(datas,
										"ASCII"));
								HttpResponse response = client.execute(hp);
								HttpEntity entity = response.getEntity();
								String res = EntityUtils.toString(entity);
								Log.d(tag, res);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// optString gives an empty string when ProductPrice is absent, so the toast then
				// shows only the unit and the SDKUI message.
				String payResult = prms.optString("ProductPrice");
				Toast.makeText(gameactivity, payResult+"元"+message,
						Toast.LENGTH_SHORT).show();
				payCallBack(callBack("6", "0", "支付成功", prms, null));
			}

		};
		SDKUI.payUI(gameactivity,callback);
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
	public void sendInformationToPlatform(final JSONObject prms) {
		// Passes prms straight to SDKUI with no log and no reply to native code.
		SDKUI.sendInformationUI(gameactivity,prms);
	}

	@Override
	public void showToolBar(final JSONObject prms) {
		Log.d(tag, "showToolBar prms ＝ " + (TextUtils.isEmpty(prms.toString())?"":prms));
		SDKUI.showToolBarUI(gameactivity);
	}

}
