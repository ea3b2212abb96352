/*
 * Shows a camera's IP address, MAC address, model and firmware version in two read-only lists.
 * onCreate finds the camera and device entries whose UID matches the "dev_uid" extra in
 * CameraListActivity's shared lists, sends IO control request 1280, queues a 30-second timeout
 * message and shows a spinner. receiveIOCtrlData passes this camera's replies to the handler,
 * which parses type 1281 into four strings and dismisses the spinner. The dismiss listener then
 * builds the lists, or shows a reconnect alert if the timeout fired first; that alert's OK button
 * disconnects and leaves the screen.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SimpleAdapter;

import com.dorratra.utils.ByteTranform;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Only the camera matched by UID gets this listener registered, and onDestroy unregisters it.
 */
public class CamInfoActivity  extends Activity implements IRegisterIOTCListener {
	
	protected static final String TAG = "CamInfoActivity";
	
	private MyListView camInfoView1 = null;
	private MyListView camInfoView2 = null;
	private MyListView camInfoView3 = null;
	
	/**
	 * Non-null only while the spinner is shown; the dismiss listener resets it to null, so a late
	 * reply or timeout finds nothing to dismiss.
	 */
	private ProgressDialog connectCamDialog = null;
	
	/**
	 * Set only by the timeout message, before dismissing, so the dismiss listener can tell a
	 * timeout from a reply.
	 */
	private boolean connectTimeout = false;
	
	private MyCamera mCamera = null;
	
	private DeviceInfo mDevice = null;
	
	/**
	 * These four stay null until a 1281 reply is parsed, and the adapters show them as the row
	 * contents.
	 */
	private String CamIP = null;
	private String MAC = null;
	private String CamModel = null;
	private String CamVersion = null;
	
	private String mDevUID = null;
	
	private ArrayList<Map<String,String>> listData1 = null;
	private ArrayList<Map<String,String>> listData2 = null;

	/**
	 * Shares the handler switch with IO control types, so it has to stay distinct from 1281.
	 */
	private final static int HANDLE_DIALOG_DISMISS 				= 90;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// Only the 1281 case reads data; the timeout message carries no bundle, so data is
			// null for it.
			byte[] data = b.getByteArray("data");
			
			switch (msg.what) {
			
			// Reply to the 1280 request sent in onCreate.
			case 1281:
				// device info page response
				byte[] byteCamIP = new byte[16];
				byte[] byteMAC = new byte[13];
				byte[] byteCamModel = new byte[9];
				byte[] byteCamVersion = new byte[9];
				
				// Fixed layout: IP at bytes 0–15, MAC at 16–28, model at 29–37, version at 38–46,
				// so the payload must hold at least 47 bytes.
				System.arraycopy(data, 0, byteCamIP, 0, 16);          // IP Address
				
				System.arraycopy(data, 16, byteMAC, 0, 13);
				
				System.arraycopy(data, 29, byteCamModel, 0, 9);
				
				System.arraycopy(data, 38, byteCamVersion, 0, 9);

				CamIP = ByteTranform.getString(byteCamIP);
				MAC = ByteTranform.getString(byteMAC);
				CamModel = ByteTranform.getString(byteCamModel);
				CamVersion = ByteTranform.getString(byteCamVersion);
				
				Log.d(TAG, "CamIP =" + CamIP);
				Log.d(TAG, "MAC =" + MAC);
				Log.d(TAG, "CamModel =" + CamModel);
				Log.d(TAG, "CamVersion =" + CamVersion );
				
				// connectTimeout is still false here, so the dismiss listener fills the lists.
				if(connectCamDialog != null)
				{
					connectCamDialog.dismiss();
				}
				break;
			case HANDLE_DIALOG_DISMISS:
				// Set before dismissing so the listener chooses the alert instead of the lists.
				connectTimeout = true;
				if(connectCamDialog != null)
				{
					connectCamDialog.dismiss();
				}
				break;				
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settinglistlayout2);
		
		Bundle bundle =this.getIntent().getExtras();
		
