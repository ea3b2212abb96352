/*
 * Hosts the play-list tab. On creation it sends code 1 to LiveViewActivity and
 * SDCardPlayViewActivity, each only when Util returns it. On each start it opens PlayListActivity
 * as a child named "PlayListActivity" through startChildActivity.
 */
package com.dorratra.EasyN;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.dorratra.utils.Util;

public class PlayListActivityGroup extends TabGroupActivity {
	private static final String TAG = "PlayListActivityGroup";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		if (Util.getActivityByName("LiveViewActivity") != null) {
			Util.getActivityByName("LiveViewActivity").onRefresh(1, null);
		}
		if (Util.getActivityByName("SDCardPlayViewActivity") != null) {
			Util.getActivityByName("SDCardPlayViewActivity").onRefresh(1, null);
		}
	}

	@Override
    protected void onStart() {
    	super.onStart();
		// This runs in onStart rather than onCreate, so the child is started again each time the
		// group becomes visible.
		Intent intent = new Intent(this, PlayListActivity.class);
		startChildActivity("PlayListActivity", intent);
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
