/*
 * Relays host activity lifecycle events to the SDK implementation chosen by SDKFactory. onCreate
 * must run first: it builds a Handler on the activity's main looper, fetches the implementation
 * and calls its onCreate at once on the caller's thread. Later events are packed into Messages and
 * posted to that handler. The implementation therefore receives them on the main thread in the
 * order they were sent. All state lives on the singleton returned by getShare, whichever instance
 * a call arrives on.
 */
package newsdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

public class SDKWrapper {

	/**
	 * These codes select the implementation method in handleMessage, so each event needs its own
	 * distinct value.
	 */
	private final static int k_onCreate = 1;
	private final static int k_onDestroy = 2;
	private final static int k_onPause = 3;
	private final static int k_onResume = 4;
	private final static int k_onStart = 5;
	private final static int k_onLowMemory = 6;
	private final static int k_onNewIntent = 7;
	private final static int k_onKeyDown = 8;
	private final static int k_onStop = 9;
	private final static int k_onActivityResult = 10;
	private final static int k_onRestart = 11;
	private final static int k_onConfigurationChanged = 12;

	/**
	 * Holds the implementation from SDKFactory and is null until onCreate runs.
	 */
	protected InterfaceActivity sdk = null;
	protected static SDKWrapper instance = null;
	/**
	 * Created in onCreate. The posting methods use it directly, so calling any of them before
	 * onCreate fails on a null handler.
	 */
	Handler handler;

	/**
	 * Lazily creates the single shared instance that every method below reads and writes through.
	 */
	public static SDKWrapper getShare() {
		if (instance == null) {
			instance = new SDKWrapper();
		}
		return instance;
	}

	public void onConfigurationChanged(Configuration config) {
		Message message = new Message();
		message.what = k_onConfigurationChanged;
		// The Configuration travels in obj and is cast back in handleMessage.
		message.obj = config;
		getShare().handler.sendMessage(message);
	}

	@SuppressLint("HandlerLeak")
	public void onCreate(Activity activity) {

		// 生命周期回调统一转发到主线程执行
		getShare().handler = new Handler(activity.getMainLooper()) {

			@Override
			public void handleMessage(Message message) {

				Log.d(BaseSdk.tag, "handleMessage:" + message.what);
				switch (message.what) {

				case k_onDestroy:
					getShare().sdk.onDestroy();
					break;
				case k_onLowMemory:
					getShare().sdk.onLowMemory();
					break;
				case k_onNewIntent:
					getShare().sdk.onNewIntent((Intent) message.obj);
					break;
				case k_onPause:
					getShare().sdk.onPause();
					break;
				case k_onKeyDown:
					Log.d(BaseSdk.tag, "k_onKeyDown");
					// No KeyEvent travels in the message, so the implementation sees KEYCODE_BACK
					// with a null event.
					getShare().sdk.onKeyDown(KeyEvent.KEYCODE_BACK, null);
					break;
				case k_onResume:
					getShare().sdk.onResume();
					break;
				case k_onStart:
					getShare().sdk.onStart();
					break;
				case k_onStop:
					getShare().sdk.onStop();
					break;
				case k_onActivityResult:
					// The request and result codes ride in arg1 and arg2 and the result Intent in
					// obj, as packed by onActivityResult.
					int requestCode = message.arg1;
					int resultCode = message.arg2;
					Intent resultData = (Intent) message.obj;
					getShare().sdk.onActivityResult(requestCode, resultCode,
							resultData);
					break;
				case k_onRestart:
					getShare().sdk.onRestart();
					break;
				case k_onConfigurationChanged:
					getShare().sdk
							.onConfigurationChanged((Configuration) message.obj);
					break;
				default:
					break;
				}
			}
		};

		getShare().sdk = SDKFactory.getSDK();

		// This runs synchronously on the caller's thread, unlike the other events, so it happens
		// before anything posted later.
		getShare().sdk.onCreate(activity);

	}

	public void onDestroy() {
		Message message = new Message();
		message.what = k_onDestroy;
		getShare().handler.sendMessage(message);

	}

	public void onKeyDown(int keyCode) {
		// Only the back key is forwarded; other key codes are dropped without sending a message.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(BaseSdk.tag, "onKeyDown");
			Message message = new Message();
			message.what = k_onKeyDown;
			getShare().handler.sendMessage(message);
		}
	}

	public void onLowMemory() {

		Message message = new Message();
		message.what = k_onLowMemory;
		getShare().handler.sendMessage(message);

	}

	public void onNewIntent(Intent intent) {
		Message message = new Message();
		message.what = k_onNewIntent;
		message.obj = intent;
		getShare().handler.sendMessage(message);

	}

	public void onPause() {
		Message message = new Message();
		message.what = k_onPause;
		getShare().handler.sendMessage(message);
	}

	public void onRestart() {
		Message message = new Message();
		message.what = k_onRestart;
		getShare().handler.sendMessage(message);
	}

	public void onResume() {
		Message message = new Message();
		message.what = k_onResume;
		getShare().handler.sendMessage(message);
	}

	public void onStart() {
		Message message = new Message();
		message.what = k_onStart;
		getShare().handler.sendMessage(message);

	}

	public void onStop() {
		Message message = new Message();
		message.what = k_onStop;
		getShare().handler.sendMessage(message);
	}

	public void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		Message message = new Message();
		message.what = k_onActivityResult;
		message.arg1 = requestCode;
		message.arg2 = resultCode;
		message.obj = resultData;
		getShare().handler.sendMessage(message);
	}

}
