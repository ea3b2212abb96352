/*
 * Lists the cameras held in CameraListActivity's static DeviceList as the first screen of a tab
 * group. A tap starts PlayPhotoListActivity inside the parent TabGroupActivity with the camera's
 * nickname. A long press asks for confirmation, then deletes and recreates that camera's folder
 * under CameraListActivity.strPath. After the deletion a Handler shows a short progress dialog and
 * dismisses it one second later through a second queued message. Dialogs are built on getParent(),
 * the group hosting this activity.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class PlayListActivity extends Activity {
	private static final String TAG = "PlayListActivity";
	/**
	 * Handler message codes: BEGIN shows the progress dialog and END dismisses it.
	 */
	private static final int MSG_SUCCEED_BEGIN = 1;
	private static final int MSG_SUCCEED_END = 2;
	private DeviceListAdapter adapter;
	private ListView listView;
	private ProgressDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate...");
		super.onCreate(savedInstanceState);
		setupView();
	}

	/**
	 * Back returns false without calling super, so this activity does not finish itself on Back
	 * and reports the key as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "=== onKeyDown");
		boolean retval;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.d(TAG, "=== PlayListActivity KEYCODE_BACK");
			retval = false;
			break;
		default:
			retval = super.onKeyDown(keyCode, event);
			break;
		}
		return retval;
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
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.play_list));
		// Sends the play-list title under code 32 each time the screen comes back to the front.
		Util.getActivityByName("MainFrameworkActivity").onRefresh(32, map);
	}

	private void setupView() {
		setContentView(R.layout.main);
		listView = (ListView) findViewById(R.id.lstCameraList);
		adapter = new DeviceListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listViewOnItemClickListener);
		listView.setOnItemLongClickListener(listViewOnItemLongClickListener);
	}

	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (position < CameraListActivity.DeviceList.size()) {
				DeviceInfo dev = CameraListActivity.DeviceList.get(position);

				Bundle extras = new Bundle();
				Intent intent = new Intent();

				extras.putString("dev_nickname", dev.NickName);

				// getParent() must be a TabGroupActivity, or the cast fails. The child is started
				// through the group so it stays inside the tab.
				TabGroupActivity parentActivity = (TabGroupActivity)getParent();
				intent.putExtras(extras);
				intent.setClass(PlayListActivity.this, PlayPhotoListActivity.class);
				parentActivity.startChildActivity("PlayPhotoListActivity", intent);
			}
		}
	};

	private AdapterView.OnItemLongClickListener listViewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			if (position < CameraListActivity.DeviceList.size()) {
				DeviceInfo dev = CameraListActivity.DeviceList.get(position);

				// The path is strPath joined with the nickname and a trailing separator, which is
				// the same folder the photo list reads.
				final File fileDeletePath = new File(CameraListActivity.strPath + dev.NickName + "/");
		        new AlertDialog.Builder(PlayListActivity.this.getParent()).setIcon(android.R.drawable.ic_dialog_alert)
		                .setTitle(PlayListActivity.this.getText(R.string.tips_warning))
		                .setMessage(PlayListActivity.this.getText(R.string.tips_remove_camera_avis_photos_message))
		                .setPositiveButton(PlayListActivity.this.getText(R.string.ok),
		                        new android.content.DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int which) {
		                            	// Both branches end with an empty folder. An existing one
		                            	// is removed by deltree and recreated; if a
		                            	// FileNotFoundException occurs it is printed and mkdirs
		                            	// still runs.
		                            	if (fileDeletePath.exists()) {
		                            		try {
												CameraListActivity.deltree(fileDeletePath);
											} catch (FileNotFoundException e) {	
												e.printStackTrace();
											}
											fileDeletePath.mkdirs();
		                            	}
		                            	else {
		                            		fileDeletePath.mkdirs();
		                            	}
		                            	
		                            	Message msg = new Message();
		                            	msg.what = MSG_SUCCEED_BEGIN;
		                            	// Queued with zero delay, so the dialog appears after this
		                            	// click handler returns.
		                            	handler.sendMessageDelayed(msg, 0);
		                            }
		                        })
	                    .setNegativeButton(PlayListActivity.this.getText(R.string.cancel),
	                    		new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int whichButton) {
	                                }
	                            })
		                .show();
			}
			// Returns true even for positions outside the list, so a long press is not also
			// delivered as an ordinary item click.
			return true;
		}
	};

	/**
	 * Created while the activity is being built, so both messages run on that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCEED_BEGIN:
				// Kept in the field so the END message, posted 1000 ms later, can dismiss it.
				dialog = ProgressDialog.show(PlayListActivity.this.getParent(), "", getText(R.string.tips_remove_camera_avis_photos_succeed));
				Message endMsg = new Message();
            	endMsg.what = MSG_SUCCEED_END;
            	handler.sendMessageDelayed(endMsg, 1000);
				break;
				
			case MSG_SUCCEED_END:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * Reads the static lists directly, so getCount follows DeviceList's current size with no copy.
	 */
	private class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DeviceListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return CameraListActivity.DeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return CameraListActivity.DeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Reads DeviceList and CameraList at the same index, so CameraList must be at least as
			// long as DeviceList. If either entry is null, no row is inflated and null is
			// returned.
			DeviceInfo dev = CameraListActivity.DeviceList.get(position);
			MyCamera cam = CameraListActivity.CameraList.get(position);

			if (dev != null && cam != null) {
				ViewHolder holder;

				// Inflates only for new rows; a recycled row reuses the holder stored as its tag
				// and skips the findViewById lookups.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.device_nickname_list, null);
					holder = new ViewHolder();
					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				if (holder != null) {
					holder.title.setText(dev.NickName);
				}
				view = convertView;
			}
			return view;
		}

		public final class ViewHolder {
			public ImageView img;
			public TextView title;
		}
	}
}
