/*
 * Shows and edits a camera's SD card recording settings inside a tab group. onCreate finds the
 * camera and device by the "dev_uid" extra, sends request 1290 and shows a spinner with a 30
 * second timeout. The 1291 reply fills the setting fields and closes the spinner, whose dismiss
 * listener builds the four lists, then a 5 second status poll starts. Camera callbacks come in
 * through receiveIOCtrlData and are posted as messages to one Handler. List clicks only change
 * fields; onRefresh(1) sums them into request 1292, and a 1293 reply of status 1 steps back a
 * page.
 */
package com.dorratra.EasyN;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

/**
 * Registers itself as the camera's listener in onCreate and unregisters in onDestroy; onRefresh is
 * its Task entry point, where page 1 sends the settings and page 2 stops the poll.
 */
public class RecordingSettingActivity extends Activity implements Task,IRegisterIOTCListener{
	private static final String TAG = "RecordingSettingActivity";
	/**
	 * Both lookups in onCreate compare against it case-insensitively, and the reconnect alert
	 * passes it on to other screens.
	 */
	private String mDevUID;
	/**
	 * Stays null if no camera in CameraList matches; then no request is sent and no spinner shows.
	 */
	private MyCamera mCamera;
	private DeviceInfo mDevice;
	
	private MyListView mStartSDRecordLV;
	private MyListView mRecordingLV; 
	private MyListView mSDStatekLV;
	private MyListView mSpaceRecyleLV;

	/**
	 * Its rows are the maps in checkRecModeListData, which ChangeCheckImg changes in place.
	 */
	private SimpleAdapter recModeAdapter;
	private ArrayList<Map<String, String>> sdListData;
	private ArrayList<Map<String, Object>> checkRecModeListData;
	
	//SDCard Settings
	long SDCLocalRec_Bit_Switch = 0L;
	/**
	 * Together with the switch field above, each holds its own flag value or 0: switch 1, space
	 * recycling 2, record type 0 (trigger), 16 (high quality) or 32 (low quality);
	 * getTotalReccommand sums them.
	 */
	long SDCLocalRec_SpaceRecyle = 0L;
	long SDCLocalRec_Bit_RecType = 0L;
	/**
	 * SD status word from the reply: 0 removed, 1 inserted, 2 full, 4 damaged, as getSimpleAdapter
	 * shows; only 1 and 2 let the switch turn on.
	 */
	long SDCLocalRec_Bit_SDCInOrOut = 0L;
	
	/**
	 * Holds the received setting word after the first reply, then is overwritten by
	 * getTotalReccommand with the outgoing sum.
	 */
	int total_localrec_command = 0;
	int total_sdstatus_command = 0;
	int checkNum = 0;
	/**
	 * Row of the recording-mode list that is checked; the click handler unchecks this row first,
	 * so it must match the row showing checkbox_on.
	 */
	private int modeIndex;	
	
	/**
	 * Set by onDestroy or onRefresh(2); the status poll checks it before each reschedule.
	 */
	boolean isDestroyed = false;
	private ProgressDialog connectCamDialog;
	/**
	 * Read only in the spinner's dismiss listener to choose between building the page and the
	 * reconnect alert; only the timeout message sets it.
	 */
	private boolean connectTimeout=false;
	
