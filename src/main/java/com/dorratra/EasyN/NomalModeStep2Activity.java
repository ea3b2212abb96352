/*
 * Walks the user through joining a network whose SSID contains CamRouter, then hands off to
 * NormalModeStep3Activity inside the parent TabGroupActivity. A Next click starts a 5-second scan
 * loop and registers mReceiver. The receiver feeds scan results to getNewDevice and connection
 * states to changeState. Once connected, the scan results sharing the current SSID fill concurList
 * and the list view, and tapping a row advances. The polling state (connectTime,
 * bisConnectedTimeRun, mHandler) is shared by two runnables and cleared by the dialogs' cancel and
 * dismiss handlers. Separate methods percent-encode a network's SSID, password and capabilities
 * into an HTTP POST to ConcurrentMode.cameraAddress() and join that network on a
 * "SetUpPageCommandOk" reply.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.utils.MyListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Must run as a child of a TabGroupActivity, because every dialog, toast and navigation call goes
 * through getParent() and casts it to that type.
 */
public class NomalModeStep2Activity extends Activity implements View.OnClickListener{
	
	private final static String TAG = "NomalModeStep2Activity";
	
	private TextView txtStep, txtStepContent;
	private LinearLayout conLayout;
	private Button btnNext;
	/**
	 * Time in milliseconds of the last accepted click; 0 means no click yet, so the first click
	 * always passes the debounce.
	 */
	private long preTime = 0;
	private IntentFilter mIntentFilter;
	private WifiManager mWifiManager = null;
	/**
	 * Latest scan results; position indexes into this list, and both are read again when the
	 * search dialog is dismissed.
	 */
	private List<ScanResult> mWifiList = null;
	private List<HashMap<String, Object>> mWifiDevicesData;
	private boolean bisCamexist = false;
	private ProgressDialog dialog, directModeDialog;
	/**
	 * One configuration object reused by every connectWIFI call, which is why that method clears
	 * its bit sets first.
	 */
	private WifiConfiguration wc;
	/**
	 * The network being joined: the CamRouter entry after a scan, or the tapped row. connectWIFI,
	 * directConnectWIFI and both HTTP senders read its SSID and capabilities, so it must be set
	 * before any of them runs.
	 */
	private ScanResult scanRet,clickscanRet;
	private EditText diaInput, diaConfirmInput;
	/**
	 * Set when mReceiver is registered in onClick and cleared when it is unregistered. This keeps
	 * onPause from unregistering a receiver that isn't registered, which Android rejects with an
	 * exception.
	 */
	private boolean bisCanUnRegister = false;
	/**
	 * connectTime counts seconds of polling and grows by 5 per tick in both connectRunnable and
	 * reconnect.
	 */
	int btnIndex, connectTime; 
	int SettingStep;
	/**
	 * Handler the polling runnables repost themselves on; it is replaced on each click and each
	 * disconnect, and set to null when the search dialog closes.
	 */
	private Handler mHandler;
	private boolean bisCamDisconnect = false;
	/**
	 * True when the direct-mode dialog was closed with its cancel button, which tells its
	 * onDismiss not to open step 3.
	 */
	private boolean bisClickTouch = false;
	/**
	 * Index of the CamRouter entry in mWifiList, or -1 when the last scan had none.
	 */
	int position;
	
	/**
	 * Network name and password that the HTTP senders pass on; both start empty.
	 */
	private String sendSSID = "";
	private String sendPWD ="";
	/**
	 * Its compareSSID result is checked against "concurrentMode" in directConnectWIFI to choose
	 * between showing the list and opening step 3.
	 */
	private ConcurrentMode curMode = new ConcurrentMode();
	private String chooseMode;
	private MyListView concurListView;
	/**
	 * Matching uses contains, so any SSID holding this text counts.
	 */
	private static final String CamRouter = "wifi-cam-p2p";
	
	private CountDownTimer m_timer_checkCamLink;
	boolean bCanShowDisconnectedFlag = true;
	boolean bisConnectedTimeRun = false;
	/**
	 * True until the first Next click; after that, CONNECTED events may close the direct-mode
	 * dialog.
	 */
	boolean bisFirstTime = true;
	
	public SDAdapter lvAdapter;
	
	/**
	 * Scan results sharing the connected SSID. Its order matches mWifiDevicesData, so a row's
	 * index in the list view picks the same entry here.
	 */
	private List<ScanResult> concurList = new ArrayList<ScanResult>();
	
