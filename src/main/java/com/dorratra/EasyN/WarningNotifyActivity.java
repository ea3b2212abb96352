/*
 * Lets the user see and rename a name stored on one camera, picked by the UID passed in the intent
 * extras. onCreate finds the matching MyCamera and DeviceInfo in CameraListActivity's static
 * lists, sends a 1320 request and shows a spinner limited to 30 seconds. Camera replies arrive in
 * receiveIOCtrlData and are posted to handler, where a 1321 message stores the name in PushName
 * and closes the spinner; the spinner's dismiss listener then builds both lists. A rename sends
 * 1322, and a 1323 message triggers a new 1320 request, so the shown name comes from the camera.
 * An offline device or a timeout ends in showAlert, which disconnects and leaves the page.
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
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorratra.utils.ByteTranform;
import com.dorratra.utils.InputStringLenDef;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the camera's IOTC listener in onCreate and removed in onDestroy; of the callbacks,
 * only receiveIOCtrlData does any work.
 */
public class WarningNotifyActivity extends Activity implements
		IRegisterIOTCListener 
{

	private MyListView			WarningNotifyMainView;
	private ArrayList<Map<String, String>> listData;

	private MyCamera mCamera;
	private String mAcc; 
	private String mPwd; 
	private String mDevUID;
	
	private static final String TAG = "WarningNotifyActivity";
	/**
	 * Set by the 30 second handler message and read by the spinner's dismiss listener to choose
	 * between building the lists and showing the reconnect alert.
	 */
	protected boolean connectTimeout;
	protected final static int HANDLE_DIALOG_DISMISS = 90;
	protected final static int HANDLE_WAIT_DIALOG_DISMISS = 91;	
	/**
	 * Last known name: set from a 1321 message, or set from the dialog input before the camera has
	 * answered.
	 */
	protected String PushName;
	private ProgressDialog connectCamDialog;
	private ProgressDialog waitDialog = null;
	private DeviceInfo mDevice;
	/**
	 * Cleared when the first list row opens the next page, so onResume rebuilds the lists only
	 * when coming back, never before setupViewMainComponent has set the layout.
	 */
	boolean bIsFirstRun = true;															// track "first run" status

	private MyListView mPushNameLV;
	private SimpleAdapter nameAdapter;
	
	private ArrayList<Map<String, String>> mylist;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.mDevUID = bundle.getString("dev_uid");
			this.mAcc = bundle.getString("view_acc");
			this.mPwd = bundle.getString("view_pwd");
		}
		
		// UIDs are matched ignoring case; if no camera matches, mCamera stays null and no request
		// or spinner follows.
		for (MyCamera tempCamera : CameraListActivity.CameraList) {
			if ( mDevUID.equalsIgnoreCase(tempCamera.getUID())) {
				mCamera = tempCamera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		
		// find the device info, for its online status
		for (DeviceInfo deviceInfo : CameraListActivity.DeviceList) {
			if (mDevUID.equalsIgnoreCase(deviceInfo.UID)) {
				mDevice = deviceInfo;
				break;
			}
		}
		
		// An offline device goes straight to the alert, with no request and no spinner.
		if (!mDevice.Online) {
			this.showAlert(this.getText(R.string.dialog_reconnect_msg));
		} else if (mCamera != null) {
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 
								1320, 
								AVIOCTRLDEFs.SMsgAVIoctrlGetNoticeInfoNameReq.parseContent());
			Message msg = new Message();
			msg.what = HANDLE_DIALOG_DISMISS;
			// If the 1321 message comes first, connectCamDialog is already null when this fires,
			// so only connectTimeout changes.
			this.handler.sendMessageDelayed(msg, 30 * 1000);
			this.showConnectCamDialog();
		}	
	}

	// refresh the lists when not on first run
	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the layout is not set yet, since setContentView runs only once the
		// spinner has closed.
		if (!bIsFirstRun) {	
			WarningNotifyMainView = (MyListView)findViewById(R.id.listviewitem2_1);		
			WarningNotifyMainView.setAdapter(getSimpleAdapter());
			
			mPushNameLV = (MyListView)findViewById(R.id.listviewitem2_2);	
			mPushNameLV.setAdapter(getPushNameAdapter());
		}
		
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("title", this.getString(R.string.warning_notify_setting));
		Util.getActivityByName("MainFrameworkActivity").onRefresh(33, data);
		Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);
	}		
	
	public void showConnectCamDialog() {
		// Dialogs use the parent TabGroupActivity as their context, here as in showAlert and
		// showDialog.
		final TabGroupActivity parentActivity = (TabGroupActivity) this.getParent();

		this.connectCamDialog = new ProgressDialog(this.getParent());
		this.connectCamDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.connectCamDialog.setMessage(this.getString(R.string.roading_camera_information));
		this.connectCamDialog.setButton(this.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				parentActivity.goBack();
			}
		});

		this.connectCamDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				// This listener runs on both exits: a dismiss caused by the name arriving (flag
				// still false) builds the views, and the timeout dismiss shows the alert instead.
				if (!connectTimeout) {
					setupViewMainComponent();
				} else { 
					showAlert(getText(R.string.dialog_reconnect_msg));
				}

				connectCamDialog = null;
			}

		});
		// Back cannot close the spinner, so it ends only through the cancel button, a 1321 message
		// or the timeout.
		this.connectCamDialog.setCancelable(false);
		this.connectCamDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
	}

	public void showAlert(CharSequence message) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this.getParent());
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// mCamera may be null here, so the UID below comes from the extras.
						if ( mCamera != null)
							mCamera.disconnect();
						
						Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);
						
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("dev_uid", mDevUID);
						
						Util.getActivityByName("CameraListActivity").onRefresh(16, data);
						Util.getActivityByName("SettingListActivity").onRefresh(16, data);
						
						TabGroupActivity parentActivity = (TabGroupActivity) getParent();
						// goBack is called twice on the parent tab group.
						parentActivity.goBack();
						parentActivity.goBack();

					}
				}).show();
	}
	
	public void setupViewMainComponent() {
		setContentView(R.layout.settinglistlayout2);
		
		WarningNotifyMainView = (MyListView)findViewById(R.id.listviewitem2_1);		
		WarningNotifyMainView.setAdapter(getSimpleAdapter());

		WarningNotifyMainView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				bIsFirstRun = false;
				final TabGroupActivity parentActivity = (TabGroupActivity) WarningNotifyActivity.this.getParent();
				Intent intent = new Intent();
				// Only position 0 is handled, matching the single row built by getSimpleAdapter.
				switch (position) 
				{
					case 0: 
					{
						Util.getActivityByName("MainFrameworkActivity").onRefresh(42, null);
						
						intent.setClass(WarningNotifyActivity.this, WarningNotifyNextPageActivity.class);
						
						Bundle bundle = new Bundle();
						// The next page receives item 1 and the same UID and credentials this page
						// was given.
						bundle.putInt("item", 1);
						bundle.putString("dev_uid", mDevUID);
						bundle.putString("view_acc", mAcc);
						bundle.putString("view_pwd", mPwd);
						
						intent.putExtras(bundle);
						parentActivity.startChildActivity("WarningNotifyNextPageActivity", intent);
					}
					break;	
				}			
			}
		});
		
		// Sizing runs after the adapter is set because it measures the list's children.
		MyListView.setListViewHeightBasedOnChildren(WarningNotifyMainView);
		
		mPushNameLV = (MyListView)findViewById(R.id.listviewitem2_2);	
		
		nameAdapter = getPushNameAdapter();
		mPushNameLV.setAdapter(nameAdapter);

		mPushNameLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDialog();	
			}
		});			
		
		MyListView.setListViewHeightBasedOnChildren(mPushNameLV);
		// The name list is built and sized but hidden; handler and the cancel button can still
		// replace its adapter.
		mPushNameLV.setVisibility(View.GONE);
	}
	
	private SimpleAdapter getSimpleAdapter()
	{
		// A new list is built on every call, replacing listData.
		listData = new ArrayList<Map<String, String>>();
		Map<String, String> input;
		
		input = new HashMap<String, String>();			
		input.put("text", getString(R.string.phone_alert_notification));
		listData.add(input);
		
		return new SimpleAdapter(this, listData, R.layout.list_item,
				new String[] { "text" }, new int[] {R.id.tv_list_item});	

	}	
	// push message name setting
	private SimpleAdapter getPushNameAdapter() 
	{
		mylist = new ArrayList<Map<String, String>>();
		
		TextView txtName = (TextView) findViewById(R.id.txt_list_item);
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", getString(R.string.push_message_name));
		
		// PushName is null until a name has arrived.
		map.put("content", PushName);
		mylist.add(map);
		
		SimpleAdapter adapter = new SimpleAdapter(this, mylist, R.layout.list_itempush, 
				           new String[] {"text","content" },
				           new int[] {R.id.push_list_item,R.id.push_item_content});
		return adapter;
	}
		
	private void showDialog()
	{
		AlertDialog.Builder customDia = new AlertDialog.Builder(this.getParent());
		LayoutInflater inflaterDia = LayoutInflater.from(this);
		View viewDia = inflaterDia.inflate(R.layout.modify_dialog, null);
		customDia.setTitle(getString(R.string.push_message_name));
		customDia.setView(viewDia);			
		final EditText diaInput = (EditText) viewDia.findViewById(R.id.etnpushmessage);
		// Caps the typed name at InputStringLenDef.D_MaxInput_NoticeInfoName characters.
		diaInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(InputStringLenDef.D_MaxInput_NoticeInfoName)});
		
		diaInput.setHint("Name");
												
		customDia.setPositiveButton(this.getText(R.string.ok),new AlertDialog.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) 
			{ 	
				waitDialog = ProgressDialog.show(WarningNotifyActivity.this.getParent(), "", WarningNotifyActivity.this.getText(R.string.txtPleaseWait));
				Message msg = new Message();
				msg.what = HANDLE_WAIT_DIALOG_DISMISS;
				// A 10 second limit on the wait dialog, in case no reply comes back. An earlier
				// rename's limit is dropped so it cannot close this wait.
				handler.removeMessages(HANDLE_WAIT_DIALOG_DISMISS);
				handler.sendMessageDelayed(msg, 10000);
				
				String message = diaInput.getText().toString();
				
				// Stored before the camera answers; the next 1321 message overwrites it with the
				// camera's value.
				PushName = message;	
				Log.d(TAG, "message = " + message);
				// The raw text is sent with 1322; the reply path for 1323 is in handler.
				mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1322, 
						           AVIOCTRLDEFs.SMsgAVIoctrlSetNoticeInfoNameData.parseContent(message)); //设置PushName消息命令
			} 
		}); 
		
		customDia.setNegativeButton(this.getText(R.string.cancel),new AlertDialog.OnClickListener() 
		{ 
			public void onClick(DialogInterface dialog, int which) 
			{ 
				// Cancel rebuilds the list from the unchanged PushName.
				mPushNameLV.setAdapter(getPushNameAdapter());
			} 
		}); 
 
		customDia.create().show(); 
	}
		
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// For the two timeout messages the Message has no bundle, so getData returns an empty
			// one and data is null; those cases never read it.
			byte[] data = msg.getData().getByteArray("data");

			switch (msg.what) {
			// 获取notice info
			case 1321:
				// The first 44 bytes are decoded as UTF-8 and trimmed, which strips trailing zero
				// bytes and spaces: "Home" followed by 40 zero bytes becomes "Home".
				byte[] bytePushName = new byte[44];
				System.arraycopy(data, 0, bytePushName, 0, 44);
				String tempPushName = null;
				try {
					tempPushName = new String(bytePushName, "UTF-8").trim();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				PushName = tempPushName;
				// During start-up the spinner is open, and its dismiss builds the lists from
				// PushName. Otherwise the list is refreshed only while the wait dialog is open;
				// after the 10 second limit the name is stored but not shown until the list is
				// rebuilt.
				if (connectCamDialog != null) {
					connectCamDialog.dismiss();
					connectCamDialog = null;
				} else {
					if(waitDialog != null)
					{
						mPushNameLV.setAdapter(getPushNameAdapter());//设置界面
						waitDialog.dismiss();
						waitDialog = null;
					}
				}

				break;			
			case HANDLE_DIALOG_DISMISS:
				connectTimeout = true;
				if (connectCamDialog != null) {
					connectCamDialog.dismiss();
				}
				break;
				case HANDLE_WAIT_DIALOG_DISMISS:
					if( WarningNotifyActivity.this.waitDialog!=null )
					{
						WarningNotifyActivity.this.waitDialog.dismiss();
						WarningNotifyActivity.this.waitDialog = null;
					}
					
					break;
					
			// 设定notice info name
			case 1323:
				// The status is read from offset 0 and only logged; the name is requested again
				// whatever its value.
				int status = ByteTranform.byteAryToInt(data, 0);
				Log.d(TAG,"SETNOTICE_status ="+ status);
				mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 
						1320, 
						AVIOCTRLDEFs.SMsgAVIoctrlGetNoticeInfoNameReq.parseContent());	
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void receiveFrameNull() {

	}

	@Override
	public void receiveFrameData(Camera camera, int channelID, Bitmap bmp,
			int intAudioIndex) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int channelID, long bitRate,
			int frameRate, int onlineNm, int liveViewCnt, int frameCount,
			int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int status) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int status) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {

		// Compared by reference, so events from any other camera object are ignored.
		if (mCamera != camera)
			return;

		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);

		Message msg = new Message();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);

		// Hands the payload to handler, so dialogs and lists are touched only on the thread that
		// created handler.
		handler.sendMessage(msg);
	}

}
