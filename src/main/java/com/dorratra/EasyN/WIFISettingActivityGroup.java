/*
 * Tab group that hosts the Wi-Fi setup wizard. On creation it tells the live view and SD card
 * playback activities, where they are registered, to handle refresh page 1. On each start it
 * pushes the first wizard step as a child under a fixed id.
 */
package com.dorratra.EasyN;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.dorratra.utils.Util;

@SuppressWarnings("deprecation")
public class WIFISettingActivityGroup extends TabGroupActivity{
	private static final String TAG = "WIFISettingActivityGroup";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//执行LiveViewActivity和SDCardPlayViewActivity中的onRefresh(1)
		if(Util.getActivityByName("LiveViewActivity") != null){
			Util.getActivityByName("LiveViewActivity").onRefresh(1, null);
		}
		if(Util.getActivityByName("SDCardPlayViewActivity") != null){
			Util.getActivityByName("SDCardPlayViewActivity").onRefresh(1, null);
		}
	}
	protected void onStart() {
		super.onStart();
		// onStart runs on every start, not only the first, so this push repeats each time the
		// group is started.
		Intent intent = new Intent(this, WIFISettingFirstStepActivity.class);
		startChildActivity("WIFISettingFirstStepActivity_1-1", intent);
	}
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG, "onDestroy()");
	}
}
