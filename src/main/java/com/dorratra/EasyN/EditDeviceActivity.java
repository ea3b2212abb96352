/*
 * Lets the user edit the nickname and view password of one stored camera, and can also hand its
 * UID to a QR code screen. onCreate finds the matching DeviceInfo and MyCamera in
 * CameraListActivity's shared lists and copies the UID, nickname and password into strUid, strName
 * and strCode. It shows these as three list rows. Row 1 and row 2 open dialogs that write back
 * into those fields and into the adapter. Pressing OK runs quit(true), which validates the fields,
 * checks for duplicate nicknames, renames the snapshot folder, updates memory and the database,
 * and restarts the camera session when credentials changed. It then refreshes the camera list and
 * returns through the parent TabGroupActivity.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jwetherell.quick_response_code.EncoderActivity;
import com.dorratra.utils.InputStringLenDef;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditDeviceActivity extends Activity {   
	
	private static final String TAG = "EditDeviceActivity";
	private MyListView mAddDeviceLV;
	/**
	 * Adapter for the three rows built by getCheckSpaceData; the name and code dialogs overwrite
	 * its rows 1 and 2 and then ask it to redraw.
	 */
	private MyMultiTextInputAdapter checkSpaceAdapter;
	/**
	 * Working copies of the UID, nickname and view password; the dialogs edit them and quit reads
	 * them, while mDevice keeps the saved values until quit accepts the edit.
	 */
	private String strUid = "";
	private String strName = "";	
	private String strCode = "";
	
    private static final String ZXING_DOWNLOAD_URL="http://push.iotcplatform.com/release/BarcodeScanner.apk";
    /**
     * Message code that the handler answers by showing the soft keyboard for diaInput.
     */
    private static final int SHOW_INPUT_METHOD_MANAGER = 1;
    
	private Button btnOK;
	private Button btnCancel;
	private Button btnQRCodeGenerate;
		
    /**
     * Input field of the dialog opened most recently; each dialog replaces it, so the OK callbacks
     * and the handler always read the newest dialog's field.
     */
    private EditText diaInput = null;
    private MyCamera mCamera = null;
    private DeviceInfo mDevice = null;
    /**
     * Time of the last accepted QR button click in milliseconds, or 0 before the first click; used
     * to drop repeated taps.
     */
    private long preTime = 0;
    /**
     * Passed unchanged to CameraListActivity.onRefresh; nothing in this class puts entries into
     * it.
     */
    private HashMap<String, Object> map = null;
    /**
     * Together with isPressOK this picks which of quit's four branches runs; it starts false.
     */
    private boolean mIsModifyAdvancedSettingAndNeedReconnect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate...");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device);
		
		map = new HashMap<String, Object>();
		
        // Get bundle from last activity
        Bundle bundle = getIntent().getExtras();
        String devUUID = bundle.getString("dev_uuid");
        String devUID = bundle.getString("dev_uid");
        
        for(DeviceInfo dev: CameraListActivity.DeviceList) {
        	if(devUUID.equalsIgnoreCase(dev.UUID) && devUID.equalsIgnoreCase(dev.UID)) {
        		mDevice = dev;
        		break;
        	}
        }
        
        // A matching camera may be absent, leaving mCamera null; each reconnect in quit checks for
        // null first.
        for (MyCamera camera : CameraListActivity.CameraList) {
        	// Get the camera reference from last activity
        	if(devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
		        mCamera = camera;
		        break;
        	}
        }
        
        strUid = devUID;
        strName = mDevice.NickName;	
        strCode = mDevice.View_Password;
		
		mAddDeviceLV = (MyListView)findViewById(R.id.listview_edit_device);
		checkSpaceAdapter = new MyMultiTextInputAdapter(this, getCheckSpaceData());
		checkSpaceAdapter.setHideColumn(2);
		mAddDeviceLV.setAdapter(checkSpaceAdapter);
		mAddDeviceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 holds the UID and is read-only; rows 1 and 2 follow the order in
				// getCheckSpaceData, so changing that order means changing these indexes too.
				if(position == 1){
					showNameDialog();
				}else if(position == 2){
					showCodeDialog();
				}
			}
		});
		MyListView.setListViewHeightBasedOnChildren(mAddDeviceLV);
		
		btnQRCodeGenerate = (Button) findViewById(R.id.btnQRCodeGenerate);
		btnQRCodeGenerate.setOnClickListener(btnQRCodeGenerateClickListener);
		
		// Register the related UI events
		btnOK = (Button) findViewById(R.id.btnOK);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnOK.setOnClickListener(btnOKOnClickListener);
		btnCancel.setOnClickListener(btnCancelOnClickListener);
	}
    
    @Override  
    protected void onDestroy() {  
    	Log.d(TAG, "onDestroy....");
        super.onDestroy();  
    }      
    
    @Override
    protected void onResume() { 
    	Log.d(TAG, "onResume....");
    	super.onResume();
    	
		// Delete the temporary image stored for this UID
		File de_file = new File(Environment.getExternalStorageDirectory() + "/dorratra/" + strUid + ".jpg");
		// Removes any image cached under this UID on external storage; a missing file just makes
		// delete return false, which is ignored.
		de_file.delete();
		
		// call parent onRefresh
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("title", getString(R.string.dialog_EditCamera));
		Util.getActivityByName("MainFrameworkActivity").onRefresh(30, map);
    }    
    
	/**
	 * Button click event handler
	 */
	private View.OnClickListener btnOKOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// OK goes through the validating save path.
			quit(true);
		}
	};

	private View.OnClickListener btnCancelOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Cancel leaves without saving, so edits held in strName and strCode are dropped.
			unregister();
		}
	};
	
	private View.OnClickListener btnQRCodeGenerateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Ignores a click that comes less than 500 ms after the last accepted one; for
			// example, with an accepted click at 1000 ms, a click at 1300 ms returns early, and a
			// click at 1600 ms is accepted and sets preTime to 1600. Ignored clicks do not move
			// preTime.
			if(preTime == 0) {
				preTime = System.currentTimeMillis();
			} else if(System.currentTimeMillis() - preTime < 500) {
				return;
			} else {
				preTime = System.currentTimeMillis();
			}
			
			Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsGenerateQRCode", true);
            bundle.putString("strUid", strUid);
            intent.putExtras(bundle);
            intent.setClass(EditDeviceActivity.this, EncoderActivity.class);	
            startActivity(intent);
		}
	};
	
	private void unregister(){		
		// The cast requires this activity to run inside a TabGroupActivity; any other parent
		// throws ClassCastException.
		TabGroupActivity parentActivity = (TabGroupActivity)this.getParent();
		parentActivity.goBack();
	}
	
	/**
	 * Chooses a branch from isPressOK and the reconnect flag: cancel without the flag does
	 * nothing, cancel with it reconnects using the stored credentials, and OK validates and then
	 * saves in either of two ways.
	 */
	private void quit(boolean isPressOK) {
		Log.d(TAG, "test0");
		
		if(isPressOK == false && mIsModifyAdvancedSettingAndNeedReconnect == false) {
			Log.d(TAG, "test1");
		} else if(isPressOK == false && mIsModifyAdvancedSettingAndNeedReconnect == true) {
			Log.d(TAG, "test2");
			if(mCamera != null) {
				// call camera disconnect / connect
		        mCamera.setPassword(mDevice.View_Password);
		        mCamera.stop(Camera.DEFAULT_AV_CHANNEL);
		        mCamera.disconnect();
		        mCamera.connect(mDevice.UID);            
		        mCamera.start(Camera.DEFAULT_AV_CHANNEL, mDevice.View_Account, mDevice.View_Password);
		        mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		        mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
		        mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());		    
			}
			Util.getActivityByName("CameraListActivity").onRefresh(12, map);
			unregister();
		} else if(isPressOK == true && mIsModifyAdvancedSettingAndNeedReconnect == true) {
			Log.d(TAG, "test3");	
			
			String nickname = strName;
			String uid = strUid;
			String view_acc = mDevice.View_Account;
			String view_pwd = strCode;
			
			// check nick name
			if(nickname.length() == 0) {			
				CameraListActivity.showAlert(this.getParent(), this.getText(R.string.tips_warning), this.getText(R.string.tips_camera_name), this.getText(R.string.ok));
				invokeAlertVoice();
				
			// check uid
			} else if(uid.length() == 0) {			
				CameraListActivity.showAlert(this.getParent(), this.getText(R.string.tips_warning), this.getText(R.string.tips_dev_uid), this.getText(R.string.ok));
				invokeAlertVoice();
				
			} else if(uid.length() != 20) {
				CameraListActivity.showAlert(this.getParent(), this.getText(R.string.tips_warning), this.getText(R.string.tips_dev_uid_character), this.getText(R.string.ok));
				invokeAlertVoice();
				
			// check password
			} else if(view_pwd.length() > 15) {
				CameraListActivity.showAlert(this.getParent(), this.getText(R.string.tips_warning), this.getText(R.string.tips_password_too_long), this.getText(R.string.ok));
				invokeAlertVoice();			
			
			} else {								
				// Writes memory and the database only when a field differs ignoring case, so a
				// case-only change such as "cam" to "Cam" is not stored here, although the camera
				// is still reconnected below.
				if(nickname.equalsIgnoreCase(mDevice.NickName) != true || uid.equalsIgnoreCase(mDevice.UID) != true || 
						view_acc.equalsIgnoreCase(mDevice.View_Account) != true || view_pwd.equalsIgnoreCase(mDevice.View_Password) != true) {
					// save data
					mDevice.NickName = nickname;
					mDevice.UID = uid;			
					mDevice.View_Account = view_acc;
					mDevice.View_Password = view_pwd;
					
					DatabaseManager databaseManager = new DatabaseManager(this);
					databaseManager.updateDeviceInfoByDBID(
							mDevice.DBID,		// dbid
							mDevice.UID, 		// uid
							nickname, 			// name
							"",
							"",
							view_acc, 	// username
							view_pwd, 	// password
							mDevice.EventNotification,			// notification
							mDevice.ChannelIndex);				// channel
				}
								
				if(mCamera != null) {
					// call camera disconnect / connect
			        mCamera.setPassword(view_pwd);
			        mCamera.stop(Camera.DEFAULT_AV_CHANNEL);
			        mCamera.disconnect();
			        mCamera.connect(uid);            
			        mCamera.start(Camera.DEFAULT_AV_CHANNEL, view_acc, view_pwd);
			        mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			        mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
			        mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());		    
				}
				
				Toast.makeText(this.getParent(), this.getText(R.string.tips_edit_camera_ok).toString(), Toast.LENGTH_SHORT).show();
                
                Util.getActivityByName("CameraListActivity").onRefresh(12, map);
				unregister();
			}
			
		} else if(isPressOK == true && mIsModifyAdvancedSettingAndNeedReconnect == false) {
			Log.d(TAG, "test4");
			
			String nickname = strName;
			String uid = strUid;
			String view_acc = mDevice.View_Account;
			String view_pwd = strCode;
			
			// check nick name
			if(nickname.length() == 0) {			
				CameraListActivity.showAlert(this.getParent(), this.getText(R.string.tips_warning), this.getText(R.string.tips_camera_name), this.getText(R.string.ok));
				invokeAlertVoice();
				
			} else if(nickname.length() < 2 || nickname.length() > 20) {
				CameraListActivity.showAlert(this.getParent(), this.getText(R.string.tips_warning), this.getText(R.string.tips_name_too_short_or_long), this.getText(R.string.ok));
				invokeAlertVoice();
				
			// check uid
			} else if(uid.length() == 0) {			
				CameraListActivity.showAlert(this.getParent(), this.getText(R.string.tips_warning), this.getText(R.string.tips_dev_uid), this.getText(R.string.ok));
				invokeAlertVoice();
				
			} else if(uid.length() != 20) {
				CameraListActivity.showAlert(this.getParent(), this.getText(R.string.tips_warning), this.getText(R.string.tips_dev_uid_character), this.getText(R.string.ok));
				invokeAlertVoice();
				
			// check password
			} else if(view_pwd.length() > 15) {
				CameraListActivity.showAlert(this.getParent(), this.getText(R.string.tips_warning), this.getText(R.string.tips_password_too_long), this.getText(R.string.ok));
				invokeAlertVoice();							
			
			} else {								
				// Only an exact-case change of nickname or password leads to saving; otherwise the
				// screen closes without any write.
				if(nickname.equals(mDevice.NickName) == false || view_pwd.equals(mDevice.View_Password) == false) {
					// --------- Check duplication --------------------------------			
					boolean nickname_duplicated = false;
					// The device being edited is skipped by identity, so renaming "Cam" to "cam"
					// does not count as a clash with itself, but matching another camera's name in
					// any case does.
					for(DeviceInfo dev: CameraListActivity.DeviceList) {
						if(dev != mDevice && nickname.equalsIgnoreCase(dev.NickName)) {
							nickname_duplicated = true;
							break;
						}	
					}
					
					if(nickname_duplicated == true) {
						CameraListActivity.showAlert(this.getParent(), this.getText(R.string.tips_warning), this.getText(R.string.tips_add_camera_nickname_duplicated), this.getText(R.string.ok));
						invokeAlertVoice();
						return;
					}
					
					if(mCamera != null) {
						// A change to the nickname alone keeps the current session; the camera
						// restarts only when the UID, account or password differs.
						if(uid.equalsIgnoreCase(mDevice.UID) != true || view_acc.equalsIgnoreCase(mDevice.View_Account) != true || view_pwd.equals(mDevice.View_Password) != true) {
							// call camera disconnect / connect
							mCamera.setPassword(view_pwd);
					        mCamera.stop(Camera.DEFAULT_AV_CHANNEL);
					        mCamera.disconnect();
					        mCamera.connect(uid);            
					        mCamera.start(Camera.DEFAULT_AV_CHANNEL, view_acc, view_pwd);
					        mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
					        mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
					        mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
						}
					}
										
					if(nickname.equals(mDevice.NickName) != true || uid.equalsIgnoreCase(mDevice.UID) != true || 
							view_acc.equalsIgnoreCase(mDevice.View_Account) != true || view_pwd.equals(mDevice.View_Password) != true) {
						
						// Snapshot folders are named by strPath plus the nickname, so a rename has
						// to move the folder so that it follows the camera.
						String strNicknameSrcPath = CameraListActivity.strPath + mDevice.NickName;
						String strNicknameDstPath = CameraListActivity.strPath + nickname;
						
						if(nickname.equals(mDevice.NickName) == false) {
							File fileSrc= new File(strNicknameSrcPath);
							File fileDst= new File(strNicknameDstPath);
							
							// On storage that ignores case, a case-only rename finds the camera's own folder here.
							if(fileDst.exists() && !nickname.equalsIgnoreCase(mDevice.NickName)) {
								try {
									CameraListActivity.deltree(fileDst);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}	
						
							// With no source folder there is nothing to move; the result of
							// renameTo is not checked.
							if(fileSrc.exists()) {
								fileSrc.renameTo(fileDst);
							}
						}
						
						// save data into memory
						mDevice.NickName = nickname;
						mDevice.UID = uid;			
						mDevice.View_Account = view_acc;
						mDevice.View_Password = view_pwd;
		
						DatabaseManager databaseManager = new DatabaseManager(this);
						databaseManager.updateDeviceInfoByDBID(
								mDevice.DBID,		// dbid
								mDevice.UID, 		// uid
								nickname, 			// name
								"",
								"",
								view_acc, 	// username
								view_pwd, 	// password
								mDevice.EventNotification,			// notification
								mDevice.ChannelIndex);				// channel							
					}
					
	                // Code 12 asks the camera list to refresh before the screen returns to it.
	                Util.getActivityByName("CameraListActivity").onRefresh(12, map);
					unregister();
					
				} else {
					Log.d(TAG, "test5");
					unregister();
				}
			}
		}	
	}
	
	private boolean isSDCardValid()
	{
		// True only when the state equals MEDIA_MOUNTED, so storage mounted read-only counts as
		// not valid.
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); 
	}

	/**
	 * Asks the system to open the file as an Android package; NEW_TASK is set on the intent before
	 * it starts.
	 */
	private void startInstall(File tempFile) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(tempFile), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Acts only on http or https URLs; any other URL returns without doing anything. Connection
	 * and read errors propagate to the caller.
	 */
	private void startDownload(String url) throws Exception {

		if (URLUtil.isNetworkUrl(url)) {
			URL myURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
			InputStream is = conn.getInputStream();

			if (is != null) {
				int read;
				BufferedInputStream bis = new BufferedInputStream(is);				
				// The package is saved as a temp file named BarcodeScanner…apk in the external
				// storage root, then copied in 1024-byte chunks until read returns -1.
				File myTempFile = File.createTempFile("BarcodeScanner", ".apk",Environment.getExternalStorageDirectory());
				FileOutputStream fos = new FileOutputStream(myTempFile);

				byte[] buf = new byte[1024];

				while ((read = bis.read(buf)) > 0) {
					fos.write(buf, 0, read);
				}

				// A failure while flushing or closing is only printed, and the install still
				// starts with whatever was written.
				try {
					fos.flush();
					fos.close();
				} catch (Exception ex) {
					System.out.println("error: " + ex.getMessage());
				}
				
				startInstall(myTempFile);
			}

		}
	}
	
	/**
	 * Posts an empty notification that uses the default sound; it always uses id 0, so each alert
	 * replaces the previous one.
	 */
	private void invokeAlertVoice() {		
		NotificationManager notificationManager = 
                (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);  

		Notification n = new Notification();
		n.defaults |= Notification.DEFAULT_SOUND;
		notificationManager.notify(0, n);
	}
	
	/**
	 * Builds rows 0, 1 and 2 as UID, name and security code, each with its label under "text" and
	 * its value under "text2".
	 */
	private ArrayList<Map<String, String>> getCheckSpaceData(){
		ArrayList<Map<String, String>> mylist = new ArrayList<Map<String,String>>();
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("text", getString(R.string.txtUID_));		map.put("text2",strUid);
		mylist.add(map);
		
		map = new HashMap<String, String>();
		map.put("text", getString(R.string.txtName_));		map.put("text2",strName);
		mylist.add(map);

		map = new HashMap<String, String>();
		map.put("text", getString(R.string.txtSecurityCode_));		map.put("text2",strCode);
		mylist.add(map);
		
		return mylist;
	}
	
	/**
	 * Opens a dialog on the parent activity; OK copies the text into strName and adapter row 1
	 * without checks, since quit validates later, and Cancel changes nothing.
	 */
	private void showNameDialog(){
		AlertDialog.Builder customDia = new AlertDialog.Builder(this.getParent());
	    View viewDia = LayoutInflater.from(this).inflate(R.layout.modify_dialog, null);
	    customDia.setTitle(getString(R.string.txtName_));
	    customDia.setView(viewDia);
	    
	    diaInput = null;
	    diaInput = (EditText) viewDia.findViewById(R.id.etnpushmessage);
	    // The field is prefilled only when a name already exists, so an empty name shows the hint
	    // instead.
	    if(!strName.equals("")){
	    	diaInput.setText(strName);
	    }
	    diaInput.setHint("Name");
	    diaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Posting the message, rather than calling the keyboard directly, shows the
				// keyboard after the focus change has been handled.
				if(hasFocus){
					Message msgShow =  new Message();
					msgShow.what = SHOW_INPUT_METHOD_MANAGER;
					handler.sendMessageDelayed(msgShow, 0);
				}
			}
		});
	    
	    customDia.setPositiveButton(getText(R.string.ok), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String message = diaInput.getText().toString();
				strName = message;
				MyMultiTextInputAdapter.setText(1, message);
				checkSpaceAdapter.notifyDataSetChanged();
			}
		});
	    customDia.setNegativeButton(getText(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    customDia.create().show();
	}
	
	/**
	 * Works like showNameDialog but masks the input, caps its length at D_MaxInput_ViewPassword,
	 * and writes into strCode and row 2.
	 */
	private void showCodeDialog(){
		AlertDialog.Builder customDia = new AlertDialog.Builder(this.getParent());
	    View viewDia = LayoutInflater.from(this).inflate(R.layout.modify_dialog, null);
	    customDia.setTitle(getString(R.string.txtSecurityCode_));
	    customDia.setView(viewDia);
	    
	    diaInput = null;
	    diaInput = (EditText) viewDia.findViewById(R.id.etnpushmessage);
	    diaInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
	    diaInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(InputStringLenDef.D_MaxInput_ViewPassword)});
	    if(!strCode.equals("")){
	    	diaInput.setText(strCode);
	    }
	    diaInput.setHint("Password");
	    diaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Message msgShow =  new Message();
					msgShow.what = SHOW_INPUT_METHOD_MANAGER;
					handler.sendMessageDelayed(msgShow, 0);
				}
			}
		});
	    
	    customDia.setPositiveButton(getText(R.string.ok), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String message = diaInput.getText().toString();
				strCode = message;
				MyMultiTextInputAdapter.setText(2, message);
				checkSpaceAdapter.notifyDataSetChanged();
			}
		});
	    customDia.setNegativeButton(getText(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    customDia.create().show();
	}	
	
	/* Shows the soft keyboard for the dialog input field */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_INPUT_METHOD_MANAGER:
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Targets diaInput, which is the field of the dialog opened most recently.
				imm.showSoftInput(diaInput, 0);
				break;			
			}
		}
	};
}
