/*
 * Shows live camera snapshots during a setup step and moves on to the camera connection list when
 * the user taps Next. Each resume starts a background thread that fetches a snapshot over HTTP,
 * pauses 100 ms, and repeats, posting each result to mHandler. mHandler runs on the main thread,
 * shows the image and counts consecutive failures. Pausing, destroying, tapping Next, onRefresh
 * with page 1 or ten failures in a row clear bPolling, and the loop ends at its next check.
 * Navigation and the dialog go through the parent activity, which must be a TabGroupActivity.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class NormalModeStep3Activity extends Activity implements View.OnClickListener, Task{
    private static final String TAG = "NormalModeStep3Activity";
    protected static final int MESSAGE_EXCEPTION = 0;
    protected static final int MESSAGE_READ_IMAGE = 1;
    private ImageView imgSnapShot;
    
    /**
     * Written by the polling thread and read by mHandler when MESSAGE_READ_IMAGE is handled, so
     * the view shows whichever frame bmp holds at that moment.
     */
    Bitmap bmp;
    /**
     * Loop flag for the polling threads; of these only the newest, downloadThread, keeps polling.
     */
    private volatile boolean bPolling = true;
    private volatile Thread downloadThread;
    /**
     * Set once the reconnect dialog has appeared and never cleared, so the dialog shows at most
     * once per activity instance.
     */
    private boolean bIsIOException = false;
    /**
     * Counts failures in a row; only mHandler on the main thread changes it, and a decoded frame
     * resets it to 0.
     */
    private int disConnectCount = 0;
    
    private TextView txtStep3;
    private TextView txtStepContent3;
    private Button btnNext3;
    private long preTime = 0;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.addActivity(this);
        setupViewComponent();
        
        // Asks the activity registered as CameraListActivity to refresh with page 5; if that
        // lookup returns null, this line throws NullPointerException.
        Util.getActivityByName("CameraListActivity").onRefresh(5, null);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // A new polling thread starts on every resume; an older one ends at its next check.
        bPolling = true; 
        downloadThread = new Thread(downloadRun);
        downloadThread.start();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The polling thread first finishes its current getSnapshot, which can last up to the
        // connect and read timeouts, before it sees the flag.
        bPolling = false;
    }

    public void setupViewComponent() {
        setContentView(R.layout.setting_step_snaphot);
        
        imgSnapShot = (ImageView) findViewById(R.id.imgSnapshot3);
        txtStep3 = (TextView) findViewById(R.id.txtStep3);
        txtStepContent3 = (TextView) findViewById(R.id.txtStepContent3);
        txtStep3.setText(getText(R.string.step_3));
        txtStepContent3.setText(getText(R.string.step_3_info));
        
        btnNext3 = (Button) findViewById(R.id.btnNext3);
        btnNext3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        
        // ignore clicks that follow the previous one within 500 ms
        if(preTime == 0)
            preTime = System.currentTimeMillis();
        else {
            // Example: clicks at 1000, 1300 and 1600 ms; the second is dropped since 300 < 500 and
            // preTime stays 1000, the third is accepted since 600 >= 500.
            if ((System.currentTimeMillis() - preTime) < 500)
                return;
            else 
                preTime = System.currentTimeMillis();
        }
        
        switch (v.getId()) {
            case R.id.btnNext3:
                
                // Clearing the flag ends the loop after its current fetch, so polling does not go
                // on behind the next screen.
                bPolling = false;
                // Throws ClassCastException unless the hosting parent is a TabGroupActivity.
                final TabGroupActivity parentActivity = ((TabGroupActivity)getParent());
                final Intent intent = new Intent();
                intent.setClass(this, CameraConnectListActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putBoolean("stepLaunch", true);
                intent.putExtras(bundle);
                parentActivity.startChildActivity("CameraConnectListActivity_1_5", intent);
                break;          
        }
    }
    
    Runnable downloadRun = new Runnable() {
        @Override
        public void run() {
            // An interrupt only cuts the 100 ms pause short; the loop then checks both conditions
            // again.
            while(bPolling && downloadThread == Thread.currentThread()) {
                getSnapshot();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    public void getSnapshot() {        
        Log.d(TAG,"getSnapshot().....");
        byte[] buf = new byte[1024];
        // A new connection to the address from ConcurrentMode.cameraAddress() is opened for every
        // poll.
        String cmdGetSnapshot = "http://" + ConcurrentMode.cameraAddress() + "/?action=tutk_snapshot";
        HttpURLConnection ucon = null;
        try {
            URL url = null;
            url = new URL (cmdGetSnapshot);
            ucon = (HttpURLConnection) url.openConnection();
            ucon.setConnectTimeout(5000); //设置连接主机超时（单位：毫秒）
            ucon.setReadTimeout(5000); //设置从主机读取数据超时（单位：毫秒）
            ucon.connect();
            InputStream is = ucon.getInputStream();

            
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // read the whole response body.
            int readBytes = -1;
            while((readBytes = is.read(buf)) != -1) {
                outputStream.write(buf, 0, readBytes);
            }
            byte[] dataBuf = outputStream.toByteArray();
            Log.d(TAG, "dataBuf.size() =" + dataBuf.length);
            // decodeByteArray returns null if the bytes are not an image; that counts as a failure.
            bmp = BitmapFactory.decodeByteArray(dataBuf, 0, dataBuf.length);
            
            // Example: a body that decodes to a bitmap sends MESSAGE_READ_IMAGE, while a body that
            // does not, leaving bmp null, sends MESSAGE_EXCEPTION.
            Message msgFile = mHandler.obtainMessage(bmp == null ? MESSAGE_EXCEPTION : MESSAGE_READ_IMAGE);
            mHandler.sendMessage(msgFile);

            // On an exception the finally below still disconnects.
            outputStream.close();
            is.close();
            ucon.disconnect();
            
        
            } catch (MalformedURLException e) {
                // MalformedURLException is an IOException but is caught here first, so a bad
                // address is only printed and never counted.
                e.printStackTrace();
            } catch (IOException e) {
                Log.d(TAG,e.toString());
                // Only IOExceptions and answers that are no image count toward the reconnect
                // prompt; other exceptions are logged and polling goes on.
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_EXCEPTION));
            }catch (Exception e) {
                Log.d(TAG,e.toString());
            } finally {
                // Runs on every path, so the connection is released even when connecting, reading
                // or decoding throws.
                if (ucon != null)
                    ucon.disconnect();
            }
        }
    
    /**
     * Created on the main thread, so handleMessage runs there and may update the views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_EXCEPTION: {
                    
                    // after 10 consecutive failures, stop polling and ask the user to reconnect
                    disConnectCount = disConnectCount + 1;
                    // Example: nine failures leave the count at 9; the tenth makes it 10, shows
                    // the dialog and clears bPolling. A fetch still in flight may raise the count
                    // further, but the dialog appears only once.
                    if(disConnectCount >= 10)
                    {
                        showMsgDialog();
                        bPolling = false;
                    }
                    
                }
                break;
                case MESSAGE_READ_IMAGE: {
                    disConnectCount = 0;
                    imgSnapShot.setImageBitmap(bmp);
                }
                break;
            }
        }
        };
        
    public void showMsgDialog() {
        if(!bIsIOException) {
            showAlert(getText(R.string.step_3_reconnect_msg), getText(R.string.step_3_reconnect_cam));
        }
        bIsIOException = true;
    }
    
    public void showAlert(CharSequence message, CharSequence btnTitle) {
        // The dialog is built on the parent activity, the TabGroupActivity that hosts this one.
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getParent());
        dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dlgBuilder.setMessage(message);

        dlgBuilder.setPositiveButton(btnTitle,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        final TabGroupActivity parentActivity = ((TabGroupActivity)getParent());
                        parentActivity.goBack();
                        parentActivity.goBack();
                    }
                })             
        .show();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bPolling = false;
        Log.d(TAG, "onDestroy....");
    }
    
    @Override
    public void onRefresh(int page, HashMap<String, Object> map) {
        switch (page) {
        case 1:
            bPolling = false;
            Log.d(TAG, "111");
            break;
        case 2:
            break;
        default:
            break;
        }
        
    }
}
