/*
 * Shows the last step of adding a camera: a three-row list of UID, nickname and security code,
 * where the user can tap the nickname or code row to edit it. onCreate reads the UID and password
 * from the intent extras and looks the UID up in the static device and camera lists of
 * CameraListActivity. If both lists hold it, the screen runs in duplicated mode. The host activity
 * calls onRefresh with page 1, which routes to addCameraMessage or changeCameraMessage. Those
 * validate the shared strName and strCustomPWD fields and report the result back to
 * MainFrameworkActivity as a map. A failed check opens an alert whose button calls HandleMessage
 * to reset the offending row.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementing Task lets MainFrameworkActivity drive this screen through onRefresh, and this
 * screen answers the same way through Util.getActivityByName.
 */
public class AddNormalDeviceActivity extends Activity implements Task {

	private static final String TAG = "AddNormalDeviceActivity";
	private TextView txtFinalStep, txtFinalStepContent;
	private MyListView mAddDeviceLV;
	private MyMultiTextInputAdapter checkSpaceAdapter;
	/**
	 * Holds the map built by the last check that passed, and HandleMessage passes it on again with
	 * page 6.
	 */
	private HashMap<String, Object> map = null;
	private String strUid = "";
	private String strName = "";// 设备昵称
	/**
	 * Comes from the intent extras and is passed on as view_pwd in both result maps.
	 */
	private String strCAMPWD = "";// 设备接受密码
	/**
	 * Starts equal to strCAMPWD and is replaced only by a code of at least 8 bytes confirmed in
	 * the password dialog.
	 */
	private String strCustomPWD = "";// 设备安防密码
	private static final int SHOW_INPUT_METHOD_MANAGER = 1;
	/**
	 * The name and password dialogs and the handler all share this field, so it always points at
	 * the input of whichever dialog was opened last.
	 */
	private EditText diaInput = null;

	protected static final int MESSAGE_NICKNAME_FAIL = 0;
	protected static final int MESSAGE_PASSWORD_FAIL = 1;
	protected static final int MESSAGE_UID_FAIL = 2;

	private MyCamera mCamera = null;
	private DeviceInfo mDevice = null;
	/**
	 * getCheckSpaceData sets this flag, and it then decides whether onRefresh updates an existing
	 * camera or adds a new one.
	 */
	private boolean duplicated = false;
	
	/**
	 * An empty nickname dialog stores this value, and its 6 characters pass the 2–20 length check.
	 */
	private String strNoName="noName";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate...");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_normal_device);
		this.invokeAlertVoice();

		Util.addActivity(this);
		
		// With no extras, strUid stays "" and strCustomPWD stays "" as well.
		Bundle bund = this.getIntent().getExtras();
		if (bund != null) {
			this.strUid = bund.getString("strUID");
			this.strCAMPWD = bund.getString("strCAMPWD");
			strCustomPWD = strCAMPWD;
		}

		// duplicated mode needs a match in both lists, so both lookups must finish before
		// getCheckSpaceData runs below.
		for (DeviceInfo dev : CameraListActivity.DeviceList) {
			if (strUid.equalsIgnoreCase(dev.UID)) {
				mDevice = dev;
				break;
			}
		}

		for (MyCamera camera : CameraListActivity.CameraList) {
			if (strUid.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				break;
			}
		}

		txtFinalStep = (TextView) findViewById(R.id.txtFinalStep);
		txtFinalStep.setText(this.getText(R.string.step_final));
		txtFinalStepContent = (TextView) findViewById(R.id.txtFinalStepContent);
		txtFinalStepContent.setText(this.getText(R.string.step_final_info));

