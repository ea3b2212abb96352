/*
 * Lets the user choose camera video or light settings from checkbox lists and hands the choices
 * back to the previous settings screen. onCreate reads the current status codes and an item
 * selector from the launching intent, then builds either the mode and resolution page (item 0) or
 * the light and frequency page (item 1). Each list click moves that list's single check mark and
 * rewrites the matching status field. When onRefresh is called with page 1, the status fields and
 * their sum go to RealTimeVideSettingActivity and the tab group steps back. The selection indexes
 * and status fields are state shared between the adapter builders and the click listeners.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The unchecked warnings come from casting adapter rows back to HashMap in ChangeCheckImg.
 */
@SuppressWarnings("unchecked")
public class RealTimeVideSettingNextPageActivity extends Activity implements Task {
	private static final String TAG = "RealTimeVideSettingNextPageActivity";
	/**
	 * Status codes copied from the intent extras; click listeners rewrite four of them, and
	 * getTotalcommand and onRefresh read them back. The display-time, mic and image switch values
	 * are never edited here but still count toward the total.
	 */
	private long Status_DispTime_Switch;	
	private long Status_MicOnOFF_Switch;
	private long Status_Image_Switch;
	private long Status_ImageSetting;
	private long Status_Frequency;
	private long Status_Resolution;
    private long Status_LightDetection;
	private MyCamera mCamera = null;
	private String mDevUID = null;
	private String mAcc;
	private String mPwd;
	/**
	 * Row positions of the currently checked entries. Listeners use them to uncheck the old row
	 * before checking the new one. If a status code matches no row, the index keeps its starting
	 * value of 0.
	 */
	private int modeIndex = 0;
	private int qualityIndex = 0;
	private int frequancyIndex = 0;
	/**
	 * Position of this device in CameraListActivity.CameraList, used to index ModuleNameList; it
	 * starts at -1 so the first loop pass gives 0.
	 */
	private int intIndex = -1;
    /**
     * 0 selects the video quality page and 1 the light and frequency page; onResume reads it again
     * to pick the title.
     */
    int item;
	/**
	 * Sum of all seven status codes, set by getTotalcommand.
	 */
	private int total_imagesetting_command = 0; 
	private ArrayList<Map<String, Object>> checkModeListData;
	private ArrayList<Map<String, Object>> checkQualityListData;
	private ArrayList<Map<String, Object>> checkFrequencyListData;
    private ArrayList<Map<String, Object>> checkLightListData;

	private TextView txtFrame;
	private TextView txtResolution;
	private TextView txtFrequency;
	private MyListView QualityModeLV;
	private MyListView VideoQualityLV;
	private MyListView FrequencyLV;

    private TextView txtLight;
    private MyListView LightLV;
    private int lightIndex = 0;

