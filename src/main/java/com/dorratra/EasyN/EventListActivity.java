package com.dorratra.EasyN;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A camera's events with their time and type, as the camera lists them. Opened from the camera
 * list's long-press menu as a child of its tab, or on its own from the event notification.
 */
public class EventListActivity extends Activity implements IRegisterIOTCListener {

	private MyCamera mCamera = null;
	private String mDevUID = null;
	private int mChannel = 0;

	private ArrayList<Map<String, String>> listData = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter = null;
	private TextView txtEmpty = null;

	// A reply holds the channel's number of events, the number in it, then 16 bytes per event:
	// the time (8), the channel and the type, as in 8191. More are asked for until all have come.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			// A reply too short to hold the two counts is dropped.
			if (msg.what != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP || data.length < 8)
				return;
			int total = Packet.byteArrayToInt_Little(data, 0);
			int count = Packet.byteArrayToInt_Little(data, 4);
			// Stops at the end of the data even if count claims more: a 40-byte reply gives (40 -
			// 8) / 16 = 2 events.
			for (int i = 0; i < count && 8 + 16 * (i + 1) <= data.length; i++)
				addEvent(data, 8 + 16 * i);
			// A reply with no events ends the asking even if fewer than total came. The next
			// request starts at the number already received.
			if (count > 0 && listData.size() < total)
				request(listData.size());
			else
				showEvents();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_list);

		Bundle bundle = getIntent().getExtras();
		mDevUID = bundle.getString("dev_uid");
		String devUUID = bundle.getString("dev_uuid");
		mChannel = bundle.getInt("camera_channel");

		// Both UID and UUID must match. Without a match mCamera stays null and the empty list is
		// shown.
		for (MyCamera camera : CameraListActivity.CameraList) {
			if (mDevUID.equalsIgnoreCase(camera.getUID())
					&& camera.getUUID().equalsIgnoreCase(devUUID)) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}

		ListView lstEventList = (ListView) findViewById(R.id.lstEventList);
		// Its text is set only in showEvents, so until then the layout's own text shows while
		// events load.
		txtEmpty = (TextView) findViewById(android.R.id.empty);
		lstEventList.setEmptyView(txtEmpty);
		adapter = new SimpleAdapter(this, listData, R.layout.event_view,
				new String[] { "type", "time" }, new int[] { R.id.txtEventType, R.id.txtEventTime });
		lstEventList.setAdapter(adapter);

		// a camera that is not connected cannot answer
		if (mCamera != null && mCamera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL))
			request(0);
		else
			showEvents();
	}

	private void request(int from) {
		// from is the index of the first event wanted, 0 for the first request.
		mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseContent(mChannel, from));
	}

	private void addEvent(byte[] data, int offset) {
		byte[] timeBytes = new byte[8];
		System.arraycopy(data, offset, timeBytes, 0, 8);
		AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(timeBytes);
		Map<String, String> map = new HashMap<String, String>();
		// The type is the int at bytes 12 to 15 of the event; the channel before it is not read.
		map.put("type", CameraListActivity.getDorratraEventType(this,
				Packet.byteArrayToInt_Little(data, offset + 12), false).trim());
		// Zero-padded fields, with a four-digit year, so the times line up in the list.
		map.put("time", String.format("%04d-%02d-%02d %02d:%02d:%02d", time.year, time.month,
				time.day, time.hour, time.minute, time.second));
		listData.add(map);
	}

	// shows the list, or the no-result tip, and tells the camera list its events were seen
	private void showEvents() {
		txtEmpty.setText(R.string.tips_search_event_no_result);
		adapter.notifyDataSetChanged();

		// Null when the camera list is not registered; then step 17 is not sent.
		Task cameraList = Util.getActivityByName("CameraListActivity");
		if (cameraList != null) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("dev_uid", mDevUID);
			cameraList.onRefresh(17, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// No replies go to this screen's handler after it is destroyed.
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
	}

	@Override
	public void receiveFrameNull() {}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp, int intAudioIndex) {}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int liveViewCnt, int frameCount, int incompleteFrameCount) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {}

	// called on the camera's thread: only this camera's replies go on to the handler
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		// Replies are handed to the main thread, where listData and the adapter are changed.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage(avIOCtrlMsgType);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
