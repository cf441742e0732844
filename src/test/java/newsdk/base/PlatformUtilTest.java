/*
 * Robolectric tests for PlatformUtil's network naming, signing and MD5 helpers, and for the log
 * path through BaseSdk.bt_log, LogUtils and RedirectedLogToFile. The network test fakes each
 * connection with TestSupport.useNetwork before asking for its name, then clears the active
 * network. The sign test fixes the exact string that is hashed. The log test checks which tag and
 * level each logLevel reaches, then checks that starting the file writer moves the previous log
 * into BabelGamePre.Log.
 */
package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.game.count.platform.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatformUtilTest {

	@Test
	public void networkKinds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Columns are connectivity type, mobile subtype, type name, subtype name and the expected
		// result; the TD-SCDMA row maps to mobile_3G and the NR row falls through to plain
		// "mobile".
		Object[][] kinds = { { ConnectivityManager.TYPE_WIFI, 0, "WIFI", "", "wifi" },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "MOBILE", "EDGE", "mobile_2G" },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, "MOBILE", "UMTS", "mobile_3G" },
				{ ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE", "LTE", "mobile_4G" },
				{ ConnectivityManager.TYPE_MOBILE, 17, "MOBILE", "TD-SCDMA", "mobile_3G" },
				{ ConnectivityManager.TYPE_MOBILE, 20, "MOBILE", "NR", "mobile" } };
		for (Object[] kind : kinds) {
			TestSupport.useNetwork((Integer) kind[0], (Integer) kind[1], (String) kind[2], (String) kind[3]);
			// The subtype name is the failure message, so a failing row names itself; the wifi
			// row's message is empty.
			assertEquals(kind[3].toString(), kind[4], PlatformUtil.getNetwork(activity));
		}
		// With no active network info, getNetwork returns "none" instead of failing.
		org.robolectric.Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals("none", PlatformUtil.getNetwork(activity));
	}

	@Test
	public void upSignSortsThePairsByName() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("r", "1"));
		pairs.add(new BasicNameValuePair("appId", "7"));
		pairs.add(new BasicNameValuePair("data", "x y"));
		// The expected input "appId=7data=x yr=1KEY" shows the rule: pairs are sorted by name,
		// joined as name=value with no separator or URL encoding (the space stays), and the key is
		// appended last.
		String sign = PlatformUtil.getUpSign(pairs, "KEY");
		assertEquals(PlatformUtil.getMD5("appId=7data=x yr=1KEY"), sign);
		// Sorting happens on the caller's list itself, so "appId" is now first.
		assertEquals("appId", pairs.get(0).getName());
		// A fixed known vector pins getMD5 to 32 lowercase hex digits.
		assertEquals("5d41402abc4b2a76b9719d911017c592", PlatformUtil.getMD5("hello"));
	}

	@Test
	public void logsGoToLogcatAndTheLogFolder() throws Exception {
		BaseSdk.bt_log(new JSONObject("{\"log\":\"hello\",\"logLevel\":\"debug\"}"));
		BaseSdk.bt_log(new JSONObject("{\"log\":\"shipped\",\"logLevel\":\"release\"}"));
		BaseSdk.bt_log(new JSONObject("{\"log\":\"dropped\"}"));
		// Of the three entries only the debug one is logged under BABELLOG.
		List<ShadowLog.LogItem> babel = ShadowLog.getLogsForTag("BABELLOG");
		assertEquals(1, babel.size());
		assertEquals(Log.DEBUG, babel.get(0).type);
		// The message is prefixed with "[Log][digits:LogUnitils.java:digits]:BTSDK_JAVA" before
		// the text.
		assertTrue(babel.get(0).msg, babel.get(0).msg.matches("\\[Log\\]\\[\\d+:LogUnitils.java:\\d+\\]:BTSDK_JAVAhello"));
		List<ShadowLog.LogItem> sdk = ShadowLog.getLogsForTag(BaseSdk.tag);
		// The release entry goes to BaseSdk.tag at INFO, and it is the last entry there, so the
		// entry without logLevel is not logged after it.
		assertEquals("shipped", sdk.get(sdk.size() - 1).msg);
		assertEquals(Log.INFO, sdk.get(sdk.size() - 1).type);
		// w(null) adds nothing under BABELLOG, while e() adds one entry that carries the exception
		// itself.
		LogUtils.getInstance().w(null);
		LogUtils.getInstance().e(new IllegalStateException("bad"));
		babel = ShadowLog.getLogsForTag("BABELLOG");
		assertEquals(2, babel.size());
		assertEquals("bad", babel.get(1).throwable.getMessage());

		// Mounted external storage is needed for the writer to use the folder below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "BABELCACHELOG/com.platform.sdklib");
		folder.mkdirs();
		// The previous run's log uses CRLF line endings.
		Files.write(new File(folder, "BabelGame.Log").toPath(), "last run\r\nline two".getBytes(StandardCharsets.UTF_8));
		RedirectedLogToFile.getInstance().writeLogToFile(RuntimeEnvironment.getApplication());
		RedirectedLogToFile.getInstance().stopWriteLogToFile();
		String previous = new String(Files.readAllBytes(new File(folder, "BabelGamePre.Log").toPath()), StandardCharsets.UTF_8);
		// Each line is rewritten with the platform line separator, including a trailing one after
		// the last line.
		assertEquals("last run" + System.lineSeparator() + "line two" + System.lineSeparator(), previous);
		// Nothing was logged between start and stop, so the current log is left empty after its
		// content was moved.
		assertEquals(0, new File(folder, "BabelGame.Log").length());
	}
}
