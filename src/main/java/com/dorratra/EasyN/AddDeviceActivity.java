/*
 * Collects a camera's UID, nickname and security code in a three-row list and saves them as a new
 * device. The UID can be typed in a dialog, sent back through onRefresh page 1, or picked from a
 * LAN search dialog; the scan button opens CaptureActivity with the current UID. The fields
 * strUid, strName and strCode hold the values, and each change is mirrored into rows 0 to 2 of
 * MyMultiTextInputAdapter. The OK button checks the values, writes the device through
 * DatabaseManager, returns to the parent TabGroupActivity, then sends the new device's data to
 * CameraListActivity as page 11. Dialogs and alerts use getParent(), so the activity must run
 * inside that parent group.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jwetherell.quick_response_code.CaptureActivity;
import com.dorratra.interfaces.Task;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing Task gives other activities an onRefresh entry point, and onCreate registers this
 * instance with Util.addActivity.
 */
public class AddDeviceActivity extends Activity implements Task {

	private final static String TAG = "AddDeviceActivity";
	/**
	 * Message code that tells the handler to show the soft keyboard for the dialog field currently
	 * in diaInput.
	 */
	private final static int SHOW_INPUT_METHOD_MANAGER = 1;
	private MyListView mAddDeviceLV;
	private HashMap<String, Object> map = null;
	private Button btnScan, btnSearch, btnOK, btnCancel;
	/**
	 * Tap timestamps used to ignore repeated taps; 0 means the button has not been tapped yet.
	 */
	private long preSearchTime = 0, preRefreshTime = 0, preScanTime = 0;
	private MyMultiTextInputAdapter checkSpaceAdapter;
	/**
	 * Each of these three strings holds the committed value of one list row. getCheckSpaceData
	 * fills strName with a default, so OK can succeed without the name dialog ever being opened.
	 */
	private String strUid = "";
	private String strName = "";
	private String strCode = "";
	/**
	 * Points to the text field of whichever dialog opened last. The positive buttons and the
	 * keyboard handler read it.
	 */
	private EditText diaInput = null;
	/**
	 * Shared between the search dialog and SearchResultListAdapter, which reads it directly
	 * instead of keeping a copy.
	 */
	private List<SearchResult> list = new ArrayList<SearchResult>();
	private class SearchResult {
		public SearchResult(String uid, String ip, int port) {
			UID = uid;
			IP  = ip;
		}
		public String UID;
		public String IP;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate...");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_device);
		Util.addActivity(this);

		mAddDeviceLV = (MyListView) findViewById(R.id.listview_add_device);
		checkSpaceAdapter = new MyMultiTextInputAdapter(this, getCheckSpaceData());
		checkSpaceAdapter.setHideColumn(2);

