/*
 * Creates accls.db at schema version 1 with a single table gw_accls, which holds an autoincrement
 * id plus account and password text columns. onCreate runs only when the database file does not
 * exist yet.
 */
package net.prisafen.gameplatform.bridge.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	public final static String DB_NAME = "accls.db";

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table gw_accls(id integer primary key autoincrement,gw_acc varchar,gw_psw varchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
