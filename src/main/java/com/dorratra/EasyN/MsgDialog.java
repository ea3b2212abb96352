/*
 * Shows a message with a single button that closes the dialog. The text and button views are
 * looked up only in onCreate, so they are null until the dialog has been created.
 */
package com.dorratra.EasyN;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MsgDialog extends Dialog {

	
	Button btnDismiss;
	TextView txtMsg;
	protected MsgDialog(Context context) {
		super(context);
	}

	/**
	 * Call only after onCreate has run (for example, after show()); before that btnDismiss and
	 * txtMsg are still null.
	 */
	public void setMsg(String strtxt, String strbtn)
	{
				btnDismiss.setText(strbtn);
				txtMsg.setText(strtxt);
	}
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alertmsg_dialog);
        txtMsg = (TextView)findViewById(R.id.msg_dialog);
        btnDismiss = (Button)findViewById(R.id.dismis_dialog);
        btnDismiss.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                        dismiss();
                }
        });
	}
}
