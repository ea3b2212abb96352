/*
 * First Wi-Fi setup screen. On creation it hides the Normal and WPS buttons so only Next shows,
 * writes the airplane mode setting and broadcasts the change if the setting reads on, and enables
 * Wi-Fi. Clicks pass through a 500 ms debounce kept in preTime. Next and Normal then push the
 * normal-mode step 2 into the parent tab group, and WPS pushes the WPS step 2.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

public class WIFISettingFirstStepActivity extends Activity implements 
OnClickListener {
	private static final String TAG = "WIFISettingFirstStepActivity";
	private WifiManager mWifiManager;
	private Button btnNormal;
	private Button btnWPS; 
	private Button btnNext;
	/**
	 * Zero means no click yet, so the first click is always accepted.
	 */
	private long preTime = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate....");
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.firstsetting);
        
        mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        
        btnNormal = (Button)findViewById(R.id.btnNormal);
        btnWPS = (Button)findViewById(R.id.btnWPS);
        btnNext = (Button)findViewById(R.id.btnNext);
        btnNormal.setOnClickListener(this);
        btnWPS.setOnClickListener(this);
        btnNext.setOnClickListener(this); 
        btnNormal.setVisibility(View.GONE);
        btnWPS.setVisibility(View.GONE);
        btnNext.setVisibility(View.VISIBLE);
        if(IsAirModeOn(this) == true){
        	setAirplaneMode(this, false);
        	// The toast uses the parent as its context because this activity runs as a child
        	// inside a tab group.
        	Toast.makeText(this.getParent(), this.getText(R.string.dialog_TurnOff_FlightMode), Toast.LENGTH_SHORT).show();
        }
        OpenWifi();
	}
	public void onClick(View v) {

		// Example: a click at 1000 ms is accepted and stored. A click at 1300 ms is ignored and
		// leaves preTime unchanged. A click at 1600 ms is 600 ms after the stored time, so it is
		// accepted and becomes the new reference.
		if(preTime == 0)
			preTime =  System.currentTimeMillis();
		else if(System.currentTimeMillis() - preTime < 500)
			return;
		else
			preTime =  System.currentTimeMillis();

		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		switch(v.getId()) {
		case R.id.btnNormal:
		case R.id.btnNext:
			Intent step2=new Intent();
			step2.setClass(this, NomalModeStep2Activity.class);
			parentActivity.startChildActivity("NomalModeStep2Activity_1-2", step2);
			break;
		case R.id.btnWPS:
			Intent stepWps2=new Intent();
			stepWps2.setClass(this, WPSModeStep2Activity.class);
			parentActivity.startChildActivity("WPSModeStep2Activity_2-1", stepWps2);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy....");
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume....");
		super.onResume();
	}
	public void OpenWifi () {
		// setWifiEnabled is called only when Wi-Fi is off.
		if(!mWifiManager .isWifiEnabled()) {
			mWifiManager .setWifiEnabled(true);
		}
	}
	public boolean IsAirModeOn(Context context){
	    // A missing setting defaults to 0 and counts as off; only the value 1 counts as on.
	    return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}
	public static void setAirplaneMode(Context context, boolean enabling) {
	    Settings.System.putString(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
	            enabling ? "0" : "0");

	    // Broadcasts the airplane mode action so receivers learn the setting was written.
	    Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
	    context.sendBroadcast(intent);
	}
}