	/**
	 * Shares the handler's switch with IOCtrl types 1291 and 1293, so it must differ from them.
	 */
	protected static final int HANDLE_DIALOG_DISMISS = 90;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "test onCreate");
		Util.addActivity(this);
		// The intent must carry extras with "dev_uid".
		mDevUID = getIntent().getExtras().getString("dev_uid");
		for (MyCamera tempCamera : CameraListActivity.CameraList) {
			if (mDevUID.equalsIgnoreCase(tempCamera.getUID())) {
				mCamera = tempCamera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		for(DeviceInfo device:CameraListActivity.DeviceList){
			if(mDevUID.equalsIgnoreCase(device.UID)){
				mDevice=device;
				break;
			}
		}
		// An offline device goes straight to the reconnect alert and nothing is sent.
		if(!mDevice.Online)
			showAlert(getText(R.string.dialog_reconnect_msg));
		else if (mCamera != null) {
			Log.d(TAG, "mCamera......."+mCamera.getName());
			// Request 1290 asks for the recording page; the answer arrives as 1291 through
			// receiveIOCtrlData.
			mCamera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					1290,
					AVIOCTRLDEFs.SMsgAVIoctrlSDCPageInfo.parseContent());
			Message msg=new Message();
			msg.what=HANDLE_DIALOG_DISMISS;
			// This message stays queued even after a reply; by then connectCamDialog is null, so
			// only connectTimeout changes and nothing reads it again.
			handler.sendMessageDelayed(msg, 30000);
			showConnectCamDialog();
		}
	}
	
	public void showConnectCamDialog(){
		// Dialogs are built on getParent() because the activity runs inside a TabGroupActivity,
		// which showAlert's cast relies on too.
		connectCamDialog=new ProgressDialog(RecordingSettingActivity.this.getParent());
		connectCamDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		connectCamDialog.setMessage(getString(R.string.roading_camera_information));
		connectCamDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs both when the reply dismisses the spinner and when the timeout does;
				// connectTimeout tells them apart, and nulling the field lets the handler see the
				// spinner is gone.
				if(!connectTimeout)
					setupViewComponent();
				else
					showAlert(getText(R.string.dialog_reconnect_msg));
				connectCamDialog=null;
			}
		});
		connectCamDialog.setCancelable(false);
		connectCamDialog.show();
	}
	
	
	public void showAlert(CharSequence message) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(RecordingSettingActivity.this.getParent());
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			// OK disconnects the camera, asks MainFrameworkActivity for page 5 and the camera and
			// setting lists for page 16 with the uid, then steps back two pages.
			public void onClick(DialogInterface dialog, int which) {
				if(mCamera!=null)
					mCamera.disconnect();
				Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("dev_uid", mDevUID);
				Util.getActivityByName("CameraListActivity").onRefresh(16, map);
				Util.getActivityByName("SettingListActivity").onRefresh(16, map);
				TabGroupActivity parentActivity = (TabGroupActivity)RecordingSettingActivity.this.getParent();
				parentActivity.goBack();
				parentActivity.goBack();
			}}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("title", getString(R.string.sd_card_recording_setting));
		// Page 33 with a "title" entry sets the header text each time the screen resumes.
		Util.getActivityByName("MainFrameworkActivity").onRefresh(33, map);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed=true;
		// Unregistering stops new callbacks; messages already queued can still reach the handler.
		if(mCamera!=null)
			mCamera.unregisterIOTCListener(this);
	}
	
	// Polls the SD card status every 5 seconds until the activity is destroyed
	private Runnable stutusRunnable = new Runnable() {
		public void run() {
			if(!isDestroyed){
				// Rescheduling before sending keeps the 5 second cadence; each reply comes back as
				// 1291 and takes the status-only branch, since isOnCreate is false by then.
				handler.postDelayed(this, 5000);
				mCamera.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						1290,
						AVIOCTRLDEFs.SMsgAVIoctrlSDCPageInfo.parseContent());
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// True until a first reply gets past the spinner check; it separates the full parse from
		// status-only poll replies. After a timeout it stays true, so later replies are fully
		// parsed again but stop at that check.
		private boolean isOnCreate=true;
		@Override
		public void handleMessage(Message msg) {
			byte[] data;
			// The timeout message has no bundle, so data is null there; only the 1291 and 1293
			// cases read it.
			data = msg.getData().getByteArray("data");
			switch (msg.what) {
			case HANDLE_DIALOG_DISMISS:
				connectTimeout=true;
				if(connectCamDialog!=null)
					connectCamDialog.dismiss();
				break;
			case 1291:
				if(isOnCreate){
					byte[] byteSDC_RecSetting = new byte[4];
					byte[] byteSDC_Status = new byte[4];
					// Reply layout: bytes 0 to 3 are the recording setting word, bytes 4 to 7 the
					// SD status word, each turned into an int by ByteTranform.byteAryToInt.
					System.arraycopy(data, 0, byteSDC_RecSetting, 0, 4);
					System.arraycopy(data, 1 * 4, byteSDC_Status, 0, 4);
					total_localrec_command = ByteTranform.byteAryToInt(byteSDC_RecSetting, 0);
					total_sdstatus_command = ByteTranform.byteAryToInt(byteSDC_Status, 0);
					
					Log.d(TAG, "total_localrec_command :"+total_localrec_command);
					Log.d(TAG, "total_sdstatus_command :"+total_sdstatus_command);
					
					// Each set bit position goes to initUI, which never clears a field, so a bit
					// that is off leaves its field at its starting 0.
					BitArray bitArray = new BitArray(byteSDC_RecSetting);
					for (int i = 0; i < bitArray.getSize(); i++) {
						if (bitArray.get(i)) {
							Log.d(TAG, "byteSDC_RecSetting :"+i+" : true");
							initUI(i);
						}
					}
					
					SDCLocalRec_Bit_SDCInOrOut = total_sdstatus_command;
					// A reply after the timeout finds the dialog gone and the reconnect alert up, so
					// no page is built and no poll starts.
					if(connectCamDialog==null)
						break;
					// The fields are filled before dismissing because the dismiss listener builds
					// the lists from them; the poll starts only after that.
					connectCamDialog.dismiss();
					isOnCreate=false;
					this.post(stutusRunnable);
				}else{
					byte[] byteSDC_Status = new byte[4];
					System.arraycopy(data, 1*4, byteSDC_Status, 0, 4);
					total_sdstatus_command = ByteTranform.byteAryToInt(byteSDC_Status, 0);
					Log.d(TAG, "byteSDC_Status :"+total_sdstatus_command);
					SDCLocalRec_Bit_SDCInOrOut = total_sdstatus_command;
					// The status row is rebuilt from the new SDCInOrOut and set on its list; the
					// other lists keep whatever the user has chosen.
					getSimpleAdapter().notifyDataSetChanged();
					mSDStatekLV.setAdapter(getSimpleAdapter());	
				}
				break;
			case 1293:
				// Answers a 1292 send; the first four bytes are the result. Page 5 is refreshed
				// either way, but only status 1 leaves this page.
				int status=ByteTranform.byteAryToInt(data, 0);
				Log.d(TAG,"status ="+status);
				Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);
				if(status==1){
					TabGroupActivity parentActivity = (TabGroupActivity)RecordingSettingActivity.this.getParent();
					parentActivity.goBack();
				}
				
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		// Maps bit positions to field values: 24 gives switch 1, 25 recycling 2, 28 type 16, 29
		// type 32; if both 28 and 29 are set, 32 wins because the loop counts upward.
		private void initUI(int position){
			switch (position) {
				case 24:SDCLocalRec_Bit_Switch = 1L;break;
				case 25:SDCLocalRec_SpaceRecyle = 2L;break;
				case 28:SDCLocalRec_Bit_RecType = 16L;break;
				case 29:SDCLocalRec_Bit_RecType = 32L;break;
			}
		}
	};
	
	public void setupViewComponent(){
		setContentView(R.layout.settinglistlayout4);
		
		mStartSDRecordLV = (MyListView) findViewById(R.id.listviewitem4_1);
		// MySwitchAdapter and MyMultiChoiceAdapter keep selection in static maps from
		// getIsSelected(), which the click handlers update by row position.
		final MySwitchAdapter switchAdapter=new MySwitchAdapter(this,this.getSwitchData());
		mStartSDRecordLV.setAdapter(switchAdapter); 
		mStartSDRecordLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {	
				// Only an inserted (1) or full (2) card lets the switch change; any other status
				// shows showMsgDialog and forces recording off with both sub-lists hidden.
				if(SDCLocalRec_Bit_SDCInOrOut==1L||SDCLocalRec_Bit_SDCInOrOut==2L){
					MySwitchAdapter.ViewSwitchHolder holder = (MySwitchAdapter.ViewSwitchHolder) view.getTag();
					holder.mSwitch.toggle();
					MySwitchAdapter.getIsSelected().put(position, holder.mSwitch.isChecked());
					if(holder.mSwitch.isChecked()){
						SDCLocalRec_Bit_Switch = 1L;
						// Turning recording on again takes space recycling from its check box.
						SDCLocalRec_SpaceRecyle = MyMultiChoiceAdapter.getIsSelected().get(0) ? 2L : 0L;
						mSpaceRecyleLV.setVisibility(View.VISIBLE);
						mRecordingLV.setVisibility(View.VISIBLE);
					}else{
						SDCLocalRec_Bit_Switch = 0L;
						SDCLocalRec_SpaceRecyle=0;
						mSpaceRecyleLV.setVisibility(View.GONE);
						mRecordingLV.setVisibility(View.GONE);						
					}
				}else{
					showMsgDialog(SDCLocalRec_Bit_SDCInOrOut);		
					SDCLocalRec_Bit_Switch = 0L;
					SDCLocalRec_SpaceRecyle=0;
					mSpaceRecyleLV.setVisibility(View.GONE);
					mRecordingLV.setVisibility(View.GONE);
				}
				switchAdapter.notifyDataSetChanged();
				
			}
		});		
		MyListView.setListViewHeightBasedOnChildren(mStartSDRecordLV);
		
		mSpaceRecyleLV= (MyListView) findViewById(R.id.listviewitem4_2);
		final MyMultiChoiceAdapter checkSpaceAdapter=new MyMultiChoiceAdapter(this,this.getCheckSpaceData());
		mSpaceRecyleLV.setAdapter(checkSpaceAdapter); 
		// With recording off, space recycling is zeroed even if its bit came back set, so the next
		// send does not carry it.
		if(SDCLocalRec_Bit_Switch==0){
			SDCLocalRec_SpaceRecyle=0;
			mSpaceRecyleLV.setVisibility(View.GONE);
		}
		mSpaceRecyleLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {	
				MyMultiChoiceAdapter.ViewHolder holder = (MyMultiChoiceAdapter.ViewHolder) view.getTag();
				holder.cb.toggle();
				MyMultiChoiceAdapter.getIsSelected().put(position, holder.cb.isChecked());
				if(holder.cb.isChecked()){
					SDCLocalRec_SpaceRecyle = 2L;
				}else{
					SDCLocalRec_SpaceRecyle =0;
				}
				checkSpaceAdapter.notifyDataSetChanged();
			}
		});
		MyListView.setListViewHeightBasedOnChildren(mSpaceRecyleLV);
		
		mRecordingLV = (MyListView) findViewById(R.id.listviewitem4_3);
		recModeAdapter=this.getModeSimpleAdapter();
		mRecordingLV.setAdapter(recModeAdapter);
		if(SDCLocalRec_Bit_Switch!=0)
			mRecordingLV.setVisibility(View.VISIBLE);
		else
			mRecordingLV.setVisibility(View.GONE);
		mRecordingLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Unchecking the old row first keeps one row checked; clicking the checked row
				// unchecks and rechecks it.
				ChangeCheckImg(recModeAdapter, modeIndex, false);
				ChangeCheckImg(recModeAdapter, position, true);
				modeIndex=position;
				switch (position) {
				// Row order matches getModeSimpleAdapter: 0 trigger gives 0, 1 high quality 16, 2
				// low quality 32.
				case 0:SDCLocalRec_Bit_RecType=0L;break;
				case 1:SDCLocalRec_Bit_RecType=16L;break;
				case 2:SDCLocalRec_Bit_RecType=32L;break;
				default:break;
				}
			}
		});
		MyListView.setListViewHeightBasedOnChildren(mRecordingLV);
		
		mSDStatekLV = (MyListView) findViewById(R.id.listviewitem4_4);
		mSDStatekLV.setAdapter(getSimpleAdapter()); 	
		MyListView.setListViewHeightBasedOnChildren(mSDStatekLV);
		// The SD status row is display only and is refreshed by the poll.
		mSDStatekLV.setEnabled(false);
	}
	
	private void ChangeCheckImg(SimpleAdapter adapter,int position,boolean isChecked){
		// getItem returns the map held in checkRecModeListData, so putting "img" changes the row
		// itself before notifyDataSetChanged redraws it.
		final HashMap<String, Object> map=(HashMap<String, Object>) adapter.getItem(position);
		if(isChecked){
			map.put("img", R.drawable.checkbox_on);
		}else
			map.put("img", R.drawable.checkbox_off);
		adapter.notifyDataSetChanged();
	}
	
	private ArrayList<Map<String, String>> getSwitchData() {
		ArrayList<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", getString(R.string.enable_sd_card));
		// The adapter reads "content" as the string "true" or "false".
		map.put("content", "false");
		if(SDCLocalRec_Bit_Switch==1L)
			map.put("content", "true");
		mylist.add(map);        
		return mylist;
	}
	
	private ArrayList<Map<String, String>> getCheckSpaceData() {
		ArrayList<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", getString(R.string.space_recycling));
		map.put("content", "false");
		if(SDCLocalRec_SpaceRecyle==2L)
			map.put("content", "true");
		mylist.add(map);        
		return mylist;
	}
	
	private SimpleAdapter getModeSimpleAdapter() {
		checkRecModeListData = new ArrayList<Map<String, Object>>();
		Log.d(TAG," SDCLocalRec_Bit_RecType ="+SDCLocalRec_Bit_RecType);
		Map<String, Object>  map = new HashMap<String, Object>();
		map.put("text", getString(R.string.trigger_recording));
		// RecType holds one value, so at most one row is checked and modeIndex points to it.
		if(SDCLocalRec_Bit_RecType==0){
			map.put("img", R.drawable.checkbox_on);
			modeIndex=0;
		}else
			map.put("img", R.drawable.checkbox_off);
		checkRecModeListData.add(map);
		
		map = new HashMap<String, Object>(); 
		map.put("text", getString(R.string.continuous_recording_hq));
		if(SDCLocalRec_Bit_RecType==16){
			map.put("img", R.drawable.checkbox_on);
			modeIndex=1;
		}
		else
			map.put("img", R.drawable.checkbox_off);
		checkRecModeListData.add(map);
		
		map = new HashMap<String, Object>(); 
		map.put("text", getString(R.string.continuous_recording_lq));
		if(SDCLocalRec_Bit_RecType==32){
			map.put("img", R.drawable.checkbox_on);
			modeIndex=2;
		}else
			map.put("img", R.drawable.checkbox_off);
		checkRecModeListData.add(map);

		return new SimpleAdapter(this, checkRecModeListData, R.layout.list_itemimg, 
				new String[]{"text","img"},new int[]{R.id.img_list_item,R.id.img_list_content});
	}
	
	private SimpleAdapter getSimpleAdapter() {
		sdListData = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", getString(R.string.sd_card_states));
		// Status codes other than 0, 1, 2 and 4 leave the row without a "content" entry.
		if(SDCLocalRec_Bit_SDCInOrOut==0)
			map.put("content", getString(R.string.sd_removed));
		else if(SDCLocalRec_Bit_SDCInOrOut==1)
			map.put("content", getString(R.string.sd_inserted));
		else if(SDCLocalRec_Bit_SDCInOrOut==2)
			map.put("content", getString(R.string.sd_full));
		else if(SDCLocalRec_Bit_SDCInOrOut==4)
			map.put("content", getString(R.string.sd_damage));
		sdListData.add(map);
		return new SimpleAdapter(this, sdListData, R.layout.list_itemtxt2,new String[]{"text","content"},new int[]{R.id.txt_list_item,R.id.txtlist_item_content});
	}
	
	public void getTotalReccommand() {
		// The values are distinct bits, so the sum equals their bitwise OR; for example switch on,
		// recycling on and low quality give 1 + 2 + 32 = 35, and all off gives 0.
		total_localrec_command = new Long(SDCLocalRec_Bit_Switch+SDCLocalRec_SpaceRecyle+SDCLocalRec_Bit_RecType).intValue();
	}

	@Override
	public void onRefresh(int page, HashMap<String, Object> map) {
		switch(page){
		// Sends the current fields as request 1292 when a camera was found; the 1293 reply is
		// handled in the handler.
		case 1:
			getTotalReccommand();
			if (mCamera != null) {
				//Set LocalRec_Bit_Switch Commands
				Log.d(TAG, " total_localrec_command ="+total_localrec_command);
				mCamera.sendIOCtrl(
						Camera.DEFAULT_AV_CHANNEL,
						1292,
						AVIOCTRLDEFs.SMsgAVIoctrlSendSDCPageData
								.parseContent(total_localrec_command));
			}
			break;
		case 2:
			// Only stops the status poll, at its next run.
			isDestroyed=true;
			break;
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp,int intAudioIndex) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Only callbacks from this screen's camera are forwarded; the message type becomes
		// msg.what so the handler's switch sees 1291 and 1293 directly, with the bytes under
		// "data".
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameNull() {
	}
	
	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate,
			int frameRate, int onlineNm, int liveViewCnt,
			int frameCount,int incompleteFrameCount) {
	}
	
	public void showMsgDialog(long sdcardStatus){
		// Status 1 and unknown codes show nothing.
		if(sdcardStatus==0)
			showDisconnectedAlert(getText(R.string.sd_removed),getText(R.string.ok));
		else if(sdcardStatus==2L)
			showDisconnectedAlert(getText(R.string.sd_full),getText(R.string.ok));
		else if(sdcardStatus==4L)
			showDisconnectedAlert(getText(R.string.sd_damage),getText(R.string.ok));
	}

	public void showDisconnectedAlert(CharSequence message,CharSequence btnTitle) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(RecordingSettingActivity.this.getParent());
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// OK only turns the switch field off; the lists are not redrawn here.
				SDCLocalRec_Bit_Switch = 0L;
			}}).show();
	}
}
