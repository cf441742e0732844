/*
 * Static helpers that gather device and app facts and compute request signatures. getDeviceInfo
 * calls most of the other getters in turn and packs their string results into one JSONObject.
 * readFile backs the two string readers, and getMD5 backs getUpSign. Shared state is read only
 * through BaseSdk, for its stored time and game activity. Many failures are caught and turned into
 * an empty string, null or a fallback label instead of being thrown.
 */
package newsdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.game.count.platform.utils.DeviceUuidFactory;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/***
 * 工具类 包括：签名计算，获取设备信息
 * 
 * 
 */
public class PlatformUtil {
	/***
	 * 获取总内存
	 * 
	 * @return
	 */
public static String getTotalMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String line;
		String result = "";
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 2048);
			line = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
			// The first line of /proc/meminfo is expected to hold MemTotal, and stripping every
			// non-digit keeps only the size: "MemTotal:  3854120 kB" becomes "3854120", a value in
			// kB. An IOException leaves the result empty.
			line=line.substring(line.indexOf("MemTotal:"));
			bufferedReader.close();
			result=line.replaceAll("\\D+", "");//获取数字 
		} catch (IOException e) {
		}
		return result;
	}

	/***
	 * 获取可用内存大小
	 * 
	 * @param a
	 * @return
	 */
	public static String getAvailableMemory(Activity a) {
		ActivityManager activityManager = (ActivityManager) a
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// availMem is in bytes, so dividing by 1024 gives KB; for example, 2147483648 bytes is
		// returned as "2097152".
		activityManager.getMemoryInfo(memoryInfo);
		// 将获取的内存大小规格化
		return String.valueOf((int) (memoryInfo.availMem / 1024));
	}

	/**
	 *获取app已分配内存大小
	 */
	public static String getAppMemory(Activity activity) {
		Runtime runtime = Runtime.getRuntime();
		long totalMem = 0;
		// Reports the heap the Java runtime has reserved so far, not the whole process; the cast
		// to int is applied before dividing, so 16777216 bytes gives "16384" KB.
		totalMem = (int) runtime.totalMemory() / 1024;
		return String.valueOf(totalMem);
	}

	/***
	 * 获取版本号
	 * 
	 * @return
	 */
	public static String gerVersionCode(Activity activity) {
		String pkName = PlatformUtil.getPackageName(activity);
		int versionCode =0;
		String revisionName = "";
		// Returns the manifest versionCode as text, or an empty string if the package lookup
		// throws.
		try {
			versionCode = activity.getPackageManager()
					.getPackageInfo(pkName, 0).versionCode ;
			revisionName = String.valueOf(versionCode);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return revisionName;
	}

	/**
	 * 获取版本名
	 * 
	 * @param activity
	 * @return
	 */
	public static String gerVersionName(Activity activity) {
		String pkName = PlatformUtil.getPackageName(activity);

		String versionName = "";
		// Stays empty when the package cannot be found.
		try {
			versionName = activity.getPackageManager()
					.getPackageInfo(pkName, 0).versionName;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;

	}

	/***
	 * 获取包名
	 * 
	 * @param activity
	 * @return
	 */
	public static String getPackageName(Activity activity) {
		// The version lookups pass this application package name back to the PackageManager.
		return activity.getApplicationContext().getPackageName();

	}

	/***
	 * 按名称和类型获取资源id，未定义时返回0
	 * 
	 * @param context
	 * @param name
	 * @param type
	 * @return
	 */
	public static int getRes(Context context, String name, String type) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		Log.i("zyx", "package=" + packageName);
		// getIdentifier returns 0 for an unknown name. That 0 is passed back with only an error
		// log to mark the miss, so callers need to check for it.
		int resId = resources.getIdentifier(name, type, packageName);
		if (resId == 0) {
			Log.e("ZYXSDK", "resource " + name + ", type " + type
					+ ", undefined.");
		}
		return resId;
	}

	/***
	 * 读文件
	 * 
	 * @param path
	 * @param context
	 * @return
	 */
	public static byte[] readFile(String path, Context context) {

		byte[] bytes = null;

		InputStream inputStream;
		// A real file path is tried first. Only when opening it throws is the same path looked up
		// in the app's assets, and if that also fails the method returns null.
		try {
			inputStream = new FileInputStream(path);
		} catch (Exception notAFile) {

			try {
				inputStream = context.getResources().getAssets().open(path);// 读配置文件
			} catch (Exception e) {
				e.printStackTrace();
				return bytes;
			}
		}
		try {
			// available() is taken as the whole length; readFully reads until all of it is in.
			int buffLength = inputStream.available();

			bytes = new byte[buffLength];

			try {
				new DataInputStream(inputStream).readFully(bytes);
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}

	/***
	 * 读取文件并转成String
	 * 
	 * @param path
	 * @param context
	 * @return
	 */
	public static String readFileWithString(String path, Context context) {

		String infoString = null;
		byte[] bytes = readFile(path, context);
		// Decodes with the platform default charset. A null from readFile gives null.
		if (bytes != null) {
			infoString = new String(bytes);
		}
		return infoString;
	}

	/***
	 * 读取文件并转成Base64编码的String
	 * 
	 * @param path
	 * @param context
	 * @return
	 */
	public static String readFileWithEncode(String path, Context context) {

		String infoString = null;
		byte[] bytes = readFile(path, context);
		if (bytes != null) {
			// Base64.DEFAULT inserts line breaks into longer output and ends with a newline, so
			// the text is not a single line.
			infoString = Base64.encodeToString(bytes, Base64.DEFAULT);
		}
		return infoString;
	}

	/**
	 * 获取设备信息
	 * 
	 * @param activity
	 * @return
	 */
	public static JSONObject getDeviceInfo(Activity activity) {
		// Keys are filled in order inside one try block. If any getter throws, filling stops and
		// the object is returned with only the keys already put.
		JSONObject deviceInfoObject = new JSONObject();
		
		try {
			deviceInfoObject.put("AppVersion", gerVersionName(activity));
			deviceInfoObject.put("AppVersionCode", gerVersionCode(activity));
			deviceInfoObject.put("PackageName", getPackageName(activity));

			deviceInfoObject.put("SystemVersion",
					android.os.Build.VERSION.RELEASE);
			deviceInfoObject.put("Model", android.os.Build.MODEL);
			deviceInfoObject.put("MemoryTotal", PlatformUtil.getTotalMemory());
			deviceInfoObject.put("MemoryFree",
					PlatformUtil.getAvailableMemory(activity));
			deviceInfoObject.put("MemoryApp",
					PlatformUtil.getAppMemory(activity));
			// The UUID comes from the activity stored in BaseSdk, not from the activity passed
			// here.
			deviceInfoObject.put("UUID", getUuid());
			deviceInfoObject.put("Time", String.valueOf(BaseSdk.timeI));

			deviceInfoObject
					.put("FileName", getInstallFileName(activity));
			deviceInfoObject.put("GLversion", getGLVersion(activity));
			deviceInfoObject.put("Network", getNetwork(activity));

			deviceInfoObject.put("IMEI", getIMEI(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return deviceInfoObject;

	}

	/***
	 * 获取GlVersion
	 * 
	 * @param activity
	 * @return
	 */
	public static String getGLVersion(Activity activity) {
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// getGlEsVersion reports the OpenGL ES version as text such as "3.0".
		ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
		Log.d("String.valueOf(info.reqGlEsVersion)",
				String.valueOf(info.getGlEsVersion()));
		return info.getGlEsVersion();

	}

	/***
	 * 获取网络类型
	 * 
	 * @param activity
	 * @return
	 */
	public static String getNetwork(Activity activity) {

		// The possible results are "none", "wifi", "mobile_2G", "mobile_3G", "mobile_4G", "mobile"
		// and "unkown". Any exception yields "none".
		String netType = "none";

		try {
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isAvailable() && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					// The type name is matched case-sensitively against "WIFI". Every other
					// connected type, not only cellular, falls into the subtype switch.
					if (info.getTypeName().equals("WIFI")) {
						netType = "wifi";
					} else {
						String operatorName = info.getSubtypeName();
						switch (info.getSubtype()) {
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							netType = "mobile_2G";
							break;

						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
							netType = "mobile_3G";
							break;

						case TelephonyManager.NETWORK_TYPE_LTE:
							netType = "mobile_4G";
							break;
						// Unknown
						default:
							// Subtypes not listed above fall back to the subtype name, so a
							// TD-SCDMA connection, for example, still reports "mobile_3G".
							if (operatorName.equalsIgnoreCase("TD-SCDMA")
									|| operatorName.equalsIgnoreCase("WCDMA")
									|| operatorName.equalsIgnoreCase("CDMA2000")) {
								netType = "mobile_3G";
							} else {
								netType = "mobile";
							}
						}
					}
				} else {
					netType = "unkown";
				}
			} else {
				netType = "none";
			}
		} catch (Exception e) {
			e.printStackTrace();
			netType = "none";
		}

		return netType;
	}

	/***
	 * 获取IMEI
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Activity context) {
		return DeviceUuidFactory.getIMEI(context);
	}

	/***
	 * 计算md5摘要
	 * 
	 * @param content
	 * @return
	 */
	public static String getMD5(String content) {
		// Returns "" if no MD5 provider is available.
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		// Each char is cast to its low 8 bits, so only characters up to U+00FF hash as their
		// Latin-1 bytes. A string with other characters digests differently from its UTF-8 form.
		char[] c = content.toCharArray();
		byte[] b = new byte[c.length];
		for (int i = 0; i < c.length; i++) {
			b[i] = (byte) c[i];
		}

		byte[] hash = digest.digest(b);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			// Masking with 255 turns the signed byte into 0..255, and the leading 0 keeps each
			// byte at two digits (10 becomes "0a"). A successful digest therefore gives 32
			// lowercase hex characters.
			int j = hash[i] & 255;
			if (j < 16)
				sb.append("0");
			sb.append(Integer.toHexString(j));
		}
		return sb.toString();

	}

	/***
	 * 获取UUID
	 */
	public static String getUuid() {
		String uuid = "";

		try {
			// Reads the game activity held by BaseSdk.instances. Any exception, including one from
			// an absent instance, leaves the empty string.
			uuid = DeviceUuidFactory.getUUID(BaseSdk.instances.gameactivity)
					.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return uuid;
	}

	/***
	 * 从assets中的platform.ini读取安装包文件名
	 */
	@SuppressLint("NewApi")
	public static String getInstallFileName(Activity activity)
	{
		String fileName = "";
		try {
			// Reads assets/platform.ini as a Properties file. A missing file yields "", but a file
			// without a filename key yields null.
			InputStreamReader inputreader = new InputStreamReader(
					activity.getResources().getAssets().open("platform.ini"));
			Properties prop = new Properties();
			prop.load(inputreader);
			inputreader.close();
			fileName = prop.getProperty("filename");
		} catch (Exception e) {
			Log.w("BTSDK_JAVA", "no platform.ini");
		}
		return fileName;

	}

	/**
	 * Sorts the caller's list in place by name and joins every pair as name=value with no
	 * separator. It then appends the key and returns the MD5 hex. For pairs b=2 and a=1 with key
	 * k, the hashed text is "a=1b=2k".
	 */
	public static String getUpSign(List<NameValuePair> nvps, String signkey) {
		Collections.sort(nvps, new Comparator<NameValuePair>() {
			public int compare(NameValuePair a, NameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		String args = "";
		for (int i = 0; i < nvps.size(); i++) {
			args += nvps.get(i).getName() + "=" + nvps.get(i).getValue();
		}
		// The log shows the joined pairs before the key is appended.
		LogUnitils.printLog("sign:\n" + args);
		args += signkey;
		return getMD5(args);
	}

}