		if(bundle!=null){
			
			mDevUID = bundle.getString("dev_uid");
		}
		// Leaves mCamera null if no camera matches, and then no request is sent.
		for(MyCamera tempCamera : CameraListActivity.CameraList) {
			if(mDevUID.equalsIgnoreCase(tempCamera.getUID())) {
				mCamera = tempCamera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		
		for(DeviceInfo DevInfo : CameraListActivity.DeviceList) {
			if(mDevUID.equalsIgnoreCase(DevInfo.UID)) {
				mDevice = DevInfo;
				break;
			}
		}
		// An offline device gets the reconnect alert at once, with no request and no spinner.
		if (mDevice.Online == false) {
			showAlert(this.getText(R.string.dialog_reconnect_msg));
		}else{
		if (mCamera != null) {
			Log.d(TAG, "mCamera......." + mCamera.getName());
			// request the device info page
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1280, AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceInfoPageReq.parseContent());
			
			Message msg = new Message();
			msg.what = HANDLE_DIALOG_DISMISS;
			// If no reply arrives within 30000 ms, this message ends the wait; if the reply comes
			// first, it only sets the flag.
			handler.sendMessageDelayed(msg, 30000);
			
			showConnectCamDialog();
		}
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("title", getString(R.string.camera_info));
		// Passes the screen title to MainFrameworkActivity with refresh code 33.
		Util.getActivityByName("MainFrameworkActivity").onRefresh(33, data);
	}
	
	
	public void showConnectCamDialog()
	{
		// This activity runs inside a TabGroupActivity, so dialogs use the parent as their
		// context.
		final TabGroupActivity parentActivity = (TabGroupActivity)this.getParent();
		
		connectCamDialog = new ProgressDialog(getParent());
		connectCamDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		connectCamDialog.setMessage(this.getString(R.string.roading_camera_information));
		connectCamDialog.setButton(this.getText(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel leaves the screen through the tab group's back stack.
					parentActivity.goBack();
				}
			});
		connectCamDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(connectTimeout == false)
				{
					setupViewComponent();
				}else{
					showAlert(getText(R.string.dialog_reconnect_msg));
				}
				
				connectCamDialog = null;
			}
		});
		// Back presses cannot close the spinner; only the cancel button, a reply or the timeout
		// end it.
		connectCamDialog.setCancelable(false);
		connectCamDialog.show();
		
	}

	
	
	public void setupViewComponent() {
		camInfoView1 = (MyListView) findViewById(R.id.listviewitem2_1);
		camInfoView1.setAdapter(getSimpleAdapter_1());
		MyListView.setListViewHeightBasedOnChildren(camInfoView1);
		// Rows are disabled so the lists are read-only; the height call makes each list tall
		// enough for all its rows.
		camInfoView1.setEnabled(false);
		
		camInfoView2 = (MyListView) findViewById(R.id.listviewitem2_2);
		camInfoView2.setAdapter(getSimpleAdapter_2());
		MyListView.setListViewHeightBasedOnChildren(camInfoView2);
		camInfoView2.setEnabled(false);
	}
	
	public void showAlert(CharSequence message) {

		// Built on the parent for the same reason as the spinner.
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getParent());
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(message)
				.setPositiveButton(R.string.ok,	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						if(mCamera != null){
		    				mCamera.disconnect();
		    			}
						// Disconnects, then sends refresh codes to other activities, passing the
						// UID to the list screens.
						Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);
    					HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("dev_uid", mDevUID);
						Util.getActivityByName("CameraListActivity").onRefresh(16, data);
						Util.getActivityByName("SettingListActivity").onRefresh(16, data);
						TabGroupActivity parentActivity = (TabGroupActivity)CamInfoActivity.this.getParent();
						// Two goBack calls leave both this screen and the one that opened it.
						parentActivity.goBack();
						parentActivity.goBack();
					}
				}).show();
	}	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// mCamera is null when no camera matched the UID.
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		
	}
	
	private SimpleAdapter getSimpleAdapter_1(){
		listData1 = new ArrayList<Map<String, String>>();
		
		Map<String, String> ipMap = new HashMap<String, String>();
		ipMap.put("text", this.getString(R.string.wow_ip_address));
		ipMap.put("content", CamIP);
		listData1.add(ipMap);
		
		Map<String, String> macMap = new HashMap<String, String>();
		macMap.put("text", this.getString(R.string.wow_mac_address));
		macMap.put("content", MAC);
		listData1.add(macMap);
		
		// Each row maps "text" to the label view and "content" to the value view.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listData1,
				R.layout.list_itemtxt, new String[] { "text", "content" },
				new int[] { R.id.txt_list_item, R.id.txtlist_item_content });
		
		return simpleAdapter;
		
	}
	
	private SimpleAdapter getSimpleAdapter_2(){
		listData2 = new ArrayList<Map<String, String>>();
		Map<String, String> modelMap = new HashMap<String, String>();
		modelMap.put("text", this.getString(R.string.wow_machine_code));
		modelMap.put("content", CamModel);
		listData2.add(modelMap);
		
		Map<String, String> versionMap = new HashMap<String, String>();
		versionMap.put("text", this.getString(R.string.wow_firmware_version));
		versionMap.put("content", CamVersion);
		listData2.add(versionMap);
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listData2,
				R.layout.list_itemtxt, new String[] { "text", "content" },
				new int[] { R.id.txt_list_item, R.id.txtlist_item_content });
		
		return simpleAdapter;
		
	}

	/**
	 * Only IO control replies are used, so the frame, session and channel callbacks do nothing.
	 */
	@Override
	public void receiveFrameNull() {}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp, int intAudioIndex) {}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,long bitRate, int frameRate, int onlineNm, int liveViewCnt, int frameCount, int incompleteFrameCount) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {			
		
		// Compares references, so replies from other cameras sharing the listener are ignored.
		if (mCamera == camera){
			
			Bundle bundle = new Bundle();			
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			
			Message msg = new Message();
			// The IO control type becomes the message code, so the handler switches on it
			// directly.
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
	}

}
