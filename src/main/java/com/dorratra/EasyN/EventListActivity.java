package com.dorratra.EasyN;

import android.app.Activity;

public class EventListActivity extends Activity {
}
