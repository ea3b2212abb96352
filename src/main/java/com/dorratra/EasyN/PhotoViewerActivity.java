/*
 * Displays one photo from a camera folder and steps through that folder's .jpg and .avi entries on
 * horizontal flings. The starting folder, file and index come from the launching intent. After
 * that, intPosition and bFullScreen are the shared state that the gesture handlers and onRefresh
 * read and change. Before each image is decoded from strDir plus its name, its name, one-based
 * position and full path are pushed to the activity registered as MainFrameworkActivity.
 */
package com.dorratra.EasyN;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorratra.interfaces.Task;
import com.dorratra.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoViewerActivity extends Activity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, Task {
	private static final String TAG = "PhotoViewerActivity";
	/**
	 * These are gesture limits in pixels and pixels per second. A fling counts only if it moves
	 * more than 120 horizontally, drifts no more than 250 vertically and is faster than 200
	 * horizontally.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector mGestureDetector;
	private String strDir = "";
	private String strFile = "";
	/**
	 * Index into listFile of the shown image. The caller's index fits because its list uses the
	 * same .jpg/.avi filter on the same folder.
	 */
	private int intPosition = 0;
	private boolean bFullScreen = false;
	private boolean bShowTab = false;
	private LinearLayout mLinearLayout;
	private List<String> listFile = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate....");
		super.onCreate(savedInstanceState);
		Util.addActivity(this);
		
		Bundle bundle = getIntent().getExtras();
		strDir = bundle.getString("strDir");
		strFile = bundle.getString("strFile");
		intPosition = bundle.getInt("position");
		
		mLinearLayout = new LinearLayout(this);

		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setOnDoubleTapListener(this);
		
		// The first image is drawn from the passed name before listFile is filled, so the opening
		// screen does not depend on the folder listing.
		setBackgroundImage(strFile);
		addFileToList();
		bShowTab = true;
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy....");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume....");
		super.onResume();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("position", String.valueOf(intPosition + 1));
		Util.getActivityByName("MainFrameworkActivity").onRefresh(14, map);
	}

	/**
	 * Appends rather than clears, so it relies on running once from onCreate. A null listing from
	 * a missing or unreadable folder leaves the list empty.
	 */
	private void addFileToList() {
		File file = new File(strDir);
		String[] fileList = file.list();
	    if (fileList != null) {
	    	for (String fileName : fileList) {
				if (fileName.endsWith(".jpg") || fileName.endsWith(".avi")) {
					listFile.add(fileName);
	    		}
	    	}
	    }
	}

	/**
	 * Notifies first, then replaces the whole content view with a fresh ImageView, which keeps
	 * ImageView's default centred fit.
	 */
	private void setBackgroundImage(String _strFile) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", _strFile);
		map.put("position", String.valueOf(intPosition + 1));
		map.put("photo_path", strDir + _strFile);
		Util.getActivityByName("MainFrameworkActivity").onRefresh(15, map);

		BitmapFactory.Options bfo = new BitmapFactory.Options();
		
		ImageView iv = new ImageView(getApplicationContext());
		Bitmap bm = BitmapFactory.decodeFile(strDir + _strFile, bfo);
		iv.setImageBitmap(bm);
		setContentView(iv);
	}

	private void setFullBackgroundImage(String _strFile) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", _strFile);
		map.put("position", String.valueOf(intPosition + 1));
		map.put("photo_path", strDir + _strFile);
		Util.getActivityByName("MainFrameworkActivity").onRefresh(15, map);
		
		ImageView iv = new ImageView(this);
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		Bitmap bm = BitmapFactory.decodeFile(strDir + _strFile, bfo);
		iv.setImageBitmap(bm);
		iv.setAdjustViewBounds(true);
		// Fills the parent, and FIT_XY stretches the bitmap to both edges regardless of its aspect
		// ratio.
		iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		mLinearLayout.removeAllViews();
		mLinearLayout.addView(iv);
		setContentView(mLinearLayout);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Normal view dispatch runs first, then the detector sees the same event. The detector's
		// result, not the views', is what this method returns.
		super.dispatchTouchEvent(ev);
		return mGestureDetector.onTouchEvent(ev);
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d(TAG, "=== onFling:");
		
		try {
			int intSize = listFile.size();
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}

			if (intSize == 0 || intSize == 1) {
				return false;
			}

			// A finger moving left advances. For example, from x 400 to x 250 is 150 > 120, and a
			// velocityX of -300 has magnitude 300 > 200, so intPosition rises unless it is already
			// the last index.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (intPosition < (intSize - 1)) {
					intPosition++;
					if (bFullScreen) {
						setFullBackgroundImage(listFile.get(intPosition));
					}
					else {
						setBackgroundImage(listFile.get(intPosition));
					}
				}
			}
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (intPosition > 0) {
					intPosition--;
					if (bFullScreen) {
						setFullBackgroundImage(listFile.get(intPosition));
					}
					else {
						setBackgroundImage(listFile.get(intPosition));
					}
				}
			}
		} catch (Exception e) {
			// Any failure while indexing or decoding is logged and the fling is dropped; false is
			// returned either way.
			Log.e(TAG, "onFling error", e);
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTap(MotionEvent e) {
		Log.d(TAG, "=== onDoubleTap");
		if (listFile.size() != 0) {
			if (bFullScreen) {
				bFullScreen = false;
				setBackgroundImage(listFile.get(intPosition));
			}
			else {
				bFullScreen = true;
				setFullBackgroundImage(listFile.get(intPosition));
			}
		}
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * The detector calls this only once it has ruled out a double tap, so a double tap never also
	 * flips bShowTab. Each confirmed tap alternates code 12 and code 16 to MainFrameworkActivity,
	 * starting with 12 because onCreate leaves bShowTab true.
	 */
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.d(TAG, "=== onSingleTapConfirmed");
		if (listFile.size() != 0) {
			if (bShowTab) {
				bShowTab = false;
				Util.getActivityByName("MainFrameworkActivity").onRefresh(12, null);
			}
			else {
				bShowTab = true;
				Util.getActivityByName("MainFrameworkActivity").onRefresh(16, null);
			}
		}
		return true;
	}

	@Override
	public void onRefresh(int page, HashMap<String, Object> map) {
		switch (page) {
		case 1:
			Log.d(TAG, "1");
			listFile.remove(intPosition);
			// When nothing is left, the header gets an empty title, position "0" and the folder
			// path, and the no_photo layout replaces the viewer.
			if (listFile.size() == 0) {
				HashMap<String, Object> noPhotoMap = new HashMap<String, Object>();
				noPhotoMap.put("title", "");
				noPhotoMap.put("position", String.valueOf(0));
				noPhotoMap.put("photo_path", strDir);
				Util.getActivityByName("MainFrameworkActivity").onRefresh(15, noPhotoMap);
	            setContentView(R.layout.no_photo);
			}
			else {
				// Shows the entry before the removed one. Removing index 2 of 3 leaves 2 entries
				// and shows index 1. Removing index 0 gives -1, which is clamped to 0, now the old
				// second entry.
				if (listFile.size() == 1) {
					intPosition = 0;
				}
				else {
					intPosition--;
					if (intPosition < 0) {
						intPosition = 0;
					}
				}
				if (bFullScreen) {
					setFullBackgroundImage(listFile.get(intPosition));
				}
				else {
					setBackgroundImage(listFile.get(intPosition));
				}
			}
			break;
		}
	}
}
