/*
 * Stores and looks up account and password pairs in the gw_accls table that DBOpenHelper creates.
 * Each method builds its own helper, opens the database, runs one statement with bound arguments
 * and closes the database before returning, so no connection stays open between calls.
 */
package net.prisafen.gameplatform.bridge.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AccountDao {
	private Context context;

	public AccountDao(Context context) {
		this.context = context;
	}

	public void save(String acc, String psw) {
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// gw_acc has no unique constraint, so saving one account twice yields two rows; update and
		// delete then affect every matching row.
		String sql = "insert into gw_accls (gw_acc, gw_psw) values(?,?)";
		Object[] bindArgs = { acc, psw };
		db.execSQL(sql, bindArgs);
		db.close();
	}

	public void delete(String acc) {
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		String sql = "delete from gw_accls where gw_acc=?";
		Object[] bindArgs = { acc };
		db.execSQL(sql, bindArgs);
		db.close();
	}

	public void update(String acc, String psw) {
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		String sql = "update gw_accls set gw_psw=? where gw_acc=?";
		Object[] bindArgs = { psw, acc };
		db.execSQL(sql, bindArgs);
		db.close();
	}

	public String find(String acc) {
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String sql = "select * from gw_accls where gw_acc=?";
		String[] selectionArgs = { acc };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		String psw = null;
		// Only the first matching row is read; an absent account leaves psw null, and that null is
		// returned.
		if (cursor.moveToFirst()) {
			psw = cursor.getString(cursor.getColumnIndex("gw_psw"));
		}
		cursor.close();
		db.close();
		return psw;
	}

}
