/*
 * Bridges an Android game activity to native game code: native code calls the instance and static
 * methods, and results go back as JSON messages through AndroidNDKHelper's "receiveCallBack", each
 * tagged with an ActionType code. onCreate must run first. It stores the activity and the static
 * instance, loads platform/game_config.json into proMap, and installs a crash handler that posts a
 * report and then kills the process. It also binds the push service, starts a once-per-second
 * timer that triggers memory checks, takes a wake lock and posts a launch tracking event. Floating
 * web windows are kept as a stack in vLayoutWindow. The logo sequence and video playback each add
 * a full-screen overlay and report back to native code when they end.
 */
package newsdk.base;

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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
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
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.game.count.platform.utils.DeviceUuidFactory;
import com.platform.push.IPush;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import newsdk.easyndk.AndroidNDKHelper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.go3k.utilities.ZYWebView;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSdk implements InterfaceActivity,InterfaceSDK{
	public static String tag = "BTSDK_JAVA";
	/**
	 * Set in onCreate from the application context. It is sent as a field in both the launch
	 * tracking data and crash reports.
	 */
	public static String packageName;// 应用的包名
	/**
	 * Assigned in onCreate to the most recently created SDK object. Every static helper that
	 * reaches instances.gameactivity throws NullPointerException if it is called before onCreate.
	 */
	public static BaseSdk instances = null;
	/**
	 * Seconds counted only while isTop is true, one per timer tick. Each multiple of 60 triggers
	 * checkMemory, and the value goes into crash reports as "timecount". Example: after 125
	 * foreground seconds it reads 125, checkMemory has run twice, and the report says "125s".
	 */
	public static long timeI = 0;
	
	
	/**
	 * Set when the push service connects and cleared when it disconnects. The notification methods
	 * check it for null before use, and clearNotification calls it inside a catch-all try instead.
	 */
	private static IPush pushService;
	/**
	 * Set to true by the exit dialog's confirm button and by setIsExit.
	 */
	private static boolean isExit = false;
	private static final String TAG = BaseSdk.tag;
	

	protected Activity gameactivity = null;
	private InterfaceSDK platform = null;
	/**
	 * Foreground flag written by onStart and onStop. The timer task reads it from its own thread
	 * to decide whether to count.
	 */
	public boolean isTop = false;
	public Timer timer;
	/**
	 * Acquired in onCreate and onResume, released in onPause and onDestroy. onPause also nulls it
	 * so that onResume knows to create a new lock.
	 */
	PowerManager.WakeLock mWakeLock;
	/**
	 * Passed to endPlay and forwarded to native code as the "errornu" string, so an error arrives
	 * as "-1" and a normal end as "0".
	 */
	public static final int PLAY_ERROR = -1;
	public static final int PLAY_FINISH = 0;
	/**
	 * The FrameLayout that playVideo attaches its player layout to. endPlay removes the layout and
	 * clears this field.
	 */
	private FrameLayout rootView = null;
	private MediaPlayer videoPlayer;
	private RelativeLayout playLayout;
	/**
	 * Holds each top-level key of game_config.json with the value JSONObject.opt returned, which
	 * may be a String, Number, Boolean or nested JSON. Readers therefore mostly call toString()
	 * rather than cast.
	 */
	protected HashMap<String, Object> proMap = new HashMap<String, Object>();

	//用于发送崩溃错误报告
	private JSONObject crashInfo;
	
	// 聊天悬浮窗的参数
	WindowManager mWindowManager;
	/**
	 * Rebuilt on every createFloatView call, so each stacked web window is added with its own
	 * parameters.
	 */
	WindowManager.LayoutParams wmParams;
	LinearLayout mFloatLayout;
	// LogoView params
	private WindowManager mWindowManager_logo;
	/**
	 * The white full-screen container for the logo sequence. It is non-null only while that window
	 * is attached.
	 */
	private LinearLayout mFloatLayout_logo;
	private ImageView iv_logo;

	WebView syswv;
	ImageView webview_close_imageview, webborderImageView;

	/**
	 * Bound in initPush and unbound in onDestroy. Its callbacks arrive on the main thread after
	 * binding completes, so pushService stays null until then.
	 */
	private ServiceConnection mSecondaryConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The push settings below come from proMap, as strings or JSON numbers. Integer.parseInt
			// throws NumberFormatException when "port" or "ticktime" is not numeric, and nothing
			// here catches it.
			pushService = IPush.Stub.asInterface(service);

			LogUnitils.printLog(TAG + "onServiceConnected");
			String ip = "";
			int port = -1;
			String appid = "";
			int tickTime = -1;

			// "ip" is cast, not converted, so it must be a JSON string in the config; the port and
			// ticktime values may be either strings or numbers.
			if (isMapKey("ip")) ip = (String) proMap.get("ip");
			if (isMapKey("port")) port = Integer.parseInt(proMap.get("port").toString());
			if (isMapKey("appid")) appid = proMap.get("appid").toString();
			if (isMapKey("ticktime")) tickTime = Integer.parseInt(proMap.get("ticktime").toString());

			// proMap values are converted with toString and trimmed before the comparison. A JSON
			// boolean true and the string "true " both pass, while "TRUE" does not.
			if(isMapKey("push") &&"true".equals(proMap.get("push").toString().trim())){
				System.out.println(TAG + "properties push is true");

				try {
					pushService.init(ip, port, tickTime, appid);

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			System.out.println(TAG + "onServiceDisconnected");
			pushService = null;
		}
	};

	/**
	 * Checks only whether the key is present. A key whose JSON value is null still counts, and its
	 * toString() is "null".
	 */
	protected boolean isMapKey(String string) {
		return proMap.containsKey(string);
	}

	/**
	 * Only null and "" count as empty; a string holding spaces does not.
	 */
	public boolean isNullOrEmpty(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * Empty hooks that sendInformationToPlatform dispatches to. A subclass overrides them to act
	 * on the role and hall data.
	 */
	public void createNewRole(JSONObject json) {

	}

	public void roleLevel(JSONObject json) {

	}

	public void enterTheCameHall(JSONObject json) {

	}

	/**
	 * "debug" logs through LogUnitils and "release" through Log.i. Any other or missing logLevel
	 * drops the message.
	 */
	public static void bt_log(JSONObject param) {
		String log = param.optString("log");
		String logLevel = param.optString("logLevel");
		if ("debug".equals(logLevel)) {
			LogUnitils.printLog(TAG + log);
		} else if ("release".equals(logLevel)) {
			Log.i(tag, log);
		}
	}

	/**
	 * "Type" is used as an ordinal into fanctionType: 0 means create role, 1 enter hall, 2 role
	 * level. A missing or non-numeric Type gives optInt's default 0. A value outside 0..2 throws
	 * ArrayIndexOutOfBoundsException from values()[type], which nothing here catches.
	 */
	public void sendInformationToPlatform(JSONObject info) {
		int type = 0;
		try {
			type = info.optInt("Type");
		} catch (Exception e) {
		}
		fanctionType pt = fanctionType.values()[type];

		switch (pt) {
		case K_CREATE_NEWROLE:// 创建角色信息
			this.createNewRole(info);
			break;
		case K_ENTER_THEGAMEHALL:// 主城大厅
			this.enterTheCameHall(info);
			break;
		case K_ROLE_LEVEL:// 角色等级升级
			this.roleLevel(info);
			break;
		}
	}
	
	/**
	 * Stack of the attached web windows in the order they were added. Closing always removes the
	 * last one.
	 */
	private Vector<LinearLayout> vLayoutWindow = new Vector<LinearLayout>();
	
	/**
	 * When mWindowManager is still null (createFloatView has not run), the layout is neither
	 * tracked nor shown.
	 */
	private void addCustomWebLayout(LinearLayout customLayout, LayoutParams mParams) {
		if(mWindowManager != null) {
			vLayoutWindow.add(customLayout);
			mWindowManager.addView(customLayout, mParams);
		}
	}
	
	/**
	 * Pops and detaches the most recently added window. It does nothing when the stack is empty,
	 * so extra close calls are harmless.
	 */
	private void removeLastCustomWebLayout() {
		if(mWindowManager != null && vLayoutWindow.size() > 0) {
			LinearLayout customLayout = vLayoutWindow.get( vLayoutWindow.size()-1);
			vLayoutWindow.remove(customLayout);
			mWindowManager.removeView(customLayout);
			mFloatLayout = null;
			System.out.println("关闭窗口");
		}
	}

	/**
	 * Called only from openCustomWebView after its validation. It builds a non-focusable
	 * application window positioned from the top-left corner and inflates the "systemweb" layout.
	 * The resource IDs are looked up by name through PlatformUtil.getRes. A "0" in showCloseBtn or
	 * showBg hides the matching image.
	 */
	private void createFloatView(String url, int width, int height, int x,
			int y, String showCloseBtn, String showBg) {
		wmParams = new WindowManager.LayoutParams();
        mWindowManager = instances.gameactivity.getWindowManager();
		
		Log.i(TAG, "mWindowManager1--->" + instances.gameactivity.getWindowManager());
		Log.i(TAG, "mWindowManager2--->" + instances.gameactivity.getWindow().getWindowManager());
		Log.i(TAG, "mWindowManager3--->" + mWindowManager);
 
        // FLAG_NOT_FOCUSABLE keeps key input such as the back key going to the game activity, not
        // to this window.
        wmParams.type=LayoutParams.TYPE_APPLICATION;
        wmParams.format=PixelFormat.RGBA_8888;
      //设置可以显示在状态栏上
		wmParams.flags =WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
		    | LayoutParams.FLAG_LAYOUT_NO_LIMITS
		    | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		//调整悬浮窗口至左上角
		wmParams.gravity=Gravity.LEFT | Gravity.TOP;
		//以屏幕左上角为原点，设置x、y初始值
		
		wmParams.x = x;
		wmParams.y = y;
		Display d = mWindowManager.getDefaultDisplay();
		// A width or height of 0 falls back to 80% of the display.
		if(width <= 0) {
			// Example: on a 1280-wide display a width of 0 becomes (int)(1280*0.8f) = 1024.
			// openCustomWebView rejects negative values before this point.
			width = (int) (d.getWidth()*0.8f);
		}

		if(height <= 0) {
			height = (int) (d.getHeight()*0.8f);
		}
		//设置悬浮窗口长宽数据    
		wmParams.width = width;
		wmParams.height = height;
		
	    System.out.println(d.getWidth());
	    System.out.println(d.getHeight());
	    System.out.println(x);
	    System.out.println(y);
         
        LayoutInflater inflater = instances.gameactivity.getLayoutInflater();
        

    	// The layout must contain views with the names looked up below. If one is missing,
    	// findViewById returns null and the later setVisibility or getSettings call throws.
    	int id = PlatformUtil.getRes(gameactivity, "systemweb", "layout");
    	mFloatLayout = (LinearLayout) inflater.inflate(id, null);
        // The window is attached before the page starts loading, so it appears at once with a
        // transparent background.
        addCustomWebLayout(mFloatLayout, wmParams);
        syswv = (WebView) mFloatLayout.findViewById(PlatformUtil.getRes(gameactivity, "system_webview", "id"));
        webview_close_imageview = (ImageView) mFloatLayout.findViewById(PlatformUtil.getRes(gameactivity, "webview_close_imageview", "id"));
        webborderImageView = (ImageView) mFloatLayout.findViewById(PlatformUtil.getRes(gameactivity, "webborderImageView", "id"));
        
        // Only the exact string "0" hides the button; "1" or any other non-empty value leaves it
        // visible.
        if("0".equals(showCloseBtn)){
            webview_close_imageview.setVisibility(View.GONE);  
        }
        
        if("0".equals(showBg)){
        	webborderImageView.setVisibility(View.GONE);
        }       

        WebSettings set = syswv.getSettings();
        // JavaScript is enabled for the page. The transparent WebView background lets the game
        // show through wherever the page draws nothing.
        set.setJavaScriptEnabled(true);
        set.setCacheMode(WebSettings.LOAD_DEFAULT);
        syswv.setBackgroundColor(Color.TRANSPARENT);
        syswv.loadUrl(url);
        // Installed after loadUrl, but it still governs later navigations from links on the page.
        syswv.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Navigation hooks. A URL containing "close=1" closes this window, and "mqqwpa:"
				// links are handed to an external app, if one is installed. All other links load
				// inside this WebView.
				if(url.contains("close=1")) {
					closeCustomWebView(null);
					return true;
				}
				else if(url.contains("reload=1")) {
					view.loadUrl(url);
				}else if(url.startsWith("mqqwpa:")){
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					try {
						startActivity(intent);//将浏览器加载的内容扔给intent打开
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;//表示我已经处理好该url，不需要抛给系统
				}
				view.loadUrl(url);
				return true;
			}
        });
        
        // The close button and a "close=1" link both go through closeCustomWebView, which pops the
        // top window even if a newer one was stacked above this one.
        webview_close_imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeCustomWebView(null);
			}
		});
	}

	/**
	 * Hook run between the confirm tap and exitGame; it is empty here.
	 */
	public void preExit() {

	}

	/**
	 * Shows a confirm dialog built on the game activity. Confirm sets isExit, runs preExit, then
	 * exitGame; cancel only dismisses the dialog.
	 */
	public void doExit() {

		Log.d(tag, "doExit");
		AlertDialog.Builder ExitUI = new AlertDialog.Builder(gameactivity);
		ExitUI.setTitle("提示");
		ExitUI.setMessage("确认退出游戏");
		ExitUI.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						isExit = true;
						preExit();
						exitGame();
					}
				});
		ExitUI.setNegativeButton("取消", null);
		ExitUI.show();

	}

	public void setIsExit(boolean exit) {
		isExit = exit;
	}

	/**
	 * getPreferences uses a file private to this activity class. A missing key reads as "".
	 */
	protected String readSharedPreferences(String key) {
		SharedPreferences se = gameactivity.getPreferences(Context.MODE_PRIVATE);
		return se.getString(key, "");
	}

	/**
	 * commit writes synchronously, so the value is on disk when this method returns.
	 */
	protected void setSharedPreferences(String key, String value) {
		SharedPreferences se = gameactivity.getPreferences(
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = se.edit();
		ed.putString(key, value);
		ed.commit();
	}

	/**
	 * Returns the constant "0" for any input.
	 */
	public String isLogined(JSONObject param) {
		return "0";
	}

	/**
	 * finish and onDestroy run first. onDestroy starts its delayed home-and-kill thread, then
	 * System.exit(0) ends the process directly.
	 */
	public void quit(JSONObject param) {
		gameactivity.getApplication().onTerminate();
		gameactivity.finish();
		this.onDestroy();
		
		System.exit(0);
	}

	public void restartApplication(JSONObject param) {
		Log.i(tag, "restartApplication");
		// The restart intent targets the game activity's own class.
		Intent intent = new Intent(gameactivity, gameactivity.getClass());
		// Request code 123456 with FLAG_CANCEL_CURRENT replaces any earlier restart intent that
		// used the same code. The alarm fires 100 ms after the process exits, and the system then
		// relaunches the activity.
		PendingIntent restartIntent = PendingIntent.getActivity(gameactivity, 123456, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) gameactivity.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
		System.exit(0);
	}

	/**
	 * Called from the timer thread every 60 foreground seconds. It matches every running process
	 * whose name contains the package name, so extra ":suffix" processes are checked too, and it
	 * reports each one above the limit.
	 */
	public void checkMemory() {
		try {
			ActivityManager mAm = (ActivityManager) gameactivity.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procList =mAm.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcInfo : procList) {
				if (appProcInfo.processName.indexOf(gameactivity.getPackageName()) != -1) {
					int[] myMempid = new int[] { appProcInfo.pid };
					Debug.MemoryInfo[] memoryInfo = mAm.getProcessMemoryInfo(myMempid);
					// getTotalPss is in kilobytes. The limit 400 * 1024 = 409600 KB is 400 MB, so
					// a process at 420000 KB sends an ActionType 13 message with isSystemWarning
					// "0".
					int memSize = memoryInfo[0].getTotalPss();
					System.out.println(appProcInfo.processName +
							String.format(",pid = %d,total = %d", appProcInfo.pid, memSize));
					if(memSize > 400 * 1024) {
						Log.i(tag, "memory use 400M");

						JSONObject json = new JSONObject();
						json.put("ActionType", "13");
						json.put("isSystemWarning", "0");
						
						AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
					}
				}
				

				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the same ActionType 13 as checkMemory, but with isSystemWarning "1" and errornu "0".
	 * Native code can use this to tell a system low-memory call from the timer's check.
	 */
	public void onLowMemory() {
		
		try {
			JSONObject json = new JSONObject();
			json.put("ActionType", "13");
			json.put("errornu", "0");
			json.put("isSystemWarning", "1");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
			
			Log.i(tag, "low memory");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLoginInfo(JSONObject info) {

	}

	/**
	 * Replaces any earlier info. The crash handler copies every key of this object into the report
	 * form, so it should hold flat string-like values.
	 */
	public void setCrashInfo(JSONObject info) {
		LogUnitils.printLog(TAG + "setCrashInfo");

		crashInfo = info;
	}

	/**
	 * Tells native code with ActionType 7 before finishing the activity and ending the process.
	 */
	protected void exitGame() {

		System.out.println(TAG + "exitGame");

		JSONObject json = new JSONObject();
		try {
			json.put("ActionType", "7");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
		gameactivity.finish();
		System.exit(0);
	}

	/**
	 * Reads platform/game_config.json through PlatformUtil and copies each top-level key into
	 * proMap. A missing file or bad JSON only logs, leaving proMap as it was, so later lookups use
	 * their built-in defaults.
	 */
	private void getProperties() {
		try {
			String strJson = PlatformUtil.readFileWithString("platform/game_config.json", gameactivity);
			JSONObject json = new JSONObject(strJson);
			
			Iterator<String> iter = json.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				proMap.put(key, json.opt(key));
			}
		} catch (Exception e) {
			Log.i(tag, "no game_config.json");
		}
	}

	// 优先加载更新后的so文件,否则加载自带的库
	private void loadLibs(String resPath, String libName) {
		// Prefers an updated library in the files directory over the bundled one. resPath is
		// appended to the directory string directly, so it needs a leading "/".
		if (resPath == null || "".equals(resPath)) {
			Log.e(tag, "resPath error");
			return;
		}
		if (libName == null || "".equals(libName)) {
			Log.i(tag, "libname error");
			return;
		}
		String filesDir = gameactivity.getFilesDir().getAbsolutePath();
		// A ".remove" marker deletes both the marker and the downloaded library, so the bundled
		// library loads below.
		File removeFile = new File(filesDir + resPath + ".remove");
		if (removeFile.exists()) {
			removeFile.delete();
			File libFile = new File(filesDir + resPath);
			if (libFile.exists()) {
				libFile.delete();
			}
		}
		// Example: for "/libgame.so", an existing files/libgame.so.update replaces
		// files/libgame.so by rename before loading.
		File updateFile = new File(filesDir + resPath + ".update");
		if (updateFile.exists()) {
			File libFile = new File(filesDir + resPath);
			if (libFile.exists()) {
				libFile.delete();
			}
			// If renameTo fails, the old file is already gone, so the exists check below fails and
			// the bundled library is loaded instead.
			updateFile.renameTo(libFile);
		}
		File libFile = new File(filesDir + resPath);
		if (libFile.exists()) {
			System.load(libFile.getAbsolutePath());
		} else {
			System.loadLibrary(libName);
		}
	}

	/**
	 * Deletes only regular files directly inside dir whose path ends in "dmp"; subdirectories are
	 * left alone. It returns true whether or not anything was deleted or dir exists.
	 */
	public static boolean deleteFoder(File dir) {
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile() && files[i].getPath().endsWith("dmp")) {
						files[i].delete();
					}
				}
			}
		}
		return true;
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * The activity and the instance are stored before anything else, because getProperties and
	 * every later step read gameactivity.
	 */
	public void onCreate(Activity activity) {
		gameactivity = activity;
		instances = this;
		
		getProperties();
		
		// The previous handler is kept so the crash report thread can pass the exception on after
		// posting.
		Thread.UncaughtExceptionHandler oldHandler = Thread
				.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(
				this, oldHandler));
		packageName = gameactivity.getApplicationContext()
				.getPackageName();

		if(isMapKey("btaudio")){
			String btaudio = proMap.get("btaudio").toString();
			if(btaudio!=null && !"".equals(btaudio)){
				if("true".equals(btaudio)){
					
				}
			}
		}
		
		// The service binds asynchronously. Its connection callback reads proMap, which
		// getProperties has already filled.
		initPush();
		
		try {
			ZYWebView.setActivity(gameactivity);
			
			AndroidNDKHelper.SetNDKReciever(this, gameactivity);
			// Counts one second per tick only while isTop is true, so memory checks happen every
			// 60 foreground seconds and pause in the background.
			TimerTask task = new TimerTask() {

				@Override
				public void run() {

					if (isTop) {
						BaseSdk.timeI++;

						if (timeI % 60 == 0) {
							checkMemory();
						}
					}
				}
			};
			// A daemon timer thread. The first tick comes after 1000 ms, then one every 1000 ms.
			timer = new Timer(true);
			timer.schedule(task, 1000, 1000);

			PowerManager powerManager = (PowerManager) gameactivity
					.getSystemService(Context.POWER_SERVICE);
			// A dim-screen wake lock keeps the display from turning off while the game is in
			// front.
			mWakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
			mWakeLock.acquire();

			
			String shortCut = readSharedPreferences("shortCut");
			if (!shortCut.equals("true")) {
			}

			// A startup tracking event with empty pl, pid and extend fields and type "StartUp".
			JSONObject json = new JSONObject();
			json.put("pl", "");
			json.put("pid", "");
			json.put("type", "StartUp");
			json.put("extend", "");
			sendLaunchTracking(json);
			
   		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	/**
	 * A launch URI's query parameters are forwarded to native code as ActionType 14. Example: a
	 * query of "room=5&k=a" sends {"room":"5","k":"a","ActionType":"14"}. An intent without data
	 * sends nothing.
	 */
	public void onNewIntent(Intent intent){
		Uri mUri = intent.getData();
		if(mUri != null){
			JSONObject json = paserUrlParam(mUri);
			try {
				json.put("ActionType", "14");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);   
		}
	}
	
	/**
	 * getQueryParameterNames needs API 11, hence the suppression. For a repeated name,
	 * getQueryParameter returns the first value only.
	 */
	@SuppressLint("NewApi")
	public static JSONObject paserUrlParam(Uri param){		
		JSONObject ret = new JSONObject();
    	try {
    		Set<String> names = param.getQueryParameterNames();	
			for(String name:names){
				String value = param.getQueryParameter(name);
				ret.put(name, value);			
			}		
		} catch (JSONException e) {            
			e.printStackTrace();             
		}                  
    	return ret;
	}

	@Override
	@SuppressLint("Wakelock")
	public void onDestroy() {

		// The lock is released but the field is not nulled; onDestroy ends the process shortly
		// anyway.
		if (mWakeLock != null) {
			mWakeLock.release();
		}

		// unbindService throws if the service was never bound, for example when initPush's bind
		// failed. The catch keeps shutdown going.
		try {
			gameactivity.unbindService(mSecondaryConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(TAG + "sdklib onDestroy");

		// After a 200 ms pause, brings the home screen to the front and then kills this process.
		Thread t=new Thread(){
			@Override
			public void run() {

				System.out.println(TAG + "Thread run");
				super.run();

				
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.i(tag, "onDestroy2");
				Intent intent= new Intent(Intent.ACTION_MAIN);
				 intent.addCategory(Intent.CATEGORY_HOME);
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());  


			}


		};
		t.start();

	}

	/**
	 * Back calls the SDK's exit with an empty JSON object. The method returns true for every key
	 * code, not only back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(tag, "onKeyDown" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(tag, "on back envent");
			exit(new JSONObject());
		}
		return true;
	}

	/**
	 * Nulling the field is what lets onResume create and acquire a fresh lock.
	 */
	public void onPause() {

		try {
			if (mWakeLock != null) {
				mWakeLock.release();
				mWakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, e.getMessage());
		}
	}

	public void onRestart() {
	}

	public void onResume() {

		try {
			// The null test stops a second lock on the first resume, since onCreate has already
			// acquired one.
			if (mWakeLock == null) {
				PowerManager powerManager = (PowerManager) gameactivity
						.getSystemService(Context.POWER_SERVICE);
				mWakeLock = powerManager.newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK, "XYTEST");
				mWakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, e.getMessage());
		}
	}

	public void onStart() {
		isTop = true;
	}

	public void onStop() {
		isTop = false;
	}

	/**
	 * Tells native code with ActionType 11 that a share flow has returned.
	 */
	public static void shareBack() {
		try {
			JSONObject json = new JSONObject();
			json.put("ActionType", "11");
			AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打一个电话
	 *@param param
	 *{ url:xxxxxxxx }
	 */
	public void call(JSONObject param) {
		// ACTION_CALL dials immediately and needs the CALL_PHONE permission. Without it,
		// startActivity throws a SecurityException, which the catch logs. A missing "url" throws
		// JSONException the same way.
		try {
			String telUrl = param.getString("url");
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telUrl));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, e.getMessage());
		}
	}

	/**
	 * 打开网页
	 *@param param
	 *{ url:xxxxxxxx }
	 */
	public void openUrl(JSONObject param) {
		// "url" is required; getString throws when it is absent, and the catch logs it.
		try {
			String url = param.getString("url");
			openUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, e.getMessage());
		}
	}

	/**
	 * Unlike the JSON overload, it catches nothing, so ActivityNotFoundException reaches the
	 * caller when no app handles the URI.
	 */
	public void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void myStartActivity(Intent intent) {
		startActivity(intent);
	}

	/**
	 * Every intent launch in this class, including the crash and shutdown threads, goes through
	 * here on the stored activity.
	 */
	public void startActivity(Intent intent) {
		gameactivity.startActivity(intent);
	}

	@SuppressLint("NewApi")
	public void copyStringToPasteboard(JSONObject param) {
		// A missing "string" copies "". The text is trimmed of surrounding whitespace before it
		// reaches the clipboard.
		String text = param.optString("string");
		if (Build.VERSION.SDK_INT > 10) {
			ClipboardManager cm = (ClipboardManager) gameactivity.getSystemService(Context.CLIPBOARD_SERVICE);
			text = text.trim();
			cm.setText(text);

		} else {
			ClipboardManager cm = (ClipboardManager) gameactivity.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(text.trim());
		}
	}

	/*
	 * 得到相对1136x640的适配缩放比例
	 */
	public float getAdaptationScale() {
		// Scale relative to a 1136x640 design. The smaller axis ratio wins, so scaled content fits
		// both ways. Example: on 1920x1080, 1920/1136 ≈ 1.690 and 1080/640 = 1.6875, so the method
		// returns 1.6875.
		WindowManager manager = gameactivity
				.getWindowManager();
		float width = manager.getDefaultDisplay().getWidth();
		float height = manager.getDefaultDisplay().getHeight();

		float width_scale = width / 1136;
		float height_scale = height / 640;

		float curscale = width_scale < height_scale ? width_scale : height_scale;
		return curscale;
	}

	// 关闭WebView
	public void closeCustomWebView(JSONObject json) {
		// The JSON argument is ignored. Only the top-most web window closes, and with none open
		// nothing happens.
		System.out.println("调用关闭功能");
		
		removeLastCustomWebLayout();
	}

	public native void btAudioSetAndroidObjects();
	
	//播放开场动画
	public void showLogoView(JSONObject param){

		// Each image fades in for 900 ms, holds for 1200 ms, then fades out for 900 ms, about 3 s
		// in all. Images are read from platform/logo/1.png, 2.png and on, with a .jpg of the same
		// number tried when the .png is missing. The sequence ends at the first number with
		// neither file.
		mWindowManager_logo = instances.gameactivity.getWindowManager();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		
		mFloatLayout_logo = new LinearLayout(instances.gameactivity);
		mFloatLayout_logo.setBackgroundColor(Color.WHITE);
		
		iv_logo = new ImageView(instances.gameactivity);
		iv_logo.setScaleType(ScaleType.FIT_XY);
		
		mFloatLayout_logo.addView(iv_logo, params);
		
		
		WindowManager.LayoutParams vparams = new WindowManager.LayoutParams();
		//设置全屏
		vparams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// The image view uses FIT_XY and so stretches each picture to fill this full-screen
		// window, ignoring its aspect ratio.
		vparams.width = LayoutParams.MATCH_PARENT;
		vparams.height = LayoutParams.MATCH_PARENT;
		
		// showNextLogoAnimation must run after the window is attached; it starts from index_logo,
		// which is 1 at this point.
		mWindowManager_logo.addView(mFloatLayout_logo, vparams);
		showNextLogoAnimation();

	}
	
	/**
	 * 1-based number of the next image to show. Each shown image advances it, and removeLogoView
	 * resets it to 1 so a later call starts over.
	 */
	private int index_logo = 1;
	/**
	 * Sends ActionType 15 even when no logo window is attached, so native code always gets the end
	 * signal.
	 */
	private void removeLogoView() {

		if(mWindowManager_logo != null) {
			mWindowManager_logo.removeView(mFloatLayout_logo);
			mWindowManager_logo = null;
			mFloatLayout_logo = null;
			index_logo = 1;
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("ActionType", "15");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
	}
	/**
	 * Runs when a fade-out ends. Example: with only 1.png and 2.jpg present, it shows 1 and then 2
	 * (the .png miss falls back to the .jpg), and at 3 both misses end the sequence.
	 */
	private void showNextLogoAnimation() {		
		
		if(iv_logo == null) {
			removeLogoView();
			return ;
		}
		
		AssetManager am = instances.gameactivity.getResources().getAssets();
		try {
			// A file that opens but fails to decode gives a null bitmap; the empty frame still
			// runs its full animation cycle.
			InputStream is = am.open("platform/logo/" + index_logo + ".png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
	        iv_logo.setImageBitmap(bitmap);
	        
	        iv_logo.startAnimation(logoFadeIn());
	        index_logo++;
	        
		} catch (IOException e) {
			System.out.println("未找到" + index_logo + ".png图片");
			
			showNextLogoAnimationByJPG();
		}
	}
	/**
	 * JPG fallback for the same index. When this is also missing, the whole sequence is treated as
	 * finished.
	 */
	private void showNextLogoAnimationByJPG() {		
		AssetManager am = instances.gameactivity.getResources().getAssets();
		try {
			InputStream is = am.open("platform/logo/" + index_logo + ".jpg");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
	        iv_logo.setImageBitmap(bitmap);
	        
	        iv_logo.startAnimation(logoFadeIn());
	        index_logo++;
	        
		} catch (IOException e) {
			System.out.println("未找到" + index_logo + ".jpg图片");
			//已经全部播放完成
			removeLogoView();
		}
	}
	
	private boolean isFadeOut = false;
	/**
	 * The three animations chain through their end listeners: fade-in starts the hold, the hold
	 * starts the fade-out, and the fade-out loads the next image. Each step begins only after the
	 * previous one ends.
	 */
	private Animation logoFadeIn() {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);  
		animation.setDuration(900);  
		
		animation.setAnimationListener(new AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// Runs when the 900 ms fade-in ends and starts the 1200 ms hold.
			public void onAnimationEnd(Animation animation) {
				iv_logo.startAnimation(logoRetain());	
			}
		});
		
	  
		  return animation;
	}
	private Animation logoFadeOut() {
		
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);  
		animation.setDuration(900);  
		  
		animation.setAnimationListener(new AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// index_logo was already advanced when this image was shown, so the next call loads
			// the following file.
			public void onAnimationEnd(Animation animation) {
				
				showNextLogoAnimation();
				
			}
		});
		
		  return animation;
	}
	private Animation logoRetain() {
		
		// Alpha runs from 1.0 to 1.0, so nothing changes visually; the 1200 ms duration just holds
		// the image.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);  
		animation.setDuration(1200);  
		  
		animation.setAnimationListener(new AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				iv_logo.startAnimation(logoFadeOut());	
			}
		});
		
		  return animation;
	}
	
	
	/**
	 * setPackage limits the implicit "com.platform.pushservice" action to this app's own package.
	 * The service is both started and bound, so it keeps running after onDestroy unbinds.
	 */
	protected void initPush() {
		LogUnitils.printLog(TAG + "initPush");
		
		Intent intent = new Intent();
		intent.setPackage(gameactivity.getPackageName());
        intent.setAction("com.platform.pushservice");
        
        try {
			gameactivity.startService(intent);
			gameactivity.bindService(intent, mSecondaryConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
	}

	/**
	 * A call made before the service connects is dropped, not queued. A missing "pid" sends "".
	 */
	public void setPushPid(JSONObject prms) {
		LogUnitils.printLog(TAG + "setPushPid json=" + prms);
		String pid = "";
		try {
			if (prms.has("pid")) pid = prms.getString("pid");
			if (pushService != null) {
				pushService.setUserId(pid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelAllLocalNotification(JSONObject prms) {
		LogUnitils.printLog(TAG + "cancelAllLocalNotification prms=" + prms);
		if (pushService != null) {
			try {
				
				pushService.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void cancelLocalNotification(JSONObject prms) {
		LogUnitils.printLog(TAG + "cancelLocalNotification prms=" + prms);
		if (pushService != null) {
			try {
				String key = "";
				// A missing "key" passes "" to cancelPush.
				if (prms.has("key")) key = prms.getString("key");
				
				pushService.cancelPush(key);
			} catch (Exception e) {
				e.printStackTrace();
				LogUnitils.printLog(TAG + "cancelLocalNotification e=" + e.toString());
			}
		}
	}

	/**
	 * Static so native code can call it directly. It returns "" while the service is not connected
	 * or when the remote call fails.
	 */
	public static String getPushToken() {
		LogUnitils.printLog(TAG + "getPushToken");
		String result = "";
		
		if (pushService != null) {
			try {
				result = pushService.getPushToken();
				
				
				LogUnitils.printLog(TAG + "token=" + result);
				
			} catch (Exception e) {
				e.printStackTrace();
				result = "";
				
				LogUnitils.printLog(TAG + "e=" + e.toString());
			}
		}
		return result;
	}

	public void addLocalNotification(JSONObject prms) {
		System.out.println(TAG + "addLocalNotification prms=" + prms);
		if (pushService != null&&prms!=null) {
			String body = "";
			String key = "";
			int time = 0;
			try {
				if(prms.has("body")) body = prms.getString("body");
				if(prms.has("key")) key = prms.getString("key");
				// "time" is a delay in seconds, read as a double and truncated: 90.9 becomes 90. A
				// missing value gives 0.
				if(prms.has("time")) time = (int) prms.getDouble("time");
				
				if(prms.has("repeatInterval")){
					
				}
				
				// The 1000L literal makes the product a long. Example: 3600 seconds gives
				// 3,600,000 ms, and values above 2,147,483 seconds do not wrap as int math would.
				long delayMillis = time * 1000L;
				pushService.addPush(body, delayMillis, key);
			} catch (Exception e) {
				e.printStackTrace();
				LogUnitils.printLog(TAG + "addLocalNotification e=" + e.toString());
			}
		}
	}

	/**
	 * pushService is not checked here. A null or failing service is absorbed by the catch-all.
	 */
	public void clearNotification() {
		try {
			pushService.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The argument is ignored; the result is PlatformUtil's device info object converted to a
	 * string.
	 */
	public static String getDeviceInfo(JSONObject param) {
		String strHeader = PlatformUtil.getDeviceInfo(instances.gameactivity)
				.toString();
		return strHeader;
	}

	/**
	 * Parses strJson and returns the length of its "string" field; a missing field gives 0.
	 * length() counts UTF-16 code units, so a character outside the Basic Multilingual Plane
	 * counts as 2.
	 */
	public static int getLength(String strJson) {
		JSONObject map = null;
		try {
			map = new JSONObject(strJson);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		String str = map.optString("string");
		LogUnitils.printLog(TAG + "string is:" + str);
		return str.length();
	}

	/**
	 * A missing "msg" shows an empty long toast.
	 */
	public void showMessage(JSONObject json) {
		String text = json.optString("msg");
		Toast.makeText(gameactivity, text, Toast.LENGTH_LONG).show();

	}
	public static String getModel() {
		
		return Build.MODEL;
		
	}
	/**
	 * Both getIMEI overloads return the same value; the JSON overload ignores its argument.
	 */
	public static String getIMEI() {		
		return DeviceUuidFactory.getIMEI(instances.gameactivity);
	}

	public static String getIMEI(JSONObject param) {
		return DeviceUuidFactory.getIMEI(instances.gameactivity);
	}

	public static String getPN() {
		return instances.gameactivity.getPackageName();
	}

	/**
	 * The app's private internal files directory, not external storage; the argument is ignored.
	 */
	public static String getWritablePath(JSONObject param) {
		return instances.gameactivity.getFilesDir().getAbsolutePath();
	}

	/**
	 * Locale.toString gives forms such as "en_US", with an underscore, not a language tag.
	 */
	public static String getLocalLang() {
		String text = Locale.getDefault().toString();
		return text;
	}

	public static String getVersion() {
		String version = "";
		try {
			PackageManager manager = instances.gameactivity
					.getPackageManager();
			PackageInfo info = manager
					.getPackageInfo(
							instances.gameactivity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// versionName comes from the manifest and can itself be null. A failed package lookup
			// leaves "".
			version = info.versionName;

			Log.v(tag, version);

		} catch (NameNotFoundException e) {
			
		}
		return version;
	}
	
	public static String getSysVersion() {
		
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Any exception from DeviceUuidFactory yields "". Crash reports and launch tracking both call
	 * this with null.
	 */
	public static String getUuid(JSONObject param) {		
		String text = "";
		try {
			text = DeviceUuidFactory.getUUID(instances.gameactivity).toString();
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return text;
	}

	public static String getSDCardPath(JSONObject param) {
		
		if (Build.VERSION.SDK_INT > 10) {
			// Concatenating the File with "" turns it into its path string.
			return Environment.getExternalStorageDirectory() + "";
		} else {
			return Environment.getExternalStorageDirectory() + "";
		}
	}
	
	

	public void addShortCut() {
		PackageManager manager = gameactivity.getPackageManager();
		// Uses the launcher intent for this package, with NEW_TASK and RESET_TASK_IF_NEEDED, so
		// the shortcut opens the app's normal entry point.
		Intent launcherIntent = manager.getLaunchIntentForPackage(gameactivity.getPackageName());
		launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launcherIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		Intent shortcut = new Intent();
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
		ApplicationInfo info = null;
		try {
			info = manager.getApplicationInfo(gameactivity.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			
		}
		// If the package lookup fails, info is null here. An icon that is not a BitmapDrawable,
		// such as an adaptive or vector one, is drawn into a bitmap of its own size.
		Drawable appIcon = manager.getApplicationIcon(info);
		Bitmap icon;
		if (appIcon instanceof BitmapDrawable) {
			icon = ((BitmapDrawable) appIcon).getBitmap();
		} else {
			icon = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			appIcon.setBounds(0, 0, icon.getWidth(), icon.getHeight());
			appIcon.draw(new Canvas(icon));
		}
		String appName = (String) manager.getApplicationLabel(info);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		// Legacy launcher broadcast. The launcher takes the name, icon and target intent from the
		// extras above.
		shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		// Asks the launcher not to add a second shortcut when one already exists.
		shortcut.putExtra("duplicate", false);
		gameactivity.sendBroadcast(shortcut);
	}

	public void shareWeixin(JSONObject param) {
		try {
			// Loaded by reflection, so this compiles without the ShareHelper class. If it is
			// absent at runtime, the ClassNotFoundException is only printed.
			Class<?> helper = Class.forName("com.platform.weixin.ShareHelper");
			Method initMethod = helper.getMethod("initWX", Context.class);
			System.out.println(initMethod);
			initMethod.invoke(null, gameactivity);
			// Calls static initWX(Context) first, then static shareWeixin with the argument's
			// runtime class. The order matters because the share presumably relies on that init.
			Method shareMethod = helper.getMethod("shareWeixin", param.getClass());
			System.out.println(shareMethod);
			shareMethod.invoke(null, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void sendLaunchTracking(JSONObject data) {
		
		LogUnitils.printLog(TAG + "sendLaunchTracking_" + getPlatform());
		final JSONObject prms = data;
		// Runs on its own thread because sendDataByPost blocks on the network. Failures are only
		// printed, and the caller never learns the result.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String host = "http://track.example";
					String gid ="";
					String key = "YOUR_TRACK_KEY";
					// The config keys track_host, gn and track_key override the built-in host, the
					// empty app id and the key.
					if (isMapKey("track_host")) host = proMap.get("track_host").toString();
					if (isMapKey("gn")) gid = proMap.get("gn").toString();
					if (isMapKey("track_key")) key = proMap.get("track_key").toString();
					String uuid  = getUuid(null);
					String pid = prms.optString("pid");
					String pl = prms.optString("pl");
					String type = prms.optString("type");
					String extend = prms.optString("extend");
					String url = host + "/c.gif?";
					LogUnitils.printLog(TAG + url);
					// A one-element JSON array text holding pipe-joined fields in this order: the
					// literal TakeSample, pid, uuid, model, OS release, network, extend, pl, type,
					// package name, the literal android, then IMEI. The field values are not
					// escaped.
					String data = "[\"TakeSample|" + pid + "|" + uuid + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE
							+ "|" + PlatformUtil.getNetwork(instances.gameactivity) + "|" + extend + "|" + pl + "|" + type + "|"
							+ packageName + "|android"	+ "|" + getIMEI() + "\"]";
					List<NameValuePair> datas = new ArrayList<NameValuePair>();
					datas.add(new BasicNameValuePair("appId", gid));
					datas.add(new BasicNameValuePair("data", data));
					datas.add(new BasicNameValuePair("r", "1"));
					// The signature covers appId, data and r in that order. "c" is appended
					// afterward, so it is not part of its own signed input.
					String upSign = PlatformUtil.getUpSign(datas, key);
					datas.add(new BasicNameValuePair("c", upSign));
					LogUnitils.printLog(tag + "url=" + url + "data=" + data + "&appId=" + gid + "&r=1&c=" + upSign);
					// The request goes to host + "/c.gif?", with the fields sent as a form body,
					// not in the query string.
					sendDataByPost(url, datas);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		
	}

	/**
	 * Always passes null, so the result here is always "".
	 */
	public String getOrderExt(JSONObject prms) {
		return map2String(null);
	}

	/**
	 * Blocking call that must run off the main thread. It posts the pairs as a UTF-8 form and
	 * returns the response body, or "" after any failure. A new DefaultHttpClient is created per
	 * call.
	 */
	public String sendDataByPost(String url, List<NameValuePair> datas) {
		HttpClient httpclient = new DefaultHttpClient();
		// 创建HttpPost对象。
		HttpPost httppost = new HttpPost(url);
		String strResult = "";
		try {
			httppost.setEntity(new UrlEncodedFormEntity(datas,"UTF-8"));
			// 发送POST请求
			HttpResponse response = httpclient.execute(httppost);
			strResult = EntityUtils.toString(response.getEntity());
			Log.d(tag, "track result:" + strResult);
	
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		} catch (ClientProtocolException e) {			
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	/**
	 * Every entry is prefixed with "&", so the result starts with "&". Example: a=1 and b=2 give
	 * "&a=1&b=2", in the map's iteration order. Values are not URL-encoded. A null map gives "".
	 */
	public String map2String(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				sb.append("&");
				sb.append(entry.getKey());
				sb.append("=");
				sb.append(entry.getValue());
			}
		}
		return sb.toString();
	}
	
	
	// 平台提供的信息类型
	public enum fanctionType {
		/**
		 * The constant order is the protocol: sendInformationToPlatform maps Type 0, 1 and 2 to
		 * these positions, so reordering changes what native codes mean.
		 */
		K_CREATE_NEWROLE, K_ENTER_THEGAMEHALL, K_ROLE_LEVEL

	}
	
	public void openCustomWebView(JSONObject param) {
		System.out.println(param);
		String url = param.optString("url");// 连接地址
		int webW = param.optInt("webW");// 宽
		int webH = param.optInt("webH");// 高
		int webW_x = param.optInt("webPx");// x坐标
		int webH_y = param.optInt("webPy");// y坐标
		String showCloseBtn = param.optString("showCloseBtn");// 显示关闭按钮
		String showBg = param.optString("showBg");// 显示背景
		
		// A missing number reads as 0 and passes, while any negative value or empty string field
		// rejects the request silently. Example: url set, webW and webH 0, positions 0,
		// showCloseBtn "1", showBg "0" opens an 80%-sized window with no border image.
		if ("".equals(url) || webW < 0 || webH < 0 || webW_x < 0
				|| webH_y < 0 || "".equals(showBg) || "".equals(showCloseBtn)) {

		} else {
			createFloatView(url, webW, webH, webW_x, webH_y, showCloseBtn,
					showBg);
		}

	}


	public void playVideo(JSONObject prms){

		LogUnitils.printLog(TAG + "playVideo json=" + prms);
		// Uses the decor view if it is a FrameLayout. Otherwise it searches its children from last
		// to first, looking one level into nested groups. The inner break only leaves the j loop;
		// the outer loop stops because its condition tests rootView == null.
		View view = gameactivity.getWindow().getDecorView();
		if (view instanceof FrameLayout) {
			rootView = (FrameLayout) view;
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0 && rootView == null; i--) {
				View iChild = group.getChildAt(i);
				if (iChild instanceof FrameLayout) {
					rootView = (FrameLayout) iChild;
					break;
				} else if (iChild instanceof ViewGroup) {
					ViewGroup iGroup = (ViewGroup) iChild;
					for (int j = iGroup.getChildCount() - 1; j >= 0; j--) {
						View jChild = iGroup.getChildAt(j);
						if (jChild instanceof FrameLayout) {
							rootView = (FrameLayout) jChild;
							break;
						}
					}
				}
			}
		}

		// Every early failure still calls endPlay, so native code always receives ActionType 12,
		// here with errornu "-1".
		if (rootView == null || prms == null) {
			LogUnitils.printLog(TAG + "playVideo rootView or json is null");
			endPlay(PLAY_ERROR);

			return;
		}

		String path = "";

		try {
			if (prms.has("path")) path = prms.getString("path");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A missing or empty "path" is the same error, reported before any player is made.
		if (isNullOrEmpty(path)) {
			LogUnitils.printLog(TAG + "playVideo path is null");
			endPlay(PLAY_ERROR);

			return;
		}

		//文件存储层次文class/assets/filename
		if (path.startsWith("assets/")) path = path.replace("assets/", "");

			// A leading "assets/" is stripped first, and replace removes every occurrence:
			// "assets/a/assets/b.mp4" becomes "a/b.mp4". openFd then needs an asset stored
			// uncompressed; otherwise it throws and playback ends with PLAY_ERROR.
			videoPlayer = new MediaPlayer();
			videoPlayer.reset();
			try {
				AssetFileDescriptor fileDescriptor = gameactivity.getAssets().openFd(path);
				videoPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				fileDescriptor.close();

			} catch (Exception e) {
				e.printStackTrace();
				LogUnitils.printLog(TAG + "playVideo setDataSource e=" + e.toString());
				endPlay(PLAY_ERROR);
				return;
			}
			// Full-size overlay added above the game's own views in the root FrameLayout. endPlay
			// removes it as a unit.
			playLayout = new RelativeLayout(gameactivity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			rootView.addView(playLayout, params);

			final SurfaceView videoView = new SurfaceView(gameactivity);
			// Consumes every touch on the video surface, so taps do not reach the game underneath
			// during playback.
			videoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			RelativeLayout.LayoutParams rmLphone = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			playLayout.addView(videoView, rmLphone);
			// setZOrderMediaOverlay places this surface above the window's other surfaces, such as
			// the game's rendering surface, but still under normal views like the skip icon.
			videoView.setZOrderMediaOverlay(true);

			// The player gets its display and starts preparing only once the surface exists.
			// onPrepared then starts playback.
			videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					videoPlayer.setDisplay(holder);
					videoPlayer.prepareAsync();
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					LogUnitils.printLog("surfaceChanged width=" + width + " height=" + height);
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

			// Returning true marks the error as handled, so the completion listener is not also
			// called and endPlay runs only once.
			videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					LogUnitils.printLog(TAG + "onError whatError=" + what + " extra=" + extra);
					endPlay(PLAY_ERROR);
					return true;
				}
			});

			// Normal end of the video reports PLAY_FINISH, so errornu is "0".
			videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					LogUnitils.printLog(TAG + "onCompletion");
					endPlay(PLAY_FINISH);
				}
			});



			// Optional skip button read from assets. Its size is scaled by getAdaptationScale, but
			// iconX and iconY are used as raw pixel margins. Example: a 200x80 icon on 1920x1080
			// becomes 337x135. Tapping it ends playback as a normal finish.
			if (prms.has("icon"))
			{
				String icon = null;
				int x = 0;
				int y = 0;
				try {
					icon = prms.getString("icon");
					if (icon.startsWith("assets/")) icon = icon.replace("assets/", "");
					x = prms.optInt("iconX");
					y = prms.optInt("iconY");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				InputStream is = null;

				try {
					is = gameactivity.getAssets().open(icon);
					Bitmap bitmap = BitmapFactory.decodeStream(is);

					ImageView img = new ImageView(gameactivity);
					img.setImageBitmap(bitmap);

					RelativeLayout.LayoutParams rmLicon = new RelativeLayout.LayoutParams(
							(int) (bitmap.getWidth() * getAdaptationScale()),
							(int) (bitmap.getHeight() * getAdaptationScale()));
					rmLicon.leftMargin = x;
					rmLicon.topMargin = y;
					playLayout.addView(img, rmLicon);
					img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							endPlay(PLAY_FINISH);
						}
					});

				} catch (IOException e) {
					e.printStackTrace();
				}finally {
					try {
						if (null != is) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

	}
	/**
	 * Null checks make the view and player cleanup safe to repeat, but each call sends another
	 * ActionType 12 message with errornu set to iErr.
	 */
	private void endPlay(int iErr){
		LogUnitils.printLog(TAG + "endPlay");
		if (rootView != null) {
			rootView.removeView(playLayout);
			rootView = null;
		}
		if (videoPlayer != null) {
			videoPlayer.release();
			videoPlayer = null;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("ActionType", "12");
			json.put("errornu", String.valueOf(iErr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
	}



	/**
	 * Static accessor so native code can reach the APK assets; it depends on onCreate having set
	 * instances.
	 */
	public static AssetManager getAssetManager(){
		System.out.println("java getAssetManager");
		return instances.gameactivity.getAssets();
	}
	
	/**
	 * Reads the "filename" entry through PlatformUtil's encoded read and returns its text.
	 */
	public static String getFileData(JSONObject param) {
		String fileName = param.optString("filename");
		return PlatformUtil.readFileWithEncode(fileName, instances.gameactivity);
	}

	// 未捕获异常时上报崩溃信息,然后退到桌面并结束进程
	public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
		/**
		 * An inner class, so it reaches the outer crashInfo, getPlatform and startActivity
		 * directly. The act field is only used for sendDataByPost.
		 */
		private BaseSdk act = null;
		Thread.UncaughtExceptionHandler oldHandler = null;

		public DefaultExceptionHandler(BaseSdk act, Thread.UncaughtExceptionHandler oldHandler) {
			this.act = act;
			this.oldHandler = oldHandler;
		}

		/**
		 * The crashing thread builds the report, starts a poster thread, then waits 500 ms and
		 * returns. The poster thread later calls the old handler and kills the process.
		 */
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ex.printStackTrace();
			sendCrashReport(thread, ex);
			try {
				// Keeps the crashing thread from returning for 500 ms while the report thread gets
				// going.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}

		private void sendCrashReport(final Thread thread, final Throwable ex) {
			StringBuffer sb = new StringBuffer();
			Throwable cause = ex;
			// 最多记录10层异常原因
			for (int i = 0; i < 10; i++) {
				// Appends each level's message and full stack trace, following getCause for at
				// most 10 levels. Example: an exception wrapping one cause gives two blocks, each
				// starting with its message line.
				sb.append(cause.getMessage() + "\n");
				StackTraceElement[] stackTrace = cause.getStackTrace();
				for (int j = 0; j < stackTrace.length; j++) {
					sb.append(stackTrace[j].toString() + "\n");
				}
				cause = cause.getCause();
				if (cause == null) {
					break;
				}
			}

			final List<NameValuePair> datas = new ArrayList<NameValuePair>();
			// Fields from setCrashInfo come first, then the fixed fields. Duplicate names are not
			// merged, so a "pl" key in crashInfo is sent twice.
			if (crashInfo != null) {
				Iterator<String> iter = crashInfo.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					datas.add(new BasicNameValuePair(key, crashInfo.optString(key)));
					LogUnitils.printLog(TAG + key + ":" + crashInfo.optString(key));
				}
			}
			datas.add(new BasicNameValuePair("env", "java"));
			datas.add(new BasicNameValuePair("pl", getPlatform()));
			datas.add(new BasicNameValuePair("os", "android"));
			datas.add(new BasicNameValuePair("MODEL", Build.MODEL));
			datas.add(new BasicNameValuePair("RELEASE", Build.VERSION.RELEASE));
			datas.add(new BasicNameValuePair("timecount", String.valueOf(timeI) + "s"));
			datas.add(new BasicNameValuePair("packagename", packageName));
			datas.add(new BasicNameValuePair("uuid", getUuid(null)));
			datas.add(new BasicNameValuePair("model", Build.MODEL));
			datas.add(new BasicNameValuePair("exception", sb.toString()));

			// Posting runs on a new thread because it blocks on the network. The order is: post
			// the report, forward to the old handler if there is one, show the home screen, then
			// kill this process.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.i(tag, "sendDataByPost");
					act.sendDataByPost("http://debug.example:17801/index.php", datas);
					if (oldHandler != null) {
						LogUnitils.printLog(TAG + "oldHandler not null");
						oldHandler.uncaughtException(thread, ex);
					}
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).start();
		}
	}
}
