/*
 * A host activity that the tests launch with Robolectric. It gives itself an empty FrameLayout as
 * content and passes each callback on to SDKWrapper's shared instance only after the platform's
 * own handling in super has run.
 */
package newsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import newsdk.base.SDKWrapper;

/**
 * The host's part: a short game activity that forwards its lifecycle to SDKWrapper, as the
 * cocos2d-x game's activity does.
 */
public class ExampleGameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
		SDKWrapper.getShare().onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SDKWrapper.getShare().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDKWrapper.getShare().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKWrapper.getShare().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKWrapper.getShare().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKWrapper.getShare().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKWrapper.getShare().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKWrapper.getShare().onNewIntent(intent);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		SDKWrapper.getShare().onLowMemory();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKWrapper.getShare().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SDKWrapper.getShare().onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is never called and true is returned for every key, so the activity's own key
		// handling never runs; the wrapper gets only the key code.
		SDKWrapper.getShare().onKeyDown(keyCode);
		return true;
	}
}
