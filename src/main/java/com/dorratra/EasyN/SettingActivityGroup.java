/*
 * Hosts the settings tab as an activity group. On creation it tells LiveViewActivity, when it is
 * registered, to refresh with code 1, and each onStart launches SettingListActivity as a child
 * under a fixed id.
 */
package com.dorratra.EasyN;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.dorratra.utils.Util;

public class SettingActivityGroup extends TabGroupActivity{

	private final static String TAG = "SettingActivityGroup";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(Util.getActivityByName("LiveViewActivity") != null){
			Util.getActivityByName("LiveViewActivity").onRefresh(1, null);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = new Intent(this, SettingListActivity.class);

        startChildActivity("SettingListActivity1_1", intent);
	}

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
	}
	
}