	/**
	 * The adapter holds mWifiDevicesData by reference, so later clear and add calls in
	 * getRoutingResult appear after notifyDataSetChanged. The intent filter is only prepared here;
	 * registration waits for onClick.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 setupViewComponent();
		 
		 mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		 
		 conLayout = (LinearLayout) findViewById(R.id.concurLayout);
		 conLayout.setVisibility(View.VISIBLE);
		 
		 mWifiDevicesData = new ArrayList<HashMap<String, Object>>();
		 lvAdapter = new SDAdapter(this, mWifiDevicesData);
		 concurListView.setAdapter(lvAdapter);
		 concurListView.setOnItemClickListener(mDeviceClickListener);
		 
		 wc = new WifiConfiguration();
		 
		 // The four actions cover scan completion, network connectivity, Wi-Fi on/off and
		 // supplicant connection changes, each dispatched in mReceiver.
		 mIntentFilter = new IntentFilter();
		 
		 mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		 mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		 mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		 mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		 
		 // Turns Wi-Fi on when it is off, so that the later scans can return results.
		 OpenWifi();
	}
	
	/**
	 * Must run before onCreate looks up conLayout and concurListView, since setContentView creates
	 * those views.
	 */
	public void setupViewComponent()
	{
		setContentView(R.layout.setting_step);
		
		txtStep = (TextView)findViewById(R.id.txtStep);
		txtStepContent = (TextView)findViewById(R.id.txtStepContent);
		
		txtStep.setText(getText(R.string.step_2));
		txtStepContent.setText(getText(R.string.step_2_info));
		
		btnNext = (Button)findViewById(R.id.btnNext1);
		btnNext.setOnClickListener(this);
		concurListView = (MyListView)findViewById(R.id.concurlistView);
	}

	
	/**
	 * Drops clicks within 500 ms of the last accepted one. For example, clicks at 1000 and 1300 ms
	 * leave preTime at 1000 and the second one returns, while a click at 1600 ms goes on.
	 */
	@Override
	public void onClick(View v) {
		if(preTime == 0){
			preTime = System.currentTimeMillis();
		}
		else{
			if(System.currentTimeMillis() - preTime < 500){
				return;
			}
			preTime = System.currentTimeMillis();
		}
		
		 // Clearing bisFirstTime lets later CONNECTED events close the direct-mode dialog;
		 // resetting connectTime restarts the 30-second search budget.
		 bisFirstTime = false;
		 connectTime = 0;
		 bisConnectedTimeRun = true;
		 // A fresh Handler is made on each click; the first connectRunnable tick runs on the next
		 // loop pass and starts a scan.
		 mHandler = new Handler();
		 mHandler.post(connectRunnable);
		 showRouterModeDialog();
		 // The flag is set before registering so that onPause knows there is a receiver to remove.
		 bisCanUnRegister = true;
		 registerReceiver(mReceiver, mIntentFilter);
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy...");
   }
	
	/**
	 * Unregisters when leaving the screen; a later Next click registers the receiver again.
	 */
	@Override
	protected void onPause() {
        super.onPause();
        if(bisCanUnRegister){
        	bisCanUnRegister = false;
        	unregisterReceiver(mReceiver);
        }
	}
	
