/*
 * Shows the saved cameras as a list, connects to them and keeps their connection state on screen.
 * It holds three static lists (cameras, device records, module names) that must stay
 * index-aligned, because the handlers read them by one shared position. Camera listener callbacks
 * are repackaged as Messages on handler, which turns each state code or IOCtrl reply into status
 * text, notifications and dialogs. A background CheckThread ticks once a second and posts to
 * checkHandler, which first drives a startup pass that connects saved cameras one at a time and
 * afterwards a reconnect pass about every 30 seconds. Other screens call onRefresh with a page
 * code to add, edit, reconnect or drop cameras; the add and edit pages run a password-change flow
 * that retries on failure and is closed by a 45-second timeout.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.ByteTranform;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements Task so other screens can call onRefresh, IRegisterIOTCListener so each camera
 * reports its session, channel and IOCtrl results here, and MediaScannerConnectionClient so a
 * snapshot file is scanned before a viewer opens it. The listener callbacks only build Messages;
 * list and status changes from camera events happen inside handler.
 */
public class CameraListActivity extends Activity implements Task, IRegisterIOTCListener,
    MediaScannerConnection.MediaScannerConnectionClient {

  public static final int CAMERA_MAX_LIMITS = 100;
  /**
   * Message codes for checkHandler. CheckThread posts CHECK_INIT_SERIAL_CONNECT and
   * CHECK_THREAD_ALWAYS_RECONNECT, onResume posts CHECK_INIT_CONNECT, and the camera removal flow
   * chains the dialog codes 0x02 to 0x05 with one-second delays.
   */
  private static final int CHECK_CONNECT_STATUS = 0x01;
  private static final int CHECK_SHOW_SECOND_DIALOG = 0x02;
  private static final int CHECK_SHOW_FIRST_PROGRESSDIALOG_CONTINUE = 0x03;
  private static final int CHECK_SHOW_FIRST_PROGRESSDIALOG_BREAK = 0x04;
  private static final int CHECK_SHOW_SECOND_PROGRESSDIALOG = 0x05;
  private static final int CHECK_INIT_CONNECT = 0x06;
  private static final int CHECK_INIT_SERIAL_CONNECT = 0x07;
  private static final int CHECK_THREAD_ALWAYS_RECONNECT = 0x08;

  /**
   * Dialog id that onCreateDialog maps to the icon menu; the same value is passed to the
   * IconContextMenu constructor.
   */
  private final int CONTEXT_MENU_ID = 0x01;

  /**
   * Item ids shared by onContextItemSelected and the IconContextMenu listener, so both switches
   * react to the same values.
   */
  private static final int CTX_MENU_ITEM_RECONNECT = 0x01;
  private static final int CTX_MENU_ITEM_EDIT_CAM = 0x02;
  private static final int CTX_MENU_ITEM_VIEW_EVENT = 0x03;
  private static final int CTX_MENU_ITEM_VIEW_SNAPSHOT = 0x04;
  private static final int CTX_MENU_ITEM_REMOVE_CAM = 0x05;

  private static final String TAG = "CameraListActivity";
  /**
   * Built on the first long click and reused afterwards; initContextMenu clears and re-adds its
   * items every time.
   */
  private IconContextMenu iconContextMenu = null;
  /**
   * Row source for the ListView; it reads DeviceList and CameraList directly, so callers must call
   * notifyDataSetChanged after changing either list.
   */
  private DeviceListAdapter adapter;
  private ListView listView;
  private View addDeviceView, addDeviceView2;
  /**
   * Set when a child screen is opened and cleared in onResume; while it is true CheckThread keeps
   * resetting its counter and posts nothing.
   */
  private boolean bEnterActivity = false;
  /**
   * Set in onResume and cleared in onPause or by CheckThread, which uses it to start a reconnect
   * pass on its next tick instead of waiting out its 30-tick counter.
   */
  private boolean bOnResume = false;
  /**
   * Set by mReceiver when a scan sees the matching SSID; initCameraConnect reads it only when no
   * camera is saved. Nothing in this class clears it.
   */
  private boolean bP2PCamDetect = false;
  /**
   * True while a confirmed removal edits the lists; handler's handleMessage sleeps in 200 ms steps
   * until it is false again.
   */
  private boolean bDeleteCamFlag = false;
  /**
   * Attempts made in the current password-change flow; pages 1, 2, 3 and 6 reset it to 0 and
   * tryToConnectModifyPassword gives up when it reaches 3.
   */
  private int intTryReconnectCounter = 0;
  private int intTotalCamSize = 0;
  /**
   * List index of the camera that last got a model-name request from the connected case, -1 before
   * any; a removal shifts it down by one with the list.
   */
  private int intModuleNameSendIOCtrlCounter = -1;
  /**
   * Set by onRefresh page 14 to stop CheckThread and to make CHECK_CONNECT_STATUS return early;
   * onCreate clears it again.
   */
  private static boolean bAnotherTabPress = false;
  /**
   * Becomes true only inside initCameraConnect, once per process because it is static; it gates
   * MyCamera.init, the database load in initCameraList and the startup pass.
   */
  private static boolean bFirstEnter = false;
  /**
   * Makes a new instance register itself as listener on every camera once; onCreate clears it and
   * onResume sets it.
   */
  private static boolean bCameraListEnter = false;
  /**
   * False while the startup pass connects cameras one by one; handleCamConnect or
   * initCameraConnect sets it when the pass ends, after which CheckThread runs periodic reconnect
   * passes instead.
   */
  public static boolean bCanReconnect = false;
  /**
   * Makes onRefresh page 5 act only once per process, since nothing in this class sets it back to
   * false.
   */
  private static boolean bAllCanDisconnect = false;
  /**
   * Signal that the camera under the startup cursor has reported a state; CheckThread turns it
   * into one CHECK_INIT_SERIAL_CONNECT message and clears it.
   */
  private static boolean bCheckThreadReconnect = false;
  /**
   * True while a periodic reconnect pass is running; CheckThread sets it when its counter reaches
   * 30 and handleCamAlwaysRecnnect clears it after the last camera.
   */
  private static boolean bCheckThreadAlawaysReconnect = false;

  /**
   * MIME type handed to the media scanner together with SCAN_PATH.
   */
  private static final String FILE_TYPE = "image/*";
  /**
   * what code on handler for the password-flow timeout; handler's switch also dispatches camera
   * state codes and IOCtrl types, so this value must not equal any of those.
   */
  private static final int HANDLE_DIALOG_DISMISS = 90;
  /**
   * Progress dialogs of the removal sequence; checkHandler dismisses and nulls both when the
   * sequence ends.
   */
  private ProgressDialog dialog1 = null, dialog2 = null;
  /**
   * Progress dialog of a password-change flow; reConnect, the give-up branch of
   * tryToConnectModifyPassword and the timeout message dismiss it, and a null value tells the
   * timeout that the flow already ended.
   */
  private ProgressDialog connectDialog;
  /**
   * Start time of the current password-change flow, in milliseconds; tryToConnectModifyPassword
   * stops retrying 35 s after it.
   */
  private long preTime = 0;
  /**
   * Account, old password and new password of the current flow, used by the retries; _module_name
   * holds the module name last read from a list click or a model-name reply.
   */
  private String _view_acc, _view_pwd, _view_custompwd, _module_name;
  /**
   * Row picked by the last long click or edit-icon click; the context menu actions work on these
   * two.
   */
  private DeviceInfo selectedDevice = null;
  private MyCamera selectedCamera = null;
  /**
   * Camera and record of the running password-change flow, null when none runs; failure states
   * retry on these whichever camera reported.
   */
  private DeviceInfo newAddDevice = null;
  private MyCamera newAddCamera = null;
  
  /**
   * Flow flags set by onRefresh: page 1 and page 6 set wifiSetAdd, page 2 sets wifiSeteditAdd,
   * page 3 sets wpsSeteditAdd. While any is true CheckThread idles and failure states retry the
   * flow.
   */
  boolean wifiSetAdd=false;
  boolean wifiSeteditAdd=false;
  boolean wpsSetAdd=false;
  boolean wpsSeteditAdd=false;

  /**
   * Shared cursor of the startup pass and the periodic pass. It starts at 0 because
   * initCameraConnect connects index 0 itself, and each pass leaves it at -1 so the next pass
   * begins at 0 after its increment.
   */
  public static int intNowCamIndex = 0;
  /**
   * Camera count taken when the startup pass begins; handleCamConnect ends the pass once the
   * cursor reaches it.
   */
  public static int intTmpCamSize = 0;
  /**
   * Base folder for per-camera folders, which are named strPath plus the nickname with no
   * separator added here.
   */
  public static String strPath = "";
  /**
   * Nickname of the camera just removed, read by the second removal dialog to delete its folder.
   */
  private static String strRemoveNickName = "";

  /**
   * Camera objects; index i here, in DeviceList and in ModuleNameList describes the same camera,
   * so every add or remove has to touch all three lists in step.
   */
  public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
  /**
   * Synchronized because CheckThread reads it from its own thread through toArray while the main
   * thread adds and removes entries.
   */
  public static List<DeviceInfo> DeviceList = Collections
      .synchronizedList(new ArrayList<DeviceInfo>());
  /**
   * Module name per camera, with the string "null" as the marker for an unknown name that the
   * connected case may then request.
   */
  public static List<String> ModuleNameList = new ArrayList<String>();

  /**
   * Highlighted row as an index into DeviceList, -1 for none; every change is also stored under
   * "intFocusIndex" in the "user_info" preferences.
   */
  public static int intFocusIndex = -1;
  /**
   * Entries of the snapshot folder last listed; the last entry picks the file to scan.
   */
  public String[] allFiles;
  private String SCAN_PATH;
  private MediaScannerConnection conn;
  /**
   * Polling thread started in onCreate; quit interrupts it and onRefresh page 14 waits for it to
   * end.
   */
  private Thread checkThread = null;
  private WifiManager mWifiManager;
  private IntentFilter mIntentFilter;
  /**
   * Set by onRefresh page 15 after it unregisters mReceiver, so quit does not unregister it a
   * second time.
   */
  private boolean bReceiverUnregistered = false;

  /**
   * Marks bP2PCamDetect when any scan result's SSID equals the fixed name ignoring case. The other
   * registered actions reach this receiver but are ignored.
   */
  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    public void onReceive(Context c, Intent intent) {
      if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
        List<ScanResult> scanResultList = mWifiManager.getScanResults();
        for (int i = 0; i < scanResultList.size(); i++) {
          ScanResult scanRet = scanResultList.get(i);
          if (scanRet.SSID.equalsIgnoreCase("wifi-cam-p2p")) {
            bP2PCamDetect = true;
          }
        }
      }
    }
  };

  /**
   * Runs in this order: shared camera init, storage folder, list view with database load, focus
   * restore, CheckThread, airplane-mode check, then the Wi-Fi receiver and a scan.
   */
  public void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate...");
    super.onCreate(savedInstanceState);
    Util.addActivity(this);

    bAnotherTabPress = false;
    bEnterActivity = false;
    bCameraListEnter = false;

    // bFirstEnter turns true only in initCameraConnect, which runs from onResume a second later,
    // so init is skipped only once a startup pass has begun in this process.
    if (!bFirstEnter) {
      Log.d(TAG, "=== MyCamera.init");
      MyCamera.init();
    }

    // if sdcard is installed
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      // strPath is rebuilt only while external storage is mounted; otherwise it keeps its previous
      // static value, which starts as the empty string.
      strPath = Environment.getExternalStorageDirectory().getPath();
      strPath += getResources().getString(R.string.save_path);
      File f = new File(strPath);
      if (!f.exists()) {
        f.mkdirs();
      }
    }
    // Comes after strPath is set because initCameraList, called from setupView, creates a folder
    // named strPath plus nickname for each saved camera.
    setupView();

    // Restores the highlighted row saved by the click handlers; -1 when none was saved.
    SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
    intFocusIndex = settings.getInt("intFocusIndex", -1);

    // Started for every created activity; the loop ends when bAnotherTabPress is set or when quit
    // interrupts it on destroy.
    checkThread = new Thread(new CheckThread());
    checkThread.start();

    // When airplane mode is on, setAirplaneMode writes 0 to the setting and a toast explains it;
    // toasts use the parent because this activity runs inside a tab group.
    if (IsAirModeOn(this)) {
      setAirplaneMode(this, false);
      Toast.makeText(getParent(), getText(R.string.dialog_TurnOff_FlightMode),
          Toast.LENGTH_SHORT).show();
    }

    // The receiver stays registered until quit or onRefresh page 15 removes it.
    mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    mIntentFilter = new IntentFilter();
    mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
    registerReceiver(mReceiver, mIntentFilter);

    // Scan results feed bP2PCamDetect, which initCameraConnect reads after the one-second delay
    // posted from onResume.
    if (mWifiManager.isWifiEnabled()) {
      mWifiManager.startScan();
    }
    Log.d(TAG, getIOTCAPis());
    Log.d(TAG, getAVAPis());
  }

  static String getIOTCAPis() {
    Log.d(TAG, "getIOTCAPis");
    byte[] bytVer = new byte[4];
    long[] lVer = new long[1];
    IOTCAPIs.IOTC_Get_Version(lVer);
    int ver = (int) lVer[0];
    StringBuffer sb = new StringBuffer();
    bytVer[3] = (byte) (ver);
    bytVer[2] = (byte) (ver >>> 8);
    bytVer[1] = (byte) (ver >>> 16);
    bytVer[0] = (byte) (ver >>> 24);
    sb.append(bytVer[0] & 0xff).append('.').append(bytVer[1] & 0xff).append('.')
        .append(bytVer[2] & 0xff).append('.').append(bytVer[3] & 0xff);
    return sb.toString();
  }

  /**
   * Same byte unpacking as getIOTCAPis, applied to the AV API version int.
   */
  static String getAVAPis() {
    Log.d(TAG, "getAVAPis");
    byte[] bytVer = new byte[4];
    int ver = AVAPIs.avGetAVApiVer();
    StringBuffer sb = new StringBuffer();
    bytVer[3] = (byte) (ver);
    bytVer[2] = (byte) (ver >>> 8);
    bytVer[1] = (byte) (ver >>> 16);
    bytVer[0] = (byte) (ver >>> 24);
    sb.append(bytVer[0] & 0xff).append('.').append(bytVer[1] & 0xff).append('.')
        .append(bytVer[2] & 0xff).append('.').append(bytVer[3] & 0xff);
    return sb.toString();
  }

  /**
   * Back returns false without calling super, so this activity does not handle back itself; other
   * keys keep the default handling.
   */
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    Log.d(TAG, "=== onKeyDown");
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Log.d(TAG, "=== CameraListActivity KEYCODE_BACK");

      return false;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * quit runs after super.onDestroy, so the receiver, listeners and CheckThread are released
   * whenever the instance is destroyed.
   */
  protected void onDestroy() {
    Log.d(TAG, "onDestroy....");
    super.onDestroy();
    quit();
  }

  /**
   * The first resume in a process schedules the startup pass one second later. A later new
   * instance registers itself on every camera once, because quit unregistered the destroyed
   * instance. Resumes of the same instance skip both.
   */
  protected void onResume() {
    Log.d(TAG, "onResume....");
    super.onResume();
    bOnResume = true;
    if (!bFirstEnter) {
      Message msg = new Message();
      msg.what = CHECK_INIT_CONNECT;
      checkHandler.sendMessageDelayed(msg, 1000);
      bCameraListEnter = true;
    } else if (!bCameraListEnter) {
      bCameraListEnter = true;
      for (MyCamera camera : CameraList) {
        camera.registerIOTCListener(this);
      }
    }

    // Asks MainFrameworkActivity to refresh with several page codes; page 30 carries the title
    // text in the map.
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("title", getString(R.string.camera_list));
    Util.getActivityByName("MainFrameworkActivity").onRefresh(30, map);
    Util.getActivityByName("MainFrameworkActivity").onRefresh(18, null);
    Util.getActivityByName("MainFrameworkActivity").onRefresh(19, null);
    Util.getActivityByName("MainFrameworkActivity").onRefresh(24, null);
    Util.getActivityByName("MainFrameworkActivity").onRefresh(34, null);

    // Clearing bEnterActivity lets CheckThread resume its counting after a child screen closes.
    bEnterActivity = false;
    System.gc();
  }

  protected void onPause() {
    Log.d(TAG, "onPause....");
    super.onPause();
    // Clearing bOnResume keeps CheckThread from treating a paused screen as freshly resumed.
    bOnResume = false;

  }

  /**
   * Camera connections stay open; only this activity's receiver (unless onRefresh page 15 has
   * already detached it), listeners and CheckThread are detached.
   */
  private void quit() {
    Log.d(TAG, "=== quit");
    if (!bReceiverUnregistered) unregisterReceiver(mReceiver);
    // CheckThread's sleep catches InterruptedException and returns, so the interrupt ends the
    // thread within its current one-second sleep.
    checkThread.interrupt();
    for (MyCamera camera : CameraList) {
      camera.unregisterIOTCListener(this);
    }
  }

  /**
   * Only CONTEXT_MENU_ID builds the icon menu, which needs iconContextMenu to exist already;
   * initContextMenu creates it.
   */
  protected Dialog onCreateDialog(final int id) {
    if (id == CONTEXT_MENU_ID) {
      return iconContextMenu.createMenu("");
    } else {
      return super.onCreateDialog(id);
    }
  }

  /**
   * Handles the standard context menu with the same item ids, acting on selectedCamera and
   * selectedDevice from the last long click; the IconContextMenu listener in initContextMenu
   * covers the same actions.
   */
  public boolean onContextItemSelected(MenuItem item) {
    Bundle extras = new Bundle();
    Intent intent = new Intent();

    switch (item.getItemId()) {
      case CTX_MENU_ITEM_RECONNECT:
        // Reconnects with the stored account and password, then asks for device info and supported
        // streams on the default channel.
        selectedCamera.disconnect();
        selectedCamera.connect(selectedDevice.UID);
        selectedCamera.start(Camera.DEFAULT_AV_CHANNEL, selectedDevice.View_Account,
            selectedDevice.View_Password);
        selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
            AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
            AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        break;

      case CTX_MENU_ITEM_EDIT_CAM:
        extras.putLong("db_id", selectedDevice.DBID);
        extras.putString("dev_uuid", selectedDevice.UUID);
        extras.putString("dev_uid", selectedDevice.UID);
        extras.putString("view_acc", selectedDevice.View_Account);
        extras.putString("view_pwd", selectedDevice.View_Password);
        extras.putString("dev_nickname", selectedDevice.NickName);
        extras.putInt("camera_channel", selectedDevice.ChannelIndex);

        // Edit opens inside the tab group as a child, so the parent must be a TabGroupActivity.
        TabGroupActivity parentActivity = (TabGroupActivity) getParent();
        intent.putExtras(extras);

        intent.setClass(CameraListActivity.this, EditDeviceActivity.class);
        parentActivity.startChildActivity("EditDeviceActivity", intent);

        bEnterActivity = true;
        break;

      case CTX_MENU_ITEM_VIEW_EVENT:
        extras.putString("dev_uuid", selectedDevice.UUID);
        extras.putString("dev_uid", selectedDevice.UID);
        extras.putString("dev_nickname", selectedDevice.NickName);
        extras.putString("view_acc", selectedDevice.View_Account);
        extras.putString("view_pwd", selectedDevice.View_Password);
        extras.putInt("camera_channel", selectedDevice.ChannelIndex);

        intent.putExtras(extras);
        intent.setClass(CameraListActivity.this, EventListActivity.class);
        // Here the event list starts as a plain activity rather than as a child of the tab group.
        startActivity(intent);

        bEnterActivity = true;
        break;

      case CTX_MENU_ITEM_VIEW_SNAPSHOT:
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Snapshot/" + selectedDevice.UID);
        allFiles = folder.list();
        // folder.list() returns null when the folder is missing; null and empty both end in the
        // toast below, so the folder-only SCAN_PATH is never scanned. The file picked is the last
        // entry in list() order.
        if (allFiles != null && allFiles.length > 0) {
          SCAN_PATH = Environment.getExternalStorageDirectory().toString() + "/Snapshot/"
              + selectedDevice.UID + "/" + allFiles[allFiles.length - 1];
        }
        else {
          SCAN_PATH = Environment.getExternalStorageDirectory().toString() + "/Snapshot/"
              + selectedDevice.UID;
        }
        
        if (allFiles == null || allFiles.length == 0) {
          String msg = getText(R.string.tips_no_snapshot_found).toString();
          Toast.makeText(getParent(), msg, Toast.LENGTH_SHORT).show();
        } else {
          // A previous scanner connection is dropped before a new one so only one scan is in
          // flight; onScanCompleted releases conn afterwards.
          if (conn != null) conn.disconnect();
          conn = new MediaScannerConnection(this, this);
          conn.connect();
        }
        break;

      case CTX_MENU_ITEM_REMOVE_CAM:
        new AlertDialog.Builder(getParent())
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(getText(R.string.tips_warning))
            .setMessage(getText(R.string.tips_remove_camera_confirm))
            .setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {

              public void onClick(DialogInterface dialog, int which) {
                // The channel is stopped and the session closed before the camera leaves
                // CameraList, and the listener is removed so the camera no longer reports here.
                selectedCamera.stop(Camera.DEFAULT_AV_CHANNEL);
                selectedCamera.disconnect();
                selectedCamera.unregisterIOTCListener(CameraListActivity.this);
                CameraList.remove(selectedCamera);

                DatabaseManager manager = new DatabaseManager(CameraListActivity.this);

                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Snapshot/" + selectedDevice.UID);
                allFiles = folder.list();
                if (allFiles != null && allFiles.length > 0) {
                  File file = new File(Environment.getExternalStorageDirectory()
                      .getAbsolutePath()
                      + "/Snapshot/" + selectedDevice.UID);
                  if (file.exists()) file.delete();
                }

                // The database row goes by UID; DeviceList then loses the same record object and
                // the adapter redraws.
                manager.removeDeviceByUID(selectedDevice.UID);

                DeviceList.remove(selectedDevice);
                adapter.notifyDataSetChanged();
              }
            }).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
              
              public void onClick(DialogInterface dialog, int which) {}
            }).show();

        break;
    }

    return super.onContextItemSelected(item);
  }

  /**
   * setupView must run before the adapter is needed: initCameraList fills the lists before
   * setAdapter so the first draw already shows every saved camera.
   */
  private void setupView() {

    setContentView(R.layout.main);

    listView = (ListView) findViewById(R.id.lstCameraList);

    addDeviceView = getLayoutInflater().inflate(R.layout.add_device_row, null);
    addDeviceView2 = getLayoutInflater().inflate(R.layout.add_device_row2, null);

    adapter = new DeviceListAdapter(this);
    // The two header rows take list positions 0 and 1, so the click listeners subtract 2 to get a
    // DeviceList index; the headers are added before setAdapter.
    listView.addHeaderView(addDeviceView);
    listView.addHeaderView(addDeviceView2);

    initCameraList();

    listView.setAdapter(adapter);
    listView.setOnItemClickListener(listViewOnItemClickListener);
    listView.setOnItemLongClickListener(listViewOnItemLongClickListener);
  }

  /**
   * Example: a long press on position 4 selects index 2, moves the highlight there, stores it and
   * opens the icon menu for that camera. Headers consume the press; positions past either list
   * return false so no menu opens.
   */
  private AdapterView.OnItemLongClickListener listViewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      int intPositoin = position - 2;

      if (position == 0) return true;
      if (position == 1) return true;

      // Both lists are checked because selectedCamera and selectedDevice are read from them at the
      // same index.
      if (intPositoin >= DeviceList.size()) return false;
      if (intPositoin >= CameraList.size()) return false;

      if (intFocusIndex != intPositoin) {
        intFocusIndex = intPositoin;
        adapter.notifyDataSetChanged();

        SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
        settings.edit().putInt("intFocusIndex", intFocusIndex).commit();
      }

      selectedCamera = CameraList.get(intPositoin);
      selectedDevice = DeviceList.get(intPositoin);

      // The menu is rebuilt before each show so its listener acts on the camera just picked.
      initContextMenu();
      iconContextMenu.createMenu("").show();

      return true;
    }
  };

  /**
   * Position 0 opens the add screen, position 1 asks MainFrameworkActivity for page 2, and a
   * camera row opens live view only when connected; otherwise the click just moves the highlight.
   */
  private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      int intPositoin = position - 2;
      Log.d("Alex", "(OnItemClick) intPositoin: " + intPositoin);
      
      if (position == 0) {
        TabGroupActivity parentActivity = (TabGroupActivity) getParent();

        Intent intent = new Intent();

        intent.setClass(CameraListActivity.this, AddDeviceActivity.class);
        parentActivity.startChildActivity("AddDeviceActivity", intent);

        bEnterActivity = true;
      } else if (position == 1) {
        Util.getActivityByName("MainFrameworkActivity").onRefresh(2, null);
      } else if (intPositoin < DeviceList.size()) {
        DeviceInfo dev = DeviceList.get(intPositoin);

        // ModuleNameList is read by the same index, so it must be at least as long as DeviceList
        // or this throws.
        _module_name = ModuleNameList.get(intPositoin);

        // Connection state is kept only as the shown status text, so this check and the others
        // compare with the same string resources.
        if (dev.Status.equals(getText(R.string.connstus_connected).toString())) {
          if (intFocusIndex != intPositoin) {
            intFocusIndex = intPositoin;
            adapter.notifyDataSetChanged();

            SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
            settings.edit().putInt("intFocusIndex", intFocusIndex).commit();
          }

          // Live view gets the stored record fields plus the module name read above.
          Bundle extras = new Bundle();
          extras.putString("dev_uid", DeviceList.get(intPositoin).UID);
          extras.putString("dev_uuid", DeviceList.get(intPositoin).UUID);
          extras.putString("dev_nickname", DeviceList.get(intPositoin).NickName);
          extras.putString("conn_status", DeviceList.get(intPositoin).Status);
          extras.putString("view_acc", DeviceList.get(intPositoin).View_Account);
          extras.putString("view_pwd", DeviceList.get(intPositoin).View_Password);
          extras.putInt("camera_channel", DeviceList.get(intPositoin).ChannelIndex);
          extras.putString("cam_module_name", _module_name);

          TabGroupActivity parentActivity = (TabGroupActivity) getParent();

          Intent intent = new Intent();

          intent.putExtras(extras);
          intent.setClass(CameraListActivity.this, LiveViewActivity.class);
          parentActivity.startChildActivity("LiveViewActivity", intent);

          bEnterActivity = true;
        } else if (intFocusIndex != intPositoin) {
          intFocusIndex = intPositoin;
          adapter.notifyDataSetChanged();

          SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
          settings.edit().putInt("intFocusIndex", intFocusIndex).commit();
        }
      }
    }
  };

  /**
   * Static helper that shows an alert with one button that only closes it.
   */
  public static void showAlert(Context context, CharSequence title, CharSequence message,
      CharSequence btnTitle) {
    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
    dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
    dlgBuilder.setTitle(title);
    dlgBuilder.setMessage(message);
    dlgBuilder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {}
    }).show();
  }

  /**
   * Runs once per process, while bFirstEnter is false. It reads up to 100 rows of the device table
   * ordered by _id, builds a camera and a record with status connecting for each, registers this
   * activity as listener and creates the camera's folder.
   */
  @SuppressWarnings("static-access")
  private void initCameraList() {
    if (!bFirstEnter) {
      DatabaseManager manager = new DatabaseManager(CameraListActivity.this);
      SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
      int intFirstEnter = settings.getInt("intFirstEnter", -1);

      // Records in the preferences that the app has started before; -1 means the key was never
      // written.
      if (intFirstEnter == -1)
        settings.edit().putInt("intFirstEnter", 1).commit();


      SQLiteDatabase db = manager.getReadableDatabase();
      String[] columns = {"_id", "dev_nickname", "dev_uid", "dev_name", "dev_pwd", "view_acc",
          "view_pwd", "event_notification", "camera_channel", "snapshot", "ask_format_sdcard",
          "dev_modulename", "event_message_show"};
      // The row limit rides on the orderBy text, giving ORDER BY _id LIMIT 100.
      Cursor cursor = db.query("device", columns, null, null, null, null,
          "_id LIMIT 100");

      MyCamera camera;
      DeviceInfo dev;

      while (cursor.moveToNext()) {
        Log.d(TAG, "=== cursor.moveToNext");
        // Columns are read by their position in the columns array above, so changing that array
        // means updating these indexes too.
        long db_id = cursor.getLong(0);
        String dev_nickname = cursor.getString(1);
        String dev_uid = cursor.getString(2);
        String view_acc = cursor.getString(5);
        String view_pwd = cursor.getString(6);
        int event_notification = cursor.getInt(7);
        int channel = cursor.getInt(8);
        int ask_format_sdcard = cursor.getInt(10);
        String dev_modulename = cursor.getString(11);
        String event_message_show = cursor.getString(12);
        Log.d(TAG, "=== modulename: " + dev_modulename);
        Log.d(TAG, "=== event_message_show: " + event_message_show);

        camera = new MyCamera(dev_nickname, dev_uid, view_acc, view_pwd);
        dev =
            new DeviceInfo(db_id, camera.getUUID(), dev_nickname, dev_uid, view_acc, view_pwd,
                (String) getText(R.string.connstus_connecting), event_notification, channel,
                null);
        dev.ShowTipsForFormatSDCard = (ask_format_sdcard == 1);
        DeviceList.add(dev);
        camera.registerIOTCListener(this);

        // The folder name is strPath followed directly by the nickname.
        File file = new File(strPath + dev.NickName);
        if (!file.exists()) file.mkdirs();

        CameraList.add(camera);

        // A missing module name becomes the string "null", the marker the connected case checks
        // before requesting the model name.
        if (dev_modulename == null)
          ModuleNameList.add("null");
        else
          ModuleNameList.add(dev_modulename);

      }
      cursor.close();
      db.close();
    }

  }

  /**
   * Starts the startup pass once per process by connecting only the first camera; the rest follow
   * one per CHECK_INIT_SERIAL_CONNECT. Example with three cameras: index 0 connects here, its
   * state report sets bCheckThreadReconnect, the next tick posts the step, handleCamConnect
   * connects index 1, then 2, and the step after that reaches 3 and ends the pass.
   */
  private void initCameraConnect() {
    if (!bFirstEnter) {
      MyCamera camera;

      bFirstEnter = true;
      intTotalCamSize = CameraList.size();
      intTmpCamSize = CameraList.size();
      // With no camera there is no pass: reconnect passes are allowed at once, and if the P2P SSID
      // was seen MainFrameworkActivity gets page 2.
      if (intTotalCamSize == 0) {
        bCanReconnect = true;
        if (bP2PCamDetect) Util.getActivityByName("MainFrameworkActivity").onRefresh(2, null);
      } else {
        camera = CameraList.get(0);
        camera.connect(camera.getUID());
        camera.start(Camera.DEFAULT_AV_CHANNEL, camera.getACC(), camera.getPassword());
        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
            AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
            AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        camera.LastAudioMode = 1;
      }
    }
  }

  /**
   * The menu is built on the parent activity because this one runs inside a tab group. The
   * listener reads selectedCamera and selectedDevice when an item is clicked, not when the menu is
   * built.
   */
  private void initContextMenu() {
    Resources res = getResources();
    if (iconContextMenu == null) {
      iconContextMenu = new IconContextMenu(getParent(), CONTEXT_MENU_ID);
    }
    iconContextMenu.clearItems();
    iconContextMenu.addItem(res, getText(R.string.ctxReconnect), R.drawable.ic_reconnect_camera,
        CTX_MENU_ITEM_RECONNECT);
    iconContextMenu.addItem(res, getText(R.string.ctxEditCamera), R.drawable.ic_edit_camera,
        CTX_MENU_ITEM_EDIT_CAM);
    iconContextMenu.addItem(res, getText(R.string.ctxViewEvent), R.drawable.ic_view_event,
        CTX_MENU_ITEM_VIEW_EVENT);
    iconContextMenu.addItem(res, getText(R.string.ctxRemoveCamera), R.drawable.ic_delete_camera,
        CTX_MENU_ITEM_REMOVE_CAM);

    iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
      public void onClick(int menuId) {
        Bundle extras = new Bundle();
        Intent intent = new Intent();
        TabGroupActivity parentActivity = (TabGroupActivity) getParent();

        switch (menuId) {
          case CTX_MENU_ITEM_RECONNECT:
            // Disconnect, a 200 ms pause on the calling thread, then connect and start with the
            // stored account and password.
            selectedCamera.disconnect();
            try {
              Thread.sleep(200);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            selectedCamera.connect(selectedDevice.UID);
            selectedCamera.start(Camera.DEFAULT_AV_CHANNEL, selectedDevice.View_Account, selectedDevice.View_Password);
            selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
            selectedCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
            break;

          case CTX_MENU_ITEM_EDIT_CAM:
            extras.putLong("db_id", selectedDevice.DBID);
            extras.putString("dev_uuid", selectedDevice.UUID);
            extras.putString("dev_uid", selectedDevice.UID);
            extras.putString("view_acc", selectedDevice.View_Account);
            extras.putString("view_pwd", selectedDevice.View_Password);
            extras.putString("dev_nickname", selectedDevice.NickName);
            extras.putInt("camera_channel", selectedDevice.ChannelIndex);

            intent.putExtras(extras);
            intent.setClass(CameraListActivity.this, EditDeviceActivity.class);
            parentActivity.startChildActivity("EditDeviceActivity", intent);

            bEnterActivity = true;
            break;

          case CTX_MENU_ITEM_VIEW_EVENT:
            extras.putString("dev_uuid", selectedDevice.UUID);
            extras.putString("dev_uid", selectedDevice.UID);
            extras.putString("dev_nickname", selectedDevice.NickName);
            extras.putString("view_acc", selectedDevice.View_Account);
            extras.putString("view_pwd", selectedDevice.View_Password);
            extras.putInt("camera_channel", selectedDevice.ChannelIndex);

            // The title is switched to the camera's nickname before the event list opens as a
            // child.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", selectedDevice.NickName);
            Util.getActivityByName("MainFrameworkActivity").onRefresh(30, map);

            intent.putExtras(extras);
            intent.setClass(CameraListActivity.this, EventListActivity.class);
            parentActivity.startChildActivity("EventListActivity", intent);

            bEnterActivity = true;
            break;

          case CTX_MENU_ITEM_VIEW_SNAPSHOT:
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Snapshot/" + selectedDevice.UID);
            allFiles = folder.list();
            if (allFiles != null && allFiles.length > 0) {
              SCAN_PATH = Environment.getExternalStorageDirectory().toString() + "/Snapshot/"
                  + selectedDevice.UID + "/" + allFiles[allFiles.length - 1];
            } else {
              SCAN_PATH = Environment.getExternalStorageDirectory().toString() + "/Snapshot/"
                  + selectedDevice.UID;
            }

            if (allFiles == null || allFiles.length == 0) {
              String msg = getText(R.string.tips_no_snapshot_found).toString();
              Toast.makeText(getParent(), msg, Toast.LENGTH_SHORT).show();
            } else {
              if (conn != null) conn.disconnect();
              conn = new MediaScannerConnection(CameraListActivity.this, CameraListActivity.this);
              conn.connect();
            }
            break;

          case CTX_MENU_ITEM_REMOVE_CAM:
            new AlertDialog.Builder(getParent())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getText(R.string.tips_warning))
                .setMessage(getText(R.string.tips_remove_camera_confirm_) + selectedDevice.NickName)
                .setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {

                  public void onClick(DialogInterface dialog, int which) {
                    // handler's handleMessage waits while this is true, so it does not search the
                    // lists while the camera is being removed from them.
                    bDeleteCamFlag = true;
                    Log.d(TAG, "=== stop & remove camera");
                    selectedCamera.stop(Camera.DEFAULT_AV_CHANNEL);
                    selectedCamera.disconnect();
                    selectedCamera.unregisterIOTCListener(CameraListActivity.this);
                    CameraList.remove(selectedCamera);

                    Log.d(TAG, "=== DeviceList search");
                    DatabaseManager manager = new DatabaseManager(CameraListActivity.this);

                    // The row index is found by UID before DeviceList.remove, because the cursor,
                    // focus and ModuleNameList adjustments below all need the old position.
                    int intTmpFocusIndex = -1;
                    for (int i = 0; i < DeviceList.size(); i++) {
                      if (DeviceList.get(i).UID.equalsIgnoreCase(selectedDevice.UID)) {
                        intTmpFocusIndex = i;
                        break;
                      }
                    }

                    // During the startup pass, removing the camera being connected or one above
                    // it shifts the list under the cursor, so the cursor steps back; for the very
                    // camera being connected CheckThread is flagged too. The next step then lands
                    // on the camera that follows. Example: removing index 2 while connecting it
                    // sets the cursor to 1, and handleCamConnect advances it back to 2.
                    if (intTmpFocusIndex <= intNowCamIndex && !bCanReconnect) {
                      if (intNowCamIndex == intTmpFocusIndex) bCheckThreadReconnect = true;
                      intNowCamIndex--;
                    }

                    // Kept for the follow-up dialog, which deletes strPath plus this nickname if
                    // the user agrees.
                    strRemoveNickName = selectedDevice.NickName;

                    Log.d(TAG, "=== remove camera from");
                    manager.removeDeviceByUID(selectedDevice.UID);

                    Log.d(TAG, "=== remove red point from");
                    // When the removed row was highlighted, the highlight and its stored value go
                    // back to -1.
                    if (intFocusIndex == intTmpFocusIndex) {
                      SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
                      settings.edit().putInt("intFocusIndex", -1).commit();
                      intFocusIndex = -1;
                    }

                    Log.d(TAG, "=== remove item from listview");
                    DeviceList.remove(selectedDevice);
                    Log.d(TAG, "===intTmpFocusIndex:" + intTmpFocusIndex);
                    // ModuleNameList drops the same index so it stays aligned with DeviceList; the
                    // guard covers a list shorter than the found index, and -1 from a failed
                    // search also fails it.
                    if (ModuleNameList.size() > intTmpFocusIndex) {
                      ModuleNameList.remove(intTmpFocusIndex);
                      intModuleNameSendIOCtrlCounter--;
                    }
                    Log.d(TAG, "=== remove item from listview1");
                    Log.d(TAG, "=== remove item from listview2");

                    bDeleteCamFlag = false;

                    // After 200 ms checkHandler asks whether the camera's saved files should also
                    // be deleted.
                    Message msg = new Message();
                    msg.what = CHECK_SHOW_SECOND_DIALOG;
                    checkHandler.sendMessageDelayed(msg, 200);
                  }
                }).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {

                  public void onClick(DialogInterface dialog, int which) {}
                }).show();
            break;
        }
      }
    });
  }

  /**
   * Polls once a second and never touches cameras itself; it only posts messages to checkHandler.
   * The order of the checks decides what runs: stop flag, screen or flow pause, startup stepping,
   * the 30-tick timer, then periodic pass stepping.
   */
  private class CheckThread implements Runnable {
    private int intCounter = 0;

    public void run() {
      // Counting from 1, the counter reaches 30 on the 29th tick after a reset, about 29 s, which
      // starts a periodic reconnect pass.
      intCounter = 1;

      while (true) {
        // Checked only at the top of each loop, so page 14 may wait up to one sleep for the thread
        // to end.
        if (bAnotherTabPress) return;

        intCounter++;
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
          return;
        }

        // While a child screen is open the counter is kept at 1, so no pass starts until the list
        // is resumed.
        if (bEnterActivity) {
          intCounter = 1;
          continue;
        }

        if (wifiSetAdd ||wifiSeteditAdd||
        		wpsSetAdd ||wpsSeteditAdd)
        {
        	Log.i(TAG,"=== return flag wifiSetAdd || wifiSeteditAdd || wpsSetAdd || wpsSeteditAdd");
        	intCounter = 1;
          continue;
        }

        // During the startup pass the counter stays at 1 and each state report relayed through
        // bCheckThreadReconnect becomes one step of the pass.
        if (!bCanReconnect) {
        	 Log.i(TAG,"=== !bCanReconnect");
          intCounter = 1;

          if (bCheckThreadReconnect) {
            Log.i(TAG,"=== bCheckThreadReconnect = true");
            bCheckThreadReconnect = false;
            Message msg = new Message();
            msg.what = CHECK_INIT_SERIAL_CONNECT;

            checkHandler.sendMessage(msg);
          }
          continue;
        }

        // Raises the pass flag; the reset to 1 means the next tick starts stepping the pass.
        if (intCounter >= 30) {
          Log.i(TAG,"=== >= 30");
          intCounter = 1;
          bCheckThreadAlawaysReconnect = true;
          continue;
        }

        // Each tick steps the pass by one camera, but only while no device shows connecting, so a
        // camera just started gets time to report before the next one is touched.
        if (bCheckThreadAlawaysReconnect) {
          Log.i(TAG,"=== bCheckThreadAlawaysReconnect ");
          intCounter = 1;

          // check all status
          boolean canReconnectFlag = true;

          // toArray takes a snapshot under the list's lock, so adds and removes on the main thread
          // do not disturb this loop.
          for (DeviceInfo dev : DeviceList.toArray(new DeviceInfo[0])) {
            if (dev.Status.equals(getText(R.string.connstus_connecting).toString())) {
              canReconnectFlag = false;
              break;
            }
          }
          if (canReconnectFlag == true) {
            Message msg = new Message();
            msg.what = CHECK_THREAD_ALWAYS_RECONNECT;
            checkHandler.sendMessage(msg);
          }
          continue;
        }


         Log.i(TAG,"=== bCheckThreadAlawaysReconnect else ");
         // After a resume the counter jumps to 30; the next tick makes it 31 and starts a
         // reconnect pass about one second later.
         if (bOnResume) {
           bOnResume = false;
           intCounter = 30;
         }
      }
    }
  }

  /**
   * Rows come from DeviceList, and getView also reads CameraList at the same position, so
   * CameraList must be at least as long as DeviceList.
   */
  private class DeviceListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;


    public DeviceListAdapter(Context context) {
      mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
      // return number of rows to display in ListView here.
      return DeviceList.size();
    }

    public Object getItem(int position) {
      // return data row.
      return DeviceList.get(position);
    }

    /**
     * Row ids are positions, so a removed camera shifts the ids of the rows after it.
     */
    public long getItemId(int position) {
      return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {

      View rowview = null;
      // Both lists are read by position, so a row needs a camera and a record at the same index.
      final DeviceInfo dev = DeviceList.get(position);
      final MyCamera cam = CameraList.get(position);

      final int intIndex = position;
      if (dev == null || cam == null) return rowview;

      ViewHolder holder;

      // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only for new
      // rows.
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.device_list, null);
        holder = new ViewHolder();
        holder.img = (ImageView) convertView.findViewById(R.id.img);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.status = (TextView) convertView.findViewById(R.id.status);
        holder.mode = (TextView) convertView.findViewById(R.id.mode);
        holder.eventLayout = (FrameLayout) convertView.findViewById(R.id.eventLayout);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      if (holder == null) return convertView;

      // The highlighted row uses the focused icon set and the others the plain set; within each,
      // connected, wrong password and any other status pick one of three icons. The mode text is
      // only set for connected rows.
      if (intFocusIndex == position) {
        if (dev.Status.equals(getText(R.string.connstus_connected).toString())) {
          holder.img.setBackgroundResource(R.drawable.gr30_30);

          holder.status.setText(dev.Status);

          holder.mode.setText(getString(R.string.tips_mode_Wifi));
        } else if (dev.Status.equals(getText(R.string.connstus_wrong_password).toString())) {
          holder.img.setBackgroundResource(R.drawable.yr30_30);
          holder.status.setText(dev.Status);
        } else {
          holder.img.setBackgroundResource(R.drawable.gyr30_30);

          holder.status.setText(dev.Status);
        }
      } else {
        if (dev.Status.equals(getText(R.string.connstus_connected).toString())) {
          holder.img.setBackgroundResource(R.drawable.g30_30);

          holder.status.setText(dev.Status);

          holder.mode.setText(getString(R.string.tips_mode_Wifi));
        } else if (dev.Status.equals(getText(R.string.connstus_wrong_password).toString())) {
          holder.img.setBackgroundResource(R.drawable.y30_30);

          holder.status.setText(dev.Status);
        } else {
          holder.img.setBackgroundResource(R.drawable.gy_30_30);

          holder.status.setText(dev.Status);
        }
      }

      holder.title.setText(dev.NickName);

      // The event area opens the edit screen for this row's record and camera, captured when the
      // row was bound, and moves the highlight there first.
      holder.eventLayout.setOnClickListener(new Button.OnClickListener() {
        public void onClick(View v) {
          if (intFocusIndex != intIndex) {
            intFocusIndex = intIndex;
            adapter.notifyDataSetChanged();

            SharedPreferences settings = getSharedPreferences("user_info", MODE_PRIVATE);
            settings.edit().putInt("intFocusIndex", intFocusIndex).commit();
          }

          selectedDevice = dev;
          selectedCamera = cam;
          Bundle extras = new Bundle();
          Intent intent = new Intent();
          extras.putLong("db_id", selectedDevice.DBID);
          extras.putString("dev_uuid", selectedDevice.UUID);
          extras.putString("dev_uid", selectedDevice.UID);
          extras.putString("view_acc", selectedDevice.View_Account);
          extras.putString("view_pwd", selectedDevice.View_Password);
          extras.putString("dev_nickname", selectedDevice.NickName);
          extras.putInt("camera_channel", selectedDevice.ChannelIndex);
          TabGroupActivity parentActivity = (TabGroupActivity) getParent();

          intent.putExtras(extras);
          intent.setClass(CameraListActivity.this, EditDeviceActivity.class);
          parentActivity.startChildActivity("EditDeviceActivity", intent);



          bEnterActivity = true;
        }
      });
      return convertView;
    }

    public final class ViewHolder {
      public ImageView img;
      public TextView title;
      public TextView status;
      public TextView mode;
      public FrameLayout eventLayout;
    }
  }

  /**
   * Maps one event code to text; codes not listed return the empty string. Code 0 reads as all
   * events when PassWhatever is true and as full-time recording otherwise.
   */
  public static final String getEventType(Context context, int EventType, boolean PassWhatever) {
    String EventTypeText = "";

    switch (EventType) {
      case 1:
        EventTypeText = context.getText(R.string.evttype_motion_detection).toString();
        break;
      case 2:
        EventTypeText = context.getText(R.string.evttype_video_lost).toString();
        break;
      case 3:
        EventTypeText = context.getText(R.string.evttype_io_alarm).toString();
        break;
      case 4:
        EventTypeText = context.getText(R.string.evttype_motion_pass).toString();
        break;
      case 5:
        EventTypeText = context.getText(R.string.evttype_video_resume).toString();
        break;
      case 6:
        EventTypeText = context.getText(R.string.evttype_io_alarm_pass).toString();
        break;
      case 16:
        EventTypeText = context.getText(R.string.evttype_expt_reboot).toString();
        break;
      case 17:
        EventTypeText = context.getText(R.string.evttype_sd_fault).toString();
        break;
      case 0:
        if (PassWhatever)
          EventTypeText = context.getText(R.string.evttype_all).toString();
        else
          EventTypeText = context.getText(R.string.evttype_fulltime_recording).toString();
        break;
    }

    return EventTypeText;
  }

  /**
   * Treats the type as bit flags and appends the text of each set bit followed by two spaces,
   * lowest bit first. Example: 5 sets bits 1 and 4 and gives the cam-move text then the power
   * text. Bits above 0x40 are ignored and 0 gives the empty string.
   */
  public static final String getDorratraEventType(Context context, int EventType,
      boolean PassWhatever) {
    Log.d(TAG, "eventType =" + EventType);
    String EventTypeText = "";

    if ((EventType & 1) == 1)
      EventTypeText += context.getString(R.string.evttype_cammove_detection) + "  ";
    if ((EventType & 2) == 2)
      EventTypeText += context.getString(R.string.evttype_sound_detection) + "  ";
    if ((EventType & 4) == 4)
      EventTypeText += context.getString(R.string.evttype_power_detection) + "  ";
    if ((EventType & 8) == 8)
      EventTypeText += context.getString(R.string.evttype_motion_pass2) + "  ";
    if ((EventType & 0x10) == 16)
      EventTypeText += context.getString(R.string.evttype_sdmove_detection) + "  ";
    if ((EventType & 0x20) == 32)
      EventTypeText += context.getString(R.string.evttype_sdfull_detection) + "  ";
    if ((EventType & 0x40) == 64)
      EventTypeText += context.getString(R.string.evttype_reboot_time) + "  ";


    return EventTypeText;
  }

  /**
   * Receives every message built by the receive callbacks; msg.what is either a camera state code
   * or an IOCtrl type, so both kinds share this one switch.
   */
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      // Sleeps in 200 ms steps while a removal edits the lists.
      while (bDeleteCamFlag) {
        try {
          Thread.sleep(200);
        } catch (InterruptedException e1) {
          e1.printStackTrace();
        }
      }

      DeviceInfo device = null;
      MyCamera camera = null;
      int i;

      Bundle bundle = msg.getData();
      String requestDevice = bundle.getString("requestDevice");
      byte[] data = bundle.getByteArray("data");

      // The device and camera are found by the UUID the callback stored; either stays null if the
      // camera was removed meanwhile.
      for (i = 0; i < DeviceList.size(); i++) {
        if (DeviceList.get(i).UUID.equalsIgnoreCase(requestDevice)) {
          device = DeviceList.get(i);
          break;
        }
      }

      // After this loop i is the camera's index, or CameraList.size() when it was not found; the
      // connected and 0x53F cases use i as the ModuleNameList index.
      for (i = 0; i < CameraList.size(); i++) {
        if (CameraList.get(i).getUUID().equalsIgnoreCase(requestDevice)) {
          camera = CameraList.get(i);
          break;
        }
      }

      switch (msg.what) {
        case Camera.CONNECTION_STATE_CONNECTING:
          // Marks connecting only while the session or the default channel is still down, so a
          // late report does not override a live camera.
          if (camera != null && (!camera.isSessionConnected() || !camera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL))
              && device != null) {
            device.Status = getText(R.string.connstus_connecting).toString();
            device.Online = false;
          }
          break;

        case Camera.CONNECTION_STATE_CONNECTED:
          Log.i(TAG, "=== Camera.CONNECTION_STATE_CONNECTED");
          // Counts as connected only when both the session and the default channel are up.
          if (camera != null && camera.isSessionConnected() && camera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)) {
            if (device != null) {
              Log.i(TAG, "=== uid: " + device.UID);
              device.Status = getText(R.string.connstus_connected).toString();
              device.Online = true;
              adapter.notifyDataSetChanged();
              
              Log.i(TAG, "=== size: " + ModuleNameList.size() + " " + i);
              // Sends the model-name request at most once in a row for the same index, only when
              // the stored name is still the "null" marker and no password flow is running. Type
              // 0x53E equals 1342, the value the onRefresh pages send.
              if (ModuleNameList.size() > i) {
                Log.i(TAG, "=== intModuleNameSendIOCtrlCounter: " + intModuleNameSendIOCtrlCounter );
                if (intModuleNameSendIOCtrlCounter != i) {
                  intModuleNameSendIOCtrlCounter = i;
                  if (ModuleNameList.get(i).equals("null")) {
                	Log.i(TAG, "=== enter");
                	if(wifiSetAdd || wifiSeteditAdd||wpsSetAdd ||wpsSeteditAdd){
                		
                	}
                	else
                	camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 0x53E,
                        AVIOCTRLDEFs.SMsgAVIoctrlGetCamModelInfoReq.parseContent());
                	
                  }else
                	  Log.i(TAG, "=== not enter");
                }
              }
            }
          }
          // During the startup pass any state report for the current camera lets CheckThread step
          // to the next one.
          if (!bCanReconnect)
            bCheckThreadReconnect = true;
          break;

        case Camera.CONNECTION_STATE_DISCONNECTED:
          Log.i(TAG, "=== Camera.CONNECTION_STATE_DISCONNECTED");
          if (device != null) {
            Log.i(TAG, "=== uid: " + device.UID);
            device.Status = getText(R.string.connstus_disconnect).toString();
            device.Online = false;
            adapter.notifyDataSetChanged();
          }
          // The session is closed so a later reconnect begins from a clean state.
          if (camera != null) camera.disconnect();
          if (!bCanReconnect)
            bCheckThreadReconnect = true;
          
          // During a password flow each failure state retries the flow's camera, whichever camera
          // sent the report.
          if(wifiSetAdd || wifiSeteditAdd||wpsSetAdd ||wpsSeteditAdd){
          	Log.d(TAG, "=== CONNECTION_STATE_DISCONNECTED");
          	if(newAddCamera!=null){
          		 tryToConnectModifyPassword(newAddCamera, newAddDevice); 
          	}
          }
          break;

        // Unknown-device reports set their own status text but leave the session open.
        case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
          Log.i(TAG, "=== Camera.CONNECTION_STATE_UNKNOWN_DEVICE");
          if (device != null) {
            Log.i(TAG, "=== uid: " + device.UID);
            device.Status = getText(R.string.connstus_unknown_device).toString();
            device.Online = false;
            adapter.notifyDataSetChanged();
          }
          if (!bCanReconnect)
            bCheckThreadReconnect = true;
          
          if(wifiSetAdd || wifiSeteditAdd||wpsSetAdd ||wpsSeteditAdd){
          	Log.d(TAG, "=== CONNECTION_STATE_UNKNOWN_DEVICE");
          	if(newAddCamera!=null){
          		 tryToConnectModifyPassword(newAddCamera, newAddDevice); 
          	}
          }
          break;

        // A timeout shows the same disconnected text as a disconnect but does not call disconnect.
        case Camera.CONNECTION_STATE_TIMEOUT:
          Log.i(TAG, "=== Camera.CONNECTION_STATE_TIMEOUT");
          if (device != null) {
            Log.i(TAG, "=== uid: " + device.UID);
            device.Status = getText(R.string.connstus_disconnect).toString();
            device.Online = false;
            adapter.notifyDataSetChanged();
          }
          if (!bCanReconnect)
            bCheckThreadReconnect = true;
          
          if(wifiSetAdd || wifiSeteditAdd||wpsSetAdd ||wpsSeteditAdd){
          	Log.d(TAG, "=== CONNECTION_STATE_TIMEOUT");
          	if(newAddCamera!=null){
          		 tryToConnectModifyPassword(newAddCamera, newAddDevice); 
          	}
          }
          break;

        // A failed connect shows the failed text, which CHECK_CONNECT_STATUS also treats as a
        // reason to reconnect.
        case Camera.CONNECTION_STATE_CONNECT_FAILED:
          Log.i(TAG, "=== Camera.CONNECTION_STATE_CONNECT_FAILED");
          if (device != null) {
            Log.i(TAG, "=== uid: " + device.UID);
            device.Status = getText(R.string.connstus_connection_failed).toString();
            device.Online = false;
            adapter.notifyDataSetChanged();
          }
          if (!bCanReconnect)
            bCheckThreadReconnect = true;
          
          if(wifiSetAdd || wifiSeteditAdd||wpsSetAdd ||wpsSeteditAdd){
            	Log.d(TAG, "=== CONNECTION_STATE_CONNECT_FAILED");
            	if(newAddCamera!=null){
            		 tryToConnectModifyPassword(newAddCamera, newAddDevice); 
            	}
            }
          break;

        // The wrong-password status is skipped by the periodic pass, so such a camera stays
        // disconnected until its credentials change.
        case Camera.CONNECTION_STATE_WRONG_PASSWORD:
          Log.i(TAG, "=== Camera.CONNECTION_STATE_WRONG_PASSWORD");
          if (device != null) {
            Log.i(TAG, "=== uid: " + device.UID);
            device.Status = getText(R.string.connstus_wrong_password).toString();
            device.Online = false;
            adapter.notifyDataSetChanged();
          }
          if (camera != null) camera.disconnect();
          if (!bCanReconnect)
            bCheckThreadReconnect = true;
          
          if(wifiSetAdd || wifiSeteditAdd||wpsSetAdd ||wpsSeteditAdd){
            	Log.d(TAG, "=== CCONNECTION_STATE_WRONG_PASSWORD");
            	if(newAddCamera!=null){
            		 tryToConnectModifyPassword(newAddCamera, newAddDevice); 
            	}
            }
          break;


        case 817: {
          // Needs at least 44 bytes; a little-endian int at offset 40 equal to -1 opens the SD
          // card format dialog when the camera supports formatting and the user still wants the
          // tip.
          if (data == null || data.length < 44) break;

          int total = Packet.byteArrayToInt_Little(data, 40);
          if (total == -1) {
        	  if (camera != null
	              && camera.getSDCardFormatSupported(Camera.DEFAULT_AV_CHANNEL)
	              && device != null
	              && device.ShowTipsForFormatSDCard) {
	            showSDCardFormatDialog(camera, device);
	          }
          }
        	
          break;
        }
        case 8191: {
          // Needs 16 bytes: a STimeDay in bytes 0 to 7, then the channel at offset 8 and the event
          // type at offset 12, both little-endian ints.
          if (data == null || data.length < 16) break;
          // parse day/month/year
          byte[] timeBytes = new byte[8];
          System.arraycopy(data, 0, timeBytes, 0, 8);
          AVIOCTRLDEFs.STimeDay evtTime = new AVIOCTRLDEFs.STimeDay(timeBytes);
     
          // channel
          int camChannel = Packet.byteArrayToInt_Little(data, 8);
          // type
          int evtType = Packet.byteArrayToInt_Little(data, 12);

          showNotification(device, camChannel, evtType, evtTime.getTimeInMillis());
          break;
        }

        case 897: {
          // The result is the byte at offset 4; 0 shows the success toast and any other value the
          // failure toast.
          if (data == null || data.length < 5) break;
          int result = data[4];

          if (result == 0) {
            String text = getText(R.string.tips_format_sdcard_success).toString();
            Toast.makeText(getParent(), text, Toast.LENGTH_SHORT).show();
          } else {
            String text = getText(R.string.tips_format_sdcard_failed).toString();
            Toast.makeText(getParent(), text, Toast.LENGTH_SHORT).show();
          }

          break;
        }

        case 819:
          // A first byte of 0 shows the success toast and reconnects the flow's camera. reConnect
          // clears the flags it handles, so the later checks see them false after the first match.
          if (data != null && data.length > 0 && data[0] == 0) {
            Toast.makeText(getParent(), getText(R.string.dialog_Change_PasswordSucceed), Toast.LENGTH_LONG).show();
            if (wifiSetAdd) {
            Log.d(TAG, "===== wifiSetAdd Reconect Camera" );
            reConnect(newAddCamera, newAddDevice);
            }
            if (wifiSeteditAdd) {
                Log.d(TAG, "===== wifiSeteditAdd Reconect Camera" );
                reConnect(newAddCamera, newAddDevice);
            }
            if (wpsSetAdd) {
                Log.d(TAG, "===== wpsSetAdd Reconect Camera" );
                reConnect(newAddCamera, newAddDevice);
            }
            if (wpsSeteditAdd) {
               Log.d(TAG, "===== wpsSeteditAdd Reconect Camera" );
               reConnect(newAddCamera, newAddDevice);
            }
           }
           break;

        // Fires 45 s after a flow starts. If the flow already succeeded, connectDialog is null and
        // only the state reset runs; otherwise the dialog closes with the failure toast.
        case HANDLE_DIALOG_DISMISS:
          Log.d(TAG, "HANDLE_DIALOG_DISMISS...");
          if (connectDialog != null) {
            connectDialog.dismiss();
            connectDialog = null;
            Toast.makeText(getParent(), getText(R.string.dialog_Change_PasswordFail), Toast.LENGTH_LONG).show();
          }
          MainFrameworkActivity.bBtnOkPressed=false;
          newAddCamera = null;
          newAddDevice = null;
          
          wifiSetAdd=false;
          wifiSeteditAdd=false;
          wpsSetAdd=false;
          wpsSeteditAdd=false;
          break;

        case 0x53F:
          // Needs 9 bytes; the first 9 become the module name, which is stored in _module_name, in
          // the database by UID and in ModuleNameList at index i.
          if (data == null || data.length < 9) break;
          byte[] byteModuleName = new byte[9];
          System.arraycopy(data, 0, byteModuleName, 0, 9);
          String ModuleName = ByteTranform.getString(byteModuleName);

          _module_name = ModuleName;

          DatabaseManager db = new DatabaseManager(CameraListActivity.this);
          db.updateDeviceModuleName(camera.getUID(), ModuleName);

          ModuleNameList.set(i, ModuleName);
          break;
      }


      // After every message the known device's mode is refreshed from the camera's session mode.
      if (device != null) {
        device.Mode = camera.getSessionMode();
      }

      adapter.notifyDataSetChanged();

      super.handleMessage(msg);
    }
  };

  /**
   * Posts notification id 0 with the ongoing flag; tapping it opens this activity with
   * FLAG_ACTIVITY_SINGLE_TOP.
   */
  private void startOnGoingNotification(String Text) {
    NotificationManager notificationMgr =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    try {
      Intent nIntent = new Intent(this, CameraListActivity.class);
      nIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      PendingIntent pIntent = PendingIntent.getActivity(this, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      // general ongoing notification
      Notification ntf =
          new Notification(
              R.drawable.nty_app,
              String.format(getText(R.string.ntfAppRunning).toString(), getText(R.string.app_name)
                  .toString()), 0);
      ntf.setLatestEventInfo(this, getText(R.string.app_name), Text, pIntent);
      ntf.flags |= Notification.FLAG_ONGOING_EVENT;
      notificationMgr.notify(0, ntf);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Cancels both ids this class posts: 0 for the ongoing notice and 1 for events.
   */
  private void stopOnGoingNotification() {

    Log.d(TAG, "=== stopOnGoingNotification");
    NotificationManager nmgr =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    nmgr.cancel(0);
    nmgr.cancel(1);
  }

  /**
   * Builds an event notice that opens the event list for the device. Request code 0 with
   * FLAG_UPDATE_CURRENT means a newer event replaces the extras of the earlier pending intent, and
   * id 1 replaces the earlier notice.
   */
  private void showNotification(DeviceInfo dev, int camChannel, int evtType, long evtTime) {

    try {
      Log.d(TAG, "=== showNotification");

      NotificationManager notificationMgr =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

      Bundle extras = new Bundle();

      extras.putString("dev_uuid", dev.UUID);
      extras.putString("dev_uid", dev.UID);
      extras.putString("dev_nickname", dev.NickName);
      extras.putInt("camera_channel", camChannel);
      extras.putString("view_acc", dev.View_Account);
      extras.putString("view_pwd", dev.View_Password);

      Intent nIntent = new Intent(this, EventListActivity.class);
      nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      nIntent.putExtras(extras);
      PendingIntent pIntent = PendingIntent.getActivity(this, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      Calendar cal = Calendar.getInstance();
      cal.setTimeZone(TimeZone.getDefault());
      cal.setTimeInMillis(evtTime);
      // The event time is moved back one calendar month before it becomes the notice time; an
      // event stamped in March shows as February.
      cal.add(Calendar.MONTH, -1);

      Notification ntf =
          new Notification(R.drawable.ic_view_event, String.format(
              getText(R.string.ntfIncomingEvent).toString(), dev.NickName), cal.getTimeInMillis());
      // The notice goes away when tapped but survives a clear-all.
      ntf.flags |= Notification.FLAG_AUTO_CANCEL;
      ntf.flags |= Notification.FLAG_NO_CLEAR;

      // EventNotification picks the alert: 0 lights, 1 sound, 2 vibrate, any other value all
      // defaults.
      if (dev.EventNotification == 0)
        ntf.defaults = Notification.DEFAULT_LIGHTS;
      else if (dev.EventNotification == 1)
        ntf.defaults = Notification.DEFAULT_SOUND;
      else if (dev.EventNotification == 2)
        ntf.defaults = Notification.DEFAULT_VIBRATE;
      else
        ntf.defaults = Notification.DEFAULT_ALL;

      ntf.setLatestEventInfo(
          this,
          String.format(getText(R.string.ntfIncomingEvent).toString(), dev.NickName),
          String.format(getText(R.string.ntfLastEventIs).toString(),
              getDorratraEventType(this, evtType, false)), 
          pIntent);

      notificationMgr.notify(1, ntf);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Both buttons save the checkbox state into the record and into the database by UID; only the
   * format button also sends the format request, built with 0, as type 896.
   */
  private void showSDCardFormatDialog(final Camera camera, final DeviceInfo device) {
    final AlertDialog dlg = new AlertDialog.Builder(getParent()).create();
    dlg.setTitle(R.string.dialog_FormatSDCard);
    dlg.setIcon(android.R.drawable.ic_menu_more);

    View view = dlg.getLayoutInflater().inflate(R.layout.format_sdcard, null);
    dlg.setView(view);

    final CheckBox chbShowTipsFormatSDCard =
        (CheckBox) view.findViewById(R.id.chbShowTipsFormatSDCard);
    Button btnFormat = (Button) view.findViewById(R.id.btnFormatSDCard);
    Button btnClose = (Button) view.findViewById(R.id.btnClose);

    btnFormat.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View v) {
        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 896,
            AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));

        device.ShowTipsForFormatSDCard = chbShowTipsFormatSDCard.isChecked();
        DatabaseManager db = new DatabaseManager(CameraListActivity.this);
        db.updateDeviceAskFormatSDCardByUID(device.UID, device.ShowTipsForFormatSDCard);

        dlg.dismiss();
      }
    });

    btnClose.setOnClickListener(new View.OnClickListener() {
      public void onClick(final View v) {
        device.ShowTipsForFormatSDCard = chbShowTipsFormatSDCard.isChecked();
        DatabaseManager db = new DatabaseManager(CameraListActivity.this);
        db.updateDeviceAskFormatSDCardByUID(device.UID, device.ShowTipsForFormatSDCard);

        dlg.dismiss();
      }
    });

    dlg.show();
  }


  /**
   * Entry point for other screens, keyed by page code. Each page reads its map keys with toString,
   * so a missing key throws. Pages 1, 2, 3 and 6 start a password-change flow with a progress
   * dialog and a 45 s timeout.
   */
  public void onRefresh(int page, HashMap<String, Object> data) {

    switch (page) {
      case 1:// add camera
        Log.d(TAG, "=== case 1");
        Message wifiAddTimeout = new Message();
        wifiAddTimeout.what = HANDLE_DIALOG_DISMISS;
        // The timeout message and preTime together bound the flow: retries stop after 35 s, and
        // cleanup happens at 45 s. A timeout left from an earlier flow is dropped first.
        handler.removeMessages(HANDLE_DIALOG_DISMISS);
        handler.sendMessageDelayed(wifiAddTimeout, 45000);

        preTime = System.currentTimeMillis();
        // Stays up until reConnect, the retry give-up or the timeout dismisses it.
        connectDialog =
            ProgressDialog.show(getParent(), "", getText(R.string.dialog_connectcamera_reboot));

        long wifiAddDbId = new Long((data.get("db_id").toString())).longValue();

        String wifiAddNickname = data.get("dev_nickname").toString();
        String wifiAddUid = data.get("dev_uid").toString();
        String wifiAddAccount = data.get("view_acc").toString();
        String wifiAddPassword = data.get("view_pwd").toString();
        String wifiAddNewPassword = data.get("view_custompwd").toString();
        int wifiAddChannel = (new Integer(data.get("camera_channel").toString()))
            .intValue();

        _view_acc = wifiAddAccount;
        _view_pwd = wifiAddPassword;
        _view_custompwd = wifiAddNewPassword;
        // A fresh flow starts with zero failed attempts.
        intTryReconnectCounter = 0;

        Log.d(TAG, data.get("db_id").toString());
        Log.d(TAG, data.get("dev_nickname").toString());
        Log.d(TAG, data.get("dev_uid").toString());
        Log.d(TAG, data.get("view_acc").toString());
        Log.d(TAG, data.get("camera_channel").toString());

        // The camera object and the list entry get the new password wifiAddNewPassword, while the
        // first start uses the current password wifiAddPassword. The change request below moves the
        // camera from wifiAddPassword to wifiAddNewPassword.
        MyCamera wifiAddCamera = new MyCamera(wifiAddNickname, wifiAddUid, wifiAddAccount, wifiAddNewPassword);
        DeviceInfo wifiAddDevice = new DeviceInfo(wifiAddDbId, wifiAddCamera.getUUID(), wifiAddNickname,
            wifiAddUid, wifiAddAccount, wifiAddNewPassword, "", 3, wifiAddChannel, null);
        // The new record goes into DeviceList here and the camera into CameraList below, together
        // with a "null" module name so the three lists stay aligned.
        DeviceList.add(wifiAddDevice);
        wifiAddCamera.registerIOTCListener(this);
        wifiAddCamera.connect(wifiAddUid);
        wifiAddCamera.start(Camera.DEFAULT_AV_CHANNEL, wifiAddAccount, wifiAddPassword);
        
        Log.d(TAG, "pat_test1:"+wifiAddAccount);

        // Type 1342 is the same request the connected case sends as 0x53E.
        wifiAddCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1342,
            AVIOCTRLDEFs.SMsgAVIoctrlGetCamModelInfoReq.parseContent());
        wifiAddCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
            AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        wifiAddCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
                           AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        wifiAddCamera.LastAudioMode = 1;
        CameraList.add(wifiAddCamera);
        ModuleNameList.add("null");
        
        
        newAddCamera=wifiAddCamera;
        newAddDevice=wifiAddDevice;
        wifiSetAdd=true;
        DatabaseManager manager = new DatabaseManager(CameraListActivity.this);
        // The database row takes the new password, with event notification 3 and channel 0 fixed.
        manager.updateDeviceInfoByDBID(wifiAddDevice.DBID, wifiAddDevice.UID, wifiAddDevice.NickName, "", "", wifiAddDevice.View_Account, wifiAddDevice.View_Password, 3, 0);
        // The change request carries the old and the new password; a type 819 reply with first
        // byte 0 continues the flow in handler.
        wifiAddCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 818,
                AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(wifiAddPassword,wifiAddNewPassword));
      break;

      case 2:
        Log.d(TAG, "=== case 2");
        Message editTimeout = new Message();
        editTimeout.what = HANDLE_DIALOG_DISMISS;
        // A timeout left from an earlier flow is dropped before this one's is queued.
        handler.removeMessages(HANDLE_DIALOG_DISMISS);
        handler.sendMessageDelayed(editTimeout, 45000);

        preTime = System.currentTimeMillis();
        connectDialog =
            ProgressDialog.show(getParent(), "", getText(R.string.dialog_connectcamera_reboot));

        String editNickname = data.get("dev_nickname").toString();
        String editUid = data.get("dev_uid").toString();
        String editAccount = data.get("view_acc").toString();
        String editPassword = data.get("view_pwd").toString();
        String editNewPassword = data.get("view_custompwd").toString();
        int editChannel = (new Integer(data.get("camera_channel").toString())).intValue();

        _view_acc = editAccount;
        _view_pwd = editPassword;
        _view_custompwd = editNewPassword;
        intTryReconnectCounter = 0;

        Log.d(TAG, data.get("dev_nickname").toString());
        Log.d(TAG, data.get("dev_uid").toString());
        Log.d(TAG, data.get("view_acc").toString());
        Log.d(TAG, data.get("camera_channel").toString());

        DeviceInfo editDevice = null;
        MyCamera editCamera = null;

        // Edits an existing camera, found by UID ignoring case. editCamera is used without a null
        // check, so the camera must already be in CameraList.
        for(DeviceInfo deviceInfo : DeviceList)
         {
        	 // The first record whose UID matches ignoring case is edited.
        	 if (editUid.equalsIgnoreCase(deviceInfo.UID)) {
        		 editDevice=deviceInfo;
        		 break; 		 
        	 }
         }
        
    
        for(MyCamera recamera : CameraList)
         {
        	 if (editUid.equalsIgnoreCase(recamera.getUID())) {
        		 editCamera=recamera;
        		 editCamera.registerIOTCListener(this);
        		 break; 		 
        	 }
         }
        
        // Disconnect, 200 ms pause, then connect and start with the old password, since the camera
        // has not accepted the new one yet.
        editCamera.disconnect();
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        editCamera.connect(editUid);
        editCamera.start(Camera.DEFAULT_AV_CHANNEL, editAccount, editPassword);

        editCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1342,
            AVIOCTRLDEFs.SMsgAVIoctrlGetCamModelInfoReq.parseContent());
        editCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
            AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        editCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
                           AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        editCamera.LastAudioMode = 1;
        // Here the change request carries an empty old password with the new one.
        editCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 818,
        		AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent("",editNewPassword));
        
        // The camera object takes the new password at once, while the running session still uses
        // the old one.
        editCamera.setPassword(editNewPassword);
        
        newAddCamera=editCamera;
        newAddDevice=editDevice;
        wifiSeteditAdd=true;
        
        // Nothing else changed (nickname and password compared exactly, UID ignoring case), so the
        // list and the database are left as they are.
        if (editNickname.equals(editDevice.NickName)  && editUid.equalsIgnoreCase(editDevice.UID) && editNewPassword.equals(editDevice.View_Password)) break;

      
        // The per-camera folder is renamed only when the nickname changed and the old folder
        // exists.
        String strNicknameSrcPath = strPath + editDevice.NickName;
        String strNicknameDstPath = strPath + editNickname;

        if (!editNickname.equals(editDevice.NickName)) {
          File fileSrc = new File(strNicknameSrcPath);
          File fileDst = new File(strNicknameDstPath);
          if (fileSrc.exists()) fileSrc.renameTo(fileDst);
        }

        // The record and its database row take the new nickname, UID, account and password; event
        // notification and channel stay as stored.
        editDevice.NickName = editNickname;
        editDevice.UID = editUid;
        editDevice.View_Account = editAccount;
        editDevice.View_Password = editNewPassword;

        DatabaseManager editManager = new DatabaseManager(CameraListActivity.this);
        editManager.updateDeviceInfoByDBID(editDevice.DBID, editDevice.UID, editNickname, "", "",
            editAccount, editNewPassword , editDevice.EventNotification, editDevice.ChannelIndex);

        break;

      // Same as page 2 with the wpsSeteditAdd flag and without the model-name request.
      case 3:
        Message wpsEditTimeout = new Message();
        wpsEditTimeout.what = HANDLE_DIALOG_DISMISS;
        handler.removeMessages(HANDLE_DIALOG_DISMISS);
        handler.sendMessageDelayed(wpsEditTimeout, 45000);

        preTime = System.currentTimeMillis();
        connectDialog =
            ProgressDialog.show(getParent(), "", getText(R.string.dialog_connectcamera_reboot));

        String wpsEditNickname = data.get("dev_nickname").toString();
        String wpsEditUid = data.get("dev_uid").toString();
        String wpsEditAccount = data.get("view_acc").toString();
        String wpsEditPassword = data.get("view_pwd").toString();
        String wpsEditNewPassword = data.get("view_custompwd").toString();
        int wpsEditChannel = (new Integer(data.get("camera_channel").toString())).intValue();

        _view_acc = wpsEditAccount;
        _view_pwd = wpsEditPassword;
        _view_custompwd = wpsEditNewPassword;
        intTryReconnectCounter = 0;

        Log.d(TAG, data.get("dev_nickname").toString());
        Log.d(TAG, data.get("dev_uid").toString());
        Log.d(TAG, data.get("view_acc").toString());
        Log.d(TAG, data.get("camera_channel").toString());

        DeviceInfo wpsEditDevice = null;
        MyCamera wpsEditCamera = null;

        for(DeviceInfo deviceInfo : DeviceList)
         {
            if (wpsEditUid.equalsIgnoreCase(deviceInfo.UID)) {
              wpsEditDevice = deviceInfo;
              break;
            }
         }
        
        for(MyCamera recamera : CameraList)
         {
          if (wpsEditUid.equalsIgnoreCase(recamera.getUID())) {
            wpsEditCamera = recamera;
            wpsEditCamera.registerIOTCListener(this);
            break;
          }
         }

        wpsEditCamera.disconnect();
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        wpsEditCamera.connect(wpsEditUid);
        wpsEditCamera.start(Camera.DEFAULT_AV_CHANNEL, wpsEditAccount, wpsEditPassword);

        wpsEditCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
            AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        wpsEditCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
                           AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        wpsEditCamera.LastAudioMode = 1;
        wpsEditCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 818,
        		AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent("",wpsEditNewPassword));
        
        wpsEditCamera.setPassword(wpsEditNewPassword);
        
        newAddCamera=wpsEditCamera;
        newAddDevice=wpsEditDevice;
        wpsSeteditAdd=true;
        
        // Unlike page 2, nickname and password are compared ignoring case here, so a change only
        // in letter case leaves the record and database as they are.
        if (wpsEditNickname.equalsIgnoreCase(wpsEditDevice.NickName)  && wpsEditUid.equalsIgnoreCase(wpsEditDevice.UID) && wpsEditNewPassword.equalsIgnoreCase(wpsEditDevice.View_Password)) break;

      
        String wpsEditSrcPath = strPath + wpsEditDevice.NickName;
        String wpsEditDstPath = strPath + wpsEditNickname;
        if (!wpsEditNickname.equals(wpsEditDevice.NickName)) {
          File fileSrc = new File(wpsEditSrcPath);
          File fileDst = new File(wpsEditDstPath);
          if (fileSrc.exists()) fileSrc.renameTo(fileDst);
        }

        wpsEditDevice.NickName = wpsEditNickname;
        wpsEditDevice.UID = wpsEditUid;
        wpsEditDevice.View_Account = wpsEditAccount;
        wpsEditDevice.View_Password = wpsEditNewPassword;

        DatabaseManager wpsEditManager = new DatabaseManager(CameraListActivity.this);
        wpsEditManager.updateDeviceInfoByDBID(wpsEditDevice.DBID, wpsEditDevice.UID, wpsEditNickname,
            "", "", wpsEditAccount, wpsEditNewPassword , wpsEditDevice.EventNotification,
            wpsEditDevice.ChannelIndex);

      break;
      // Saves the new credentials, then restarts the matching camera with them. The camera must
      // already be in CameraList, since reconnectCamera is used without a null check.
      case 4:// reconnect camera
        Log.d(TAG, "=== case 4");

        long db_id = new Long((data.get("db_id").toString())).longValue();
        String reconnectNickname = data.get("dev_nickname").toString();
        String reconnectUid = data.get("dev_uid").toString();
        String reconnectAccount = data.get("view_acc").toString();
        String view_pwd = data.get("view_pwd").toString();
        String reconnectNewPassword = data.get("view_custompwd").toString();
        int reconnectChannel = (new Integer(data.get("camera_channel").toString()))
            .intValue();

        Log.d(TAG, data.get("db_id").toString());
        Log.d(TAG, data.get("dev_nickname").toString());
        Log.d(TAG, data.get("dev_uid").toString());
        Log.d(TAG, data.get("view_acc").toString());
        Log.d(TAG, data.get("camera_channel").toString());

        MyCamera reconnectCamera = null;
        for (MyCamera tempCamera : CameraList) {
          if (reconnectUid.equalsIgnoreCase(tempCamera.getUID())) {
            reconnectCamera = tempCamera;
            break;
          }
        }

        DatabaseManager reconnectManager = new DatabaseManager(CameraListActivity.this);
        // The database is updated first, with event notification 3 and the given channel.
        reconnectManager.updateDeviceInfoByDBID(db_id, reconnectUid, reconnectNickname, "", "",
                                        reconnectAccount, reconnectNewPassword , 3, reconnectChannel);

        try {
          Thread.sleep(800);
        } catch (InterruptedException e1) {
          e1.printStackTrace();
        }

        // New account and password go into the camera object between two 800 ms pauses, then the
        // session is closed and reopened with them.
        reconnectCamera.setAcc(reconnectAccount);
        reconnectCamera.setPassword(reconnectNewPassword);
        
        try {
          Thread.sleep(800);
        } catch (InterruptedException e1) {
          e1.printStackTrace();
        }
        
        reconnectCamera.disconnect();
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        reconnectCamera.connect(reconnectUid);
        reconnectCamera.start(Camera.DEFAULT_AV_CHANNEL, reconnectAccount, reconnectNewPassword);

        reconnectCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
            AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        reconnectCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
                           AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        adapter.notifyDataSetChanged();

        break;

      // Runs once per process: disconnects every camera and marks every record failed. It does not
      // refresh the adapter.
      case 5:// force change status
        if (bAllCanDisconnect) break;
        bAllCanDisconnect = true;

        for (MyCamera camera : CameraList) {
          camera.disconnect();
        }

        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        for (DeviceInfo dev : DeviceList) {
          dev.Status = getText(R.string.connstus_connection_failed).toString();
          dev.Online = false;
        }
        break;

      // Same as page 1 without the model-name request; it also sets wifiSetAdd, so later steps
      // treat it as page 1.
      case 6:
        Log.d(TAG, "=== case 6");
        Message wpsAddTimeout = new Message();
        wpsAddTimeout.what = HANDLE_DIALOG_DISMISS;
        handler.removeMessages(HANDLE_DIALOG_DISMISS);
        handler.sendMessageDelayed(wpsAddTimeout, 45000);

        preTime = System.currentTimeMillis();
        connectDialog =
            ProgressDialog.show(getParent(), "", getText(R.string.dialog_connectcamera_reboot));

        long wpsAddDbId = new Long(data.get("db_id").toString());

        String wpsAddNickname = data.get("dev_nickname").toString();
        String wpsAddUid = data.get("dev_uid").toString();
        String wpsAddAccount = data.get("view_acc").toString();
        String wpsAddPassword = data.get("view_pwd").toString();
        String wpsAddNewPassword = data.get("view_custompwd").toString();
        int wpsAddChannel = (new Integer(data.get("camera_channel").toString())).intValue();

        _view_acc = wpsAddAccount;
        _view_pwd = wpsAddPassword;
        _view_custompwd = wpsAddNewPassword;
        intTryReconnectCounter = 0;

        Log.d(TAG, data.get("db_id").toString());
        Log.d(TAG, data.get("dev_nickname").toString());
        Log.d(TAG, data.get("dev_uid").toString());
        Log.d(TAG, data.get("view_acc").toString());
        Log.d(TAG, data.get("camera_channel").toString());

        MyCamera wpsAddCamera = new MyCamera(wpsAddNickname, wpsAddUid, wpsAddAccount, wpsAddNewPassword);
        DeviceInfo wpsAddDevice =
            new DeviceInfo(wpsAddDbId, wpsAddCamera.getUUID(), wpsAddNickname, wpsAddUid,
                wpsAddAccount, wpsAddNewPassword, "", 3, wpsAddChannel, null);
        DeviceList.add(wpsAddDevice);
        wpsAddCamera.registerIOTCListener(this);
        wpsAddCamera.connect(wpsAddUid);
        wpsAddCamera.start(Camera.DEFAULT_AV_CHANNEL, wpsAddAccount, wpsAddPassword);

        wpsAddCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
            AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        wpsAddCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        wpsAddCamera.LastAudioMode = 1;
        
        CameraList.add(wpsAddCamera);
        ModuleNameList.add("null");
        
       
        newAddCamera=wpsAddCamera;
        newAddDevice=wpsAddDevice;
        wifiSetAdd=true;
        DatabaseManager wpsAddManager = new DatabaseManager(CameraListActivity.this);
        wpsAddManager.updateDeviceInfoByDBID(wpsAddDevice.DBID, wpsAddDevice.UID, wpsAddDevice.NickName, "", "", wpsAddDevice.View_Account, wpsAddDevice.View_Password, 3, 0);
        wpsAddCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 818,
                AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(wpsAddPassword,wpsAddNewPassword));

      break;

      // Adds a camera without a password flow: it connects with the given password, adds it to all
      // three lists and gives it an empty folder, deleting any folder left under the same
      // nickname.
      case 11:
        long addDbId = new Long((data.get("db_id").toString())).longValue();
        String addNickname = data.get("dev_nickname").toString();
        String addUid = data.get("dev_uid").toString();
        String addAccount = data.get("view_acc").toString();
        String addPassword = data.get("view_pwd").toString();
        int addChannel = (new Integer(data.get("camera_channel").toString())).intValue();

        MyCamera addCamera = new MyCamera(addNickname, addUid, addAccount, addPassword);
        DeviceInfo addDevice =
            new DeviceInfo(addDbId, addCamera.getUUID(), addNickname, addUid, addAccount, addPassword,
                "", 3, addChannel, null);
        DeviceList.add(addDevice);
        addCamera.registerIOTCListener(this);
        addCamera.connect(addUid);
        addCamera.start(Camera.DEFAULT_AV_CHANNEL, addAccount, addPassword);
        addCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
            AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        addCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
                           AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        addCamera.LastAudioMode = 1;

        CameraList.add(addCamera);
        ModuleNameList.add("null");
        adapter.notifyDataSetChanged();

        File file = new File(strPath + addNickname);
        if (!file.exists())
          file.mkdirs();
        else {
          try {
            deltree(file);
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          }
          file.mkdirs();
        }
        break;

      case 12:
    	  
        adapter.notifyDataSetChanged();
        break;

      // Updates the channel of the record that matches both UUID and UID, ignoring case.
      case 13:
        String str_dev_uuid = data.get("dev_uuid").toString();
        String str_dev_uid = data.get("dev_uid").toString();
        int channel = (new Integer(data.get("camera_channel").toString())).intValue();
        Log.d(TAG, "=== dev_uuid:" + str_dev_uuid);
        Log.d(TAG, "=== dev_uid:" + str_dev_uid);
        Log.d(TAG, "=== channel:" + String.valueOf(channel));

        for (int i1 = 0; i1 < DeviceList.size(); i1++) {
          if (str_dev_uuid.equalsIgnoreCase(DeviceList.get(i1).UUID)
              && str_dev_uid.equalsIgnoreCase(DeviceList.get(i1).UID)) {
            DeviceList.get(i1).ChannelIndex = channel;
            adapter.notifyDataSetChanged();
            break;
          }
        }
        break;

      // Stops CheckThread by raising bAnotherTabPress, then waits up to 40 times 100 ms, 4 s,
      // checking after each sleep whether the thread has ended. It only acts while the flag is
      // still false.
      case 14:
        Log.d(TAG, "=== Thread stop");
        
        if (!bAnotherTabPress) {
          Log.d(TAG, "=== Thread enter");
          bAnotherTabPress = true;

          for (int i1 = 0; i1 < 40; i1++) {
            Log.d(TAG, "=== Thread stop " + String.valueOf(i1));
            try {
              Thread.sleep(100);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            if (checkThread.getState() == Thread.State.TERMINATED) {
              Log.d(TAG, "=== State.TERMINATED");
              break;
            }
          }
        }
        break;

      // Quit path: releases the receiver and marks it so quit skips it, cancels both notices,
      // closes every camera, unregisters from them and uninitializes the camera layer.
      case 15:// process of quit
        Log.d(TAG, "=== MyCamera.uninit");
        unregisterReceiver(mReceiver);
        bReceiverUnregistered = true;
        stopOnGoingNotification();

        for (MyCamera camera : CameraList) {
          Log.d(TAG, "=== CameraList");
          camera.disconnect();
          camera.unregisterIOTCListener(CameraListActivity.this);
        }
        MyCamera.uninit();
        Log.d(TAG, "=== MyCamera.uninit_end");
        break;

      // Marks the first record whose UID matches exactly as disconnected, then returns from
      // onRefresh at once.
      case 16:
        String str_RemoveCameraUID = data.get("dev_uid").toString();
        Iterator<DeviceInfo> itDelete = DeviceList.iterator();
        DeviceInfo deleteDeviceInfo;
        while (itDelete.hasNext()) {
          deleteDeviceInfo = itDelete.next();
          if (deleteDeviceInfo.UID.equals(str_RemoveCameraUID)) {
            deleteDeviceInfo.Status = getText(R.string.connstus_disconnect).toString();
            deleteDeviceInfo.Online = false;
            adapter.notifyDataSetChanged();
            return;
          }
        }
        break;

      // Clears the matching record's bCanViewMessage in the database, stored as the string
      // "false", and in memory; nothing happens when it is already false.
      case 17:
        String str_viewed_dev_uid = data.get("dev_uid").toString();

        Iterator<DeviceInfo> it = DeviceList.iterator();
        DeviceInfo item;
        while (it.hasNext()) {
          item = it.next();
          if (item.UID.equals(str_viewed_dev_uid)) {
            if (item.bCanViewMessage) {
              DatabaseManager db = new DatabaseManager(CameraListActivity.this);

              db.updateDeviceEventMessageShow(str_viewed_dev_uid, "false");
              item.bCanViewMessage = false;

              adapter.notifyDataSetChanged();
            }
            return;
          }
        }

        break;
    }

  }


  /**
   * Frame callbacks carry nothing this list uses.
   */
  public void receiveFrameNull() {}

  public void receiveFrameData(final Camera camera, int avChannel, Bitmap bmp, int EventType) {}

  public void receiveFrameInfo(final Camera camera, int avChannel, long bitRate, int frameRate,
      int onlineNm, int liveViewCnt, int timeStamp, int frameIndex) {}

  /**
   * The result code becomes msg.what, so session states reach the same switch as IOCtrl types; the
   * camera is identified by UUID in the bundle.
   */
  public void receiveSessionInfo(final Camera camera, int resultCode) {
    Log.d(TAG, "=== receiveSessionInfo: " + String.valueOf(resultCode));

    Bundle bundle = new Bundle();
    bundle.putString("requestDevice", ((MyCamera) camera).getUUID());

    Message msg = handler.obtainMessage();
    msg.what = resultCode;
    msg.setData(bundle);
    handler.sendMessage(msg);
  }

  public void receiveChannelInfo(final Camera camera, int avChannel, int resultCode) {
    Log.d(TAG, "=== receiveChannelInfo: " + String.valueOf(resultCode));

    Bundle bundle = new Bundle();
    bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
    // The channel goes into the bundle, but handler does not read it.
    bundle.putInt("sessionChannel", avChannel);

    Message msg = handler.obtainMessage();
    msg.what = resultCode;
    msg.setData(bundle);
    handler.sendMessage(msg);
  }

  /**
   * The payload bytes travel in the bundle under "data"; the IOCtrl type becomes msg.what.
   */
  public void receiveIOCtrlData(final Camera camera, int avChannel, int avIOCtrlMsgType,
      byte[] data) {

    Log.d(TAG, "=== receiveIOCtrlData: " + ((MyCamera) camera).getUUID());
    Bundle bundle = new Bundle();
    bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
    bundle.putInt("sessionChannel", avChannel);
    bundle.putByteArray("data", data);

    Message msg = handler.obtainMessage();
    msg.what = avIOCtrlMsgType;
    msg.setData(bundle);
    handler.sendMessage(msg);
  }

  /**
   * Handles CheckThread's steps and the removal dialog chain; it is created with the activity, so
   * its messages run on the thread that created it.
   */
  private Handler checkHandler = new Handler() {

    public void handleMessage(Message msg) {

      switch (msg.what) {
        case CHECK_CONNECT_STATUS:
          if (bAnotherTabPress) {
            return;
          }

          // Reopens each camera whose status is disconnected, connecting or failed, with a 100 ms
          // pause after each disconnect. DeviceList is read at each CameraList index, so it must
          // be at least as long.
          for (int i = 0; i < CameraList.size(); i++) {
            MyCamera cam = CameraList.get(i);
            DeviceInfo dev = DeviceList.get(i);

            if (dev.Status.equals(getText(R.string.connstus_disconnect).toString())
                || dev.Status.equals(getText(R.string.connstus_connecting).toString())
                || dev.Status.equals(getText(R.string.connstus_connection_failed).toString())) {

              cam.disconnect();
              try {
                Thread.sleep(100);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              cam.connect(dev.UID);
              cam.start(Camera.DEFAULT_AV_CHANNEL, dev.View_Account, dev.View_Password);
              cam.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
                  AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
              cam.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                             AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
                             AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
                                 .parseContent());
            }
          }
          break;


        // Chain after a removal. OK deletes the camera's folder, shows the photos message for 1 s,
        // then the removed message for 1 s. Cancel shows the removed message once for 1 s.
        // CHECK_SHOW_FIRST_PROGRESSDIALOG_BREAK and CHECK_SHOW_SECOND_PROGRESSDIALOG each close
        // whatever dialog is still open.
        case CHECK_SHOW_SECOND_DIALOG:
          Log.d(TAG, "=== CHECK_SHOW_SECOND_DIALOG1");
          adapter.notifyDataSetChanged();
          new AlertDialog.Builder(getParent())
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(getText(R.string.tips_warning))
              .setMessage(getText(R.string.tips_remove_camera_files_confirm))
              .setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                  Log.d(TAG, "=== CHECK_SHOW_SECOND_DIALOG2");
                  try {
                    // A missing folder makes deltree throw FileNotFoundException, which is caught
                    // here so the dialog chain still goes on.
                    deltree(new File(strPath + strRemoveNickName));
                  } catch (FileNotFoundException e) {
                    e.printStackTrace();
                  }

                  Log.i(TAG, "=== ProgressDialog.show");
                  dialog1 =
                      ProgressDialog.show(getParent(), "",
                          getText(R.string.tips_remove_camera_photos_message));
                  Message msg = new Message();
                  msg.what = CHECK_SHOW_FIRST_PROGRESSDIALOG_CONTINUE;
                  checkHandler.sendMessageDelayed(msg, 1000);
                }
              }).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {


                public void onClick(DialogInterface dialog, int which) {
                  Log.d(TAG, "=== CHECK_SHOW_SECOND_DIALOG3");
                  dialog1 =
                      ProgressDialog.show(getParent(), "",
                          getText(R.string.tips_remove_camera_message));
                  Message msg = new Message();
                  msg.what = CHECK_SHOW_FIRST_PROGRESSDIALOG_BREAK;
                  checkHandler.sendMessageDelayed(msg, 1000);
                }
              }).show();
          break;

        case CHECK_SHOW_FIRST_PROGRESSDIALOG_CONTINUE:
          Log.d(TAG, "=== CHECK_SHOW_SECOND_DIALOG4");
          if (dialog1 != null) {
            dialog1.dismiss();
            dialog1 = null;
          }
          Log.d(TAG, "=== CHECK_SHOW_SECOND_DIALOG5");
          dialog2 =
              ProgressDialog.show(getParent(), "",
                  getText(R.string.tips_remove_camera_message));
          Message secondProgressMsg = new Message();
          secondProgressMsg.what = CHECK_SHOW_SECOND_PROGRESSDIALOG;
          checkHandler.sendMessageDelayed(secondProgressMsg, 1000);
          break;

        case CHECK_SHOW_FIRST_PROGRESSDIALOG_BREAK:
          if (dialog1 != null) {
            dialog1.dismiss();
            dialog1 = null;
          }

          if (dialog2 != null) {
            dialog2.dismiss();
            dialog2 = null;
          }
          break;

        case CHECK_SHOW_SECOND_PROGRESSDIALOG:
          if (dialog1 != null) {
            dialog1.dismiss();
            dialog1 = null;
          }

          if (dialog2 != null) {
            dialog2.dismiss();
            dialog2 = null;
          }
          break;

        case CHECK_INIT_CONNECT:
          initCameraConnect();
          break;

        case CHECK_INIT_SERIAL_CONNECT:

          handleCamConnect();
          break;

        case CHECK_THREAD_ALWAYS_RECONNECT:
          handleCamAlwaysRecnnect();
          break;
      }
    }
  };

  /**
   * One step of the startup pass; ignored once the pass has ended. The cursor is checked against
   * the size taken at the start and against the current size, which removals can shrink. Example:
   * three cameras at the start, one removed, cursor 2: 2 is not below size 2, so the pass ends.
   */
  private void handleCamConnect() {

    if (bCanReconnect) return;

    intNowCamIndex++;
    if (intNowCamIndex >= intTmpCamSize) {
    Log.i(TAG,"=== intNowCamIndex >= intTmpCamSize ");
      bCanReconnect = true;
      intNowCamIndex = -1;
    } else {
      Log.i(TAG, "=== handleCamConnect intNowCamIndex: "
          + String.valueOf(intNowCamIndex));
      if (intNowCamIndex >= CameraList.size()) {

      Log.i(TAG,"=== intNowCamIndex >= CameraList.size() ");
        bCanReconnect = true;
        intNowCamIndex = -1;
      } else {
        DeviceInfo dev = DeviceList.get(intNowCamIndex);
        // A camera that is already connected is skipped without connecting, and CheckThread is
        // flagged so the pass moves on to the next one.
        if (dev.Status.equals(getText(R.string.connstus_connected).toString())) {
          bCheckThreadReconnect = true;
          return;
        }

        MyCamera camera = CameraList.get(intNowCamIndex);

      Log.i(TAG,"camera.getUID(): " + camera.getUID());
        // Unlike the periodic pass, the startup step connects without disconnecting first.
        camera.connect(camera.getUID());
        camera.start(Camera.DEFAULT_AV_CHANNEL, camera.getACC(), camera.getPassword());
        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
            AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
            AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        camera.LastAudioMode = 1;
      }
    }
  }

  /**
   * One step of a periodic pass, one camera per call. The size is read again on every call.
   * Example with three cameras: calls move the cursor -1 to 0, 1, 2, and the fourth call reaches
   * 3, which ends the pass and sets the cursor back to -1.
   */
  private void handleCamAlwaysRecnnect() {
    DeviceInfo dev;
    MyCamera camera;

    intTotalCamSize = CameraList.size();
    intNowCamIndex++;

    if (intNowCamIndex >= intTotalCamSize) {
      bCheckThreadAlawaysReconnect = false;
      intNowCamIndex = -1;
    } else {
      Log.w(TAG, "intNowCamIndex: " + String.valueOf(intNowCamIndex));
      camera = CameraList.get(intNowCamIndex);

      dev = DeviceList.get(intNowCamIndex);
      // Cameras connecting, connected or refused for a wrong password are left alone; the step
      // then returns and waits for the next tick.
      if (dev.Status.equals(getText(R.string.connstus_connecting).toString())
          || dev.Status.equals(getText(R.string.connstus_connected).toString())
          || dev.Status.equals(getText(R.string.connstus_wrong_password).toString())) {
        Log.i(TAG, "=== connecting || connected || wrong_password");
        return;
      }

      Log.i(TAG,"=== camera.getUID(): " + camera.getUID());
      // The stale session is closed, followed by a 200 ms pause, before reconnecting with the
      // camera's stored account and password.
      camera.disconnect();
      try {
        Thread.sleep(200);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      camera.connect(camera.getUID());
      camera.start(Camera.DEFAULT_AV_CHANNEL, camera.getACC(), camera.getPassword());
      camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
          AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
      camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
          AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
      camera.LastAudioMode = 1;
    }
  }

  /**
   * SCAN_PATH is set before connect is called, so the scan uses the file picked from the menu.
   */
  public void onMediaScannerConnected() {
    conn.scanFile(SCAN_PATH, FILE_TYPE);
  }

  /**
   * A viewer opens only when the scan produced a URI; the connection is released in either case.
   */
  public void onScanCompleted(String path, Uri uri) {
    try {
      if (uri != null) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
      }
    } finally {
      conn.disconnect();
      conn = null;
    }
  }

  /**
   * Deletes a directory tree recursively; throws FileNotFoundException when the path is missing or
   * not a directory. Delete results are not checked.
   */
  public static void deltree(File f) throws FileNotFoundException {
    if (f.exists() && f.isDirectory()) {
      empty(f);
      f.delete();
    } else throw new FileNotFoundException("dir now Found!");

  }

  /**
   * Deletes a directory's children, recursing into subdirectories through deltree, and leaves the
   * directory itself.
   */
  public static void empty(File f) throws FileNotFoundException {
    if (f.exists() == false || f.isDirectory() == false) throw new FileNotFoundException(
        "dir now Found!");
    File[] files = f.listFiles();
    int sz = files.length;
    for (int i = 0; i < sz; i++) {
      if (files[i].isDirectory()) {
        deltree(files[i]);
      } else {
        files[i].delete();
      }
    }
  }
  
  /**
   * Retries a failed password flow. The attempt is counted first, so the third failure gives up,
   * after two retries. After 35 s from preTime it does nothing, leaving cleanup to the 45 s
   * timeout.
   */
  private void tryToConnectModifyPassword(MyCamera camera, DeviceInfo dev) {
    intTryReconnectCounter++;
    if ((System.currentTimeMillis() - preTime) > 35000) {
      Log.d(TAG, "=== > 50000 ");
      return;
    }
    
    // Giving up closes the dialog with the failure toast, leaves the camera object holding the
    // flow's account and new password, and clears the flow state.
    if (intTryReconnectCounter >= 3) {
      Log.d(TAG, "=== intTryReconnectCounter >= 3 ");
      if (connectDialog != null) {
        connectDialog.dismiss();
        connectDialog = null;
        Toast.makeText(getParent(), getText(R.string.dialog_Change_PasswordFail), Toast.LENGTH_LONG).show();
      }
      camera.setAcc(_view_acc);
      camera.setPassword(_view_custompwd);
      MainFrameworkActivity.bBtnOkPressed=false;
      newAddCamera=null;
      newAddDevice=null;
      wifiSetAdd=false;
      wifiSeteditAdd=false;
      wpsSetAdd=false;
      wpsSeteditAdd=false;
      return;
    }
    
    Log.d(TAG, "=== tryToConnect " + dev.UID);
    camera.disconnect();
    try {
      Thread.sleep(200);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    camera.connect(dev.UID);
    // The retry logs in with the old password and sends the change request again from old to new.
    camera.start(Camera.DEFAULT_AV_CHANNEL, _view_acc, _view_pwd);
    camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
    camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
            AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
    camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 818,
            AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(_view_pwd,_view_custompwd));
  }
  
  /**
   * Finishes a successful flow: restarts the default channel with the record's account and
   * password, which hold the new password, requests device data, resets the folder for the add
   * flows and opens live view. It clears newAddCamera, newAddDevice, wifiSetAdd, wifiSeteditAdd
   * and wpsSeteditAdd.
   */
  private void reConnect(MyCamera camera, DeviceInfo dev){
	  // Stop, a 500 ms pause, then start, on the same session without disconnecting.
	  camera.stop(Camera.DEFAULT_AV_CHANNEL);
      try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
  	  camera.start(Camera.DEFAULT_AV_CHANNEL, dev.View_Account, dev.View_Password);
  	  Log.d(TAG, "=== reConnect account: " + dev.View_Account);
  	  camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1342,
            AVIOCTRLDEFs.SMsgAVIoctrlGetCamModelInfoReq.parseContent());
  	  camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
              AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
  	  camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
              AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
  	  adapter.notifyDataSetChanged();
  	  
  	  
  	    try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
  	    
  	  // Add flows get an empty folder named after the nickname, replacing any existing one.
  	  if (wifiSetAdd||wpsSetAdd) {

          File file = new File(strPath + dev.NickName);
          if (!file.exists())
            file.mkdirs();
          else {
            try {
              deltree(file);
            } catch (FileNotFoundException e) {
              e.printStackTrace();
            }
            file.mkdirs();
          }
        }
  	  
  	   if (connectDialog != null) {
           connectDialog.dismiss();
           connectDialog = null;
         }
         
         Log.d(TAG, "=== === Go into LiveView");

         Bundle extras = new Bundle();
         extras.putString("dev_uid", dev.UID);
         extras.putString("dev_uuid",dev.UUID);
         extras.putString("dev_nickname", dev.NickName);
         // conn_status is put twice, and the later value, the record's status text, is the one
         // live view gets; the channel is fixed at 0.
         extras.putString("conn_status", "");
         extras.putString("view_acc", dev.View_Account);
         extras.putString("view_pwd", dev.View_Password);
         extras.putInt("camera_channel", 0);
         extras.putString("conn_status", dev.Status);
         Log.d("robin", "CL, cam_module_name=" + _module_name);
         extras.putString("cam_module_name", _module_name);

         TabGroupActivity parentActivity = (TabGroupActivity) getParent();

         Intent intent = new Intent();
         intent.putExtras(extras);
         intent.setClass(CameraListActivity.this, LiveViewActivity.class);
         parentActivity.startChildActivity("LiveViewActivity", intent);

         // Setting bEnterActivity pauses CheckThread until this list resumes.
         bEnterActivity = true;
      
         MainFrameworkActivity.bBtnOkPressed=false;
         newAddCamera=null;
         newAddDevice=null;
         wifiSetAdd=false;
         wifiSeteditAdd=false;
         wpsSeteditAdd=false;
  }

  public void OpenWifi() {
    if (!mWifiManager.isWifiEnabled())
    {
      mWifiManager.setWifiEnabled(true); //open the wifi function
    }
  }

  /**
   * True when the system airplane-mode setting equals 1; a missing setting counts as off.
   */
  public boolean IsAirModeOn(Context context) {
    return Settings.System.getInt(context.getContentResolver(),
        Settings.System.AIRPLANE_MODE_ON, 0) == 1;
  }

  /**
   * Writes 0 into the airplane-mode setting and then broadcasts the airplane-mode action.
   */
  public void setAirplaneMode(Context context, boolean enabling) {
    Settings.System.putString(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, "0");
    Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
    context.sendBroadcast(intent);
  }
}
