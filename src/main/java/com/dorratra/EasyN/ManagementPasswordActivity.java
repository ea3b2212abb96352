/*
 * Lets the user read and change a camera's manager name, manager password and view password.
 * onCreate finds the device and camera in the shared lists from CameraListActivity, registers for
 * camera callbacks, sends request 1294 and shows a progress dialog with a 30 s timeout. Camera
 * replies go from receiveIOCtrlData to the handler, where 1295 fills the three credential fields
 * and closes the dialog; the dialog's dismiss listener then builds the two lists. Edits only
 * change the fields until onRefresh page 1 checks them and sends 1296. On reply 1297 the handler
 * saves the view password, reconnects the camera and leaves the screen.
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
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.ByteTranform;
import com.dorratra.utils.InputStringLenDef;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ManagementPasswordActivity extends Activity implements Task, IRegisterIOTCListener{
	protected static final String TAG = "ManagementPasswordActivity";
	private MyListView mManagerLV;
	private MyListView mViewPasswordLV;
	private MyMultiTextInputAdapter managerAdapter;
	private MyMultiTextInputManagementAdapter viewPasswordAdapter;

	private DeviceInfo mDevice = null;
	private MyCamera mCamera = null;
	private String mDevUID;
	private String mDevUUID;
	private String mAcc;
	private String mPwd;
	private String mDevNickName;
	private String mConnStatus;
	private long mDbId;
	/**
	 * Set to 3 in onCreate and only used as the notification value written to the database in the
	 * 1297 branch.
	 */
	private int mEvent_notification;
	private int mSelectedChannel; 
	/**
	 * Local message codes share the handler's what values with the camera message types (1295,
	 * 1297), so they must not equal any of those.
	 */
	private static final int HANDLE_DIALOG_DISMISS = 0;
	private static final int SHOW_INPUT_METHOD_MANAGER = 1;
	
	private ProgressDialog connectCamDialog;
	
	/**
	 * Null until the 1295 reply sets them. The edit dialogs call equals on them, and onRefresh
	 * calls length on them.
	 */
	protected String  SuperUserName;
	protected String  SuperUserPassword;
	protected String  ViewPassword;
    /**
     * EditText of whichever edit dialog was opened last. The OK handlers and
     * SHOW_INPUT_METHOD_MANAGER read this shared field, not a local.
     */
    private EditText diaInput=null;
    /**
     * Set only by the 30 s timeout message. The progress dialog's dismiss listener reads it to
     * choose between building the lists and showing the reconnect alert.
     */
    protected boolean connectTimeout;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras();
		
		this.mDbId = bundle.getLong("db_id");
		this.mDevUID = bundle.getString("dev_uid");
		this.mDevUUID = bundle.getString("dev_uuid");
		this.mAcc = bundle.getString("view_acc");
		this.mPwd = bundle.getString("view_pwd");
		this.mConnStatus = bundle.getString("conn_status");
		this.mDevNickName = bundle.getString("dev_nickname");
		this.mSelectedChannel = bundle.getInt("camera_channel");
        mEvent_notification = 3;
        
        Util.addActivity(this);
        
        // A device must match both UUID and UID, ignoring case, but a camera is matched by UID
        // alone.
        for (DeviceInfo dev : CameraListActivity.DeviceList) {  
            if(mDevUUID.equalsIgnoreCase(dev.UUID) && mDevUID.equalsIgnoreCase(dev.UID)){
            	mDevice = dev;
            	break;
            }
        }
        
        // Registering here pairs with the unregister in onDestroy, which skips it when no camera
        // was found.
        for (MyCamera cam : CameraListActivity.CameraList) {  
        	if(mDevUID.equalsIgnoreCase(cam.getUID())){
        		this.mCamera = cam;
            	this.mCamera.registerIOTCListener(this);
            	break;
        	}
        } 
        
        // When the device is offline no request is sent; the reconnect alert's OK disconnects and
        // leaves the screen.
        if(mDevice.Online == false){
        	this.showAlert(ManagementPasswordActivity.this.getText(R.string.dialog_reconnect_msg));
        }
        else if(mCamera != null ){
        	Log.d(TAG, "mCamera......."+mCamera.getName());
      		// Asks for the login page info; the answer arrives as message type 1295 through
      		// receiveIOCtrlData.
      		mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1294, AVIOCTRLDEFs.SMsgAVIoctrlLoginPageInfo.parseContent());
      		Message msg = new Message();
    		msg.what = HANDLE_DIALOG_DISMISS;
    		// If no 1295 reply has closed the dialog within 30 s, HANDLE_DIALOG_DISMISS sets
    		// connectTimeout and dismisses it, so the dismiss listener shows the reconnect alert
    		// instead of the lists.
    		handler.sendMessageDelayed(msg, 30*1000);
      		showConnectCamDialog();
      	}
	}
	
	protected void onResume() {
		super.onResume();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.management_password));
		// Page 33 with a title entry is how this screen's title reaches MainFrameworkActivity.
		Util.getActivityByName("MainFrameworkActivity").onRefresh(33, map);
	}
	
	
	/**
	 * Built on the parent activity because this activity is hosted in a TabGroupActivity. Since
	 * setCancelable(false) is set, back does not close it; the cancel button, the 1295 reply and
	 * the timeout do.
	 */
	public void showConnectCamDialog(){
		final TabGroupActivity parentActivity = (TabGroupActivity)getParent();

		this.connectCamDialog = new ProgressDialog(getParent());
		this.connectCamDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.connectCamDialog.setMessage(getString(R.string.roading_camera_information));
		this.connectCamDialog.setButton(getText(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				parentActivity.goBack();
			}
		});
		this.connectCamDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {

				if(connectTimeout == false){

					setupViewComponent();
				}
				else{// time out
					showAlert(ManagementPasswordActivity.this.getText(R.string.dialog_reconnect_msg));
				}

				// Cleared so later handler messages, such as the still-queued timeout, skip the
				// dismiss call.
				connectCamDialog = null;
			}
		});
		this.connectCamDialog.setCancelable(false);
		this.connectCamDialog.show();
	}
	/**
	 * OK disconnects the camera, refreshes MainFrameworkActivity (page 5) and both lists (page 16
	 * with this UID), then calls goBack twice to leave this screen and the one beneath it.
	 */
	public void showAlert(CharSequence msg){
		
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ManagementPasswordActivity.this.getParent());
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(msg);
		dlgBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mCamera!=null)
					mCamera.disconnect();
				Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("dev_uid", mDevUID);
				Util.getActivityByName("CameraListActivity").onRefresh(16, map);
				Util.getActivityByName("SettingListActivity").onRefresh(16, map);
				
				TabGroupActivity parentActivity = (TabGroupActivity)ManagementPasswordActivity.this.getParent();
				parentActivity.goBack();
				parentActivity.goBack();
			}
		}).show();
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
	}
	
	/**
	 * Rows show the current credential fields, so this has to run after the 1295 reply has filled
	 * them.
	 */
	public void setupViewComponent() {
		setContentView(R.layout.settinglistlayout2_3);
		mManagerLV = (MyListView) findViewById(R.id.listviewitem2_1);
	
        managerAdapter = new MyMultiTextInputAdapter(this, getManagerData());
		mManagerLV.setAdapter(managerAdapter);
		mManagerLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if(position == 0){
				    showManagerNameDialog();
				}
				
				else if(position == 1){
				    showManagerPasswordDialog();
				}		
			}	
		});
		MyListView.setListViewHeightBasedOnChildren(mManagerLV);
		
	
		mViewPasswordLV = (MyListView) findViewById(R.id.listviewitem2_2);
	
        viewPasswordAdapter = new MyMultiTextInputManagementAdapter(this, getViewPasswordData());
		mViewPasswordLV.setAdapter(viewPasswordAdapter);
		mViewPasswordLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(position == 0){
					showViewPasswordDialog();
				}

			}
		});
		MyListView.setListViewHeightBasedOnChildren(mViewPasswordLV);
	}
		
	
    /**
     * Row order here must match the positions used by showManagerNameDialog (0) and
     * showManagerPasswordDialog (1).
     */
    private ArrayList<Map<String, String>> getManagerData() {
        ArrayList<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
    
        Map<String, String> map = new HashMap<String, String>();
        map.put("text", getString(R.string.manager_name));
        map.put("text2", SuperUserName);
        mylist.add(map);
        
        map = new HashMap<String, String>();
        map.put("text", getString(R.string.manager_password));
        map.put("text2", SuperUserPassword);
        mylist.add(map); 
 
        return mylist;
    }
   
    private ArrayList<Map<String, String>> getViewPasswordData() {
        ArrayList<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
    
        Map<String, String> map = new HashMap<String, String>();
        map.put("text", getString(R.string.view_password));
        map.put("text2", ViewPassword);
        mylist.add(map);
 
        return mylist;
    } 
    
	/**
	 * Changes only SuperUserName and its row. Nothing goes to the camera until onRefresh page 1
	 * sends all three values.
	 */
	private void showManagerNameDialog()
	{
        AlertDialog.Builder custom_dia = new AlertDialog.Builder(ManagementPasswordActivity.this.getParent());
        LayoutInflater factory = LayoutInflater.from(this);
        final View viewDia = factory.inflate(R.layout.modify_dialog_en, null);
        custom_dia.setTitle(getString(R.string.manager_name));
        custom_dia.setView(viewDia);
        diaInput = null;
        diaInput = (EditText) viewDia
                .findViewById(R.id.etnpushmessage);
        // The filter caps typing at D_MaxInput_SuperUserName; onRefresh separately rejects names
        // shorter than 2 or longer than 20 characters.
        diaInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(InputStringLenDef.D_MaxInput_SuperUserName)});
 
        if(!SuperUserName.equals(""))
        {
            diaInput.setText(SuperUserName);
        }       
        diaInput.setHint("Name");
        // The keyboard request is posted through the handler with zero delay, so it runs after
        // this focus callback returns, on the next message loop pass.
        diaInput.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Message msg = new Message();
	                msg.what = SHOW_INPUT_METHOD_MANAGER;
	                handler.sendMessageDelayed(msg, 0);
				}
			}
		});
        custom_dia.setPositiveButton(ManagementPasswordActivity.this
        .getText(R.string.ok),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface arg0, int arg1) {
            	  String message;
            	  message = diaInput.getText().toString(); 
            	  
            	  // No length check here; the 2 to 20 character rule is applied only when
            	  // onRefresh page 1 runs.
            	  SuperUserName = message;
              	  managerAdapter.setText(0,message);//setText 0 => position
            	  managerAdapter.notifyDataSetChanged();   //REFRESH !!
              }
            });
        custom_dia.setNegativeButton(ManagementPasswordActivity.this
            .getText(R.string.cancel),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
            } ); 
        custom_dia.create().show();
	}
	
	/**
	 * Same flow as the name dialog, but this one sets no focus listener, so it does not post a
	 * keyboard request.
	 */
	private void showManagerPasswordDialog()
	{
        AlertDialog.Builder custom_dia = new AlertDialog.Builder(ManagementPasswordActivity.this.getParent());
        LayoutInflater factory = LayoutInflater.from(this);
        final View viewDia = factory.inflate(R.layout.modify_dialog, null);
        custom_dia.setTitle(getString(R.string.manager_password));
        custom_dia.setView(viewDia);
        diaInput = null;
        diaInput = (EditText) viewDia
                .findViewById(R.id.etnpushmessage);
        // The same D_MaxInput_SuperUserPwd cap is reused for the view password dialog.
        diaInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(InputStringLenDef.D_MaxInput_SuperUserPwd)});
 
        if(!SuperUserPassword.equals(""))
        {
            diaInput.setText(SuperUserPassword);
        }       
        diaInput.setHint("Password");
      
        custom_dia.setPositiveButton(ManagementPasswordActivity.this
        .getText(R.string.ok),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface arg0, int arg1) {
            	  String message;
            	  message = diaInput.getText().toString(); 
            	  
            	  SuperUserPassword = message;
              	  managerAdapter.setText(1,message);//setText 1 => position
            	  managerAdapter.notifyDataSetChanged();   //REFRESH !!
              }
            });
        custom_dia.setNegativeButton(ManagementPasswordActivity.this
            .getText(R.string.cancel),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
            } ); 
        custom_dia.create().show();
	}
	
	/**
	 * Unlike the other two dialogs, this one rejects short input before touching the field or the
	 * row.
	 */
	private void showViewPasswordDialog()
	{
		Log.i(TAG,"//Robin---showDialog3 entry");
        AlertDialog.Builder custom_dia = new AlertDialog.Builder(ManagementPasswordActivity.this.getParent());
        LayoutInflater factory = LayoutInflater.from(this);
        final View viewDia = factory.inflate(R.layout.modify_dialog, null);
        custom_dia.setTitle(getString(R.string.view_password));
        custom_dia.setView(viewDia);
        diaInput = null;
        diaInput = (EditText) viewDia
                .findViewById(R.id.etnpushmessage);
        diaInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(InputStringLenDef.D_MaxInput_SuperUserPwd)});
 
        if(!ViewPassword.equals(""))
        {
            diaInput.setText(ViewPassword);
        }       
        diaInput.setHint("Password");
        diaInput.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Message msg = new Message();
	                msg.what = SHOW_INPUT_METHOD_MANAGER;
	                handler.sendMessageDelayed(msg, 0);
				}
			}
		});
             
        custom_dia.setPositiveButton(ManagementPasswordActivity.this
        .getText(R.string.ok),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface arg0, int arg1) {
            	  String message;
            	  message = diaInput.getText().toString(); 
            	  
            	  Log.i(TAG,"//Robin---message.getBytes().length = "+message.getBytes().length);
            	  // Counts bytes in the platform default charset, not characters. For example,
            	  // "abc1234" is 7 bytes and is rejected with the field left unchanged, while
            	  // "abcd1234" is 8 bytes and is stored. A character that encodes to several bytes
            	  // counts more than once.
            	  if(message.getBytes().length < 8)
            	  {
            		  showMsgDialog();
            		  
            	  }
            	  else
            	  {
            		  ViewPassword = message;
            		  viewPasswordAdapter.setText(0,message); 		  //setText 0 => position
            		  viewPasswordAdapter.notifyDataSetChanged();   //REFRESH !!
            	  }
              }
            });
        custom_dia.setNegativeButton(ManagementPasswordActivity.this
            .getText(R.string.cancel),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
            } ); 
        custom_dia.create().show();
	}
		 	
	/**
	 * Created in a field initializer on the activity's thread, so every branch, including camera
	 * replies, runs on that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Null for the two local messages, which carry no bundle data.
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			case HANDLE_DIALOG_DISMISS:
				connectTimeout = true;
				if (connectCamDialog != null)
					connectCamDialog.dismiss();
				break;
			case SHOW_INPUT_METHOD_MANAGER:
				InputMethodManager  imm = (InputMethodManager)ManagementPasswordActivity.this.getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(diaInput, 0);
				Log.i(TAG, "//Robin---imm = "+imm);
    			Log.i(TAG, "//Robin---diaInput = "+diaInput);
				break;
			// The reply packs three 33-byte fields at offsets 0, 33 and 66. trim drops characters
			// up to U+0020, which includes NUL padding, so "admin" followed by zero bytes becomes
			// "admin".
			case 1295:
            // the buf length 99 bytes
            if (data == null || data.length < 99)
            	break;
          
            byte[] byteSuperUserName = new byte[33];
            byte[] byteSuperUserPassword = new byte[33];
            byte[] byteViewPassword = new byte[33];

            System.arraycopy(data, 0, byteSuperUserName, 0, 33);
            System.arraycopy(data, 33, byteSuperUserPassword, 0, 33);
            System.arraycopy(data, 66, byteViewPassword, 0, 33);

            SuperUserName  = ByteTranform.getString(byteSuperUserName).trim();
            SuperUserPassword = ByteTranform.getString(byteSuperUserPassword).trim();
            ViewPassword = ByteTranform.getString(byteViewPassword).trim();
            
            Log.d(TAG,"SuperUserName =" + SuperUserName);
            
            // With connectTimeout still false, this dismiss makes the listener call
            // setupViewComponent.
            if (connectCamDialog != null)
            	connectCamDialog.dismiss();
			break;
			// Reply to the 1296 write from onRefresh. A status other than 0 means the camera kept its
			// old passwords, so nothing is saved; otherwise the stored device record, the in-memory
			// device and the camera password are updated from ViewPassword.
			case 1297:
			{
				// When data is null or shorter than 4 bytes the status check is skipped and the
				// save below still runs.
				if (data != null && data.length >= 4) {
					// The status is the int in the first 4 bytes as decoded by byteAryToInt; only
					// 0 lets the save go ahead.
					int status = ByteTranform.byteAryToInt(data, 0);
					Log.d(TAG, "========= ===== status =" + status);
					if (status != 0) {
						Toast.makeText(getParent(), getText(R.string.dialog_Change_PasswordFail), Toast.LENGTH_LONG).show();
						break;
					}
				}
				DatabaseManager databaseMgr = new DatabaseManager(ManagementPasswordActivity.this);
				// Only the view password comes from this screen; the other stored values are the
				// ones passed in through the intent.
				databaseMgr.updateDeviceInfoByDBID(mDbId, mDevUID, mDevNickName, "","" , mAcc, ViewPassword, mEvent_notification, mSelectedChannel);
				mDevice.NickName = mDevNickName;
				mDevice.UID = mDevUID; 
				mDevice.View_Account = mAcc; 
				mDevice.View_Password = ViewPassword;
				mCamera.setPassword(ViewPassword);
				// Sleeps for 800 ms on the handler's thread before the camera is dropped and
				// reconnected.
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mCamera.disconnect();
			    // Reconnects with the new view password, then asks for device info and supported
			    // streams again.
			    mCamera.connect(mDevUID);
			    mCamera.start(Camera.DEFAULT_AV_CHANNEL,mAcc, ViewPassword);
			    mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
			
				
				Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);
				// The double goBack leaves this screen and the one beneath it, as in showAlert.
				TabGroupActivity parentActivity = (TabGroupActivity)getParent();
				parentActivity.goBack();
				parentActivity.goBack();
				
			}
	        break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, int intAudioIndex) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int liveViewCnt, int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		;
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Compared by reference, so callbacks from any other camera object are dropped.
		if(mCamera!=camera) return;
		
		// The reply is wrapped in a Message whose what is the camera message type, so the handler
		// switch picks the branch by type.
		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);
		
		Message msg = new Message();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);

		handler.sendMessage(msg);	
	}

	@Override
	public void receiveFrameNull() {
		
	}

	/**
	 * Page 1 is the save action. Checks run in order and the first failure shows a warning and
	 * sends nothing. Name length must be 2 to 20; for example, a 1-character name gets the
	 * too-short-or-long alert. The manager password may be at most 20 characters and the view
	 * password at most 15. Only when all pass is 1296 sent, and its reply comes back as 1297.
	 */
	@Override
	public void onRefresh(int page, HashMap<String, Object> data) {
		
		switch(page){
		case 1:
			if(mCamera!=null){
				int  sizeSuperUserName = SuperUserName.length();
				
				if(sizeSuperUserName<2 || sizeSuperUserName>20){
					SettingListActivity.showMessageAlert(ManagementPasswordActivity.this.getParent(), 
														 ManagementPasswordActivity.this.getText(R.string.tips_warning), 
														 ManagementPasswordActivity.this.getText(R.string.tips_mag_name_too_short_or_long), 
														 ManagementPasswordActivity.this.getText(R.string.ok));
				}else if(SuperUserPassword.length()>20){
					SettingListActivity.showMessageAlert(ManagementPasswordActivity.this.getParent(), 
							 ManagementPasswordActivity.this.getText(R.string.tips_warning), 
	 ManagementPasswordActivity.this.getText(R.string.tips_mag_password_too_long), 
		 ManagementPasswordActivity.this.getText(R.string.ok));
				}else if(ViewPassword.length()>15){
					SettingListActivity.showMessageAlert(ManagementPasswordActivity.this.getParent(), 
							 ManagementPasswordActivity.this.getText(R.string.tips_warning), 
	 ManagementPasswordActivity.this.getText(R.string.tips_password_too_long), 
		 ManagementPasswordActivity.this.getText(R.string.ok));
				}
				else{
					mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1296, AVIOCTRLDEFs.SMsgAVIoctrlSendLoginPageData.parseContent(SuperUserName,SuperUserPassword,ViewPassword));
				}
			}
			
		}
		
	}
	/**
	 * Shown when the view password dialog gets fewer than 8 bytes; its only button just closes it.
	 */
	private void showMsgDialog()
	{
        AlertDialog.Builder CustomDia = new AlertDialog.Builder(ManagementPasswordActivity.this.getParent());
        CustomDia.setIcon(android.R.drawable.ic_dialog_alert);
        CustomDia.setTitle(R.string.dialog_Change_CamPW);
        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
					
			}
        };
        CustomDia.setNeutralButton(R.string.optExit, okClick);
        CustomDia.show();		
	}
	
}
