/*
 * Creates and versions the app's local SQLite database. onCreate builds three tables: sysinfo,
 * user and sys_cascade_search. onUpgrade rebuilds only the user table. SQLiteOpenHelper picks
 * between the two from the version passed in the constructor, so a schema change needs both a new
 * number there and a matching branch in onUpgrade. Every upgrade branch drops the user table, so
 * any stored user row is lost and must be written again.
 */
package com.welvatro.zlg.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import xtom.frame.util.XtomLogger;

public class ZLGDBHelper extends SQLiteOpenHelper {
	/**
	 * File name of the database; changing it makes the helper open a new, empty database instead
	 * of the existing one.
	 */
	private final static String DBNAME = "zhzw.db";
	protected static final String VISIT_CITYS = "visit_citys";
	protected static final String VISIT_BLOGS = "visit_blogs";
	protected static final String USER = "user";//登录个人信息
	protected static final String SYSINITINFO = "sysinfo";//系统默认配置对象
	protected static final String SYS_CASCADE_SEARCH = "sys_cascade_search";//二级联动搜索

	public ZLGDBHelper(Context context) {
		// Version 3 is compared with the version stored in the file. A new file runs onCreate, and
		// a lower stored version runs onUpgrade with that old value and 3. Null selects the
		// default cursor factory.
		super(context, DBNAME, null, 3);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		/////////////////////////////////系统初始化信息表////////////////////////////////////
		String sys = "sys_web_service text,sys_plugins text,start_img text," +
				"android_must_update text,android_last_version text,sys_chat_ip text," +
				"sys_chat_port text,sys_pagesize text,sys_service_phone text,android_update_url text," +
				"apad_update_url text,msg_invite text";
		// Only sysinfo has a key: id is an integer primary key, so it aliases SQLite's rowid, and
		// every other column here is text.
		String sysSQL = "create table " + SYSINITINFO + " (id integer primary key," + sys + ")";
		db.execSQL(sysSQL);
		//////////////////////////////////////登录个人信息表///////////////////////////////////
		String user= "id text, username text, email text, password text, birthdate text, nickname text, token text, charindex text," +
				"sex text, mobile text, avatar text, avatarbig text, android_must_update text, android_last_version text," +
				"android_update_url text, backimg text, district_name text, onlineflag text, validflag text, deviceid text," +
				"devicetype text, lastloginversion text, lastlogintime text, regdate text, shoptype text, bankuser text," +
				"bankname text, bankcard text, bankaddress text, alipay text, feeaccount text";
		// The user table has no primary key, and every column, id included, is text, so duplicate
		// rows are accepted.
		String userSQL = "create table " + USER + " (" + user + ")";
		db.execSQL(userSQL);
		///////////////////////////////////////////二级联动搜索表///////////////////////////////////////////////
		String search = "searchname text";
		// A single text column with no key; the same search name can be stored as several rows.
		String searchSQL = "create table " + SYS_CASCADE_SEARCH + " (" + search + ")";
		db.execSQL(searchSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps 1 to 2, and 1 or 2 to 3, are matched; the version 3 user table is built from
		// either older one. Any other pair of versions leaves the tables as they are.
		if (oldVersion==1&&newVersion==2) {
			XtomLogger.w("onUpgrade", "缓存数据库升级1-->2");
			// The drop must come first because create table fails when the table already exists;
			// it discards every stored user row.
			String sql = "drop table " + USER;
			db.execSQL(sql);
			String user= "id text,username text,email text,nickname text,mobile text,password text,charindex text," +
					"sex text,birthdate text,avatar text,avatarbig text,backimg text,district_name text,onlineflag text," +
					"validflag text,devicetype text,deviceid text,lastlogintime text,lastloginversion text,regdate text," +
					"shoptype text,token text,android_must_update text,android_last_version text,android_update_url text," +
					"bankuser text,bankname text,bankcard text,bankaddress text,feeaccount text";
			String userSQL = "create table " + USER + " (" + user + ")";
			db.execSQL(userSQL);
		}else if (oldVersion<3 && newVersion==3) {
			XtomLogger.w("onUpgrade", "缓存数据库升级2-->3");
			// The version 2 user table has no alipay column. It is rebuilt here with the same
			// columns onCreate uses, so fresh installs and upgraded ones end with one user schema.
			String sql = "drop table " + USER;
			db.execSQL(sql);
			String user= "id text, username text, email text, password text, birthdate text, nickname text, token text, charindex text," +
					"sex text, mobile text, avatar text, avatarbig text, android_must_update text, android_last_version text," +
					"android_update_url text, backimg text, district_name text, onlineflag text, validflag text, deviceid text," +
					"devicetype text, lastloginversion text, lastlogintime text, regdate text, shoptype text, bankuser text," +
					"bankname text, bankcard text, bankaddress text, alipay text, feeaccount text";
			String userSQL = "create table " + USER + " (" + user + ")";
			db.execSQL(userSQL);
		}
	}
}
