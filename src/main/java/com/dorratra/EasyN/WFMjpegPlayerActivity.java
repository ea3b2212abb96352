package com.dorratra.EasyN;

import android.app.Activity;

public class WFMjpegPlayerActivity extends Activity {
}
