/*
 * Shows a URL in a WebView inside an activity window whose size and position come from intent
 * extras, with an optional close button and border image. onCreate reads the extras, fills in
 * defaults, resizes the window and then loads the page. A WebViewClient intercepts navigations so
 * that query flags can close or reload the page, and the close button finishes the activity.
 */
package com.platform.main.sdk.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.platform.sdklib.R;

public class SystemWebActivity extends Activity{
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to the same activity, so
	 * destroying an older instance does not wipe a newer one.
	 */
	public static SystemWebActivity instance;
	WebView syswv;
	ImageView webview_close_imageview;
	ImageView webborderImageView;
	String url = "";
	
	int webW = 0;
	int webH = 0;
	int webPx = 0;
	int webPy = 0;
	String showCloseBtn = "";
	String showBg = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	                                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.systemweb);
		instance = this;
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		webW = intent.getIntExtra("webW", 0);
		webH = intent.getIntExtra("webH", 0);
		webPx = intent.getIntExtra("webPx", 0);
		webPy = intent.getIntExtra("webPy", 0);
		showCloseBtn = intent.getStringExtra("showCloseBtn");
		showBg = intent.getStringExtra("showBg");
		
		syswv = (WebView) findViewById(R.id.system_webview);
		webview_close_imageview = (ImageView) findViewById(R.id.webview_close_imageview);
		webborderImageView = (ImageView) findViewById(R.id.webborderImageView);
		Display display = getWindowManager().getDefaultDisplay();
		// Only the exact string "0" hides the button; a missing extra (null) or any other value
		// leaves it visible.
		if ("0".equals(showCloseBtn))
		{
			webview_close_imageview.setVisibility(View.GONE);
		}
		if ("0".equals(showBg))
		{
			webborderImageView.setVisibility(View.GONE);
		}
		
		// A missing or non-positive size falls back to 80% of the display, e.g. a 1080-pixel-wide
		// display gives webW 864.
		if (webW<=0)
		{
			webW = (int) (display.getWidth() * 0.8);
		}
		if (webH<=0)
		{
			webH = (int) (display.getHeight() * 0.8);
		}
		if(webPx <=0)
		{
			webPx = 0;
		}
		if(webPy <=0)
		{
			webPy = 0;
		}
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = webH;
		params.width = webW;
		// Subtracts half the display size from the requested position: webPx 200 on a 1080-wide
		// display gives x = 200 - 540 = -340, and the default webPx 0 gives -540.
		params.x = webPx-(display.getWidth()/2);
	    params.y = webPy-(display.getHeight()/2);
		params.alpha = 1;
		params.dimAmount = 0.5f;
		window.setAttributes(params);
		
		WebSettings settings = syswv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		syswv.setBackgroundColor(Color.TRANSPARENT);
		syswv.clearCache(true);
		syswv.loadUrl(url);
		
		syswv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("close=1")) {
					finish();
					return true;
				} else if (url.contains("reload=1")) {
					view.loadUrl(url);
				} else if (url.startsWith("mqqwpa:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				view.loadUrl(url);
				return true;
			}
		});

		webview_close_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

}
