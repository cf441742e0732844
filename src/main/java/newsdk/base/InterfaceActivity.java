/*
 * Declares the activity lifecycle and input callbacks that an SDK implementation receives.
 * SDKWrapper forwards the host activity's events to whichever implementation SDKFactory loads:
 * onCreate is called directly, and the rest go through a main-thread handler.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

public interface InterfaceActivity {

	public void onCreate(Activity activity);

	public void onRestart();

	public void onStart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onDestroy();

	public void onNewIntent(Intent intent);

	public void onLowMemory();

	public boolean onKeyDown(int keyCode, KeyEvent event);

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onConfigurationChanged(Configuration config);

}
