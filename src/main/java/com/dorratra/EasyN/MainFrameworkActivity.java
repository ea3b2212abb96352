/*
 * Builds the app's main screen: a TabHost whose five tabs each embed an activity group through a
 * LocalActivityManager, with a RadioGroup that switches tabs and a top bar holding the title, a
 * shared OK button and live-view buttons. Child screens drive it through onRefresh(step, data), a
 * numeric protocol that shows or hides layout bars, sets the title, locks or unlocks tab
 * navigation, and arms OKIndex. A later OK tap is then routed back through Util.getActivityByName
 * to the page that armed it. The colour theme applied by changeMode is saved under "modeIndex" in
 * the "user_info" preferences and restored in onCreate. It also holds a bright-screen wake lock
 * while resumed, asks before exiting on Back, and builds the photo file menu and the live-view
 * voice menu.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.Util;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class MainFrameworkActivity extends Activity implements
		View.OnClickListener, TabHost.OnTabChangeListener, Task 
{

	private final static String TAG = "MainFrameworkActivity";
	/**
	 * The four main tab radios get their icons in initTabs and are re-themed by changeMode;
	 * tab_radio_AppInfo gets no background here and is reached by the btnCameraAppInfo tap in
	 * onClick.
	 */
	private RadioButton tab_radio_CamList, tab_radio_Wifi,
			tab_radio_PlayList, tab_radio_Setting,tab_radio_AppInfo;

	private LocalActivityManager mLocalActivityManager;

	private TabHost mTabHost;
	/**
	 * Tab content intents, built once in initTabs and handed to the TabHost as each tab's content.
	 */
	private Intent intentCamList;
	private Intent intentWifi;
	private Intent intentPlayList;
	private Intent intentSetting;
	private Intent intentAppInfo;
	private RadioGroup mainbtGroup;
	/**
	 * btnCameraAVI_Photo_Move is bound to R.id.button4 and opens the file menu; btnCameraAppInfo
	 * is looked up in initView rather than in onCreate.
	 */
	private Button btnOK, btnCamera,btnCameraPhoto,btnCameraSpeaker,btnCameraAVI_Photo_Move,btnCameraAppInfo;
	private TextView txtTitle;
	/**
	 * Set only by onRefresh step 15 from the "photo_path" entry and read by the file menu
	 * listener, so step 15 must arrive before any file menu choice.
	 */
	private String strSourcePath;

	/**
	 * These values are stored in OKIndex and matched in onClick. They equal the onRefresh step
	 * numbers that arm them, but onRefresh matches literal numbers, so renumbering a constant does
	 * not change which step arms it.
	 */
	public static final int WIFI_SETTING = 4;
	public static final int WPS_SETTING = 62;
	public static final int MAIL_SMTP = 38;
	public static final int MAIL_GMAIL = 39;

	// ------- Setting -------
	public static final int SETTINMG_MANAGEPWD = 46;
	/**
	 * Settings OK targets: 43 and 44 both route to the same next-page activity, as do 41 and 42.
	 */
	public static final int SETTINMG_TIMEZONE = 47;
	public static final int SETTINMG_VIDEOQUALITY = 43;
	public static final int SETTINMG_FREQUENCY = 44;
	public static final int SETTINMG_SDRECORDING = 45;
	
	public static final int SETTINMG_EMAIL_WARNING = 41;
	public static final int SETTINMG_PHONE_WARNING = 42;
	
	/**
	 * Theme ids passed to changeMode and saved to preferences; onRefresh steps 50 to 53 select
	 * them one to one.
	 */
	public static final int BLUE_MODE = 50;
	public static final int GREEN_MODE = 51;
	public static final int PINK_MODE = 52;
	public static final int ORIGINAL_MODE = 53;
	
	/**
	 * Index into CameraListActivity.ModuleNameList for the voice menu; set by onRefresh step 37
	 * and 0 until then.
	 */
	private int intModuleIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Keeps the screen on for this window regardless of the wake lock, which is only held
		// between onResume and onPause.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.framework);
		// Hosts each tab's activity group inside this activity. Create, pause, resume and destroy
		// are forwarded to it by hand, so the tabs follow this activity's lifecycle.
		mLocalActivityManager = new LocalActivityManager(this, false);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		// The wake lock is created once here; onResume and onPause acquire and release it.
		mPowerManager = (PowerManager) (this.getSystemService(Context.POWER_SERVICE));
		mWakeLock = this.mPowerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BackLight");
		
		// Util.removeActivity() runs before this instance is registered; promptExit calls it again
		// just before finishing.
		Util.removeActivity();
		Util.addActivity(MainFrameworkActivity.this);

		// txtTitle and btnOK must exist before initTabs, because adding the first tab makes the
		// TabHost select it, which runs onTabChanged and touches both.
		btnOK = (Button) findViewById(R.id.btnSettingOK);
		btnCamera = (Button) findViewById(R.id.btnCameraRecord);
		btnCameraPhoto = (Button) findViewById(R.id.btnCameraPhoto);
		btnCameraSpeaker = (Button) findViewById(R.id.btnCameraSpeaker);
		btnCameraAVI_Photo_Move = (Button) findViewById(R.id.button4);
		btnOK.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		btnCameraPhoto.setOnClickListener(this);
		btnCameraSpeaker.setOnClickListener(this);
		btnCameraAVI_Photo_Move.setOnClickListener(this);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);

		// Both init calls must precede changeMode below, which needs the tab radios from initTabs
		// and mainbtGroup from initView.
		initTabs();
		initView();
		// -1 marks a first run with no saved theme, so BLUE_MODE is applied; changeMode then saves
		// it, and later launches take the else branch with the stored id.
		SharedPreferences setting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		modeIndex = setting.getInt("modeIndex", -1);		
		if(modeIndex==-1)
			changeMode(BLUE_MODE);
		else
			changeMode(modeIndex);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			// OKIndex is 0 until an onRefresh step arms it, and 0 matches no case, so OK does
			// nothing before then. Each case sends step 1 to the page that armed it.
			case R.id.btnSettingOK:
				Log.d(TAG, "btnOK");
				switch (OKIndex) 
				{
					case SETTINMG_MANAGEPWD:
						Util.getActivityByName("ManagementPasswordActivity")
								.onRefresh(1, null);
						break;
					case SETTINMG_TIMEZONE:
						Util.getActivityByName("TimeZoneSelectActivity")
								.onRefresh(1, null);
						break;
					case SETTINMG_VIDEOQUALITY:
					case SETTINMG_FREQUENCY:
						Util.getActivityByName(
								"RealTimeVideSettingNextPageActivity")
								.onRefresh(1, null);
						break;
					case SETTINMG_SDRECORDING:
						Util.getActivityByName("RecordingSettingActivity")
								.onRefresh(1, null);
						break;
					case SETTINMG_EMAIL_WARNING:
					case SETTINMG_PHONE_WARNING:
						Util.getActivityByName("WarningNotifyNextPageActivity")
								.onRefresh(1, null);
						break;
					case MAIL_SMTP:
					case MAIL_GMAIL:
						Util.getActivityByName("WarningNotifyMailSettingActivity")
								.onRefresh(1, null);
						break;						
					// bBtnOkPressed is public and static: set here, and cleared when the password flow
					// ends or when the Wi-Fi page shows a failed-check alert, so OK works again.
					case WIFI_SETTING:
						if (!bBtnOkPressed) 
						{
							bBtnOkPressed = true;
							Util.getActivityByName("AddNormalDeviceActivity").onRefresh(1, null);
						}
						break;
					case WPS_SETTING:
						Util.getActivityByName("AddWPSNormalDeviceActivity").onRefresh(1, null);
						break;						
				}
				break;
			// The record button only logs.
			case R.id.btnCameraRecord:
				Log.d(TAG, "btnCamera");
				break;
			case R.id.btnCameraPhoto:
				// The lookup is null-checked, so the tap is ignored when no LiveViewActivity is
				// registered with Util.
				if (Util.getActivityByName("LiveViewActivity") != null) {
					Util.getActivityByName("LiveViewActivity")
							.onRefresh(2, null);
				}
				break;
			case R.id.btnCameraSpeaker:
				// ignore taps that follow the previous one within 500 ms
				if (preTime == 0){
					preTime = System.currentTimeMillis();
				}else if(System.currentTimeMillis() - preTime < 500){
					break;
				}else{
					preTime = System.currentTimeMillis();
				}	
				// The menu object is shared with the file menu, so its items and listener are
				// rebuilt before every show.
				initContextVoiceMenu();
				iconContextMenu.createMenu("").show();
				break;
			// Checking the hidden app-info radio fires the RadioGroup listener from initView,
			// which switches to the "appinfo" tab.
			case R.id.btnCameraAppInfo:	
				tab_radio_AppInfo.setChecked(true);
				break;
			case R.id.button4:	
				// preTime is shared with the speaker branch, so a file-menu tap within 500 ms of a
				// speaker tap is also dropped.
				if (preTime == 0){
					preTime = System.currentTimeMillis();
				}else if(System.currentTimeMillis() - preTime < 500){
					break;
				}else{
					preTime = System.currentTimeMillis();
				}	
				initContextMenu();
				iconContextMenu.createMenu("").show();
				break;
		}
	}

	/**
	 * Maps each radio id to a tab tag, which must match the tags added in initTabs. Programmatic
	 * setChecked calls in onRefresh steps 1, 2, 6, 63 and 64 also pass through this listener and
	 * switch tabs.
	 */
	public void initView() 
	{
		mainbtGroup = (RadioGroup) findViewById(R.id.activity_group_radioGroup);
		mainbtGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
				{
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) 
					{
						switch (checkedId) 
						{
							case R.id.activity_group_radioButton0:
								mTabHost.setCurrentTabByTag("camlist");
								break;
							case R.id.activity_group_radioButton1:
								mTabHost.setCurrentTabByTag("wifi");
								break;
							case R.id.activity_group_radioButton2:
								mTabHost.setCurrentTabByTag("playlist");
								break;
							case R.id.activity_group_radioButton3:
								mTabHost.setCurrentTabByTag("setting");
								break;
							case R.id.activity_group_radioButton4:
								Log.d(TAG, "====== activity_group_radioButton4");
								mTabHost.setCurrentTabByTag("appinfo");
								break;
						}
					}
				});
		btnCameraAppInfo = (Button) findViewById(R.id.btnCameraAppInfo);
		btnCameraAppInfo.setOnClickListener(this);		
	}

	@Override
	protected void onPause() 
	{
		// Children are paused before this activity and told whether it is finishing.
		mLocalActivityManager.dispatchPause(isFinishing());
		super.onPause();
		mWakeLock.release();
	}

	@Override
	protected void onResume() 
	{
		// The child activities resume before this one. The bright-screen wake lock is acquired on
		// every resume and released on every pause.
		mLocalActivityManager.dispatchResume();
		super.onResume();
		mWakeLock.acquire();
	}

	/**
	 * Static helper any class can call with its own Context: an alert with one button whose
	 * listener does nothing, so the tap only dismisses it.
	 */
	public static void showAlert(Context context, CharSequence message,
			CharSequence btnTitle) 
	{
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle,
				new android.content.DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						return;
					}
				}).show();
		return;
	}

	/**
	 * setup(mLocalActivityManager) must come before addTab, because TabHost needs an activity
	 * manager to host tabs whose content is an Intent.
	 */
	private void initTabs() 
	{
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setup(mLocalActivityManager);

		intentCamList = new Intent(this, CameraListActivityGroup.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentWifi = new Intent(this, WIFISettingActivityGroup.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentPlayList = new Intent(this, PlayListActivityGroup.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentSetting = new Intent(this, SettingActivityGroup.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		intentAppInfo = new Intent(this, AppInfoActivityGroup.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// These tags are the strings that initView's listener and onTabChanged compare against.
		TabHost.TabSpec spec_camlist = mTabHost.newTabSpec("camlist")
				.setIndicator("camlist").setContent(intentCamList);
		mTabHost.addTab(spec_camlist);
		TabHost.TabSpec spec_wifi = mTabHost.newTabSpec("wifi")
				.setIndicator("wifi").setContent(intentWifi);
		mTabHost.addTab(spec_wifi);
		TabHost.TabSpec spec_playlist = mTabHost.newTabSpec("playlist")
				.setIndicator("playlist").setContent(intentPlayList);
		mTabHost.addTab(spec_playlist);
		TabHost.TabSpec spec_setting = mTabHost.newTabSpec("setting")
				.setIndicator("setting").setContent(intentSetting);
		mTabHost.addTab(spec_setting);
		TabHost.TabSpec spec_appinfo = mTabHost.newTabSpec("appinfo")
				.setIndicator("setting").setContent(intentAppInfo);
		mTabHost.addTab(spec_appinfo);

		// Default-theme icons set here are replaced right away by changeMode in onCreate.
		tab_radio_CamList = (RadioButton) findViewById(R.id.activity_group_radioButton0);
		tab_radio_CamList.setBackgroundResource(R.drawable.icon_cameralist);
		tab_radio_Wifi = (RadioButton) findViewById(R.id.activity_group_radioButton1);
		tab_radio_Wifi.setBackgroundResource(R.drawable.icon_wifisetting);
		tab_radio_PlayList = (RadioButton) findViewById(R.id.activity_group_radioButton2);
		tab_radio_PlayList.setBackgroundResource(R.drawable.icon_playlist);
		tab_radio_Setting = (RadioButton) findViewById(R.id.activity_group_radioButton3);
		tab_radio_Setting.setBackgroundResource(R.drawable.icon_setting);
		tab_radio_AppInfo = (RadioButton) findViewById(R.id.activity_group_radioButton4);
	}

	/**
	 * The visibility helpers below each change a view only when it is in the other state. showTabs
	 * shows the main bars and radio group and hides LinearLayout2 and LinearLayout3; onRefresh
	 * step 11 calls it.
	 */
	private void showTabs() 
	{
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		if (ll1.getVisibility() == View.GONE)
			ll1.setVisibility(View.VISIBLE);
		TextView tv1 = (TextView) findViewById(R.id.tv1);
		if (tv1.getVisibility() == View.GONE)
			tv1.setVisibility(View.VISIBLE);
		if (mainbtGroup.getVisibility() == View.GONE)
			mainbtGroup.setVisibility(View.VISIBLE);
		LinearLayout ll2 = (LinearLayout) findViewById(R.id.LinearLayout2);
		if (ll2.getVisibility() == View.VISIBLE)
			ll2.setVisibility(View.GONE);
		LinearLayout ll3 = (LinearLayout) findViewById(R.id.LinearLayout3);
		if (ll3.getVisibility() == View.VISIBLE)
			ll3.setVisibility(View.GONE);
	}

	/**
	 * Hides all five bars; onRefresh step 12.
	 */
	private void hideAllTabs() 
	{
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		if (ll1.getVisibility() == View.VISIBLE)
			ll1.setVisibility(View.GONE);
		TextView tv1 = (TextView) findViewById(R.id.tv1);
		if (tv1.getVisibility() == View.VISIBLE)
			tv1.setVisibility(View.GONE);
		if (mainbtGroup.getVisibility() == View.VISIBLE)
			mainbtGroup.setVisibility(View.GONE);
		LinearLayout ll2 = (LinearLayout) findViewById(R.id.LinearLayout2);
		if (ll2.getVisibility() == View.VISIBLE)
			ll2.setVisibility(View.GONE);
		LinearLayout ll3 = (LinearLayout) findViewById(R.id.LinearLayout3);
		if (ll3.getVisibility() == View.VISIBLE)
			ll3.setVisibility(View.GONE);
	}

	/**
	 * Hides the main bars but shows LinearLayout2 and LinearLayout3; onRefresh steps 14 and 16.
	 */
	private void hidePartialTabs() 
	{
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		if (ll1.getVisibility() == View.VISIBLE)
			ll1.setVisibility(View.GONE);
		TextView tv1 = (TextView) findViewById(R.id.tv1);
		if (tv1.getVisibility() == View.VISIBLE)
			tv1.setVisibility(View.GONE);
		if (mainbtGroup.getVisibility() == View.VISIBLE)
			mainbtGroup.setVisibility(View.GONE);
		LinearLayout ll2 = (LinearLayout) findViewById(R.id.LinearLayout2);
		if (ll2.getVisibility() == View.GONE)
			ll2.setVisibility(View.VISIBLE);
		LinearLayout ll3 = (LinearLayout) findViewById(R.id.LinearLayout3);
		if (ll3.getVisibility() == View.GONE)
			ll3.setVisibility(View.VISIBLE);
	}

	/**
	 * These buttons toggle between VISIBLE and INVISIBLE only, so they keep their layout space,
	 * and a button that is GONE is left GONE.
	 */
	private void showLiveViewRelativeTabs() 
	{
		if (btnCameraPhoto.getVisibility() == View.INVISIBLE)
			btnCameraPhoto.setVisibility(View.VISIBLE);
		if (btnCameraSpeaker.getVisibility() == View.INVISIBLE)
			btnCameraSpeaker.setVisibility(View.VISIBLE);
	}

	private void hideLiveViewRelativeTabs() 
	{
		if (btnCameraPhoto.getVisibility() == View.VISIBLE)
			btnCameraPhoto.setVisibility(View.INVISIBLE);
		if (btnCameraSpeaker.getVisibility() == View.VISIBLE)
			btnCameraSpeaker.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Shows the top layout, title bar and radio group; showSDCardPlayViewLandscapeLayoutTabs has
	 * the same body, so steps 19 and 25 have the same effect.
	 */
	private void showLiveViewLandscapeLayoutTabs() 
	{
		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		if (rl1.getVisibility() == View.GONE)
			rl1.setVisibility(View.VISIBLE);
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		if (ll1.getVisibility() == View.GONE)
			ll1.setVisibility(View.VISIBLE);
		TextView tv1 = (TextView) findViewById(R.id.tv1);
		if (tv1.getVisibility() == View.GONE)
			tv1.setVisibility(View.VISIBLE);
		if (mainbtGroup.getVisibility() == View.GONE)
			mainbtGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the same four views; steps 20 and 26 therefore match as well.
	 */
	private void hideLiveViewLandscapeLayoutTabs() 
	{
		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		if (rl1.getVisibility() == View.VISIBLE)
			rl1.setVisibility(View.GONE);
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		if (ll1.getVisibility() == View.VISIBLE)
			ll1.setVisibility(View.GONE);
		TextView tv1 = (TextView) findViewById(R.id.tv1);
		if (tv1.getVisibility() == View.VISIBLE)
			tv1.setVisibility(View.GONE);
		if (mainbtGroup.getVisibility() == View.VISIBLE)
			mainbtGroup.setVisibility(View.GONE);
	}
	
	private void showSDCardPlayViewLandscapeLayoutTabs() 
	{
		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		if (rl1.getVisibility() == View.GONE)
			rl1.setVisibility(View.VISIBLE);
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		if (ll1.getVisibility() == View.GONE)
			ll1.setVisibility(View.VISIBLE);
		TextView tv1 = (TextView) findViewById(R.id.tv1);
		if (tv1.getVisibility() == View.GONE)
			tv1.setVisibility(View.VISIBLE);
		if (mainbtGroup.getVisibility() == View.GONE)
			mainbtGroup.setVisibility(View.VISIBLE);
	}
	
	private void hideSDCardPlayViewLandscapeLayoutTabs() 
	{
		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		if (rl1.getVisibility() == View.VISIBLE)
			rl1.setVisibility(View.GONE);
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);
		if (ll1.getVisibility() == View.VISIBLE)
			ll1.setVisibility(View.GONE);
		TextView tv1 = (TextView) findViewById(R.id.tv1);
		if (tv1.getVisibility() == View.VISIBLE)
			tv1.setVisibility(View.GONE);
		if (mainbtGroup.getVisibility() == View.VISIBLE)
			mainbtGroup.setVisibility(View.GONE);
	}

	/**
	 * The branch is chosen from getCurrentTabTag() rather than tabId, compared case-insensitively.
	 * Every branch forces portrait, sets the title and hides OK. Only the camlist branch leaves
	 * the live-view buttons and bars as they were.
	 */
	@Override
	public void onTabChanged(String tabId) {
		Log.d(TAG, "=== onTabChanged:" + tabId);
		if (mTabHost.getCurrentTabTag().equalsIgnoreCase("camlist")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			txtTitle.setText(R.string.camera_list);
			btnOK.setVisibility(View.GONE);
			// When MainSettingActivity.bLonInTabsetting is true, SettingListActivity gets step 1
			// before the status is set to false.
			if(MainSettingActivity.bLonInTabsetting)
			{
				Util.getActivityByName("SettingListActivity").onRefresh(1, null);
			}
			MainSettingActivity.setLonInStatus(false);
			
			// Lookups for pages that may not be open are null-checked, so a missing page is
			// skipped.
			if(Util.getActivityByName("RecordingSettingActivity")!=null)
			{
				Util.getActivityByName("RecordingSettingActivity").onRefresh(2, null);
			}
			
			if(Util.getActivityByName("NormalModeStep3Activity")!=null)
			{
				Util.getActivityByName("NormalModeStep3Activity").onRefresh(1, null);
			}
		} else if (mTabHost.getCurrentTabTag().equalsIgnoreCase("wifi")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			txtTitle.setText(R.string.wifi_setting);
			// Leaving the camera list sends step 14 to CameraListActivity on the wifi, playlist,
			// setting and appinfo tabs.
			Util.getActivityByName("CameraListActivity").onRefresh(14, null);
			btnOK.setVisibility(View.GONE);
			if(MainSettingActivity.bLonInTabsetting)
			{
				Util.getActivityByName("SettingListActivity").onRefresh(1, null);
			}
			MainSettingActivity.setLonInStatus(false);
			
			if(Util.getActivityByName("RecordingSettingActivity")!=null)
			{
				Util.getActivityByName("RecordingSettingActivity").onRefresh(2, null);
			}
			hideLiveViewRelativeTabs();
			showLiveViewLandscapeLayoutTabs();
		} else if (mTabHost.getCurrentTabTag().equalsIgnoreCase("playlist")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			txtTitle.setText(R.string.play_list);
			Util.getActivityByName("CameraListActivity").onRefresh(14, null);
			btnOK.setVisibility(View.GONE);
			if(MainSettingActivity.bLonInTabsetting)
			{
				Util.getActivityByName("SettingListActivity").onRefresh(1, null);
			}
			MainSettingActivity.setLonInStatus(false);
			
			if(Util.getActivityByName("RecordingSettingActivity")!=null)
			{
				Util.getActivityByName("RecordingSettingActivity").onRefresh(2, null);
			}
			
			if(Util.getActivityByName("NormalModeStep3Activity")!=null)
			{
				Util.getActivityByName("NormalModeStep3Activity").onRefresh(1, null);
			}
			
			hideLiveViewRelativeTabs();
			showLiveViewLandscapeLayoutTabs();
		} else if (mTabHost.getCurrentTabTag().equalsIgnoreCase("setting")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			txtTitle.setText(R.string.setting);
			Util.getActivityByName("CameraListActivity").onRefresh(14, null);
			btnOK.setVisibility(View.GONE);
			hideLiveViewRelativeTabs();
			showLiveViewLandscapeLayoutTabs();
		}else if (mTabHost.getCurrentTabTag().equalsIgnoreCase("appinfo")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			txtTitle.setText(R.string.app_info);
			Util.getActivityByName("CameraListActivity").onRefresh(14, null);
			btnOK.setVisibility(View.GONE);
			if(MainSettingActivity.bLonInTabsetting)
			{
				Util.getActivityByName("SettingListActivity").onRefresh(1, null);
			}
			MainSettingActivity.setLonInStatus(false);
			
			if(Util.getActivityByName("RecordingSettingActivity")!=null)
			{
				Util.getActivityByName("RecordingSettingActivity").onRefresh(2, null);
			}
			
			if(Util.getActivityByName("NormalModeStep3Activity")!=null)
			{
				Util.getActivityByName("NormalModeStep3Activity").onRefresh(1, null);
			}
			
			hideLiveViewRelativeTabs();
			showLiveViewLandscapeLayoutTabs();
		}
	}
	
	/**
	 * Each known id sets four bar backgrounds and four tab icons. An id matching none of the four
	 * constants changes no drawable but is still saved and stored in modeIndex, so the next
	 * onCreate passes it again.
	 */
	public void changeMode(int index) {
		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.LinearLayout1);		
		TextView tv = (TextView) findViewById(R.id.tv1);
		switch (index) {
		case BLUE_MODE:
			mainbtGroup.setBackgroundResource(R.drawable.wifi_icon_base_modeblue);
			rl1.setBackgroundResource(R.drawable.wifi_icon_upper_modeblue);			
			ll1.setBackgroundResource(R.drawable.wifi_icon_upper_modeblue2);			
			tv.setBackgroundResource(R.drawable.wifi_icon_base_modeblue2);

			tab_radio_CamList.setBackgroundResource(R.drawable.icon_cameralist_modeb);
			tab_radio_Wifi.setBackgroundResource(R.drawable.icon_wifisetting_modeb);
			tab_radio_PlayList.setBackgroundResource(R.drawable.icon_playlist_modeb);
			tab_radio_Setting.setBackgroundResource(R.drawable.icon_setting_modeb);
			break;
		case GREEN_MODE:
			mainbtGroup.setBackgroundResource(R.drawable.wifi_icon_base_modegreen);
			rl1.setBackgroundResource(R.drawable.wifi_icon_upper_modegreen);
			ll1.setBackgroundResource(R.drawable.wifi_icon_upper_modegreen2);
			tv.setBackgroundResource(R.drawable.wifi_icon_base_modegreen2);
			
			tab_radio_CamList.setBackgroundResource(R.drawable.icon_cameralist_modeg);
			tab_radio_Wifi.setBackgroundResource(R.drawable.icon_wifisetting_modeg);
			tab_radio_PlayList.setBackgroundResource(R.drawable.icon_playlist_modeg);
			tab_radio_Setting.setBackgroundResource(R.drawable.icon_setting_modeg);
			break;
		case PINK_MODE:
			mainbtGroup.setBackgroundResource(R.drawable.wifi_icon_base_modepink);
			rl1.setBackgroundResource(R.drawable.wifi_icon_upper_modepink);
			ll1.setBackgroundResource(R.drawable.wifi_icon_upper_modepink2);
			tv.setBackgroundResource(R.drawable.wifi_icon_base_modepink2);
			
			tab_radio_CamList.setBackgroundResource(R.drawable.icon_cameralist_modep);
			tab_radio_Wifi.setBackgroundResource(R.drawable.icon_wifisetting_modep);
			tab_radio_PlayList.setBackgroundResource(R.drawable.icon_playlist_modep);
			tab_radio_Setting.setBackgroundResource(R.drawable.icon_setting_modep);
			break;
		case ORIGINAL_MODE:
			mainbtGroup.setBackgroundResource(R.drawable.wifi_icon_basepink);
			rl1.setBackgroundResource(R.drawable.wifi_icon_upperpink);
			ll1.setBackgroundResource(R.drawable.wifi_icon_upperyellow);
			tv.setBackgroundResource(R.drawable.wifi_icon_baseyellow);
			
			tab_radio_CamList.setBackgroundResource(R.drawable.icon_cameralist);
			tab_radio_Wifi.setBackgroundResource(R.drawable.icon_wifisetting);
			tab_radio_PlayList.setBackgroundResource(R.drawable.icon_playlist);
			tab_radio_Setting.setBackgroundResource(R.drawable.icon_setting);
			break;
			
		}
		// commit() writes the preference synchronously, so the theme is on disk before this method
		// returns and onCreate restores it.
		SharedPreferences setting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		setting.edit().putInt("modeIndex", index).commit();
		modeIndex = index;
	}

	private PowerManager.WakeLock mWakeLock;
	private PowerManager mPowerManager;
	// which page the OK button currently confirms
	int OKIndex = 0;
	public static boolean bBtnOkPressed = false;
	
	/**
	 * Unknown step numbers fall through the switch and do nothing. Steps 14, 15, 30 to 33, 37 and
	 * 40 read entries from data, so those steps need a non-null map with the named keys.
	 */
	@Override
	public void onRefresh(int step, HashMap<String, Object> data) 
	{
		Log.d(TAG, "=== onRefresh:" + step);
		switch (step) 
		{
			// Undoes the lock from steps 4 and 62, checks the camera-list radio, which switches
			// tabs through the RadioGroup listener, then forwards step 1 to CameraListActivity.
			case 1:
				Log.d(TAG, "CameraListActivity");
				tab_radio_CamList.setEnabled(true);
				tab_radio_Wifi.setEnabled(true);
				tab_radio_PlayList.setEnabled(true);
				tab_radio_Setting.setEnabled(true);
				btnCameraAppInfo.setEnabled(true);
				tab_radio_CamList.setChecked(true);
				Util.getActivityByName("CameraListActivity").onRefresh(step, data);
				btnOK.setVisibility(View.GONE);
				break;
			case 2:
				tab_radio_Wifi.setChecked(true);
				break;
			// Unlike step 2, this switches the tab directly, so the radio group keeps its previous
			// selection.
			case 3:
				mTabHost.setCurrentTabByTag("playlist");
				break;
			case 4:
				// Locks navigation while the OK button confirms the Wi-Fi page; only steps 1, 61
				// and 63 re-enable these controls.
				tab_radio_CamList.setEnabled(false);
				tab_radio_Wifi.setEnabled(false);
				tab_radio_PlayList.setEnabled(false);
				tab_radio_Setting.setEnabled(false);
				btnCameraAppInfo.setEnabled(false);
				btnOK.setVisibility(View.VISIBLE);
				OKIndex = WIFI_SETTING;
				break;
			case 5:
				btnOK.setVisibility(View.GONE);
				break;
			case 6:
				// Like step 1 but without re-enabling the tabs, and it forwards step 2 instead of
				// step 1.
				tab_radio_CamList.setChecked(true);
				Util.getActivityByName("CameraListActivity").onRefresh(2, data);
				btnOK.setVisibility(View.GONE);
				break;
			case 7:
				MainSettingActivity.setLonInStatus(true);
				break;
			case 11:
				showTabs();
				break;
			case 12:
				hideAllTabs();
				break;
			case 14:
				// The "position" entry's toString goes into tv2 before the partial bars are shown.
				TextView tv2 = (TextView) findViewById(R.id.tv2);
				tv2.setText(data.get("position").toString());
				hidePartialTabs();
				break;
			case 15:
				String title = data.get("title").toString();
				// The literal "Play List" is replaced by the localized play_list string; any other
				// title is shown as given.
				if (title.equals("Play List")) {
					txtTitle.setText(R.string.play_list);
				} else {
					txtTitle.setText(title);
				}
				TextView txtPhotoPosition = (TextView) findViewById(R.id.tv2);
				txtPhotoPosition.setText(data.get("position").toString());
				// Kept for the file menu, which builds its source and destination files from this
				// path.
				strSourcePath = data.get("photo_path").toString();
				break;
			case 16:
				hidePartialTabs();
				break;
			case 17:
				showLiveViewRelativeTabs();
				break;
			case 18:
				hideLiveViewRelativeTabs();
				break;
			case 19:
				showLiveViewLandscapeLayoutTabs();
				break;
			case 20:
				hideLiveViewLandscapeLayoutTabs();
				break;
			case 21:
				// Steps 21 and 24 both show the mute icon; 22 shows the speaker icon and 23 the
				// talking icon.
				btnCameraSpeaker.setBackgroundResource(R.drawable.icon_mute);
				break;
			case 22:
				btnCameraSpeaker.setBackgroundResource(R.drawable.icon_speaker);
				break;
			case 23:
				btnCameraSpeaker.setBackgroundResource(R.drawable.icon_talking);
				break;
			case 24:
				btnCameraSpeaker.setBackgroundResource(R.drawable.icon_mute);
				break;
			case 25:
				showSDCardPlayViewLandscapeLayoutTabs();
				break;
			case 26:
				hideSDCardPlayViewLandscapeLayoutTabs();
				break;
			// Steps 30 to 33 and 40 change the title only when their tab is current, so a page in
			// another tab cannot overwrite the visible title.
			case 30:// for cameralist
				if (mTabHost.getCurrentTabTag().equalsIgnoreCase("camlist")) {
					title = data.get("title").toString();
					txtTitle.setText(title);
				}
				break;
			case 31:// for wifisetting
				if (mTabHost.getCurrentTabTag().equalsIgnoreCase("wifi")) {
					title = data.get("title").toString();
					txtTitle.setText(title);
				}
				break;
			case 32:// for playlist
				if (mTabHost.getCurrentTabTag().equalsIgnoreCase("playlist")) {
					title = data.get("title").toString();
					txtTitle.setText(title);
				}
				break;
			case 33:// for setting
				if (mTabHost.getCurrentTabTag().equalsIgnoreCase("setting")) {
					title = data.get("title").toString();
					txtTitle.setText(title);
				}
				break;
			case 34:
				// Orientation set here lasts only until the next tab change, since every
				// onTabChanged branch forces portrait again.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 35:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			case 36:
				// Opens the voice menu directly, without the 500 ms tap guard used in onClick.
				initContextVoiceMenu();
				iconContextMenu.createMenu("").show();				
				Log.i("voice_dbg", "---M---MainFrame case 36 end");
				break;
			case 37:
				// The entry's toString is parsed, so "2" gives index 2; a non-numeric value makes
				// Integer.parseInt throw NumberFormatException.
				intModuleIndex = Integer.parseInt(data.get("intModuleIndex").toString());
				Log.d(TAG, "intModuleIndex:"+intModuleIndex );
				break;
			case 38:
				// Steps 38 to 47 show OK and arm OKIndex without locking the tabs; a tab change
				// hides OK again but leaves OKIndex as it was.
				btnOK.setVisibility(View.VISIBLE);
				OKIndex = MAIL_SMTP;
				break;
			case 39:
				btnOK.setVisibility(View.VISIBLE);
				OKIndex = MAIL_GMAIL;
				break;			
			case 40:// for appinfo
				if (mTabHost.getCurrentTabTag().equalsIgnoreCase("appinfo")) {
					title = data.get("title").toString();
					txtTitle.setText(title);
				}
				break;
			case 41:
				Log.d(TAG, "SETTINMG_EMAIL_WARNING");
				btnOK.setVisibility(View.VISIBLE);
				OKIndex = SETTINMG_EMAIL_WARNING;
				break;
				
			case 42:
				Log.d(TAG, "SETTINMG_PHONE_WARNING");
				btnOK.setVisibility(View.VISIBLE);
				OKIndex = SETTINMG_PHONE_WARNING;
				break;
				
			case 43:
				btnOK.setVisibility(View.VISIBLE);
				OKIndex = SETTINMG_VIDEOQUALITY;
				break;

			case 44:
				btnOK.setVisibility(View.VISIBLE);
				OKIndex = SETTINMG_FREQUENCY;
				break;

			case 45:
				btnOK.setVisibility(View.VISIBLE);
				OKIndex = SETTINMG_SDRECORDING;
				break;
				
			case 46:
				btnOK.setVisibility(View.VISIBLE);
				OKIndex = SETTINMG_MANAGEPWD;
				break;
				
			case 47:
				btnOK.setVisibility(View.VISIBLE);
				OKIndex = SETTINMG_TIMEZONE;
				break;
				
			case 50:
				// Steps 50 to 53 go through changeMode, so the choice is also saved for the next
				// launch.
				changeMode(BLUE_MODE);				
				break;
			case 51:
				changeMode(GREEN_MODE);
				break;
			case 52:
				changeMode(PINK_MODE);
				break;
			case 53:
				changeMode(ORIGINAL_MODE);
				break;
			case 61:
				tab_radio_CamList.setEnabled(true);
				tab_radio_Wifi.setEnabled(true);
				tab_radio_PlayList.setEnabled(true);
				tab_radio_Setting.setEnabled(true);
				btnCameraAppInfo.setEnabled(true);
				break;	
			case 62:
				// Same lock as step 4, but a later OK tap goes to the WPS page.
				tab_radio_CamList.setEnabled(false);
				tab_radio_Wifi.setEnabled(false);
				tab_radio_PlayList.setEnabled(false);
				tab_radio_Setting.setEnabled(false);
				btnCameraAppInfo.setEnabled(false);
				btnOK.setVisibility(View.VISIBLE);
				OKIndex = WPS_SETTING;
				break;
			case 63:
				Log.d(TAG, "CameraListActivity");
				// Like step 1, but forwards step 6 to CameraListActivity.
				tab_radio_CamList.setEnabled(true);
				tab_radio_Wifi.setEnabled(true);
				tab_radio_PlayList.setEnabled(true);
				tab_radio_Setting.setEnabled(true);
				btnCameraAppInfo.setEnabled(true);
				tab_radio_CamList.setChecked(true);
				Util.getActivityByName("CameraListActivity").onRefresh(6, data);
				btnOK.setVisibility(View.GONE);
				break;				
			case 64:
				// Like step 6, but forwards step 3 to CameraListActivity.
				tab_radio_CamList.setChecked(true);
				Util.getActivityByName("CameraListActivity").onRefresh(3, data);
				btnOK.setVisibility(View.GONE);
				break;				
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown runs in the reverse order of pause and resume: this activity first, then the
		// children.
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}

	/**
	 * Runs a LAN search and only logs each UID, building the text from the raw UID bytes with the
	 * platform default charset; it returns early on a null or empty result and keeps nothing.
	 */
	public void searchLan() {
		st_LanSearchInfo[] arrResp = Camera.SearchLAN();

		if (arrResp == null || arrResp.length <= 0) {
			return;
		}

		for (st_LanSearchInfo resp : arrResp) {
			String strUID = new String(resp.UID);

			Log.d(TAG, "resp.UID :" + strUID);

		}

	}

	/**
	 * Three choices: OK tells CameraListActivity steps 14 and 15, unregisters, finishes and kills
	 * the process; the neutral button starts the home screen and leaves the app running; Cancel
	 * has a null listener and only dismisses.
	 */
	public void promptExit(Context con) {
		AlertDialog.Builder ab = new AlertDialog.Builder(con);

		// Set title and message
		ab.setTitle(getText(R.string.tips_warning));
		ab.setMessage(getText(R.string.dialog_Quit));

		// listen to Yes
		ab.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "=== promptExit");
						Util.getActivityByName("CameraListActivity").onRefresh(
								14, null);
						Util.getActivityByName("CameraListActivity").onRefresh(
								15, null);
						Util.removeActivity();
						finish();
						// killProcess ends the whole app process, not just this activity.
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);
					}
				});
		
		ab.setNeutralButton(R.string.runinbackground,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent setIntent = new Intent(Intent.ACTION_MAIN);
						setIntent.addCategory(Intent.CATEGORY_HOME);
						setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(setIntent);						
					}
				});

		ab.setNegativeButton(R.string.cancel, null);
		ab.show();
	}

	/**
	 * Back is handled on key-up and returns true, so the default handling, which would finish the
	 * activity, never runs; every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		boolean bRet;		
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			promptExit(this);
			bRet = true;
		} 
		else 
		{
			bRet = super.onKeyUp(keyCode, event);
		}

		return bRet;
	}
	
	/**
	 * Item ids passed to addItem and handed back to the menu listener's onClick.
	 */
	private static final int CTX_MENU_ITEM_DELETE = 1;
	private static final int CTX_MENU_ITEM_MOVE_SAVE = 2;
	private static final int CTX_MENU_ITEM_COPY = 3;
	private static final int CTX_MENU_ITEM_CANCEL = 4;
	// voice menu items
	private static final int CTX_MENU_ITEM_MUTE = 4;
	private static final int CTX_MENU_ITEM_LISTENING = 5;
	private static final int CTX_MENU_ITEM_VOICE_PASSING = 6;
	
	/**
	 * Passed to the IconContextMenu constructor for the single shared menu instance.
	 */
	private final int CONTEXT_MENU_ID = 1;
	/**
	 * Created lazily by whichever init method runs first and reused after that; each init clears
	 * its items and replaces its listener.
	 */
	private IconContextMenu iconContextMenu = null;
	/**
	 * Time of the last accepted menu-button tap; 0 means no tap yet.
	 */
	private long preTime = 0;

	/**
	 * Builds the photo file menu: delete, move, copy and cancel, all acting on strSourcePath.
	 */
	private void initContextMenu()
	{
		Resources res = getResources();
		if (iconContextMenu == null)
		{
			iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
		}

		iconContextMenu.clearItems();
		iconContextMenu.addItem(res,getText(R.string.optDelete), -1, CTX_MENU_ITEM_DELETE);
		iconContextMenu.addItem(res,getText(R.string.optMoveSave), -1, CTX_MENU_ITEM_MOVE_SAVE);
		iconContextMenu.addItem(res,getText(R.string.optCopy), -1, CTX_MENU_ITEM_COPY);
		iconContextMenu.addItem(res,getText(R.string.cancel), -1, CTX_MENU_ITEM_CANCEL);

		iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() 
		{
			@Override
			public void onClick(int menuId) 
			{
				// Example: "/x/y/img_01.jpg" splits to a last part "img_01.jpg", giving a
				// destination of "<external storage>/dcim/img_01.jpg". A null strSourcePath would
				// throw here.
				String[] strSplit = strSourcePath.split("/");
				String strDestPath = Environment.getExternalStorageDirectory().getPath() + "/dcim/" + strSplit[strSplit.length - 1];
				final File srcFile = new File(strSourcePath);
				final File destFile = new File(strDestPath);
				// The dcim directory is created only for move and copy, the two choices that write
				// to it.
				if (menuId == CTX_MENU_ITEM_MOVE_SAVE || menuId == CTX_MENU_ITEM_COPY) destFile.getParentFile().mkdirs();
				switch (menuId) 
				{
					case CTX_MENU_ITEM_DELETE:
						new AlertDialog.Builder(MainFrameworkActivity.this)
						        .setIcon(android.R.drawable.ic_dialog_alert)
						        .setTitle(getText(R.string.tips_warning))
						        .setMessage(getText(R.string.tips_delete_photo_confirm))
						        .setPositiveButton(getText(R.string.ok),
						                new DialogInterface.OnClickListener() 
						        		{
						                    @Override
											public void onClick(DialogInterface dialog, int which) 
						                    {
						                    	// Deletion waits for the confirm button, and
						                    	// PhotoViewerActivity is refreshed only if the file
						                    	// existed and was deleted.
						                    	if (srcFile.exists() && srcFile.delete()) 
						                    	{
						                    		Util.getActivityByName("PhotoViewerActivity").onRefresh(1, null);
						                        }
						                    }
						        		})
						        .setNegativeButton(getText(R.string.cancel),
						                new DialogInterface.OnClickListener() 
						        		{
											@Override
											public void onClick(DialogInterface dialog, int which) 
											{											
											}
										})
						        .show();
						break;
					case CTX_MENU_ITEM_MOVE_SAVE:
						// renameTo returns false when it cannot move the file; the viewer is then
						// not refreshed and the source stays where it was.
						if (srcFile.exists() && srcFile.renameTo(destFile))
						{
							Util.getActivityByName("PhotoViewerActivity").onRefresh(1, null);
						}
						break;
					case CTX_MENU_ITEM_COPY:
						Log.d(TAG, "=== source: " + strSourcePath);
						Log.d(TAG, "=== dest: " + strDestPath);
						if (srcFile.exists()) 
						{
							Log.d(TAG, "=== exists");
							// Try-with-resources closes both streams even on error.
							// FileOutputStream replaces any existing file at the destination.
							try (BufferedInputStream bis = new BufferedInputStream(
										new FileInputStream(srcFile));
								BufferedOutputStream bos = new BufferedOutputStream(
										new FileOutputStream(destFile)))
							{
								byte[] buf = new byte[1024];
								while (true) {
									int len = bis.read(buf);
									// read returns -1 at end of file, so the len <= 0 test ends
									// the copy.
									if (len <= 0) {
										break;
									}
									bos.write(buf, 0, len);
								}
							} 
							catch (FileNotFoundException e) 
							{
								e.printStackTrace();
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							}
						}
						break;
				}
				// Runs after every choice, so the destination path is scanned even for delete and
				// cancel.
				scanFile(strDestPath);
			}
		});
	}
	
	/**
	 * Builds the live-view voice menu: mute and listen are always added, voice passing only for a
	 * known model not in the list below.
	 */
	private void initContextVoiceMenu()
	{
		Resources res = getResources();
		if (iconContextMenu == null)
		{
			iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
		}

		iconContextMenu.clearItems();
		// "null" is the fallback when intModuleIndex is not below the list size. Example: a list
		// of 2 names with index 3 keeps "null", so only mute and listen are offered.
		String ModuleName="null";
		if(CameraListActivity.ModuleNameList.size()>intModuleIndex){
			ModuleName = CameraListActivity.ModuleNameList.get(intModuleIndex);
		}
		Log.d(TAG, "ModuleName:"+ModuleName );
		iconContextMenu.addItem(res,getText(R.string.txtMute), -1, CTX_MENU_ITEM_MUTE);
		iconContextMenu.addItem(res,getText(R.string.txtListen), -1, CTX_MENU_ITEM_LISTENING);
		
		// models listed here do not support voice passing
		if(!ModuleName.equals("null") && ModuleName!= null && 
				   (!ModuleName.equals("0101V1") && !ModuleName.equals("0101G1") &&!ModuleName.equals("0101T1") &&!ModuleName.equals("0101N1") && !ModuleName.equals("0101W1")
			    &&!ModuleName.equals("0102V1") && !ModuleName.equals("0102G1") && !ModuleName.equals("0102V4") && !ModuleName.equals("0104G1") && !ModuleName.equals("0211V1")))
		{
			iconContextMenu.addItem(res,getText(R.string.txtDoubleSpeaking), -1, CTX_MENU_ITEM_VOICE_PASSING);
		}

		iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() 
		{
			@Override
			public void onClick(int menuId) 
			{
				// Menu choices map to LiveViewActivity steps: mute sends 4, listen 3, voice
				// passing 5; each lookup is null-checked.
				switch (menuId) 
				{
					case CTX_MENU_ITEM_MUTE:
						Log.i("voice_dbg", "---M---CTX_MENU_ITEM_MUTE");
						if(Util.getActivityByName("LiveViewActivity")!=null)
					    {
					        Util.getActivityByName("LiveViewActivity").onRefresh(4, null);
					    }
						break;
					case CTX_MENU_ITEM_LISTENING:
						Log.i("voice_dbg", "---M---CTX_MENU_ITEM_LISTENING");
						if(Util.getActivityByName("LiveViewActivity")!=null)
					    {
					        Util.getActivityByName("LiveViewActivity").onRefresh(3, null);
					    }
						break;
					case CTX_MENU_ITEM_VOICE_PASSING:
						if(Util.getActivityByName("LiveViewActivity")!=null)
						{
							Util.getActivityByName("LiveViewActivity").onRefresh(5, null);
						}
						break;
				}
			}
		});
	}
	
	/**
	 * MediaScannerConnection.scanFile scans the path asynchronously; the completion callback only
	 * logs.
	 */
	private void scanFile(String path) 
	{
		MediaScannerConnection.scanFile(this,
				new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() 
		{
		    @Override
			public void onScanCompleted(String path, Uri uri) 
            {
                Log.i("TAG", "Finished scanning " + path);              
            }
        });
	}
	/**
	 * Theme id last applied by changeMode; onCreate loads it from preferences and it is 0 before
	 * that.
	 */
	int modeIndex=0;
}
