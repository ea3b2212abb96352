package com.dorratra.EasyN;

import android.graphics.Bitmap;

/**
 * One camera row of the list: what the database holds for it and its connection state.
 */
public class DeviceInfo {
	public long DBID;
	/**
	 * Matches getUUID() of this row's MyCamera, which makes a new value for each instance, so it
	 * links objects in memory only.
	 */
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	// one of the connstus_* texts, compared by value
	public String Status;
	public int EventNotification;
	public int ChannelIndex;
	public Bitmap Snapshot;
	public boolean Online;
	public int Mode;
	/**
	 * Starts true, as the ask_format_sdcard column defaults to 1.
	 */
	public boolean ShowTipsForFormatSDCard = true;
	public boolean bCanViewMessage;

	public DeviceInfo(long dbid, String uuid, String nickname, String uid, String viewAccount,
			String viewPassword, String status, int eventNotification, int channelIndex,
			Bitmap snapshot) {
		DBID = dbid;
		UUID = uuid;
		NickName = nickname;
		UID = uid;
		View_Account = viewAccount;
		View_Password = viewPassword;
		Status = status;
		EventNotification = eventNotification;
		ChannelIndex = channelIndex;
		Snapshot = snapshot;
	}
}
