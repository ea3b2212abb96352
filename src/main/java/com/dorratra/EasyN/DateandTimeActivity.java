/*
 * Shows and edits a network camera's date, time zone and daylight-saving flag inside a tab group.
 * onCreate asks the camera for its time settings and holds a progress dialog until the reply
 * arrives through receiveIOCtrlData, which reposts each camera reply to the handler. The handler
 * decodes the reply and dismisses the dialog, whose listener builds the views. A ticker thread
 * then refreshes the shared time fields once a second for on-screen display. Toggling daylight
 * correction or picking a new zone through onRefresh sends those fields, the zone index and the
 * daylight flag back to the camera.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.ByteTranform;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as the IOTC listener for one camera and as a Task whose onRefresh takes a time-zone choice.
 */
public class DateandTimeActivity extends Activity implements IRegisterIOTCListener, Task{
	private MyCamera mCamera;
	private String  mDevUID;
	
	protected static final String TAG = "DateandTimeActivity";
	/**
	 * These local codes share the handler with camera message types such as 1299 and 1301, so they
	 * must never equal a camera message type.
	 */
	protected static final int msg_ClockTick = 0x1234;
	protected static final int msg_SendTime = 0x1235;
	private DeviceInfo mDevice;

	private TextView mTxtData,mTxtTime;
	private MyListView mTimeZoneLV;
	private MyListView mDayLightLV;
	
	private ArrayList<Map<String, String>> timeZoneListData;	
	private String[] strTimeZone;
	/**
	 * Holds 1 when daylight correction is on and 0 when it is off; it is set from reply byte 7 and
	 * from the switch.
	 */
	private int mDayLightCorrection = 0;
	private Byte selectItem;
	
	/**
	 * Raw fields from the camera's time reply; dataTimeZone is used as an index into the time_zone
	 * string array.
	 */
	byte dataYear_L, dataYear_H, dataMonth, dataDate, dataHour, dataMin, dataTimeZone, dataDayLight;
	
	private Thread mThread;
	private String TimeZonID;
	private Calendar myCalendar;
	private Runnable timeRunnable;
	/**
	 * These time fields are written by the ticker thread and by onRefresh, and are read on the
	 * handler thread for display and sending.
	 */
	private int mYear;
	private int mMonth;
	private int mDate;
	private int mHour;
	private int mMinutest;
	private int mScond;
	/**
	 * Stays true until the first progress dialog is dismissed, so onResume does not build views
	 * before the camera's time settings have arrived.
	 */
	private boolean firstTime = true;
	
