/*
 * Builds simulated SDK screens in code: login, payment, a user center and a view of reported role
 * data as full-screen dialogs, plus a floating button drawn as a window-manager overlay. Each
 * dialog method builds its views on the given Activity. Each dialog cannot be closed by back or
 * outside touch, so it closes only from its own buttons, which first report a fixed result to the
 * caller's callback where one is given. The overlay is the only shared state: mWindowManager,
 * layoutRoot and floatButtonHasShow are static, set by showToolBarUI and cleared by hideToolBarUI,
 * which onResume and onPause forward to.
 */
package newsdk.dispatcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUI {
	/**
	 * True only while layoutRoot is attached to mWindowManager. showToolBarUI sets it after a
	 * successful addView and hideToolBarUI clears it after removeView, so a repeated show or hide
	 * call does nothing.
	 */
	private static boolean floatButtonHasShow = false;
	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds positive
	 * results to the nearest pixel: 20 dp at density 2.0 gives 40.5, cast to 40, and 300 dp at
	 * density 1.5 gives 450.5, cast to 450.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * All three checks must pass. Before any show, the window manager and view are null, and after
	 * a hide the flag is false, so a call without a prior show, or a second call, removes nothing.
	 */
	public static void hideToolBarUI() {
		if (mWindowManager != null && layoutRoot != null && floatButtonHasShow) {
			mWindowManager.removeView(layoutRoot);
			floatButtonHasShow = false;

		}

	}

	/**
	 * 开发者实现用户登录校验回调接口
	 */
	public static abstract class LoginCallBack {
		/**
		 * 
		 * @param status
		 *            返回1为登录成功，返回0为登录失败
		 * @param userInfo
		 *            用户返回的用户信息
		 */
		abstract public void loginSuccess(int status, UserInfo userInfo);

	}

	/**
	 * Username and password fields hold sample text and are disabled, so nothing typed is read.
	 * Pressing the button builds a UserInfo with a fixed uid and a fresh UUID token, reports
	 * status 1 to loginCallBack, then dismisses; no path here reports status 0.
	 */
	public static void loginUI(final Activity activity,
			final LoginCallBack loginCallBack) {

		final Dialog dialog = new Dialog(activity);
		// Back and outside touches cannot close the dialog, so the login button is the only way
		// out and the callback is reached before every close.
		dialog.setCancelable(false);

		// space is the gap used as a top margin between rows; buttonWidth fixes the login button
		// at 300 dp instead of letting it fill the width.
		final int space = dip2px(activity, 20);
		int buttonWidth = dip2px(activity, 300);

		LinearLayout layoutRoot = new LinearLayout(activity);

		LinearLayout.LayoutParams layoutRootParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutRootParams.gravity = Gravity.CENTER;
		layoutRoot.setLayoutParams(layoutRootParams);
		layoutRoot.setBackgroundColor(Color.GRAY);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);

		TextView tv_sdk_login = new TextView(activity);
		tv_sdk_login.setGravity(Gravity.CENTER_HORIZONTAL);
		tv_sdk_login
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_sdk_login.setText("login");
		layoutRoot.addView(tv_sdk_login);

		// 用户登录名
		LinearLayout layout_user_name = new LinearLayout(activity);
		LinearLayout.LayoutParams param_user_name = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param_user_name.topMargin = space;
		param_user_name.gravity = Gravity.CENTER;
		layout_user_name.setLayoutParams(param_user_name);
		layout_user_name.setOrientation(LinearLayout.HORIZONTAL);

		TextView tv_user_name = new TextView(activity);
		tv_user_name.setText("username:");
		tv_user_name.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout_user_name.addView(tv_user_name);

		EditText et_user_name = new EditText(activity);
		et_user_name.setText("test_username");
		et_user_name.setEnabled(false);
		et_user_name.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout_user_name.addView(et_user_name);
		layoutRoot.addView(layout_user_name);

		// 用户密码
		LinearLayout layout_user_pwd = new LinearLayout(activity);
		LinearLayout.LayoutParams param_user_pwd = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param_user_pwd.gravity = Gravity.CENTER;
		layout_user_pwd.setLayoutParams(param_user_pwd);
		layout_user_pwd.setOrientation(LinearLayout.HORIZONTAL);
		TextView tv_user_pwd = new TextView(activity);
		tv_user_pwd.setText("password:");
		tv_user_pwd.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout_user_pwd.addView(tv_user_pwd);

		EditText et_user_pwd = new EditText(activity);
		et_user_pwd.setText("text_password");
		et_user_pwd.setEnabled(false);
		et_user_pwd.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout_user_pwd.addView(et_user_pwd);

		layoutRoot.addView(layout_user_pwd);

		// 用户登录提交按钮
		Button bt_sdk_login_ok = new Button(activity);
		bt_sdk_login_ok.setText("login");
		LinearLayout.LayoutParams bt_sdk_login_ok_params = new LinearLayout.LayoutParams(
				buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		bt_sdk_login_ok_params.topMargin = space;
		bt_sdk_login_ok.setLayoutParams(bt_sdk_login_ok_params);

		bt_sdk_login_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final UserInfo userInfo = new UserInfo();
				// Each press yields a new random token while the uid stays constant, so two logins
				// give the same uid with different tokens.
				userInfo.setUid("babel_newsdk_testuid");
				// 用户模拟登录回调用的token
				userInfo.setToken(UUID.randomUUID().toString());

				// The callback runs before dismiss, so it executes while the dialog is still on
				// screen.
				loginCallBack.loginSuccess(1, userInfo);
				dialog.dismiss();
			}
		});

		layoutRoot.addView(bt_sdk_login_ok);

		// A window feature must be requested before content is set; if these two calls are
		// swapped, requestWindowFeature throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutRoot);
		dialog.show();

	}

	/**
	 * 开发者实现支付结果通知回调接口
	 */
	public static abstract class PayCallBack {
		/**
		 * 
		 * @param payType
		 *            支付成功所使用的支付类型
		 * @param msg
		 *            部分SDK会有返回支付成功信息
		 */
		public abstract void paySuccess(int payType, String msg);

		/**
		 * 
		 * @param payType
		 *            支付类型
		 * @param msg
		 *            部分SDK会有返回支付失败或取消信息
		 */
		public abstract void payFailed(int payType, String msg);
	}

	/**
	 * Three full-width buttons report paySuccess with pay type 1, 2 or 3 and a fixed message. A
	 * fixed-width cancel button shows a toast and reports payFailed with pay type 0. No amount or
	 * order data is taken in, and every button calls back before dismissing the dialog.
	 */
	public static void payUI(final Activity activity,
			final PayCallBack payCallBack) {

		final Dialog dialog = new Dialog(activity);
		dialog.setCancelable(false);

		// buttonWidth applies only to the cancel button; the three pay options use MATCH_PARENT
		// and fill the width.
		final int space = dip2px(activity, 20);
		int buttonWidth = dip2px(activity, 300);

		LinearLayout layoutRoot = new LinearLayout(activity);

		LinearLayout.LayoutParams layoutRootParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutRootParams.gravity = Gravity.CENTER;
		layoutRoot.setLayoutParams(layoutRootParams);
		layoutRoot.setBackgroundColor(Color.GRAY);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);

		TextView tv_sdk_login = new TextView(activity);
		tv_sdk_login.setGravity(Gravity.CENTER_HORIZONTAL);
		tv_sdk_login
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_sdk_login.setText("pay");
		layoutRoot.addView(tv_sdk_login);

		// 支付宝支付
		Button bt_sdk_pay_alipay = new Button(activity);
		bt_sdk_pay_alipay.setText("支付宝支付");
		LinearLayout.LayoutParams bt_sdk_pay_alipay_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bt_sdk_pay_alipay_params.topMargin = space;
		bt_sdk_pay_alipay.setLayoutParams(bt_sdk_pay_alipay_params);
		layoutRoot.addView(bt_sdk_pay_alipay);
		bt_sdk_pay_alipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				payCallBack.paySuccess(1, "支付宝支付成功");
				dialog.dismiss();
			}
		});
		// 银联支付
		Button bt_sdk_pay_unionpay = new Button(activity);
		bt_sdk_pay_unionpay.setText("银联支付");
		LinearLayout.LayoutParams bt_sdk_pay_unionpay_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Unlike the first option, this button has no top margin, so the options stack directly
		// under one another with the gap only above the first.
		bt_sdk_pay_unionpay.setLayoutParams(bt_sdk_pay_unionpay_params);
		layoutRoot.addView(bt_sdk_pay_unionpay);
		bt_sdk_pay_unionpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				payCallBack.paySuccess(2, "银联支付成功");
				dialog.dismiss();
			}
		});
		// 微信支付
		Button bt_sdk_pay_wechat = new Button(activity);
		bt_sdk_pay_wechat.setText("微信支付");
		LinearLayout.LayoutParams bt_sdk_pay_wechat_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bt_sdk_pay_wechat.setLayoutParams(bt_sdk_pay_wechat_params);
		layoutRoot.addView(bt_sdk_pay_wechat);
		bt_sdk_pay_wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				payCallBack.paySuccess(3, "微信支付成功");
				dialog.dismiss();
			}
		});

		// 用户模拟取消支付
		Button bt_sdk_cancel_pay = new Button(activity);
		bt_sdk_cancel_pay.setText("cancel");
		LinearLayout.LayoutParams bt_sdk_cancel_pay_params = new LinearLayout.LayoutParams(
				buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		bt_sdk_cancel_pay_params.topMargin = space;
		bt_sdk_cancel_pay.setLayoutParams(bt_sdk_cancel_pay_params);
		layoutRoot.addView(bt_sdk_cancel_pay);
		// This button is the only path to payFailed. Because the dialog is not cancelable, leaving
		// the payment screen without choosing a method goes through here.
		bt_sdk_cancel_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(activity, "支付失败,取消支付", Toast.LENGTH_SHORT).show();
				payCallBack.payFailed(0, "支付失败,取消支付");
				dialog.dismiss();

			}
		});

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutRoot);
		dialog.show();
	}

	/**
	 * Holds the uid and token produced by the login dialog; both are null until their setters run.
	 */
	public static class UserInfo {
		private String token;
		private String uid;

		public String getToken() {
			return token;
		}

		public String getUid() {
			return uid;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}
	}

	/**
	 * Obtained from the application context in showToolBarUI and kept so that hideToolBarUI
	 * removes the view from the same window manager it was added to.
	 */
	private static WindowManager mWindowManager;

	/**
	 * Adds an overlay window holding one white button, only when the flag shows none is attached.
	 * The button has no click listener, so it only displays. The window is not focusable, so key
	 * input stays with the app beneath it.
	 */
	@SuppressLint("NewApi")
	public static void showToolBarUI(final Activity activity) {

		// Also prevents adding the same layoutRoot twice, since the window manager rejects a view
		// that is already attached.
		if (!floatButtonHasShow) {
			Context appContext = activity.getApplicationContext();
			mWindowManager = (WindowManager) appContext
					.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams toolBarParams = new WindowManager.LayoutParams();
			// The system can refuse to add this window type; that refusal surfaces as the
			// BadTokenException caught below.
			toolBarParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			toolBarParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			toolBarParams.format = PixelFormat.TRANSLUCENT;
			// With LEFT|TOP gravity, x and y are offsets from the top-left corner, so 0 and 0 pin
			// the button to that corner.
			toolBarParams.gravity = Gravity.LEFT | Gravity.TOP;
			toolBarParams.x = 0;
			toolBarParams.y = 0;
			// The window is sized to the button.
			toolBarParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			toolBarParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// Assigns the static field rather than a local, so hideToolBarUI can later remove this
			// same view. It is rebuilt each time the flag check passes, even if the addView below
			// then fails.
			layoutRoot = new LinearLayout(activity);
			LinearLayout.LayoutParams layoutRootParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			layoutRootParams.gravity = Gravity.CENTER;
			layoutRoot.setLayoutParams(layoutRootParams);
			layoutRoot.setOrientation(LinearLayout.VERTICAL);
			Button floatButton = new Button(activity);
			floatButton.setText("悬浮球");
			floatButton.setBackgroundColor(Color.WHITE);
			floatButton
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutRoot.addView(floatButton);
			// floatButtonHasShow is set only after addView returns, so if addView throws (the
			// overlay is refused) the flag stays false and a later call tries again.
			try {
				mWindowManager.addView(layoutRoot, toolBarParams);
				floatButtonHasShow = true;
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows a read-only account screen: a title, two fixed text lines for name and phone, and a
	 * cancel button that only dismisses. No account data is read from anywhere, and no callback is
	 * made.
	 */
	public static void userCenter(Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.setCancelable(false);

		final int space = dip2px(activity, 20);
		int buttonWidth = dip2px(activity, 300);

		LinearLayout layoutRoot = new LinearLayout(activity);

		LinearLayout.LayoutParams layoutRootParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutRootParams.gravity = Gravity.CENTER;
		layoutRoot.setLayoutParams(layoutRootParams);
		layoutRoot.setBackgroundColor(Color.GRAY);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);

		TextView tv_sdk_login = new TextView(activity);
		tv_sdk_login.setGravity(Gravity.CENTER_HORIZONTAL);
		tv_sdk_login
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_sdk_login.setText("用户中心");
		layoutRoot.addView(tv_sdk_login);

		//添加用户账号信息
		TextView et_user_name = new TextView(activity);
		et_user_name.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams et_user_name_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		et_user_name_params.topMargin = space;
		// Overrides the WRAP_CONTENT height with space, so the line is exactly 20 dp tall whatever
		// its text size.
		et_user_name_params.height = space;
		et_user_name.setLayoutParams(et_user_name_params);
		et_user_name.setText("用户名：示例用户");
		layoutRoot.addView(et_user_name);
		
		TextView et_user_phone = new TextView(activity);
		et_user_phone.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams et_user_phone_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// No top margin here, so the phone line sits directly below the name line, also fixed at
		// 20 dp.
		et_user_phone_params.height = space;
		et_user_phone.setLayoutParams(et_user_phone_params);
		et_user_phone.setText("电话号码：1000********0000");
		layoutRoot.addView(et_user_phone);
		
		// 用户模拟取消
		Button bt_sdk_cancel_user = new Button(activity);
		bt_sdk_cancel_user.setText("cancel");
		LinearLayout.LayoutParams bt_sdk_cancel_user_params = new LinearLayout.LayoutParams(
				buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		bt_sdk_cancel_user_params.topMargin = space;
		bt_sdk_cancel_user.setLayoutParams(bt_sdk_cancel_user_params);
		layoutRoot.addView(bt_sdk_cancel_user);
		bt_sdk_cancel_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutRoot);
		dialog.show();

	}

	/**
	 * Forwards to showToolBarUI; the flag check there means a repeated resume adds nothing.
	 */
	public static void onResume(Activity activity) {
		showToolBarUI(activity);
	}

	/**
	 * Forwards to hideToolBarUI, which removes the overlay only if a show succeeded.
	 */
	public static void onPause() {
		hideToolBarUI();
	}

	/**
	 * Shows the role data in dictionary as six text lines followed by a cancel button. The keys
	 * read are Type, UID, Uname, Ulevel, ServerID and ServerName, and a missing key leaves an
	 * empty string in its place. dictionary must not be null, because has is called on it
	 * directly.
	 */
	public static void sendInformationUI(Activity activity,
			JSONObject dictionary) {
		final Dialog dialog = new Dialog(activity);
		dialog.setCancelable(false);

		final int space = dip2px(activity, 20);
		int buttonWidth = dip2px(activity, 300);

		LinearLayout layoutRoot = new LinearLayout(activity);

		LinearLayout.LayoutParams layoutRootParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutRootParams.gravity = Gravity.CENTER;
		layoutRoot.setLayoutParams(layoutRootParams);
		layoutRoot.setBackgroundColor(Color.GRAY);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);

		TextView tv_sdk_login = new TextView(activity);
		tv_sdk_login.setGravity(Gravity.CENTER_HORIZONTAL);
		tv_sdk_login
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_sdk_login.setText("send information");
		layoutRoot.addView(tv_sdk_login);

		String message;
		String Type = "";
		String UID = "";
		String Uname = "";
		String Ulevel = "";
		String serverID = "";
		String serverName = "";

		// Each read is guarded by has, so getString runs only for keys that are present. If a read
		// still throws, the catch swallows the exception: keys read earlier keep their values and
		// the rest keep their empty defaults.
		try {
			if (dictionary.has("Type"))
				Type = dictionary.getString("Type");
			if (dictionary.has("UID"))
				UID = dictionary.getString("UID");
			if (dictionary.has("Uname"))
				Uname = dictionary.getString("Uname");
			if (dictionary.has("Ulevel"))
				Ulevel = dictionary.getString("Ulevel");
			if (dictionary.has("ServerID"))
				serverID = dictionary.getString("ServerID");
			if (dictionary.has("ServerName"))
				serverName = dictionary.getString("ServerName");
		} catch (JSONException e) {

		}
		
		// The six lines are joined by CRLF, each value followed by a bracketed note. For example,
		// Type 2 and Ulevel 10 produce lines starting type=2 and ulevel=10. The Type note lists 0,
		// 1 and 2 as creating a role, entering the game lobby and levelling up.
		message = ("type=" + Type + "(0为创建角色|1为进入游戏大厅|2为角色升级)\r\n"
				+ "uid=" + UID + "(角色id)\r\n" + "uname=" + Uname + "(角色名)\r\n"
				+ "ulevel=" + Ulevel + "(角色等级)\r\n" + "serverID=" + serverID
				+ "(登陆的服务器)\r\n" + "serverName=" + serverName + "(登陆的服务器名)");
		TextView et_user_params = new TextView(activity);
		// setTextSize with a bare float uses sp units, so this is 12 sp.
		et_user_params.setTextSize(12);
		et_user_params.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams et_user_params_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		et_user_params_params.topMargin = space;
		et_user_params.setLayoutParams(et_user_params_params);
		et_user_params.setText(message);
		layoutRoot.addView(et_user_params);

		// 用户模拟取消
		Button bt_sdk_cancel_user = new Button(activity);
		bt_sdk_cancel_user.setText("cancel");
		LinearLayout.LayoutParams bt_sdk_cancel_user_params = new LinearLayout.LayoutParams(
				buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		bt_sdk_cancel_user_params.topMargin = space;
		bt_sdk_cancel_user.setLayoutParams(bt_sdk_cancel_user_params);
		layoutRoot.addView(bt_sdk_cancel_user);
		// Dismissing reports nothing back; the screen exists only to display the data passed in.
		bt_sdk_cancel_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutRoot);
		dialog.show();
	}
	
	/**
	 * Overlay container shared by showToolBarUI and hideToolBarUI. After a hide, it still
	 * references the removed view until the next show rebuilds it.
	 */
	private static LinearLayout layoutRoot;
	/**
	 * Inverse of dip2px: divides by density, then adds 0.5 before truncating, so 45 px at density
	 * 1.5 gives 30.5, cast to 30.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
