/*
 * Downloads one picture from a camera's SD card in fixed-size chunks and then shows it. onCreate
 * finds the camera by UID, registers as its listener, opens a temp JPEG file and requests the
 * first chunk. receiveIOCtrlData passes each reply to the handler. The handler appends the chunk
 * to the file and asks for the next offset until a short chunk arrives, then closes the file and
 * decodes it in handleSDData. The progress dialog, a 60-second timeout message and the flags
 * bCanShowNoConnect and connectTimeout decide whether the dismiss listener swaps in the no-photo
 * layout.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.dorratra.utils.ByteTranform;
import com.dorratra.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class SDPhotoViewActivity extends Activity implements IRegisterIOTCListener{

    private final static String TAG = "SDPhotoViewActivity";
	/**
	 * Handler message code for the timeout. It shares the handler's switch with camera reply
	 * types, which also arrive as msg.what.
	 */
	private final static int HANDLE_DIALOG_DISMISS = 90;
	private String mDevUID;
	private MyCamera mCamera;
	private ProgressDialog connectCamDialog;
    private int mSendSize; //本次收到的数据量
    private int mTotalSize; //需要接收到的数据总量
    /**
     * Goes up by 1000 after each full chunk, so request n (counting from 0) asks for offset
     * n*1000.
     */
    private int offset; //传递到服务器端光标的偏移量，初值为0
    protected String strFileName;
    private String filePath;
    /**
     * Cleared as soon as any chunk arrives, then set by handleSDData to whether decoding failed;
     * the dialog's dismiss listener reads it.
     */
    private boolean bCanShowNoConnect = true;
    File file;
    FileOutputStream fos = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		mDevUID = bundle.getString("dev_uid");
		strFileName = bundle.getString("strFile");
		filePath = Environment.getExternalStorageDirectory().getPath()+"/tmp.jpg";
		file = new File(filePath);
		offset = 0;
		// Removes any earlier download so the file holds only this picture's bytes.
		if(file.exists()){
		file.delete();
		}
        try {
			// If opening fails, fos stays null and every chunk is skipped; decodeFile later
			// returns null and the no-photo layout is shown.
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        // Takes the first camera in the shared list whose UID matches, ignoring case. With no
        // match, mCamera stays null and no request, dialog or timeout is started.
        for (MyCamera tempCamera : CameraListActivity.CameraList) {
            if( mDevUID.equalsIgnoreCase(tempCamera.getUID()) )
            {
            	mCamera = tempCamera;
                mCamera.registerIOTCListener(this);
                break;
            }
        }
        if (mCamera != null) {
            Log.d(TAG, "mCamera......." + mCamera.getName());
            //请求SD卡文件数据
            mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
            		1302, AVIOCTRLDEFs.SMsgAVIoctrlGetSDCListPageReq.parseContent(offset, 3, strFileName));
        	connectCamDialog = ProgressDialog.show(this.getParent(), "", getText(R.string.txtLoadingInfo));

        	Message msg = new Message();
    		msg.what = HANDLE_DIALOG_DISMISS;
    		// If the transfer has not finished within 60000 ms, this message marks the timeout and
    		// dismisses the dialog.
    		handler.sendMessageDelayed(msg, 60000);
    		connectCamDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
    			public void onDismiss(DialogInterface dialog) {
    				// On timeout the view is left as is. Otherwise the no-photo layout appears
    				// only if no chunk ever arrived (for example when the dialog is cancelled
    				// early) or if the finished file failed to decode.
    				if(!connectTimeout && bCanShowNoConnect){
        				setContentView(R.layout.sd_no_photo);
            		}     
    			}
    		});        	
            
        }	}
	@Override
	protected void onResume() {
        super.onResume();

        HashMap<String, Object> data = new HashMap<String, Object>();
    	data.put("title", strFileName);
    	//显示顶部标题
    	Util.getActivityByName("MainFrameworkActivity").onRefresh(33, data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null) {
			// After this the camera no longer calls receiveIOCtrlData on this activity, so no
			// replies reach a destroyed screen.
			mCamera.unregisterIOTCListener(this);
		}
		try {
			// Closes the file when the activity ends before the final chunk has closed it.
			if(fos != null)
				fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private boolean connectTimeout = false;
	/**
	 * Created with the activity, so it runs on the main thread; camera replies and the timeout
	 * message are handled there one at a time.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			// Null for the timeout message, which carries no bundle data.
			byte[] data = bundle.getByteArray("data");
			
            byte[] byteTotolSize = new byte[4];
            byte[] byteSendSize = new byte[4];
            byte[] byteListData = new byte[0];
			
			switch (msg.what) {
			
	        case 1303://回应文件数据
	        	Log.d(TAG, "=== AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETROUTERLIST_RESP");

                // A reply needs at least the two 4-byte size fields. Shorter or null data is
                // dropped and no further chunk is requested, so the transfer waits for the
                // timeout.
                if (data == null || data.length < 8) {
                    break;
                }
                // Reply layout: bytes 0-3 give the total size, bytes 4-7 give this chunk's size,
                // and the payload follows.
                byteListData = new byte[data.length - 8];
                System.arraycopy(data, 0, byteTotolSize, 0, 4);
                System.arraycopy(data, 4, byteSendSize, 0, 4);
                System.arraycopy(data, 8, byteListData, 0, data.length - 8);

                mTotalSize = ByteTranform.byteAryToInt(byteTotolSize, 0);
                mSendSize = ByteTranform.byteAryToInt(byteSendSize, 0);
                if(mSendSize == 1000){
                	bCanShowNoConnect = false;
                	ByteTranform.getString(byteListData);
					 try {
						if(fos != null)
							fos.write(byteListData);
					} catch (IOException e) {
						e.printStackTrace();
						file.delete(); // the end then shows sd_no_photo, not part of a picture
					}
                }
                else{
                	bCanShowNoConnect = false;
                    // Writes only the announced size, clamped to the payload actually present.
                    // Size 300 with 500 payload bytes writes 300, size 300 with 200 bytes writes
                    // 200, and a negative size writes nothing.
                    int copyLen = Math.max(0, Math.min(mSendSize, byteListData.length));
                    byte[] copy = new byte[copyLen];
                    System.arraycopy(data, 8, copy, 0, copyLen);
                	ByteTranform.getString(copy);
                	try {
						if(fos != null)
							fos.write(copy);
					} catch (IOException e) {
						e.printStackTrace();
						file.delete();
					}
                }
                
                Log.d(TAG, "mTotalSize :" + mTotalSize);
                Log.d(TAG, "mSendSize :" + mSendSize);
                // A chunk of 1000 or more means more may follow. For a 2500-byte picture the
                // replies carry 1000, 1000 and 500, requested at offsets 0, 1000 and 2000, and the
                // 500 ends the loop.
                if (mSendSize>=1000) { //还有数据
                	Log.d(TAG, "===== ===== mSendSize >= 1000");
                    offset += 1000;
                    mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 
                    		1302, AVIOCTRLDEFs.SMsgAVIoctrlGetSDCListPageReq.parseContent(offset, 3, strFileName));
                } else {//数据发送完毕									
                	Log.d(TAG, "===== ===== over");
        			if(connectCamDialog != null)
        	        {
        		      connectCamDialog.dismiss();
        	        }
        			try {
						if(fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
        			handleSDData();
                }	        	
                break;
			case HANDLE_DIALOG_DISMISS:
				// Setting connectTimeout before dismissing stops the dismiss listener from
				// replacing the view.
				connectTimeout = true;
				if(connectCamDialog != null)
		        	connectCamDialog.dismiss();
				break;
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * Decodes the finished temp file with default options and makes a new ImageView showing it the
	 * whole content view. A failed decode gives a null bitmap, so the view stays empty until the
	 * listener swaps in the no-photo layout.
	 */
	private void handleSDData(){
        BitmapFactory.Options bfo = new BitmapFactory.Options(); 
 
        ImageView iv = new ImageView(getApplicationContext());   
 
        Bitmap bm = BitmapFactory.decodeFile(filePath, bfo);   
        // the dialog's dismiss listener runs after this and shows sd_no_photo when no picture came
        bCanShowNoConnect = bm == null;
        
        iv.setImageBitmap(bm);   
        setContentView(iv);   
	}
	@Override
	public void receiveFrameNull() {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp,
			int intAudioIndex) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int liveViewCnt,
			int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Forwards only replies from the camera chosen in onCreate, compared by reference. The
		// reply type becomes msg.what so the handler can switch on it.
		if(mCamera == camera){
	        Bundle bundle = new Bundle();
	        bundle.putInt("sessionChannel", sessionChannel);
	        bundle.putByteArray("data", data);

	        Message msg = new Message();
	        msg.what = avIOCtrlMsgType;
	        msg.setData(bundle);
	        handler.sendMessage(msg);
		}
	}
}
