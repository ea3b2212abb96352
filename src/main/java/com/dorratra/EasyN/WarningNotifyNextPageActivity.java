/*
 * Shows and saves a camera's alarm-notification settings for either email (item 0) or phone (item
 * 1). onCreate finds the camera and device by UID, sends IO-control request 1282 and shows a
 * progress dialog. The 1283 reply comes through receiveIOCtrlData and is posted to the handler,
 * where its alarm word sets the StatusAlarm_* flags; then the dialog closes and builds the
 * matching page. List clicks change those flags, and onRefresh(1) adds them into the 32-bit word
 * for the chosen channel and sends it with the address as request 1284. The 1285 reply decides
 * whether to go back or to warn that no trigger is chosen.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.BitArray;
import com.dorratra.utils.ByteTranform;
import com.dorratra.utils.InputStringLenDef;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WarningNotifyNextPageActivity extends Activity implements Task, IRegisterIOTCListener{
	protected static final String TAG = "WarningNotifyNextPageActivity";
	protected static final int HANDLE_DIALOG_DISMISS = 90;
	private String mDevUID;
	private MyCamera mCamera;
	private String mAcc,mPwd;
	private String email_address;
	/**
	 * Rows of the trigger list on the email page, rebuilt by getCheckData when that page is set
	 * up.
	 */
	private ArrayList<Map<String, String>> mItemData;
	
	/**
	 * Each flag holds either 0 or its own single bit of the alarm word. The int literal 0x80000000
	 * widens to -2147483648 when stored in a long; comparisons against the same literal widen the
	 * same way, so they still match.
	 */
	long StatusAlarm_Switch = 0;
	long StatusAlarm_MotionDetection = 0;
	long StatusAlarm_Vox = 0;
	long StatusAlarm_PowerDetection = 0;
	long StatusAlarm_CamMoveDetection = 0;
	long StatusAlarm_SDCDetection = 0;
	long StatusAlarm_SDCFULL = 0;
	
	/**
	 * Alarm words for email and phone as last parsed from the 1283 reply. getTotalcommand rebuilds
	 * only the selected one, so the other is sent back unchanged in 1284.
	 */
	int total_email_command =0;
	int total_phone_command =0;
	public String strEmailAddress = "";
	private DeviceInfo mDevice;
	/**
	 * Only ever appended to, in getCheckData; the trigger click handlers index it by row position.
	 */
	private List<Integer> mListPairInt = new ArrayList<Integer>();
	int checkNum = 0;
	/**
	 * select_item is the "item" extra: 0 picks the email word and page, 1 the phone word and page.
	 * intIndex ends as the matched camera's index in CameraList, and getCheckData reads
	 * ModuleNameList at that same index.
	 */
	int select_item=-1;
	int intIndex=-1;
	
	private MyListView mEmailSwitchLV ,mEmailAddressLV ,mEmailCheckLV ,mPhoneSwitchLV ,mPhoneCheckLV;
	private ProgressDialog connectCamDialog;
	/**
	 * Set only by the 30 s timeout message; the dialog's onDismiss reads it to choose between
	 * building the page and showing the reconnect alert.
	 */
	private boolean connectTimeout = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// For the timeout message the bundle is empty and data is null; only the IO-control
			// cases read data.
			byte[] data = bundle.getByteArray("data");
			switch (msg.what)
			{
			case HANDLE_DIALOG_DISMISS:
				connectTimeout = true;
				if(connectCamDialog != null)
					connectCamDialog.dismiss();				
				break;
			case 1283:
				
				byte[] byteAlarm_Email = new byte[4];
				byte[] byteAlarm_Phone = new byte[4];
				// Reply 1283 layout: bytes 0–3 are the email word, bytes 4–7 the phone word, bytes
				// 8–72 the address text, so data must hold at least 73 bytes or arraycopy throws.
				byte[] byteEmail = new byte[65];
				
				System.arraycopy(data, 0,byteAlarm_Email, 0, byteAlarm_Email.length);
				System.arraycopy(data, 4, byteAlarm_Phone, 0, byteAlarm_Phone.length);
				System.arraycopy(data, 8, byteEmail, 0, byteEmail.length);
				
				total_email_command =ByteTranform.byteAryToInt(byteAlarm_Email, 0);	
				total_phone_command =ByteTranform.byteAryToInt(byteAlarm_Phone, 0);
				Log.d(TAG,"byteAlarm_Email :"+	total_email_command);
				Log.d(TAG,"byteAlarm_Phone :"+	total_phone_command);
				email_address = ByteTranform.getString(byteEmail).trim();
				Log.d(TAG,	"Email :"+ email_address);
				
				// Only the word for the page being shown is turned into flags; the other word is
				// kept just as an int in total_*_command.
				BitArray bitArray = null;
				if(select_item ==0)
				{
					bitArray = new BitArray(byteAlarm_Email);
				}
				else if(select_item ==1)
				{
					bitArray = new BitArray(byteAlarm_Phone);
				}
				
				// Each set index i of the BitArray calls initUI(i); indexes 1 to 7 set a flag. For
				// example, set indexes 7 and 6 turn on the switch and motion detection.
				for(int i = 0; i < bitArray.getSize(); i++){
					if(bitArray.get(i))	{
							Log.d(TAG,"byteAlarm :"+i+ " : true");
							initUI(i);
					}
				}				
				// Dismissing here fires onDismiss, which builds the page because connectTimeout is
				// still false.
				if(connectCamDialog != null)
					connectCamDialog.dismiss();
				break;
			case 1285:

				// The first 4 bytes of reply 1285 are the save status; only status 1 leads to
				// navigation or an alert.
				int status = ByteTranform.byteAryToInt(data, 0);
				Log.d(TAG,	"status ="+ 	 status);
				Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);
				if(status == 1)
				{
                	// With notification off, the page closes at once. With it on and at least one
                	// trigger flag set, it refreshes with code 42 and closes. With it on and no
                	// trigger chosen, it refreshes but stays and shows an alert.
                	if(StatusAlarm_Switch == 0) 
                	{
                		TabGroupActivity parentActivity = (TabGroupActivity)getParent();
            			parentActivity.goBack();
                	} 
					else if (StatusAlarm_MotionDetection == 0x40000000 || StatusAlarm_Vox == 0x20000000 ||StatusAlarm_SDCDetection == 0x04000000
							|| StatusAlarm_SDCFULL == 0x02000000 || StatusAlarm_PowerDetection == 0x10000000
							|| StatusAlarm_CamMoveDetection == 0x08000000)
                	{
    					Util.getActivityByName("MainFrameworkActivity").onRefresh(42, null);
						TabGroupActivity parentActivity = (TabGroupActivity)getParent();
            			parentActivity.goBack();
                	}
                	else
                	{
    					Util.getActivityByName("MainFrameworkActivity").onRefresh(42, null);
    					MainFrameworkActivity.showAlert(WarningNotifyNextPageActivity.this.getParent(), getText(R.string.dialog_Set_Alarm), getText(R.string.optExit));
                	}
				}
				break;
				default:
					break;
			}
			
			
			// Message types that match no case fall through to the default handling.
			super.handleMessage(msg);
		}
	};
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.addActivity(this); 
    	mItemData = new ArrayList<Map<String, String>>();
    	Bundle bundle = this.getIntent().getExtras();
    	// Missing extras would make getExtras() null here; this page expects item, dev_uid,
    	// view_acc and view_pwd.
    	select_item = bundle.getInt("item");
        mDevUID = bundle.getString("dev_uid");
        mAcc = bundle.getString("view_acc");
    	mPwd = bundle.getString("view_pwd"); 
    	
    	// intIndex starts at -1 and is raised before each compare, so on a match it equals the
    	// camera's list position. With no match, mCamera stays null and intIndex ends at size - 1.
    	for (MyCamera tempCamera : CameraListActivity.CameraList) {
    		intIndex ++;
    		if (mDevUID.equalsIgnoreCase(tempCamera.getUID())) {
    			mCamera = tempCamera;	
    			mCamera.registerIOTCListener(this);
    			break;
    		}
    	}
    	
    	// mDevice is used without a null check on the next step, so the UID must also appear in
    	// DeviceList.
    	for (DeviceInfo DevInfo : CameraListActivity.DeviceList) {
    		if (mDevUID.equalsIgnoreCase(DevInfo.UID)) {
    			mDevice = DevInfo;
    			break;
    		}
    	}

    	if(!mDevice.Online) {
    		this.showAlert(this.getText(R.string.dialog_reconnect_msg));			
    	}else if (mCamera != null) {
    		Log.d(TAG,"mCamera......."+ mCamera.getName());
    		// Request 1282 asks for the alarm page data; the camera answers with 1283.
    		mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1282, AVIOCTRLDEFs.SMsgAVIoctrlAlarmPageInfo.parseContent());
    		Message msg = new Message();
    		msg.what = HANDLE_DIALOG_DISMISS;			
    		// A 30000 ms timeout. It is not removed when the reply arrives first, but by then
    		// connectCamDialog is null, so it only sets connectTimeout.
    		handler.sendMessageDelayed(msg, 30000);
    			showConnectCamDialog();
    	}
    }
    public void showConnectCamDialog() {
		final TabGroupActivity parentActivity = (TabGroupActivity)this.getParent();
		// The dialogs attach to the parent TabGroupActivity's context, because this activity runs
		// inside a tab group.
		connectCamDialog = new ProgressDialog(this.getParent());
		connectCamDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		connectCamDialog.setMessage(getString(R.string.roading_camera_information));
		connectCamDialog.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				parentActivity.goBack();
			}
			
		});
		// Every way the dialog closes passes through here: the reply, the timeout, or the cancel
		// button.
		connectCamDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(!connectTimeout)
				{
					if(select_item ==0)
						setupViewEmailWarningComponent();
					else if (select_item ==1)
						setupViewPhoneWarningComponent();
				}
				else
					WarningNotifyNextPageActivity.this.showAlert(WarningNotifyNextPageActivity.this.getText(R.string.dialog_reconnect_msg));
				// Cleared so a later timeout message does not try to dismiss this dialog again.
				connectCamDialog = null;
			}
			
		});
		// The back key cannot close the dialog, so only the three paths above end it.
		connectCamDialog.setCancelable(false);
		connectCamDialog.show();
    }
	/**
	 * Used when the device is offline or the load timed out. OK disconnects the camera, sends
	 * refresh codes 5 and 16 (with the UID) to the named activities, and goes back three tab
	 * pages.
	 */
	public void showAlert(CharSequence message) { 
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this.getParent());
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(R.string.ok, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (mCamera != null)
						mCamera.disconnect();
					Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("dev_uid", mDevUID);
					
					Util.getActivityByName("CameraListActivity").onRefresh(16, map);
					
					Util.getActivityByName("SettingListActivity").onRefresh(16, map);
					TabGroupActivity parentActivity = (TabGroupActivity)WarningNotifyNextPageActivity.this.getParent();
					parentActivity.goBack();
					parentActivity.goBack();
					parentActivity.goBack();
				}
			}
		).show();		
	}
    public void getTotalcommand()
    {
		// The flags sit on separate bits, so their sum equals their bitwise OR. Example: switch
		// -2147483648 plus motion 1073741824 gives -1073741824, and intValue yields 0xC0000000.
		Long total =new Long( this.StatusAlarm_Switch + 
		this.StatusAlarm_MotionDetection +
		this.StatusAlarm_Vox +
		this.StatusAlarm_PowerDetection + 
		this.StatusAlarm_CamMoveDetection +
		this.StatusAlarm_SDCDetection +
		this.StatusAlarm_SDCFULL);
		if(select_item ==0)
			total_email_command=total.intValue();
		else if(select_item ==1)
			total_phone_command=total.intValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops IO-control callbacks from reaching this activity once it is gone.
        if (mCamera != null)
        	mCamera.unregisterIOTCListener(this);
    }
    // Email alert page: notice switch, trigger list and address field
    public void setupViewEmailWarningComponent() {
    	
    	// Replaces the content view that was empty while loading; the three lists below all come
    	// from this layout.
    	setContentView(R.layout.settinglistlayout3);
    	
    	mEmailSwitchLV = (MyListView)findViewById(R.id.listviewitem3_1);
        MySwitchAdapter mSwitchAdapter = new MySwitchAdapter(
        		this, getSwitchEmailData());
        mEmailSwitchLV.setAdapter(mSwitchAdapter);
        // This listener uses mEmailAddressLV and mEmailCheckLV, which are assigned further down in
        // this method; both are set before any click can arrive.
        mEmailSwitchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			MySwitchAdapter.ViewSwitchHolder holder = (MySwitchAdapter.ViewSwitchHolder) view.getTag();
			holder.mSwitch.toggle();
			// getIsSelected is a static map keyed by row position, which the adapter reads to draw
			// the switch state.
			MySwitchAdapter.getIsSelected().put(position, holder.mSwitch.isChecked());
			Log.d(TAG, " checked:"+ holder.mSwitch.isChecked());
			if(holder.mSwitch.isChecked())
			{
				StatusAlarm_Switch = 0x80000000;
				mEmailAddressLV.setVisibility(View.VISIBLE);
				mEmailCheckLV.setVisibility(View.VISIBLE);
			}
			else
			{		
				StatusAlarm_Switch = 0;
				mEmailAddressLV.setVisibility(View.GONE);
				mEmailCheckLV.setVisibility(View.GONE);
			}
			mSwitchAdapter.notifyDataSetChanged();
			}
		});
        MyListView.setListViewHeightBasedOnChildren(mEmailSwitchLV);
        
     
        mEmailCheckLV = (MyListView)findViewById(R.id.listviewitem3_2);
        // getCheckData also appends each row's trigger id to mListPairInt, in row order, so a row
        // position later maps to its id.
        mItemData = getCheckData();
        MyMultiChoiceAdapter mChoiceAdapter = new MyMultiChoiceAdapter(WarningNotifyNextPageActivity.this, mItemData);
        mEmailCheckLV.setAdapter(mChoiceAdapter);

        // The starting visibility follows the switch flag loaded from reply 1283.
        if(StatusAlarm_Switch != 0)
        	mEmailCheckLV.setVisibility(View.VISIBLE);
        else
        	mEmailCheckLV.setVisibility(View.GONE);
        
        mEmailCheckLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			MyMultiChoiceAdapter.ViewHolder holder = (MyMultiChoiceAdapter.ViewHolder) view.getTag();
			holder.cb.toggle();
			MyMultiChoiceAdapter.getIsSelected().put(position, holder.cb.isChecked());
			Log.d(TAG, "position ="+position+ ", checked:"+ holder.cb.isChecked());
			// The row position goes through mListPairInt. For a module other than 0106V1 or
			// 0107V1, the rows are ids 0, 1, 4 and 5, so row 2 toggles SD-card detection.
			switch (mListPairInt.get(position)) {
			case 0:
				if(holder.cb.isChecked()) {
					StatusAlarm_MotionDetection = 0x40000000;
				} else {
					StatusAlarm_MotionDetection = 0;
				}
				break;
			case 1:
				if(holder.cb.isChecked())
				{
					StatusAlarm_Vox = 0x20000000;
				}
				else
				{
					StatusAlarm_Vox = 0;
				}
				break;
			case 2:
				if(holder.cb.isChecked()) {
					StatusAlarm_PowerDetection = 0x10000000;
				} else {
					StatusAlarm_PowerDetection = 0;
				}
				break;
			case 3:
				if(holder.cb.isChecked()) {
					StatusAlarm_CamMoveDetection = 0x08000000;
				} else {
					StatusAlarm_CamMoveDetection = 0;
				}
				break;
			case 4:
				if(holder.cb.isChecked()) {
					StatusAlarm_SDCDetection = 0x04000000;
				} else {
					StatusAlarm_SDCDetection = 0;
				}
				break;
			case 5:
				if(holder.cb.isChecked())
				{
					StatusAlarm_SDCFULL = 0x02000000;
				}
				else
				{
					StatusAlarm_SDCFULL = 0;
				}
				break;
			default:
				break;
			}
			mChoiceAdapter.notifyDataSetChanged();
			}
		});
        MyListView.setListViewHeightBasedOnChildren(mEmailCheckLV);        
                
        mEmailAddressLV = (MyListView)findViewById(R.id.listviewitem3_3);
        // The address row's text is read from and written to email_address, not to the map data.
        MyEditTextAdapter mEditTextAdapter = new MyEditTextAdapter(this, getEmailData());
        mEmailAddressLV.setAdapter(mEditTextAdapter);
        // Like the trigger rows, the address shows only while notification is on.
        if(StatusAlarm_Switch == 0)
        	mEmailAddressLV.setVisibility(View.GONE);
        MyListView.setListViewHeightBasedOnChildren(mEmailAddressLV);
    }    
    
    // Phone alert page: notification switch and trigger list
    public void setupViewPhoneWarningComponent() {
    	// The phone layout has only the switch and trigger lists; there is no address row.
    	setContentView(R.layout.settinglistlayout2);
    	
        mPhoneSwitchLV = (MyListView) findViewById(R.id.listviewitem2_1);
        // The choice adapter is created before the switch list, so mListPairInt is filled before
        // any trigger click.
        MyMultiChoiceAdapter mChoiceAdapter = new MyMultiChoiceAdapter(
        		WarningNotifyNextPageActivity.this, getCheckData());
        MySwitchAdapter mSwitchAdapter = new MySwitchAdapter(
        		WarningNotifyNextPageActivity.this, getSwitchPhoneData());
        mPhoneSwitchLV.setAdapter(mSwitchAdapter);
        mPhoneSwitchLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			MySwitchAdapter.ViewSwitchHolder holder = (MySwitchAdapter.ViewSwitchHolder) view.getTag();
			holder.mSwitch.toggle();
			MySwitchAdapter.getIsSelected().put(position, holder.mSwitch.isChecked());
			Log.d(TAG, " checked:"+ holder.mSwitch.isChecked());
			if(holder.mSwitch.isChecked())
			{
				StatusAlarm_Switch = 0x80000000;
				// Only the trigger list depends on the switch here.
				mPhoneCheckLV.setVisibility(View.VISIBLE);
			}
			else
			{
				StatusAlarm_Switch = 0;
				mPhoneCheckLV.setVisibility(View.GONE);
			}
			mSwitchAdapter.notifyDataSetChanged();
			}
		});
        MyListView.setListViewHeightBasedOnChildren(mPhoneSwitchLV);
        
     
        mPhoneCheckLV = (MyListView) findViewById(R.id.listviewitem2_2);
        mPhoneCheckLV.setAdapter(mChoiceAdapter);
        if(StatusAlarm_Switch != 0)
        	mPhoneCheckLV.setVisibility(View.VISIBLE);
        else
        	mPhoneCheckLV.setVisibility(View.GONE);
        
        mPhoneCheckLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			MyMultiChoiceAdapter.ViewHolder holder = (MyMultiChoiceAdapter.ViewHolder) view.getTag();
			holder.cb.toggle();
			MyMultiChoiceAdapter.getIsSelected().put(position, holder.cb.isChecked());
			Log.d(TAG, "position ="+position+ ", checked:"+ holder.cb.isChecked());
			// Same id mapping and flag bits as on the email page.
			switch (mListPairInt.get(position)) {
			case 0:
				if(holder.cb.isChecked()) {
					StatusAlarm_MotionDetection = 0x40000000;
				} else {
					StatusAlarm_MotionDetection = 0;
				}
				break;
			case 1:
				if(holder.cb.isChecked())
				{
					StatusAlarm_Vox = 0x20000000;
				}
				else
				{
					StatusAlarm_Vox = 0;
				}
				break;
			case 2:
				if(holder.cb.isChecked()) {
					StatusAlarm_PowerDetection = 0x10000000;
				} else {
					StatusAlarm_PowerDetection = 0;
				}
				break;
			case 3:
				if(holder.cb.isChecked()) {
					StatusAlarm_CamMoveDetection = 0x08000000;
				} else {
					StatusAlarm_CamMoveDetection = 0;
				}
				break;
			case 4:
				if(holder.cb.isChecked()) {
					StatusAlarm_SDCDetection = 0x04000000;
				} else {
					StatusAlarm_SDCDetection = 0;
				}
				break;
			case 5:
				if(holder.cb.isChecked())
				{
					StatusAlarm_SDCFULL = 0x02000000;
				}
				else
				{
					StatusAlarm_SDCFULL = 0;
				}
				break;
			default:
				break;
			}
			}
		});
        MyListView.setListViewHeightBasedOnChildren(mPhoneCheckLV);
    }
    
    private ArrayList<Map<String, String>> getEmailData() {
        // One row: the label, plus the current address under "email".
        ArrayList<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("text", getString(R.string.email_title));
        map.put("email", email_address);
        mylist.add(map);
        return mylist;

    }
    
    // mListPairInt maps each list row to its fixed trigger id (0..5)
    private ArrayList<Map<String, String>> getCheckData(){

    	// Each row's "content" is "true" or "false" from the matching flag, which lets the adapter
    	// show the check state loaded from the camera.
    	ArrayList<Map<String, String>> mylist = new ArrayList<Map<String, String>>();

    	// Relies on ModuleNameList being in step with CameraList, since intIndex came from
    	// CameraList.
    	String ModuleName =CameraListActivity.ModuleNameList.get(intIndex);
        
        mListPairInt.add(0);
        Map<String, String> motionMap = new HashMap<String, String>();
        motionMap.put("text", getString(R.string.motion_detection_trigger));
        motionMap.put("content", "false");
        if(StatusAlarm_MotionDetection == 0x40000000)
        	motionMap.put("content", "true");
        mylist.add(motionMap);
        

        mListPairInt.add(1);
        Map<String, String> soundMap = new HashMap<String, String>();
        soundMap.put("text", getString(R.string.sound_detection_trigger));
        soundMap.put("content", "false");
        if(StatusAlarm_Vox == 0x20000000)
        	soundMap.put("content", "true");
        mylist.add(soundMap);
        

        // The power row appears only for module 0107V1, and the camera-move row for 0106V1 or
        // 0107V1. Other modules get four rows.
        if((ModuleName.equals("0107V1")))
        {
	        mListPairInt.add(2);
	        Map<String, String> powerMap = new HashMap<String, String>();
	        powerMap.put("text",  getString(R.string.power_detection_trigger));
	        powerMap.put("content", "false");
	        if(StatusAlarm_PowerDetection == 0x10000000)
	        	powerMap.put("content", "true");
	        mylist.add(powerMap);

	        
        }
        if ((ModuleName.equals("0106V1")|| ModuleName.equals("0107V1")))
        {
	        mListPairInt.add(3);
	        Map<String, String> camMoveMap = new HashMap<String, String>();
	        camMoveMap.put("text", getString(R.string.cameramove_detection_trigger));
	        camMoveMap.put("content", "false");
	        if(StatusAlarm_CamMoveDetection == 0x08000000)
	        	camMoveMap.put("content", "true");
	        mylist.add(camMoveMap);
	        
        }
        mListPairInt.add(4);
        Map<String, String> sdRemoveMap = new HashMap<String, String>();
        sdRemoveMap.put("text", getString(R.string.sdremove_detection_trigger));
        sdRemoveMap.put("content", "false");
        if(StatusAlarm_SDCDetection == 0x04000000)
        	sdRemoveMap.put("content", "true");
        mylist.add(sdRemoveMap);
        
        mListPairInt.add(5);
        Map<String, String> sdFullMap = new HashMap<String, String>();
        sdFullMap.put("text", getString(R.string.sdfull_detection_trigger));
        sdFullMap.put("content", "false");
        if(StatusAlarm_SDCFULL == 0x02000000)
        	sdFullMap.put("content", "true");
        mylist.add(sdFullMap);
        return mylist;    
    }
    
    private ArrayList<Map<String, String>> getSwitchEmailData() {
        ArrayList<Map<String, String>> mylist = new ArrayList<Map<String, String>>();

        Map<String, String> map = new HashMap<String, String>();
        map.put("text", getString(R.string.email_snapshot_notice));
        map.put("content", "false");
        // "content" is "true" only when the switch bit loaded from reply 1283 is set.
        if(StatusAlarm_Switch == 0x80000000)
        	map.put("content", "true");
        mylist.add(map);
        return mylist;
    }
    private ArrayList<Map<String, String>> getSwitchPhoneData() {
        ArrayList<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("text", getString(R.string.phone_alert_notification));
        map.put("content", "false");
        // Same switch state as the email page; only the label differs.
        if(StatusAlarm_Switch == 0x80000000)
        	map.put("content", "true");
        mylist.add(map);
        return mylist;
    }
    
	/**
	 * Single-row adapter for the email address. Edits are written straight to email_address, which
	 * the save request sends and a redrawn row shows.
	 */
	public class MyEditTextAdapter extends BaseAdapter {
	        private LayoutInflater mInflater = null;
	        public ArrayList<HashMap<String, String>> mData;
	        
	        public MyEditTextAdapter(Context context, List<?> data) {
	              // The unchecked cast works because getEmailData builds HashMap rows and generics
	              // are erased at run time.
	              mData = (ArrayList<HashMap<String, String>>) data;
	              mInflater = LayoutInflater.from(context);
	        }
	        public int getCount() {
	            return mData.size();
	        }

	        public Object getItem(int position) {
	            return null;
	        }

	        public long getItemId(int position) {
	            return 0;
	        }

	        public View getView(final int position, View convertView, ViewGroup parent) {
	        	final ViewEditHolder holder;
	              if (convertView == null) {
	            	  holder = new ViewEditHolder();
	            	  convertView = mInflater.inflate(R.layout.list_itemedit, null);
	            	  holder.tv = (TextView) convertView.findViewById(R.id.list_item_edittxt);
	            	  holder.et = (EditText) convertView.findViewById(R.id.list_item_editcontent);
	            	  holder.et.setHint(R.string.email_address_tip);
	            	  // Limits typed input to D_MaxInput_EmailTo characters.
	            	  holder.et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(InputStringLenDef.D_MaxInput_EmailTo)});
	            	  // One watcher per row view, added when the view is made. It writes the whole
	            	  // current text to email_address.
	            	  holder.et.addTextChangedListener(new TextWatcher(){

						// This runs on every edit, including the setText in getView, which writes
						// the same value back.
						public void afterTextChanged(Editable s) {
							email_address=s.toString();
							Log.d(TAG, " email_address = "+ email_address);

						}

						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
					
						}

						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							
						}
	            	  
	            	  });
	                  convertView.setTag(holder);
	              } else {
	                  holder = (ViewEditHolder) convertView.getTag();
	              }
	              // Reused views keep their watcher; only the label and text are refreshed.
	              holder.tv.setText(mData.get(position).get("text"));
	              // The shown text always comes from email_address, so a redrawn row keeps what
	              // the user typed.
	              holder.et.setText(email_address);
	              return convertView;
	        }
	      public class ViewEditHolder {
	            public TextView tv;
	            public EditText et;
	      }
	    }
	
	@Override
	public void onRefresh(int page, HashMap<String, Object> map) {
		// Only page 1 triggers a save; other codes are ignored.
		switch(page){
		case 1:

			// Must run first so the selected channel's word reflects the current switches and
			// checkboxes.
			getTotalcommand();
        	if(mCamera!= null)
        		{	
        			Log.d(TAG, " total_email_command ="+ 	total_email_command);
        			Log.d(TAG, " total_phone_command = "+ 	total_phone_command);
        			Log.d(TAG, " email_address = "+ 	email_address);
        			// Request 1284 sends both words and the address; the camera answers with 1285,
        			// which the handler handles.
        			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1284, AVIOCTRLDEFs.SMsgAVIoctrlSendAlarmPageData.parseContent(total_email_command,total_phone_command,email_address));
        		}
        	break;
		}
	}

	@Override
	public void receiveFrameNull() {

	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp, int intAudioIndex) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int liveViewCnt, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		// Replies from other cameras sharing the listener are ignored; each reply is posted to the
		// handler, with its message type as what.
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

	// Maps a set bit of the alarm word to its status flag
	public void initUI(int position) {
		
		// The index is offset by 24: index 1 maps to 25 (SD-card full), and so on up to index 7,
		// which maps to 31 (switch). Index 0 and indexes above 7 match no case and change nothing.
		switch (position+24) {
		case 25:
			StatusAlarm_SDCFULL = 0x02000000;
			break;
		case 26:
			StatusAlarm_SDCDetection = 0x04000000;
			break;
		case 27:
			StatusAlarm_CamMoveDetection = 0x08000000;
			break;
		case 28:
			StatusAlarm_PowerDetection = 0x10000000;
			break;
		case 29:
			StatusAlarm_Vox = 0x20000000;
			break;
		case 30:
			StatusAlarm_MotionDetection = 0x40000000;
			break;
		case 31:
			StatusAlarm_Switch = 0x80000000;
			break;

		}
	}	
}
