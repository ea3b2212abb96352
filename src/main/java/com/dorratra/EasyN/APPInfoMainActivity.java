package com.dorratra.EasyN;

import android.app.Activity;

public class APPInfoMainActivity extends Activity {
}
