package com.dorratra.EasyN;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.Util;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.HashMap;

/**
 * Plays a recording of the camera's SD card. SDCardListActivity opens it once the camera has
 * accepted the file (1304/1305); the camera then sends the file's pictures as video frames, shown
 * here until step 1 (another tab group opens) or Back closes the screen.
 */
public class SDCardPlayViewActivity extends Activity implements IRegisterIOTCListener, Task {

	private MyCamera mCamera;
	private int mSelectedChannel;
	private String strFile;
	private ImageView imgMonitor;
	private boolean bStopped = false;

	// frames come on the camera's thread and are shown on the main thread
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Frames queued before stopPlaying are dropped.
			if (!bStopped)
				imgMonitor.setImageBitmap((Bitmap) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sd_view_portrait);
		imgMonitor = (ImageView) findViewById(R.id.image_view);
		Util.addActivity(this);

		Bundle bundle = getIntent().getExtras();
		String devUID = bundle.getString("dev_uid");
		strFile = bundle.getString("strFile");
		mSelectedChannel = bundle.getInt("camera_channel");

		for (MyCamera tempCamera : CameraListActivity.CameraList) {
			// Matched by UID alone, the first camera wins. Without one mCamera stays null and
			// nothing is shown.
			if (devUID.equalsIgnoreCase(tempCamera.getUID())) {
				mCamera = tempCamera;
				mCamera.registerIOTCListener(this);
				mCamera.startShow(mSelectedChannel);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", strFile);
		// Step 33 shows the file name as the title.
		Util.getActivityByName("MainFrameworkActivity").onRefresh(33, map);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlaying();
	}

	// stops the frames once; later calls, also after onDestroy, do nothing
	private void stopPlaying() {
		if (bStopped)
			return;
		// Set first, so the handler drops any frame still queued.
		bStopped = true;
		if (mCamera != null) {
			mCamera.stopShow(mSelectedChannel);
			mCamera.unregisterIOTCListener(this);
		}
	}

	@Override
	public void onRefresh(int type, HashMap<String, Object> data) {
		// Step 1 is the only one handled.
		if (type == 1)
			stopPlaying();
	}

	@Override
	public void receiveFrameNull() {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, int intAudioIndex) {
		// Null bitmaps are not posted; the bitmap travels in msg.obj.
		if (mCamera == camera && bmp != null)
			handler.obtainMessage(0, bmp).sendToTarget();
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
			int onlineNm, int liveViewCnt, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
