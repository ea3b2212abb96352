/*
 * Runs the last step of adding a camera found by WPS. It takes a UID from the intent extras, looks
 * it up in CameraListActivity's DeviceList and CameraList, and shows a four-row list of UID, name,
 * old code and new code. Tapping rows 1 to 3 opens a dialog that writes the typed text into a
 * field (strName, strCode or strNewCode) and into the adapter row through the static
 * MyMultiTextInputAdapter.setText. When onRefresh(1, …) arrives, the fields are validated and
 * handed to MainFrameworkActivity through Util. A new device is first stored with DatabaseManager;
 * a device that both lists already hold is sent as a change instead. A failed check shows an alert
 * whose button clears the bad field.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.MyListView;
import com.dorratra.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddWPSNormalDeviceActivity extends Activity implements Task {

    private static final String TAG = "AddWPSNormalDeviceActivity";

    private static final int SHOW_INPUT_METHOD_MANAGER = 1;

    /**
     * Rebuilt on every submit. On a duplicate-UID failure in addCameraMessage, it is still the
     * freshly created empty map when HandleMessage passes it on.
     */
    private HashMap<String, Object> map = null;

    /**
     * Stays "" when the intent has no extras, and the UID lookups in onCreate then compare each
     * stored UID against "".
     */
    private String strUid = "";

    private String strName = "";

    /**
     * Old code from the row 2 dialog. It goes into the map as view_pwd but is not passed to
     * DatabaseManager.addDevice.
     */
    private String strCode = "";

    /**
     * New code from the row 3 dialog. Submit rejects it when it is over 20 characters and
     * otherwise stores it as view_custompwd.
     */
    private String strNewCode = "";

    /**
     * EditText of the dialog opened last. Each dialog reassigns it, so the handler's keyboard
     * request and that dialog's OK listener read the same field.
     */
    private EditText diaInput = null;
    /**
     * Passed through showAlert to HandleMessage to choose which input is cleared after the alert
     * is confirmed.
     */
    protected final static int MESSAGE_NICKNAME_FAIL = 0;
    protected final static int MESSAGE_PASSWORD_FAIL = 1;
    protected final static int MESSAGE_UID_FAIL = 2;

    /**
     * Set in onCreate by a case-insensitive UID match. getCheckSpaceData treats the UID as already
     * known only when both this and mDevice are found.
     */
    private MyCamera mCamera = null;
    private DeviceInfo mDevice = null;

    private TextView txtFinalStep = null;

    private TextView txtFinalStepContent = null;
    private TextView txtFinalStepContent2 = null;

    private MyListView mAddDeviceLV = null;
    private MyMultiTextInputAdapter checkSpaceAdapter = null;
    /**
     * True when the UID is in both lists; onRefresh then calls changeCameraMessage instead of
     * addCameraMessage.
     */
    private boolean duplicated = false;

    /**
     * Focus listeners post to this handler, so showSoftInput runs from the message queue after the
     * focus callback returns rather than inside it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SHOW_INPUT_METHOD_MANAGER:
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(diaInput, 0);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate...");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_wps_normal_device);

        // Plays the default notification sound as this step opens.
        invokeAlertVoice();

        Util.addActivity(this);

        // ===== Get Data =====
        Bundle bund = getIntent().getExtras();

        if (bund != null) {
            strUid = bund.getString("strUID");
            Log.d(TAG, strUid);

        }

        txtFinalStep = (TextView) findViewById(R.id.txtFinalStep);
        txtFinalStep.setText(getText(R.string.step_final));

        txtFinalStepContent = (TextView) findViewById(R.id.txtFinalStepContent);
        txtFinalStepContent.setText(getText(R.string.step_final_info));

        txtFinalStepContent2 = (TextView) findViewById(R.id.txtFinalStepContent2);
        txtFinalStepContent2.setText(getText(R.string.txtTwoPasswordInputMessage));

        // Both lookups must finish before getCheckSpaceData runs below, because it reads mCamera
        // and mDevice to set duplicated and the starting name.
        for (DeviceInfo deviceInfo : CameraListActivity.DeviceList) {
            if (strUid.equalsIgnoreCase(deviceInfo.UID)) {
                mDevice = deviceInfo;
                break;
            }
        }
        for (MyCamera camera : CameraListActivity.CameraList) {
            if (strUid.equalsIgnoreCase(camera.getUID())) {
                mCamera = camera;
                break;
            }
        }

        mAddDeviceLV = (MyListView) findViewById(R.id.listview_add_wps_normal_device);
        // getCheckSpaceData also sets duplicated and strName as side effects.
        checkSpaceAdapter = new MyMultiTextInputAdapter(AddWPSNormalDeviceActivity.this, getCheckSpaceData());
        // Columns 2 and 3 are the old-code and new-code rows built by getCheckSpaceData.
        checkSpaceAdapter.setHideColumn(2);
        checkSpaceAdapter.setHideColumn(3);
        mAddDeviceLV.setAdapter(checkSpaceAdapter);
        mAddDeviceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the UID row and opens nothing. The other positions follow the row
                // order in getCheckSpaceData.
                if (position == 1)
                    showNameDialog();
                else if (position == 2)
                    showOldCodeDialog();
                else if (position == 3)
                    showNewCodeDialog();
            }
        });
        // Called after setAdapter so the height is computed from the four rows now in place.
        MyListView.setListViewHeightBasedOnChildren(mAddDeviceLV);
    }

    private void invokeAlertVoice() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A bare Notification with only DEFAULT_SOUND set. Posting with id 0 replaces any earlier
        // notification posted with that id.
        Notification n = new Notification();
        n.defaults |= Notification.DEFAULT_SOUND;
        nm.notify(0, n);
    }

    /**
     * The dialog uses the parent activity as its context. Its single button forwards handlemessage
     * to HandleMessage.
     */
    public void showAlert(CharSequence strTitle, CharSequence strMessage, CharSequence strBtnText, final int handlemessage) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getParent());
        dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dlgBuilder.setTitle(strTitle);
        dlgBuilder.setMessage(strMessage);
        dlgBuilder.setPositiveButton(strBtnText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HandleMessage(handlemessage);
            }
        }).show();
    }

    /**
     * Clears the field that failed validation so the user re-enters it. Index 1 is the name row
     * and 3 the new code row. A UID failure hands the map to the main framework with code 6.
     */
    protected void HandleMessage(int handlemessage) {
        switch (handlemessage) {
            case MESSAGE_NICKNAME_FAIL:
                strName = "";
                MyMultiTextInputAdapter.setText(1, "");
                checkSpaceAdapter.notifyDataSetChanged();
                break;
            case MESSAGE_PASSWORD_FAIL:
                strNewCode = "";
                MyMultiTextInputAdapter.setText(3, "");
                checkSpaceAdapter.notifyDataSetChanged();
                break;
            case MESSAGE_UID_FAIL:
                Util.getActivityByName("MainFrameworkActivity").onRefresh(6, map);
                break;
        }
    }

    /**
     * Validation runs in order and stops at the first failure: empty name, name outside 2 to 20
     * characters, new code over 20 characters, then duplicate UID. For example, a one-letter name
     * passes the first check and fails the second. On success the device is written with account
     * "admin", the new code, 3 and channel 0. The returned db_id travels in the map sent with code
     * 63.
     */
    public void addCameraMessage() {
        String dev_nickname;
        String dev_uid;
        String view_pwd;
        String view_custompwd;
        int video_quality = 0;
        int channel = 0;

        map = new HashMap<String, Object>();

        dev_nickname = strName;
        dev_uid = strUid;
        view_custompwd = strNewCode;

        if (dev_nickname.length() == 0) {
            showAlert(getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok), MESSAGE_NICKNAME_FAIL);
        } else if (dev_nickname.length() < 2 || dev_nickname.length() > 20) {
            showAlert(getText(R.string.tips_warning), getText(R.string.tips_name_too_short_or_long), getText(R.string.ok), MESSAGE_NICKNAME_FAIL);
        } else if (view_custompwd.length() > 20) {
            showAlert(getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok), MESSAGE_PASSWORD_FAIL);
        } else {
            // Checked only after every field check passes, so a bad name is reported before a
            // duplicate.
            if (duplicated) {
                showAlert(getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok), MESSAGE_UID_FAIL);
            } else {
                view_pwd = strCode;

                DatabaseManager dbManager = new DatabaseManager(this);
                long db_id = dbManager.addDevice(dev_nickname, dev_uid, "", "", "admin", view_custompwd, 3, channel);

                map.put("db_id", db_id);
                map.put("dev_nickname", dev_nickname);
                map.put("dev_uid", dev_uid);
                map.put("dev_name", "");
                map.put("dev_pwd", "");
                map.put("view_acc", "admin");
                map.put("view_pwd", view_pwd);
                map.put("view_custompwd", view_custompwd);
                map.put("video_quality", video_quality);
                map.put("camera_channel", 0);
                Util.getActivityByName("MainFrameworkActivity").onRefresh(63, map);
            }
        }
    }

    /**
     * Runs the same field checks as addCameraMessage, but with no duplicate check and no database
     * write, so the map carries no db_id. The same map is sent with code 64 and then with code 61,
     * in that order.
     */
    public void changeCameraMessage() {
        String dev_nickname;
        String dev_uid;
        String view_pwd;
        String view_custompwd;
        String view_acc;
        int video_quality = 0;

        map = new HashMap<String, Object>();
        dev_nickname = strName;
        dev_uid = strUid;
        view_acc = "admin";
        view_custompwd = strNewCode;

        if (dev_nickname.length() == 0) {
            showAlert(getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok), MESSAGE_NICKNAME_FAIL);
        } else if (dev_nickname.length() < 2 || dev_nickname.length() > 20) {
            showAlert(getText(R.string.tips_warning), getText(R.string.tips_name_too_short_or_long), getText(R.string.ok), MESSAGE_NICKNAME_FAIL);
        } else if (view_custompwd.length() > 20) {
            showAlert(getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok), MESSAGE_PASSWORD_FAIL);
        } else {
            view_pwd = strCode;

            map.put("dev_nickname", dev_nickname);
            map.put("dev_uid", dev_uid);
            map.put("dev_name", "");
            map.put("dev_pwd", "");
            map.put("view_acc", view_acc);
            map.put("view_pwd", view_pwd);
            map.put("view_custompwd", view_custompwd);
            map.put("video_quality", video_quality);
            map.put("camera_channel", 0);

            Util.getActivityByName("MainFrameworkActivity").onRefresh(64, map);

            Util.getActivityByName("MainFrameworkActivity").onRefresh(61, map);

        }
    }

    /**
     * Builds the rows the adapter shows, indexed 0 UID, 1 name, 2 old code, 3 new code; setText,
     * the click listener and HandleMessage rely on these indices. A known UID keeps the camera's
     * name; otherwise the first unused default name is picked.
     */
    private ArrayList<Map<String, String>> getCheckSpaceData() {

        // Both lookups must have matched; a match in only one list is treated as a new device.
        if (mCamera != null && mDevice != null)
            duplicated = true;

        if (!duplicated) {
            int index = 1;
            // find the first default nickname index not used by any device
            for (int i = 0; i < CameraListActivity.DeviceList.size(); ++i) {
                for (int j = 0; j < CameraListActivity.DeviceList.size(); ++j) {
                    DeviceInfo dev = CameraListActivity.DeviceList.get(j);

                    if (dev.NickName.equals(getText(R.string.app_nickname) + String.valueOf(index)))
                        index += 1;
                }
            }

            strName = getText(R.string.app_nickname) + String.valueOf(index);
        } else {
            // mCamera is non-null here, because duplicated is set only when both lookups matched.
            strName = mCamera.getName();
        }

        ArrayList<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
        Map<String, String> uidMap = new HashMap<String, String>();
        uidMap.put("text", getString(R.string.txtUID_));
        uidMap.put("text2", strUid);
        mylist.add(uidMap);

        Map<String, String> nameMap = new HashMap<String, String>();
        nameMap.put("text", getString(R.string.txtName_));
        nameMap.put("text2", strName);
        mylist.add(nameMap);

        Map<String, String> oldCodeMap = new HashMap<String, String>();
        oldCodeMap.put("text", getString(R.string.txtSecurityOldCode));
        // The code rows start with placeholder text, while strCode and strNewCode stay "" until a
        // dialog is confirmed.
        oldCodeMap.put("text2", "Please Input");
        mylist.add(oldCodeMap);

        Map<String, String> newCodeMap = new HashMap<String, String>();
        newCodeMap.put("text", getString(R.string.txtSecurityNewCode));
        newCodeMap.put("text2", "Please Input");
        mylist.add(newCodeMap);

        return mylist;
    }

    /**
     * The 20-character filter matches the upper bound checked on submit; the 2-character minimum
     * is checked only at submit. OK stores the text in strName and row 1, and Cancel changes
     * nothing.
     */
    private void showNameDialog() {
        AlertDialog.Builder customDia = new AlertDialog.Builder(getParent());
        View viewDia = LayoutInflater.from(this).inflate(R.layout.modify_dialog, null);

        customDia.setTitle(getString(R.string.txtName_));
        customDia.setView(viewDia);

        diaInput = null;
        diaInput = (EditText) viewDia.findViewById(R.id.etnpushmessage);
        diaInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // Prefills only a non-empty name, so the hint shows otherwise.
        if (!strName.equals(""))
            diaInput.setText(strName);
        diaInput.setHint("Name");
        diaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Message msg = new Message();
                    msg.what = SHOW_INPUT_METHOD_MANAGER;
                    // A zero delay still queues the message, so showSoftInput runs after this
                    // callback returns.
                    handler.sendMessageDelayed(msg, 0);
                }
            }
        });

        customDia.setPositiveButton(getText(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String message = diaInput.getText().toString();
                strName = message;
                MyMultiTextInputAdapter.setText(1, message);

                checkSpaceAdapter.notifyDataSetChanged();
            }
        });

        customDia.setNegativeButton(getText(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        customDia.create().show();
    }

    /**
     * Masked input with no length filter. OK stores the text in strCode and row 2.
     */
    private void showOldCodeDialog() {
        AlertDialog.Builder customDia = new AlertDialog.Builder(getParent());
        View viewDia = LayoutInflater.from(this).inflate(R.layout.modify_dialog, null);

        customDia.setTitle(getString(R.string.txtSecurityOldCode));
        customDia.setView(viewDia);

        diaInput = null;
        diaInput = (EditText) viewDia.findViewById(R.id.etnpushmessage);
        diaInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        if (!strCode.equals(""))
            diaInput.setText(strCode);
        diaInput.setHint("Old Password");
        diaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Message msg = new Message();
                    msg.what = SHOW_INPUT_METHOD_MANAGER;
                    handler.sendMessageDelayed(msg, 0);
                }
            }
        });

        customDia.setPositiveButton(getText(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String message = diaInput.getText().toString();
                strCode = message;
                MyMultiTextInputAdapter.setText(2, message);

                checkSpaceAdapter.notifyDataSetChanged();
            }
        });

        customDia.setNegativeButton(getText(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        customDia.create().show();
    }

    /**
     * Masked input with no length filter, so a code over 20 characters is accepted here and
     * rejected on submit. OK stores it in strNewCode and row 3.
     */
    private void showNewCodeDialog() {
        AlertDialog.Builder customDia = new AlertDialog.Builder(getParent());
        View viewDia = LayoutInflater.from(this).inflate(R.layout.modify_dialog, null);

        customDia.setTitle(getString(R.string.txtSecurityNewCode));
        customDia.setView(viewDia);

        diaInput = null;
        diaInput = (EditText) viewDia.findViewById(R.id.etnpushmessage);
        diaInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        if (!strNewCode.equals(""))
            diaInput.setText(strNewCode);
        diaInput.setHint("New Password");
        diaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Message msg = new Message();
                    msg.what = SHOW_INPUT_METHOD_MANAGER;
                    handler.sendMessageDelayed(msg, 0);
                }
            }
        });

        customDia.setPositiveButton(getText(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String message = diaInput.getText().toString();
                strNewCode = message;
                MyMultiTextInputAdapter.setText(3, message);

                checkSpaceAdapter.notifyDataSetChanged();
            }
        });

        customDia.setNegativeButton(getText(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        customDia.create().show();
    }

    /**
     * Page 1 is the submit request; any other value does nothing. The map parameter hides the
     * field of the same name and is not read.
     */
    public void onRefresh(int page, HashMap<String, Object> map) {
        switch (page) {
            case 1:
                if (duplicated)
                    changeCameraMessage();
                else
                    addCameraMessage();
                break;
        }
    }

}
