/*
 * Prints instead of asserting, so it serves to watch the screen by hand. A Wi-Fi network is made
 * active first, and each button is looked up by its visible text. A name with no matching button
 * is reported and skipped. The finally block resets the singleton and stops the server even when a
 * press throws.
 */
package com.game.count.platform;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.game.count.platform.bean.GameInfoBean;
import com.game.count.platform.db.dao.T_GameInfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInHttpServer;

/**
 * The start of the test screen (README): launches MainActivity with the HTTP stand-in, presses
 * the buttons named in -Dbuttons in order, and prints what the server received and the rows left
 * in gamedata.db.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStart {

	@Test
	public void run() throws Exception {
		// Without -Dbuttons the five buttons of the screen test are pressed. Names split on runs
		// of commas or spaces, so "Init OnStart" and "Init,,OnStart" both give two names, and trim
		// stops a leading space from producing an empty name.
		String buttons = System.getProperty("buttons", "Init,OnStart,CreateAccount,AccountSet,OnEnd");
		StandInHttpServer server = new StandInHttpServer().start();
		try {
			// The screen runs with an active, connected Wi-Fi network, so code that reads the
			// network type sees WIFI.
			TestSupport.useNetwork(android.net.ConnectivityManager.TYPE_WIFI, 0, "WIFI", "");
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
			for (String name : buttons.trim().split("[ ,]+")) {
				Button button = find(root, name);
				if (button == null) {
					System.out.println("== no button " + name);
					continue;
				}
				System.out.println("== press " + name);
				button.performClick();
				TestSupport.drain();
			}
			System.out.println("== the server received:");
			for (StandInHttpServer.Request request : server.received) {
				System.out.println(request);
			}
			System.out.println("== rows left in gamedata.db:");
			for (GameInfoBean row : new T_GameInfoDao(activity).selectALL()) {
				System.out.println(row.getEventId() + " " + row.getEventTime() + " " + row.getEventContext());
			}
		} finally {
			TestSupport.resetPlatform();
			server.stop();
		}
	}

	/**
	 * Searches depth first by exact button text; the first match in child order wins, and null
	 * means no button has that text.
	 */
	private static Button find(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
				return (Button) child;
			}
			if (child instanceof ViewGroup) {
				Button found = find((ViewGroup) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
