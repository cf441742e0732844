package com.game.count.platform.task;

import android.os.AsyncTask;

import java.util.Observable;
import java.util.Observer;

/**
 * A background task that reports each of its steps to its listener. It observes the TaskManager
 * and, when cancelable, cancels itself when the manager notifies it.
 */
public abstract class GenericTask extends AsyncTask<Object, Object, TaskResult> implements
		Observer {
	private TaskListener mListener = null;
	/**
	 * True by default: any notification from the TaskManager cancels the task unless
	 * setCancelable(false) was called.
	 */
	private boolean isCancelable = true;

	protected abstract TaskResult _doInBackground(Object... params);

	public void setListener(TaskListener taskListener) {
		mListener = taskListener;
	}

	public void setCancelable(boolean flag) {
		isCancelable = flag;
	}

	@Override
	protected TaskResult doInBackground(Object... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (mListener != null) {
			mListener.onPostExecute(result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (mListener != null) {
			// Only the first progress value reaches the listener. It is null when publishProgress
			// was called with no values.
			mListener.onProgressUpdate(this, values.length > 0 ? values[0] : null);
		}
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}

	/**
	 * Runs when the TaskManager notifies its observers, on the notifying thread. cancel(true)
	 * interrupts a running background step, and onCancelled then runs instead of onPostExecute.
	 */
	public void update(Observable o, Object arg) {
		if (isCancelable) {
			cancel(true);
		}
	}
}
