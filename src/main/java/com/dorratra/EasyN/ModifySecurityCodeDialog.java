/*
 * Builds an alert dialog whose body is the modify_security_code layout, inflated with no parent,
 * and whose title is the given text.
 */
package com.dorratra.EasyN;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ModifySecurityCodeDialog extends AlertDialog
{
      protected ModifySecurityCodeDialog(Context context, String text)
      {
            super(context);
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.modify_security_code, null);
            setView(layout);
            setTitle(text);
      }
}
