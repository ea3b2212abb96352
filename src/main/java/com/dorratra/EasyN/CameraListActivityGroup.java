/*
 * Tab group that hosts the camera list: on creation it sends refresh code 1 to
 * SDCardPlayViewActivity if that activity exists, and each onStart starts CameraListActivity as a
 * child under the id "CameraListActivity".
 */
package com.dorratra.EasyN;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.dorratra.utils.Util;

public class CameraListActivityGroup extends TabGroupActivity{
	private static final String TAG = "CameraListActivityGroup";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// close a running playback activity
		if(Util.getActivityByName("SDCardPlayViewActivity") != null){
			Util.getActivityByName("SDCardPlayViewActivity").onRefresh(1, null);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, CameraListActivity.class);
		startChildActivity("CameraListActivity", intent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events go to TabGroupActivity unchanged.
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
		}
    
	}
