// Replacement for the QR library's CaptureActivity, which no registry serves.
package com.jwetherell.quick_response_code;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
