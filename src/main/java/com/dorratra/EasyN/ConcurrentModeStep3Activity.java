/*
 * Shows a live camera snapshot as the third setup step inside a tab group. onResume starts a
 * background thread that keeps calling getSnapshot, which fetches a frame over HTTP and posts a
 * success or failure message to mHandler. On the UI thread, the handler either shows the frame or
 * counts consecutive failures. The shared bPolling flag and downloadThread reference decide when a
 * polling loop ends, and the Next button stops polling before opening the camera connect list
 * through the parent tab group.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ConcurrentModeStep3Activity extends Activity implements View.OnClickListener, Task {

	private final static String TAG = "ConcurrentModeStep3Activity";
	private TextView txtStep3;
	private TextView txtStepContent3;
	private Button btnNext3;
	private ImageView imgSnapShot;
	/**
	 * Volatile because the UI thread writes it and the polling thread reads it on every loop pass.
	 */
	private volatile boolean bPolling = true;
	private volatile Thread downloadThread;
	
	/**
	 * Set after the first reconnect prompt, so showMsgDialog shows the dialog at most once per
	 * activity instance.
	 */
	private boolean bIsIOException = false;
	/**
	 * Counts consecutive failed polls; any decoded image resets it to zero.
	 */
	private int disConnectCount = 0;
	
	protected static final int MESSAGE_EXCEPTION = 0;
	protected static final int MESSAGE_READ_IMAGE = 1;
	
	private long preTime = 0;


	/**
	 * Written by the polling thread and read by mHandler when MESSAGE_READ_IMAGE arrives, so the
	 * view shows whichever frame was decoded most recently.
	 */
	Bitmap bmp;

	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		/*Step 1: Add this activity to activity list*/
		Util.addActivity(this);
		/*Step 2: Initialize the UI view component*/
		setupViewComponent();
		
		/*Step 3: Notify the camera list activity*/
		Util.getActivityByName("CameraListActivity").onRefresh(5, null);
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		bPolling = true;
		downloadThread = new Thread(downloadRun);
		downloadThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		
		// The loop sees this only after its current fetch and 100 ms sleep finish, so a request
		// may still complete after the pause.
		bPolling = false;
		
	}

	// Polls the camera for snapshots until bPolling is cleared
	Runnable downloadRun=new Runnable() {
		@Override
		public void run() {
			// Polling runs only while the activity is in the foreground; onPause, the Next button,
			// a refresh with page 1 and the tenth consecutive failure all clear bPolling, and
			// onResume sets it again and starts a new thread, which ends the older one.
			while(bPolling && downloadThread == Thread.currentThread()){
			getSnapshot();
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			}
		}
	};
	
	public void setupViewComponent() {
		
		setContentView(R.layout.setting_step_snaphot);
		
		imgSnapShot = (ImageView)findViewById(R.id.imgSnapshot3);
		txtStep3 = (TextView)findViewById(R.id.txtStep3);
		txtStepContent3 = (TextView)findViewById(R.id.txtStepContent3);
		
		//Step 3 Title
		txtStep3.setText(getText(R.string.step_3));
		
		//Step 3 Content
		txtStepContent3.setText(getText(R.string.step_3_info));
		
		btnNext3 = (Button)findViewById(R.id.btnNext3);
		btnNext3.setOnClickListener(this);
		
	}
	
	
	@Override
	public void onClick(View v) {
		
		// Debounce: the first click is always accepted. With preTime 1000, a click at 1300 (300 <
		// 500) is dropped without moving preTime, while one at 1600 passes and sets preTime to
		// 1600.
		if(preTime == 0){
			preTime = System.currentTimeMillis();
		}else{
			if(System.currentTimeMillis() - preTime < 500){
				return;
			}
			preTime = System.currentTimeMillis();
		}
		
		switch(v.getId()) {
			case R.id.btnNext3:
				bPolling = false;
				
				// This activity runs as a child of a TabGroupActivity, so navigation goes through
				// the parent rather than startActivity.
				TabGroupActivity parentActivity = (TabGroupActivity) getParent();
				Intent intent = new Intent();
				intent.setClass(ConcurrentModeStep3Activity.this, CameraConnectListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("stepLaunch", true);
				intent.putExtras(bundle);
				
				parentActivity.startChildActivity("CameraConnectListActivity_1_5", intent);	
				break;
		}
	}

	public void getSnapshot(){
		Log.d(TAG, "getSnapshot().....");
		
		int len;
		byte[] buf = new byte[1024];
		InputStream is;
		ByteArrayOutputStream outputStream;
		String cmdGetSnapshot = "http://" + ConcurrentMode.cameraAddress() + "/?action=tutk_snapshot";
		URL url;
		HttpURLConnection ucon = null;
		
		try{
			url = new URL (cmdGetSnapshot);
			ucon = (HttpURLConnection)url.openConnection();
			// With both timeouts set, an unreachable camera ends in an IOException instead of
			// blocking the loop indefinitely.
			ucon.setConnectTimeout(5000);
			ucon.setReadTimeout(5000);
			ucon.connect();
			is = ucon.getInputStream();
			outputStream = new ByteArrayOutputStream();

			// Buffers the whole response in memory, 1024 bytes per read, until the stream ends.
			while ((len = is.read(buf)) != -1){			    	   
			    outputStream.write(buf, 0, len);
			}
				   
			byte[] dataBuf = outputStream.toByteArray();
			
			Log.d(TAG, "dataBuf.size() =" + dataBuf.length);
			// decodeByteArray returns null when the bytes are not an image; that counts as a failure.
			bmp = BitmapFactory.decodeByteArray(dataBuf, 0, dataBuf.length);
			mHandler.sendMessage(mHandler.obtainMessage(bmp == null ? MESSAGE_EXCEPTION : MESSAGE_READ_IMAGE));
			
			outputStream.close();
			is.close();
			ucon.disconnect();
			
			
			
		}catch(MalformedURLException e){ 
			e.printStackTrace();
		}catch(IOException e){
			Log.d(TAG, e.toString());
			// Only I/O failures and answers that are no image count toward the reconnect prompt;
			// other exceptions are logged and polling simply continues.
			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_EXCEPTION));
		}catch(Exception e) { 
				Log.d(TAG, e.toString());
		}finally{
			if(ucon != null)
				ucon.disconnect();
		}
			
	}
	
	public void showMsgDialog(){
		if(bIsIOException == false){
			showAlert(getText(R.string.step_3_reconnect_msg), getText(R.string.step_3_reconnect_cam));
		}
		
		bIsIOException = true;
	}
	
	public void showAlert(final CharSequence message, CharSequence btnTitle){
		
		// Uses the parent tab group as the dialog context, as the positive button does for
		// navigation.
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getParent());
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(message);

			dlgBuilder.setPositiveButton(btnTitle, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				TabGroupActivity parentActivity = (TabGroupActivity) getParent();
				parentActivity.goBack();
				parentActivity.goBack();
			}
			}).show();
		
	}

	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views that the polling thread must not.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MESSAGE_EXCEPTION: 
			{
				disConnectCount++;
				
				// For example, a camera missing for ten polls in a row shows the prompt once and
				// ends this polling loop; a later onResume starts polling again.
				if(disConnectCount >= 10)
				{
					showMsgDialog();
					
					bPolling = false;
				}
				
				break;
			}	
			
			case MESSAGE_READ_IMAGE: 
			{
				disConnectCount = 0;
				
				imgSnapShot.setImageBitmap(bmp);

				break;
			}
			}
		}
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG, "onDestroy....");
	}
	
	@Override
	public void onRefresh(int page, HashMap<String, Object> map) {
		
		// Only page 1 has an effect, stopping polling; other page values are ignored.
		switch (page) {
		case 1:
			bPolling = false;
			Log.d(TAG,"111");

			break;
		}
	}

}
