/*
 * WPS step that searches the local network for cameras after Next is tapped. The click resets the
 * counters and calls showRouterModeDialog, which starts a timer firing almost at once and then
 * every 10 s, and shows a spinner that cannot be cancelled. Each timer pass calls searchLan, which
 * refills listUid and dismisses the spinner once any camera answers. The dismiss listener stops
 * the timer and, if at least one UID was found, pushes SelectUidActivity with the list. With no
 * camera found once connectTime reaches 30, the handler shows a failure alert whose OK pops three
 * screens.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class WPSModeStep3Activity extends Activity implements OnClickListener{
	private static final String TAG="WPSModeStep3Activity";
	private TextView txtStep;
	private TextView txtStepContent;
	int SettingStep;
	int btnIndex;
	private Button btnNext;
	
	private ProgressDialog dialog =null;
  
	String strUid;
	/**
	 * Cleared and refilled only when a search returns at least one response; this is the list
	 * handed to SelectUidActivity.
	 */
	private ArrayList<String> listUid = new ArrayList<String>();
	/**
	 * Counts 5 per timer pass, not real seconds. Passes at 0, 10, …, 50 s with no camera take it
	 * from 0 to 30, so the pass at about 60 s sends the alert.
	 */
	int connectTime;
	
	int intUidCount = 0;
	private long preTime = 0;
	protected static final int MESSAGE_SHOW_ALERT = 1;
	/**< The private timer of connecting camera. */
	private Timer mConnectCamTimer;  
	/**
	 * Set true by the click and false by the dismiss listener; timer passes do nothing while it is
	 * false.
	 */
	boolean bisConnectedTimeRun = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViewComponent();
	}
	
	public void setupViewComponent(){
		this.setContentView(R.layout.setting_step);
		txtStep = (TextView)findViewById(R.id.txtStep);
		txtStepContent = (TextView)findViewById(R.id.txtStepContent);
		txtStep.setText(getText(R.string.step_4)); 
		txtStepContent.setText(getText(R.string.step_4wps_info));  
		btnNext = (Button)findViewById(R.id.btnNext1);
		btnNext.setOnClickListener(this); 
	}
	
	public int searchLan()
	{ 
	    st_LanSearchInfo[] arrResp = Camera.SearchLAN();   
	    btnNext.setEnabled(true);
	    if(arrResp != null){
	        if(arrResp.length > 0)
	        { 
	            if(dialog != null){
	            	dialog.dismiss();
	            	dialog = null;
	            }
	            int counter = 0;
	            listUid.clear();
	            st_LanSearchInfo resp;
	            for(int i = 0, size = arrResp.length; i < size; i++)
	            { 
	            	resp = arrResp[i];
	            	// String.trim drops every character up to U+0020, so NUL padding is stripped
	            	// along with spaces.
	            	String uid = new String(resp.UID).trim();
	            	listUid.add(uid);
	                counter++;
	            }
	            return arrResp.length;
	        }
	    }
	    // A null result or an empty array both return 0, which callers treat as no camera found.
	    return 0;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onClick(View v) {
		
		if(preTime == 0)
			preTime =  System.currentTimeMillis();
		else if(System.currentTimeMillis() - preTime < 500)
			return;
		else
			preTime =  System.currentTimeMillis();

		
		// The counters are reset before each new search so an earlier run's total cannot trigger
		// the alert at once.
		connectTime = 0;
		bisConnectedTimeRun = true;
		intUidCount = 0;
		showRouterModeDialog();
	}
	public void showAlert(CharSequence message, CharSequence btnTitle) {
		// Built on the parent's context because this activity runs as a child inside a tab group.
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(
		WPSModeStep3Activity.this.getParent());
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dlgBuilder.setMessage(message);
		dlgBuilder.setPositiveButton(btnTitle,
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			TabGroupActivity parentActivity = (TabGroupActivity) getParent();
			parentActivity.goBack();
			parentActivity.goBack();
			parentActivity.goBack();
		}
		}).show();
	}
	/**
	 * Created with the activity, so it runs on the main thread; the timer thread sends messages
	 * here to show the alert.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			case MESSAGE_SHOW_ALERT: 
				if(dialog != null){
	            	dialog.dismiss();
	            	dialog = null;
	            }
				showAlert(getText(R.string.dialog_wps_fail), getText(R.string.ok));
				break;

			default:
				break;
			}
		}
	};
	public void showRouterModeDialog()
	{
		mConnectCamTimer = new Timer();  
		// A 1 ms delay makes the first search start almost immediately; after that a pass runs
		// every 10 000 ms.
		mConnectCamTimer.schedule(new ConnectTimerTask(), 1, 10000);
		
		dialog = new ProgressDialog(this.getParent());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(this.getText(R.string.dialog_searchcam_router));
		// the cancel button only dismisses the dialog
		dialog.setButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Runs however the spinner closes, whether by cancel, by a search that found cameras, or
		// by the failure path, and stops the timer in each case.
		dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				bisConnectedTimeRun = false;
				mConnectCamTimer.cancel();
				mConnectCamTimer = null;
 
				// Holds the result of the last searchLan call, so a found camera leads on to UID
				// selection.
				if(intUidCount >= 1)
				{
					TabGroupActivity parentActivity = (TabGroupActivity) getParent();
					Intent intent = new Intent();
					Bundle bundle=new Bundle();
					bundle.putStringArrayList("uidlist", listUid);
					intent.putExtras(bundle);
					intent.setClass(WPSModeStep3Activity.this, SelectUidActivity.class);
					parentActivity.startChildActivity("SelectUidActivity_2-4", intent);
				}
			}
		});
		// The back key cannot close the spinner; only the cancel button or a search result closes
		// it.
		dialog.setCancelable(false);
		dialog.show();
	}
	private Runnable connectRunnable = new Runnable(){
		public void run() {   
			if(bisConnectedTimeRun){
				if(connectTime >= 20){
					if(dialog != null){
		            	dialog.dismiss();
		            	dialog = null;
		            }
					showAlert(getText(R.string.dialog_wps_fail), getText(R.string.ok));
				}else {
					if(bisConnectedTimeRun){
						Log.d(TAG, "connectTime =" + connectTime);
						intUidCount = searchLan();
						if(intUidCount < 1){
							connectTime += 5;
					    	mHandler.postDelayed(connectRunnable, 5*1000);
						} 
					}
				} 
			} 
		}
	};
	//新建管理线程时间类
	private class ConnectTimerTask extends TimerTask {
		public void run() {
			Log.d(TAG, "test");
			if(bisConnectedTimeRun)
			{
				intUidCount = searchLan();
				Log.d(TAG, "intUid:"+String.valueOf(intUidCount));
				// At 30 with no camera found the fail alert is sent on every pass until the dialog
				// is dismissed.
				if(intUidCount < 1 && connectTime >= 30){
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SHOW_ALERT));
					
				}else{
					// Also runs when cameras were found, so the counter keeps rising until the
					// dismiss listener clears the flag.
					connectTime+=5;
				}
			}
		}
	}
	private class SearchResult
	{
		public String UID;
		
		public SearchResult(String uid)
		{
			UID = uid;
		}
	}
}
