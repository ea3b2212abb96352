/*
 * Lists the files on a camera's SD card and opens the one the user taps. onCreate finds the camera
 * by UID in the shared CameraList, registers this activity as its IOTC listener and asks for the
 * list in pages; receiveIOCtrlData forwards each reply to the handler, which appends the list
 * bytes to a local log file until a short page arrives. handleSDData then parses that file into
 * listFileName, which the adapter shows. Tapping a video sends a play request whose reply opens a
 * playback child activity, and tapping an image opens a photo viewer. The listener is dropped
 * while a child activity runs and is registered again in onResume through bCanRegisterFlag.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratra.utils.ByteTranform;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SDCardListActivity extends Activity implements IRegisterIOTCListener{
	/**
	 * Message code for the two-minute loading timeout; it sits apart from the camera reply types
	 * the handler also switches on.
	 */
	private static final int HANDLE_DIALOG_DISMISS = 90;
	private static final String TAG = "SDCardListActivity";
	private MyCamera mCamera;
	private String mDevUID;
	protected String strFileName;
	private DeviceListAdapter adapter;
	private ListView listView;
	private ProgressDialog connectCamDialog = null; 
	/**
	 * Row of the video whose play request is pending, read back when the play reply arrives.
	 */
	private int intPosition = 0;
	/**
	 * Click lock: set while a play request or child activity is pending, cleared on a failed
	 * reply, an unknown file type or onResume.
	 */
	private boolean bCanClick = false;
	private boolean bCanRegisterFlag = false;
	/**
	 * Set by the dialog's cancel button so that list pages arriving afterwards are ignored.
	 */
	private boolean mIsReturnClick = false;
	
	/**
	 * Filled only by handleSDData, and read by the adapter and both click paths by row index.
	 */
	private ArrayList<String> listFileName;
	File file;
	private String filePath;
	/**
	 * Byte offset of the next list page; it grows by 1000 for each full page.
	 */
	private int offset;
	private int mTotalSize, mSendSize;
	/**
	 * Shared by onCreate, the handler and onDestroy; the handler closes it after the last page.
	 */
	FileOutputStream fos = null; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras();
		mDevUID = bundle.getString("dev_uid");
		// The list is buffered in log.txt on external storage when it is mounted, otherwise in the
		// app cache directory.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			filePath = Environment.getExternalStorageDirectory().getPath()+ "/log.txt";
		}
		else{
			filePath = getCacheDir()+"/log.txt";
		}
		file = new File(filePath);
		listFileName = new ArrayList<String>();
		offset = 0;
		if (file.exists()) {
			file.delete();
		}
		else{
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			// Opening the stream creates the file if needed and starts it empty, so pages from an
			// earlier visit never mix in.
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		// UIDs match case-insensitively; with no match mCamera stays null, no request is sent and
		// no layout is set.
		for (MyCamera tempCamera : CameraListActivity.CameraList) {
			if (mDevUID.equalsIgnoreCase(tempCamera.getUID())) {
				
				mCamera = tempCamera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		if (mCamera != null) {
			Log.d(TAG, "mCamera......." + mCamera.getName());
			// request the first page of the SD card file list
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1302, AVIOCTRLDEFs.SMsgAVIoctrlGetSDCListPageReq.parseContent(offset,2,""));
			
			// The dialog is built on the parent TabGroupActivity, since this activity runs as one
			// of its children.
			connectCamDialog = new ProgressDialog(getParent());
			connectCamDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			connectCamDialog.setMessage(getString(R.string.txtLoadingInfo));
			connectCamDialog.setButton(getText(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mIsReturnClick = true;
							TabGroupActivity parentActivity = (TabGroupActivity) getParent();
							parentActivity.goBack();
						}
					});
			connectCamDialog.setCancelable(false);
			connectCamDialog.show();
			// The timeout is 2*60*1000 = 120000 ms; when it fires after the list is complete, the
			// dialog is already null and nothing changes.
			Message msg = new Message();
			msg.what = HANDLE_DIALOG_DISMISS;
			handler.sendMessageDelayed(msg, 2*60*1000);
		}
		
	}

	private void setupView() {
		setContentView(R.layout.main);

		listView = (ListView) this.findViewById(R.id.lstCameraList);

		adapter = new DeviceListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listViewOnItemClickListener);
	}
	
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		
		super.onResume();
		// Unlocks clicks after returning from a child activity, whose launch left bCanClick true.
		bCanClick = false;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.play_sd_card_video));
		Util.getActivityByName("MainFrameworkActivity").onRefresh(33,map);
		Util.getActivityByName("MainFrameworkActivity").onRefresh(18,null);
		Util.getActivityByName("MainFrameworkActivity").onRefresh(19,null);
		Util.getActivityByName("MainFrameworkActivity").onRefresh(34,null);
		// Set only when a child activity was started, so the listener from onCreate is not
		// registered twice.
		if(bCanRegisterFlag){
			mCamera.registerIOTCListener(this);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		
		super.onDestroy();
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		try {
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		
		super.onStart();
	}

	

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart");
		
		super.onRestart();
	}

	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			if(!bCanClick){
				
				// Session modes other than 0 and 2 only show a warning, and the lock stays open.
				int intMode = mCamera.getSessionMode();
				if (intMode != 0 && intMode != 2) {
					new AlertDialog.Builder(SDCardListActivity.this.getParent())
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(SDCardListActivity.this.getText(R.string.tips_warning))
					.setMessage(SDCardListActivity.this.getText(R.string.txtRelayMessage))
					.setPositiveButton(SDCardListActivity.this.getText(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
				}
				else{
					bCanClick = true;
					strFileName = listFileName.get(position);
					
					// Any name with the "VID_" prefix and ".avi" suffix is taken here; the reply
					// comes back as message 1305 and is handled in the handler.
					if (strFileName.startsWith("VID_") && strFileName.endsWith(".avi")) 
					{
						intPosition = position;
						Log.i(TAG,"position = "+position);
						mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1304, AVIOCTRLDEFs.SMsgAVIoctrlPlayLocalFileReq.parseContent(0, 0,
								strFileName));
					}
					else if (strFileName.startsWith("VID_") && strFileName.endsWith("-1.avi")) {
						intPosition = position;
						mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1304, AVIOCTRLDEFs.SMsgAVIoctrlPlayLocalFileReq.parseContent(0, 0,
								strFileName));
					}
					else if (strFileName.startsWith("VID_") && strFileName.endsWith("-2.avi")) {
						intPosition = position;
						mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1304, AVIOCTRLDEFs.SMsgAVIoctrlPlayLocalFileReq.parseContent(0, 0,
								strFileName));
					}
					else if (strFileName.startsWith("IMG_") && strFileName.endsWith(".jpg")) {
						// Images open at once without a camera request, so the listener is handed
						// over here instead of in the reply.
						Bundle bundle = new Bundle();
						
						bundle.putString("dev_uid", mDevUID);
						bundle.putString("strFile", strFileName);
						
						// The listener is dropped while the child activity owns the camera, before
						// the child's first request; bCanRegisterFlag makes onResume register it
						// again on return.
						bCanRegisterFlag = true;
						mCamera.unregisterIOTCListener(SDCardListActivity.this);
						TabGroupActivity parentActivity = (TabGroupActivity)SDCardListActivity.this.getParent();
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(SDCardListActivity.this, SDPhotoViewActivity.class);
						parentActivity.startChildActivity("SDPhotoViewActivity", intent);
					}
					else {
						// Other names send nothing, so the lock is released again.
						bCanClick = false;
					}
				}
			}
		}
		
	};
	

	/**
	 * Runs on the main thread, so the dialog, the views and the file list are only changed there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// data is null for the timeout message, which does not read it.
			byte[] data = bundle.getByteArray("data");
			
			switch (msg.what) {
			case HANDLE_DIALOG_DISMISS:
				// Only the first of the timeout and the last page finds the dialog, because each
				// sets it to null.
				if (connectCamDialog != null) {
					connectCamDialog.dismiss();
					connectCamDialog = null;
					setContentView(R.layout.sd_no_content);
				}
				break;
			
			case 1303:
				Log.d(TAG, "=== AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETROUTERLIST_RESP");
				if (mIsReturnClick) {
					return;
				}
				// A page holds a 4-byte total size, a 4-byte sent size and then the list bytes, so
				// anything shorter than 8 bytes is dropped.
				if (data == null || data.length < 8) {
					return;
				}
				byte[] byteTotolSize = new byte[4];
				byte[] byteSendSize = new byte[4];
				byte[] byteListData = new byte[data.length - 8];
				System
						.arraycopy(data, 0, byteTotolSize, 0,
								4);
				System.arraycopy(data, 4, byteSendSize, 0, 4);
				System.arraycopy(data, 8, byteListData, 0, data.length - 8);
				mTotalSize = ByteTranform.byteAryToInt(byteTotolSize, 0);
				mSendSize = ByteTranform
						.byteAryToInt(byteSendSize, 0);
				
				if (mTotalSize == -1) // End flag
					return;

				// A sent size of exactly 1000 is accepted whatever the payload length; any other
				// value must fit within the payload.
				if (mSendSize < 0 || (mSendSize != 1000 && mSendSize > byteListData.length)) {
					Log.d(TAG, "invalid mSendSize :"+mSendSize);
					return;
				}

				// With 1000 the whole payload is written; otherwise only the first mSendSize
				// bytes, e.g. a 1008-byte reply with sent size 300 writes payload bytes 0 to 299.
				if (mSendSize == 1000) {
					ByteTranform.getString(byteListData);
					try {
						if (fos != null) {
							fos.write(byteListData);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else {
					byte[] byteData = new byte[mSendSize];
					System.arraycopy(data, 8, byteData, 0, mSendSize);
					ByteTranform.getString(byteData);
					try {
						if (fos != null) {
							fos.write(byteData);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				Log.d(TAG, "mTotalSize :"+mTotalSize);
				Log.d(TAG, "mSendSize :"+mSendSize);
				
				// A page with a sent size below 1000 ends the transfer; e.g. pages of 1000, 1000
				// and 412 bytes ask for offsets 1000 and 2000, then stop.
				if (mSendSize >= 1000) {
					Log.d(TAG, "===== ===== mSendSize >= 1000");
					// a full page was received, request the next one
					offset = offset + 1000;
					mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 1302, AVIOCTRLDEFs.SMsgAVIoctrlGetSDCListPageReq.parseContent(offset,2,""));
				} else {
					Log.d(TAG, "===== ===== over");
					if (connectCamDialog != null) {
						connectCamDialog.dismiss();
						connectCamDialog = null;
					}
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Parsing runs only after the stream is closed, so the whole list is on disk
					// when the file is read.
					handleSDData();
				}
				break;
			case 1305:
				String strFile = listFileName.get(intPosition);
				Log.d(TAG, "=== AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAYLOCALFILE_RESP");
				Log.d(TAG, strFile);
				byte[] byteReplyStatus = new byte[4];
				byte[] byteMaxIndex = new byte[4];
				
				// The reply needs 49 bytes: a 4-byte status at offset 0 and a 4-byte value at
				// offset 45, which is only logged.
				if (data == null || data.length < 49) {
					bCanClick = false;
					return;
				}
				
				System.arraycopy(data, 0, byteReplyStatus, 0, 4);
				System.arraycopy(data, 45, byteMaxIndex, 0, 4);
				
				mTotalSize = ByteTranform.byteAryToInt(byteReplyStatus, 0);
				int intMaxIndex = ByteTranform.byteAryToInt(byteMaxIndex, 0);
				
				Log.d(TAG, "mTotalSize: "+String.valueOf(mTotalSize));
				Log.d(TAG, "intMaxIndex: "+String.valueOf(intMaxIndex));
				// Status 0 lets playback go on; any other status shows a toast and unlocks clicks.
				if(mTotalSize == 0){
					
				}
				else{
					Toast.makeText(getParent(), "Can't play", Toast.LENGTH_SHORT).show();
					bCanClick = false;
					return;
				}
				Bundle extras = new Bundle();
				
				if (strFile.startsWith("VID_") && strFile.endsWith(".avi")) 
				{
					// Finds the camera's index in CameraList and uses it in DeviceList, so the two
					// lists must keep the same order.
					int counter=-1;
					for (MyCamera tempCamera : CameraListActivity.CameraList)
					{
						counter++;	
						if (mDevUID.equalsIgnoreCase(tempCamera.getUID()))
						{
							break;
						}
					}
					if (counter == -1)
					{
						return;
					}
					extras.putString("dev_uid", CameraListActivity.DeviceList.get(counter).UID);
					extras.putString("dev_uuid", CameraListActivity.DeviceList.get(counter).UUID);
					extras.putString("dev_nickname", CameraListActivity.DeviceList.get(counter).NickName);
					extras.putString("conn_status", CameraListActivity.DeviceList.get(counter).Status);
					extras.putString("view_acc", CameraListActivity.DeviceList.get(counter).View_Account);
					extras.putString("view_pwd", CameraListActivity.DeviceList.get(counter).View_Password);
					extras.putInt("camera_channel", CameraListActivity.DeviceList.get(counter).ChannelIndex);
					extras.putString("strFile", strFile);
					
					TabGroupActivity parentActivity = (TabGroupActivity)SDCardListActivity.this.getParent();
					Intent intent = new Intent();
					intent.putExtras(extras);
					intent.setClass(SDCardListActivity.this, SDCardPlayViewActivity.class);
					parentActivity.startChildActivity("SDCardPlayViewActivity", intent);
					// The listener is dropped after the child starts; onResume registers it again
					// when this activity returns.
					bCanRegisterFlag = true;
					mCamera.unregisterIOTCListener(SDCardListActivity.this);
				}
				break;
			
			}
			// Reached after each case that ends with break; a return skips it.
			super.handleMessage(msg);
		}
	};

	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp, int intAudioIndex) {
	}

	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate,
			int frameRate, int onlineNm, int LiveViewCnt, int frameCount, int incompleteFrameCount) {
	}

	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
			
	}

	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType,
			byte[] data) {
		// Replies for other cameras are ignored; the payload is copied into a Message so that
		// parsing and UI work run on the handler's thread.
		if(mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		
		}
	}

	public void receiveFrameNull() {
	}

	/**
	 * Reads listFileName directly, so notifications are not needed while the list is filled before
	 * setupView attaches the adapter.
	 */
	private class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DeviceListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return listFileName.size();
		}

		public Object getItem(int position) {
			return listFileName.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// New rows are inflated once and keep their TextView in a ViewHolder tag; recycled
			// rows reuse it.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.sd_device_list, null);

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(listFileName.get(position));
			return convertView;
		}

		public final class ViewHolder {
			public TextView title;
		
		}
	}
	/**
	 * Builds listFileName from the saved list, one entry per line, then shows either the list or
	 * the empty layout.
	 */
	private void handleSDData() {
		FileReader fr = null;
		try {
			fr = new FileReader(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			setContentView(R.layout.sd_no_content);
			return;
		}
        String line=null;
		// The try-with-resources closes the reader, and with it the FileReader, even when reading
		// fails partway.
		try (BufferedReader br = new BufferedReader(fr)) {
			while((line=br.readLine())!=null){

				// the file name is the last path part of the 7th non-empty column
				String[] splitString = line.split(" ");
				int counter = 0;
				StringBuffer strBuffer = new StringBuffer("");
				for(int i=0;i<splitString.length;i++){
					if(!splitString[i].equals("")){
						counter++;
						if(counter == 7){
							String[] sdFileSplit = splitString[i].split("/");
							strBuffer.append(sdFileSplit[sdFileSplit.length-1]);
						}
					}
					else{
						continue;
					}
				}
				String fileName = strBuffer.toString().trim();
				listFileName.add(fileName);
				Log.d("test", "fileName: "+ fileName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// With no lines the empty layout is shown; otherwise the list view is set up with the
		// collected names.
		if (listFileName.size() == 0) {
			setContentView(R.layout.sd_no_content);
		}else {
			setupView();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so this screen is left only through the dialog's cancel button
		// or the tab group.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
