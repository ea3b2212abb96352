/*
 * Shows the installed app's version name and the two camera SDK version strings, and turns each
 * colour button into a refresh step for MainFrameworkActivity. On each resume it sends step 40
 * with a "title" entry so the framework's header shows the app-info title. Both onResume and
 * onClick call onRefresh on whatever Util.getActivityByName("MainFrameworkActivity") returns, so
 * that activity must already be registered with Util.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorratra.utils.Util;

import java.util.HashMap;

/**
 * First screen of the app-info tab: the app's version and the camera SDK's library versions, and
 * the colour theme buttons, whose steps 50-53 MainFrameworkActivity applies and stores.
 */
public class APPInfoMainActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "APPInfoMainActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate...");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_info_content);

		// Starts empty, so if the package lookup fails the label is still shown, followed by a
		// space and no version.
		String strVersion = "";
		try {
			// Flags 0 asks for no extra package details; only versionName is read.
			strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getPackageInfo", e);
		}
		((TextView) findViewById(R.id.txtVersion)).setText(getText(R.string.app_verinfo) + " " + strVersion);
		((TextView) findViewById(R.id.txtIOTCAPIs)).setText("IOTCAPIs " + CameraListActivity.getIOTCAPis());
		((TextView) findViewById(R.id.txtAVAPIs)).setText("AVAPIs " + CameraListActivity.getAVAPis());

		// One listener serves all four buttons; onClick tells them apart by view id.
		findViewById(R.id.btnBlue).setOnClickListener(this);
		findViewById(R.id.btnGreen).setOnClickListener(this);
		findViewById(R.id.btnPink).setOnClickListener(this);
		findViewById(R.id.btnOriginal).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.app_info));
		Util.getActivityByName("MainFrameworkActivity").onRefresh(40, map);
	}

	@Override
	public void onClick(View v) {
		// Starting from ORIGINAL_MODE means btnOriginal, which has no case, and any other id both
		// fall through to the original theme.
		int step = MainFrameworkActivity.ORIGINAL_MODE;
		switch (v.getId()) {
		case R.id.btnBlue:
			step = MainFrameworkActivity.BLUE_MODE;
			break;
		case R.id.btnGreen:
			step = MainFrameworkActivity.GREEN_MODE;
			break;
		case R.id.btnPink:
			step = MainFrameworkActivity.PINK_MODE;
			break;
		}
		// The data map is null because the step value alone names the theme.
		Util.getActivityByName("MainFrameworkActivity").onRefresh(step, null);
	}
}
