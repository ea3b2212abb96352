/*
 * Shows a camera's settings menu inside a tab group. onCreate reads the device fields from the
 * launching intent, finds the camera with that UID in CameraListActivity.CameraList, registers as
 * its IOTC listener and asks it for motion detection settings. Tapping a row copies the same
 * fields into a new bundle and opens the matching child screen through the parent
 * TabGroupActivity, and the reboot button sends a reboot request. Camera replies come in through
 * receiveIOCtrlData and are passed to the handler, which logs the motion reply and goes back once
 * a reboot reply reports status 1.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorratra.utils.ByteTranform;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainSettingActivity extends Activity implements
		IRegisterIOTCListener, AdapterView.OnItemClickListener {

	private static final String TAG = "MainSettingActivity";
	/**
	 * Static, so it is shared by all instances. onCreate sets it and onDestroy clears it;
	 * setLonInStatus lets other code clear it first so that onDestroy skips the
	 * SettingListActivity refresh.
	 */
	public static boolean bLonInTabsetting = false;
	/**
	 * Stays null when no listed camera has the UID, so every camera call below checks it first.
	 */
	private MyCamera mCamera;
	private int mSelectedChannel = 0;
	private MyListView mainListView;
	private TextView txtCameraName;

	/**
	 * Reboot modes for SetCamRebootReq; the button sends only D_Reboot_RebootOnly.
	 */
	private static final int D_Reboot_RebootOnly = 1;
	private static final int D_Reboot_SoftReset = 2;

	private ArrayList<Map<String, String>> listData;

	// Account details passed from the activity that started this one.
	private String mAcc;
	private String mPwd;
	private String mDevUID;
	private String mDevNickName;
	private String mDevUUID;
	private long mDbId;
	private String mConnStatus;

	private Button btnReboot;

	/**
	 * Replies are handed over as Messages so that UI work such as goBack runs on the thread that
	 * created this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Payload put in by receiveIOCtrlData; msg.what holds the IOCtrl message type.
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {

			// motion detection reply: channel and sensitivity
			case 807: {
				byte[] byteChannel = new byte[4];
				byte[] byteSensitivity = new byte[4];
				System.arraycopy(data, 0, byteChannel, 0, 4);
				System.arraycopy(data, 4, byteSensitivity, 0, 4);
				int channel = ByteTranform.byteAryToInt(byteChannel, 0);
				int sensitivity = ByteTranform.byteAryToInt(byteSensitivity, 0);

				Log.d(TAG, "channel =" + channel);
				Log.d(TAG, "sensitivity =" + sensitivity);
			}
				break;
			// reboot reply
			case 1313: {
				// Status is read from offset 0 of the payload.
				int status = ByteTranform.byteAryToInt(data, 0);
				
				Log.d(TAG, "status =" + status);

				// Only status 1 leaves the screen; any other value is only logged.
				if (status == 1) {
					// Assumes this activity is hosted by a TabGroupActivity; any other parent
					// makes the cast throw.
					TabGroupActivity parentActivity = (TabGroupActivity) getParent();
					parentActivity.goBack();
				}
			}
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settinglistlayout1);
		// Marks this screen as open so onDestroy knows to refresh SettingListActivity.
		bLonInTabsetting = true;

		// Retrieve data sent from the previous activity, into this activity.

		Bundle bundle = this.getIntent().getExtras();

		// The intent must carry extras, and dev_uid must be present because the loop below calls a
		// method on it.
		mDbId = bundle.getLong("db_id");
		mDevUID = bundle.getString("dev_uid");
		mDevUUID = bundle.getString("dev_uuid");
		mAcc = bundle.getString("view_acc");
		mPwd = bundle.getString("view_pwd");
		mConnStatus = bundle.getString("conn_status");
		mDevNickName = bundle.getString("dev_nickname");
		mSelectedChannel = bundle.getInt("camera_channel");

		// The first case-insensitive UID match wins, so the listener is registered with only one
		// camera.
		for (MyCamera tempCamera : CameraListActivity.CameraList) {
			if (mDevUID.equalsIgnoreCase(tempCamera.getUID())) {
				this.mCamera = tempCamera;
				this.mCamera.registerIOTCListener(this);
				break;
			}
		}

		if (mCamera != null) {
			// Request 806; the reply arrives as type 807 and is decoded in the handler.
			mCamera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					806,
					AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq
							.parseContent(mSelectedChannel));
		}

		mainListView = (MyListView) findViewById(R.id.mainlistview);
		mainListView.setAdapter(getSimpleAdapter_1());
		mainListView.setOnItemClickListener(this);
		// Sizes the list to its rows so all eight items show without a scroll area of their own.
		MyListView.setListViewHeightBasedOnChildren(mainListView);

		txtCameraName = (TextView) findViewById(R.id.txtCameraName);
		txtCameraName.setText(mDevNickName);

		btnReboot = (Button)findViewById(R.id.btnReboot);
		btnReboot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCamera != null) {
					
					// Request 1312; the reply comes back as type 1313, and status 1 makes the
					// handler go back.
					mCamera.sendIOCtrl(
							Camera.DEFAULT_AV_CHANNEL,
							1312,
							AVIOCTRLDEFs.SMsgAVIoctrlSetCamRebootReq.parseContent(D_Reboot_RebootOnly));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is rebuilt on every resume, so on first start it is built twice, once here
		// and once in onCreate; the click listener set in onCreate stays on the same view.
		mainListView = (MyListView) findViewById(R.id.mainlistview);
		mainListView.setAdapter(getSimpleAdapter_1());

		HashMap<String, Object> obj = new HashMap<String, Object>();

		obj.put("title", getString(R.string.setting));

		// The refresh calls target MainFrameworkActivity: code 33 passes the screen title in the
		// "title" entry, codes 7 and 5 pass no data.
		Util.getActivityByName("MainFrameworkActivity")
				.onRefresh(33, obj);
		Util.getActivityByName("MainFrameworkActivity").onRefresh(
				7, null);
		Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);
	}

	/**
	 * Builds the eight menu rows. Their order must match the positions 0 to 7 handled in
	 * onItemClick.
	 */
	private SimpleAdapter getSimpleAdapter_1() {
		listData = new ArrayList<Map<String, String>>();

		Map<String, String> map0 = new HashMap<String, String>();
		map0.put("text", getString(R.string.camera_info));
		listData.add(map0);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("text", getString(R.string.change_wifi_router));
		listData.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("text", getString(R.string.warning_notify_setting));
		listData.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("text", getString(R.string.realtime_video_setting));
		listData.add(map3);
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("text", getString(R.string.sd_card_recording_setting));
		listData.add(map4);
		Map<String, String> map5 = new HashMap<String, String>();
		map5.put("text", getString(R.string.play_sd_card_video));
		listData.add(map5);
		Map<String, String> map6 = new HashMap<String, String>();
		map6.put("text", getString(R.string.management_password));
		listData.add(map6);
		Map<String, String> map7 = new HashMap<String, String>();
		map7.put("text", getString(R.string.date_time));
		listData.add(map7);

		// Binds each row's "text" entry to the tv_list_item view.
		SimpleAdapter listAdapter = new SimpleAdapter(this, listData,
				R.layout.list_item, new String[] { "text" },
				new int[] { R.id.tv_list_item });

		return listAdapter;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy...");

		// Unregisters so the camera stops calling back into a destroyed activity.
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);

		// Skipped when setLonInStatus(false) has cleared the flag before destroy.
		if (bLonInTabsetting)
			Util.getActivityByName("SettingListActivity").onRefresh(
					1, null);

		bLonInTabsetting = false;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();

		// The bundle carries the data to be sent to the next activity.

		Intent _intent;

		// Uses the same keys onCreate reads, so every child screen gets the same device details.
		Bundle mbundle = new Bundle();

		mbundle.putLong("db_id", mDbId);
		mbundle.putString("dev_uid", mDevUID);
		mbundle.putString("dev_uuid", mDevUUID);
		mbundle.putString("view_acc", mAcc);
		mbundle.putString("view_pwd", mPwd);
		mbundle.putString("dev_nickname", mDevNickName);
		mbundle.putString("conn_status", mConnStatus);
		mbundle.putInt("camera_channel", mSelectedChannel);

		switch (position) {

		case 0:
			_intent = new Intent();
			_intent.setClass(MainSettingActivity.this, CamInfoActivity.class);
			_intent.putExtras(mbundle);

			parentActivity.startChildActivity("CamInfoActivity", _intent);
			break;

		case 1:
			_intent = new Intent();
			_intent.setClass(MainSettingActivity.this,
					ChangeWifiRouterActivity.class);
			_intent.putExtras(mbundle);
			parentActivity
					.startChildActivity("ChangeWifiRouterActivity", _intent);
			break;

		case 2:
			_intent = new Intent();
			_intent.setClass(MainSettingActivity.this,
					WarningNotifyActivity.class);
			_intent.putExtras(mbundle);

			parentActivity.startChildActivity("WarningNotifyActivity", _intent);
			break;

		case 3:
			_intent = new Intent();
			_intent.setClass(MainSettingActivity.this,
					RealTimeVideSettingActivity.class);
			_intent.putExtras(mbundle);

			parentActivity.startChildActivity("RealTimeVideSettingActivity",
					_intent);
			break;
		case 4:
			// Refresh 45 is sent before the recording screen opens, as refresh 46 is for the
			// password screen below.
			Util.getActivityByName("MainFrameworkActivity")
					.onRefresh(45, null);
			_intent = new Intent();
			_intent.setClass(MainSettingActivity.this,
					RecordingSettingActivity.class);
			_intent.putExtras(mbundle);

			parentActivity
					.startChildActivity("RecordingSettingActivity", _intent);
			break;
		case 5:
			// Like the reboot button, this row does nothing if no camera matched the UID.
			if (mCamera == null)
				break;
			// Only session modes 0 and 2 open the SD card list; any other mode shows the relay
			// warning.
			int intMode = mCamera.getSessionMode();
			// session modes other than 0 and 2 get the relay warning instead
			if (intMode == 0 || intMode == 2) {

				_intent = new Intent();
				_intent.setClass(MainSettingActivity.this,
						SDCardListActivity.class);
				_intent.putExtras(mbundle);

				parentActivity.startChildActivity("SDCardListActivity", _intent);
			} else {
				// The dialog uses the parent tab activity as its context; its OK button has an
				// empty handler and only closes the dialog.
				new AlertDialog.Builder(this.getParent())
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(getText(R.string.tips_warning))
						.setMessage(getText(R.string.txtRelayMessage))
						.setPositiveButton(getText(R.string.ok),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						})
						.show();
			}
			break;
		case 6:
			Util.getActivityByName("MainFrameworkActivity")
					.onRefresh(46, null);
			_intent = new Intent();
			_intent.setClass(MainSettingActivity.this,
					ManagementPasswordActivity.class);
			_intent.putExtras(mbundle);

			parentActivity.startChildActivity(
					"ManagementPasswordActivity", _intent);
			break;
			
		case 7:
			_intent = new Intent();
			_intent.setClass(MainSettingActivity.this,
					DateandTimeActivity.class);
			_intent.putExtras(mbundle);

			parentActivity.startChildActivity(
					"DateandTimeActivity", _intent);
			break;
		}
	}

	/**
	 * Frame, session and channel callbacks are unused here; only IOCtrl replies matter.
	 */
	@Override
	public void receiveFrameNull() {

	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel,
			Bitmap bmp, int intAudioIndex) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate,
								 int frameRate, int onlineNm, int liveViewCnt, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Drops callbacks from any camera object other than mCamera.
		if (this.mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);

			// Carries the message type in what and the channel and payload in the bundle; the
			// handler reads only the payload.
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Clearing the flag here stops onDestroy from refreshing SettingListActivity.
	 */
	public static void setLonInStatus(boolean lonin) {
		bLonInTabsetting = lonin;
	}
}
