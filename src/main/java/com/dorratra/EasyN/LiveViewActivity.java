package com.dorratra.EasyN;

import android.app.Activity;

public class LiveViewActivity extends Activity {
}
