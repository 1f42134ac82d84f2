/*
 * Stores the logged-in User in the USER table as a single row and reads it back. COLUMNS fixes
 * both the insert's column list and the keys read in select, and the values array in
 * insertOrUpdate must follow the same order. select rebuilds a JSONObject from the row and passes
 * it to the User constructor, so the column names also serve as the JSON keys given to User.
 */
package com.welvatro.zlg.db;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatro.zlg.model.User;

import xtom.frame.exception.DataParseException;

/**
 * The logged-in user in the user table (one row at most).
 */
public class UserDBHelper extends ZLGDBHelper {
	/**
	 * Holds thirty-one names. The values array in insertOrUpdate must list its getters in this
	 * same order, one per name.
	 */
	private static final String[] COLUMNS = { "id", "username", "email", "password", "birthdate",
			"nickname", "token", "charindex", "sex", "mobile", "avatar", "avatarbig",
			"android_must_update", "android_last_version", "android_update_url", "backimg",
			"district_name", "onlineflag", "validflag", "deviceid", "devicetype", "lastloginversion",
			"lastlogintime", "regdate", "shoptype", "bankuser", "bankname", "bankcard", "bankaddress",
			"alipay", "feeaccount" };

	public UserDBHelper(Context context) {
		super(context);
	}

	/**
	 * Replaces the saved user with this one.
	 */
	public void insertOrUpdate(User user) {
		String[] values = { user.getId(), user.getUsername(), user.getEmail(), user.getPassword(),
				user.getBirthdate(), user.getNickname(), user.getToken(), user.getCharindex(),
				user.getSex(), user.getMobile(), user.getAvatar(), user.getAvatarbig(),
				user.getAndroid_must_update(), user.getAndroid_last_version(),
				user.getAndroid_update_url(), user.getBackimg(), user.getDistrict_name(),
				user.getOnlineflag(), user.getValidflag(), user.getDeviceid(), user.getDevicetype(),
				user.getLastloginversion(), user.getLastlogintime(), user.getRegdate(),
				user.getShoptype(), user.getBankuser(), user.getBankname(), user.getBankcard(),
				user.getBankaddress(), user.getAlipay(), user.getFeeaccount() };
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		// Puts a comma before every entry after the first. For three columns a, b, c this builds
		// "a,b,c" and "?,?,?".
		for (int i = 0; i < COLUMNS.length; i++) {
			if (i > 0) {
				names.append(",");
				marks.append(",");
			}
			names.append(COLUMNS[i]);
			marks.append("?");
		}
		Object[] args = new Object[values.length];
		for (int i = 0; i < values.length; i++)
			args[i] = values[i] == null ? "" : values[i];
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the insert run in one transaction. If the insert throws, endTransaction
		// runs without setTransactionSuccessful, rolls back, and the old row stays.
		db.beginTransaction();
		try {
			db.execSQL("delete from " + USER);
			db.execSQL("insert into " + USER + " (" + names + ") values (" + marks + ")", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * The saved user, or null when there is none.
	 */
	public User select() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + USER, null);
		try {
			// No row means no saved user.
			if (!cursor.moveToFirst())
				return null;
			JSONObject json = new JSONObject();
			for (String column : COLUMNS)
				json.put(column, cursor.getString(cursor.getColumnIndex(column)));
			return new User(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (DataParseException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs in finally, so the early return and both catch paths also close the cursor and
			// the database.
			cursor.close();
			db.close();
		}
	}

	/**
	 * 删除保存的登录用户
	 */
	public void clear() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from " + USER);
		db.close();
	}
}
