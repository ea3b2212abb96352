/*
 * Lists camera UIDs and lets the user pick one to add. The UIDs come first from the launching
 * intent, and later from a LAN search that runs on a background thread each time the research
 * button press is allowed. Either way they are stored as SearchResult entries in uidlist, and
 * getNewDevice builds the matching mUidDevicesData rows that mark which UIDs already belong to a
 * saved camera. The adapter takes the row count and UID text from uidlist and the marker from
 * mUidDevicesData, so both lists must keep the same length and order. Tapping a row opens
 * AddWPSNormalDeviceActivity in the parent tab group with the chosen UID.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectUidActivity extends Activity {
	private final static String TAG = "SelectUidActivity";
	private MyListView lstSearchResult;
	private Button btnResearch;
	/**
	 * Time in ms of the last accepted research press; 0 means there has been no press yet.
	 */
	private long preTime = 0;
	private TextView txtUid;
	 /**
	  * The current UIDs in display order. The adapter and both click listeners map a row position
	  * to a UID through it.
	  */
	 private List<SearchResult> uidlist = new ArrayList<SearchResult>();
	
	private SearchResultListAdapter uidAdapter;
	 public List<HashMap<String, Object>> mUidDevicesData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uid_list);
		lstSearchResult = (MyListView) findViewById(R.id.uidlistView);
        btnResearch = (Button) findViewById(R.id.btnUidResearch);
        txtUid = (TextView) findViewById(R.id.txtStepUidSelect);
        txtUid.setText(getText(R.string.step_uid_select));
        mUidDevicesData = new ArrayList<HashMap<String, Object>>();
        uidlist.clear();
        
        // Needs a "uidlist" string-list extra; the loop calls size() on it with no null check.
        List<String> listUid  = this.getIntent().getStringArrayListExtra("uidlist");
        
        for(int i = 0; i < listUid.size(); i ++ ){
        	SearchResult sr = new SearchResult(new String(listUid.get(i)));
    		uidlist.add(sr);
        }
       this.getNewDevice(uidlist);
		
		uidAdapter = new SearchResultListAdapter(this, mUidDevicesData);		
		lstSearchResult.setAdapter(uidAdapter);
		MyListView.setListViewHeightBasedOnChildren(lstSearchResult);
		lstSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id) {
	            SearchResult result = uidlist.get(position);
				// The cast needs this activity to be hosted by a TabGroupActivity, and the child
				// is started under a fixed id.
				TabGroupActivity parentActivity = (TabGroupActivity)getParent();	
				Intent intent = new Intent();
				intent.setClass(SelectUidActivity.this, AddWPSNormalDeviceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("strUID", result.UID.toString());
				intent.putExtras(bundle);
				parentActivity.startChildActivity("AddWPSNormalDeviceActivity_2-5", intent);				

				//显示刷新按钮
				Util.getActivityByName("MainFrameworkActivity")
				.onRefresh(62, null);
	        }
	    });
		
		btnResearch.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				
				// Allows at most one search every 5 seconds. Presses at 0 s and 6 s both search,
				// while a press at 3 s is ignored and does not move preTime, so the window still
				// counts from the last search.
				if(preTime == 0)//第一次
					preTime = System.currentTimeMillis();
				else{				
					long temptime = System.currentTimeMillis() - preTime;
					if(temptime < 5000){//5s
						return;
					}
					else
						preTime = System.currentTimeMillis();
				}
				Research();
			 
				
			}
		});

	}
	

	 @Override
	    protected void onResume() {
	        super.onResume();

	        Log.d(TAG,"onResume....");
	        //隐藏刷新按钮
	        Util.getActivityByName("MainFrameworkActivity")
	        .onRefresh(61, null);	        
	        lstSearchResult = (MyListView) findViewById(R.id.uidlistView);
	        lstSearchResult.setAdapter(uidAdapter);
	    }
	 
	 /**
	  * Runs a LAN search and replaces the list with its results; a null or empty answer leaves the
	  * list empty.
	  */
	 public void Research(){
	    	// SearchLAN blocks while it waits for the cameras' answers, so it runs on its own thread
	    	// and the list is refilled on the UI thread once it returns.
	    	new Thread(new Runnable() {
	    	public void run() {
	    		final st_LanSearchInfo[] arrResp = Camera.SearchLAN();
	    		runOnUiThread(new Runnable() {
	    		public void run() {

	     		uidlist.clear();

	    		if ( arrResp != null && arrResp.length >0 ) {

	    			for ( st_LanSearchInfo resp : arrResp ) {
	    			
	    				// trim() removes leading and trailing characters up to U+0020, which
	    				// includes NUL, so the UID text has none at either end.
	    				SearchResult sr = new SearchResult(new String(resp.UID).trim());
	    			
	    				uidlist.add(sr);

	    				Log.d(TAG, "test:"+ new String(resp.UID).trim());
	    			}
	    		}
	    		
	    		 // Rebuilds the existence markers so mUidDevicesData matches the refilled uidlist
	    		 // before the list is redrawn.
	    		 getNewDevice(uidlist);
	       
	        	lstSearchResult = (MyListView) findViewById(R.id.uidlistView);
				// This adapter and the one created next both hold the same mUidDevicesData object
				// and read uidlist, so the attached adapter already shows the refilled data.
				lstSearchResult.setAdapter(uidAdapter);
	        	uidAdapter = new SearchResultListAdapter(SelectUidActivity.this, mUidDevicesData);      	
	        	MyListView.setListViewHeightBasedOnChildren(lstSearchResult);
				lstSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			        public void onItemClick(AdapterView<?> parent, View view,
			                int position, long id) {
			            SearchResult result = uidlist.get(position);
						TabGroupActivity parentActivity = (TabGroupActivity)getParent();	
						Intent intent = new Intent();
						intent.setClass(SelectUidActivity.this, AddWPSNormalDeviceActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("strUID", result.UID.toString());
						intent.putExtras(bundle);
						parentActivity.startChildActivity("AddWPSNormalDeviceActivity_2-5", intent);	
						//显示刷新按钮
						Util.getActivityByName("MainFrameworkActivity")
				        .onRefresh(62, null);	
			        }
			    });
	    		}
	    		});
	    	}
	    	}).start();
			}
	
	 
	 /**
	  * Compares a UID against the saved camera list, ignoring case. Returns false when the list is
	  * empty or nothing matches.
	  */
	 private boolean UidIsExsits(String uid)
	 {
		 boolean Exist = false;
		 for(MyCamera camera : CameraListActivity.CameraList )
		 {
			 if(uid.equalsIgnoreCase(camera.getUID())){
				 Exist = true;
				 break;
			 }
			 else
			 {
				 Exist = false;
			 }
		 }
		return Exist;
	 
		
	 }
		
	     /**
	      * Clears and refills mUidDevicesData from the uidlist field, one map per entry in the
	      * same order. Each map holds "exist" as the string "true" or "false" and "ivuid" as the
	      * UID.
	      */
	     public  void getNewDevice(List<SearchResult> searchResults) 
		    {		
		    	 mUidDevicesData.clear();	
		    	
		    	 for(int i=0;i<uidlist.size();i++)
		    	 {	
		    	     if(UidIsExsits(uidlist.get(i).UID.toString()))
		    	    	 {
		    	    	 	HashMap<String, Object> map = new HashMap<String, Object>();
		    	    	 	map.put("exist", "true");
		 					map.put("ivuid", uidlist.get(i).UID.toString());	
		 					mUidDevicesData.add(map);
		    	    	 }
		    	        else 
		    	        {
		    	        	HashMap<String, Object> map = new HashMap<String, Object>();
		    	        	map.put("exist", "false");
		 					map.put("ivuid", uidlist.get(i).UID.toString());	
		 					mUidDevicesData.add(map);
		    	        }
		    	 }
		    	
		    }
		    
		    	
		 

		 private class SearchResult {
				public SearchResult(String uid) {
					super();
					this.UID = uid;
				}
				public String UID;
			}
		
		    private class SearchResultListAdapter extends BaseAdapter {
		    	
		    	private LayoutInflater mInflater;
		    	public ArrayList<HashMap<String, Object>> mData;

	    	    public SearchResultListAdapter (Context c, List<?> data) {
	    			super();
	    			// The cast keeps the caller's list object rather than a copy, and it throws
	    			// ClassCastException unless that list is an ArrayList.
	    			mData = (ArrayList<HashMap<String, Object>>) data;
	    			this.mInflater = LayoutInflater.from(c);
	    		}

	    		/**
	    		 * Counts rows from uidlist, not mData; mData only supplies the existence marker at
	    		 * the same position.
	    		 */
	    		public int getCount() {
	    			return uidlist.size();
	    		}

	    		public Object getItem(int position) {
	    			return uidlist.get(position);
	    		}

	    		public long getItemId(int position) {
	    			return position;
	    		}

	    		public View getView(int position, View convertView, ViewGroup parent) {
	    			SearchResult result = (SearchResult) getItem(position);

	    			ViewHolder holder;
	    			// Inflates a row only when no recycled view is given, and stores its child
	    			// views in a ViewHolder tag so later reuse skips findViewById.
	    			if (convertView == null) {
	    				convertView = mInflater.inflate(R.layout.wps_uid_result, null);
	    				holder = new ViewHolder();
	    				holder.uidWps = (TextView) convertView.findViewById(R.id.wpsuid);
    					holder.uidExist = (ImageView) convertView.findViewById(R.id.imgUid);
    					holder.linearLayout= (LinearLayout) convertView.findViewById(R.id.layout1);
	    				
	    				convertView.setTag(holder);
	    			} else {
	    				holder = (ViewHolder) convertView.getTag();
	    			}
		    		// UIDs that are already saved show the marker image and the extra layout.
		    		// Others hide the image but keep its space, and drop the layout from the row
		    		// entirely.
		    		if(mData.get(position).get("exist").equals("true")){
		    			holder.uidExist.setVisibility(View.VISIBLE);	    		
		    			holder.linearLayout.setVisibility(View.VISIBLE);
	    	    	}
	    	    	else{
	    	    		 holder.uidExist.setVisibility(View.INVISIBLE);		
	    	    		holder.linearLayout.setVisibility(View.GONE);
	    	    	}
	    			holder.uidWps.setText(result.UID);
	    			
	    			return convertView;
	    		}
	    		
   	    
        	
	    		 public final class ViewHolder {
	      	   	    	
	                public TextView uidWps;
	     	    			
	                public ImageView uidExist;	
	                public LinearLayout linearLayout;
	        		
	        	}
		    }
}
