/*
 * Lists nearby Wi-Fi access points and lets the user join one, as a step inside a tab group whose
 * parent activity hosts the dialogs and starts the next step. onCreate registers a broadcast
 * receiver, turns Wi-Fi on and starts a scan. Each scan-results broadcast rebuilds
 * mWifiDevicesData, which SDAdapter draws, and a Handler repeats the scan every 10 seconds while
 * bisTimerRun is set. Tapping a row stores the chosen ScanResult in scanRet, which NetWorkSelect,
 * the password dialog, connectWIFI and directConnectWIFI all read afterwards. Supplicant and
 * network-state broadcasts update the status text, and the Next button opens WPSModeStep3Activity.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WIFIConnectListActivity extends Activity implements View.OnClickListener {
	protected static final int MESSAGE_SHOW_ALERT = 0;
	private static final String TAG = "WIFIConnectListActivity";
	private TextView mTextView;
	private TextView mTxtConnectRouter;
	/**
	 * Last scan without the filtered SSID, kept in the same order as the rows in mWifiDevicesData
	 * so that a row position indexes it directly; null until the first results arrive.
	 */
	private List<ScanResult> mWifiList = null;
	private WifiManager mWifiManager;
	private IntentFilter mIntentFilter;
	/**
	 * One configuration object reused by every connectWIFI call; its bit sets are cleared on each
	 * call, but fields a branch does not assign keep the values from an earlier call.
	 */
	private WifiConfiguration wc;
	String strUID;
	private EditText diaInput;
	private EditText diaConfirmInput;
	/**
	 * Gates the repeating scan: scanRunnable reposts itself only while this is true.
	 */
	boolean bisTimerRun = false;
	/**
	 * Set once the camera-list activity has been notified, so that notification is sent at most
	 * once per instance of this activity.
	 */
	boolean bisAllCamDisconnect = false;
	/**
	 * Set when a connection attempt has been issued; the Next button checks it before notifying
	 * the camera list.
	 */
	boolean bisRouterConnectClick = false;
	int connectTime = 0;
	private MyListView mWifiListView;
	public List<HashMap<String, Object>> mWifiDevicesData;
	public SDAdapter lvAdapter;
	private ProgressDialog dialog;
	/**
	 * Access point from the most recent row tap; it must be set before NetWorkSelect,
	 * showPasswordDialog, connectWIFI or directConnectWIFI run.
	 */
	private ScanResult scanRet;
	private Handler mHandler;
	private Button btnWifiNext;
	/**
	 * Time of the last accepted Next click, used for the 500 ms debounce in onClick.
	 */
	private long preTime = 0;

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.v(TAG, "onItemClick");
			// Position maps straight into mWifiList because getNewDevice adds exactly one row per
			// entry, in the same order.
			scanRet = mWifiList.get(position);
			// Only the first tap sends the notification; later taps skip it.
			if (!bisAllCamDisconnect) {
				bisAllCamDisconnect = true;
				Util.getActivityByName("CameraListActivity").onRefresh(5, null);
			}
			NetWorkSelect(scanRet.SSID);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate()");

		Bundle bund = this.getIntent().getExtras();
		if (bund != null) {
			strUID = bund.getString("strUID");
			Log.d(TAG, "strUID = " + strUID);
		}

		setupViewComponent();

		mWifiDevicesData = new ArrayList<HashMap<String, Object>>();
		// The adapter keeps this same list object, so getNewDevice can clear and refill it and
		// notifyDataSetChanged redraws without a new adapter. It must be an ArrayList because
		// SDAdapter casts it.
		lvAdapter = new SDAdapter(this,mWifiDevicesData);
		mWifiListView.setAdapter(lvAdapter);

		mWifiListView.setOnItemClickListener(mDeviceClickListener);

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wc = new WifiConfiguration();

		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mIntentFilter
				.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		// Registered before the first scan so the first results broadcast can dismiss the progress
		// dialog; it is unregistered in onDestroy.
		registerReceiver(mReceiver, mIntentFilter);
		
		OpenWifi();

		firstScanWifi();

		mHandler = new Handler();
		// The first periodic scan runs after 3 seconds; after that scanRunnable reposts itself
		// every 10 seconds.
		mHandler.postDelayed(scanRunnable, 3000);
		bisTimerRun = true;
	}

	public void setupViewComponent() {
		setContentView(R.layout.wifisettimg_wifi_list);
		btnWifiNext = (Button) this.findViewById(R.id.btnNextwifi);
		btnWifiNext.setVisibility(View.VISIBLE);
		btnWifiNext.setOnClickListener(this);
		mTextView = (TextView) this.findViewById(R.id.stateTextView2);
		mTxtConnectRouter = (TextView) this
				.findViewById(R.id.txtStepConnectRouter);
		mTxtConnectRouter.setText(getText(R.string.step_3wps_info));
		mWifiListView = (MyListView) this.findViewById(R.id.WifilistView2);
	}

	public void onClick(View v) {

		// Debounce: the first click stamps the time; a later click less than 500 ms after the last
		// accepted one is ignored without updating preTime. E.g. clicks at 1000, 1300 and 1600 ms:
		// 1300 is dropped (300 < 500), while 1600 is accepted (600) and becomes the new preTime.
		if (preTime == 0) {
			preTime = System.currentTimeMillis();
		} else {
			if (System.currentTimeMillis() - preTime < 500) {
				return;
			}
			preTime = System.currentTimeMillis();
		}
        // The camera list is notified only if a connection attempt was made here and no row tap
        // has already notified it.
        if (!bisAllCamDisconnect) {
        	if (bisRouterConnectClick) {
        		bisAllCamDisconnect = true;
        		Util.getActivityByName("CameraListActivity").onRefresh(5, null);
        	}
        }
		
		// The activity must be hosted in a TabGroupActivity; any other parent makes the cast throw
		// ClassCastException, and a null parent fails on the next call.
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();

		Intent intent = new Intent();
		intent.setClass(this, WPSModeStep3Activity.class);

		parentActivity.startChildActivity("step2_3", intent);
	}

	private Runnable scanRunnable = new Runnable() {

		@Override
		public void run() {
			// Clearing bisTimerRun does not cancel a pending post; that run still fires once and
			// then simply does not repost.
			if (bisTimerRun) {
				scanWifi();
				mHandler.postDelayed(scanRunnable, 10000);
			}
		}

	};

	private void scanWifi() {
		mWifiManager.startScan();
	}

	private void firstScanWifi() {

		scanWifi();

		// Shown on the parent's window because this activity is a child of the tab group; the
		// receiver dismisses it when scan results arrive.
		dialog = ProgressDialog.show(
				this.getParent(), "",
				getText(R.string.dialog_connectwifi_router));

	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		// Only the flag is cleared, which ends the scan chain at its next run.
		bisTimerRun = false;
		super.onPause();
	}

	@Override
	protected void onResume() {

		Log.d(TAG, "onResume()");
		// One scan is triggered here. After a pause the periodic scanRunnable is posted again,
		// in place of any run still pending from before the pause.
		if (!bisTimerRun) {
			mHandler.removeCallbacks(scanRunnable);
			mHandler.postDelayed(scanRunnable, 10000);
		}
		bisTimerRun = true;
		mWifiListView = (MyListView) this.findViewById(R.id.WifilistView2);
		mWifiListView.setAdapter(lvAdapter);

		scanWifi();
		super.onResume();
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
	 * A network with no stored configuration asks for a password if it is secured, and otherwise
	 * connects with an empty password. A stored network is re-enabled instead. The ssid is used
	 * only for the lookup, and the security type comes from scanRet.
	 */
	public void NetWorkSelect(String ssid) {
		if (SSIDIsExsits(ssid) == false) {
			Log.d(TAG, "no Information");
			// The decision rests on the scan result's capabilities text, such as
			// "[WPA2-PSK-CCMP][ESS]"; -1 tells the dialog there is no stored network to remove.
			if (scanRet.capabilities.contains("WPA")
					|| scanRet.capabilities.contains("WPA2")
					|| scanRet.capabilities.contains("WEP")) {
				showPasswordDialog(scanRet.SSID, -1);
			} else {
				Log.d(TAG, "=== connectWIFI");
				connectWIFI("");
			}
		} else {
			directConnectWIFI();
		}

	}

	/**
	 * Each map value is a String, because SDAdapter casts them back; the signal level is stored as
	 * text and parsed again in getView. Stored networks get the label in U+3010/U+3011 brackets.
	 * SSIDIsExsits queries the configured networks once for each result.
	 */
	public void getNewDevice(List<ScanResult> wifiList) {
		HashMap<String, Object> map;
		mWifiDevicesData.clear();

		for (int i = 0; i < wifiList.size(); ++i) {

			if (SSIDIsExsits(wifiList.get(i).SSID.toString()) == true) {

				map = new HashMap<String, Object>();
				map.put("ivssid", wifiList.get(i).SSID.toString());
				map.put("ivbssid", wifiList.get(i).BSSID.toString());
				map.put("ivstatus", "\u3010" + "Stored" + "\u3011");
				map.put("ivlock", wifiList.get(i).capabilities.toString());
				map.put("ivsignal", String.valueOf(wifiList.get(i).level));
				mWifiDevicesData.add(map);

			} else {
				map = new HashMap<String, Object>();
				map.put("ivssid", wifiList.get(i).SSID.toString());
				map.put("ivbssid", wifiList.get(i).BSSID.toString());
				map.put("ivstatus", "");
				map.put("ivlock", wifiList.get(i).capabilities.toString());
				map.put("ivsignal", String.valueOf(wifiList.get(i).level));
				mWifiDevicesData.add(map);
			}
		}

	}

	/**
	 * Builds the same information as display strings, one per result and in the same order; an
	 * empty list yields an empty array.
	 */
	public String[] getNewDeviceString(List<ScanResult> wifiList) {
		ArrayList<String> listStr = new ArrayList<String>();
		for (int i = 0; i < wifiList.size(); ++i) {

			if (SSIDIsExsits(wifiList.get(i).SSID.toString()) == true) {
				listStr.add(wifiList.get(i).SSID.toString() + "\n"
						+ wifiList.get(i).BSSID.toString() + "\t\t"
						+ String.valueOf(wifiList.get(i).level) + "dB" + " \n"
						+ wifiList.get(i).capabilities.toString() + "\t\t"
						+ "[Stored]");
			} else {
				listStr.add(wifiList.get(i).SSID.toString() + "\n"
						+ wifiList.get(i).BSSID.toString() + "\t\t"
						+ String.valueOf(wifiList.get(i).level) + "dB" + " \n"
						+ wifiList.get(i).capabilities.toString());
			}

		}
		return listStr.toArray(new String[0]);
	}

	/**
	 * Returns the position of the first result whose SSID matches exactly, case included, or -1 if
	 * none matches.
	 */
	public int getIndex(List<ScanResult> wifiList, String ssid) {
		int index = -1;
		for (int i = 0; i < wifiList.size(); ++i) {
			if (wifiList.get(i).SSID.toString().equals(ssid)) {
				index = i;
				break;
			}
		}

		return index;

	}

	/**
	 * Maps a detailed connection state to status text. DISCONNECTING only logs, so the previous
	 * text stays, and states not listed here leave the text unchanged.
	 */
	private void changeState(DetailedState state) {

		Log.d(TAG,">>>>>>>>>>>>>>>>>>changeState<<<<<<<<<<<<<<<<"+ state);

		if (state == DetailedState.SCANNING) {
			Log.d("wifiSupplicanState", "SCANNING");
			mTextView.setText("Scanning...");
		} else if (state == DetailedState.CONNECTING) {
			Log.d("wifiSupplicanState", "CONNECTING");
			mTextView.setText("Connecting ...");
		} else if (state == DetailedState.OBTAINING_IPADDR) {
			Log.d("wifiSupplicanState", "OBTAINING_IPADDR");
			mTextView.setText("Getting the IP ...");
		} else if (state == DetailedState.CONNECTED) {
			Log.d("wifiSupplicanState", "CONNECTED");
			// getSSID normally returns the name in double quotes, so the text reads like "\"Home\"
			// is connected".
			mTextView.setText(mWifiManager.getConnectionInfo().getSSID()
					+ " is connected");
		} else if (state == DetailedState.DISCONNECTING) {
			Log.d(TAG, "DISCONNECTING");
		} else if (state == DetailedState.DISCONNECTED) {
			Log.d(TAG, "DISCONNECTTED");
			mTextView.setText("Disconnected...");
		} else if (state == DetailedState.SUSPENDED) {
			Log.d(TAG, "SUSPENDED");
			mTextView.setText("Unknown...");
		} else if (state == DetailedState.FAILED) {
			mTextView.setText("Unknown...");
		}
	}

	/**
	 * Only logs the Wi-Fi radio state; nothing else reacts to it.
	 */
	public void checkState(int state) {

		Log.d(TAG, "==>>>>>>>>checkState<<<<<<<<" + state);
		if (state == WifiManager.WIFI_STATE_ENABLING) {
			Log.d(TAG, "WIFI_STATE_ENABLING");
		} else if (state == WifiManager.WIFI_STATE_ENABLED) {
			Log.d(TAG, "WIFI_STATE_ENABLED");
		} else if (state == WifiManager.WIFI_STATE_DISABLING) {
			Log.d(TAG, "WIFI_STATE_DISABLING");
		} else if (state == WifiManager.WIFI_STATE_DISABLED) {
			Log.d(TAG, "WIFI_STATE_DISABLED");
		}
	}


	/**
	 * id is the network id of a stored configuration to remove before reconnecting, or -1 for
	 * none; the only call here passes -1. The builder uses the parent activity as its context, as
	 * the other dialogs do.
	 */
	private void showPasswordDialog(String ssid, final int id) {

		AlertDialog.Builder customDia = new AlertDialog.Builder(this.getParent());

		LayoutInflater factory = LayoutInflater.from(this);
		final View viewDia = factory.inflate(R.layout.wifi_dialog, null);

		customDia.setTitle(ssid);
		customDia.setView(viewDia);
		diaInput = (EditText) viewDia.findViewById(R.id.etnpassword);
		diaConfirmInput = (EditText) viewDia.findViewById(R.id.etnpassword2);

		customDia.setPositiveButton(getText(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String sendPWD = diaInput.getText().toString();
						String confirmPWD = diaConfirmInput.getText().toString();

						// An empty first field only shows a toast; the dialog still closes,
						// because AlertDialog buttons dismiss it by default.
						if (diaInput.getText().toString().equals("")) {
							Toast.makeText(
									WIFIConnectListActivity.this.getParent(),
									getText(R.string.dialog_Password_CanNotEmpty),
									Toast.LENGTH_SHORT).show();
						} else {
							// Removal happens as soon as the first field is non-empty, before the
							// two entries are compared.
							if (id != -1) {
								mWifiManager.removeNetwork(id);
							}
							// Both entries must match exactly; on a mismatch the alert's OK button
							// starts a new scan.
							if (sendPWD.equals(confirmPWD)) {
								connectWIFI(diaInput.getText().toString());
							} else {
								showAlert(
										getString(R.string.dialog_wrongpwd),
										getString(R.string.ok));
							}
						}
					}
				});
		customDia.setNegativeButton(getText(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		Dialog inputDialog = customDia.create();
		inputDialog.show();
	}

	/**
	 * Its only button rescans, so the list is fresh when the user taps a row again.
	 */
	public void showAlert(CharSequence message, CharSequence btnTitle) {
		android.app.AlertDialog.Builder dlgBuilder = new android.app.AlertDialog.Builder(
				this.getParent());
		dlgBuilder
				.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						scanWifi();
					}
				}).show();
	}

	/**
	 * Configured networks keep their SSID in double quotes, so "Home" matches a stored SSID of
	 * "\"Home\""; entries with a null SSID are skipped.
	 */
	private boolean SSIDIsExsits(String ssid) {

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		WifiConfiguration config;
		int count = configs.size();
		for (int j = 0; j < count; j++) {
			config = configs.get(j);
			if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same matching as SSIDIsExsits but returns the first matching configuration, or
	 * null.
	 */
	private WifiConfiguration IsExsits(String ssid) {

		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		WifiConfiguration config;
		int count = configs.size();
		for (int j = 0; j < count; j++) {
			config = configs.get(j);
			if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
				return config;
			}
		}
		return null;
	}

	public void directConnectWIFI() {

		Log.d(TAG, "directConnectWIFI()");

		// When already on this network (whose name the connection info gives in double quotes),
		// only the list is redrawn. Otherwise the stored entry is enabled, and passing true
		// disconnects from the other networks.
		if (("\"" + scanRet.SSID + "\"").equals(mWifiManager.getConnectionInfo().getSSID())) {
			lvAdapter.notifyDataSetChanged();
		} else {
			WifiConfiguration tempConfig = IsExsits(scanRet.SSID);
			if (tempConfig != null) {
				// Set before enabling so the Next button later notifies the camera list.
				bisRouterConnectClick = true;
				mWifiManager.enableNetwork(tempConfig.networkId, true);
			}
		}
	}

	/**
	 * Builds wc from scanRet's capabilities, adds it as a new network and enables it with
	 * disableOthers set to true. addNetwork returns -1 on failure, and enableNetwork then returns
	 * false; both results are only logged. The outcome arrives later through the receiver's
	 * broadcasts.
	 */
	public void connectWIFI(String password) {

		Log.d(TAG, "connectWIFI()");

		// Needed because wc is reused: without this, bits from an earlier call's branch would
		// carry over.
		wc.allowedAuthAlgorithms.clear();
		wc.allowedGroupCiphers.clear();
		wc.allowedKeyManagement.clear();
		wc.allowedPairwiseCiphers.clear();
		wc.allowedProtocols.clear();

		if (scanRet.capabilities.contains("WPA")) {

			Log.d(TAG, "WPA");

			wc.SSID = "\"" + scanRet.SSID + "\"";
			// A quoted key is read by the platform as an ASCII passphrase rather than a hex key.
			wc.preSharedKey = "\"" + password + "\"";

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

		} else if (scanRet.capabilities.contains("WPA2")) {
			Log.d(TAG, "WPA2");

			wc.SSID = "\"" + scanRet.SSID + "\"";
			wc.preSharedKey = "\"" + password + "\"";

			wc.hiddenSSID = true;

			wc.status = WifiConfiguration.Status.ENABLED;
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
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
			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

			// 10 or 26 characters are stored unquoted as hex WEP keys; any other length is quoted
			// as ASCII, e.g. "abcde" becomes "\"abcde\"".
			if (password.length() == 10 || password.length() == 26) {
				wc.wepKeys[0] = password;
			} else {
				wc.wepKeys[0] = "\"" + password + "\"";
			}
			wc.wepTxKeyIndex = 0;

		} else {
			// Open network: no pre-shared key and key management NONE.
			Log.d(TAG, "null");
			wc.SSID = "\"" + scanRet.SSID + "\"";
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
		int res = mWifiManager.addNetwork(wc);
		Log.d(TAG, "add Network returned " + res);
		bisRouterConnectClick = true;
		// true disconnects from other configured networks; progress is reported by the supplicant
		// and network-state broadcasts.
		boolean enabled =  mWifiManager.enableNetwork(res, true);
		Log.d(TAG, "enableNetwork returned " + enabled);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy...");
		bisTimerRun = false;
		// Pairs with registerReceiver in onCreate; unregistering twice, or without registering,
		// would throw.
		unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single menu item rescans, but onMenuItemSelected does not check which item was
		// chosen, so any selection triggers a scan.
		menu.add(0, 0, 0, "Scan again");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		scanWifi();

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Draws one row per map in mData. The constructor casts the list to ArrayList, and rows are
	 * reused through the ViewHolder kept in each view's tag.
	 */
	public class SDAdapter extends BaseAdapter {

		public ArrayList<HashMap<String, Object>> mData;

		private LayoutInflater mInflater;

		public SDAdapter(Context context, List<?> data) {

			mData = (ArrayList<HashMap<String, Object>>) data;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {

			return mData.size();
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row is inflated and its child views are cached in a holder; recycled rows get
			// their holder back from the tag, so setTag must stay.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.wifi_search_device, null);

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

			// The lock icon shows when the capabilities text mentions WPA or WEP, and is hidden
			// otherwise.
			if (strLOCK.contains("WPA") || strLOCK.contains("WPA2")
					|| strLOCK.contains("WEP")) {
				holder.imgLock.setVisibility(View.VISIBLE);
			} else {
				holder.imgLock.setVisibility(View.INVISIBLE);
			}

			// Level in dBm picks one of six icons. E.g. -60 is not above -55 but is above -65, so
			// it gets s4; -80 gets s2; -95 is not above -95, so it falls to s0.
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
			ImageView imgSignal;
			ImageView imgLock;
		}
	}

	/**
	 * Handles the four actions registered in onCreate: scan results rebuild the list, and the
	 * other three drive checkState or changeState.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

				Log.d(TAG, "scan over");
				// Every results broadcast calls dismiss while the field is non-null, and the field
				// is never cleared.
				if (dialog != null) {
					dialog.dismiss();
				}
				List<ScanResult> scanResultList = mWifiManager.getScanResults();

				// A new list is built on each broadcast; the comparison ignores case, so any
				// casing of that SSID is left out.
				mWifiList = new ArrayList<ScanResult>();
				for (int i = 0; i < scanResultList.size(); i++) {
					ScanResult scanRet = scanResultList.get(i);
					if (scanRet.SSID.equalsIgnoreCase("wifi-cam-p2p") == false) {
						mWifiList.add(scanRet);
					}
				}
				getNewDevice(mWifiList);
				lvAdapter.notifyDataSetChanged();
				// Called after notifyDataSetChanged so it works from the refreshed rows.
				MyListView.setListViewHeightBasedOnChildren(mWifiListView);
			} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);
				Log.d(TAG, "+++++++wifiStateReceiver+++++++");
				checkState(wifiState);
			} else if (action
					.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				// The supplicant state is converted to a DetailedState so it can share changeState
				// with the network-state path.
				DetailedState state = WifiInfo
						.getDetailedStateOf((SupplicantState) intent
								.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
				changeState(state);
				Log.d(TAG, "--->>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<---");
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// Both paths feed changeState, so the status text shows whichever of the two
				// broadcasts arrived last.
				DetailedState state = ((NetworkInfo) intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO))
						.getDetailedState();
				changeState(state);
			}

		}

	};
}
