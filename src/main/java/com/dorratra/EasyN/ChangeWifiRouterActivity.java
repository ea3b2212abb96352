/*
 * Lets the user choose a Wi-Fi network for a camera and send it that network's password. onCreate
 * finds the camera and device by UID. It sends the first router-list page request (type 1308) at
 * offset 0 and shows a progress dialog with a 30-second timeout. Replies reach receiveIOCtrlData
 * and are posted to the handler, which decodes each page, collects SSIDs in WifiRouter and asks
 * for the next page until a short page arrives. Dismissing the dialog builds the list; picking an
 * entry sends a type 1314 request, and the type 1315 reply disconnects the camera and calls goBack
 * twice.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.ByteTranform;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChangeWifiRouterActivity extends Activity implements IRegisterIOTCListener, Task
{
	private TextView  TitleWifiRouter,TitleRouteringInfo;
	private Switch  wifiSwitch;
	private MyListView mWifiListView;
	private ProgressDialog connectCamDialog;
	/**
	 * Rows for the SimpleAdapter, rebuilt from WifiRouter on every getSimpleAdapter call.
	 */
	private ArrayList<Map<String,String>> listData;
	/**
	 * SSIDs gathered across all pages in arrival order; list positions index it directly in
	 * onItemClick.
	 */
	private ArrayList<String> WifiRouter;
	private MyCamera mCamera;
	private DeviceInfo mDevice;
	private String mAcc;
	private String mPwd;
	/**
	 * Decoded text of the most recent page only.
	 */
	private String mListData;
	private String mDevUID;
	private TextView msgRouteringInfo;
	protected String selectSSID,sendPWD,confirmPWD;
	/**
	 * Header values of the most recent page; mSendSize is clamped to the payload bytes actually
	 * received.
	 */
	private int mTotalSize, mSendSize;
    /**
     * Byte offset for the next page request; starts at 0 and grows by 1000 for each full page.
     */
    private int offset;
    
	private EditText diaInput,diaConfirmInput;
	
    /**
     * Set by the timeout message; the dialog's dismiss listener reads it to choose between showing
     * the list and showing the reconnect alert.
     */
    private boolean connectTimeout = false;
    
    /**
     * First raw item of the latest page, shown in the state text view by setupViewComponent.
     */
    private String msgconnRouter = "";
    
    protected static final int HANDLE_DIALOG_DISMISS = 0x5A;
    
    protected static final String TAG = "ChangeWifiRouterActivity";
    
    private Handler handler = new Handler()
	  {
      @Override
	    public void handleMessage (Message msg)
	    {
    	  // The timeout message carries no bundle, so getData yields an empty one and data is null
    	  // for that case.
    	  byte[] data = msg.getData().getByteArray("data");
    	  TabGroupActivity parentActivity = (TabGroupActivity)getParent();
	            switch (msg.what) 
                {
                case HANDLE_DIALOG_DISMISS: {
                	
                	// Must be set before dismiss, because dismissing runs the listener that checks
                	// this flag; if loading already finished, the dialog is null and only the flag
                	// changes.
                	connectTimeout = true;
                	
                    if( connectCamDialog != null)
                    	connectCamDialog.dismiss();
                	
                    break;
                }
	            	 // router list page response
	            	 case 1309: 
	            	 {
                      // A page needs at least the 8-byte header: total size in bytes 0-3, page
                      // size in bytes 4-7.
                      if (data == null || data.length < 8)
                          break;
                      Log.d(TAG, "data :" +data.length); 
                      byte[] byteTotolSize = new byte[4];   	
            	      byte[] byteSendSize = new byte[4];
                      System.arraycopy(data, 0, byteTotolSize, 0, 4);
                      System.arraycopy(data, 4, byteSendSize, 0, 4);
                      
                      mTotalSize = ByteTranform.byteAryToInt(byteTotolSize,0);
                      mSendSize = ByteTranform.byteAryToInt(byteSendSize,0);
                      // Clamp example: a 520-byte message whose header claims 1000 gives available
                      // 512, so mSendSize becomes 512.
                      int available = data.length - 8;
                      if (mSendSize < 0 || mSendSize > available)
                      {
                    	  mSendSize = available;
                      }
                      byte[] byteListData;
                      // Both branches copy exactly mSendSize bytes starting after the header.
                      if (mSendSize == 1000) 
                      {
                    	Log.d(TAG, "mSendSize1 =" + mSendSize); 
                   	  	byteListData = new byte[1000];
                   	  	System.arraycopy(data, 8, byteListData, 0, 1000);
                      }	
                      else 
                      {
                    	 Log.d(TAG, "mSendSize2 =" + mSendSize);
                    	 byteListData = new byte[mSendSize];
                    	 System.arraycopy(data, 8, byteListData, 0, mSendSize);
                      }
                      mListData = ByteTranform.getString(byteListData).trim();
                      // Strips every ESSID:" marker and splits on the remaining quotes, so
                      // ESSID:"Home"ESSID:"Cafe" becomes Home"Cafe" and then the items Home and
                      // Cafe; blank pieces are skipped below.
                      String items[] = mListData.replaceAll("ESSID:"+"\"", "").split("\"");  
                      for(int i=0;i<items.length;i++) 
                      {
                      	Log.d(TAG, "items["+i+"]"+items[i].trim());
                      	if(!items[i].trim().equals(""))
                      	{
                      		WifiRouter.add(items[i].trim());
                      	}
                      } 
                      msgconnRouter = items[0];
                      Log.d(TAG, "mTotalSize :" +mTotalSize); 
                      Log.d(TAG, "mSendSize :" +mSendSize);
                      Log.d(TAG, "mListData :" +mListData);
                      // a full page means more entries may follow
                      if (mSendSize >= 1000) 
                      {
                    	  // Only a full 1000-byte page asks for more; after two full pages the
                    	  // next request starts at offset 2000.
                    	  offset = offset + 1000;
                          mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1308, 
                          		AVIOCTRLDEFs.SMsgAVIoctrlGetRouterListPageReq.parseContent(offset));
                      }
                      else
                      {
                    	  Log.d(TAG, "===== ===== over");
                    	  // Dismissing with connectTimeout still false makes the dismiss listener
                    	  // build the list. The pending timeout message still fires later, but by
                    	  // then the dialog reference is null.
                    	  if (connectCamDialog != null)
                    	  	connectCamDialog.dismiss();
                      }
                      break;
                   
	             }
	            // router change response
	            case 1315: 
	            {
                      // The status in the first 4 bytes is logged only; the steps below run
                      // whatever its value.
                      int status =  ByteTranform.byteAryToInt(data,0);
                      Log.d(TAG, "status =" +status); 
                      // Same teardown as the OK button in showAlert: disconnect, refresh the named
                      // activities, then call goBack on the tab-group parent twice.
                      mCamera.disconnect();
      		 	
                      Util.getActivityByName("MainFrameworkActivity")
                	  	.onRefresh(5, null);
                      
                      HashMap<String, Object> map = new HashMap<String, Object>();
        		 	   map.put("dev_uid", mCamera.getUID());

        		 	   Util.getActivityByName("CameraListActivity")
       					 .onRefresh(16, map);

        		 	   Util.getActivityByName("SettingListActivity")
       					  .onRefresh(16, map);
      		 	      parentActivity.goBack();
      		 	      parentActivity.goBack();
      		 	      break;
	            }
	            default:
                break;
	            }
	            super.handleMessage(msg);
	    }
	 };
	    
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
		super.onCreate(savedInstanceState);
		
        // Get infos from extras
		Bundle bundle = this.getIntent().getExtras();
		// The UID selects both the camera and the device record below.
		this.mDevUID = bundle.getString("dev_uid");
		this.mAcc = bundle.getString("view_acc");
		this.mPwd = bundle.getString("view_pwd");
		this.WifiRouter = new ArrayList<String>();
		this.offset = 0;
        Util.addActivity(this);
        
		// Case-insensitive search by UID; registering here is what routes this camera's replies to
		// receiveIOCtrlData, and onDestroy unregisters.
		for (MyCamera tempCamera : CameraListActivity.CameraList )
    	{
    		if (this.mDevUID.equalsIgnoreCase(tempCamera.getUID()))
    		{
    			mCamera = tempCamera; 
    			mCamera.registerIOTCListener(this);
    			break;
    		}
    	}
      
		for (DeviceInfo deviceInfo: CameraListActivity.DeviceList )
    	{
    		if (this.mDevUID.equalsIgnoreCase(deviceInfo.UID)) 
    		{
      	 		this.mDevice = deviceInfo;
    			break;
    		}	 
    	}
		
		// An offline device sends no request and goes straight to the reconnect alert.
		if (!this.mDevice.Online)
		{

			showAlert(getText(R.string.dialog_reconnect_msg));

		}
		else
		{   
			if( mCamera != null )
			{
				Log.d(TAG, "mCamera......." + mCamera.getName()); 
		  		mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1308, 
	        		AVIOCTRLDEFs.SMsgAVIoctrlGetRouterListPageReq.parseContent(offset));                 
		       
			 Message msg = new Message();
             msg.what = HANDLE_DIALOG_DISMISS;
             // Timeout of 30000 ms; if no short page arrives by then, the message sets
             // connectTimeout and dismisses the dialog.
             handler.sendMessageDelayed(msg, 30000);
			 showConnectCamDialog();
			}
			
			Log.d(TAG, "CamConStatus = " );
			Log.d(TAG, "CamSinStrength = " );
		}
	 }
	 
	 /**
	  * Dialogs are built on getParent() because this activity runs inside a TabGroupActivity; the
	  * dismiss listener is the single place where loading ends.
	  */
	 public void showConnectCamDialog()
	 {
		    final TabGroupActivity parentActivity = (TabGroupActivity)getParent();
		 	connectCamDialog = new ProgressDialog(getParent());
	        connectCamDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        connectCamDialog.setMessage(getString(R.string.roading_camera_information));

	        connectCamDialog.setButton(getText(R.string.cancel), new  DialogInterface.OnClickListener(){
	     	    @Override
	     	    public void onClick(DialogInterface dialog, int which)
	     	    {
	     	    	parentActivity.goBack();
	     	    }
	        });
	        connectCamDialog.setOnDismissListener(
	        		new DialogInterface.OnDismissListener()
	        		{
	                    @Override
	                    public void onDismiss(DialogInterface dialog) 
	                    {
	                    	if( !connectTimeout)
	                    	{
	                    		setupViewComponent();
	                    	}
	                    	else
	                    	{
	                    		showAlert(getText(R.string.dialog_reconnect_msg));
	                    	}
	                    	
	                    	// Cleared so later timeout or page messages do not dismiss a dialog
	                    	// that is already gone.
	                    	connectCamDialog = null;
	                    }
	                });
	        connectCamDialog.setCancelable(false);// can't press back in dialog
	        connectCamDialog.show();
	 }

     /**
      * The OK button tears down the same way as the change reply, but uses mDevUID and tolerates a
      * null camera.
      */
     public void showAlert( CharSequence message )
     {
     	AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getParent());
	    dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
	    dlgBuilder.setMessage(message);
	    dlgBuilder.setPositiveButton(com.dorratra.EasyN.R.string.ok, new DialogInterface.OnClickListener() {
	         @Override
            public void onClick(DialogInterface dialog, int which) {

	    			if( mCamera != null )
	    			{
	    				mCamera.disconnect();
	    			}

                    Util.getActivityByName("MainFrameworkActivity")
            	  	.onRefresh(5, null);

	    			HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("dev_uid", mDevUID);

					Util.getActivityByName("CameraListActivity")
						.onRefresh(16, map);

					Util.getActivityByName("SettingListActivity")
						  .onRefresh(16, map);
					final TabGroupActivity parentActivity = (TabGroupActivity)getParent();
					parentActivity.goBack();
					parentActivity.goBack();
	    		}
	    	}).show();
     }
     @Override
     protected void onResume()
     {
 	  	super.onResume();
 		  
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("title", getString(R.string.change_wifi_router));
        
         
        Util.getActivityByName("MainFrameworkActivity")
    	.onRefresh(33, map);
     }
     
     /**
      * One row per SSID under the key "text", bound to tv_list_item, so row positions match
      * WifiRouter indexes.
      */
     private SimpleAdapter getSimpleAdapter() 
     {
    	 listData = new ArrayList<Map<String, String>>();
    	 for(int i=0;i<WifiRouter.size();i++)
    	 {
    		 Map<String, String> map = new HashMap<String, String>();   
    		 map.put("text",WifiRouter.get(i) );   
    		 listData.add(map);   
    	  }
    	  return new SimpleAdapter(this, listData, R.layout.list_item, new String[] { "text" }, new int[] { R.id.tv_list_item });  	 
     }
     protected void setupViewComponent ()
     {
       // Replaces the content view; it runs only from the progress dialog's dismiss listener after
       // loading ends without a timeout.
       setContentView (R.layout.wifisettimg_wifi_list);
       TitleWifiRouter = (TextView) findViewById(R.id.txtStepConnectRouter);
       TitleWifiRouter.setText(getText(R.string.change_wifi_info));
       TitleRouteringInfo = (TextView)findViewById(R.id.stateTitle);
       TitleRouteringInfo.setText(getText(R.string.routering_info));
       TextView txtState = (TextView) findViewById(R.id.stateTextView2);

       	txtState.setText( msgconnRouter );

       wifiSwitch = (Switch) findViewById(R.id.wifiSwitch);
       // The switch is hidden, but its listener is still attached.
       wifiSwitch.setVisibility(View.GONE);
       wifiSwitch.setOnCheckedChangeListener(wifiChangeListener);
       mWifiListView = (MyListView) findViewById(R.id.WifilistView2);
       mWifiListView.setAdapter(getSimpleAdapter());
       MyListView.setListViewHeightBasedOnChildren(mWifiListView);
 

       mWifiListView.setOnItemClickListener
       (
          new AdapterView.OnItemClickListener() 
          {    //加入事件监听
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
               {  
            	   Log.v(TAG, "onItemClick"); 
            	   // Valid because the adapter rows were built from WifiRouter in the same order.
            	   selectSSID = WifiRouter.get(position);
            	   
            	   showPasswordDialog( selectSSID );
               }
          }
       );
     }

     /**
      * Sends a request only when the password is non-empty and matches the confirmation. An empty
      * password shows a toast; a mismatch closes the dialog without sending anything.
      */
     private void showPasswordDialog(String _sSsidName)
     {
    	AlertDialog.Builder customDia = new AlertDialog.Builder( getParent() );
    	View viewDia = LayoutInflater.from(this).inflate(R.layout.wifi_dialog, null);
    	customDia.setTitle(_sSsidName);
    	customDia.setView(viewDia);
  	    // Stored in fields and overwritten each time the dialog opens, because the OK listener
  	    // reads them.
  	    diaInput = (EditText)viewDia.findViewById(R.id.etnpassword);
  	    diaConfirmInput = (EditText)viewDia.findViewById(R.id.etnpassword2);
  	      
	    customDia.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() 
	    {
    	  @Override
    	  public void onClick(DialogInterface dialog, int which) 
    	  {
    		sendPWD = diaInput.getText().toString();
    		confirmPWD = diaConfirmInput.getText().toString();
    		Log.d(TAG, "selectSSID = " + selectSSID);
    		  	
    		if( sendPWD.equals(""))
    	    {
    	   	   Toast.makeText(getParent(), getText(R.string.dialog_Password_CanNotEmpty), Toast.LENGTH_SHORT).show();
    	    }
    		else if( sendPWD.equals(confirmPWD) )
    	    {
    	   	    if( mCamera != null )
    	   	   {
      		    // Carries the chosen SSID and password; the camera's answer arrives as type 1315
      		    // and is handled in the handler.
      		    mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1314, 
      		    	AVIOCTRLDEFs.SMsgAVIoctrlSetCamConnectToReq.parseContent(selectSSID,sendPWD));           
    	   	   }
    	    }
    	  }
     	});
	    customDia.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {

    	   @Override
    	   public void onClick(DialogInterface dialog, int which) {		 
    	   }
    	});
	  	customDia.create().show();
	  }	 
    
      /**
       * Only shows a toast for each state.
       */
      CompoundButton.OnCheckedChangeListener wifiChangeListener = new CompoundButton.OnCheckedChangeListener(){
    	 @Override
    	 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
    	 {
    	 	if(isChecked)//判斷按鈕開關
            {
               Toast.makeText(ChangeWifiRouterActivity.this,"On wifi",Toast.LENGTH_SHORT).show();        	 		  
    		}
            else
            {
               Toast.makeText(ChangeWifiRouterActivity.this,"Off wifi",Toast.LENGTH_SHORT).show();        	 		  
    		}
    	 } 
      };
     @Override
     protected void onDestroy()
     {
     		super.onDestroy();
     		// mCamera is null if no camera matched the UID in onCreate.
     		if (mCamera != null)
     			mCamera.unregisterIOTCListener(this);
     }
	  
	/**
	 * Empty callbacks required by IRegisterIOTCListener; only I/O control data is used here.
	 */
	@Override
	 public void receiveFrameNull()
	 {
	 }

	 @Override
	 public void receiveFrameData ( Camera camera, int sessionChannel, Bitmap bmp, int intAudioIndex)
	 {
	 }

	 @Override
	 public void receiveFrameInfo ( Camera camera, int sessionChannel, long bitRate,
	 		int frameRate, int onlineNm, int liveViewCnt, int frameCount, int incompleteFrameCount)
	 {
	 }

	 @Override
	 public void receiveSessionInfo ( Camera camera, int resultCode )
	 {
	
	 }

	 @Override
	 public void receiveChannelInfo ( Camera camera, int sessionChannel, int resultCode)
	 {
	 }

	 @Override
	 public void receiveIOCtrlData ( Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data)
	 {
      // Identity check drops messages from other registered cameras; msg.what takes the control
      // type so the handler switch dispatches on it.
      if(mCamera == camera)
      {
        Bundle bundle = new Bundle();	
        bundle.putInt("sessionChannel", sessionChannel);
        bundle.putByteArray("data", data);
        Message msg = new Message();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        handler.sendMessage(msg);
      }
	 }

	/**
	 * Required by Task; refresh requests sent to this activity are ignored.
	 */
	@Override
	public void onRefresh(int page, HashMap<String, Object> info) 
	{
	}
}
