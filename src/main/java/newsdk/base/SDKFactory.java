/*
 * Loads the SDK dispatcher by reflection once and caches it, falling back to a test dispatcher
 * class. If neither loads, null is returned and the next call tries again.
 */
package newsdk.base;

import android.util.Log;

public class SDKFactory {
	private static InterfaceActivity sdk = null;

	public static InterfaceActivity getSDK() {

		if (sdk != null) {
			return sdk;
		}

		try {
			sdk = (InterfaceActivity) Class.forName(
					"newsdk.dispatcher.SDKDispatcher").newInstance();
		} catch (Exception e) {
			try {
				Log.d("BTSDK", "use test class");
				sdk = (InterfaceActivity) Class.forName(
						"newsdk.dispatcher.SDKDispatcherTest").newInstance();
			} catch (Exception e1) {
				e.printStackTrace();
			}
		}
		return sdk;
	}
}
