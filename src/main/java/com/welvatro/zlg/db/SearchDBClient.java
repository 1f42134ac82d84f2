/*
 * Keeps the search history in the SYS_CASCADE_SEARCH table. insert adds one term, select reads all
 * terms newest first, and clear deletes them all. Each call opens the database and closes it
 * before returning.
 */
package com.welvatro.zlg.db;

import java.util.ArrayList;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 搜索历史 in the sys_cascade_search table.
 */
public class SearchDBClient extends ZLGDBHelper {

	public SearchDBClient(Context context) {
		super(context);
	}

	public void insert(String searchname) {
		SQLiteDatabase db = getWritableDatabase();
		// The term is passed as a bound argument, so quotes in it need no escaping. The same term
		// can be stored more than once.
		db.execSQL("insert into " + SYS_CASCADE_SEARCH + " (searchname) values (?)",
				new Object[] { searchname });
		db.close();
	}

	/**
	 * 全部搜索历史，最新的在前；没有时为空列表
	 */
	public ArrayList<String> select() {
		ArrayList<String> names = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select searchname from " + SYS_CASCADE_SEARCH
				+ " order by rowid desc", null);
		while (cursor.moveToNext())
			names.add(cursor.getString(0));
		cursor.close();
		db.close();
		return names;
	}

	public void clear() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from " + SYS_CASCADE_SEARCH);
		db.close();
	}
}
