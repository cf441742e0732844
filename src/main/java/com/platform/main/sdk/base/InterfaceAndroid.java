/*
 * An abstract game activity that connects a native game library and its Lua layer to Android
 * services, with subclasses supplying the platform login, pay and exit calls. onCreate first reads
 * assets/bt.properties into proMap, because loadLibs, crash reporting, push setup and launch
 * tracking all read that map. It then installs a crash handler, swaps in any staged native library
 * before loading it, binds the push service, starts a one-second memory timer and takes a wake
 * lock. Replies to the game go through
 * AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json), where json carries a
 * functionName such as luaQuit, lowMemory or playFinish. Crash reports and launch statistics are
 * posted as UTF-8 form fields through sendDataByPost.
 */
package com.platform.main.sdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.platform.push.IPush;
import com.platform.sdklib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import newsdk.base.LogUnitils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.go3k.utilities.ZYWebView;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InterfaceAndroid extends Cocos2dxActivity {
	/**
	 * Static handle to the live activity, assigned in onCreate. The static helpers (getIMEI,
	 * getUuid, getPN, getVersion, onNativeCrashed, onCrashed) dereference it, so they must only be
	 * called after onCreate has run.
	 */
	private static InterfaceAndroid instances = null;

	private static final String TAG = "android logcat InterfaceAndroid ";
	/**
	 * Both flags are passed to endPlay and reach the game as the "flag" field of the playFinish
	 * callback.
	 */
	public static final int PLAY_ERROR = -1;// 完成标志，播放错误
	public static final int PLAY_FINISH = 0;// 完成标志，播放结束
	/**
	 * playVideo finds this container and endPlay clears it, so each playback searches the view
	 * tree again.
	 */
	private FrameLayout rootView = null;// view的父容器
	private MediaPlayer videoPlayer;// 媒体播放器
	private RelativeLayout playLayout;// 媒体容器

	/**
	 * Counts seconds only while isTop is true, so time spent in the background is not counted. It
	 * is reported as "timecount", for example "125s", in both crash report paths.
	 */
	public static long timeI = 0;
	public Timer timer;
	/**
	 * Set to true in onStart and to false in onStop; the timer task reads it from its own thread.
	 */
	public boolean isTop = false;
	public static String packageName;

	/**
	 * These three paths are relative to getFilesDir(). loadLibs may replace them with the
	 * updatelibpath property plus the ".update" and ".remove" suffixes.
	 */
	public String newLib = "/Resources/libgame.so.update";
	public String oldLib = "/Resources/libgame.so";
	public String rmLib = "/Resources/libgame.so.remove";

	// bt.properties中读取的配置
	HashMap<String, Object> proMap = new HashMap<String, Object>();

	/**
	 * Implemented in the loaded native library; getUserInfo passes it a JSON string.
	 */
	public static native void handleCrash(String data);

	/**
	 * Set to true only from the doExit confirm button. From then on, onNativeCrashed and onCrashed
	 * skip reporting, so crashes during a deliberate shutdown are not uploaded.
	 */
	private static boolean isExit = false;

	public void setIsExit(boolean isExit) {
		this.isExit = isExit;
	}

	/**
	 * Treats result as a dump file path and wraps it through doSend(String). The upload is a
	 * blocking HTTP POST on the calling thread.
	 */
	public static void onNativeCrashed(String result) {
		if (!isExit) {
			Log.e("crash error", result);
			instances.doSend(result);
		}
	}

	/**
	 * Returns "{}" after a report and "" when exiting. If result is not valid JSON, an empty
	 * object is sent; its missing dumpPath then makes doSend fall into its own catch block.
	 */
	public static String onCrashed(String result) {
		String jsonstr = "";
		if (!isExit) {	
			Log.d("crash", result);
			JSONObject prms = new JSONObject();
			try {
				prms = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			instances.doSend(prms);
			jsonstr = "{}";
		}
		return jsonstr;
	}

	/**
	 * 获取平台标识
	 * 
	 * @return
	 */
	public abstract String getPlatform();

	/**
	 * Picks the smaller of the width and height ratios against a 1136x640 design size, so scaled
	 * content fits both ways. For a 1920x1080 display, 1920/1136≈1.690 and 1080/640=1.6875, giving
	 * 1.6875. It reads gameactivity, which is set in onCreate.
	 */
	public float getAdaptationScale() {
		float scale = 1;
		WindowManager wmManager = gameactivity.getWindowManager();
		float sw = wmManager.getDefaultDisplay().getWidth();
		float sh = wmManager.getDefaultDisplay().getHeight();
		float lw = 1136;
		float lh = 640;
		float sw2lw = sw / lw;
		float sh2lh = sh / lh;
		if (sw2lw < sh2lh) {
			scale = sw2lw;
		} else {
			scale = sh2lh;
		}
		return scale;
	}

	/**
	 * Sent as the "gn" field in both crash reports and in getUserInfo; subclasses can override it.
	 */
	public String getGameName() {
		return "sanguo";
	}

	private  static String ip  = "";

	/**
	 * Hook for receiveInformationFromLua; it does nothing here, so subclasses override it to act
	 * on messages from Lua.
	 */
	public void handleInfonFromLua(JSONObject object) {

	}

	/**
	 * 获取设备IMEI
	 * @return
	 */
	public static String getIMEI() {
		return DeviceUuidFactory.getIMEI(instances);
	}
	/**
	 * 获取设备UUID
	 * @return
	 */
	public static String getUuid() {
		// Any exception from the factory is logged and "" is returned, so callers building form
		// fields never get null from this path.
		String deviceID = "";
		try {
			deviceID = DeviceUuidFactory.getUUID(instances).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceID;
	}
	public static String getPN() {
		return instances.getPackageName();
	}
	/**
	 * 获取设备固件版本
	 * @return
	 */
	public static String getSysVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	/**
	 * 获取SD卡目录
	 * @return
	 */
	public static String getSDCardPath() {
		// Concatenating with "" turns the File returned by Environment into its path string.
		return "" + Environment.getExternalStorageDirectory();
	}

	/**
	 * 获取设备型号
	 * @return
	 */
	public static String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 收到lua层传过来的信息
	 * 
	 * @param object
	 */
	public void receiveInformationFromLua(JSONObject object) {
		handleInfonFromLua(object);
	}

	public abstract void onGotError(int phase);

	public abstract void onGotAuthorizationCode(String code, String userData);

	/**
	 * 初始化接口
	 * 
	 * @param object
	 */
	public abstract void initialize(JSONObject object);

	/**
	 * 登录接口
	 * 
	 * @param object
	 */
	public abstract void login(JSONObject object);

	/**
	 * 登出接口
	 */
	public abstract void logout();

	/**
	 * 登出回调
	 */
	public abstract void logoutCallBack();

	/**
	 * 支付接口
	 * 
	 * @param object
	 */
	public abstract void pay(JSONObject object);

	/**
	 * 退出接口
	 * 
	 * @param object
	 */
	public abstract void exit(JSONObject object);

	/**
	 * 获取登录名
	 * 
	 * @return
	 */
	public static String getLoginName() {
		// This base version always returns an empty string.
		return "";
	}

	/**
	 * 重启游戏
	 * 
	 * @param object
	 */
	public void restartApplication(JSONObject object) {
		
		// A PendingIntent for this same activity class is scheduled 100 ms ahead on the RTC alarm
		// clock, and then the process is exited. The alarm is held by AlarmManager, so it outlives
		// the process and relaunches the game. It must be set before System.exit runs.
		Log.i("bt", "restartApplication");
		
		/* 100毫秒后再重启 */
		PendingIntent intent = PendingIntent.getActivity(this, 123456, new Intent(
				this, this.getClass()), Intent.FLAG_ACTIVITY_NEW_TASK);
	
		AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
		System.exit(0);
	}

	public void gamePause(JSONObject object) {

	}

	/**
	 * 直接退出
	 */
	public void quit(JSONObject info) {
		// Notifies the Application, finishes the activity and runs onDestroy directly before
		// exiting. onDestroy also starts the delayed home-and-kill thread, but System.exit
		// normally ends the process first.
		getApplication().onTerminate();
		finish();
		onDestroy();
		System.exit(0);

	};

	/**
	 * Assigned first thing in onCreate. getAdaptationScale, playVideo and addShortCut use it
	 * instead of this.
	 */
	Activity gameactivity;

	/**
	 * 微信分享
	 * @param object
	 */
	public void shareWeixin(JSONObject object) {
		try {

			// The share helper is found by reflection, so builds without that class just log a
			// ClassNotFoundException. The static initWX is looked up with the parameter type two
			// superclasses above the runtime class. For a direct subclass of InterfaceAndroid that
			// type is Cocos2dxActivity, so a deeper subclass would look up a different type and
			// fail. Both methods are invoked with a null receiver, so they must be static.
			Class mshareHelper = Class
					.forName("com.platform.weixin.ShareHelper");

			Method initmethod = mshareHelper.getMethod("initWX", getClass()
					.getSuperclass().getSuperclass());
			System.out.println(initmethod);
			initmethod.invoke(null, this);
			Method shareWixinMethod = mshareHelper.getMethod("shareWeixin",
					object.getClass());
			System.out.println(shareWixinMethod);
			shareWixinMethod.invoke(null, object);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tells the game that sharing finished, through the shared receiveCallBack channel.
	 */
	public static void shareBack() {
		try {
			JSONObject json = new JSONObject();
			json.put("functionName", "shareBack");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 调用打电话功能
	 * 
	 * @param object
	 */
	public void call(JSONObject object) {
		try {
			// The "url" value is used as a bare phone number and prefixed with "tel:". ACTION_CALL
			// dials at once and needs the call-phone permission. Otherwise startActivity throws a
			// SecurityException, which is caught and logged here.
			String phoneNumber = object.getString("url");
			Uri uri = Uri.parse(phoneNumber);
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phoneNumber));

			this.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}
	}

	/**
	 * 调用不同的浏览器
	 * 
	 * @param url
	 */
	public void openUrl(String url) {
		// No catch here: a URL with no handling activity throws ActivityNotFoundException to the
		// caller. The JSONObject overload below catches that, and a missing "url" key as well.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		this.startActivity(intent);
	}

	public void openUrl(JSONObject object) {
		try {
			openUrl(object.getString("url"));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}
	}

	/**
	 * Calls the framework startActivity directly, skipping any override of startActivity further
	 * down the class tree.
	 */
	public void myStartActivity(Intent it) {
		super.startActivity(it);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	PowerManager.WakeLock mWakeLock;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters here. gameactivity and proMap must be ready before loadLibs, which
		// reads updatelibpath and libname, and instances must be set before sendLaunchTracking's
		// thread calls getUuid. The native library must be loaded before the native
		// btAudioSetAndroidObjects is called.
		gameactivity = this;
		getProperties(); 
		// 异常捕获
		final Thread.UncaughtExceptionHandler handler = Thread
				.getDefaultUncaughtExceptionHandler();
		// The previous default handler is kept so the new handler can pass the crash on to it
		// after reporting.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(
				this, handler));
		packageName = getApplicationContext().getPackageName();
		instances = this;

		loadLibs();

		boolean isUsingBtAudio = false;
		//是否预加载游戏声音
		if(isMapKey("btaudio")){
			String autoaudio = proMap.get("btaudio").toString();
			if(autoaudio!=null&&!"".equals(autoaudio)){
				if("true".equals(autoaudio)){
					isUsingBtAudio = true;
				}
			}
		}
		if(isUsingBtAudio){
			btAudioSetAndroidObjects();
		}
		
		super.onCreate(savedInstanceState);
		//初始化推送
		initPush();
		
		try {
			
			ZYWebView.setActivity(this);
			AndroidNDKHelper.SetNDKReciever(this);
			// Runs on a daemon Timer thread every 1000 ms, starting after 1000 ms. Each foreground
			// tick increases timeI, and checkMemory runs when timeI reaches 60, 120, 180 and so
			// on, which is about once per foreground minute.
			final TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if (isTop) {
						timeI++;
						if (timeI % 60 == 0) {
							checkMemory();
						}
					}
				}
			};
			timer = new Timer(true);
			//定时检查内存
			timer.schedule(task, 1000, 1000);
			// The dim-screen wake lock keeps the display on during play. onPause releases it and
			// sets it to null, and onResume takes a new one, so it is only held while the activity
			// is in the foreground.
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					"XYTEST");
			mWakeLock.acquire();
			//是否已经添加快捷方式
			String shortCut = readSharedPreferences("shortCut");
			if (!shortCut.equals("true")) {
				addShortCut();
				setSharedPreferences("shortCut", "true");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载库文件
	 */
	private void loadLibs(){
		//读取lib路径
		if(isMapKey("updatelibpath")){
			String libpath = (String) proMap.get("updatelibpath");
			if(!isNullOrEmpty(libpath)){
				oldLib = libpath;
				newLib = libpath+".update";
				rmLib = libpath+".remove";
				Log.d("sdklib","oldLib="+oldLib);
			}
		}
		//先检查删除
		File waitRmLibFile = new File(getFilesDir().getAbsolutePath()+rmLib);
		if(waitRmLibFile.exists()){
			waitRmLibFile.delete();
			Log.d("sdklib","rm="+waitRmLibFile);
			//删除了标志文件,说明需要强制删除
			File oldLibFile = new File(getFilesDir().getAbsolutePath()+oldLib);
			if(oldLibFile.exists()){
				oldLibFile.delete();
				Log.d("sdklib","rm="+oldLib);
			}
		}
		//检查是否需要更新
		File updateLibFile = new File(getFilesDir().getAbsolutePath()+newLib);
		if(updateLibFile.exists()){
			//删除旧文件
			File oldLibFile = new File(getFilesDir().getAbsolutePath()+oldLib);
			if(oldLibFile.exists()){
				oldLibFile.delete();
				Log.d("sdklib","rm="+oldLib);
			}
			//重命名文件
			updateLibFile.renameTo(oldLibFile);
			Log.d("sdklib","rename="+newLib+" to "+oldLib);
		}
		
		// Load order: the file under getFilesDir() if it exists, otherwise the libname property
		// through loadLibrary, otherwise the bundled "game" library. With the defaults and no
		// staged files, this ends in System.loadLibrary("game").
		File oldLibFile = new File(getFilesDir().getAbsolutePath()+oldLib);
		if(oldLibFile.exists()){
			//加载已有的库文件
			System.load(oldLibFile.getAbsolutePath());
			Log.d("sdklib","load="+oldLib);
		}else if(isMapKey("libname")&&!isNullOrEmpty((String)proMap.get("libname"))){
			//加载配置的库名
			String libname =  (String)proMap.get("libname");
			System.loadLibrary(libname);
			Log.d("sdklib","libname="+libname);
		}else{
			//加载默认库
			Log.d("sdklib","load:game");
			System.loadLibrary("game");
		}
		//加载库后上报启动统计
		sendLaunchTracking("afterLoadLib");
	}
	
	@SuppressLint("Wakelock")
	@Override
	protected void onDestroy() {
		// After onPause, mWakeLock is already null, so the check avoids releasing twice.
		// unbindService throws if the push service was never bound, and that exception is caught.
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		super.onDestroy();

		try {
			unbindService(mSecondaryConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		System.out.println("android logcat InterfaceAndroid sdklib onDestroy");

		// Destroying the activity ends the process: after 200 ms this thread opens the home screen
		// and kills its own pid. So an activity recreation, for example on a configuration change,
		// would also end the game.
		new Thread() {
			@Override
			public void run() {
				System.out.println("android logcat InterfaceAndroid Thread run");

				super.run();

				try {
					this.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.e("sanguo", "onDestroy2");
				Intent mIntent = new Intent(Intent.ACTION_MAIN);
				mIntent.addCategory(Intent.CATEGORY_HOME);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				InterfaceAndroid.this.startActivity(mIntent);
				android.os.Process.killProcess(android.os.Process.myPid());
			};
		}.start();
	};

	public void doExit() {
		// A confirmation dialog. Only the positive button acts: it stops crash reporting through
		// setIsExit, calls the preExit hook, then exitGame. The negative button just dismisses the
		// dialog.
		new AlertDialog.Builder(InterfaceAndroid.this)
				.setTitle("提示")
				.setMessage("确认退出游戏")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int i) {

								setIsExit(true);
								preExit();
								exitGame();
							}
						}).setNegativeButton("取消", null).show();
	}
	
	/**
	 * An empty hook run just before exitGame, for subclasses that must clean up platform state.
	 */
	public void preExit(){
		
	}

	/**
	 * The game is told to quit with luaQuit before finish and System.exit, so the Lua side gets
	 * the message while the process is still alive.
	 */
	protected void exitGame() {
		System.out.println("android logcat InterfaceAndroid exitGame");
		JSONObject info = new JSONObject();
		try {
			info.put("functionName", "luaQuit");
		} catch (Exception e) {
			e.printStackTrace();
		}

		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", info);

		finish();
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to the abstract exit with a null argument, so subclasses must accept
		// null. onBackPressed is overridden empty, so the default back handling does not finish
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		//用于系统返回时候在resume获取锁
		try {
			// This only creates a lock when onPause has released it, so a lock is never acquired
			// twice.
			if (mWakeLock == null) {
				PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"XYTEST");
				mWakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		//用于跳转出去的时候释放锁
		try {
			// The field is set to null after release so that onResume knows to take a new lock.
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("sango", e.getMessage());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.isTop = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.isTop = false;
	}

	private Intent getIntent(String pkgName) {
		PackageManager pkManager = getPackageManager();
		// Returns null for a null name. Otherwise it returns the package's launch intent, which is
		// null when that package has no launcher activity.
		return pkgName == null ? null : pkManager
				.getLaunchIntentForPackage(pkgName);
	}

	private boolean isForeground(Context context, String className) {
		// Returns false for a null context or an empty name. Otherwise it checks only the top
		// task's top activity, by substring match: "Main" matches "com.a.MainActivity".
		if (context == null || TextUtils.isEmpty(className)) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && tasks.size() > 0) {
			ComponentName topActivity = tasks.get(0).topActivity;
			System.out.println(topActivity.getClassName());
			if (topActivity.getClassName().contains(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Crash handler set up in onCreate. It builds a text trace, posts it to crashHost if one is
	 * configured, then passes the crash to the previous handler.
	 */
	public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
		private InterfaceAndroid act = null;
		Thread.UncaughtExceptionHandler oldHandler = null;

		public DefaultExceptionHandler(InterfaceAndroid act,
				Thread.UncaughtExceptionHandler oldHandler) {
			this.act = act;
			this.oldHandler = oldHandler;
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			// The 500 ms sleep runs after the report thread has started, giving it time to post
			// before this handler returns.
			e.printStackTrace();
			sendCrashReport(t, e);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e2) {
			}
		}

		private void sendCrashReport(final Thread thread, final Throwable ex) {// 此处进行发送操作
			StringBuffer sb = new StringBuffer();
			Throwable throwable = ex;
			// Walks at most 10 levels of the cause chain, writing each message and its stack
			// frames. An exception with one cause and no deeper cause gives two passes before
			// getCause() returns null and the loop breaks.
			for (int i = 0; i < 10; i++) {
				sb.append(throwable.getMessage() + "\n");
				StackTraceElement[] list = throwable.getStackTrace();
				for (int j = 0; j < list.length; j++) {
					sb.append(list[j].toString() + "\n");
				}

				throwable = throwable.getCause();
				if (throwable == null) {
					break;
				}
			}

			// With no crashHost, the crash goes straight to the previous handler; nothing is
			// posted and this handler does not kill the process itself.
			String crashHost = (String) proMap.get("crashHost");
			if (isNullOrEmpty(crashHost)) {
				Log.i("sdklib", "not set crashHost in bt.properties");
				// 没有上报地址时也交给原来的处理器
				if (oldHandler != null) {
					oldHandler.uncaughtException(thread, ex);
				}
			} else {
				final String url = crashHost + "/index.php";
				final List<NameValuePair> params = new ArrayList<NameValuePair>();
				

				// Fields from setCrashInfo come first and the fixed fields follow. The params form
				// a list, so a repeated name is sent as two form fields, not overwritten.
				if (crashInfo != null) {
					Iterator<String> it = crashInfo.keys();
					while(it.hasNext()){
						String mykey = it.next();
						params.add(new BasicNameValuePair(mykey, crashInfo.optString(mykey)));
						Log.d("sdklib", mykey+":"+crashInfo.optString(mykey));
					}
				}
				
				params.add(new BasicNameValuePair("env", "java"));
				params.add(new BasicNameValuePair("pl", getPlatform()));
				params.add(new BasicNameValuePair("os", "android"));
				params.add(new BasicNameValuePair("gn", getGameName()));
				params.add(new BasicNameValuePair("MODEL", android.os.Build.MODEL));
				params.add(new BasicNameValuePair("RELEASE", android.os.Build.VERSION.RELEASE));
				params.add(new BasicNameValuePair("timecount", String.valueOf(timeI) + "s"));
				params.add(new BasicNameValuePair("packagename", packageName));
				params.add(new BasicNameValuePair("uuid", getUuid()));
				params.add(new BasicNameValuePair("model", getModel()));
				params.add(new BasicNameValuePair("exception", sb.toString()));

				// 在新的线程中发送数据
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.e("crash", "sendDataByPost");
						act.sendDataByPost(url, params);
						// 如果有其他未捕获的异常处理器，进行处理
						if (oldHandler != null) {
							Log.d("sdklib", "oldHandler not null");
							oldHandler.uncaughtException(thread, ex);
						}
						// 杀死应用
						Intent homeIntent = new Intent(Intent.ACTION_MAIN);
						homeIntent.addCategory(Intent.CATEGORY_HOME);
						homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						InterfaceAndroid.this.startActivity(homeIntent);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).start();
			}
		}
	};

	public String readFileByLines(String fileName) {
        // Reads the whole file in one read() into a buffer sized by available(), and returns it as
        // Base64 text. Base64.DEFAULT adds line breaks every 76 characters. Any failure, such as a
        // missing file, returns "".
        String fileContent = "";
        try {
        	FileInputStream inputStream = new FileInputStream (fileName);
        	byte[] outData = new byte[inputStream.available()];
        	inputStream.read(outData);
        	fileContent = Base64.encodeToString(outData,Base64.DEFAULT);
    		Log.d("crash", "read file begin55");
    		outData.clone();
    		Log.d("crash", "read file begin66");
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
		return fileContent;
    }
	
	/**
	 * Wraps a bare dump path as {"dumpPath": path} so both crash entry points share the JSON path.
	 */
	protected void doSend(String dumpPath) {
		JSONObject config = new JSONObject();
		try {
			config.put("dumpPath", dumpPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		doSend(config);
	}

	protected void initPush(){

		LogUnitils.printLog(TAG + "initPush");

		// The explicit package plus action pick the push service in this app. The service is
		// started so it keeps running after unbinding, and bound with BIND_AUTO_CREATE.
		// mSecondaryConnection then fills pushService once it connects.
		Intent i = new Intent();
		i.setPackage(getPackageName());
		i.setAction("com.platform.pushservice");
		try {
			startService(i);
			bindService(i, mSecondaryConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 上报native崩溃信息
	 * 
	 * @param config
	 *            包含dumpPath的崩溃信息
	 */
	@SuppressLint("NewApi")
	protected void doSend(JSONObject config) {
		try {
			// Posts the native dump synchronously on the calling thread. A missing dumpPath key, a
			// missing platform.ini asset or a failed package lookup lands in the catch block,
			// which shows a Toast, and nothing is sent. The minidump field holds the file's Base64
			// text.
			String dumpPath = config.getString("dumpPath");
			Log.e("crash", "doInBackground begin");
			final String data = readFileByLines(dumpPath);
			String crashHost = (String) proMap.get("crashHost");
			if (isNullOrEmpty(crashHost)) {
				Log.i("sdklib", "not set crashHost in bt.properties");
			} else {
				final String url = crashHost + "/index.php";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("dumpPath", dumpPath));
				params.add(new BasicNameValuePair("env", "cpp"));
				params.add(new BasicNameValuePair("pl", getPlatform()));
				params.add(new BasicNameValuePair("os", "android"));
				params.add(new BasicNameValuePair("gn", getGameName()));
				params.add(new BasicNameValuePair("MODEL", android.os.Build.MODEL));
				params.add(new BasicNameValuePair("RELEASE", android.os.Build.VERSION.RELEASE));
				params.add(new BasicNameValuePair("timecount", String.valueOf(timeI) + "s"));
				params.add(new BasicNameValuePair("uuid", getUuid()));
				params.add(new BasicNameValuePair("packagename", packageName));
				// A literal "---" field separates the fixed fields from the version, Build and
				// config fields that follow.
				params.add(new BasicNameValuePair("---", "---"));

				PackageManager manager;
				PackageInfo info = null;
				manager = getBaseContext().getPackageManager();
				info = manager.getPackageInfo(getBaseContext().getPackageName(),
						PackageManager.GET_ACTIVITIES);
				if (info != null) {
					String versionName = info.versionName;
					int versionCode = info.versionCode;
					String vName = versionName == null ? "null" : versionName;
					String vCode = versionCode + "";
					params.add(new BasicNameValuePair("versionName", vName));
					params.add(new BasicNameValuePair("versionCode", vCode));
				}
				
				// Every declared field of Build is added by reading it with get(null), which works
				// for static fields. Any exception here aborts the whole report into the catch
				// below.
				Field[] fields = Build.class.getDeclaredFields();
				for (Field field : fields) {
					field.setAccessible(true);
					params.add(new BasicNameValuePair(field.getName(), field.get(null).toString()));
				}

				InputStreamReader inputStream = new InputStreamReader(
						getResources().getAssets().open("platform.ini"));
				Properties properties = new Properties();
				properties.load(inputStream);
				inputStream.close();
				String filename = properties.getProperty("filename");

				 // All config keys are appended, so dumpPath appears in the form twice, once above
				 // and once here.
				 Iterator<String> it = config.keys();
					while(it.hasNext()){
						String mykey = it.next();
						params.add(new BasicNameValuePair(mykey, config.getString(mykey)));
					}

				params.add(new BasicNameValuePair("filename", filename));
				params.add(new BasicNameValuePair("minidump", data));

				Log.e("crash", "sendDataByPost");
				sendDataByPost(url, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * sendDataByPost
	 * 
	 * @return 反馈结果
	 */
	public String sendDataByPost(String url, List<NameValuePair> params) {

		// 新建一个DefaultHttpClient对象
		HttpClient client = new DefaultHttpClient();
		// 新建一个HttpPost对象
		HttpPost post = new HttpPost(url);
		// Sends params as a UTF-8 form POST and returns the response body whatever the HTTP
		// status. Any failure, including connection errors, is logged and "" is returned. The call
		// blocks, so callers use background threads or accept the wait.
		String feedback = "";
		try {
			// 设置HTTP POST请求参数
			HttpEntity requesthttpEntity = new UrlEncodedFormEntity(params,
					"UTF-8");
			post.setEntity(requesthttpEntity);
			// 获取HttpResponse实例
			HttpResponse httpResp = client.execute(post);
			// 获取返回的数据
			feedback = EntityUtils.toString(httpResp.getEntity());
			Log.e("http send result", feedback);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feedback;
	}

	/**
	 * 设置SharedPreferences
	 */
	protected void setSharedPreferences(String name, String value) {
		// getPreferences uses a per-activity private file. commit writes synchronously, so the
		// value is on disk before onCreate goes on.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value);
		editor.commit();
	}

	/**
	 * 读取SharedPreferences中需要的数据
	 * 
	 * @param name
	 */
	protected String readSharedPreferences(String name) {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		String result = prefs.getString(name, "");
		return result;
	}

	/**
	 * Returns the MD5 of data's bytes in the platform default charset as 32 lowercase hex
	 * characters, or null if anything throws, for example on null data.
	 */
	public final String MD5(String data) {
		final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String result = null;
		try {
			byte[] btInput = data.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得摘要
			byte[] md = mdInst.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte b = md[i];
				// The mask after the unsigned shift keeps only the high nibble even for negative
				// bytes. The byte 0xA7 is -89, promotes to 0xFFFFFFA7, shifts to 0x0FFFFFFA, and
				// masks to 0xA, giving "a" then "7".
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			result = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onLowMemory(){
		super.onLowMemory();
		try
		{
			
			// System warnings send isSystemWarning "1"; checkMemory's own threshold sends "0", so
			// the game can tell the two apart.
			JSONObject info = new JSONObject();
			info.put("functionName", "lowMemory");
			info.put("isSystemWarning", "1");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", info);
			Log.i("sdklib", "low memory");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {

		// A new intent with data turns its query parameters into a giftCodeBack message for the
		// game. An intent with no data is ignored.
		Uri uri = intent.getData();
		if (uri != null) {
			JSONObject data = paserUrlParam(uri);

			try {
				data.put("functionName", "giftCodeBack");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", data);
		}
	}

	@SuppressLint("NewApi")
	public static JSONObject paserUrlParam(final Uri uri) {
		// Each query name maps to its first value; for "?code=AB&x=1" the result is
		// {"code":"AB","x":"1"}. getQueryParameterNames needs API 11, hence the NewApi
		// suppression.
		JSONObject ret = new JSONObject();
		try {
			java.util.Set<String> querys = uri.getQueryParameterNames();
			for (final String s : querys) {
				String value = uri.getQueryParameter(s);
				ret.put(s, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public FrameLayout getRootView() {
		FrameLayout frameLayout = null;
		// Searches at most two levels below the decor view, from the last child to the first. The
		// decor view is returned if it is itself a FrameLayout; a direct child FrameLayout is
		// returned at once. Otherwise the first grandchild FrameLayout found ends the search. If
		// none is found, the result is null.
		View view = this.getWindow().getDecorView();
		if (view instanceof FrameLayout) {
			frameLayout = (FrameLayout) view;
		} else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
				if (frameLayout != null) {
					break;
				}
				View temp = viewGroup.getChildAt(i);
				if (temp instanceof FrameLayout) {
					return (FrameLayout) temp;
				} else if (temp instanceof ViewGroup) {
					ViewGroup tempViewGroup = (ViewGroup) temp;
					for (int j = tempViewGroup.getChildCount() - 1; j >= 0; j--) {
						View tempView = tempViewGroup.getChildAt(j);
						if (tempView instanceof FrameLayout) {
							frameLayout = (FrameLayout) tempView;
							break;
						}
					}
				}
			}
		}

		return frameLayout;
	}

	public String readFileByBytes(String fileName) {
		// Reads one byte at a time and maps each byte to the char with the same value 0–255.
		// Multi-byte text therefore does not decode as UTF-8. Any IOException returns "".
		File file = new File(fileName);
		InputStream in = null;
		String allData = "";
		try {
			System.out.println("以字节为单位读取文件内容，一次读一个字节：");
			// 一次读一个字节
			in = new FileInputStream(file);
			int tempbyte;
			while ((tempbyte = in.read()) != -1) {
				allData += (char) tempbyte;
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return allData;
	}

	public void addLocalNotification(JSONObject info) {
		System.out.println(TAG + "addLocalNotification prms=" + info);
		// Does nothing while the push service is unbound or info is null. "time" is in seconds and
		// is cut to an int, then turned into milliseconds: 3600.5 gives 3,600,000. "key" defaults
		// to "".
		if(pushService != null&& info != null)
	    {
			String key = "";
			String body = "";
			int time = 0;
			try {
				if (info.has("body"))
					body = info.getString("body");
				if (info.has("key"))
					key = info.getString("key");
				if (info.has("time"))
					time = (int) info.getDouble("time");
				if (info.has("repeatInterval"))
					info.getInt("repeatInterval");
				long timeMills = (long) time * 1000;
				pushService.addPush(body, timeMills, key);
			}  catch (Exception e) {
				e.printStackTrace();
				LogUnitils.printLog(TAG + "addLocalNotification e="+e.toString());
			}
	    	
	    }
	};

	public void cancelAllLocalNotification(JSONObject info) {
		LogUnitils.printLog(TAG + "cancelAllLocalNotification prms=" + info);
		
		// Needs a bound push service; remote failures are caught and logged.
		if(pushService != null)
	    {
			try {
				pushService.cancelAll();
			}  catch (Exception e) {
				e.printStackTrace();
			}
	    	
	    }
	}

	public void cancelLocalNotification(JSONObject info) {
		LogUnitils.printLog(TAG + "cancelLocalNotification prms=" + info);
		
		if(pushService != null)
	    {
			// A null info makes info.has throw inside the try, which is caught. A missing "key"
			// cancels with "".
			String key ="";
			try {
				if (info.has("key"))
					key = info.getString("key");
				pushService.cancelPush(key);
			}  catch (Exception e) {
				e.printStackTrace();
				LogUnitils.printLog(TAG + "cancelLocalNotification e="+e.toString());
			}
	    	
	    }
	}
	
	public void clearNotification() {
		try {
			// When the service is not bound, the resulting NullPointerException is caught, so
			// calling this early has no effect.
			pushService.clear();
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	public static String getVersion() { 
	    String pName = ""; 
	   
	    // Returns "" if the package lookup fails. versionName itself can be null when the manifest
	    // sets none.
	    try { 
            PackageManager packageManager = instances.getPackageManager(); 
            PackageInfo packageInfo = packageManager.getPackageInfo(instances.getPackageName(), PackageManager.GET_CONFIGURATIONS); 
            pName = packageInfo.versionName; 
        } catch (PackageManager.NameNotFoundException e) { 
        }  
	    return pName; 
	}
	/**
	 * 检查内存占用，超过400M时通知游戏
	 */
	public void checkMemory() {
		// Checks every running process whose name contains this package name, which also matches
		// names like "pkg:push". getTotalPss is in kilobytes, so the threshold 400*1024 = 409,600
		// KB is 400 MB. A reading of 420,000 KB sends lowMemory with isSystemWarning "0". This
		// runs on the Timer thread.
		try
		{
			ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE); 
			List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
			for(ActivityManager.RunningAppProcessInfo info : infoList)
			{
				if(info.processName.indexOf(this.getPackageName()) != -1)
				{
					int[] myMempid = new int[] {info.pid};
		            Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(myMempid);
					int memSize = memoryInfo[0].getTotalPss();
					System.out.println(info.processName+String.format(",pid = %d,total = %d", info.pid,memSize));
					if(memSize > 400*1024)
					{
						Log.e("sdklib", "memory use 400M");
						JSONObject json = new JSONObject();
						json.put("functionName", "lowMemory");
						json.put("isSystemWarning", "0");
						AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
					}
				}
			}
		}
		catch (Exception ex) 
		{
        ex.printStackTrace();
		}
	}

	public boolean checkMethodInfo(JSONObject object) {
		// Matches by name only among public methods, including inherited ones, so any overload
		// counts. An unknown or empty class name gives false.
		try {
			String className = object.optString("classname");
			String funcName = object.optString("funcname");
			Method[] methods = Class.forName(className).getMethods();
			for (Method method : methods) {
				if (funcName.equals(method.getName())) {
					return true;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressLint("NewApi")
	public void copyStringToPasteboard(JSONObject object) {
		// A missing "string" key gives "", so the clipboard is set to an empty string; leading and
		// trailing whitespace is trimmed.
		String text = object.optString("string");
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text.trim());
	}
	
	@SuppressLint("NewApi")
	private void getProperties() {
		// Copies every property as a String into proMap. If the asset is missing or unreadable,
		// the map stays empty, and every isMapKey check later falls back to its default.
		try {
			InputStream inputStream = getAssets().open("bt.properties");
			Properties p = new Properties();
			p.load(inputStream);
			Set<String> set = p.stringPropertyNames();
			for (String string : set) {
				LogUnitils.printLog(string + " : " + p.getProperty(string));
				proMap.put(string, p.getProperty(string));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only null and "" count; whitespace-only strings are treated as non-empty.
	 */
	public boolean isNullOrEmpty(String s){
		if(s==null || "".equals(s)){
			return true;
		}
		return false;
	}
	
	private boolean isMapKey(String key){
		return proMap.containsKey(key);
	}
	
	public static boolean deleteFoder(File file) {
		// Deletes only regular files directly inside the folder whose path ends in "dmp". It does
		// not recurse or remove the folder, and it always returns true, even when the file does
		// not exist.
		int count = 0;
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files == null) {
					return true;
				}
				// 只删除目录下的dmp文件
				while (count < files.length) {
					if (files[count].isFile()
							&& files[count].getPath().endsWith("dmp")) {
						files[count].delete();
					}
					count++;
				}
			}
		}
		return true;
	}

	public static String getLocalLang() {
		// Returns the default locale's toString form, for example "zh_CN" or "en_US".
		return Locale.getDefault().toString();
	}
	
	public String getLocalIpAddress() {
	// Both branches return the same static value, so this just returns ip.
	if(ip!=null && !"".equals(ip)){
		return ip;
	}
	return ip;
	
	}
	
	
	public String getNetwork() {
		try {
			ConnectivityManager conMan = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conMan.getActiveNetworkInfo();
			String network_state = "unkonw";
			// Gives "WIFI" for Wi-Fi, or "mobile_" plus the subtype name, such as "mobile_LTE",
			// for other connected networks. "unkonw" is returned when there is no usable
			// connection or a lookup throws.
			if ((info != null) && (info.isAvailable())&& info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
				network_state = info.getTypeName().equals("WIFI") ? "WIFI":"mobile_" + info.getSubtypeName();
			}
			return network_state;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "unkonw";
	}
	
	
	public void addShortCut() {
		// Sends the launcher install-shortcut broadcast with this app's launch intent, label and
		// icon bitmap; "duplicate" false asks the launcher not to add a second copy. The launch
		// intent has NEW_TASK and RESET_TASK_IF_NEEDED so the shortcut opens the game's task.
		PackageManager pm = gameactivity.getPackageManager();
		Intent appMainIntent = pm.getLaunchIntentForPackage(gameactivity
				.getPackageName());
		appMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appMainIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		Intent addShortcutIntent = new Intent();
		addShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT",
				appMainIntent);
		ApplicationInfo info = null;
		try {
			info = pm.getApplicationInfo(gameactivity.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		Bitmap bit = ((BitmapDrawable) pm.getApplicationIcon(info)).getBitmap();
		String title = (String) pm.getApplicationLabel(info);

		addShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", title);

		addShortcutIntent.putExtra("android.intent.extra.shortcut.ICON", bit);
		addShortcutIntent
				.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		addShortcutIntent.putExtra("duplicate", false);
		gameactivity.sendBroadcast(addShortcutIntent);
	}
	
	public static int getLength(String jsonStr){
		// Returns the number of UTF-16 chars in the "string" value; {"string":"abc"} gives 3. A
		// missing key gives 0.
		JSONObject js = null;
		try {
			js = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String string = js.optString("string");
		Log.d("sdklib", "string is:"+ string);	
		
		
		return string.length();
			
	}

	public enum fanctionType {
		K_ENTER_GAMESERVE, // !< 进入服务器
		K_CREATE_NEWROLE, // !< 创建新角色
		K_ENTER_THEGAMEHALL, // !< 进入游戏大厅
		K_OUTOF_STORYLINE, // !< 完成新手教学
		K_ROLE_LEVEL, // !< 角色等级
		K_FB_FEED, // !< FB分享
		kComeInMainLayer, //登陆后进入主界面（主城界面）
		kNewPlatformAccount //注册新的平台账号
	}

	/**
	 * Extra fields for Java crash reports, set by setCrashInfo. When it is null, only the fixed
	 * fields are posted.
	 */
	private JSONObject crashInfo;

	/**
	 * 设置java崩溃上报时附带的信息
	 * @param info
	 */
	public void setCrashInfo(JSONObject info){
		Log.d("sdklib","setCrashInfo");
		this.crashInfo = info;
	}

	public void getUserInfo(String dumpPath) {
		// Builds the crash context and passes it, as a JSON string, to the native handleCrash.
		JSONObject info = new JSONObject();
		try {
			info.put("functionName", "handleCrash");
			info.put("pl", getPlatform());
			info.put("os", "android");
			info.put("gn", getGameName());
			info.put("dumpPath", dumpPath);
		} catch (Exception e) {
			Log.e("sanguo", "an error occured when collect crash info", e);
		}
		handleCrash(info.toString());
	}

	private void addCustomWebLayout(LinearLayout mlayout,WindowManager.LayoutParams layoutParams) {
		// Does nothing until createFloatView has set mWindowManager. Each added layout is pushed
		// onto vLayoutWindow so closes can undo it.
		if (mWindowManager != null) {
			vLayoutWindow.add(mlayout);
			mWindowManager.addView(mlayout, layoutParams);
		}
	}

	private void removeLastCustomWebLayout() {
		// Removes only the most recently opened web window, last in first out. Closing with none
		// open does nothing.
		if (mWindowManager != null && vLayoutWindow.size() > 0) {
			LinearLayout removeLayout = vLayoutWindow
					.get(vLayoutWindow.size() - 1);
			vLayoutWindow.remove(removeLayout);
			mWindowManager.removeView(removeLayout);
			mFloatLayout = null;
		}
	}

	WindowManager mWindowManager;
	WebView syswv;
	ImageView webborderImageView, webview_close_imageview;
	LinearLayout mFloatLayout;
	WindowManager.LayoutParams wmParams;

	/**
	 * Stack of open floating web windows; each openCustomWebView adds one and each close removes
	 * the newest.
	 */
	private Vector<LinearLayout> vLayoutWindow = new Vector<LinearLayout>();

	public void openCustomWebView(JSONObject prms) {
		System.out.println(prms);

		// optInt gives 0 for missing numbers, which passes the checks and later means 80% of the
		// screen. Both flag strings must be present. For example webW 0, webH 0, webPx 10, webPy
		// 20, showCloseBtn "1", showBg "0" opens an 80% window at (10,20) with no background.
		String linkUrl = prms.optString("url");
		int w = prms.optInt("webW");
		int h = prms.optInt("webH");
		int px = prms.optInt("webPx");
		int py = prms.optInt("webPy");
		String showCloseBtn = prms.optString("showCloseBtn");
		String showBg = prms.optString("showBg");
		if (!"".equals(linkUrl) && w >= 0 && h >= 0 && px >= 0 && py >= 0
				&& !"".equals(showBg) && !"".equals(showCloseBtn)) {
			createFloatView(linkUrl, w, h, px, py,showCloseBtn,showBg);
		}
	}

	public void closeCustomWebView(JSONObject prms) {
		System.out.println("调用关闭功能");
		removeLastCustomWebLayout();
	}

	//创建浮动网页窗口
	private void createFloatView(String url, int w, int h, int px, int py,String showCloseBtn,String showBg) {

		wmParams = new WindowManager.LayoutParams();
		mWindowManager = getWindowManager();
		Log.i(TAG, "mWindowManager1--->" + getWindowManager());
		Log.i(TAG, "mWindowManager2--->" + getWindow().getWindowManager());
		Log.i(TAG, "mWindowManager3--->" + mWindowManager);
		// 设置LayoutParams(全局变量）相关参数
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; // 应用窗口类型
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
		// 以屏幕左上角为原点，设置x、y初始值
		wmParams.x = px;
		wmParams.y = py;
		Display d = mWindowManager.getDefaultDisplay();
		// 宽高为0时取屏幕的80%
		if (w <= 0) {
			w = (int) (d.getWidth() * 0.8);
		}

		if (h <= 0) {
			h = (int) (d.getHeight() * 0.8);
		}
		// 设置悬浮窗口长宽数据
		wmParams.width = w;
		wmParams.height = h;
		System.out.println(d.getWidth());
		System.out.println(d.getHeight());
		System.out.println(px);
		System.out.println(py);

		LayoutInflater inflater = getLayoutInflater();

		// The systemweb layout must contain system_webview, webview_close_imageview and
		// webborderImageView, or the lookups below return null.
		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.systemweb, null);

		addCustomWebLayout(mFloatLayout, wmParams);

		syswv = (WebView) mFloatLayout.findViewById(R.id.system_webview);

		webview_close_imageview = (ImageView) mFloatLayout.findViewById(R.id.webview_close_imageview);
		webborderImageView = (ImageView) mFloatLayout.findViewById(R.id.webborderImageView);
		
		// Only the value "0" hides the close button or the border; any other non-empty value shows
		// them.
		if("0".equals(showCloseBtn)){
			webview_close_imageview.setVisibility(View.GONE);
		}
		if("0".equals(showBg)){
			webborderImageView.setVisibility(View.GONE);
		}

		WebSettings st = syswv.getSettings();
		st.setJavaScriptEnabled(true);
		st.setCacheMode(WebSettings.LOAD_DEFAULT);
		syswv.setBackgroundColor(0);
		syswv.loadUrl(url);
		// URLs containing "close=1" close the newest web window, and "mqqwpa:" links go to an
		// external activity. Every other URL is loaded in this same view, not in a browser.
		syswv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
													final String url) {
				if (url.contains("close=1")) {
					// webview关闭回调
					closeCustomWebView(null);
					return true;
				} else if (url.contains("reload=1")) {
					view.loadUrl(url);
				} else if (url.startsWith("mqqwpa:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						InterfaceAndroid.this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				view.loadUrl(url);
				return true;
			}
		});

		webview_close_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCustomWebView(null);
			}
		});
	}
	
	public void playVideo(JSONObject json)
	{
		// Plays an asset video full screen over the game, with an optional tap-to-skip icon. Every
		// failure path calls endPlay(PLAY_ERROR), so the game always gets a playFinish callback.
		LogUnitils.printLog(TAG + "playVideo json=" + json);
		// 获取view的父容器
		View v = gameactivity.getWindow().getDecorView();
		if (v instanceof FrameLayout) {
			rootView = (FrameLayout) v;
		} else if (v instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) v;
			// 找到父容器，此处如果知道现在view在哪个父容器可以直接拿到，无需遍历
			for (int i = vp.getChildCount() - 1; i >= 0; i--) {
				if (rootView != null) {
					break;
				}
				View ch = vp.getChildAt(i);
				if (ch instanceof FrameLayout) {
					rootView = (FrameLayout) ch;
					break;
				} else if (ch instanceof ViewGroup) {
					ViewGroup cvp = (ViewGroup) ch;
					for (int j = cvp.getChildCount() - 1; j >= 0; j--) {
						View chch = cvp.getChildAt(j);
						if (chch instanceof FrameLayout) {
							rootView = (FrameLayout) chch;
							break;
						}
					}
				}
			}
		}
		
		if(rootView == null || json == null){
			LogUnitils.printLog(TAG + "playVideo rootView or json is null");
			endPlay(PLAY_ERROR);
			return;
		}
	
		String path = "";
		try {
			if(json.has("path")){
				path = json.getString("path");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		if(isNullOrEmpty(path)){
			LogUnitils.printLog(TAG + "playVideo path is null");
			endPlay(PLAY_ERROR);
			return;
		}
		
		if(path.startsWith("assets/")){
			path = path.replace("assets/", "");
		}
		
		videoPlayer = new MediaPlayer();
		videoPlayer.reset();
		
		try {
			// openFd only works for assets stored uncompressed in the package; otherwise it throws
			// and playback ends at once with PLAY_ERROR.
			AssetFileDescriptor afd = gameactivity.getAssets().openFd(path);
			videoPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
		} catch (Exception e ) {
			e.printStackTrace();
			LogUnitils.printLog(TAG + "playVideo setDataSource e="+e.toString());
			endPlay(PLAY_ERROR);

			return;
		}
		//创建布局
		playLayout = new RelativeLayout(gameactivity);
		// -1 is MATCH_PARENT, so the player layer covers the whole root container.
		FrameLayout.LayoutParams layoutPm = new FrameLayout.LayoutParams(-1,
				-1);
		rootView.addView(playLayout, layoutPm);
		// 创建surfaceview
		SurfaceView surfaceView = new SurfaceView(gameactivity);
		// Consumes every touch on the video so the game underneath gets no input during playback.
		surfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		RelativeLayout.LayoutParams surfaceViewPm = new RelativeLayout.LayoutParams(
				-1, -1);

		playLayout.addView(surfaceView, surfaceViewPm);
		// Puts this surface above the game's own surface in the same window so the video is
		// visible.
		surfaceView.setZOrderMediaOverlay(true);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// Preparation waits until the surface exists: setDisplay must come before prepareAsync,
		// and onPrepared then starts playback. The callback removes itself when the surface is
		// destroyed.
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
									   final int width, final int height) {
				LogUnitils.printLog("surfaceChanged width=" + width + " height="	+ height);
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				videoPlayer.setDisplay(holder);
				videoPlayer.prepareAsync();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				holder.removeCallback(this);
			}
		});
		videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, final int whatError,
								   final int extra) {
				LogUnitils.printLog(TAG + "onError whatError=" + whatError + " extra="+ extra);
				endPlay(PLAY_ERROR);
				return true;
			}
		});
		videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				LogUnitils.printLog(TAG + "onCompletion");
				endPlay(PLAY_FINISH);
			}
		});

		// The optional skip icon is scaled by getAdaptationScale and placed at iconX/iconY as
		// pixel margins. Tapping it ends playback with PLAY_FINISH. A missing icon asset only logs
		// the IOException.
		if(json.has("icon")){
			String imagePath = null;
			int iconX = 0;
			int iconY = 0;
			try {
				imagePath = json.getString("icon");
				if(imagePath.startsWith("assets/")){
					imagePath = imagePath.replace("assets/", "");
				}
				iconX = json.optInt("iconX");
				iconY = json.optInt("iconY");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			InputStream is = null;

			try {
				is = gameactivity.getAssets().open(imagePath);
				Bitmap image = BitmapFactory.decodeStream(is);
				ImageView iconImage = new ImageView(gameactivity);
				iconImage.setImageBitmap(image);
				RelativeLayout.LayoutParams imagePm = new RelativeLayout.LayoutParams((int) (image
						.getWidth() * getAdaptationScale()), (int) (image.getHeight() * getAdaptationScale()));
				imagePm.leftMargin = iconX;
				imagePm.topMargin = iconY;
				playLayout.addView(iconImage, imagePm);
				iconImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						endPlay(PLAY_FINISH);
					}
				});

			} catch (final IOException e) {
				e.printStackTrace();

			}finally{
				try {
					if(is!=null){
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}
	/**
	 * 结束播放并回调
	 */
	private void endPlay(int flag){
		LogUnitils.printLog(TAG + "endPlay");
		// Removes the player layer and releases the player, then clears both fields. A second call
		// only sends the callback again, and the early error paths, where nothing exists yet,
		// still notify the game.
		if(rootView != null){
			rootView.removeView(playLayout);
			rootView = null;
		}
		if(videoPlayer != null){
			videoPlayer.release();
			videoPlayer = null;
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("functionName", "playFinish");
			json.put("flag", flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
	}

	/**
	 * Remote push interface, set in onServiceConnected and cleared on disconnect. Every push
	 * method checks it, or catches the failure, while it is null.
	 */
	private static IPush pushService;

	private ServiceConnection mSecondaryConnection = new ServiceConnection() {
		// Reads ip, port, appid and ticktime from proMap, with defaults "", -1, "" and -1. init is
		// called only when push is "true" after trimming; otherwise the service stays bound but is
		// not initialised.
		public void onServiceConnected(ComponentName className, IBinder service) {
			pushService = IPush.Stub.asInterface(service);
			LogUnitils.printLog(TAG + "onServiceConnected");
			String ip = "";
			int port = -1;
			String appid = "";
			int ticktime = -1;

			if(isMapKey("ip")){
				ip = (String) proMap.get("ip");
			}
			if(isMapKey("port")){
				String portStr = (String) proMap.get("port");
				port = Integer.parseInt(portStr);
			}
			if(isMapKey("appid")){
				appid = (String) proMap.get("appid");
			}
			if(isMapKey("ticktime")){
				String temp = (String) proMap.get("ticktime");
				ticktime = Integer.parseInt(temp);
			}

			if(isMapKey("push") && "true".equals(proMap.get("push").toString().trim())){

				System.out.println(TAG + "properties push is true");

				try {
	 				pushService.init(ip, port, ticktime, appid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}	 			
			}

		}
		public void onServiceDisconnected(ComponentName className) {
			System.out.println(TAG + "onServiceDisconnected");
			pushService = null;
		}
	};
	
	public void setPushPid(JSONObject object){
		LogUnitils.printLog(TAG + "setPushPid json=" + object);
		// A missing "pid" sends "" as the user id. Nothing is sent while the service is unbound.
		String pid = "";
		try {
			if(object.has("pid")){
				pid = object.getString("pid");
			}
			if(pushService != null){
				pushService.setUserId(pid);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getPushToken(){
		// Returns the service's token, or "" while unbound or when the remote call throws.
		LogUnitils.printLog(TAG + "getPushToken");
		String token = "";
		if(pushService != null){
			try {
				token = pushService.getPushToken();
				LogUnitils.printLog(TAG + "token=" + token);
				return token;
			} catch (Exception e) {
				e.printStackTrace();
				LogUnitils.printLog(TAG + "e=" + e.toString());
			}
		}
		return "";
	}
	
	public void sendLaunchTracking(final String extend){
		// Runs on a new thread so onCreate never waits. The URL is host + "phone/getStart/?", so
		// host must end with a slash; a host "X/" gives "X/phone/getStart/?". With no host, the
		// bare path fails inside sendDataByPost, which logs it and returns "".
		Log.d("sanguo", "sendLaunchTracking_" + getPlatform());

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try 
				{
					String host = "";
					if(isMapKey("host")){
						host = proMap.get("host").toString();
					}else{
						Log.i(TAG, "not host in bt.properties");
					}
					
					String uuid = getUuid();
					String imei = getIMEI();
					
					final String statUrl = host + "phone/getStart" + "/?";
					Log.d("sanguo", statUrl);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("model", android.os.Build.MODEL));
					params.add(new BasicNameValuePair("release", android.os.Build.VERSION.RELEASE));
					params.add(new BasicNameValuePair("network", getNetwork()));
					params.add(new BasicNameValuePair("uuid", uuid));
					params.add(new BasicNameValuePair("imei", imei));
					params.add(new BasicNameValuePair("extend", extend));
					params.add(new BasicNameValuePair("type", "getstart"));
					ActivityManager activityManager = (ActivityManager) instances
							.getSystemService(Context.ACTIVITY_SERVICE);
					ConfigurationInfo configurationInfo = activityManager
							.getDeviceConfigurationInfo();
					Log.d("String.valueOf(info.reqGlEsVersion)",
							String.valueOf(configurationInfo.getGlEsVersion()));

					params.add(new BasicNameValuePair("glversion", String
							.valueOf(configurationInfo.getGlEsVersion())));
					params.add(new BasicNameValuePair("packagename", packageName));	
					params.add(new BasicNameValuePair("os", "android"));	
				
					sendDataByPost(statUrl, params);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
		
	}

	/**
	 * Implemented in the native library; onCreate calls it only after loadLibs and only when
	 * btaudio is "true".
	 */
	public native void btAudioSetAndroidObjects();
}
