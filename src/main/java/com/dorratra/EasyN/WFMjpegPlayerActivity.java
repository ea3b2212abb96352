package com.dorratra.EasyN;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Plays a saved AVI file of MJPEG frames, named by "strDir" and "strFile": each frame is decoded
 * and shown at the file's frame rate, and its sound, 16000 bytes a second (8 kHz 16-bit mono
 * PCM), is written to an AudioTrack. The button pauses and resumes; leaving the screen stops it.
 */
public class WFMjpegPlayerActivity extends Activity implements View.OnClickListener, Runnable {
	private static final String TAG = "WFMjpegPlayerActivity";
	private AviProcessingService mAvi;
	private AudioTrack mAudioTrack;
	private ImageView mImageView;
	private Button btnPauseResume;
	private Thread mThread;
	private volatile boolean bPlaying = false;
	private int intIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate...");
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		// The two names are joined as they are, so strDir has to end with a separator.
		mAvi = new AviProcessingService(bundle.getString("strDir") + bundle.getString("strFile"));
		// one second of sound fits in the buffer, so a frame's sound is written without waiting
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, 16000, AudioTrack.MODE_STREAM);

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		mImageView = new ImageView(this);
		layout.addView(mImageView);
		btnPauseResume = new Button(this);
		btnPauseResume.setId(R.id.Pause_Resume_but);
		btnPauseResume.setOnClickListener(this);
		layout.addView(btnPauseResume, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(layout);
		startPlaying();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause....");
		// The thread has ended before onPause returns, and playing resumes only by the button.
		stopPlaying();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy....");
		// onPause has already ended the thread, so nothing writes to the track after release.
		mAudioTrack.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (bPlaying) {
			stopPlaying();
		}
		else {
			startPlaying();
		}
	}

	private void startPlaying() {
		// A file that was played to its end starts again from its first frame.
		if (intIndex >= mAvi.getTotalSize()) {
			intIndex = 0;
		}
		bPlaying = true;
		btnPauseResume.setBackgroundResource(R.drawable.player_pause);
		// The track plays before the thread starts writing to it.
		mAudioTrack.play();
		mThread = new Thread(this);
		mThread.start();
	}

	private void stopPlaying() {
		// Cleared first, so the loop ends even if the interrupt comes outside the sleep.
		bPlaying = false;
		if (mThread != null) {
			// The interrupt wakes the sleep; join waits so intIndex and the track are never used
			// by two threads.
			mThread.interrupt();
			try {
				mThread.join();
			} catch (InterruptedException e) {
				Log.e(TAG, "stopPlaying", e);
			}
			mThread = null;
		}
		mAudioTrack.pause();
		btnPauseResume.setBackgroundResource(R.drawable.player_play);
	}

	/**
	 * Shows the frames from intIndex on, one every 1000 / getAudioIndexPerSeconds() ms, and
	 * writes each frame's sound after it. A file whose rate is 0 (unread, or no sound) shows none.
	 */
	@Override
	public void run() {
		int intPerSecond = mAvi.getAudioIndexPerSeconds();
		// Deadlines count from the start, so a slow frame does not push later frames back.
		long next = System.currentTimeMillis();
		while (bPlaying && intPerSecond != 0 && intIndex < mAvi.getTotalSize()) {
			byte[] image = mAvi.getImage(intIndex);
			// A missing or undecodable image shows as an empty view.
			final Bitmap bm = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
			runOnUiThread(new Runnable() {
				public void run() {
					mImageView.setImageBitmap(bm);
				}
			});
			byte[] audio = mAvi.getAudio(intIndex);
			if (audio != null) {
				mAudioTrack.write(audio, 0, audio.length);
			}
			intIndex++;
			// Integer division: at 15 a second each step is 66 ms, a little over 15 frames a
			// second.
			next += 1000 / intPerSecond;
			try {
				// When behind, the next frame follows at once.
				Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				// Stopped by stopPlaying, which already resets the button.
				return;
			}
		}
		// At the end of the file the button offers to play it again.
		runOnUiThread(new Runnable() {
			public void run() {
				// A pause that came first has already stopped it.
				if (bPlaying) {
					stopPlaying();
				}
			}
		});
	}
}
