/*
 * Shows and edits a camera's real-time video options as a bit mask held in seven long status
 * fields. On create it finds the shared camera and device by the "dev_uid" extra, sends request
 * 1286, and shows a spinner that either a 1287 reply or a 30-second timeout dismisses. The reply's
 * set bits fill the status fields through initUI, and the spinner's dismiss listener then builds
 * the lists or shows the reconnect alert. Toggling a switch row, or returning from the child page
 * through onRefresh(1), sends the mask as command 1288. Camera callbacks reach the UI only through
 * the handler, and the listener registered in onCreate is removed in onDestroy.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.BitArray;
import com.dorratra.utils.ByteTranform;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RealTimeVideSettingActivity extends Activity implements
		IRegisterIOTCListener, Task {

	private static final String TAG = "RealTimeVideSettingActivity";
	private ProgressDialog connectCamDialog;
	/**
	 * Shares the msg.what space with the camera message types that receiveIOCtrlData forwards, so
	 * it must stay distinct from 1287 and 1289 for every handler case to be reachable.
	 */
	protected static final int HANDLE_DIALOG_DISMISS = 0x5A;
	protected int select_item;

	private MyListView RealtimeVideoMainView;
	private MyListView RealtimeVideoSwitchView;
	private ArrayList<Map<String, String>> listData;
	private SimpleAdapter simpleAdapter;

	/**
	 * The status fields hold 0 or the values written in initUI and the switch handler (for example
	 * 4 for display time, 8 for the mic, 0x60 for resolution); these values fall on separate bits
	 * across fields, so the sum in getTotalcommand works as a bitwise OR.
	 */
	long Status_DispTime_Switch = 0;
	long Status_MicOnOFF_Switch = 0;
	long Status_Image_Switch = 0;
	long Status_ImageSetting = 0;
	long Status_Frequency = 0;
	long Status_Resolution = 0;
	long Status_LightDetection = 0;
	/**
	 * Holds the mask from the last 1287 reply, from getTotalcommand, or from onRefresh; command
	 * 1288 sends this value.
	 */
	int total_imagesetting_command = 0;

	private MyCamera mCamera = null;
	private DeviceInfo mDevice = null;

	private String mDevUID = null;
	private String mAcc = null;
	private String mPwd = null;
	/**
	 * Set only by the delayed HANDLE_DIALOG_DISMISS message; the spinner's dismiss listener reads
	 * it to choose between building the lists and showing the reconnect alert.
	 */
	private boolean connectTimeout = false;

	/**
	 * Bound to the thread that constructs the activity; receiveIOCtrlData and onCreate post here,
	 * so dialog and view work happens on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// A HANDLE_DIALOG_DISMISS message carries no bundle entries, so data is null there;
			// only the 1287 and 1289 cases read it.
			byte[] data = bundle.getByteArray("data");

			switch (msg.what) {
			case HANDLE_DIALOG_DISMISS:

				// The flag is set before dismissing so the dismiss listener shows the reconnect
				// alert. If a 1287 reply already dismissed the spinner, connectCamDialog is null
				// and only the flag changes.
				connectTimeout = true;

				if (connectCamDialog != null) {
					connectCamDialog.dismiss();
				}

				break;

			// response to setting the image page data
			case 1289: {
				int status = ByteTranform.byteAryToInt(data, 0);
				Log.d("Jason", "status =" + status);
			}
				break;
			// response carrying the image page data as a bit mask
			case 1287: {
				// Only the first four bytes of the reply are used, and both the integer mask and
				// the BitArray come from this copy; a reply shorter than four bytes makes
				// arraycopy throw.
				byte[] byteImage_info = new byte[4];
				System.arraycopy(data, 0, byteImage_info, 0, 4);
				total_imagesetting_command = ByteTranform.byteAryToInt(
						byteImage_info, 0);
				
				Log.d("RealTimeVideSettingActivity",
						"total_imagesetting_command :" + total_imagesetting_command);
				
				// Indices are visited in ascending order, so when two set indices write the same
				// field in initUI, the higher index wins.
				BitArray bitArray = new BitArray(byteImage_info);
				for (int i = 0; i < bitArray.getSize(); i++) {

					if (bitArray.get(i)) {
						Log.d("RealTimeVideSettingActivity", "byte_image :"
								+ i + " = " + true);
						initUI(i);
					}
				}
				// Dismissing here with connectTimeout still false makes the dismiss listener call
				// setupViewMainComponent, so the lists are rebuilt from the newly filled status
				// fields.
				if (connectCamDialog != null) {
					connectCamDialog.dismiss();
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
		Bundle bundle = this.getIntent().getExtras();
		mDevUID = bundle.getString("dev_uid");
		mAcc = bundle.getString("view_acc");
		mPwd = bundle.getString("view_pwd");

		Util.addActivity(this);
		// Listener registration happens here and is undone in onDestroy. If no camera matches
		// dev_uid, mCamera stays null.
		for (MyCamera tempCamera : CameraListActivity.CameraList) {
			if (mDevUID.equalsIgnoreCase(tempCamera.getUID())) {
				mCamera = tempCamera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}

		// The device lookup must succeed, because the Online check below dereferences mDevice.
		for (DeviceInfo device : CameraListActivity.DeviceList) {
			if (mDevUID.equalsIgnoreCase(device.UID)) {
				mDevice = device;
				break;
			}
		}

		// An offline device goes straight to the reconnect alert, without sending a request or
		// arming the timeout.
		if (mDevice.Online == false) {

			showAlert(getText(R.string.dialog_reconnect_msg));

		} else if (mCamera != null) {
					
			 Log.d("RealTimeVideSettingActivity", "mCamera......." +
			 mCamera.getName());
			 // request the image page data
			 mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
			 1286,
			 AVIOCTRLDEFs.SMsgAVIoctrlImagePageInfo.parseContent());

			// Arms a 30-second timeout; if no 1287 reply has dismissed the spinner by then, the
			// handler sets connectTimeout and dismisses it.
			Message msg = new Message();
			msg.what = HANDLE_DIALOG_DISMISS;
			handler.sendMessageDelayed(msg, 30000);

			showConnectCamDialog();

		}

	}

	public void showConnectCamDialog() {
		final TabGroupActivity parentActivity = (TabGroupActivity) (this
				.getParent());

		// The dialog is built on the parent TabGroupActivity, which hosts this activity; the
		// cancel button also pops the tab stack.
		connectCamDialog = new ProgressDialog(this.getParent());
		connectCamDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		connectCamDialog.setMessage(getString(R.string.roading_camera_information));
		connectCamDialog.setButton(this.getText(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						parentActivity.goBack();
					}

				});
		// Loading ends here: the listener builds the lists on success, shows the reconnect alert
		// after a timeout, and clears connectCamDialog so later handler messages skip the dismiss
		// call.
		connectCamDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

						if (connectTimeout == false) {
							setupViewMainComponent();
						} else {
							showAlert(getText(R.string.dialog_reconnect_msg));
						}

						connectCamDialog = null;
					}

				});
		// The back key cannot close the spinner; it ends only through its button, a 1287 reply or
		// the timeout.
		connectCamDialog.setCancelable(false);
		connectCamDialog.show();

	}

	/**
	 * The OK button disconnects the camera, tells other screens to refresh for this UID, and pops
	 * two levels of the tab stack. The UID comes from the extras, so it holds when mCamera is null.
	 */
	public void showAlert(CharSequence message) {

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this.getParent());
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {

						// mCamera is null when no camera matched dev_uid; the refresh calls and
						// back navigation still run.
						if (mCamera != null)
							mCamera.disconnect();

						// Page codes 5 and 16 are handled by the receiving activities' onRefresh;
						// the dev_uid map tells the list screens which device to update.
						Util.getActivityByName("MainFrameworkActivity")
								.onRefresh(
										5,
										null);

						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("dev_uid", mDevUID);

						Util.getActivityByName("CameraListActivity")
								.onRefresh(16, hashMap);
						Util.getActivityByName("SettingListActivity")
								.onRefresh(16, hashMap);

						/* go back twice */
						TabGroupActivity parentActivity = (TabGroupActivity) (getParent());
						parentActivity.goBack();
						parentActivity.goBack();
					}
				}).show();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilt on every resume, so the rows reflect the current status fields, including values
		// changed through onRefresh(1) while the child page was on top.
		setupViewMainComponent();
		// switch titlebar
		HashMap<String, Object> titlemap = new HashMap<String, Object>();
		titlemap.put("title", getString(R.string.realtime_video_setting));
		Util.getActivityByName("MainFrameworkActivity")
		.onRefresh(33, titlemap);
		Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);
	}

	/**
	 * Example: display time on (4), mic on (8) and image setting 0x10 with the rest 0 give 4 + 8 +
	 * 16 = 28. intValue keeps every possible sum, since the largest total is below 512.
	 */
	public void getTotalcommand() {
		
		Long total = (Status_DispTime_Switch + Status_MicOnOFF_Switch
				+ Status_Image_Switch + Status_ImageSetting + Status_Frequency
				+ Status_Resolution + Status_LightDetection);
		
		
		total_imagesetting_command = total.intValue();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the listener is removed; the camera belongs to CameraListActivity.CameraList and is
		// not disconnected here.
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
	}

	public void setupViewMainComponent() {

		// setContentView replaces the whole view tree on each call, so both adapters and their
		// click listeners are rebuilt from the current status fields every time.
		setContentView(R.layout.settinglistlayout2);

		RealtimeVideoMainView = (MyListView) findViewById(R.id.listviewitem2_1);
		simpleAdapter = getSimpleAdapter();
		RealtimeVideoMainView.setAdapter(simpleAdapter);
		RealtimeVideoMainView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						TabGroupActivity parentActivity = (TabGroupActivity) (getParent());

						switch (position) {
						case 0:

							Util.getActivityByName("MainFrameworkActivity")
									.onRefresh(
											43,
											null);
							// Position 0 opens the child page with item 0, passing the three
							// credentials and all seven status values as extras.
							Intent qualityIntent = new Intent();
							qualityIntent.setClass(
									RealTimeVideSettingActivity.this,
									RealTimeVideSettingNextPageActivity.class);
							Bundle qualityBundle = new Bundle();
							qualityBundle.putInt("item", 0);
							qualityBundle.putString("dev_uid", mDevUID);
							qualityBundle.putString("view_acc", mAcc);
							qualityBundle.putString("view_pwd", mPwd);

							qualityBundle.putLong("Status_DispTime_Switch",
									Status_DispTime_Switch);
							qualityBundle.putLong("Status_MicOnOFF_Switch",
									Status_MicOnOFF_Switch);
							qualityBundle.putLong("Status_Image_Switch",
									Status_Image_Switch);
							qualityBundle.putLong("Status_ImageSetting",
									Status_ImageSetting);
							qualityBundle.putLong("Status_Frequency",
									Status_Frequency);
							qualityBundle.putLong("Status_Resolution",
									Status_Resolution);
							qualityBundle.putLong("Status_LightDetection",
									Status_LightDetection);
							qualityIntent.putExtras(qualityBundle);
							parentActivity
									.startChildActivity(
											"RealTimeVideSettingNextPageActivity",
											qualityIntent);
							break;
						case 1:

							Util.getActivityByName("MainFrameworkActivity")
									.onRefresh(
											44,
											null);
							Intent frequencyIntent = new Intent();
							frequencyIntent.setClass(
									RealTimeVideSettingActivity.this,
									RealTimeVideSettingNextPageActivity.class);
							Bundle frequencyBundle = new Bundle();
							// Same extras as position 0, but with item 1.
							frequencyBundle.putInt("item", 1);
							frequencyBundle.putString("dev_uid", mDevUID);
							frequencyBundle.putString("view_acc", mAcc);
							frequencyBundle.putString("view_pwd", mPwd);

							frequencyBundle.putLong("Status_DispTime_Switch",
									Status_DispTime_Switch);
							frequencyBundle.putLong("Status_MicOnOFF_Switch",
									Status_MicOnOFF_Switch);
							frequencyBundle.putLong("Status_Image_Switch",
									Status_Image_Switch);
							frequencyBundle.putLong("Status_ImageSetting",
									Status_ImageSetting);
							frequencyBundle.putLong("Status_Frequency",
									Status_Frequency);
							frequencyBundle.putLong("Status_Resolution",
									Status_Resolution);
							frequencyBundle.putLong("Status_LightDetection",
									Status_LightDetection);
							frequencyIntent.putExtras(frequencyBundle);
							parentActivity
									.startChildActivity(
											"RealTimeVideSettingNextPageActivity",
											frequencyIntent);

							break;
						}
					}

				});
		MyListView.setListViewHeightBasedOnChildren(RealtimeVideoMainView);

		RealtimeVideoSwitchView = (MyListView) findViewById(R.id.listviewitem2_2);
		final MySwitchAdapter switchAdapter = new MySwitchAdapter(
				RealTimeVideSettingActivity.this, getSwitchMainData());
		RealtimeVideoSwitchView.setAdapter(switchAdapter);
		RealtimeVideoSwitchView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The row's holder comes from the view tag. Toggling it flips the visible
						// switch, and the new state is stored in MySwitchAdapter's shared
						// selection map under the row position.
						MySwitchAdapter.ViewSwitchHolder holder = (MySwitchAdapter.ViewSwitchHolder) view
								.getTag();
						holder.mSwitch.toggle();

						MySwitchAdapter.getIsSelected().put(position,
								holder.mSwitch.isChecked());
						Log.d(TAG, position + " checked:"
								+ holder.mSwitch.isChecked());

						// Positions follow getSwitchMainData: 0 is display time (4), 1 is the mic
						// (8) and 2 is flip (2). Example: turning the mic on while display time is
						// on gives a total of 12.
						switch (position) {
						case 0:

							if (holder.mSwitch.isChecked()) {
								Status_DispTime_Switch = 4;
							} else {
								Status_DispTime_Switch = 0;
							}
							break;
						case 1:

							if (holder.mSwitch.isChecked()) {
								Status_MicOnOFF_Switch = 8;
							} else {
								Status_MicOnOFF_Switch = 0;
							}
							break;

						case 2:

							if (holder.mSwitch.isChecked()) {
								Status_Image_Switch = 2;

							} else {
								Status_Image_Switch = 0;
							}
							break;
						}
						// The whole mask is recomputed and sent, not just the changed bit, so
						// command 1288 always carries every field.
						getTotalcommand();
						if (mCamera != null) {
							Log.d(TAG, " total_imagesetting_command ="
									+ total_imagesetting_command);
							// send the new image page data
							mCamera.sendIOCtrl(
									Camera.DEFAULT_AV_CHANNEL,
									1288,
									AVIOCTRLDEFs.SMsgAVIoctrlSendImagePageData
											.parseContent(total_imagesetting_command));
						}
						// Redraws the rows after the selection map changed.
						switchAdapter.notifyDataSetChanged();
					}
				});
		MyListView.setListViewHeightBasedOnChildren(RealtimeVideoSwitchView);

	}

	private SimpleAdapter getSimpleAdapter() {

		listData = new ArrayList<Map<String, String>>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("text", getString(R.string.video_quality));
		// Only the exact value 0x10 selects the image-quality text; 0 or any other value shows the
		// motion text. The main list holds this single row.
		if (Status_ImageSetting == 0x10) {
			map.put("content", getString(R.string.image_quality_priority));
		} else {
			map.put("content", getString(R.string.motion_image_detection));
		}
		listData.add(map);

		SimpleAdapter adapter = new SimpleAdapter(this, listData,
				R.layout.list_itemtxtarrow, new String[] { "text", "content" },
				new int[] { R.id.arrow_list_item,
						R.id.arrow_list_item_content });
		return adapter;
	}

	private ArrayList<Map<String, String>> getSwitchMainData() {

		ArrayList<Map<String, String>> mylist = new ArrayList<Map<String, String>>();

		Map<String, String> timeMap = new HashMap<String, String>();
		timeMap.put("text", getString(R.string.display_time));
		timeMap.put("content", "false");
		// Each row's "content" is the string "true" only when its field equals the value the
		// switch handler writes; any other value yields "false".
		if (Status_DispTime_Switch == 4) {
			timeMap.put("content", "true");
		}
		mylist.add(timeMap);

		Map<String, String> micMap = new HashMap<String, String>();
		micMap.put("text", getString(R.string.mic));
		micMap.put("content", "false");
		if (Status_MicOnOFF_Switch == 8) {
			micMap.put("content", "true");
		}
		mylist.add(micMap);

		Map<String, String> flipMap = new HashMap<String, String>();
		flipMap.put("text", getString(R.string.flip_video_screen));
		flipMap.put("content", "false");
		if (Status_Image_Switch == 2) {
			flipMap.put("content", "true");
		}

		mylist.add(flipMap);
		return mylist;
	}

	/**
	 * The frame, session and channel callbacks are empty; this screen reacts only to IO control
	 * data.
	 */
	@Override
	public void receiveFrameNull() {

	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel,
			Bitmap bmp, int intAudioIndex) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int liveViewCnt,
			int frameCount, int incompleteFrameCount) {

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

		// Callbacks from any other Camera instance are ignored, and while mCamera is null every
		// callback with a camera is dropped.
		if (mCamera != camera)
			return;

		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);

		Message msg = new Message();
		// The message type becomes msg.what so the handler's switch dispatches on it; types the
		// handler doesn't handle have no effect.
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private void initUI(int position) {

		Log.i("jason", "initUI: " + position);

		// Indices 29 and 30 both write Status_Resolution, so with both set the ascending loop
		// leaves 0x60; indices 16 and 31 both write Status_LightDetection, so with both set 0x80
		// remains. Fields are only set here, never cleared, so a bit missing from the reply leaves
		// the earlier value in place.
		switch (position) {

		case 24:
			Status_Frequency = 0x01;
			break;
		case 25:
			Status_Image_Switch = 2;
			break;
		case 26:
			Status_DispTime_Switch = 0x04;
			break;
		case 27:
			Status_MicOnOFF_Switch = 0x08;
			break;
		case 28:
			Status_ImageSetting = 0x10;
			break;
		case 29:
			Status_Resolution = 0x20;
			break;
		case 30:
			Status_Resolution = 0x60;
			break;
		case 31:
			Status_LightDetection = 0x80;
			break;
		case 16:
			Status_LightDetection = 256;
			break;

		}

	}

	@Override
	public void onRefresh(int page, HashMap<String, Object> hashMap) {

		// Page 1 takes values back from the child page. The three switch fields are not in the map
		// and keep their values, and each value is parsed from its toString form, so a missing key
		// throws NullPointerException. Other page codes are ignored.
		switch (page) {
		// back from the child settings page
		case 1:

			total_imagesetting_command = new Integer(
					hashMap.get("total_imagesetting_command").toString());

			Status_ImageSetting = new Long(hashMap.get("Status_ImageSetting")
					.toString());
			Status_Resolution = new Long(hashMap.get("Status_Resolution")
					.toString());
			Status_Frequency = new Long(hashMap.get("Status_Frequency")
					.toString());
			Status_LightDetection = new Long(hashMap
					.get("Status_LightDetection").toString());

			if (mCamera != null) {
				Log.d(TAG, " total_imagesetting_command ="
						+ total_imagesetting_command);
				Log.d(TAG, " Status_ImageSetting =" + Status_ImageSetting);
				Log.d(TAG, " Status_Resolution =" + Status_Resolution);
				Log.d(TAG, " Status_Frequency =" + Status_Frequency);
				Log.d(TAG, " Status_LightDetection =" + Status_LightDetection);

				// The received total is sent as given, without recomputing it through
				// getTotalcommand.
				mCamera.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						1288,
						AVIOCTRLDEFs.SMsgAVIoctrlSendImagePageData
								.parseContent(total_imagesetting_command));
			}
			break;
		}

	}


}
