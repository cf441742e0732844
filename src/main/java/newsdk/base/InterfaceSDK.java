/*
 * Declares the operations a platform SDK offers the game, each taking its arguments as a
 * JSONObject: initialization, login, payment, logout, exit, user center and toolbar display, plus
 * their callback hooks. It also fixes the string status and event codes that implementations
 * share.
 */
package newsdk.base;

import org.json.JSONObject;

public interface InterfaceSDK {
	public final static String SUCCESS = "0";
	public final static String FAILED = "1";
	
	/**
	 * Event codes are strings and are not ordered by declaration: kGetVersion, kPay and kQuit take
	 * 5 to 7 after kHandleOpenURL, and kGetUserInformation jumps to 21. A new code needs a value
	 * not already used here, or the two would be indistinguishable.
	 */
	public final static String kInit = "1";
	public final static String kLogin = "2";
	public final static String kGetServerlist = "3";
	public final static String kGetHash = "4";
	public final static String kLogout = "8";
	public final static String kCrash = "9";
	public final static String kDiffAccount = "10";
	public final static String kShareBack = "11";
	public final static String kPlayFinish = "12";
	public final static String kLowMemory = "13";
	public final static String kHandleOpenURL = "14";
	public final static String kShowLogoFinish = "15";
	public final static String kGetVersion = "5";
	public final static String kPay = "6";
	public final static String kQuit = "7";
	public final static String kGetUserInformation = "21";

	public void login(JSONObject data);

	public String isLogined(JSONObject data);

	public void payCallBack(JSONObject data);

	public void sendInformationToPlatform(JSONObject data);

	public void enterUserCenter(JSONObject data);

	public void pay(JSONObject data);

	public void logout(JSONObject data);

	public void exit(JSONObject data);

	public void loginCallBack(JSONObject data);

	public void logoutCallBack(JSONObject data);

	public void initCallBack(JSONObject data);

	public void initialize(JSONObject data);

	public String getPlatform();

	public void showToolBar(JSONObject params);

	public void hideToolBar(JSONObject params);

}
