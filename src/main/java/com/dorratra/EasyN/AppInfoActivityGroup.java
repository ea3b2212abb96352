/*
 * Tab group container for the app information page. On creation it calls onRefresh(1, null) on
 * LiveViewActivity and SDCardPlayViewActivity when Util returns them. On each start it launches
 * APPInfoMainActivity as a child under that name.
 */
package com.dorratra.EasyN;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.dorratra.utils.Util;

public class AppInfoActivityGroup extends TabGroupActivity {
    private static final String TAG = "AppInfoActivityGroup";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Util.getActivityByName("LiveViewActivity") != null)
            Util.getActivityByName("LiveViewActivity").onRefresh(1, null);
        if (Util.getActivityByName("SDCardPlayViewActivity") != null)
            Util.getActivityByName("SDCardPlayViewActivity").onRefresh(1, null);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground, so the child is started again each time.
        Intent intent = new Intent(this, APPInfoMainActivity.class);
        startChildActivity("APPInfoMainActivity", intent);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }

}
