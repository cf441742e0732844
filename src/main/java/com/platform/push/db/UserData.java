package com.platform.push.db;

/**
 * The one push user: the push server's address, the user id, the heartbeat interval (ms) and the
 * app id.
 */
public class UserData {
	private String ip;
	private int port;
	private String userid;
	private int tickTime;
	private String appid;

	/**
	 * There are no setters, so to see changes in the store, read it again with PushDB.getUserData.
	 */
	public UserData(String ip, int port, String userid, int tickTime, String appid) {
		this.ip = ip;
		this.port = port;
		this.userid = userid;
		this.tickTime = tickTime;
		this.appid = appid;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getUserid() {
		return userid;
	}

	public int getTickTime() {
		return tickTime;
	}

	public String getAppid() {
		return appid;
	}
}
