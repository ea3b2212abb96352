package com.dorratra.EasyN;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.Util;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shows the video of one connected camera, found in CameraListActivity.CameraList by the
 * "dev_uuid" extra. The header's photo button (step 2) saves the current frame to the camera's
 * folder, and the voice menu (steps 3, 4, 5) turns the camera's audio to listen, off or talk.
 * Step 1, sent when another tab opens, stops video and audio. Other screens keep this instance
 * registered after it is stopped or destroyed, so a later step does nothing.
 */
public class LiveViewActivity extends Activity implements Task, IRegisterIOTCListener {
	private static final String TAG = "LiveViewActivity";

	private MyCamera mCamera;
	private int intCameraIndex;
	private int intChannel;
	private String strNickName;
	private ImageView monitor;
	private Bitmap mFrame;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance for the numbered steps of onRefresh.
		Util.addActivity(this);

		Bundle extras = getIntent().getExtras();
		String strUUID = extras.getString("dev_uuid");
		strNickName = extras.getString("dev_nickname");
		intChannel = extras.getInt("camera_channel");
		// No break: the last match wins, but each UUID belongs to one instance. Without a match
		// mCamera stays null, nothing starts and every step is ignored.
		for (int i = 0; i < CameraListActivity.CameraList.size(); i++) {
			if (CameraListActivity.CameraList.get(i).getUUID().equals(strUUID)) {
				intCameraIndex = i;
				mCamera = CameraListActivity.CameraList.get(i);
			}
		}

		// Before the listener is registered, so monitor exists when the first frame arrives.
		setLayout(getResources().getConfiguration().orientation);
		if (mCamera != null) {
			mCamera.registerIOTCListener(this);
			mCamera.startShow(intChannel);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", strNickName);
		main(30, map);
		main(17, null);
		// the voice menu offers talk only for the models that have it
		map = new HashMap<String, Object>();
		// Sent as a String, not an int.
		map.put("intModuleIndex", String.valueOf(intCameraIndex));
		main(37, map);
		// the phone may turn; CameraListActivity locks portrait again when it resumes
		main(35, null);
	}

	@Override
	protected void onDestroy() {
		// Before super, while the camera is still held.
		stopLive();
		super.onDestroy();
	}

	// Declared in the manifest, so a turn of the phone lands here: landscape shows the video alone.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setLayout(newConfig.orientation);
	}

	private void setLayout(int orientation) {
		boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
		// setContentView replaces every view, so monitor is found again and the last frame is
		// shown at once.
		setContentView(landscape ? R.layout.live_view_landscape : R.layout.live_view_portrait);
		monitor = (ImageView) findViewById(R.id.monitorLayout);
		if (mFrame != null)
			monitor.setImageBitmap(mFrame);
		// Step 20 for landscape, 19 for portrait.
		main(landscape ? 20 : 19, null);
	}

	private void main(int step, HashMap<String, Object> data) {
		Util.getActivityByName("MainFrameworkActivity").onRefresh(step, data);
	}

	// ends video and audio; does nothing the second time
	private void stopLive() {
		if (mCamera == null)
			return;
		mCamera.unregisterIOTCListener(this);
		// Talk stops first, then listening, then the video.
		mCamera.stopSpeaking(intChannel);
		mCamera.stopListening(intChannel);
		mCamera.stopShow(intChannel);
		// Makes later steps and a second stopLive return early.
		mCamera = null;
	}

	@Override
	public void onRefresh(int step, HashMap<String, Object> data) {
		Log.d(TAG, "onRefresh:" + step);
		if (mCamera == null)
			return;
		switch (step) {
			case 1:
				stopLive();
				break;
			case 2:
				snapshot();
				break;
			// Listen only: talk ends first.
			case 3:
				mCamera.stopSpeaking(intChannel);
				mCamera.startListening(intChannel);
				main(22, null);
				break;
			// Both directions off.
			case 4:
				mCamera.stopSpeaking(intChannel);
				mCamera.stopListening(intChannel);
				main(21, null);
				break;
			// Talk also starts listening.
			case 5:
				mCamera.startListening(intChannel);
				mCamera.startSpeaking(intChannel);
				main(23, null);
				break;
		}
	}

	// saves the frame on screen as IMG_<time>.jpg in the camera's folder, where the play list finds it
	private void snapshot() {
		boolean saved = false;
		if (mFrame != null) {
			File folder = new File(CameraListActivity.strPath + strNickName);
			folder.mkdirs();
			// Locale.US keeps ASCII digits. Two snapshots in the same second share a name, and the
			// later replaces the earlier.
			String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
			try {
				FileOutputStream out = new FileOutputStream(new File(folder, name));
				try {
					// JPEG quality 90; saved stays false if compress fails.
					saved = mFrame.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(this, saved ? R.string.tips_snapshot_ok : R.string.tips_snapshot_failed,
				Toast.LENGTH_SHORT).show();
	}

	// called on the camera's thread
	@Override
	public void receiveFrameData(final Camera camera, int avChannel, final Bitmap bmp, int index) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked on the main thread, so frames queued before stopLive set mCamera to null
				// are dropped.
				if (camera != mCamera)
					return;
				mFrame = bmp;
				monitor.setImageBitmap(bmp);
			}
		});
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

	@Override
	public void receiveFrameNull() {
	}
}
