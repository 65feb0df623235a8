/*
 * Creates the SQLite file gw_order.db with one table, gw_order, whose columns OrderDao reads and
 * writes by name.
 */
package net.prisafen.gameplatform.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本机保存的 google 订单（已付款、尚未确认消费的购买记录）
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public final static String DB_NAME = "gw_order.db";

	public DBOpenHelper(Context context) {
		// Schema version 1, so onCreate runs only when the database does not exist yet.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table gw_order(id integer primary key autoincrement,orderid varchar,orderjson varchar,serverid varchar,original varchar,signture varchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
