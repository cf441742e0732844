package newsdk.base;

/**
 * Debug log of the SDK and the push service; hands the text on to LogUtils.
 */
public class LogUnitils {

	/**
	 * Passes the text on unchanged; LogUtils decides whether it is printed.
	 */
	public static void printLog(String text) {
		LogUtils.getInstance().d(text);
	}
}
