/*
 * Demo screen that connects five buttons to the GameCountPlatform singleton. One button calls Init
 * with fixed app values, two call OnStart and OnEnd, and two report account creation and account
 * settings with fixed sample arguments. Both debug switches are set in onCreate, before any
 * listener exists.
 */
package com.game.count.platform;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.game.count.platform.bean.GameInfoBean;
import com.game.count.platform.db.dao.T_GameInfoDao;
import com.platform.sdklib.R;

public class MainActivity extends Activity {
	
	Button AccountSetBtn,CreateAccountBtn,OnStarBtn,
		OnEndBtn,initBtn;
	
	GameInfoBean gameBean;
	T_GameInfoDao t_GameDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initBtn = (Button)findViewById(R.id.initBtn);
		OnStarBtn = (Button)findViewById(R.id.OnStarBtn);
		OnEndBtn = (Button)findViewById(R.id.OnEndBtn);
		CreateAccountBtn = (Button)findViewById(R.id.CreateAccountBtn);
		AccountSetBtn = (Button)findViewById(R.id.AccountSetBtn);
		
		// Both flags are set before the listeners are attached, so they are already in effect for
		// every call a button can make.
		GameCountPlatform.getInstance().debugLog(true);
		GameCountPlatform.getInstance().SdkDebug(true);
		
		initBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The activity is passed as the context along with three literal strings, so every
				// press calls Init with the same arguments.
				GameCountPlatform.getInstance().Init(MainActivity.this, "1000", "10086", "1.0");
			}
		});
		
		OnStarBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				GameCountPlatform.getInstance().OnStart();
			}
		});
		
		OnEndBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				GameCountPlatform.getInstance().OnEnd();
			}
		});
		
		CreateAccountBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				GameCountPlatform.getInstance().CreateAccount("nz123456", "哈哈哈");

			}
		});
		
		AccountSetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// The double array and the int array each hold one element, so the two arrays line
				// up one to one.
				GameCountPlatform.getInstance().OnAccountSet("nz123456", 1, "哈哈哈",
						new double[] { 10 }, new int[] { 1 });
			}
		});
	}
	
}