	@Override
	protected void onResume() {
        super.onResume();
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			Log.d(TAG," ====  mReceiver ====  ");
			// Scan results are available: look for the camera's access point.
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {	
				Log.d(TAG, "  Scan results available action  ");
				// On a match, dismissing the search dialog runs its onDismiss, which joins
				// mWifiList[position]. With no match the dialog stays open and connectRunnable
				// keeps rescanning.
				mWifiList = mWifiManager.getScanResults();
				position = getNewDevice(mWifiList);
				if(dialog!=null&&position!=-1){	
					dialog.dismiss();
				}
			}
			// Broadcast intent action indicating that Wi-Fi has been enabled, disabled, enabling, disabling, or unknown. 
			else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
				// Falls back to WIFI_STATE_UNKNOWN when the extra is missing; checkState only logs
				// the value.
				int wifiState=intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				Log.d(TAG, " wifi State Receiver, wifi state change action and wifi state unknown");
				checkState(wifiState);
			}
			// The supplicant connection has changed.
			else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
				Log.d(TAG, "  supplicant state change action  " );
				NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf((SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED));   
				changeState(state);
			}
			// Broadcast intent action indicating that Wi-Fi connectivity has been established or lost.
			else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				Log.d(TAG, "  Network state change action  ");
				// Both connection branches reduce the event to a NetworkInfo.DetailedState, so
				// changeState handles them the same way.
				NetworkInfo.DetailedState statenew = (((NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)).getDetailedState());
				changeState(statenew);
			}
		}
	};
	
	/**
	 * Scans every 5 seconds while bisConnectedTimeRun holds. Ticks at 0, 5, …, 25 seconds each
	 * scan and add 5. The tick that sees 30 dismisses the search dialog without reposting, and its
	 * onDismiss goes back when no match was found.
	 */
	private Runnable connectRunnable = new Runnable() {
		@Override
		public void run() {
			if(bisConnectedTimeRun){
				if(connectTime >= 30) {		//wait for 30 sec
					dialog.dismiss();
					Toast.makeText(getParent(), getText(R.string.step_2_p2p_not_found), Toast.LENGTH_LONG).show();
				}
				else{
					Log.d(TAG, "connectTime =" +connectTime);
					scanWifi();
					connectTime+=5;
					// A dismiss clears bisConnectedTimeRun before nulling mHandler, so a pending
					// tick fails the flag check and never touches the null handler.
					mHandler.postDelayed(connectRunnable, 5000); 
				}
			}
		}
	};
	
	/**
	 * Only requests a scan; the results arrive later as SCAN_RESULTS_AVAILABLE_ACTION in
	 * mReceiver.
	 */
	private void scanWifi(){		
		mWifiManager.startScan();
	}
	
	public void OpenWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}
	
	public void CloseWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}
	
	/**
	 * Returns the index of the first SSID containing CamRouter, or -1 for an empty list or one
	 * without a match. For example, SSIDs ["home", "wifi-cam-p2p-01"] give 1.
	 */
	public int getNewDevice(List<ScanResult> wifiList) {
		int i;
		for ( i = 0; i < wifiList.size(); i++) {
			if (wifiList.get(i).SSID.equals(CamRouter)
					|| wifiList.get(i).SSID.contains(CamRouter)) {
				return i;
			} 
		}
		return -1;
	}
	
	
	/**
	 * Non-cancelable spinner shown while the phone joins the CamRouter network. A dismiss from
	 * code (a CONNECTED event or directConnectWIFI) opens step 3. Pressing cancel sets
	 * bisClickTouch first, so the dismiss that follows does nothing.
	 */
	public void showDirectModeDialog(){
		// Reset so that a cancel on an earlier dialog cannot suppress this one's step 3.
		bisClickTouch = false;
		directModeDialog = new ProgressDialog(getParent());
		directModeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		directModeDialog.setMessage(getString(R.string.dialog_connectcamera_router));
		directModeDialog.setButton(getText(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG, "=== onClick");
				bisClickTouch = true;
			}
		});
		
		directModeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.d(TAG, "=== onDismiss");
				if(!bisClickTouch){
					TabGroupActivity parentActivity = (TabGroupActivity)getParent();
					Intent intent = new Intent();
					intent.setClass(NomalModeStep2Activity.this, NormalModeStep3Activity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					parentActivity.startChildActivity("NormalModeStep3Activity_1-4", intent);
				}
			}
		});
		
		directModeDialog.setCancelable(false);
		directModeDialog.show();
	}
	
	/**
	 * Spinner shown during the search. Any dismiss (a scan match, the 30-second timeout, or
	 * cancel) runs onDismiss, which reads mWifiList and position to choose the next step.
	 */
	public void showRouterModeDialog(){
		Log.d(TAG, "=====showRouterModeDialog=====");
		dialog = new ProgressDialog(getParent());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getText(R.string.dialog_searchcam_router));
		dialog.setButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stops polling before going back, so connectRunnable does not keep scanning after
				// this screen is left.
				bisConnectedTimeRun = false;
				mHandler = null;
				TabGroupActivity parentActivity = (TabGroupActivity)getParent();
				parentActivity.goBack();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				bisConnectedTimeRun = false;
				mHandler = null;
				// If no scan has arrived or the last scan had no match, the screen steps back, as
				// on timeout.
				if(mWifiList==null||position==-1){
					TabGroupActivity parentActivity = (TabGroupActivity)getParent();
					parentActivity.goBack();
				}
				else if(mWifiList.size()>position){
					Log.d(TAG, "(RouterModeDialog) scan over....."+mWifiList.get(position).SSID+" ... "+mWifiList.get(position).BSSID); 
					scanRet=mWifiList.get(position);
					Log.d(TAG, "WIFI SSID " + scanRet.SSID +" ... ");
					
					// NetWorkSelect returns true only when a saved configuration exists and the
					// phone is already on a CamRouter network, and in that case directConnectWIFI
					// has already moved on. Otherwise a join is pending and the direct-mode dialog
					// waits for it.
					if(!NetWorkSelect(scanRet.SSID)) {	//check whether can direct connect this ssid
						if(scanRet.SSID.equals(mWifiList.get(position).SSID))
						{
							showDirectModeDialog();
						}
						else{
							showAlert(getString(R.string.dialog_reconnect_cam), getString(R.string.ok));
						}
					}
				}
			}
		});
		
		dialog.setCancelable(false);
		dialog.show();
		
	}
	
	/**
	 * Without a saved configuration, it adds one: secured networks get a fixed eight-character
	 * password and open ones an empty password. It then returns false, because the join is still
	 * pending. With a saved configuration, directConnectWIFI decides.
	 */
	public boolean NetWorkSelect(String SSID){ //ConnectWifi to IPCAM
		 if(!(SSIDIsExsits(SSID))){
			 Log.d(TAG, "no Information");
			 if (scanRet.capabilities.contains("WPA")||
				 	scanRet.capabilities.contains("WPA2")||
				 	scanRet.capabilities.contains("WEP")){
				 connectWIFI("00000000");
			 }else
			 {
				 connectWIFI("");
			 }
			 return false;
		}else{
			return directConnectWIFI();
		}
	}
	
	/**
	 * CONNECTED rebuilds the list of access points sharing the current SSID and may close the
	 * direct-mode dialog or advance. DISCONNECTED starts the reconnect loop. Every other state
	 * only logs.
	 */
	private void changeState(NetworkInfo.DetailedState aState)
	{
		 Log.d(TAG, ">>>>>>>>>>>>>>>>>>changeState<<<<<<<<<<<<<<<<   " + aState);

		  if (aState == NetworkInfo.DetailedState.SCANNING)
		  {
		    Log.d(TAG, "SCANNING");
		  }
		  else if (aState == NetworkInfo.DetailedState.CONNECTING) 
		  {
		    Log.d(TAG, "CONNECTING");
		  }
		  else if (aState == NetworkInfo.DetailedState.OBTAINING_IPADDR) 
		  {
		   Log.d(TAG, "OBTAINING_IPADDR");
		  }
		  else if (aState == NetworkInfo.DetailedState.CONNECTED) 
		  {
			  Log.d(TAG, "CONNECTED");
			  // Closing the dialog runs its onDismiss, which opens step 3 unless cancel was
			  // pressed.
			  if(!bisFirstTime&&directModeDialog!=null){
				  directModeDialog.dismiss();
			  }
			  
			  String wificonInfo = mWifiManager.getConnectionInfo().getSSID(); 	//get ssid
			  Log.v(TAG, "Connection SSID = " + mWifiManager.getConnectionInfo().getSSID());
			  // getSSID wraps a readable name in double quotes; for example "\"wifi-cam-p2p\""
			  // becomes "wifi-cam-p2p". The quotes must go before comparing with scan results,
			  // which hold bare names.
			  if(wificonInfo.startsWith("\"") && wificonInfo.endsWith("\"")){ 	//check wifi 
					wificonInfo = wificonInfo.substring(1, wificonInfo.length()-1); 	// strip quotes if needed
				}
			  List<ScanResult> scanResultList = mWifiManager.getScanResults();
			  // Cleared each time so rows from an earlier connection never linger. Several access
			  // points can share one SSID, so more than one entry may be added.
			  concurList.clear();

			  for(int i=0; i<scanResultList.size(); i++){
				  ScanResult scanRet=scanResultList.get(i);
				  if(scanRet.SSID.equalsIgnoreCase(wificonInfo)){
					  concurList.add(scanRet);
				  }
			  }
				  
			  // Copies concurList into the adapter's data in the same order, keeping each row
			  // index equal to its concurList index for mDeviceClickListener.
			  getRoutingResult(concurList);
			  
			  
			  // Advances straight to step 3 when the phone is already on a CamRouter network and
			  // Next has not yet been clicked.
			  if((bisFirstTime)&&((wificonInfo.equals(CamRouter))||wificonInfo.contains(CamRouter)))
			  {
				  TabGroupActivity parentActivity = (TabGroupActivity)getParent();
				  Intent intent = new Intent();
				  intent.setClass(this, NormalModeStep3Activity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				  parentActivity.startChildActivity("NormalModeStep3Activity_1-4", intent);
			  }
			  
		  }
		  else if (aState == NetworkInfo.DetailedState.DISCONNECTING) 
		  {
		  	Log.d(TAG, "DISCONNECTING");
		  }
		  else if (aState == NetworkInfo.DetailedState.DISCONNECTED) 
		  {
		  	Log.d(TAG, "DISCONNECTTED");
		  	// Replaces mHandler and starts the reconnect loop, which shares connectTime and runs
		  	// only while bisConnectedTimeRun is true.
		  	mHandler = new Handler();
		  	mHandler.post(reconnect);
		  }
		  else if (aState == NetworkInfo.DetailedState.SUSPENDED) 
		  {
		  	Log.d(TAG, "SUSPENDED");
		  }
		 
	}	
	  
	/**
	 * Only logs Wi-Fi on/off transitions; no state in this activity changes here.
	 */
	public void checkState(int state)
	{
		 Log.d(TAG, "==>>>>>>>>checkState<<<<<<<<   " + state);

		  if (state == WifiManager.WIFI_STATE_ENABLING)
		  {
		    Log.d(TAG, "WIFI_STATE_ENABLING  = 2 ");
		  }
		  else if (state == WifiManager.WIFI_STATE_ENABLED)
		  {
		    Log.d(TAG, "WIFI_STATE_ENABLED  = 3 ");
		  }
		  else if (state == WifiManager.WIFI_STATE_DISABLING)
		  {
		    Log.d(TAG, "WIFI_STATE_DISABLING = 0 ");
		  }
		  else if (state == WifiManager.WIFI_STATE_DISABLED)
		  {
		  	Log.d(TAG, "WIFI_STATE_DISABLED = 1");
		  }
		
	}

	/**
	 * Saved configurations keep their SSID in double quotes, so the bare name is wrapped before
	 * comparing; for example, "home" matches a stored "\"home\"". Returns false when nothing
	 * matches, including when no network is saved.
	 */
	private boolean SSIDIsExsits(String ssid){
		WifiManager wifiManager= (WifiManager)getSystemService(Context.WIFI_SERVICE);	
		List<WifiConfiguration>configs = wifiManager.getConfiguredNetworks();
		int count=configs.size();
		for(int j=0;j<count;j++)
		{
			WifiConfiguration config = configs.get(j);
			if(config.SSID != null && config.SSID.equals("\"" + ssid + "\""))
			{
				return true;		
			}
		}
		return false;
	}
	
	/**
	 * Same match as SSIDIsExsits, but it returns the first matching configuration so its networkId
	 * can be enabled, or null.
	 */
	private WifiConfiguration IsExsits(String ssid){ //Is SSID exsit
		List<WifiConfiguration>configs = mWifiManager.getConfiguredNetworks();
		int count=configs.size();
		for(int j=0;j<count;j++)
		{
			WifiConfiguration config = configs.get(j);
			if(config.SSID != null && config.SSID.equals("\"" + ssid + "\""))
			{
				return config;		
			}
		}
		return null;
	}
	
	/**
	 * When the phone is already on a network whose name contains CamRouter, it closes the
	 * direct-mode dialog and either shows the list or opens step 3, returning true. Otherwise it
	 * enables the saved network for scanRet.SSID and returns false, so the caller waits for a
	 * CONNECTED event. With no saved configuration it does nothing and returns false.
	 */
	public boolean directConnectWIFI() {		//connect using a stored configuration
		Log.d(TAG, "(step1) directConnectWIFI()");
		WifiConfiguration tempConfig = IsExsits(scanRet.SSID);
		if(tempConfig != null)					//check configuration
		{
			Log.d(TAG, "(step2)");
			// When no SSID is reported, the saved network is enabled directly.
			if(mWifiManager.getConnectionInfo().getSSID()!=null)  //get ssid
				
			{
				Log.d(TAG, "(step3)");
				String wificonInfo = mWifiManager.getConnectionInfo().getSSID(); 	//get ssid
				if(wificonInfo.startsWith("\"") && wificonInfo.endsWith("\"")){ 	//check wifi 
					wificonInfo = wificonInfo.substring(1, wificonInfo.length()-1); 	// strip quotes if needed
				}
				
				Log.v(TAG, "wificonInfo=" + wificonInfo);
				Log.v(TAG, "CamRouter=" + CamRouter);
				
				if((wificonInfo.equals(CamRouter))||(wificonInfo.contains(CamRouter)))
				{	
					Log.d(TAG, "(step3-1)");
					chooseMode = curMode.compareSSID(wificonInfo, CamRouter);
					Log.d(TAG, "chooseMode: " + chooseMode);
					if(directModeDialog != null){
						directModeDialog.dismiss();
					}
					if(chooseMode=="concurrentMode"){
						conLayout.setVisibility(View.VISIBLE);
						lvAdapter.notifyDataSetChanged();
						MyListView.setListViewHeightBasedOnChildren(concurListView);
						
						return true;
					}
					else{
						
						conLayout.setVisibility(View.INVISIBLE);
						TabGroupActivity parentActivity = (TabGroupActivity)getParent();
						Intent intent = new Intent();
						intent.setClass(this, NormalModeStep3Activity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						parentActivity.startChildActivity("NormalModeStep3Activity_1-4", intent);
						return true;
					}
					
				}else	
				{
					Log.d(TAG, "(step3-2)");
					// Passing true asks the system to join this network and disable the others.
					// The result only tells whether the request was accepted, not whether the join
					// succeeded.
					boolean enabled = mWifiManager.enableNetwork(tempConfig.networkId, true);
					Log.d(TAG, "enableNetwork returned " + enabled);
				}
			}
			else
			{
				Log.d(TAG, "(step4)");
				boolean enabled = mWifiManager.enableNetwork(tempConfig.networkId, true);
				Log.d(TAG, "enableNetwork returned " + enabled);
			}
		}
		return false;
	}
	
	/**
	 * Fills wc from scanRet's capabilities string, then adds and enables it. The branches are
	 * checked in the order WPA, WPA2, WEP, open, and the first match wins.
	 */
	public void connectWIFI(String Password) {	
		Log.d(TAG, "connectWIFI()");
		// Without this clearing, the cipher and protocol bits from an earlier call, such as a WEP
		// setup, would stay set on the next network.
		wc.allowedAuthAlgorithms.clear();
		wc.allowedGroupCiphers.clear();
		wc.allowedKeyManagement.clear();
		wc.allowedPairwiseCiphers.clear();
		wc.allowedProtocols.clear();
		
		if (scanRet.capabilities.contains("WPA")) {		//WPA
		 	Log.d(TAG, "WPA");
		 	wc.SSID = "\""+ scanRet.SSID +"\"";
		 	// The passphrase is wrapped in double quotes, the form WifiConfiguration uses for an
		 	// ASCII key.
		 	wc.preSharedKey="\""+ Password +"\"";
		 	wc.hiddenSSID = false;
		 	wc.status = WifiConfiguration.Status.ENABLED;
		 	wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		 	wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		 	wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		 	wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		 	wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		 	wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		 	wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		 	wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		 	wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		}else 
		if(scanRet.capabilities.contains("WPA2"))		//WPA2
		{
			Log.d(TAG, "WPA2");
		 	wc.SSID = "\"" + scanRet.SSID +"\"";
		 	wc.preSharedKey = "\"" + Password +"\"";
		 	wc.hiddenSSID = true;
		 	wc.status = WifiConfiguration.Status.ENABLED;
		 	wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		 	wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		 	wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		 	wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);	
		 	wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		 	
		 	wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		}
		else if (scanRet.capabilities.contains("WEP"))		//WEP
		{
			Log.d(TAG, "WEP");
			wc.SSID = "\"" + scanRet.SSID +"\"";
			wc.hiddenSSID = true;
			wc.status = WifiConfiguration.Status.DISABLED;
			wc.priority = 40;
	    	
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE); 			
	    	wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	    	wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
	    	wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
	    	wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
	    	wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	    	wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
	    	wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
	    	wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			
			// Lengths 10 and 26 are treated as hex keys for 40-bit and 104-bit WEP and stored
			// without quotes. Any other length is quoted as ASCII; for example, "abcde" becomes
			// "\"abcde\"".
			if(Password.length() == 10 || Password.length() == 26){
				wc.wepKeys[0] = Password;
			}else{
				wc.wepKeys[0] = "\"" + Password + "\"";
			}
			wc.wepTxKeyIndex = 0;
		}
		else
		{
			Log.d(TAG, "null");
		 	wc.SSID = "\"" + scanRet.SSID +"\"";
		 	wc.preSharedKey = null;
		 	wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		 	
		 	wc.allowedPairwiseCiphers.set(3);
		 	wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		 	wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		 	wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		 	
		 	wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		 	wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		 	wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		 	wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		 	wc.wepKeys[0] = null;
		 	wc.wepTxKeyIndex = 0;
		}
		// addNetwork returns the new network id, or -1 when the system refuses the configuration;
		// that id goes straight to enableNetwork.
		int res = mWifiManager.addNetwork(wc);		//add network configuration
		Log.d(TAG, "add Network returned " + res);
		boolean enabled = mWifiManager.enableNetwork(res, true);	//connect to the network
		Log.d(TAG, "enableNetwork returned " + enabled);
	}
	
	/**
	 * Rewrites the adapter's shared list with one map per result, under the keys getView reads.
	 * The signal level is stored as text and parsed back in getView. An empty input leaves no
	 * rows.
	 */
	public void getRoutingResult(List<ScanResult> wifiList)	//get routing result
	{
		int i;
		mWifiDevicesData.clear(); 
		for (i = 0; i < wifiList.size(); i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ivssid", wifiList.get(i).SSID.toString());
			map.put("ivbssid", wifiList.get(i).BSSID.toString());
			map.put("ivstatus", "");
			map.put("ivlock", wifiList.get(i).capabilities.toString()); 	// for set lock
			map.put("ivsignal", String.valueOf(wifiList.get(i).level));  //set signal
			mWifiDevicesData.add(map);
		}
		lvAdapter.notifyDataSetChanged();
	}
	

	/**
	 * Sends the target network's SSID, password and scanRet's capabilities as a POST, and joins
	 * that network on the expected reply. It blocks on network I/O, so it must run off the main
	 * thread, as sendSSSIandPWD allows. Each value is percent-encoded and prefixed with its
	 * length; for example, SSID "home" gives the query part "SSID04=%68%6f%6d%65".
	 */
	public void sendMsgSsidandPwd() {	
		Log.d(TAG, "(New Version)");
		 Log.d(TAG, "SSID = " + sendSSID+ ", PWD = *** ");
		
		String strAuth = scanRet.capabilities.trim();
		String strUrl;
		String strSSIDParam = "";
		String strPWDParam = "";
		String strAuthParam = "";
		String strTimeZoneParam = "001=%35";
		// Pads the length to two digits: length 4 gives "04" and 12 gives "12". The password uses
		// the same rule.
		if( sendSSID.length() >= 10){
			strSSIDParam += String.valueOf(sendSSID.length());
		}else{
			strSSIDParam += "0" + String.valueOf(sendSSID.length());
		}
		strSSIDParam += "=";
		strSSIDParam += getAsciiStr(sendSSID);
		if( sendPWD.length() >= 10){
			strPWDParam += String.valueOf(sendPWD.length());
		}else{
			strPWDParam += "0" + String.valueOf(sendPWD.length());
		}
		strPWDParam += "=";
		strPWDParam += getAsciiStr(sendPWD);
		// Pads the capabilities length to three digits; for example, 27 gives "027" and 5 gives
		// "005".
		if( strAuth.length() >= 100){
			strAuthParam += String.valueOf(strAuth.length());
		}else if( strAuth.length() >= 10 && strAuth.length() < 100){
			strAuthParam += "0" + String.valueOf(strAuth.length());
		}else{
			strAuthParam += "00" + String.valueOf(strAuth.length());
		}
		strAuthParam += "=";
		strAuthParam += getAsciiStr(strAuth);

		// Capabilities longer than 255 characters are left out together with the zone parameter;
		// shorter ones are sent with both.
		if( strAuth.length() > 255){
			strUrl = String.format("http://" + ConcurrentMode.cameraAddress() + "/?action=tutk_camlinkto&SSID%s&appass%s&",
					strSSIDParam, strPWDParam);
		}else{
			strUrl = String.format("http://" + ConcurrentMode.cameraAddress() + "/?action=tutk_camlinkto&SSID%s&appass%s&auth%s&zone%s&",
					strSSIDParam, strPWDParam, strAuthParam, strTimeZoneParam);
		}
		Log.d(TAG, "auth =" + strAuth);	
		
		
		
	    URL url = null;
	    try {
            // create a url object
            url = new URL(strUrl);

            // create a urlconnection object
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            
            // Bounds the connect step to 5 seconds; a timeout arrives as an IOException in the
            // catch below.
            con.setConnectTimeout(5000);
            // use post mode
	        con.setDoOutput(true);
	        con.setDoInput(true);
	        con.setRequestMethod("POST");
	        
	        // get response data
	        InputStream is = con.getInputStream();
	        // Takes at most 100 bytes from a single read. trim also strips the zero bytes left in
	        // the unused part of the buffer before the comparison.
	        byte[] buf = new byte[100];
	        is.read(buf);
	        String strSetup = new String(buf).trim();
	        Log.d(TAG, strSetup);
	        
	        is.close();
	        con.disconnect();
	        
	        // On success, the phone joins the same network: through its saved configuration if one
	        // exists, otherwise through connectWIFI with sendPWD. Both read scanRet, which must
	        // describe that network.
	        if(strSetup.equals("SetUpPageCommandOk")){
		        Log.d(TAG, "mira Ok");
		        bCanShowDisconnectedFlag = false;
		        if(SSIDIsExsits(sendSSID)){
					Log.d(TAG, "mira step1  Router ssid exsit = "+sendSSID);
					directConnectWIFI();
				}else{
					Log.d(TAG, "mira Step2  Router ssid not exsit = "+sendSSID);
					connectWIFI(sendPWD);
				}
	        }else{
	        	Log.d(TAG, "mira not Ok");	        	
	        }

		} catch (MalformedURLException e) {
			Log.d(TAG, "=== MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "=== IOException");
			Log.d(TAG, e.toString());
			// older camera firmware: fall back to the previous command format
			if(e.toString().contains("java.io.FileNotFoundException")){
				sendPreMsgSsidandPwd();
			}
		}
		
	}
	
	/**
	 * SSID, password and capabilities go in as given, without length prefixes or percent-encoding,
	 * and without the zone parameter. Reply handling matches sendMsgSsidandPwd, but an IOException
	 * here is only logged, so the retry happens at most once.
	 */
	public void sendPreMsgSsidandPwd() {	
		Log.d(TAG, "(Pre Version)");
		 Log.d(TAG, "sendPreMsgSsidandPwd SSID ="+sendSSID+", PWD =*** ");
		
		String strAuth = scanRet.capabilities.trim();
		String strUrl;		
		if( strAuth.length() > 255){
			strUrl = String.format("http://" + ConcurrentMode.cameraAddress() + "/?action=tutk_setcamlinkto&SSID=%s&appass=%s&",
					sendSSID, sendPWD);
		}else{
			strUrl = String.format("http://" + ConcurrentMode.cameraAddress() + "/?action=tutk_setcamlinkto&SSID=%s&appass=%s&auth=%s&",
					sendSSID, sendPWD, strAuth);
		}
		Log.d(TAG, "auth =" + strAuth);		
		
		URL url = null;
	    try {
            // create a url object
            url = new URL(strUrl);

            // create a urlconnection object
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            
            con.setConnectTimeout(5000);
            // use post mode
	        con.setDoOutput(true);
	        con.setDoInput(true);
	        con.setRequestMethod("POST");
	        
	        // get response data
	        InputStream is = con.getInputStream();
	        byte[] buf = new byte[100];
	        is.read(buf);
	        String strSetup = new String(buf).trim();
	        Log.d(TAG, strSetup);
	        
	        is.close();
	        con.disconnect();
	        
	        if(strSetup.equals("SetUpPageCommandOk")){
		        Log.d(TAG, "mira Ok");
		        bCanShowDisconnectedFlag = false;
		        if(SSIDIsExsits(sendSSID)){
					Log.d(TAG, "mira step1  Router ssid exsit = "+sendSSID);
					directConnectWIFI();
				}else{
					Log.d(TAG, "mira Step2  Router ssid not exsit = "+sendSSID);
					connectWIFI(sendPWD);
				}
	        }else{
	        	Log.d(TAG, "mira not Ok");	        	
	        }

		} catch (MalformedURLException e) {
			Log.d(TAG, "=== MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "=== IOException");
			Log.d(TAG, e.toString());
		}
	}
	
	/**
	 * Writes every character as % followed by its code in lowercase hex, padded to at least two
	 * digits; for example, "a1" becomes "%61%31". Codes above 0xFF give more than two digits. An
	 * empty input returns an empty string.
	 */
	private String getAsciiStr(String vData){
		int vDataLen = vData.length();
		String str = "";
		for(int j=0;j<vDataLen;j++){
			str += "%";
			str += String.format("%02x", (int) vData.charAt(j));
		}
		return str;
	}

	/**
	 * The alert's button only starts a new scan; the results reach mReceiver only while it is
	 * registered.
	 */
	public void showAlert(CharSequence message, CharSequence btnTitle){
		   //create the dialog
		   AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getParent()); 
		   dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		   dlgBuilder.setMessage(message);
		   dlgBuilder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int whichButton) {
		    	   scanWifi();
		       }  
		   }).show();  
		}
	
	public void showMsgDialog(){
		conLayout.setVisibility(View.INVISIBLE);
		// The list is hidden before the alert appears.
		showDisconnectedAlert(getText(R.string.step_3_reconnect_msg), getText(R.string.step_3_reconnect_cam));
	}
	
	/**
	 * The button pops three screens off the parent TabGroupActivity's stack.
	 */
	public void showDisconnectedAlert(CharSequence message, CharSequence btnTitle){
		   //create the dialog
		   AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getParent()); 
		   dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		   dlgBuilder.setMessage(message);
		   dlgBuilder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int whichButton) {
		    	   TabGroupActivity parentActivity = (TabGroupActivity)getParent();
					parentActivity.goBack();
					parentActivity.goBack();
					parentActivity.goBack();
		       }  
		   }).show();  
		}
	
	/**
	 * Wraps sendMsgSsidandPwd so it can be posted to a handler or thread instead of being run in
	 * place.
	 */
	Runnable sendSSSIandPWD = new Runnable() {
		@Override
		public void run() {
			sendMsgSsidandPwd();
		}
	};
	
