package com.platform.push.db;

/**
 * One local notification: its key, its text, the time to show it (ms since the epoch) and its
 * notification id, which PushDB gives it.
 */
public class PushData {
	private String key;
	private String content;
	private long time;
	private int pushId;
	/**
	 * PushDB neither stores nor reads this. Rows from query have it null until it is set again.
	 */
	private Runnable runnable;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getPushId() {
		return pushId;
	}

	/**
	 * Set by PushDB.addPushData from the new row id; -1 there means the insert failed.
	 */
	public void setPushId(int pushId) {
		this.pushId = pushId;
	}

	/** What PushService has scheduled to show it. */
	public Runnable getRunnable() {
		return runnable;
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}
}
