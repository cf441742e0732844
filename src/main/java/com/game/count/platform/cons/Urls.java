package com.game.count.platform.cons;

/**
 * Endpoints of the analytics log server; GameCountPlatform.SdkDebug picks one of them.
 */
public class Urls {
	/**
	 * GameCountPlatform.SdkDebug(true) selects this endpoint, and SdkDebug(false) selects
	 * ONLINE_LOG_URL.
	 */
	public static final String DEBUG_LOG_URL = "http://debug.example:17801/log.php";
	public static final String ONLINE_LOG_URL = "http://log.example/log.php";
}