	SimpleAdapter modeAdapter;
	SimpleAdapter qualityAdapter;
    SimpleAdapter frequancyAdapter;
    SimpleAdapter lightAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.addActivity(this);
		Bundle extras = getIntent().getExtras();		
		// The launching intent must carry extras with dev_uid, because both are used directly.
		mDevUID = extras.getString("dev_uid");
		mAcc = extras.getString("view_acc");
		mPwd = extras.getString("view_pwd");
		// Steps through the camera list until a UID matches, ignoring case; a match at the third
		// camera leaves intIndex at 2.
		for (MyCamera camera : CameraListActivity.CameraList) {
			intIndex++;
			if (mDevUID.equalsIgnoreCase(camera.getUID())) {
				break;
			}
		}
		Log.d(TAG, "======== mPwd=***");
		Status_DispTime_Switch = extras.getLong("Status_DispTime_Switch");
		Status_MicOnOFF_Switch = extras.getLong("Status_MicOnOFF_Switch");
		Status_Image_Switch = extras.getLong("Status_Image_Switch");
		Status_ImageSetting = extras.getLong("Status_ImageSetting");
		Status_Frequency = extras.getLong("Status_Frequency");
		Status_Resolution =  extras.getLong("Status_Resolution");
        Status_LightDetection = extras.getLong("Status_LightDetection");
		// Any item value other than 0 or 1 sets no content view.
		item = extras.getInt("item");
		if (item == 0)
			setupViewVideoQualityComponent();
		else if (item == 1)
			setupViewFrequencyComponent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();				
		HashMap<String, Object>  map = new HashMap<String, Object>();
        // Each time the activity comes forward, it sends its page title to MainFrameworkActivity
        // with refresh code 33. The title follows item.
        if (item == 0) {
            map.put("title", this.getString(R.string.video_quality));    	
            Util.getActivityByName("MainFrameworkActivity").onRefresh(33, map);
        } else if(item == 1){
            map.put("title", this.getString(R.string.light_setting));
            Util.getActivityByName("MainFrameworkActivity").onRefresh(33, map);
        }
	}

	/**
	 * Adds all seven codes as longs and narrows the sum to int. For example, Status_ImageSetting
	 * 16, Status_Resolution 32, Status_LightDetection 128 and all others 0 give 176.
	 */
	public void getTotalcommand(){
		Long total = new Long(Status_DispTime_Switch + Status_MicOnOFF_Switch
    			+ Status_Image_Switch+Status_ImageSetting+Status_Frequency+Status_Resolution + Status_LightDetection);			
    	total_imagesetting_command = total.intValue();
	}

	/**
	 * Changes the row's map in place and then notifies the adapter, so the list redraws that
	 * checkbox. The position must be one of the adapter's rows.
	 */
	private void ChangeCheckImg(SimpleAdapter adapter, int position, boolean inputValue) {
		HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(position);
		if (inputValue) {
			map.put("img", R.drawable.checkbox_on);
		} else {
			map.put("img", R.drawable.checkbox_off);
		}
		adapter.notifyDataSetChanged();
	}

	//檢查器選項資料
	private SimpleAdapter getModeSimpleAdapter() {
		checkModeListData = new ArrayList<Map<String, Object>>();
		Log.d(TAG, " Status_ImageSetting =" + Status_ImageSetting);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", getString(R.string.motion_image_detection));
		if (Status_ImageSetting == 0) {
			map.put("img", R.drawable.checkbox_on);
			modeIndex = 0;
		} else {
			map.put("img", R.drawable.checkbox_off);
		}
		checkModeListData.add(map);
		map = new HashMap<String, Object>();
		map.put("text", getString(R.string.image_quality_priority));
		if (Status_ImageSetting == 16) {
			map.put("img", R.drawable.checkbox_on);
			modeIndex = 1;
		} else {
			map.put("img", R.drawable.checkbox_off);
		}
		checkModeListData.add(map);
		// In the list_itemimg layout, "text" binds to img_list_item and "img" binds to
		// img_list_content.
		return new SimpleAdapter(this,
				checkModeListData, R.layout.list_itemimg, new String[] {"text", "img" }, new int[] {R.id.img_list_item,
						R.id.img_list_content });
	}

	/**
	 * Three rows in the order 640, 320 and 1280, for codes 0, 32 and 96. The rows are not in size
	 * order, so positions map through these codes. Status_Resolution 96 checks the third row and
	 * sets qualityIndex to 2.
	 */
	private SimpleAdapter getQualitySimpleAdapter() {
		checkQualityListData = new ArrayList<Map<String, Object>>();
		Log.d("Jason", " Status_Resolution =" + Status_Resolution);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", getString(R.string.resolution_640));
		if (Status_Resolution == 0) {
			map.put("img", R.drawable.checkbox_on);
			qualityIndex = 0; 
		} else {
			map.put("img", R.drawable.checkbox_off);
		}
		checkQualityListData.add(map);
		map = new HashMap<String, Object>();
		map.put("text", getString(R.string.resolution_320));
		if (Status_Resolution == 32) {
			map.put("img", R.drawable.checkbox_on);
			qualityIndex = 1;
		} else {
			map.put("img", R.drawable.checkbox_off);
		}
		checkQualityListData.add(map);
		map = new HashMap<String, Object>();
		map.put("text", getString(R.string.resolution_1280));
		if (Status_Resolution == 96) {
			map.put("img", R.drawable.checkbox_on);
			qualityIndex = 2;
		} else {
			map.put("img", R.drawable.checkbox_off);
		}
		checkQualityListData.add(map);
		return new SimpleAdapter(this,
				checkQualityListData, R.layout.list_itemimg, new String[] { "text", "img"}, new int[] {
						R.id.img_list_item, R.id.img_list_content });
	}

    /**
     * Builds light rows for auto (code 0), open (128) and close (256). The module name is looked
     * up by intIndex, so ModuleNameList must line up with CameraList.
     */
    private SimpleAdapter getLightSimpleAdapter() {
        checkLightListData = new ArrayList<Map<String, Object>>();
        Log.d(TAG, " =============== Status_LightDetection =" + Status_LightDetection);
        String ModuleName = CameraListActivity.ModuleNameList.get(intIndex);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("text", getString(R.string.auto_light));
        if (Status_LightDetection == 0) {
            map.put("img", R.drawable.checkbox_on);
            lightIndex = 0;
        } else {
            map.put("img", R.drawable.checkbox_off);
        }
        checkLightListData.add(map);

        // manual light options are disabled for 0103V1/0107V1/0211V1
        if (ModuleName.equals("0103V1") || ModuleName.equals("0107V1") || ModuleName.equals("0211V1")) {

        } else {
            // All other modules get the open and close rows at positions 1 and 2, matching the 128
            // and 256 cases in the light listener.
            map = new HashMap<String, Object>();
            map.put("text", getString(R.string.open_light));
            if (Status_LightDetection == 128) {
                map.put("img", R.drawable.checkbox_on);
                lightIndex = 1;
            } else {
                map.put("img", R.drawable.checkbox_off);
            }
            checkLightListData.add(map);
            map = new HashMap<String, Object>();
            map.put("text", getString(R.string.close_light));
            if (Status_LightDetection == 256) {
                map.put("img", R.drawable.checkbox_on);
                lightIndex = 2;
            } else {
                map.put("img", R.drawable.checkbox_off);
            }
            checkLightListData.add(map);
        }

        return new SimpleAdapter(this,
                checkLightListData, R.layout.list_itemimg, new String[] { "text", "img"}, new int[] {
                R.id.img_list_item, R.id.img_list_content });
    }

    /**
     * Two rows, fq_60 for code 0 and fq_50 for code 1. The checked row sets frequancyIndex.
     */
    private SimpleAdapter getFrequencySimpleAdapter() {
		checkFrequencyListData = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", getString(R.string.fq_60));
		if (Status_Frequency == 0) {
			map.put("img", R.drawable.checkbox_on);
			frequancyIndex = 0;
		} else {
			map.put("img", R.drawable.checkbox_off);
		}
		checkFrequencyListData.add(map);
		map = new HashMap<String, Object>();
		map.put("text", getString(R.string.fq_50));
		if (Status_Frequency == 1) {
			map.put("img", R.drawable.checkbox_on);
			frequancyIndex = 1;
		} else {
			map.put("img", R.drawable.checkbox_off);
		}
		checkFrequencyListData.add(map);
		return new SimpleAdapter(this,
				checkFrequencyListData, R.layout.list_itemimg, new String[] { "text", "img"}, new int[] {
						R.id.img_list_item, R.id.img_list_content });
	}


	/**
	 * Builds the item 0 page. It uses the same settinglistlayout2_2 and view ids as
	 * setupViewFrequencyComponent, with different headings and lists.
	 */
	public void setupViewVideoQualityComponent() {
		setContentView(R.layout.settinglistlayout2_2);
		txtFrame = (TextView) this.findViewById(R.id.txtsetting2_1);
		txtResolution = (TextView) this.findViewById(R.id.txtsetting2_2);
		txtFrame.setText(this.getText(R.string.frames_title));
		txtResolution.setText(this.getText(R.string.resoultion_title));
		// video record setting
		QualityModeLV = (MyListView) this.findViewById(R.id.listviewitem22_1);
		// The builder runs before the listener is attached because it sets modeIndex, which the
		// first click needs so it can uncheck the right row.
		modeAdapter = getModeSimpleAdapter();
		QualityModeLV.setAdapter(modeAdapter);
		QualityModeLV
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Unchecks first and then checks. Clicking the already checked row leaves
						// it checked, because the second call turns it back on.
						ChangeCheckImg(modeAdapter, modeIndex, false);
						ChangeCheckImg(modeAdapter, position, true);
						modeIndex = position;
						// Maps the position back to the codes used by getModeSimpleAdapter;
						// position 1 stores 16.
						switch (position) {
						case 0:
							Status_ImageSetting = 0;
							break;
						case 1:
							Status_ImageSetting = 16;
							break;
						}
					}
				});
		MyListView.setListViewHeightBasedOnChildren(QualityModeLV);
		VideoQualityLV = (MyListView) this.findViewById(R.id.listviewitem22_2);
		qualityAdapter = getQualitySimpleAdapter();
		VideoQualityLV.setAdapter(qualityAdapter);
		VideoQualityLV
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ChangeCheckImg(qualityAdapter, qualityIndex,
								false);
						ChangeCheckImg(qualityAdapter, position, true);
						qualityIndex = position;
						Log.i("Jason", "     qualityAdapter:  " + qualityAdapter);
						Log.i("Jason", "     qualityIndex:  " + qualityIndex);
						Log.i("Jason", "     position:  " + position);
						Log.i("Jason", " =========================  ");
						// Position 0 stores 0, position 1 stores 32 and position 2 stores 96,
						// mirroring getQualitySimpleAdapter.
						switch (position) {
						case 0:
							Status_Resolution = 0;
							break;
						case 1:
							Status_Resolution = 32;
							break;
						case 2:
							Status_Resolution = 96;
							break;
						}
					}
				});
		MyListView.setListViewHeightBasedOnChildren(VideoQualityLV);
	}

	/**
	 * Builds the item 1 page, with the light list in the top slot and the frequency list below it,
	 * in the same layout as the video quality page.
	 */
	public void setupViewFrequencyComponent() {
		setContentView(R.layout.settinglistlayout2_2);
        txtLight = (TextView) this.findViewById(R.id.txtsetting2_1);
        txtFrequency = (TextView) this.findViewById(R.id.txtsetting2_2);
        txtLight.setText(this.getText(R.string.light_setting));
        txtFrequency.setText(this.getText(R.string.frequency_title));

        LightLV = (MyListView) this.findViewById(R.id.listviewitem22_1);
        lightAdapter = getLightSimpleAdapter();
        LightLV.setAdapter(lightAdapter);
        LightLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChangeCheckImg(lightAdapter, lightIndex, false);
                ChangeCheckImg(lightAdapter, position, true);
                lightIndex = position;
                // Codes mirror getLightSimpleAdapter. For the three modules that show only the
                // auto row, only position 0 can arrive here.
                switch (position) {
                    case 0: Status_LightDetection = 0;
                        break;
                    case 1: Status_LightDetection = 128;
                        break;
                    case 2: Status_LightDetection = 256;
                        break;
                }
            }
        });
        MyListView.setListViewHeightBasedOnChildren(LightLV);

        FrequencyLV = (MyListView) this.findViewById(R.id.listviewitem22_2);
        frequancyAdapter = getFrequencySimpleAdapter();
        FrequencyLV.setAdapter(frequancyAdapter);
		FrequencyLV
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ChangeCheckImg(frequancyAdapter,
								frequancyIndex, false);
						ChangeCheckImg(frequancyAdapter, position, true);
						frequancyIndex = position;
						// For frequency, the stored code equals the row position.
						switch (position) {
						case 0:
							Status_Frequency = 0;
							break;
						case 1:
							Status_Frequency = 1;
							break;
						}
					}
				});
		MyListView.setListViewHeightBasedOnChildren(FrequencyLV);
		if (mCamera != null) {
			Log.d(TAG, "mCamera" + mCamera.getName());
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1286, AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceInfoPageReq.parseContent());
		}
	}
    
    /**
     * Only page 1 is handled; the incoming map is replaced by a new one.
     */
    @Override
	public void onRefresh(int page, HashMap<String, Object> map) {
		switch (page) {
		case 1:
			// The total is computed at this point so it includes every click made on this page.
			getTotalcommand();
			map = new HashMap<String, Object>();
			map.put("total_imagesetting_command", total_imagesetting_command);	
			map.put("Status_ImageSetting", Status_ImageSetting);
			map.put("Status_Resolution", Status_Resolution);
			map.put("Status_Frequency", Status_Frequency);
            map.put("Status_LightDetection", Status_LightDetection);	
			
			// RealTimeVideSettingActivity receives the new codes on page 1 before goBack runs, so
			// the previous screen already holds them when it is shown again. MainFrameworkActivity
			// is then sent code 5 with no data.
			Util.getActivityByName("RealTimeVideSettingActivity").onRefresh(1, map);
			Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);
			// The parent activity must be a TabGroupActivity, or this cast throws.
			TabGroupActivity parentActivity = (TabGroupActivity)  getParent();			
			parentActivity.goBack();
			break;
		}		
	}		
}
