/*
 * Second WPS setup screen. It shows the step 2 title and WPS instructions. Its single Next button,
 * after the same 500 ms debounce used by the other steps, pushes the Wi-Fi connect list into the
 * parent tab group. The extras mark a step launch that connects to a router and carry btnIndex 2.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class WPSModeStep2Activity extends Activity implements OnClickListener{
	private static final String TAG="WPSModeStep2Activity";
	private TextView txtStep;
	private TextView txtStepContent;
	int SettingStep;
	int btnIndex;
	private Button btnNext;
	private long preTime = 0;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViewComponent();
	}
	public void setupViewComponent(){
		// The step_2 title and the WPS text are loaded into the shared setting_step layout, whose
		// Next button has the id btnNext1.
		this.setContentView(R.layout.setting_step);
		txtStep = (TextView)findViewById(R.id.txtStep);
		txtStepContent = (TextView)findViewById(R.id.txtStepContent);
		txtStep.setText(getText(R.string.step_2)); 
		txtStepContent.setText(getText(R.string.step_2wps_info));  
		btnNext = (Button)findViewById(R.id.btnNext1);
		btnNext.setOnClickListener(this);
	}
	public void onClick(View v) {
	
		if(preTime == 0)
			preTime =  System.currentTimeMillis();
		else if(System.currentTimeMillis() - preTime < 500)
			return;
		else
			preTime =  System.currentTimeMillis();
		
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		Intent intent = new Intent();
		intent.setClass(this, WIFIConnectListActivity.class);
		// The extras are packed into a Bundle so the connect list receives all three values
		// together.
		Bundle b = new Bundle();
		b.putBoolean("stepLaunch", true);
		b.putBoolean("stepConnectRouter", true);
		b.putInt("btnIndex", 2);
		intent.putExtras(b);
		// "step2_2" names this child within the tab group.
		parentActivity.startChildActivity("step2_2", intent);
	}

}
