package newsdk.easyndk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * STAND-IN, not the real thing: the bridge to the game's native (cocos2d-x) side. Calls from the
 * native side come in through callFromNative; messages to it are logged and kept, in order, in
 * sent, for the game's part to read.
 */
public class AndroidNDKHelper {
	private static final String TAG = "AndroidNDKHelper";
	private static Object receiver;
	private static Activity activity;

	/** One message handed to the native side. */
	public static class Message {
		public final String name;
		public final JSONObject parameters;

		Message(String name, JSONObject parameters) {
			this.name = name;
			this.parameters = parameters;
		}

		@Override
		public String toString() {
			return name + " " + parameters;
		}
	}

	public static final List<Message> sent = Collections.synchronizedList(new ArrayList<Message>());

	public static void SetNDKReciever(Object receiver, Activity activity) {
		AndroidNDKHelper.receiver = receiver;
		AndroidNDKHelper.activity = activity;
	}

	/** Hands a message to the native side: a copy of parameters is kept in sent. */
	public static void SendMessageWithParameters(String name, JSONObject parameters) {
		JSONObject copy = null;
		try {
			copy = parameters == null ? null : new JSONObject(parameters.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "to native: " + name + " " + copy);
		sent.add(new Message(name, copy));
	}

	/**
	 * The entry for a call from the native side: invokes the receiver's method of that name on
	 * the UI thread, with parameters where it takes a JSONObject, their text where it takes a
	 * String, and nothing where it takes nothing, and returns what it returns.
	 */
	public static Object callFromNative(final String methodName, final JSONObject parameters) throws Exception {
		final Method method = find(methodName);
		FutureTask<Object> call = new FutureTask<Object>(() -> {
			Class<?>[] types = method.getParameterTypes();
			if (types.length == 0) {
				return method.invoke(receiver);
			}
			return method.invoke(receiver, types[0] == String.class ? parameters.toString() : parameters);
		});
		if (Looper.myLooper() == Looper.getMainLooper()) {
			call.run();
		} else {
			new Handler(activity.getMainLooper()).post(call);
		}
		return call.get();
	}

	/** The receiver's method of that name, taking a JSONObject before a String before nothing. */
	private static Method find(String methodName) throws NoSuchMethodException {
		Method found = null;
		int rank = 0;
		for (Method method : receiver.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			int methodRank = types.length == 0 ? 1 : types.length > 1 ? 0
					: types[0] == JSONObject.class ? 3 : types[0] == String.class ? 2 : 0;
			if (method.getName().equals(methodName) && methodRank > rank) {
				found = method;
				rank = methodRank;
			}
		}
		if (found == null) {
			throw new NoSuchMethodException(methodName);
		}
		return found;
	}
}
