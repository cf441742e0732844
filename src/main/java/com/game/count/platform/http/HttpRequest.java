/*
 * Wraps a URL, its parameters and a TaskListener, and starts GET or POST requests through an
 * asynchronous HttpRequestTask. Each send first checks connectivity and reports failure straight
 * to the listener. It then registers the task with the listener under the what value and executes
 * it with the method name, URL, parameters, context and what. Last, it adds the task to the
 * TaskManager held on the GameCountPlatform singleton. The shorter overloads default cancelable to
 * true and what to 0.
 */
package com.game.count.platform.http;

import android.content.Context;

import com.game.count.platform.GameCountPlatform;
import com.game.count.platform.task.HttpRequestTask;
import com.game.count.platform.task.TaskListener;
import com.game.count.platform.task.TaskManager;
import com.game.count.platform.task.TaskResult;
import com.game.count.platform.utils.NetInfoParams;

public class HttpRequest {

	private String url;
	private HttpRequestParamManager params;
	private TaskListener taskListener;

	public final static String HTTP_GET = "GET";
	public final static String HTTP_POST = "POST";

	public HttpRequest(String url, HttpRequestParamManager params,
			TaskListener taskListener) {
		this.url = url;
		this.params = params;
		this.taskListener = taskListener;
	}

	/**
	 * Reports code 5 when there is no connection, and code 6 when connected but not available. The
	 * result goes synchronously through onPostExecute, tagged with what, and the send is then
	 * skipped. With a null listener neither branch can fire, so this returns true whatever the
	 * network state.
	 */
	private boolean checkNetInfo(Context context, int what) {
		NetInfoParams netInfo = NetInfoParams
				.getInstacne(context);
		if (!netInfo.isConnected() && taskListener != null) {
			TaskResult result = new TaskResult();
			result.code = 5;
			result.msg = "net unconnect";
			result.what = what;
			taskListener.onPostExecute(result);
			return false;
		} else if (!netInfo.isAvailable() && taskListener != null) {
			TaskResult result = new TaskResult();
			result.code = 6;
			result.msg = "net unavilable";
			result.what = what;
			taskListener.onPostExecute(result);
			return false;
		} else {
			return true;
		}
	}
	
	public void sendGetRequest(Context context) {
		sendGetRequest(context, true);
	}

	public void sendGetRequest(Context context, int what) {
		sendGetRequest(context, true, what);
	}
	
	public void sendGetRequest(Context context, boolean cancelable) {
		sendGetRequest(context, cancelable, 0);
	}

	public void sendGetRequest(Context context, boolean cancelable,
			int what) {
		if (!checkNetInfo(context, what))
			return;
		// execute
		HttpRequestTask task = new HttpRequestTask();
		// The listener gets the task under what before execute starts it, so the task is already
		// mapped when the listener receives its callbacks.
		taskListener.setTask(what, task);
		task.setCancelable(cancelable);
		task.setListener(taskListener);
		// A null manager is replaced by an empty one and kept in the field. The task therefore
		// always receives a non-null manager, and later sends reuse it.
		if (params == null) {
			params = new HttpRequestParamManager();
		}
		task.execute(HttpRequest.HTTP_GET, url, params, context, what);
		// add task list
		if (GameCountPlatform.getInstance().taskManager == null) {
			GameCountPlatform.getInstance().taskManager = new TaskManager();
		}
		GameCountPlatform.getInstance().taskManager.addObserver(task);
	}

	public void sendPostRequest(Context context) {
		sendPostRequest(context, true);
	}

	public void sendPostRequest(Context context, int what) {
		sendPostRequest(context, true, what);
	}
	
	public void sendPostRequest(Context context, boolean cancelable) {
		sendPostRequest(context, cancelable, 0);
	}

	/**
	 * Identical to the GET path except that HTTP_POST is passed to the task.
	 */
	public void sendPostRequest(Context context, boolean cancelable,
			int what) {
		if (!checkNetInfo(context, what))
			return;
		// execute
		HttpRequestTask task = new HttpRequestTask();
		taskListener.setTask(what, task);
		task.setCancelable(cancelable);
		task.setListener(taskListener);
		if (params == null) {
			params = new HttpRequestParamManager();
		}
		task.execute(HttpRequest.HTTP_POST, url, params, context, what);
		// add task list
		if (GameCountPlatform.getInstance().taskManager == null) {
			GameCountPlatform.getInstance().taskManager = new TaskManager();
		}
		GameCountPlatform.getInstance().taskManager.addObserver(task);
	}
	
}