	private ProgressDialog connectCamDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timelistlayout);
		
		Util.addActivity(this);
		
		Bundle extras = getIntent().getExtras();
		// The uid picks both the camera and its DeviceInfo; mDevice is read right after, so the
		// uid must match an entry in DeviceList.
		mDevUID =  extras.getString("dev_uid");
		
		for(MyCamera tempCamera : CameraListActivity.CameraList){
			if(mDevUID.equalsIgnoreCase(tempCamera.getUID())){
				mCamera = tempCamera;
				// Registering here lets receiveIOCtrlData get this camera's replies; onDestroy
				// undoes it.
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		
		for(DeviceInfo deviceInfo : CameraListActivity.DeviceList){
			if(mDevUID.equalsIgnoreCase(deviceInfo.UID)){
				mDevice = deviceInfo;
				break;
			}
		}
		
		if(!mDevice.Online){
			showAlert(getText(R.string.dialog_reconnect_msg));
		}else if (mCamera != null){
			Log.d(TAG, "mCamera......."+mCamera.getName());
			// request the camera's current time settings
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1298,
					AVIOCTRLDEFs.SMsgAVIoctrlTimePageInfo.parseContent());
			// The dialog is shown on the parent tab activity, and its dismissal in the 1299 case
			// is what starts setupViewComponent.
			connectCamDialog = ProgressDialog.show(
            		getParent(),
            		"", 
            		getString(R.string.roading_camera_information));	
			connectCamDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					firstTime = false;
					setupViewComponent();
				}
			});
		}
		
	}
	
	/**
	 * Builds both lists and the clock from the camera's reply, and runs again on later resumes so
	 * a newly chosen zone shows up.
	 */
	public void setupViewComponent() {
		strTimeZone = getResources().getStringArray(R.array.time_zone);
		// Cuts the chosen entry at the position of the first ")" in entry 0, then strips spaces
		// and brackets to get the ID for TimeZone.getTimeZone; dataTimeZone must lie inside the
		// array.
		TimeZonID = strTimeZone[dataTimeZone].substring(0, strTimeZone[0].indexOf(")")).replace(" ", "").replace("(", "").replace(")", "");
		Log.d(TAG, "==== TimeZonID ="+TimeZonID);
		//Time Zone
		mTimeZoneLV = (MyListView)findViewById(R.id.timeitem3_1);
		mTimeZoneLV.setAdapter(getSimpleAdapter());
		mTimeZoneLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// Before opening the zone picker, the frame activity is told to refresh with code
				// 47, and the picker is started as a child of the tab group.
				Util.getActivityByName("MainFrameworkActivity").onRefresh(47, null);
				TabGroupActivity parentActivity = (TabGroupActivity)getParent();
				Intent intent = new Intent();
				intent.setClass(DateandTimeActivity.this, TimeZoneSelectActivity.class);
				parentActivity.startChildActivity("TimeZoneSelectActivity", intent);	
			}			
		});
		// Each list is sized to its rows, so it can sit inside a scrolling layout.
		MyListView.setListViewHeightBasedOnChildren(mTimeZoneLV);
		
		//Day light Correction
		mDayLightLV = (MyListView)findViewById(R.id.timeitem3_2);
		ArrayList<Map<String, String>> dayLightData = getCheckData();
		final MySwitchAdapter switchAdapter = new MySwitchAdapter(this,dayLightData);		
		mDayLightLV.setAdapter(switchAdapter);
		mDayLightLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// The switch is toggled by hand from the row's holder, and its state is stored in
				// the adapter's shared map so that notifyDataSetChanged redraws it correctly.
				MySwitchAdapter.ViewSwitchHolder holder = (MySwitchAdapter.ViewSwitchHolder) view.getTag();
				holder.mSwitch.toggle();		
				MySwitchAdapter.getIsSelected().put(position, holder.mSwitch.isChecked());
				Log.d(TAG, " checked:"+holder.mSwitch.isChecked());
				switch(position){
					case 0:
					{
						if(holder.mSwitch.isChecked())	mDayLightCorrection = 1;
						else mDayLightCorrection = 0;
						
						// Sends the ticker's latest time, the current zone index and the new flag
						// together; the year goes out as low byte then high byte.
						mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1300,
								AVIOCTRLDEFs.SMsgAVIoctrlSendTimePageData.parseContent(
										int0(mYear),int1(mYear),int0(mMonth),int0(mDate),
										int0(mHour),int0(mMinutest),dataTimeZone,int0(mDayLightCorrection)));
						
						break;
					}
				}
				switchAdapter.notifyDataSetChanged();
			}		
		});
		MyListView.setListViewHeightBasedOnChildren(mDayLightLV);
		
		mTxtData = (TextView)findViewById(R.id.txtDate);
		mTxtTime = (TextView)findViewById(R.id.txtTime);
		timeRunnable = new Runnable() {
			public void run() {
				try {
					// The calendar is re-read from the system clock on every pass, so the carry
					// logic in msg_ClockTick seldom fires. The thread ends when it is interrupted,
					// either during the sleep (through the catch) or at the check after sending.
					while (true) {
						Log.d(TAG, "===== Thread :" + Thread.currentThread());	
						
						TimeZone timezone = TimeZone.getTimeZone(TimeZonID);					
						long Time = System.currentTimeMillis();
						myCalendar = Calendar.getInstance();
						myCalendar.setTimeInMillis(Time);
						myCalendar.setTimeZone(timezone);	
						
						mYear = myCalendar.get(Calendar.YEAR);
						// Calendar months count from 0, so adding 1 gives 1 to 12, the range the
						// carry checks and the camera message use.
						mMonth = myCalendar.get(Calendar.MONTH) + 1;
						mDate = myCalendar.get(Calendar.DATE);
						mHour = myCalendar.get(Calendar.HOUR_OF_DAY);
						mMinutest = myCalendar.get(Calendar.MINUTE);
						mScond = myCalendar.get(Calendar.SECOND);					
						
						Thread.sleep(1000);
						
						Message msg = new Message();
						msg.what = msg_ClockTick;

						handler.sendMessage(msg);
						
						if (Thread.interrupted()) break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Any earlier ticker is interrupted before a new one starts, so only one thread keeps
		// writing the time fields.
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
			mThread = new Thread(timeRunnable);
			mThread.start();
		} else {
			mThread = new Thread(timeRunnable);
			mThread.start();
		}
	}
			
	/**
	 * Created on the activity's thread, so every case below runs there, both clock ticks and
	 * camera replies.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			
			Bundle data = msg.getData();
			// Clock messages carry no bundle, so result is null for them; it is read only in the
			// camera reply cases.
			byte[] result = data.getByteArray("data");
			String strYear, strMonth, strDate, strHour, strMinute, strSecond;
			
			switch (msg.what) {
				case 1299:
				{
					// Reply layout: year low and high bytes, month, date, hour, minute, zone
					// index, then the daylight flag.
					dataYear_L = result[0];
					dataYear_H = result[1];
					dataMonth  = result[2];
					dataDate   = result[3];
					dataHour   = result[4];
					dataMin    = result[5];
					dataTimeZone = result[6];
					dataDayLight = result[7];					
					mDayLightCorrection = new Byte(dataDayLight).intValue();
					
					Log.d(TAG, "Year_L ="+dataYear_L);
					Log.d(TAG, "Year_H ="+dataYear_H);
					Log.d(TAG, "Month ="+dataMonth);
					Log.d(TAG, "Date ="+dataDate);
					Log.d(TAG, "Hour ="+dataHour);
					Log.d(TAG, "Min ="+dataMin);
					Log.d(TAG, "TimeZone ="+dataTimeZone);
					Log.d(TAG, "DayLight = "+dataDayLight);
					// Dismissing here fires the dialog's listener, which clears firstTime and
					// builds the views with the zone and flag just read.
					connectCamDialog.dismiss();
					break;		
				}
				case 1301:
				{
					// Reads the camera's status for a set-time request as an int from the start of
					// the reply; it is only logged.
					int status = ByteTranform.byteAryToInt(result, 0);
					Log.d(TAG, "status ="+status);
					break;
				}
				case msg_ClockTick:
				{
					// A month of 13 carries into the next year and resets to January.
					if(mMonth == 13) {
						mYear += 1;
						mMonth = 1;
					}				
					if (mMonth == 2){
						// February ends on the 29th in years divisible by 4 and on the 28th
						// otherwise, so the date after it becomes the 1st of March.
						if (mYear % 4 == 0 && mDate == 30) {//閏年
							mMonth += 1;
							mDate = 1;
						} else if (mYear % 4 != 0 && mDate == 29) {
							mMonth += 1;
							mDate = 1;
						}
					} else if (mMonth == 1 || mMonth == 3 || mMonth == 5 || mMonth == 7 || mMonth == 8 || mMonth == 10 || mMonth == 12) {
						if (mDate == 32) {
							mMonth += 1;
							mDate = 1;
						}
					} else if (mMonth == 4 || mMonth == 6 || mMonth == 9 ||  mMonth == 11) {
						if (mDate == 31) {
							mMonth += 1;
							mDate = 1;
						}
					}
					
					// April and June end with the 30th, so this rolls a 31st over to the first of
					// the next month. February is carried above.
					if (mMonth <= 7 && mMonth % 2 == 0) {
						if (mDate == 31) {
							mMonth += 1;
							mDate = 1;
						}
					}
					if (mHour == 24) {
						mDate += 1;
						mHour = 0;
					}
					if (mMinutest == 60){
						mHour += 1;
						mMinutest = 0;
					}
					if (mScond == 60){
						mMinutest += 1;
						mScond = 0;
					}
					// Each value is padded to two digits below 10, so a month of 3 shows as "03";
					// the year is shown as is.
					strYear = new Integer(mYear).toString();
					strMonth = new Integer(mMonth).toString();
					strDate = new Integer(mDate).toString();
					strHour = new Integer(mHour).toString();
					strMinute = new Integer(mMinutest).toString();
					strSecond = new Integer(mScond).toString();

					if (mMonth < 10) {
						strMonth = "0" + strMonth;
					}
					if (mDate < 10) {
						strDate = "0" + strDate;
					}
					if (mHour < 10) {
						strHour = "0" + strHour;
					}
					if (mMinutest < 10) {
						strMinute = "0" + strMinute;
					}
					if (mScond < 10) {
						strSecond = "0" + strSecond;
					}
					mTxtData.setText(strYear + "/" + strMonth + "/" + strDate);
					mTxtTime.setText(strHour + ":" + strMinute + ":" + strSecond);
					break;
				}
				// This case runs the same carries as msg_ClockTick, then sends the result to the camera
				// as the new time in the newly chosen zone, along with its index and the current
				// daylight flag.
				case msg_SendTime:
				{
					if(mMonth == 13) {
						mYear += 1;
						mMonth = 1;
					}				
					if (mMonth == 2){
						if (mYear % 4 == 0 && mDate == 30) {//閏年
							mMonth += 1;
							mDate = 1;
						} else if (mYear % 4 != 0 && mDate == 29) {
							mMonth += 1;
							mDate = 1;
						}
					} else if (mMonth == 1 || mMonth == 3 || mMonth == 5 || mMonth == 7 || mMonth == 8 || mMonth == 10 || mMonth == 12) {
						if (mDate == 32) {
							mMonth += 1;
							mDate = 1;
						}
					} else if (mMonth == 4 || mMonth == 6 || mMonth == 9 ||  mMonth == 11) {
						if (mDate == 31) {
							mMonth += 1;
							mDate = 1;
						}
					}
					
					if (mMonth <= 7 && mMonth % 2 == 0) {
						if (mDate == 31) {
							mMonth += 1;
							mDate = 1;
						}
					}
					if (mHour == 24) {
						mDate += 1;
						mHour = 0;
					}
					if (mMinutest == 60){
						mHour += 1;
						mMinutest = 0;
					}
					if (mScond == 60){
						mMinutest += 1;
						mScond = 0;
					}
					Log.d(TAG, "==== mYear     "+mYear);
					Log.d(TAG, "==== mMonth    "+mMonth);
					Log.d(TAG, "==== mDate     "+mDate);
					Log.d(TAG, "==== mHour     "+mHour);
					Log.d(TAG, "==== mMinutest "+mMinutest);
					Log.d(TAG, "==== mScond    "+mScond);
					// Same set-time message as the daylight toggle, built from the time onRefresh
					// just read in the new zone.
					mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1300,
							AVIOCTRLDEFs.SMsgAVIoctrlSendTimePageData.parseContent(
									int0(mYear),int1(mYear),int0(mMonth),int0(mDate),
									int0(mHour),int0(mMinutest),dataTimeZone,int0(mDayLightCorrection)));
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// On the first resume the camera reply is still awaited, so the views are built only on
		// later resumes, for example after the zone picker returns.
		if(!firstTime) setupViewComponent();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.date_time));
		// Sets the frame's title to the date and time label, then sends refresh code 5.
		Util.getActivityByName("MainFrameworkActivity").onRefresh(33, map);
		Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);
	}

	/**
	 * Builds a one-row list that shows only the current zone's text; tapping it opens the picker.
	 */
	private SimpleAdapter getSimpleAdapter() {		
		timeZoneListData = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", strTimeZone[dataTimeZone]);
		timeZoneListData.add(map);
		return new SimpleAdapter(this,timeZoneListData,R.layout.list_item,new String[] { "text" },new int[] {R.id.tv_list_item });
	}
	
	private ArrayList<Map<String, String>> getCheckData(){
		ArrayList<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", getString(R.string.t_daylight_correction));
		map.put("content", "false");
		// Only a flag of exactly 1 shows the switch as on; 0 and any other value leave it off.
		if(mDayLightCorrection == 1) map.put("content", "true");
		mylist.add(map);
		return mylist;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG, "onDestroy..." );
		// Interrupting stops the ticker loop, either in its sleep or at its check after posting.
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;			
		}			
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
	}	
	
	@Override
	public void receiveFrameNull() {/* do nothing */}

	@Override
	public void receiveFrameData(Camera camera,int sessionChannel, Bitmap bmp, int intAudioIndex) {/* do nothing */}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int liveViewCnt, int frameCount, int incompleteFrameCount) {/* do nothing */}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {/* do nothing */}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {/* do nothing */}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		// Replies from other cameras are ignored; the message type becomes msg.what, so the
		// handler switches on the camera's message code.
		if(mCamera == camera){
			Bundle bd = new Bundle();
			bd.putInt("sessionChannel", sessionChannel);
			bd.putByteArray("data", data);
	
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Used when the device is offline; confirming disconnects the camera, tells the list
	 * activities with the uid, and goes back two steps in the tab group.
	 */
	public void showAlert(CharSequence msg) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getParent());
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(msg);
		dlgBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mCamera != null) {
					mCamera.disconnect();
				}
				
				Util.getActivityByName("MainFrameworkActivity").onRefresh(5, null);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("dev_uid", mDevUID);
				Util.getActivityByName("CameraListActivity").onRefresh(16, map);
				Util.getActivityByName("SettingListActivity").onRefresh(16, map);
				
				TabGroupActivity parentActivity = (TabGroupActivity)getParent();
				parentActivity.goBack();
				parentActivity.goBack();
			}
		}).show();
	}
	
	/**
	 * Each helper shifts right and keeps the low 8 bits; for x = 300, int0 gives 44 and int1 gives
	 * 1, since 300 = 1 * 256 + 44.
	 */
	private static byte int3(int x) {
		return (byte) (x >> 24);
	}

	private static byte int2(int x) {
		return (byte) (x >> 16);
	}

	private static byte int1(int x) {
		return (byte) (x >> 8);
	}

	private static byte int0(int x) {
		return (byte) (x >> 0);
	}

	@Override
	public void onRefresh(int type, HashMap<String, Object> map) {				
		switch (type) {
			case 1:
			{
				// The chosen index arrives as text and is parsed as a decimal Byte, so a value
				// outside -128 to 127 makes new Byte throw NumberFormatException.
				selectItem = new Byte(map.get("selectItem").toString());
				dataTimeZone = selectItem;	
				//取得timezone相對應的英文名子string
				TimeZonID = strTimeZone[dataTimeZone].substring(0, strTimeZone[0].indexOf(")")).replace(" ", "").replace("(", "").replace(")", "");
				if (mCamera != null) {	
					Log.d(TAG, " selectItem ="+selectItem);	
					
					// Reads the current time in the new zone right away, so the camera gets the
					// new local time without waiting for the next tick.
					TimeZone timezone = TimeZone.getTimeZone(TimeZonID);					
					long Time = System.currentTimeMillis();
					myCalendar = Calendar.getInstance();
					myCalendar.setTimeInMillis(Time);
					myCalendar.setTimeZone(timezone);
					
					mYear = myCalendar.get(Calendar.YEAR);
					mMonth = myCalendar.get(Calendar.MONTH) + 1;
					mDate = myCalendar.get(Calendar.DATE);
					mHour = myCalendar.get(Calendar.HOUR_OF_DAY);
					mMinutest = myCalendar.get(Calendar.MINUTE);
					mScond = myCalendar.get(Calendar.SECOND);
					// Sending msg_SendTime pushes the new zone's time to the camera on the handler
					// thread, in the same way as the daylight toggle.
					Message msg = new Message();
					msg.what = msg_SendTime;
					handler.sendMessage(msg);
				}
				break;
			}
		}
	}
}
