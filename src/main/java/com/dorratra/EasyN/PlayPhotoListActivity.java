/*
 * Lists the .jpg and .avi files in one camera's folder, chosen by the nickname passed in the
 * intent, and opens a tapped file in the matching viewer. The list is rebuilt on every onResume,
 * so files removed while a viewer was open are gone on return. An empty or missing folder shows
 * the no_photo layout instead. VID_ .avi files start WFMjpegPlayerActivity directly, while IMG_
 * .jpg files start PhotoViewerActivity as a child of the parent TabGroupActivity with their list
 * index.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratra.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayPhotoListActivity extends Activity {
	private static final String TAG = "PlayPhotoListActivity";
	private DeviceListAdapter adapter;
	private ListView listView;
	private List<String> listFile = new ArrayList<String>();
	private String strName;
	private String strDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate...");
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		strName = bundle.getString("dev_nickname");
		// strPath is joined to the nickname with no separator, and the result has no trailing
		// slash; the item handler adds one for the viewers.
		strDir = CameraListActivity.strPath + getIntent().getExtras().getString("dev_nickname");
		Log.d(TAG, strDir);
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
		
		addFileToList();
		if (testFileExist() == 0) {
            setContentView(R.layout.no_photo);
		}
		else {
			setupView();
		}
		// Codes 11 and 32 go to MainFrameworkActivity after the view is chosen; the second carries
		// the nickname as title.
		Util.getActivityByName("MainFrameworkActivity").onRefresh(11, null);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", strName);
		Util.getActivityByName("MainFrameworkActivity").onRefresh(32, map);
	}

	/**
	 * Returns 1 when at least one name passes the same .jpg/.avi filter as addFileToList, else 0.
	 * This includes the case where list() gives null for a missing folder.
	 */
	private int testFileExist() {
		int bExist = 0;
		File file = new File(strDir);
		String[] fileList = file.list();
		int intCounter = 0;
		
	    if (fileList != null) {
	    	for (String fileName : fileList) {
				if (fileName.endsWith(".jpg") || fileName.endsWith(".avi")) {
					intCounter++;
	    		}
	    	}
	    	if (intCounter != 0) {
	    		bExist = 1;
	    	}
	    }

		return bExist;
	}

	private void addFileToList() {
		// Cleared first because this runs on every resume; without it the names would be added
		// again.
		listFile.clear();
		File file = new File(strDir);
		String[] fileList = file.list();
	    if (fileList != null) {
	    	for (String fileName : fileList) {
				if (fileName.endsWith(".jpg") || fileName.endsWith(".avi")) {
					listFile.add(fileName);
	    		}
	    	}
	    }
	}

	private void setupView() {
		setContentView(R.layout.main);
		listView = (ListView) findViewById(R.id.lstCameraList);
		adapter = new DeviceListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listViewOnItemClickListener);
	}

	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String strFile = listFile.get(position);
			
			if (position < listFile.size()) {
				// A name must match both prefix and extension. Other listed files open nothing
				// when tapped.
				if (strFile.startsWith("VID_") && strFile.endsWith(".avi")) {
					Intent intent = new Intent();
					intent.putExtra("strDir", strDir + "/");
					intent.putExtra("strFile", strFile);
					intent.setClass(PlayPhotoListActivity.this, WFMjpegPlayerActivity.class);
					startActivity(intent);
				}
				
				else if (strFile.startsWith("IMG_") && strFile.endsWith(".jpg")) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("strDir", strDir + "/");
					bundle.putString("strFile", strFile);
					// This is the position in this list, which PhotoViewerActivity uses as an
					// index into its own listing of the same folder.
					bundle.putInt("position", position);
					TabGroupActivity parentActivity = (TabGroupActivity)getParent();
					intent.putExtras(bundle);
					intent.setClass(PlayPhotoListActivity.this, PhotoViewerActivity.class);
					parentActivity.startChildActivity("PhotoViewerActivity", intent);
				}
			}
		}
	};

	private class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DeviceListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listFile.size();
		}

		@Override
		public Object getItem(int position) {
			return listFile.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String title = listFile.get(position);

			ViewHolder holder;

			// Inflates device_playlist only for new rows; recycled rows reuse the holder stored in
			// the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_playlist, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder != null) {
				holder.title.setText(title);
			}

			return convertView;
		}

		public final class ViewHolder {
			public TextView title;
		}
	}
}
