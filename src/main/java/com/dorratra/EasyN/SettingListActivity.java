/*
 * Lists the devices held in CameraListActivity's shared DeviceList and CameraList, which are
 * indexed in step, shows each device's connection status, and puts a super-user login in front of
 * MainSettingActivity. Camera callbacks arrive through IRegisterIOTCListener and are repacked as
 * Messages for one Handler. That handler updates device status, advances the shared reconnect
 * index through handleCamConnect, and drives the login exchange. The exchange runs in order: OK
 * sends request 1306, reply 1307 carries the stored credentials to compare, then request 1318 and
 * reply 1319 move loginReq from 0 to 1 and open the settings screen in the parent
 * TabGroupActivity. onRefresh starts the matching logout through the same 1318/1319 pair.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.ByteTranform;
import com.dorratra.utils.InputStringLenDef;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.HashMap;

public class SettingListActivity extends Activity implements IRegisterIOTCListener, Task
{
	private static final String TAG = "SettingListActivity";
    private static final int HANDLE_LOGIN_FAIL = 90;
    /**
     * Starts false, and every lifecycle callback shown sets it true, so the handler chains to the
     * next camera through handleCamConnect only once the activity has reached onResume.
     */
    private boolean bOnResume = false;
    
	/**
	 * Row the user last picked, or -1 for none; it is static and is also saved under "user_info"
	 * preferences, so onCreate can restore it.
	 */
	public static int intFocusIndex = -1;
	/**
	 * Static guard so that onResume registers this activity as a listener on the cameras once per
	 * onCreate, not on every resume; onCreate clears it.
	 */
	private static boolean bSettingListEnter = false;
	private ProgressDialog connectCamDialog;
	
	/**
	 * Set while a click opens the login dialog; showLoginDialog clears it again as its first step,
	 * and Cancel clears it too.
	 */
	boolean isItemClick = false;
	MyCamera selectCamera;
    /**
     * Login stage matched against 1319 replies: 0 before or after a session, 1 after the device
     * answered status 0 and 1318 was sent with argument 1, 2 while a logout started by onRefresh
     * is pending.
     */
    int loginReq = 0;
	
	private AlertDialog.Builder customDia;
	private EditText nameInput;
	private EditText pwdInput;
	/**
	 * Credentials typed in the dialog, kept so the 1307 reply can be compared with them; both are
	 * cleared on logout.
	 */
	String editName = "";
	String editPwd = "";
	/**
	 * Device details copied at click time and passed to MainSettingActivity once a 1319 reply
	 * confirms the login.
	 */
	Bundle extras;
	
	private ListView listView;
	private DeviceListAdapter adapter;
	
    public void onCreate(Bundle savedInstanceState)
    {
    	Log.d(TAG, "onCreate...");
        super.onCreate(savedInstanceState);
        Util.addActivity(this);
        
        setupView();
        bSettingListEnter = false;
        SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);	
		// Restores the saved focus row, or -1 when nothing was ever saved.
		intFocusIndex = settings.getInt("intFocusIndex", -1);
    }

	@Override
    protected void onDestroy() 
    {
    	Log.d(TAG, "onDestroy....");   
        super.onDestroy();
        
        bOnResume = true;
        // Removes this activity from every camera's listeners so callbacks no longer reach this
        // handler and its views.
        quit();
    }

	@Override
    protected void onResume() 
    {
    	Log.d(TAG, "onResume....");   
        super.onResume();
        
        bOnResume = true;
        if(!bSettingListEnter)
        {
        	bSettingListEnter = true;
        	// Registration walks the static CameraList as it stands now; cameras added to it later
        	// are registered only after onCreate runs again.
        	for(MyCamera cam: CameraListActivity.CameraList)        	
        		cam.registerIOTCListener(this);
        }
    }
	
	@Override
    protected void onPause() 
    {
    	Log.d(TAG, "onPause....");  
        super.onPause();
        
    	bOnResume = true;
    }

    @Override
    protected void onStop() 
    {
    	Log.d(TAG, "onStop....");  
        super.onStop();
        
    	bOnResume = true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	Log.d(TAG, "=== onKeyDown");    	
        // Back is reported as unhandled without going through the default Activity handling, so
        // this activity is not finished by it here.
        if(keyCode == KeyEvent.KEYCODE_BACK) 
        	return false;
        else
        	return super.onKeyDown(keyCode, event);
    }
    
    //============================================================================
    // Private Function  
    //============================================================================
    
    private void quit() 
    {
    	Log.d(TAG, "=== quit");   
    	for(MyCamera cam:  CameraListActivity.CameraList)
    		cam.unregisterIOTCListener(this);
    }    

	private void setupView() 
	{ 	
		setContentView(R.layout.main);

		listView = (ListView) findViewById(R.id.lstCameraList);     
        adapter = new DeviceListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listViewOnItemClickListener);
	}
	
    private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() 
    {
    	@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) 
    	{
    		Log.d(TAG, " ========== isItemClick ="+ isItemClick);
    		// Clicks past the end of DeviceList are ignored. CameraList is then read at the same
    		// index, so both lists must stay in step.
    		if(position >= CameraListActivity.DeviceList.size())
    			return;
    		DeviceInfo dev = CameraListActivity.DeviceList.get(position);
    		selectCamera = CameraListActivity.CameraList.get(position);
    		// Only rows whose status text equals the localized connected string can be logged
    		// into; the check compares display text set by the handler.
    		if(!dev.Status.equals(getText(R.string.connstus_connected).toString()))
    			return;
    		
    		if(!isItemClick)
    		{
    			isItemClick = true;
	    		showLoginDialog();
	    		// Moving the focus redraws the list and commits the new index to preferences at
	    		// once.
	    		if(intFocusIndex != position)
	    		{
	    			intFocusIndex = position;
	    			adapter.notifyDataSetChanged();
	    			SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
	    			settings.edit().putInt("intFocusIndex", intFocusIndex).commit();
	    		}
    		    	    	
    			// show() does not block, so this bundle is filled before OK can be pressed and is
    			// ready when a 1319 status 2 reply reaches the handler.
    			extras = new Bundle();
    			
    			extras.putLong("db_id", CameraListActivity.DeviceList.get(position).DBID);
    			extras.putString("dev_uid", CameraListActivity.DeviceList.get(position).UID);
    			extras.putString("dev_uuid", CameraListActivity.DeviceList.get(position).UUID);
    			extras.putString("dev_nickname", CameraListActivity.DeviceList.get(position).NickName);
    			extras.putString("conn_status", CameraListActivity.DeviceList.get(position).Status);
    			extras.putString("view_acc", CameraListActivity.DeviceList.get(position).View_Account);
    			extras.putString("view_pwd", CameraListActivity.DeviceList.get(position).View_Password);
    			extras.putInt("camera_channel", CameraListActivity.DeviceList.get(position).ChannelIndex);
    		}
    		else
    		{
    			if(intFocusIndex != position)
        		{
        			intFocusIndex = position;
        			adapter.notifyDataSetChanged();
        			SharedPreferences settings = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        			settings.edit().putInt("intFocusIndex", intFocusIndex).commit();
        		}
    		}
    	}
    };
    
	/**
	 * Renders each DeviceList entry by reading the shared static lists directly, so
	 * notifyDataSetChanged must follow any change to those lists or their entries.
	 */
	private class DeviceListAdapter extends BaseAdapter 
    {
        private LayoutInflater mInflater;      
        
        public DeviceListAdapter(Context context) 
        { 
            mInflater = LayoutInflater.from(context);   
        }
      
        public int getCount() 
        {
            return CameraListActivity.DeviceList.size();
        }
       
        public Object getItem(int position) 
        {
            return CameraListActivity.DeviceList.get(position);
        }
      
        public long getItemId(int position) 
        {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            DeviceInfo dev = CameraListActivity.DeviceList.get(position);
            MyCamera cam = CameraListActivity.CameraList.get(position);
            // Returns null when either list holds null at this position.
            if(dev == null || cam == null)
            	return null;
            
            ViewHolder holder;   
            
            // Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
            // a row is first inflated.
            if(convertView == null)    
            {    
                convertView = mInflater.inflate(R.layout.device_list, null);    
                
                holder = new ViewHolder();   
                holder.img = (ImageView)convertView.findViewById(R.id.img);
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.status = (TextView)convertView.findViewById(R.id.status);
                holder.mode = (TextView)convertView.findViewById(R.id.mode);
                convertView.setTag(holder);            
            }
            else    
            {    
                holder = (ViewHolder)convertView.getTag();  
            }
            
            if(holder != null)
            {
            	// Mode text is cleared first because a recycled row may still show the WiFi label
            	// of another device.
            	holder.mode.setText("");
            	if (intFocusIndex == position)
            	{
            		// Icon and label follow the status text: connected gets g_settingicon plus the
            		// WiFi mode label, wrong password gets y_settingicon, and any other status
            		// gets gy_settingicon.
            		if(dev.Status.equals(getText(R.string.connstus_connected).toString()))
		        	{
		        		holder.img.setBackgroundResource(R.drawable.g_settingicon);
		        		holder.status.setText(dev.Status);
		        		holder.mode.setText(getString(R.string.tips_mode_Wifi));
		        	}
		        	else if(dev.Status.equals(getText(R.string.connstus_wrong_password).toString()))
		        	{
		        		holder.img.setBackgroundResource(R.drawable.y_settingicon);
		        		holder.status.setText(dev.Status);
		        	}
		        	else
		        	{
		        		holder.img.setBackgroundResource(R.drawable.gy_settingicon);
		        		holder.status.setText(dev.Status);
		        	}
            	}
            	else
            	{
            		if(dev.Status.equals(getText(R.string.connstus_connected).toString()))
		        	{
		        		holder.img.setBackgroundResource(R.drawable.g_settingicon);
		        		holder.status.setText(dev.Status);
		        		holder.mode.setText(getString(R.string.tips_mode_Wifi));
		        	}
		        	else if(dev.Status.equals(getText(R.string.connstus_wrong_password).toString()))
		        	{
		        		holder.img.setBackgroundResource(R.drawable.y_settingicon);
		        		holder.status.setText(dev.Status);
		        	}
		        	else
		        	{
		        		holder.img.setBackgroundResource(R.drawable.gy_settingicon);
		        		holder.status.setText(dev.Status);
		        	}
            	}
                
                // The nickname is set for every row whatever its status.
                holder.title.setText(dev.NickName);
            	
            }
            
            return convertView;
        }
        
        public final class ViewHolder 
        {
        	public ImageView img;
            public TextView title;
            public TextView status;
            public TextView mode;
        }    
    }
    
    /**
     * It is built with the no-argument Handler constructor, so it runs each callback on the thread
     * that created the activity. Its what holds a connection state, an IOCtrl type such as 1307 or
     * 1319, or HANDLE_LOGIN_FAIL, so all these codes share one switch and must not collide.
     */
    private Handler handler = new Handler() 
    {
		public void handleMessage(Message msg) 
		{
			// A message without data, such as the delayed login-fail one, gives an empty bundle:
			// requestDevice and data are then null and no device or camera matches.
			Bundle bundle = msg.getData();
			String requestDevice = bundle.getString("requestDevice");
			byte[] data = bundle.getByteArray("data");
			
			DeviceInfo device = null;
			MyCamera camera = null;
			
			// search current camera information by the UUID
			for (int i = 0; i < CameraListActivity.DeviceList.size(); i++) 
			{
				if (CameraListActivity.DeviceList.get(i).UUID.equalsIgnoreCase(requestDevice)) 
				{
					device = CameraListActivity.DeviceList.get(i);
					break;
				}
			}
			
			// The camera is found by its own UUID, not by the device's index.
			for (int i = 0; i < CameraListActivity.CameraList.size(); i++)
			{
				if (CameraListActivity.CameraList.get(i).getUUID().equalsIgnoreCase(requestDevice)) 
				{
					camera = CameraListActivity.CameraList.get(i);
					break;
				}
			}
			
			switch (msg.what) 
			{
				case Camera.CONNECTION_STATE_CONNECTING:
					// A connecting report downgrades the device only when the session and the
					// default channel are not both already up.
					if (!(camera.isSessionConnected() && camera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)) && device != null)
					{
						device.Status = getText(R.string.connstus_connecting).toString();
						device.Online = false;
					}
					break;
				
				case Camera.CONNECTION_STATE_CONNECTED:
					if (camera.isSessionConnected() && camera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL) && device != null)
					{
						device.Status = getText(R.string.connstus_connected).toString();
						device.Online = true;
					}
					// Each final connection result moves the shared sequential connect walk to the
					// next camera, while reconnecting is still disabled and the activity has
					// resumed.
					if (!CameraListActivity.bCanReconnect && bOnResume)
						handleCamConnect();
					break;
					
				case Camera.CONNECTION_STATE_DISCONNECTED:
					if (device != null) 
					{
						device.Status = getText(R.string.connstus_disconnect).toString();
						device.Online=false;
					}
					
					if(camera != null)
					{
						// The progress dialog is dropped only when the disconnected camera is the
						// one being logged into.
						if(connectCamDialog != null && selectCamera != null && selectCamera.getUID().equals(camera.getUID()))
						{
							Log.d(TAG, "connectCamDialog.dismiss");
						    connectCamDialog.dismiss();
						    connectCamDialog = null;
						}
						camera.disconnect();
					}
					if (!CameraListActivity.bCanReconnect && bOnResume)
						handleCamConnect();
					break;

				case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
					if (device != null)
					{
						device.Status = getText(R.string.connstus_unknown_device).toString();
						device.Online = false;
					}
					if (!CameraListActivity.bCanReconnect && bOnResume)
						handleCamConnect();
				    break;
				    
				case Camera.CONNECTION_STATE_WRONG_PASSWORD:
					if (device != null)
					{
						device.Status = getText(R.string.connstus_wrong_password).toString();
						device.Online = false;
					}
					if (camera != null)
						camera.disconnect();
					if (!CameraListActivity.bCanReconnect && bOnResume)
						handleCamConnect();
				    break;
				    
				case Camera.CONNECTION_STATE_TIMEOUT:
					if (device != null)
					{
						device.Status = getText(R.string.connstus_disconnect).toString();
						device.Online = false;
					}
					if (!CameraListActivity.bCanReconnect && bOnResume)
						handleCamConnect();
					break;
				
				case Camera.CONNECTION_STATE_CONNECT_FAILED:
					if (device != null)
					{
						device.Status = getText(R.string.connstus_connection_failed).toString();
						device.Online = false;
					}
					if (!CameraListActivity.bCanReconnect && bOnResume)
						handleCamConnect();
					break;
				    
				// Posted 30 seconds after a login request. It acts only while the progress dialog
				// still shows, because the reply paths that end the login dismiss the dialog and
				// null it first.
				case HANDLE_LOGIN_FAIL: 
					Log.d(TAG, "enter2");
					if(connectCamDialog != null)
					{
						connectCamDialog.dismiss();
						connectCamDialog = null;
						Log.d(TAG, "enter3");
						
						showAlert(SettingListActivity.this.getText(R.string.dialog_login_fail));
					}
					break;
					
				// Reply to request 1306. Data holds a 33-byte user name followed by a 33-byte
				// password, so it must be at least 66 bytes or arraycopy throws.
				case 1307:       
				    byte[] bySuperUserName = new byte[33];
		    		byte[] bySuperUserPassword = new byte[33];
		    		System.arraycopy(data, 0, bySuperUserName, 0, 33);
		    		System.arraycopy(data, bySuperUserName.length, bySuperUserPassword, 0, 33);
		    		String SuperUserName = ByteTranform.getString(bySuperUserName);
		    		String SuperUserPassword = ByteTranform.getString(bySuperUserPassword);
		    		// Only an exact match of both typed values goes on: loginReq resets to 0 and
		    		// 1318 is sent with argument 0. Any mismatch ends the attempt with the
		    		// login-fail alert.
		    		if(editName.equals(SuperUserName) && editPwd.equals(SuperUserPassword))
		    		{
		    			loginReq = 0;
		    			if (selectCamera != null) 
						{
							selectCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1318, AVIOCTRLDEFs.SMsgAVIoctrlGetSetIntoViewCamInfoReq.parseContent(0));
						}
		    		}
		    		else
		    		{
		    			if(connectCamDialog != null)
						{
						    connectCamDialog.dismiss();
						    connectCamDialog = null;
						}
		    			showAlert(getText(R.string.dialog_login_fail));
		    		}
				break;
				case 1319://Get Camera Info
					// Status is read as an int from the start of the reply.
					int Status = ByteTranform.byteAryToInt(data, 0);
					Log.d(TAG, "IOTYPE_USER_IPCAM_GETSETINTOVIEWCAMINFO_RESP Status =" + Status );
					// Status 0 moves the exchange on: loginReq becomes 1 and 1318 is sent again
					// with argument 1, whose reply is expected to carry status 2.
					if(Status == 0)
					{
						loginReq = 1;
						if (selectCamera != null) 
						{
							selectCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1318, AVIOCTRLDEFs.SMsgAVIoctrlGetSetIntoViewCamInfoReq.parseContent(1));
						}
					}
					else if(Status == 1)
					{
						
						// Status 1 ends the attempt and shows the one-in-login alert.
						if(connectCamDialog != null)
						{
						    connectCamDialog.dismiss();
						    connectCamDialog = null;
						}
						showAlert(SettingListActivity.this.getText(R.string.dialog_one_in_login));
						
					}
					else if(Status == 2 && loginReq == 1)
					{
						// Status 2 with loginReq 1 completes the login and opens
						// MainSettingActivity with the saved extras as a child of the parent;
						// getParent() must be a TabGroupActivity or the cast throws.
						Toast.makeText(SettingListActivity.this, getText(R.string.dialog_login_success), Toast.LENGTH_SHORT).show();
						
						if(connectCamDialog != null)
						{
						    connectCamDialog.dismiss();
						    connectCamDialog = null;
						}
		    			
						TabGroupActivity parentActivity = (TabGroupActivity)getParent();
						Intent intent = new Intent();
						intent.putExtras(extras);
						intent.setClass(SettingListActivity.this, MainSettingActivity.class);
						parentActivity.startChildActivity("MainSettingActivity", intent);
					}
					else if(Status == 2 && loginReq == 2)
					{
						// Status 2 with loginReq 2 confirms the logout begun in onRefresh and
						// forgets the typed credentials.
						Toast.makeText(SettingListActivity.this, getText(R.string.dialog_logout_success), Toast.LENGTH_SHORT).show();
						
						loginReq = 0;
						editName = "";
						editPwd = "";
					}
				break;
			}
			// Session mode and list are refreshed after every message; device stays null when no
			// UUID matched, as for HANDLE_LOGIN_FAIL.
			if(device != null)
			    device.Mode = camera.getSessionMode();
			
			adapter.notifyDataSetChanged();
			
			super.handleMessage(msg);
		}
    };
    
    private void showLoginDialog()
    {
    	// Clears the click guard at once, so another click can open a new dialog as soon as this
    	// one is built.
    	isItemClick = false;
    	
    	// Dialogs are built on the parent activity, as this activity runs inside a
    	// TabGroupActivity.
    	customDia = new AlertDialog.Builder(this.getParent());
    	
    	View viewDia = LayoutInflater.from(this).inflate(R.layout.login_dialog,null);   
		customDia.setView(viewDia);
    	
    	nameInput = (EditText)viewDia.findViewById(R.id.edtsupername);
    	nameInput.setHint(getText(R.string.dialog_supername));
    	// Input lengths are capped by the InputStringLenDef limits for the super-user name and
    	// password.
    	nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(InputStringLenDef.D_MaxInput_SuperUserName)});
    	pwdInput = (EditText)viewDia.findViewById(R.id.edtsuperpassword);
    	pwdInput.setHint(getText(R.string.dialog_superpassword));
    	pwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(InputStringLenDef.D_MaxInput_SuperUserPwd)});
    	
    	
    	customDia.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener()
    	{
			public void onClick(DialogInterface arg0, int arg1) 
			{
				// The progress dialog opens before the request is sent, so the timeout and the
				// reply handlers have a dialog to dismiss.
				showConnectCamDialog();
				editName = nameInput.getText().toString();
				editPwd = pwdInput.getText().toString();
				if (selectCamera != null) 
				{
					// Request 1306 asks the device for its super-user credentials; the answer
					// comes back as type 1307 in the handler.
					selectCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1306, AVIOCTRLDEFs.SMsgAVIoctrlSuperUserInfo_REQ.parseContent());
					Log.d(TAG, "enter1");
					// report a login failure if no answer arrives within 30 seconds
					Message msg = new Message();
					msg.what = HANDLE_LOGIN_FAIL;
					handler.sendMessageDelayed(msg,30*1000);
				}
			}
		});

    	customDia.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener()
    	{
			public void onClick(DialogInterface arg0, int arg1) 
			{
				isItemClick = false;
			}
		});
    	
    	AlertDialog alertDialog = customDia.create();
		alertDialog.show();
    }
    
    public void showConnectCamDialog()
    {
    	// Kept in connectCamDialog so any handler path that ends the login can dismiss it.
    	connectCamDialog = ProgressDialog.show(this.getParent(), "", this.getString(R.string.roading_camera_information));
    }

	@Override
	public void receiveFrameNull() {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, int intAudioIndex) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int liveViewCnt, int frameCount, int incompleteFrameCount) {
		
	}
	
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) 
	{
		Bundle bundle = new Bundle();
		// Callbacks are repacked with the camera's UUID and posted to the handler. The cast holds
		// for cameras taken from CameraList, which are MyCamera instances.
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * Shows an alert with a title on the given context; its single button only closes it.
	 */
	public static void showMessageAlert(final Context context, final CharSequence title, final CharSequence message, final CharSequence btnTitle) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dlgBuilder.setTitle(title);
        dlgBuilder.setMessage(message);
        dlgBuilder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
	}
	
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) 
	{
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) 
	{
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		// IOCtrl replies keep their raw payload under "data" and use the IOCtrl type as what, and
		// the handler's 1307 and 1319 cases read both.
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	private void handleCamConnect()
    {
    	// Advances the shared index. With intTmpCamSize 3 and intNowCamIndex 1, the index becomes
    	// 2 and camera 2 connects; the next call makes it 3, which ends the walk by enabling
    	// reconnect and resetting the index to -1.
    	if(!CameraListActivity.bCanReconnect)
    	{
    		CameraListActivity.intNowCamIndex++;
    		if(CameraListActivity.intNowCamIndex >= CameraListActivity.intTmpCamSize)
    		{
    			Log.i(TAG, "=== intNowCamIndex >= intTmpCamSize " );
    			CameraListActivity.bCanReconnect = true;
    			CameraListActivity.intNowCamIndex = -1;
    		}
    		else
    		{
		    	Log.i(TAG, "=== handleCamConnect intNowCamIndex: " + String.valueOf(CameraListActivity.intNowCamIndex)); 
		    	MyCamera camera =  CameraListActivity.CameraList.get(CameraListActivity.intNowCamIndex);
		    	
		        Log.i(TAG, "camera.getUID(): " + camera.getUID() ); 
	
				// Opens the session, starts the default channel with the stored account and
				// password, then asks for supported streams and device info. The connection result
				// returns through the listener callbacks, and the handler comes back here.
				camera.connect(camera.getUID());
			   	camera.start(Camera.DEFAULT_AV_CHANNEL, camera.getACC(), camera.getPassword());
				camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
	        	camera.LastAudioMode = 1;
    		}
    	}	
    }
	
	
	public void showAlert(CharSequence message) 
    {
        // Alert shown on the parent activity with one OK button that only closes it.
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this.getParent());
        
        dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dlgBuilder.setMessage(message);
        dlgBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            }
        }).show();
    }

	@Override
	public void onRefresh(int type, HashMap<String, Object> data) 
	{
		switch (type) 
		{
			case 1:
				// Type 1 starts a logout; loginReq 2 makes the handler read a 1319 status 2 reply
				// as a logout rather than a login.
				loginReq = 2;
				if (selectCamera != null) 
				{
					selectCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1318, AVIOCTRLDEFs.SMsgAVIoctrlGetSetIntoViewCamInfoReq.parseContent(2));
				}
				break;
				
			case 16:				
				// Type 16 expects data to hold "dev_uid". It ends the session locally and marks
				// the first device with that UID as disconnected.
				String uid = data.get("dev_uid").toString();
				Toast.makeText(SettingListActivity.this, getText(R.string.dialog_logout_success), Toast.LENGTH_SHORT).show();
				loginReq = 0;
				editName = "";
				editPwd = "";
				
				for(DeviceInfo dev:  CameraListActivity.DeviceList)
				{
					if(dev.UID.equals(uid))
					{
						dev.Status = this.getText(R.string.connstus_disconnect).toString();
	                	dev.Online = false;
	                	adapter.notifyDataSetChanged();
						break;
					}
				}
				break;
		}	
	}
}
