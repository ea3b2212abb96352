/*
 * Lets the user pick a home Wi-Fi router for a camera and hands the camera's identity on once it
 * is reachable through that router. Scan results arrive through mReceiver, minus any network whose
 * SSID contains the camera network name. A tap leads to NetWorkSelect and the password dialog, and
 * then to a worker thread that sends the router's SSID, password and capabilities to the camera
 * over HTTP. If the camera accepts them, the phone joins the router and mHandler opens a progress
 * dialog. A Timer then searches the LAN for the camera's UID, while a second thread drives the
 * progress bar. The UI thread, the Timer and the worker threads share the flags
 * bisConnectedTimeRun and bisStepWrong, the count connectTime and the field mConnectCamTimer.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraConnectListActivity extends Activity implements
		Task {
	/**
	 * mHandler and mSnapshotHandler switch on these what codes; the values overlap, so 0 and 1
	 * each carry two names, and mHandler uses the literal 1 for the failed-enable case.
	 */
	protected static final int MESSAGE_EXCEPTION = 0;
	protected static final int MESSAGE_READ_IMAGE = 1;
	protected static final int MESSAGE_SHOW_ALERT = 0;
	protected static final int MESSAGE_SHOW_CONNECT = 2;
	protected static final int MESSAGE_SHOW_WRONGPWDALERT = 1;

	private static final String TAG = "CameraConnectListActivity";
	/**
	 * Any scanned SSID containing this text is dropped from the router list, and compareSSID uses
	 * it to decide whether the phone sits on the camera's own network.
	 */
	private static final String CamRouter = "wifi-cam-p2p";

	private WifiManager mWifiManager;
	private MyListView mWifiListView;

	private TextView mTextView;
	private TextView txtStep;
	private TextView mTxtCamRouter;

	private IntentFilter mIntentFilter;
	/**
	 * Holds the filtered scan results in the same order as mWifiDevicesData, so a list click
	 * position indexes both.
	 */
	private List<ScanResult> mWifiList;

	/**
	 * Set by the list click, and read later by NetWorkSelect, both send methods and connectWIFI,
	 * so it must hold the tapped network before any of them runs.
	 */
	private ScanResult scanRet;
	/**
	 * Reused on every connectWIFI call; that method clears its bitsets first so settings from an
	 * earlier network do not carry over.
	 */
	private WifiConfiguration wc;

	private ProgressDialog dialog;
	private ProgressDialog connectDialog;
	private ProgressDialog CamModeDialog;

	private EditText diaInput;
	private EditText diaConfirmInput;

	// Snapshot View
	private ImageView imgSnapShot;

	// Snapshot
	Bitmap bmp;

	/**
	 * One row per filtered network, with String values under the keys ivssid, ivbssid, ivstatus,
	 * ivlock and ivsignal; SDAdapter renders this same list object.
	 */
	public List<HashMap<String, Object>> mWifiDevicesData;

	public SDAdapter lvAdapter;

	/**
	 * Nothing here sets bisFirstTime to false, so every scanWifi call shows the searching dialog
	 * and every scan result dismisses it.
	 */
	boolean bisConnected = true;
	boolean bisFirstTime = true;
	/**
	 * Cleared once the camera accepts the router settings, so the disconnect that follows when the
	 * phone leaves the camera network does not raise the reconnect alert.
	 */
	boolean bCanShowDisconnectedFlag = true;
	/**
	 * Set by the connect dialog's cancel button before the dialog closes, so the dismiss listener
	 * only stops the timer and does not go on to add the camera.
	 */
	boolean bCancelTouch = false;
	/**
	 * sendSSID and sendPWD are written on the UI thread just before the send thread starts; strUID
	 * and strCAMPWD are filled by getCameraInfo on a background thread and stay empty if parsing
	 * fails.
	 */
	private String sendSSID = "";
	private String sendPWD = "";
	private String strUID = "";
	private String strCAMPWD = "";

	/**
	 * Once true, ConnectTimerTask stops searching; it becomes true when the UID is found, on
	 * timeout, and when the connect dialog is dismissed.
	 */
	boolean bisConnectedTimeRun = false;
	/**
	 * Set only by the timer on timeout; the progress thread and the dismiss listener read it to
	 * tell failure from success.
	 */
	boolean bisStepWrong = false;
	/**
	 * Grows by 5 per timer tick, one tick every 10 s, so it is not a count of seconds; the bar
	 * shows connectTime * 2 percent.
	 */
	int connectTime = 0;

	/**
	 * Nulled by the dismiss listener, which also ends the progressBar loop that polls this field.
	 */
	private Timer mConnectCamTimer;

	private ConcurrentMode curMode = new ConcurrentMode();
	/**
	 * Stays "noinfo" until getCamerainfoRun finishes; the scan receiver shows showbackDailog when
	 * it reads COMPLETED or DISCONNECTED.
	 */
	private String strconnMode = "noinfo";

	private String chooseMode;
	/**
	 * Loop condition for the snapshot thread; cleared on destroy, by onRefresh page 1, after ten
	 * straight snapshot failures, and by the disconnected alert.
	 */
	private boolean bPolling = true;

	/**
	 * Counts consecutive snapshot failures and is reset by any decoded image.
	 */
	private int disConnectCount = 0;

	/**
	 * Latch set by the first showMsgDialog call so the reconnect alert appears once at most.
	 */
	private boolean bIsIOException = false;

	/**
	 * The layout must be set before the adapter is attached, and the receiver must be registered
	 * before scanWifi so the scan result is not missed. Reading camera info is network I/O, so it
	 * runs on its own thread.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");

		setupViewComponent();

		// Initalize ListViewAdapter
		mWifiDevicesData = new ArrayList<HashMap<String, Object>>();
		lvAdapter = new SDAdapter(this, mWifiDevicesData);
		mWifiListView.setAdapter(lvAdapter);

		mWifiListView.setOnItemClickListener(mDeviceClickListener);

		mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);// 取得WifiManager
		wc = new WifiConfiguration();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mIntentFilter
				.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		registerReceiver(mReceiver, mIntentFilter);
		OpenWifi();
		scanWifi();

		new Thread(getCamerainfoRun).start();

		/*****************************/
		/**** Concurrentmode stuff ****/
		String wificonInfo = mWifiManager.getConnectionInfo().getSSID();
		chooseMode = curMode.compareSSID(wificonInfo, CamRouter); // compare
																	// SSID
		Log.d("Sam", "chooseMode: " + chooseMode);

		if (chooseMode.equals("concurrentMode")) {
			bPolling = true;
			imgSnapShot.setVisibility(View.VISIBLE);
			new Thread(backgraundRun).start();

		} else {
			bPolling = false;
			imgSnapShot.setVisibility(View.GONE);
		}

	}

	/**
	 * setContentView must run first, because findViewById returns null until a layout is set. The
	 * snapshot view starts hidden until onCreate chooses the mode.
	 */
	public void setupViewComponent() {
		// Set View first, then set component next
		setContentView(R.layout.wifisettimg_wifi_list);

		txtStep = (TextView) findViewById(R.id.txtStep);
		mTxtCamRouter = (TextView) findViewById(R.id.txtStepConnectRouter);

		txtStep.setText(getText(R.string.step_4));
		mTxtCamRouter.setText(getText(R.string.step_connectrouter));

		mTextView = (TextView) this.findViewById(R.id.stateTextView2);
		mWifiListView = (MyListView) findViewById(R.id.WifilistView2);
		imgSnapShot = (ImageView) findViewById(R.id.imgSnapshot4);
		imgSnapShot.setVisibility(View.GONE);

	}

	/**
	 * Runs on the UI thread through MESSAGE_SHOW_CONNECT. The timer is created before the progress
	 * thread starts, because that thread's loop exits as soon as mConnectCamTimer is null.
	 */
	public void showConnectCamDialog() {
		final TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		mConnectCamTimer = new Timer();
		// First tick after 1 ms, then every 10 s. Ticks see connectTime 0, 5, 10 and so on, so the
		// timeout test connectTime >= 60 first passes on the 13th tick, about 120 s in.
		mConnectCamTimer.schedule(new ConnectTimerTask(), 1, 10000); // 10s

		// The dialog is built on the parent activity, and the same holds for the other dialogs
		// here, so it shows inside the tab container.
		connectDialog = new ProgressDialog(this.getParent());
		connectDialog.setProgress(0);
		connectDialog.setMax(100);
		// ProgressDialog.STYLE_HORIZONTAL,ProgressDialog.STYLE_SPINNER
		connectDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		connectDialog.setTitle(getText(R.string.dialog_camera_restart));

		// Start Thread
		new Thread(progressBar).start();

		// AlertDialog buttons dismiss the dialog after their handler runs, so bCancelTouch is
		// already true when onDismiss checks it.
		connectDialog.setButton(this.getText(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Return not to change
						bCancelTouch = true;

						// Click Cancel to go back!!!
						parentActivity.goBack();
						parentActivity.goBack();
						parentActivity.goBack();
					}
				});

		// There are three outcomes. On cancel the timer stops. If searchLan found the camera,
		// bisStepWrong is false, so the timer stops and AddNormalDeviceActivity opens with the UID
		// and password. On timeout the dialog closes with bisStepWrong true and nothing further
		// happens here.
		connectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {

				// Touch Cancel Button to go back!!!
				if (bCancelTouch) {
					bisConnectedTimeRun = true;
					mConnectCamTimer.cancel();
					mConnectCamTimer = null;
				} else {
					// Connect Fail or Time Out jump out
					if (bisStepWrong == false) {
						// camera found, send UID/PWD to add camera

						bisConnectedTimeRun = true;
						mConnectCamTimer.cancel();
						mConnectCamTimer = null;
						// strUID and strCAMPWD come from getCameraInfo, which ran at startup while
						// the phone was still on the camera's network.
						Bundle bundle = new Bundle();
						bundle.putString("strUID", strUID);
						bundle.putString("strCAMPWD", strCAMPWD);

						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(
								CameraConnectListActivity.this,
								AddNormalDeviceActivity.class);
						parentActivity.startChildActivity(
								"AddNormalDeviceActivity_1-7", intent);

						Util.getActivityByName("MainFrameworkActivity")
								.onRefresh(4, null);

					}
					// else Connect Fail
				}
			}
		});
		// The dialog cannot be closed with the back key; only cancel, a found camera or a timeout
		// ends it.
		connectDialog.setCancelable(false);
		connectDialog.show();

	}

	/**
	 * startScan returns at once; results come later through mReceiver's
	 * SCAN_RESULTS_AVAILABLE_ACTION branch, which dismisses the dialog shown here.
	 */
	private void scanWifi() {
		// Scanning Wifi
		mWifiManager.startScan();
		if (bisFirstTime) {
			// Use ProgressDialog to show system is searching
			dialog = ProgressDialog.show(this.getParent(), "",
					this.getText(R.string.dialog_connectwifi_router));
		}
	}

	protected void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
	}

	protected void onResume() {
		Log.d(TAG, "onResume()");

		Util.getActivityByName("MainFrameworkActivity").onRefresh(61, null);

		super.onResume();
	}

	// 打開wifi
	public void OpenWifi() {
		// Open Wifi
		if (!mWifiManager.isWifiEnabled()) {
			this.mWifiManager.setWifiEnabled(true);
		}
	}

	// 關閉wifi
	public void CloseWifi() {
		// Close Wifi
		if (mWifiManager.isWifiEnabled()) {
			this.mWifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * Works from scanRet, which the click listener sets just before; the SSID argument is not
	 * read. Any capability string containing WPA or WEP asks for a password. Open networks send an
	 * empty password at once on a worker thread, because the HTTP call cannot run on the UI
	 * thread.
	 */
	public void NetWorkSelect(String SSID) {
		// Selet Wifi
		if (scanRet.capabilities.contains("WPA")
				|| scanRet.capabilities.contains("WPA2")
				|| scanRet.capabilities.contains("WEP")) {
			Log.v("Sam", "NetWorkSelect (if)");
			Log.v("Sam", "scanRet SSID = " + scanRet.SSID);
			showPasswordDialog(scanRet.SSID);
		} else {
			sendSSID = scanRet.SSID;
			sendPWD = "";
			Log.v("Sam", "NetWorkSelect (else)");
			Log.v("Sam", "scanRet SSID = " + scanRet.SSID);
			new Thread(sendSSSIandPWD).start();
		}

	}

	/**
	 * Rebuilds the rows in place so the adapter sees them; the caller must then call
	 * notifyDataSetChanged. An empty list leaves no rows.
	 */
	public void getNewDevice(List<ScanResult> wifiList) {
		// Get list of Wifi
		mWifiDevicesData.clear();
		for (int i = 0; i < wifiList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ivssid", wifiList.get(i).SSID.toString());
			map.put("ivbssid", wifiList.get(i).BSSID.toString());
			map.put("ivstatus", "");
			map.put("ivlock", wifiList.get(i).capabilities.toString());
			map.put("ivsignal", String.valueOf(wifiList.get(i).level));
			mWifiDevicesData.add(map);
		}
	}

	/**
	 * Builds one text line per network with SSID, BSSID, level in dB and capabilities; an empty
	 * list returns an empty array.
	 */
	public String[] getNewDeviceString(List<ScanResult> wifiList) {
		// Get list of Wifi
		ArrayList<String> listStr = new ArrayList<String>();
		for (int i = 0; i < wifiList.size(); i++) {
			listStr.add(wifiList.get(i).SSID.toString() + "\n"
					+ wifiList.get(i).BSSID.toString() + "\t\t"
					+ String.valueOf(wifiList.get(i).level) + "dB \n"
					+ wifiList.get(i).capabilities.toString());
		}
		return listStr.toArray(new String[0]);
	}

	/**
	 * Returns the first position whose SSID equals the argument, or -1 when there is no match or
	 * the list is empty.
	 */
	public int getIndex(List<ScanResult> wifiList, String SSID) {

		int index = -1;
		for (int i = 0; i < wifiList.size(); i++) {
			if (wifiList.get(i).SSID.toString().equals(SSID)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Both buttons only close the alert.
	 */
	public void showConnectRouterAlert(CharSequence message,
			CharSequence btnSureTitle, CharSequence btnCancelTitle) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this.getParent());
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnSureTitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					};
				}).show();
		dlgBuilder.setNegativeButton(btnCancelTitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					};
				}).show();
	}

	/**
	 * The OK button starts a new scan, so this alert serves both the "no routers found" case and
	 * the password-mismatch case.
	 */
	public void showAlert(CharSequence message, CharSequence btnTitle) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this.getParent());
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						scanWifi();
					};
				}).show();
	}

	/**
	 * Shows the reconnect alert on the first call only, because bIsIOException is latched true
	 * whatever the branch.
	 */
	public void showMsgDialog() {
		if (bIsIOException == false)
			showAlert(this.getText(R.string.step_3_reconnect_msg),
					this.getText(R.string.step_3_reconnect_cam));
		bIsIOException = true;
	}

	public void showDisconnectedAlert(CharSequence message, CharSequence btnTitle) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this.getParent());
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle,
				new DialogInterface.OnClickListener() {
					// Snapshot polling stops before the screen steps back, so the loop does not
					// keep calling the camera.
					public void onClick(DialogInterface dialog, int which) {
						bPolling = false;

						// Go back!!!
						TabGroupActivity parentActivity = (TabGroupActivity) getParent();
						parentActivity.goBack();
						parentActivity.goBack();
						parentActivity.goBack();

					};
				}).show();
	}

	// Listener for Device`s name (icon and name)
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.v("Sam", "onItemClick");
			scanRet = mWifiList.get(position);
			Log.v("Sam", "scanRet.SSID = " + scanRet.SSID);
			NetWorkSelect(scanRet.SSID);
		}
	};

	/**
	 * Runs on the main thread, so it may touch views and dialogs directly.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// Get Wifi Router, then get ArrayList
				List<ScanResult> scanResultList = mWifiManager
						.getScanResults();

				// Drops the camera's own network so it cannot be chosen as the router.
				mWifiList = new ArrayList<ScanResult>();
				for (int i = 0; i < scanResultList.size(); i++) {
					ScanResult scanRet = scanResultList.get(i);
					if (!(scanRet.SSID).contains(CamRouter)) {
						mWifiList.add(scanRet);
					}
				}
				Log.d(TAG, "scan over :" + mWifiList.size());

				if (bisFirstTime) {
					dialog.dismiss();
					// With no usable router, the alert's OK button scans again.
					if (mWifiList.size() < 1) {
						showAlert(
								getText(R.string.dialog_WifiRouter_Can_Used),
								getText(R.string.dialog_ReSearch_WifiRouter));
					}
				}

				getNewDevice(mWifiList);
				lvAdapter.notifyDataSetChanged();
				MyListView.setListViewHeightBasedOnChildren(mWifiListView);

				// strconnMode is written by getCamerainfoRun. If the camera already reports
				// COMPLETED or DISCONNECTED, a dialog is shown whose only button leads back.
				if (strconnMode.equals("COMPLETED") || strconnMode.equals("DISCONNECTED"))
					showbackDailog();

			} else if (action
					.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
				// The supplicant state is mapped to a DetailedState, so both connection broadcasts
				// share changeState.
				SupplicantState aSupState = (SupplicantState) intent
						.getParcelableExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED);
				NetworkInfo.DetailedState aState = WifiInfo
						.getDetailedStateOf(aSupState);

				changeState(aState);
				Log.d(TAG, "--->>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<---");

			}else if (action
					.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

				NetworkInfo info = (NetworkInfo) intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.DetailedState aState = info.getDetailedState();

				changeState(aState);

			}
		}
	};

	/**
	 * Wraps the blocking HTTP send so it can run off the UI thread.
	 */
	Runnable sendSSSIandPWD = new Runnable() {

		public void run() {
			sendMsgSsidandPwd();
		}
	};

	/**
	 * concurrentModeSatus runs before getConnMode is read, and getCameraInfo fills strUID and
	 * strCAMPWD, which searchLan and the dismiss listener need later.
	 */
	Runnable getCamerainfoRun = new Runnable() {

		public void run() {
			curMode.concurrentModeSatus();
			strconnMode = curMode.getConnMode();
			getCameraInfo();
			Log.d(TAG, "=====getCamerainfoRun======");
			Log.d(TAG, "strUID = " + strUID);
			Log.d(TAG, "strCAMPWD = (hidden)");
			Log.d(TAG, "strconnMode = " + strconnMode);
		}
	};

	/**
	 * Created on the UI thread, so background threads post UI work through it. Code 0 means the
	 * camera never appeared, 1 means enableNetwork failed, and 2 opens the connect dialog.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_EXCEPTION:

				showWrongAlert(
						getText(R.string.dialog_dontconnect_cam),
						getText(R.string.ok));

				break;
			case 1:

				showWrongAlert(
						getText(R.string.dialog_ReSelect),
						getText(R.string.ok));

				break;
			case MESSAGE_SHOW_CONNECT:

				showConnectCamDialog();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fetches a snapshot, waits 100 ms, and repeats while bPolling is true. Each fetch can block
	 * up to 5 s on connect plus 5 s per read.
	 */
	Runnable backgraundRun = new Runnable() {

		public void run() {
			while (bPolling) {
				getSnapshot();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * Ten consecutive failures, from IOExceptions or bodies that do not decode, stop polling; any
	 * good image resets the count. bmp is written by the polling thread and shown here.
	 */
	private final Handler mSnapshotHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_EXCEPTION:

				disConnectCount++;
				if (disConnectCount >= 10)
					bPolling = false;
				break;
			case MESSAGE_READ_IMAGE:
				disConnectCount = 0;
				// Update Snapshot
				imgSnapShot.setImageBitmap(bmp);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created on the UI thread, so the runnables posted to it update the dialog there.
	 */
	private Handler progressBarbHandler = new Handler();

	/**
	 * Example: the bar reaches 100 percent at connectTime 50. On timeout connectTime becomes 65,
	 * the loop ends within a second, and the failure path below runs.
	 */
	Runnable progressBar = new Runnable() {

		public void run() {
			// until the time is up or the dialog closes (its dismissal drops the timer)
			while (connectTime <= 60 && mConnectCamTimer != null) {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				progressBarbHandler.post(new Runnable() {
					public void run() {
						connectDialog.setProgress(connectTime * 2);
					}
				});
			}

			// Only the timeout path acts here. It posts MESSAGE_EXCEPTION for the alert and
			// dismisses the dialog, and the listener then does nothing because bisStepWrong is
			// true.
			if (bisStepWrong) {
				bisConnectedTimeRun = true;
				bisStepWrong = true;
				if (bisStepWrong) {
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_EXCEPTION));
				}

				connectDialog.dismiss();
			}

		}
	};

	/**
	 * Maps connection states to status text; DISCONNECTED also shows the reconnect alert unless
	 * the router settings were already sent.
	 */
	private void changeState(NetworkInfo.DetailedState aState) {

		if (aState == NetworkInfo.DetailedState.SCANNING) {
			mTextView.setText("Scanning...");

		} else if (aState == NetworkInfo.DetailedState.CONNECTING) {
			mTextView.setText(getString(R.string.tips_wifi_connecting));

		} else if (aState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
			mTextView.setText(getString(R.string.tips_wifi_retrieving));

		} else if (aState == NetworkInfo.DetailedState.CONNECTED) {
			String aSsid = mWifiManager.getConnectionInfo().getSSID();
			mTextView.setText(aSsid + " "
					+ getString(R.string.connstus_connected));
		} else if (aState == NetworkInfo.DetailedState.DISCONNECTING) {

		} else if (aState == NetworkInfo.DetailedState.DISCONNECTED) {
			mTextView.setText(getString(R.string.tips_wifi_disconnect));

			if (bCanShowDisconnectedFlag)
				showMsgDialog();
		} else if (aState == NetworkInfo.DetailedState.SUSPENDED) {
			mTextView.setText("Unknown...");

		} else if (aState == NetworkInfo.DetailedState.FAILED) {
			mTextView.setText(getString(R.string.tips_wifi_connect_failed));
		}
	}

	/** 显示输入密码的Dialog **/
	private void showPasswordDialog(final String ssid) {
		// 创建一个AlertDialog.Builder
		AlertDialog.Builder customDia = new AlertDialog.Builder(this.getParent());
		// 获得Layout的View
		View viewDia = LayoutInflater.from(this).inflate(R.layout.wifi_dialog,
				null);
		// 设置Title
		customDia.setTitle(ssid);
		// 把layout view添加到AlertDialog.Builder
		customDia.setView(viewDia);
		// 从Layout view获取输入文字
		diaInput = (EditText) viewDia.findViewById(R.id.etnpassword);
		// Both fields cap entry at 64 characters.
		diaInput.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(64) });

		diaConfirmInput = (EditText) viewDia.findViewById(R.id.etnpassword2);
		diaConfirmInput.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(64) });

		// OK button: check both passwords match, then send them
		customDia.setPositiveButton(getText(R.string.ok),
				new DialogInterface.OnClickListener() {
					// An empty password shows a toast and the dialog closes. Matching entries
					// start the send thread. A mismatch shows an alert whose OK scans again.
					public void onClick(DialogInterface dialog, int which) {

						String confirmPWD = "";

						sendSSID = ssid;
						sendPWD = diaInput.getText().toString();
						confirmPWD = diaConfirmInput.getText().toString();

						if (sendPWD.equals("")) {
							Toast.makeText(
									getParent(),
									getText(R.string.dialog_Password_CanNotEmpty),
									Toast.LENGTH_SHORT).show();
						} else if (sendPWD.equals(confirmPWD)) {
							new Thread(sendSSSIandPWD).start();
						} else {
							showAlert(getString(R.string.dialog_wrongpwd),
									getString(R.string.ok));
						}
					}

				});
		customDia.setNegativeButton(getText(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		customDia.create().show();

	}

	/**
	 * Makes a single read of up to 100 bytes with an 800 ms read timeout, so a longer reply is cut
	 * off. Trailing zero bytes of the buffer decode to U+0000, which trim removes.
	 */
	public void getCameraInfo() {
		byte[] buf = new byte[100];
		String cmdGetCamInfo = "http://" + ConcurrentMode.cameraAddress() + "/?action=tutk_getcaminfo";
		HttpURLConnection ucon = null;

		try {
			URL url = new URL(cmdGetCamInfo);
			ucon = (HttpURLConnection) url.openConnection();

			ucon.setConnectTimeout(5000);
			ucon.setRequestMethod("POST");
			ucon.setReadTimeout(800);
			ucon.setDoOutput(true);
			InputStream is = ucon.getInputStream();

			if (is != null)
				is.read(buf);

			String strCamInfo = new String(buf).trim();

			Log.d(TAG, "strName = " + strCamInfo);

			// The UID starts 9 characters after "TUNKUID=", one past its 8 letters, and ends at
			// the first "&" in the reply. Example: "TUNKUID=xUID1&ViewPWD=pw&" gives "UID1" and
			// then "pw". A missing key makes substring throw; the generic catch logs it and the
			// fields keep their old values.
			int beginIndex = strCamInfo.indexOf("TUNKUID=");
			int endIndex = strCamInfo.indexOf("&");

			String strSub = strCamInfo.substring(beginIndex + 9, endIndex).trim();
			strUID = strSub;
			Log.d(TAG, "Camera give me UID     strSub 1 = " + strSub);

			beginIndex = strCamInfo.indexOf("ViewPWD=");
			endIndex = strCamInfo.indexOf("&", beginIndex);
			strSub = strCamInfo.substring(beginIndex + 8, endIndex).trim();
			strCAMPWD = strSub;
			Log.d(TAG, " Camera give me PWD     strSub 2 = (hidden)");

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, e.toString());
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		} finally {
			if (ucon != null)
				ucon.disconnect();
		}
	}

	/**
	 * The plain-parameter form of the setup request, called only when the newer endpoint's request
	 * fails with FileNotFoundException. Auth is left out when the capability string is longer than
	 * 255 characters.
	 */
	public void sendPreMsgSsidandPwd() {

		Log.d(TAG, "(Pre Version)");
		Log.d(TAG, "sendPreMsgSsidandPwd SSID =" + sendSSID + ", PWD =(hidden) ");
		String strAuth = scanRet.capabilities.trim();
		String strUrl;

		if (strAuth.length() > 255) {
			strUrl = String
					.format("http://" + ConcurrentMode.cameraAddress() + "/?action=tutk_setcamlinkto&SSID=%s&appass=%s&",
							sendSSID, sendPWD);
		} else {

			strUrl = String
					.format("http://" + ConcurrentMode.cameraAddress() + "/?action=tutk_setcamlinkto&SSID=%s&appass=%s&auth=%s&",
							sendSSID, sendPWD, strAuth);
		}

		Log.d(TAG, "auth =" + strAuth);

		try {

			URL url = new URL(strUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5000);
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");

			InputStream is = con.getInputStream();
			byte[] buf = new byte[100];
			is.read(buf);

			String strSetup = new String(buf).trim();
			Log.d(TAG, strSetup);

			is.close();
			con.disconnect();

			// Success only when the trimmed reply is exactly "SetUpPageCommandOk". The phone then
			// reuses a saved profile for the router if one exists, or else adds one; either way it
			// leaves the camera network.
			if (strSetup.equals("SetUpPageCommandOk")) {
				Log.d(TAG, "sam Ok");

				bCanShowDisconnectedFlag = false;

				if (SSIDIsExsits(sendSSID)) {
					Log.d(TAG, "sam step1  Router ssid exsit = " + sendSSID);
					directConnectWIFI();
				} else {
					Log.d(TAG, "sam Step2  Router ssid not exsit = " + sendSSID);
					connectWIFI(sendPWD);
				}

			} else {
				Log.d(TAG, "sam not Ok");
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
	 * Each value is sent as a zero-padded length, "=", and percent-encoded hex. Example: SSID "ab"
	 * gives "02=%61%62", so the URL holds "SSID02=%61%62"; an auth string of 37 characters gets
	 * "037=". SSID and password lengths of 100 or more print three digits.
	 */
	public void sendMsgSsidandPwd() {

		Log.d(TAG, "SSID =" + sendSSID + ", PWD =(hidden) ");
		String strSSIDParam = "";
		String strPWDParam = "";
		String strAuthParam = "";
		// This fixed zone value is passed as given.
		String strTimeZoneParam = "002=%36%34";
		String strAuth = scanRet.capabilities.trim();
		String strUrl;

		if (sendSSID.length() >= 10) {
			strSSIDParam = strSSIDParam + String.valueOf(sendSSID.length());
		} else {
			strSSIDParam = strSSIDParam + "0" + String.valueOf(sendSSID.length());
		}
		strSSIDParam = strSSIDParam + "=";
		strSSIDParam = strSSIDParam + getAsciiStr(sendSSID);

		if (sendPWD.length() >= 10) {
			strPWDParam = strPWDParam + String.valueOf(sendPWD.length());
		} else {
			strPWDParam = strPWDParam + "0" + String.valueOf(sendPWD.length());
		}
		strPWDParam = strPWDParam + "=";
		strPWDParam = strPWDParam + getAsciiStr(sendPWD);

		// Auth lengths are padded to three digits.
		if (strAuth.length() >= 100) {
			strAuthParam = strAuthParam + String.valueOf(strAuth.length());
		} else {
			if (strAuth.length() >= 10) {
				strAuthParam = strAuthParam + "0" + String.valueOf(strAuth.length());
			} else {
				strAuthParam = strAuthParam + "00" + String.valueOf(strAuth.length());
			}
		}
		strAuthParam = strAuthParam + "=";
		strAuthParam = strAuthParam + getAsciiStr(strAuth);

		// Above 255 characters the auth and zone parameters are both left out.
		if (strAuth.length() > 255) {
			strUrl = String
					.format("http://" + ConcurrentMode.cameraAddress() + "/?action=tutk_camlinkto&SSID%s&appass%s&",
							strSSIDParam, strPWDParam);
		} else {

			strUrl = String
					.format("http://" + ConcurrentMode.cameraAddress() + "/?action=tutk_camlinkto&SSID%s&appass%s&auth%s&zone%s&",
							strSSIDParam, strPWDParam, strAuthParam, strTimeZoneParam);
		}

		Log.d(TAG, "auth =" + strAuthParam);

		try {

			URL url = new URL(strUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5000);
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");

			InputStream is = con.getInputStream();
			byte[] buf = new byte[100];
			is.read(buf);

			String strSetup = new String(buf).trim();
			Log.d(TAG, strSetup);

			is.close();
			con.disconnect();

			if (strSetup.equals("SetUpPageCommandOk")) {
				Log.d(TAG, "sam Ok");

				bCanShowDisconnectedFlag = false;

				if (SSIDIsExsits(sendSSID)) {
					Log.d(TAG, "samtest1 " + sendSSID);
					directConnectWIFI();
				} else {
					Log.d(TAG, "samtest2 " + sendSSID);
					connectWIFI(sendPWD);
				}

			} else {
				Log.d(TAG, "sam not Ok");
			}

		} catch (MalformedURLException e) {
			Log.d(TAG, "=== MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "=== IOException");
			Log.d(TAG, e.toString());
			// HttpURLConnection raises FileNotFoundException from getInputStream on a 404 reply,
			// which is taken here to mean the camera only knows the older request.
			if (e.toString().contains("java.io.FileNotFoundException")) {
				sendPreMsgSsidandPwd(); // Send with PreVersion

			}

		}

	}

	// Encode every character as %<hex code>, of two digits at least
	private String getAsciiStr(String vData) {

		// Example: "a1" gives "%61%31". A character above 0xff prints more digits, so U+4E2D gives
		// "%4e2d".
		int vDataLen = vData.length();
		String str = "";
		for (int j = 0; j < vDataLen; j++) {
			str = str + "%";
			str = str + String.format("%02x", (int) vData.charAt(j));
		}
		return str;
	}

	// Check send SSID is Exists
	private boolean SSIDIsExsits(String ssid) {
		// Saved profiles store the SSID wrapped in double quotes, so the comparison adds them.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		int count = configs.size();
		for (int j = 0; j < count; j++) {
			WifiConfiguration config = configs.get(j);
			if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) { // need ""
				return true;
			}
		}
		return false;
	}

	private WifiConfiguration IsExsits(String ssid) {
		// Works like SSIDIsExsits but returns the matching profile, or null when none matches.
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		int count = configs.size();
		for (int j = 0; j < count; j++) {
			WifiConfiguration config = configs.get(j);
			if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) { // need ""
				return config;
			}
		}
		return null;
	}

	/**
	 * enableNetwork with true disables other networks, so the phone moves to the router. If no
	 * saved profile matches, no message is posted and the screen stays as it is.
	 */
	public void directConnectWIFI() {
		Log.d(TAG, "=========================");
		Log.d(TAG, "directConnectWIFI()");

		WifiConfiguration tempConfig = IsExsits(scanRet.SSID);

		Log.d(TAG, "scanRet.SSID =  " + scanRet.SSID);

		if (tempConfig != null) {
			boolean enabled = mWifiManager
					.enableNetwork(tempConfig.networkId, true);
			Log.d(TAG, "(1) enableNetwork returned =  " + enabled);

			if (enabled == false) {
				Log.d(TAG, "enableNetwork false");
				mHandler.sendMessage(mHandler.obtainMessage(1));

			} else {
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SHOW_CONNECT));
			}
		}

	}

	/**
	 * Builds a new profile from scanRet.capabilities, adds it, and enables it. addNetwork returns
	 * -1 on failure, so enableNetwork then returns false and message 1 is posted.
	 */
	public void connectWIFI(String Password) {
		Log.d(TAG, "connectWIFI()");

		wc.allowedAuthAlgorithms.clear();
		wc.allowedGroupCiphers.clear();
		wc.allowedKeyManagement.clear();
		wc.allowedPairwiseCiphers.clear();
		wc.allowedProtocols.clear();

		if (scanRet.capabilities.contains("WPA")) {
			Log.d(TAG, "WPA");
			wc.SSID = "\"" + scanRet.SSID + "\"";
			wc.preSharedKey = "\"" + Password + "\"";
			wc.hiddenSSID = false;
			wc.status = WifiConfiguration.Status.ENABLED;
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wc.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			wc.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		} else if (scanRet.capabilities.contains("WPA2")) {
			Log.d(TAG, "WPA2");
			wc.SSID = "\"" + scanRet.SSID + "\"";
			wc.preSharedKey = "\"" + Password + "\"";
			wc.hiddenSSID = true;
			wc.status = WifiConfiguration.Status.ENABLED;
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wc.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			wc.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		} else if (scanRet.capabilities.contains("WEP")) {
			Log.d(TAG, "WEP");
			wc.SSID = "\"" + scanRet.SSID + "\"";
			wc.hiddenSSID = true;
			wc.status = WifiConfiguration.Status.DISABLED;
			wc.priority = 40;
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wc.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wc.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			wc.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			wc.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			wc.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.NONE);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			// A key of 10 or 26 characters is passed unquoted, which the platform reads as a hex
			// key; any other length is quoted and read as ASCII. Example: "abcde" becomes
			// "\"abcde\"".
			if ((Password.length() == 10) || (Password.length() == 26)) {
				wc.wepKeys[0] = Password;
			} else {
				wc.wepKeys[0] = "\"" + Password + "\"";
			}
			wc.wepTxKeyIndex = 0;
		} else {
			Log.d(TAG, "null");
			wc.SSID = "\"" + scanRet.SSID + "\"";
			wc.preSharedKey = null;
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wc.allowedPairwiseCiphers
					.set(3);
			wc.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wc.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			wc.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wc.wepKeys[0] = null;
			wc.wepTxKeyIndex = 0;
		}

		int res = mWifiManager.addNetwork(wc);
		Log.d(TAG, "add Network returned " + res);
		boolean enabled = mWifiManager.enableNetwork(res, true);
		Log.d(TAG, "enableNetwork returned " + enabled);

		if (enabled == false) {
			Log.d(TAG, "enableNetwork false");
			mHandler.sendMessage(mHandler.obtainMessage(1));
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SHOW_CONNECT));
		}

	}

	/**
	 * Stops the snapshot loop and unregisters the receiver registered in onCreate.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy...");

		bPolling = false;

		unregisterReceiver(mReceiver);
	}

	/**
	 * Adds a single item; onMenuItemSelected rescans for whatever item is chosen.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "Scan again");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// 掃描附近的Wifi
		scanWifi();
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Runs on the timer thread. It decodes each found UID with the default charset and compares it
	 * with uid. A match dismisses the connect dialog, which lets the dismiss listener open the
	 * add-camera screen.
	 */
	public boolean searchLan(String uid) {

		Log.d(TAG, "==========================");
		Log.d(TAG, "enterUID :" + uid);
		st_LanSearchInfo[] arrResp = null;
		arrResp = Camera.SearchLAN();

		if (arrResp != null && arrResp.length > 0) {

			for (st_LanSearchInfo resp : arrResp) {
				Log.d(TAG, "resp.UID :" + new String(resp.UID));
				if (uid.equals(new String(resp.UID))) {

					connectDialog.dismiss();
					return true;
				}

			}
		}

		return false;
	}

	/**
	 * Does nothing once bisConnectedTimeRun is true. Otherwise it searches, marks a timeout when
	 * nothing was found and connectTime has reached 60, and adds 5 either way.
	 */
	private class ConnectTimerTask extends TimerTask {
		@Override
		public void run() {

			if (!bisConnectedTimeRun) {
				bisConnectedTimeRun = searchLan(strUID);

				Log.d(TAG, "=== ConnectTimeTask:" + connectTime);
				if (!bisConnectedTimeRun && connectTime >= 60) {
					bisConnectedTimeRun = true;
					bisStepWrong = true;
				}

				connectTime += 5;

			}

		}
	}

	/**
	 * The OK button leaves this screen through the parent's goBack.
	 */
	public void showWrongAlert(CharSequence message, CharSequence btnTitle) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this.getParent());
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Go back!!!
						TabGroupActivity parentActivity = (TabGroupActivity) getParent();
						parentActivity.goBack();
						parentActivity.goBack();
						parentActivity.goBack();

					};
				}).show();
	}

	/**
	 * Renders the very list object passed in, so changes to mWifiDevicesData show after
	 * notifyDataSetChanged. The cast requires an ArrayList.
	 */
	public class SDAdapter extends BaseAdapter {

		public ArrayList<HashMap<String, Object>> mData;

		private LayoutInflater mInflater;

		public SDAdapter(Context c, List<?> data) {
			mData = (ArrayList<HashMap<String, Object>>) data;
			mInflater = LayoutInflater.from(c);// 初始化加載佈局container用的view.
		}

		public int getCount() {
			return mData.size();
		}

		/**
		 * Rows are read by position through mData instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row reuses its ViewHolder from the tag, which avoids repeated findViewById
		 * calls.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.wifi_search_device,
						null);
				holder.ssid = (TextView) convertView.findViewById(R.id.txtSSID);
				holder.bssid = (TextView) convertView
						.findViewById(R.id.txtBSSID);
				holder.status = (TextView) convertView
						.findViewById(R.id.txtStored);
				holder.imgLock = (ImageView) convertView
						.findViewById(R.id.imgLock);
				holder.imgSignal = (ImageView) convertView
						.findViewById(R.id.imgSignal);

				convertView.setTag(holder);

			} else {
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

			// The lock icon shows for any capability string containing WPA or WEP.
			if (strLOCK.contains("WPA") || strLOCK.contains("WPA2") || strLOCK.contains("WEP")) {
				holder.imgLock.setVisibility(View.VISIBLE);
			} else {
				holder.imgLock.setVisibility(View.INVISIBLE);
			}

			// Signal is banded in 10 dB steps below -55. Example: -60 gives s4, -80 gives s2, and
			// -95 or lower gives s0.
			if (Integer.parseInt(strSIGNAL) > -55) {
				holder.imgSignal.setImageResource(R.drawable.s5_50_50);
			} else if (Integer.parseInt(strSIGNAL) <= -55
					&& Integer.parseInt(strSIGNAL) > -65) {
				holder.imgSignal.setImageResource(R.drawable.s4_50_50);
			} else if (Integer.parseInt(strSIGNAL) <= -65
					&& Integer.parseInt(strSIGNAL) > -75) {
				holder.imgSignal.setImageResource(R.drawable.s3_50_50);
			} else if (Integer.parseInt(strSIGNAL) <= -75
					&& Integer.parseInt(strSIGNAL) > -85) {
				holder.imgSignal.setImageResource(R.drawable.s2_50_50);
			} else if (Integer.parseInt(strSIGNAL) <= -85
					&& Integer.parseInt(strSIGNAL) > -95) {
				holder.imgSignal.setImageResource(R.drawable.s1_50_50);
			} else {
				holder.imgSignal.setImageResource(R.drawable.s0_50_50);
			}

			return convertView;
		}

		public class ViewHolder {
			TextView ssid;
			TextView bssid;
			TextView status;
			ImageView imgLock;
			ImageView imgSignal;

		}
	}

	/**
	 * Shown when the camera already reports a router link. The only button leaves this screen, and
	 * the dialog cannot be cancelled.
	 */
	public void showbackDailog() {

		Log.v("Sam", "====showbackDailog====");

		CamModeDialog = new ProgressDialog(this.getParent());
		CamModeDialog.setTitle(getString(R.string.uid_exist));
		CamModeDialog.setMessage("攝影機已經被指派到特定的Router，如果要重新設定請先[RESET]攝影機");
		CamModeDialog.setButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Back
						TabGroupActivity parentActivity = (TabGroupActivity) getParent();
						parentActivity.goBack();
						parentActivity.goBack();
						parentActivity.goBack();

						return;
					}
				});
		CamModeDialog.setCancelable(false);
		CamModeDialog.show();
	}

	/**
	 * Runs on the polling thread and reads the whole body in 1 KB chunks. A body that does not
	 * decode and an IOException both count as failures; other exceptions are only logged.
	 */
	public void getSnapshot() {
		Log.d(TAG, "getSnapshot().....");

		byte[] buf = new byte[1024];
		String cmdGetSnapshot = "http://" + ConcurrentMode.cameraAddress() + "/?action=tutk_snapshot";
		HttpURLConnection ucon = null;

		try {
			URL url = new URL(cmdGetSnapshot);
			ucon = (HttpURLConnection) url.openConnection();

			ucon.setConnectTimeout(5000);
			ucon.setReadTimeout(5000);
			ucon.connect();
			InputStream is = ucon.getInputStream();

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			for (int len = 0; (len = is.read(buf)) != -1;) {
				outputStream.write(buf, 0, len);// 寫入
			}

			byte[] dataBuf = outputStream.toByteArray();
			Log.d(TAG, "dataBuf.size() =" + dataBuf.length);

			bmp = BitmapFactory.decodeByteArray(dataBuf, 0, dataBuf.length);
			mSnapshotHandler.sendMessage(mSnapshotHandler.obtainMessage(bmp == null ? MESSAGE_EXCEPTION : MESSAGE_READ_IMAGE)); // no image: a failure

			outputStream.close();
			is.close();

			ucon.disconnect();

		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			Log.d(TAG, e.toString());

			mSnapshotHandler.sendMessage(mSnapshotHandler.obtainMessage(MESSAGE_EXCEPTION));
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		} finally {
			if (ucon != null)
				ucon.disconnect();
		}

	}

	/**
	 * Page 1 stops snapshot polling; other pages are ignored.
	 */
	@Override
	public void onRefresh(int page, HashMap<String, Object> map) {
		switch (page) {
		case 1:
			bPolling = false;
			Log.d(TAG, "111");
			break;
		}

	}

}
