// Replacement for the QR library's EncoderActivity, which no registry serves.
package com.jwetherell.quick_response_code;

import android.app.Activity;

public class EncoderActivity extends Activity {
}