		mAddDeviceLV = (MyListView) findViewById(R.id.listview_add_normal_device);
		checkSpaceAdapter = new MyMultiTextInputAdapter(AddNormalDeviceActivity.this,
				getCheckSpaceData());
		// Index 2 is the security-code row built in getCheckSpaceData.
		checkSpaceAdapter.setHideColumn(2);
		mAddDeviceLV.setAdapter(checkSpaceAdapter);
		mAddDeviceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row positions follow the order in getCheckSpaceData: 0 is the UID and is not
				// editable, 1 is the nickname, 2 is the code.
				switch (position) {
				case 1:
					wantToChangeNameDialog();
					break;
				case 2:
					wantToChangPWDDialog();
					break;
				}
			}
		});
		
		// Runs after the adapter is set, so the height is measured from the three rows.
		MyListView.setListViewHeightBasedOnChildren(mAddDeviceLV);
	}

	// ----------------------------------------------------------------------------
	private void invokeAlertVoice() {
		Log.v(TAG, "====invokeAlertVoice()====");
		NotificationManager mNM = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// The empty notification uses the same id 0 on every call, so each one replaces the last
		// and only plays the default sound.
		Notification notification = new Notification();
		notification.defaults |= Notification.DEFAULT_SOUND;
		mNM.notify(0, notification);
	}

	// ------------------------------------------------------------------------------
	public void showAlert(CharSequence title, CharSequence message,
			CharSequence btnTitle, final int handlemessage) {
		Log.v(TAG, "====showAlert()====");
		// A failed check starts no flow, so the header OK is let through again.
		MainFrameworkActivity.bBtnOkPressed = false;
		// The dialog is built on the parent activity, because this screen runs embedded inside a
		// host.
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this.getParent());

		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setTitle(title);
		dlgBuilder.setMessage(message);

		dlgBuilder.setPositiveButton(btnTitle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HandleMessage(handlemessage);

					}
				}).show();

	}

	/**
	 * Resets the row named by a failed check: the index passed to MyMultiTextInputAdapter.setText
	 * matches the row order, and notifyDataSetChanged redraws it.
	 */
	protected void HandleMessage(int handlemessage) {
		Log.v(TAG, "====HandleMessage()====");
		Log.d(TAG, "handlemessage = " + handlemessage);
		switch (handlemessage) {
		case MESSAGE_NICKNAME_FAIL:
			strName = "";
			MyMultiTextInputAdapter.setText(1, "");
			checkSpaceAdapter.notifyDataSetChanged();
			break;

		case MESSAGE_PASSWORD_FAIL:
			// The field goes back to the intent password while the row is shown blank, so
			// submitting again checks strCAMPWD.
			strCustomPWD = strCAMPWD;
			MyMultiTextInputAdapter.setText(2, "");
			checkSpaceAdapter.notifyDataSetChanged();
			break;
		case AddNormalDeviceActivity.MESSAGE_UID_FAIL:
			// Page 6 hands the current map, which may be the one from an earlier pass, back to the
			// host.
			Util.getActivityByName("MainFrameworkActivity").onRefresh(6, map);

			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure. Example: nickname "A" fails with
	 * too short; "Cam" with a 16-character code fails the code check; a valid name and code on a
	 * duplicated UID fails with the duplicate alert.
	 */
	public void addCameraMessage() {
		Log.v(TAG, "====addCameraMessage()====");
		String dev_nickname = strName;
		String dev_uid = strUid;
		String dev_name = "";
		String dev_pwd = "";
		String view_acc = "admin";
		String view_pwd = strCAMPWD;
		String view_custompwd = strCustomPWD;
		int video_quality = 0;
		int channel = 0;

		Log.v(TAG, "dev_nickname =" + dev_nickname);
		// 判断设备名是否为空---------------------------------------------------
		if (dev_nickname.length() == 0) {
			this.showAlert(this.getText(R.string.tips_warning),
					this.getText(R.string.tips_camera_name),
					this.getText(R.string.ok), MESSAGE_NICKNAME_FAIL);
		} else if (dev_nickname.length() < 2 || dev_nickname.length() > 20) {
			// 设备昵称的长度判断------------------------------------
			this.showAlert(this.getText(R.string.tips_warning),
					this.getText(R.string.tips_name_too_short_or_long),
					this.getText(R.string.ok), MESSAGE_NICKNAME_FAIL);
		}
		// 判断设备的安防密码长度------------------------------------------------
		else if (view_custompwd.length() > 15) {
			this.showAlert(this.getText(R.string.tips_warning),
					this.getText(R.string.tips_dev_security_code),
					this.getText(R.string.ok), MESSAGE_PASSWORD_FAIL);

		}
		else if (duplicated == true) {
			this.showAlert(this.getText(R.string.tips_warning),
					this.getText(R.string.tips_add_camera_duplicated),
					this.getText(R.string.ok), MESSAGE_UID_FAIL);

		} else {
			// The database row is written first, so the db_id it returns can go into the map
			// handed to the host.
			DatabaseManager dbm = new DatabaseManager(this);
			// 3 is the event notification stored with the device, as the other add screens store it;
			// the table keeps no video quality, which only the map below reports.
			long db_id = dbm.addDevice(dev_nickname, dev_uid, dev_name,
					dev_pwd, view_acc, view_pwd, 3,
					channel);

			Log.w(TAG, "dev_uid = " + dev_uid);

			map = new HashMap<String, Object>();
			map.put("db_id", db_id);
			map.put("dev_nickname", dev_nickname);
			map.put("dev_uid", dev_uid);
			map.put("dev_name", dev_name);
			map.put("dev_pwd", dev_pwd);
			map.put("view_acc", view_acc);
			map.put("view_pwd", view_pwd);
			map.put("view_custompwd", view_custompwd);
			map.put("video_quality", video_quality);
			map.put("camera_channel", 0);

			// Page 1 tells the host that a new device was stored.
			Util.getActivityByName("MainFrameworkActivity").onRefresh(1, map);
		}

	}

	// 设备校验规则-----------------------------------
	public void changeCameraMessage() {
		// Uses the same nickname and code checks as addCameraMessage, without the duplicate check
		// or a database write, then sends page 6 and page 61 in that order.
		Log.v(TAG, "====changeCameraMessage()====");
		String dev_nickname = strName;
		String dev_uid = strUid;
		String dev_name = "";
		String dev_pwd = "";
		String view_acc = "admin";
		String view_pwd = strCAMPWD;
		String view_custompwd = strCustomPWD;
		int video_quality = 0;

		if (dev_nickname.length() == 0) {
			this.showAlert(this.getText(R.string.tips_warning),
					this.getText(R.string.tips_camera_name),
					this.getText(R.string.ok), MESSAGE_NICKNAME_FAIL);
		} else if (dev_nickname.length() < 2 || dev_nickname.length() > 20) {
			// 设备昵称的长度判断------------------------------------
			this.showAlert(this.getText(R.string.tips_warning),
					this.getText(R.string.tips_name_too_short_or_long),
					this.getText(R.string.ok), MESSAGE_NICKNAME_FAIL);
		}
		// 判断设备的安防密码长度------------------------------------------------
		else if (view_custompwd.length() > 15) {
			this.showAlert(this.getText(R.string.tips_warning),
					this.getText(R.string.tips_dev_security_code),
					this.getText(R.string.ok), MESSAGE_PASSWORD_FAIL);

		} else {

			Log.w(TAG, "dev_uid = " + dev_uid);

			map = new HashMap<String, Object>();
			map.put("dev_nickname", dev_nickname);
			map.put("dev_uid", dev_uid);
			map.put("dev_name", dev_name);
			map.put("dev_pwd", dev_pwd);
			map.put("view_acc", view_acc);
			map.put("view_pwd", view_pwd);
			map.put("view_custompwd", view_custompwd);
			map.put("video_quality", video_quality);
			map.put("camera_channel", 0);

			Util.getActivityByName("MainFrameworkActivity").onRefresh(6, map);
			Util.getActivityByName("MainFrameworkActivity").onRefresh(61, map);
		}
	}

	/**
	 * Sets duplicated and the starting nickname as side effects, then builds the rows in the order
	 * the click listener expects, under the keys "text" for the label and "text2" for the value.
	 */
	private ArrayList<Map<String, String>> getCheckSpaceData() {
		Log.v(TAG, "====ArrayList()====");
		if (mCamera != null && mDevice != null) {
			duplicated = true;
		}
		if (duplicated == false) {
			// pick the first default nickname not used by an existing device
			int nameNum = 1;
			// Guarded by the duplicated flag, so a default nickname is only picked for a UID that
			// is not already known.
			for (int i = 0; i < CameraListActivity.DeviceList.size(); i++) {
				// Each outer pass rescans the whole device list, so nameNum keeps climbing until no
				// nickname matches. The outer loop bounds the passes by the list size, so the
				// result is always between 1 and size+1. Example: with names "X1" and "X2"
				// present, pass one moves nameNum to 3 and later passes leave it there.
				for (int j = 0; j < CameraListActivity.DeviceList.size(); j++) {
					DeviceInfo dev = CameraListActivity.DeviceList.get(j);
					if(dev.NickName.equals((this.getText(R.string.app_nickname)+String.valueOf(nameNum)))){
						nameNum = nameNum + 1;
					}
				}
			}
			// The default nickname is the app_nickname string followed by the chosen number.
			strName =this.getText(R.string.app_nickname)+String.valueOf(nameNum);

		} else {
			// mCamera cannot be null here, because duplicated is only true when both lookups
			// matched.
			strName = mCamera.getName();
		}
		Log.v(TAG, "strUid = " + strUid);
		Log.v(TAG, "strName = " + strName);

		ArrayList<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
		Map<String, String> uidMap = new HashMap<String, String>();
		uidMap.put("text", getString(R.string.txtUID_));
		uidMap.put("text2", strUid);
		mylist.add(uidMap);

		Map<String, String> nameMap = new HashMap<String, String>();
		nameMap.put("text", getString(R.string.txtName_));
		nameMap.put("text2", strName);
		mylist.add(nameMap);

		Map<String, String> codeMap = new HashMap<String, String>();
		codeMap.put("text", getString(R.string.txtSecurityCode_));
		codeMap.put("text2", strCustomPWD);
		mylist.add(codeMap);

		return mylist;

	}

	/**
	 * Opens a dialog to edit the nickname; the 20-character input filter matches the upper bound
	 * that addCameraMessage and changeCameraMessage enforce.
	 */
	private void wantToChangeNameDialog() {
		Log.v(TAG, "====wnatToChangeUIDDialog()====");
		AlertDialog.Builder customDia = new AlertDialog.Builder(this.getParent());// initiate
																				// a
																				// dialog
		LayoutInflater inflater = LayoutInflater.from(this);
		View viewDia = inflater.inflate(R.layout.modify_dialog, null);// bring
																		// in
																		// the
																		// diglog's
																		// custom
																		// xml
																		// file
		customDia.setTitle(getString(R.string.txtName_));
		customDia.setView(viewDia);// bring the custom xml file to the dialog
		diaInput = null;
		diaInput = (EditText) viewDia.findViewById(R.id.etnpushmessage);// get
																		// Dialog's
																		// EdiText
																		// object
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(20);
		diaInput.setFilters(filters);
		Log.d(TAG, "strName = " + strName);
		// An empty strName leaves the box empty so the hint shows instead.
		if (!strName.equals("")) {
			diaInput.setText(strName);
		}
		diaInput.setHint(R.string.txtName_);
		diaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View edit, boolean hasFocus) {
				if (hasFocus == true) {
					// send to now attached edit of auto pop_up and auto status
					// soft input show
					Message msg = new Message();
					msg.what = AddNormalDeviceActivity.SHOW_INPUT_METHOD_MANAGER;
					// Posting through the handler shows the soft keyboard after the focus change
					// has finished, rather than inside the listener.
					handler.sendMessageDelayed(msg, 0);
				}

			}
		});

		customDia.setPositiveButton(getText(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String message = diaInput.getText().toString();
						Log.i(TAG, "( ok2 )message :" + message);
						// An empty entry becomes strNoName, so the nickname row never ends up
						// blank after this dialog.
						if( message.equals("")){
							strName =strNoName ;
							Log.i(TAG, "null strName :" + strName);
							MyMultiTextInputAdapter.setText(1, strNoName);
							checkSpaceAdapter.notifyDataSetChanged();
						}else{
							strName = message;
							Log.i(TAG, "ok strName :" + strName);
							MyMultiTextInputAdapter.setText(1, message);
							checkSpaceAdapter.notifyDataSetChanged();
						}
					}
				});

		customDia.setNegativeButton(getText(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		customDia.create().show();// create the dialog and show it

	}

	/**
	 * Only SHOW_INPUT_METHOD_MANAGER is acted on; it opens the keyboard for the current diaInput.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(TAG, "handleMessage : " + msg.what);
			switch (msg.what) {
			case SHOW_INPUT_METHOD_MANAGER:
				// auto pop_up and auto status soft input show
				InputMethodManager imeManager = (InputMethodManager) AddNormalDeviceActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imeManager.showSoftInput(diaInput, 0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens a masked input for the security code; it is prefilled with strCAMPWD, not with any
	 * code changed earlier.
	 */
	private void wantToChangPWDDialog() {
		Log.v(TAG, "====wantToChangPWDDialog()====");
		AlertDialog.Builder customDia = new AlertDialog.Builder(this
				.getParent());// initiate a dialog
		LayoutInflater inflater = LayoutInflater.from(AddNormalDeviceActivity.this);
		View viewDia = inflater.inflate(R.layout.modify_dialog_en, null);// bring
																			// in
																			// the
																			// diglog's
																			// custom
																			// xml
																			// file
		customDia.setTitle(getString(R.string.txtSecurityCode_));
		customDia.setView(viewDia);// bring the custom xml file to the dialog
		diaInput = (EditText) viewDia.findViewById(R.id.etnpushmessage);// get
																		// Dialog's
																		// EdiText
																		// object
		diaInput.setTransformationMethod(PasswordTransformationMethod
				.getInstance());// define the edittext as "******"
		diaInput.setText(strCAMPWD);
		diaInput.setHint(R.string.txtSecurityCode_);
		diaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View edit, boolean hasFocus) {
				if (hasFocus == true) {
					// send to now attached edit of auto pop_up and auto status
					// soft input show
					Message msg = new Message();
					msg.what = AddNormalDeviceActivity.SHOW_INPUT_METHOD_MANAGER;
					handler.sendMessageDelayed(msg, 0);
				}

			}
		});

		customDia.setPositiveButton(getText(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String message = diaInput.getText().toString();
						// The check counts bytes in the default charset, not characters. Example:
						// "1234567" is 7 bytes and is rejected; "12345678" is accepted. Text with
						// multi-byte characters counts as longer than it looks.
						if (message.getBytes().length < 8) {
							// On rejection strCustomPWD and the row keep their previous value.
							showMsgDialog();
						} else {
							strCustomPWD = message;
							MyMultiTextInputAdapter.setText(2, message);
							checkSpaceAdapter.notifyDataSetChanged();
						}
					}
				});

		customDia.setNegativeButton(getText(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		customDia.create().show();// create the dialog and show it

	}

	// ------------------------------------------------------------------------------------------------------
	// MainFrameworkActivity接口的实现部分
	@Override
	public void onRefresh(int page, HashMap<String, Object> map) {
		Log.v(TAG, "====onRefresh()====");
		Log.d(TAG, "duplicated = " + duplicated);
		switch (page) {
		case 1:
			if (duplicated) {
				changeCameraMessage();
			} else {
				addCameraMessage();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume....");
		super.onResume();
		// Page 30 asks the host to show this screen's title; it is sent on each resume.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.dialog_AddCamera));
		Util.getActivityByName("MainFrameworkActivity").onRefresh(30, map);
	}

	// 密码提示框
	private void showMsgDialog() {

		android.app.AlertDialog.Builder customDia = new AlertDialog.Builder(
				this.getParent());
		customDia.setIcon(android.R.drawable.ic_dialog_alert);// 图标
		customDia.setTitle(R.string.dialog_Change_CamPW);// 提示内容
		android.content.DialogInterface.OnClickListener okClick = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		customDia.setNeutralButton(R.string.optExit, okClick);
		customDia.show();
	}
}
