/*
 * Stores the camera records in the SQLite file EasyN.db, one row per camera with its UID, names,
 * two account/password pairs, and its notification and channel settings. addDevice inserts a row
 * with an autoincrement _id. The full update finds rows by that _id, while the single-column
 * updates and the removal find rows by dev_uid. Removal therefore takes every row that shares the
 * UID.
 */
package com.dorratra.EasyN;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored cameras, one row each in table "device". Each method opens and closes its own
 * database.
 */
public class DatabaseManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "EasyN.db";
	private static final int DB_VERSION = 1;
	public static final String TABLE_DEVICE = "device";

	public DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The snapshot, dev_modulename, event_message_show and ask_format_sdcard columns are
		// outside deviceValues. Adding or fully updating a device never touches them, so a new row
		// gets ask_format_sdcard 1 and null in the other three.
		db.execSQL("CREATE TABLE " + TABLE_DEVICE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, dev_uid TEXT, "
				+ "dev_name TEXT, dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, "
				+ "event_notification INTEGER, camera_channel INTEGER, snapshot BLOB, "
				+ "ask_format_sdcard INTEGER DEFAULT 1, dev_modulename TEXT, "
				+ "event_message_show TEXT)");
	}

	/**
	 * Raising DB_VERSION calls this method, which changes nothing, so a table that already exists
	 * keeps its old columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// returns the new row's _id
	public long addDevice(String devNickname, String devUid, String devName, String devPwd,
			String viewAcc, String viewPwd, int eventNotification, int cameraChannel) {
		// deviceValues takes the UID first, while this method takes the nickname first; the call
		// reorders them, so keep that order when editing.
		ContentValues values = deviceValues(devUid, devNickname, devName, devPwd, viewAcc,
				viewPwd, eventNotification, cameraChannel);
		SQLiteDatabase db = getWritableDatabase();
		// SQLiteDatabase.insert returns -1 if the row could not be inserted, and that value is
		// returned unchanged.
		long id = db.insert(TABLE_DEVICE, null, values);
		db.close();
		return id;
	}

	public void updateDeviceInfoByDBID(long dbId, String devUid, String devNickname,
			String devName, String devPwd, String viewAcc, String viewPwd,
			int eventNotification, int cameraChannel) {
		// Overwrites all eight columns of the row whose _id matches; if no row matches, nothing
		// changes.
		update(deviceValues(devUid, devNickname, devName, devPwd, viewAcc, viewPwd,
				eventNotification, cameraChannel), "_id = ?", String.valueOf(dbId));
	}

	public void removeDeviceByUID(String devUid) {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes every row with this UID; an unknown UID deletes nothing.
		db.delete(TABLE_DEVICE, "dev_uid = ?", new String[] { devUid });
		db.close();
	}

	public void updateDeviceModuleName(String devUid, String moduleName) {
		ContentValues values = new ContentValues();
		values.put("dev_modulename", moduleName);
		update(values, "dev_uid = ?", devUid);
	}

	public void updateDeviceAskFormatSDCardByUID(String devUid, boolean ask) {
		ContentValues values = new ContentValues();
		// Stores the boolean as 1 or 0 to match the INTEGER column, whose default of 1 means
		// "ask".
		values.put("ask_format_sdcard", ask ? 1 : 0);
		update(values, "dev_uid = ?", devUid);
	}

	public void updateDeviceEventMessageShow(String devUid, String show) {
		ContentValues values = new ContentValues();
		values.put("event_message_show", show);
		update(values, "dev_uid = ?", devUid);
	}

	private ContentValues deviceValues(String devUid, String devNickname, String devName,
			String devPwd, String viewAcc, String viewPwd, int eventNotification,
			int cameraChannel) {
		ContentValues values = new ContentValues();
		values.put("dev_nickname", devNickname);
		values.put("dev_uid", devUid);
		values.put("dev_name", devName);
		values.put("dev_pwd", devPwd);
		values.put("view_acc", viewAcc);
		values.put("view_pwd", viewPwd);
		values.put("event_notification", eventNotification);
		values.put("camera_channel", cameraChannel);
		return values;
	}

	/**
	 * Binds the single argument to the one "?" in the where clause, then closes the database after
	 * the write.
	 */
	private void update(ContentValues values, String where, String arg) {
		SQLiteDatabase db = getWritableDatabase();
		// The count of changed rows is discarded, so an id or UID that matches nothing passes
		// without notice.
		db.update(TABLE_DEVICE, values, where, new String[] { arg });
		db.close();
	}
}