/**
 * Same 5-second rescan loop as connectRunnable, but it stops at 50 seconds. connectTime is shared,
 * so ticks from either loop count toward both limits; for example, a disconnect at connectTime 10
 * leaves scans at 10 through 45 before the tick at 50 dismisses the search dialog.
 */
private Runnable reconnect = new Runnable() {		
		
		@Override
		public void run() {
			if(bisConnectedTimeRun){
				if(connectTime >= 50) {
					dialog.dismiss();
						Toast.makeText(getParent(), getText(R.string.step_3_reconnect_msg), Toast.LENGTH_LONG).show();
				}
				else{
					Log.d(TAG, "(reconnect) connectTime =" +connectTime);
					scanWifi();
					connectTime+=5;
					mHandler.postDelayed(reconnect, 5000); 
				}
			}
		}
	};

	/**
	 * Adapter over the maps built by getRoutingResult. The list passed in must be an ArrayList,
	 * since the constructor casts it. getItem returns null, so clicks look up concurList by
	 * position instead.
	 */
	public class SDAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public ArrayList<HashMap<String, Object>>	mData; 

		public SDAdapter(Context c, List<?> data)
		{
			mData = (ArrayList<HashMap<String, Object>>) data;
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount()
		{
			return mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Recycled rows keep their views in a ViewHolder tag, so each view is looked up only once.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.wifi_search_device,
						null);
				holder.ssid = (TextView) convertView.findViewById(R.id.txtSSID);
				holder.bssid = (TextView) convertView.findViewById(R.id.txtBSSID);
				holder.status = (TextView) convertView.findViewById(R.id.txtStored);
				holder.imgLock = (ImageView) convertView
						.findViewById(R.id.imgLock);
				holder.imgSignal = (ImageView) convertView
						.findViewById(R.id.imgSignal);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			String strSSID = (String) mData.get(position).get("ivssid");
			String strBSSID = (String) mData.get(position).get("ivbssid");
			String strSTATUS = (String) mData.get(position).get("ivstatus");
			String strLOCK = (String) mData.get(position).get("ivlock");
			String strSIGNAL = (String) mData.get(position).get("ivsignal");
			holder.ssid.setText(strSSID);
			holder.bssid.setText(strBSSID);
			holder.status.setText(strSTATUS);
			
			// The lock icon shows when the capabilities mention WPA or WEP, the same test
			// NetWorkSelect and onItemClick use for a secured network.
			if (strLOCK.contains("WPA") || strLOCK.contains("WPA2")
					|| strLOCK.contains("WEP")){
				holder.imgLock.setVisibility(View.VISIBLE);
			} else{
				holder.imgLock.setVisibility(View.INVISIBLE);
			}
			    

			// Maps the level in dBm to six icons in 10 dBm bands: above -55 gives s5, -55 to -64
			// gives s4, and so on, down to -95 and below giving s0. For example, -70 falls in
			// (-75, -65] and gets s3.
			if (Integer.parseInt(strSIGNAL) > -55)

			{
				holder.imgSignal.setImageResource(R.drawable.s5_50_50);
			} else if (Integer.parseInt(strSIGNAL) <= -55
					&& Integer.parseInt(strSIGNAL) > -65)
			{
				holder.imgSignal.setImageResource(R.drawable.s4_50_50);
			} else if (Integer.parseInt(strSIGNAL) <= -65
					&& Integer.parseInt(strSIGNAL) > -75)
			{
				holder.imgSignal.setImageResource(R.drawable.s3_50_50);
			} else if (Integer.parseInt(strSIGNAL) <= -75
					&& Integer.parseInt(strSIGNAL) > -85)
			{
				holder.imgSignal.setImageResource(R.drawable.s2_50_50);
			} else if (Integer.parseInt(strSIGNAL) <= -85
					&& Integer.parseInt(strSIGNAL) > -95)
			{
				holder.imgSignal.setImageResource(R.drawable.s1_50_50);
			} else
			{
				holder.imgSignal.setImageResource(R.drawable.s0_50_50);
			}

			return convertView;
		}

		/**
		 * Row views cached on the row through setTag.
		 */
		public class ViewHolder
		{
			TextView ssid;
			TextView bssid;
			TextView status;
			ImageView imgLock;
			ImageView imgSignal;
		}
	}


	/**
	 * The row index is used directly on concurList, relying on getRoutingResult having built the
	 * rows from it in the same order.
	 */
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// when an item matching the connected network is clicked, go on to the next step
			clickscanRet = concurList.get(position);
			String wificonInfo = mWifiManager.getConnectionInfo().getSSID(); 	//get ssid
			Log.v(TAG, "onItemClick");
			Log.v(TAG, "(NMS2) clickscanRet = "+ clickscanRet.SSID);
			Log.v(TAG, "(NMS2) Connection SSID = " + mWifiManager.getConnectionInfo().getSSID());
			// This compare is case-sensitive, while concurList was filled with a case-insensitive
			// match.
			if(wificonInfo.startsWith("\"") && wificonInfo.endsWith("\"")){ 	//check wifi 
				wificonInfo = wificonInfo.substring(1, wificonInfo.length()-1); 	// strip quotes if needed
			}
			// A secured network on the connected SSID becomes scanRet and opens step 3; an open
			// network or a different SSID shows the rescan alert.
			if(clickscanRet.SSID.equals(wificonInfo)){
				scanRet = concurList.get(position);
				if (scanRet.capabilities.contains("WPA") || scanRet.capabilities.contains("WPA2")
						|| scanRet.capabilities.contains("WEP")) {	// security key
					TabGroupActivity parentActivity = (TabGroupActivity)getParent();
					Intent intent = new Intent();
					intent.setClass(NomalModeStep2Activity.this, NormalModeStep3Activity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					parentActivity.startChildActivity("NormalModeStep3Activity_1-4", intent);
				}
				else{	//no key
					showAlert(getString(R.string.dialog_reconnect_cam), getString(R.string.ok));
				}
			}
			else{
				showAlert(getString(R.string.dialog_reconnect_cam), getString(R.string.ok));
			}


		}
	};
	
}
