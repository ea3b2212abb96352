package com.dorratra.EasyN;

import com.tutk.IOTC.Camera;

import java.util.UUID;

/**
 * A camera with the name, account and password the app keeps for it. Each instance has its own
 * UUID, which links it to its DeviceInfo.
 */
public class MyCamera extends Camera {
	private String mName;
	private String mUID;
	private String mAcc;
	private String mPwd;
	/**
	 * New for each instance and never stored, so two instances for one UID have different UUIDs.
	 */
	private final String mUUID = UUID.randomUUID().toString();
	public int LastAudioMode;

	public MyCamera(String name, String uid, String acc, String pwd) {
		mName = name;
		mUID = uid;
		mAcc = acc;
		mPwd = pwd;
	}

	public String getName() {
		return mName;
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}

	public String getACC() {
		return mAcc;
	}

	public void setAcc(String acc) {
		mAcc = acc;
	}

	public String getPassword() {
		return mPwd;
	}

	public void setPassword(String pwd) {
		mPwd = pwd;
	}
}
