package com.game.count.platform.task;

/**
 * What a task hands to its listener: code 0 is success; what is the request id.
 */
public class TaskResult {
	public int code;
	public String msg;
	public int what;
	/**
	 * obj, arg1 and arg2 are untyped, so the receiver must cast them.
	 */
	public Object obj;
	public Object arg1;
	public Object arg2;
}
