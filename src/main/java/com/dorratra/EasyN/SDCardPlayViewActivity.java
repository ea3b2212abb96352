package com.dorratra.EasyN;

import android.app.Activity;

public class SDCardPlayViewActivity extends Activity {
}