		mAddDeviceLV.setAdapter(checkSpaceAdapter);
		mAddDeviceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
				// Positions follow the row order built in getCheckSpaceData: 0 is the UID, 1 the
				// name, 2 the security code.
				if (position == 0) {
					showUidDialog();
				} else if (position == 1) {
					showNameDialog();
				} else if (position == 2) {
					showCodeDialog();
				}
			}
		});

		MyListView.setListViewHeightBasedOnChildren(mAddDeviceLV);

		// Reused by the OK handler to carry the new device's values to CameraListActivity.
		map = new HashMap<String, Object>();

		btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(btnScanClickListener);

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(btnSearchOnClickListener);

		btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setOnClickListener(btnOKOnClickListener);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(btnCancelOnClickListener);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy....");
		super.onDestroy();
	}

	protected void onResume() {
		Log.d(TAG, "onResume....");
		super.onResume();
		// This local map hides the field of the same name. It only carries the title, sent as code
		// 30 to the activity registered as MainFrameworkActivity.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.dialog_AddCamera));
		Util.getActivityByName("MainFrameworkActivity").onRefresh(30, map);
	}

	private View.OnClickListener btnScanClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// ignore repeated taps within 500 ms
			if (preScanTime == 0) {
				preScanTime = System.currentTimeMillis();
			} else {
				if (System.currentTimeMillis() - preScanTime < 500) {
					return;
				} else {
					preScanTime = System.currentTimeMillis();
				}
			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The flag tells CaptureActivity to scan a code rather than generate one, and the
			// current UID goes along with it.
			bundle.putBoolean("IsGenerateQRCode", false);
			bundle.putString("strUid", strUid);

			intent.putExtras(bundle);
			intent.setClass(AddDeviceActivity.this, CaptureActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener btnSearchOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(TAG, "btnSearchOnClickListener...");
			// Searches started within 3000 ms of the previous one are ignored. The first tap
			// always goes through, because preSearchTime starts at 0.
			if (preSearchTime == 0) {
				preSearchTime = System.currentTimeMillis();
			} else {
				if (System.currentTimeMillis() - preSearchTime < 3000) {
					return;
				} else {
					preSearchTime = System.currentTimeMillis();
				}
			}

			// Built on the parent's context with the HoloAlertDialog theme, because this activity
			// is embedded in a parent.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getParent(), R.style.HoloAlertDialog));
	        final AlertDialog dlg = builder.create();

			dlg.setTitle(getText(R.string.dialog_LanSearch_));
            dlg.setIcon(android.R.drawable.ic_menu_more);

            View view = dlg.getLayoutInflater().inflate(R.layout.search_device, null);
            dlg.setView(view);

			ListView lstSearchResult = (ListView) view.findViewById(R.id.lstSearchResult);
			Button btnRefresh = (Button) view.findViewById(R.id.btnRefresh);

			// The list is cleared before every search, so results from an earlier search never
			// remain. SearchLAN runs on the UI thread before the dialog is shown.
			list.clear();
			st_LanSearchInfo[] arrResp = Camera.SearchLAN();

			if (arrResp != null && arrResp.length > 0) {
				for (st_LanSearchInfo resp : arrResp) {
					// The UID and IP arrive as fixed-size arrays. trim() drops leading and
					// trailing characters up to and including the space, which also removes NUL
					// padding.
					list.add(new SearchResult(new String(resp.UID).trim(), new String(resp.IP).trim(), resp.port));
				}
			}

			final SearchResultListAdapter adapter = new SearchResultListAdapter(dlg.getLayoutInflater());
			lstSearchResult.setAdapter(adapter);
			lstSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterview, View view, final int position, long id) {
					// Compares the picked UID, ignoring case, with every camera already added. On
					// a match it warns and returns, and the dialog stays open.
					SearchResult result = list.get(position);
					for (MyCamera camera : CameraListActivity.CameraList) {
						if (result.UID.equalsIgnoreCase(camera.getUID())) {
							CameraListActivity.showAlert(getParent(), getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
							invokeAlertVoice();
							return;
						}
					}

					String uid = result.UID;
					// The UID is stored both in strUid and in row 0 so the two stay in step, and
					// only then is the dialog closed.
					strUid = result.UID;
					MyMultiTextInputAdapter.setText(0, uid);
					checkSpaceAdapter.notifyDataSetChanged();
					dlg.dismiss();
				}
			});
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The refresh button keeps its own 3000 ms timer, preRefreshTime, separate from the
					// search button's timer.
					if (preRefreshTime == 0) {
						preRefreshTime = System.currentTimeMillis();
					} else {
						if (System.currentTimeMillis() - preRefreshTime < 3000) {
							return;
						} else {
							preRefreshTime = System.currentTimeMillis();
						}
					}

					// Refresh fills the same shared list again. The adapter reads that list
					// directly, so notifyDataSetChanged is all it needs to redraw.
					list.clear();
					st_LanSearchInfo[] arrResp = Camera.SearchLAN();

					if (arrResp != null && arrResp.length > 0) {
						for (st_LanSearchInfo resp : arrResp) {
							list.add(new SearchResult(new String(resp.UID).trim(), new String(resp.IP).trim(), resp.port));
						}
					}

					adapter.notifyDataSetChanged();
				}
			});
            dlg.show();
		}
	};

	/**
	 * getCount and getItem read the outer list live, so changes to list show up after a notify.
	 */
	private class SearchResultListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SearchResultListAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchResult result = (SearchResult) getItem(position);
			ViewHolder holder;

			// A new row is inflated only when there is no view to reuse. Reused views get their
			// holder back from the tag, so the findViewById calls run once per view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.search_device_result, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.uid = (TextView) convertView.findViewById(R.id.uid);
				holder.ip = (TextView) convertView.findViewById(R.id.ip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder != null) {
				holder.uid.setText(result.UID);
				holder.ip.setText(result.IP);
				// mark devices that are already added
				for (MyCamera camera : CameraListActivity.CameraList) {
					if (result.UID.equalsIgnoreCase(camera.getUID())) {
						holder.img.setBackgroundResource(R.drawable.g30_30);
						return convertView;
					} else {
						holder.img.setBackgroundDrawable(null);
					}
				}
			}
			return convertView;
		}

		public final class ViewHolder {
			public TextView uid;
			public TextView ip;
			public ImageView img;
		}
	}

	private View.OnClickListener btnOKOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(TAG, "btnOKOnClickListener...");
			// The account is always "admin". The video quality and channel are both fixed at 0.
			String dev_nickname = strName;
			String dev_uid = strUid;
			String view_acc = "admin";
			String view_pwd = strCode;
			int video_quality = 0;
			int channel = 0;

			// Checks run in this order: name empty, name length outside 2 to 20, UID empty, UID
			// length not exactly 20, password longer than 15. Only the first failure is reported,
			// with an alert and a sound. For example, the name "A" has length 1 and gets the
			// too-short-or-long alert, even if the UID is also empty.
			if (dev_nickname.length() == 0) {
				CameraListActivity.showAlert(getParent(), getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok));
				invokeAlertVoice();
			} else if (dev_nickname.length() < 2 || dev_nickname.length() > 20) {
				CameraListActivity.showAlert(getParent(), getText(R.string.tips_warning), getText(R.string.tips_name_too_short_or_long), getText(R.string.ok));
				invokeAlertVoice();
			} else if (dev_uid.length() == 0) {
				CameraListActivity.showAlert(getParent(), getText(R.string.tips_warning), getText(R.string.tips_dev_uid), getText(R.string.ok));
				invokeAlertVoice();
			} else if (dev_uid.length() != 20) {
				CameraListActivity.showAlert(getParent(), getText(R.string.tips_warning), getText(R.string.tips_dev_uid_character_), getText(R.string.ok));
				invokeAlertVoice();
			} else if (view_pwd.length() > 15) {
				CameraListActivity.showAlert(getParent(), getText(R.string.tips_warning), getText(R.string.tips_password_too_long), getText(R.string.ok));
				invokeAlertVoice();
			} else {
				boolean duplicated = false;
				boolean nickname_duplicated = false;

				// The UID is compared with CameraList and the nickname with DeviceList, both
				// ignoring case. When both are duplicates, only the UID warning is shown.
				for (MyCamera camera : CameraListActivity.CameraList) {
					if (dev_uid.equalsIgnoreCase(camera.getUID())) {
						duplicated = true;
						break;
					}
				}

				for (DeviceInfo dev : CameraListActivity.DeviceList) {
					if (dev_nickname.equalsIgnoreCase(dev.NickName)) {
						nickname_duplicated = true;
						break;
					}
				}

				if (duplicated) {
					CameraListActivity.showAlert(getParent(), getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
					invokeAlertVoice();
					return;
				}

				if (nickname_duplicated) {
					CameraListActivity.showAlert(getParent(), getText(R.string.tips_warning), getText(R.string.tips_add_camera_nickname_duplicated), getText(R.string.ok));
					invokeAlertVoice();
					return;
				}

				DatabaseManager manager = new DatabaseManager(AddDeviceActivity.this);
				// The row id that addDevice returns is forwarded to the camera list as db_id.
				long db_id = manager.addDevice(dev_nickname, dev_uid, "", "", view_acc, view_pwd, 3, channel); 
				Toast.makeText(getParent(), getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();

				// The parent navigates back before CameraListActivity receives the new device.
				TabGroupActivity parentActivity = (TabGroupActivity) getParent();
				parentActivity.goBack();

				// These keys form the data that CameraListActivity receives as page 11. The field
				// map is reused, so a later save overwrites the earlier values.
				map.put("db_id", db_id);
				map.put("dev_nickname", dev_nickname);
				map.put("dev_uid", dev_uid);
				map.put("view_acc", "admin");
				map.put("view_pwd", view_pwd);
				map.put("video_quality", video_quality);
				map.put("camera_channel", 0);
				Util.getActivityByName("CameraListActivity").onRefresh(11, map);
			}
		}
	};

	private View.OnClickListener btnCancelOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			TabGroupActivity parentActivity = (TabGroupActivity) getParent();
			parentActivity.goBack();
		}
	};

	/**
	 * Builds the label and value maps for the three rows and picks a default nickname: the app
	 * nickname prefix followed by the first number that no device uses.
	 */
	private ArrayList<Map<String, String>> getCheckSpaceData(){
		// find the first default nickname number not yet taken
		int index = 1;
		String nickname = "";
		// The outer pass repeats the inner scan once per device, so numbers taken out of order are
		// still skipped. Example with prefix X and devices [X2, X1]: in pass 0, X1 matches and
		// index becomes 2; in pass 1, X2 matches and index becomes 3. The result is X3.
		for (int i = 0; i < CameraListActivity.DeviceList.size(); i ++) {
			for (int j = 0; j < CameraListActivity.DeviceList.size(); j ++) {
				DeviceInfo dev = CameraListActivity.DeviceList.get(j);
				nickname = getText(R.string.app_nickname) + String.valueOf(index);
				if (dev.NickName.equals(nickname)) {
					index ++;
				}
			}
		}
		String name = getText(R.string.app_nickname) + String.valueOf(index);
		strName = name;
		ArrayList<Map<String, String>> mylist = new ArrayList<Map<String,String>>();
		Map<String, String> uidMap = new HashMap<String, String>();
		Map<String, String> nameMap = new HashMap<String, String>();
		// "text" holds the row label and "text2" the shown value. For the UID and code rows,
		// "text2" starts as a hint string.
		uidMap.put("text", getString(R.string.txtUID_));
		uidMap.put("text2", getString(R.string.txtUID_hint));
		mylist.add(uidMap);
		nameMap.put("text", getString(R.string.txtName_));
		nameMap.put("text2", name);
		mylist.add(nameMap);
		Map<String, String> codeMap = new HashMap<String, String>();
		codeMap.put("text", getString(R.string.txtSecurityCode_));
		codeMap.put("text2", getString(R.string.txtSecurityCode_hint));
		mylist.add(codeMap);

		return mylist;
	}

	private void showUidDialog() {
		// The dialog is built on the parent's context while its view is inflated from this
		// activity. The other two dialogs are built the same way.
		AlertDialog.Builder customDia = new AlertDialog.Builder(getParent());
		View viewDia = LayoutInflater.from(this).inflate(R.layout.modify_dialog_en, null);
		customDia.setTitle(getString(R.string.txtUID_));
		customDia.setView(viewDia);
		diaInput = null;
		diaInput = (EditText) viewDia.findViewById(R.id.etnpushmessage);
		// Capital letters, and input capped at 20 characters, the exact UID length that OK
		// requires.
		diaInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		diaInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		if (!strUid.equals("")) {
			diaInput.setText(strUid);
		}
		diaInput.setHint("UID");
		diaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Posting the message lets the keyboard be shown after the focus change has
				// finished. A delay of 0 still goes through the message queue.
				if (hasFocus) {
					Message msg = new Message();
					msg.what = SHOW_INPUT_METHOD_MANAGER;
					handler.sendMessageDelayed(msg, 0);
				}
			}
		});

		customDia.setPositiveButton(getText(R.string.ok),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String message = diaInput.getText().toString();
					// A wrong length only triggers a warning. The value is stored either way, and
					// OK checks the length again before saving.
					if (message.length() != 20) {
						CameraListActivity.showAlert(getParent(), getText(R.string.tips_warning), getText(R.string.tips_dev_uid_character_), getText(R.string.ok));
						invokeAlertVoice();
					}
					strUid = message;
					MyMultiTextInputAdapter.setText(0, message);
					checkSpaceAdapter.notifyDataSetChanged();
				}
			}
		);

		customDia.setNegativeButton(getText(R.string.cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}
		);

		customDia.create().show();
	}

	private void showNameDialog() {
		AlertDialog.Builder customDia = new AlertDialog.Builder(getParent());
		View viewDia = LayoutInflater.from(this).inflate(R.layout.modify_dialog, null);
		customDia.setTitle(getString(R.string.txtName_));
		customDia.setView(viewDia);
		diaInput = null;
		diaInput = (EditText) viewDia.findViewById(R.id.etnpushmessage);
		// There is no length filter here. OK enforces the 2 to 20 character rule.
		if (!strName.equals("")) {
			diaInput.setText(strName);
		}
		diaInput.setHint("Name");
		diaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Message msg = new Message();
					msg.what = SHOW_INPUT_METHOD_MANAGER;
					handler.sendMessageDelayed(msg, 0);
				}
			}
		});

		customDia.setPositiveButton(getText(R.string.ok),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String message = diaInput.getText().toString();
					strName = message;
					MyMultiTextInputAdapter.setText(1, message);
					checkSpaceAdapter.notifyDataSetChanged();
				}
			}
		);

		customDia.setNegativeButton(getText(R.string.cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}
		);

		customDia.create().show();
	}

	private void showCodeDialog() {
		AlertDialog.Builder customDia = new AlertDialog.Builder(getParent());
		View viewDia = LayoutInflater.from(this).inflate(R.layout.modify_dialog, null);
		customDia.setTitle(getString(R.string.txtSecurityCode_));
		customDia.setView(viewDia);
		diaInput = null;
		diaInput = (EditText) viewDia.findViewById(R.id.etnpushmessage);
		// Masks the typed characters. OK rejects codes longer than 15 characters.
		diaInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		if (!strCode.equals("")) {
			diaInput.setText(strCode);
		}
		diaInput.setHint("Password");
		diaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Message msg = new Message();
					msg.what = SHOW_INPUT_METHOD_MANAGER;
					handler.sendMessageDelayed(msg, 0);
				}
			}
		});

		customDia.setPositiveButton(getText(R.string.ok),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String message = diaInput.getText().toString();
					strCode = message;
					MyMultiTextInputAdapter.setText(2, message);
					checkSpaceAdapter.notifyDataSetChanged();
				}
			}
		);

		customDia.setNegativeButton(getText(R.string.cancel),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}
		);

		customDia.create().show();
	}

	/**
	 * Created as a field while the activity is being built, so it uses the main thread's looper.
	 * It shows the keyboard for diaInput.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SHOW_INPUT_METHOD_MANAGER:
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(diaInput, 0);
					break;
				default:
					break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void invokeAlertVoice() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.defaults |= Notification.DEFAULT_SOUND;
		manager.notify(0, notification);
	}

	@Override
	public void onRefresh(int page, HashMap<String, Object> map) {
		switch (page)
		{
		case 1:
			String uid = map.get("uid").toString();
			strUid = uid;
			MyMultiTextInputAdapter.setText(0, uid);
			checkSpaceAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
