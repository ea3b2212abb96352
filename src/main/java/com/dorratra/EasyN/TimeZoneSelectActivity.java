/*
 * Shows the time zone names from a string array resource as a list and remembers the row last
 * tapped. onResume asks the main framework activity to handle page 33 with this screen's title.
 * When onRefresh receives page 1, it sends the stored index to the date and time activity,
 * triggers page 5 on the main framework, and then leaves this screen through the parent tab group.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.SimpleAdapter;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TimeZoneSelectActivity extends Activity implements Task {
	private static final String TAG = "TimeZoneSelectActivity";
	private MyListView mTimeZoneLV;
	private String[] strTimeZone;
	private ArrayList<Map<String, String>> listData1;
	/**
	 * Starts at 0, so if no row was tapped, onRefresh page 1 reports the first entry.
	 */
	private byte selectItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settinglistlayout1_1);
		Util.addActivity(this);
		setupViewComponent();
	}
	@Override
	protected void onResume() {
		super.onResume();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.t_zone_setting));
		Util.getActivityByName("MainFrameworkActivity").onRefresh(33, map);
	}
	public void setupViewComponent() {
		strTimeZone = getResources().getStringArray(R.array.time_zone);
		mTimeZoneLV = (MyListView) findViewById(R.id.listview1_1);
		mTimeZoneLV.setAdapter(getSimpleAdapter());
		mTimeZoneLV.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
                // Only records the choice; nothing is sent until onRefresh page 1 runs.
                selectItem = (byte)position;

			}});
		MyListView.setListViewHeightBasedOnChildren(mTimeZoneLV);
	}
	private SimpleAdapter getSimpleAdapter() {
		// Rebuilt on every call; each row is a map with the single key "text", which the adapter
		// binds to txt_list_item.
		listData1 = new ArrayList<Map<String, String>>();
		for (int i = 0; i < strTimeZone.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", strTimeZone[i]);
			listData1.add(map);
		}
		return new SimpleAdapter(this, listData1, R.layout.list_itemtxt,
				new String[] { "text" }, new int[] { R.id.txt_list_item });
	}
	@Override
	public void onRefresh(int page, HashMap<String, Object> result) {
		switch (page) {
		case 1:
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("selectItem", selectItem);

			// The index goes out first, then the main framework is refreshed, and only after that
			// is this screen popped.
			Util.getActivityByName("DateandTimeActivity").onRefresh(1, map);

			Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);

			// Assumes this activity runs as a child inside a TabGroupActivity; any other parent
			// fails the cast.
			TabGroupActivity parentActivity = (TabGroupActivity) getParent();
			parentActivity.goBack();
			break;
		default:
			break;
		}
	}
}
