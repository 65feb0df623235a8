/*
 * Saves, finds and deletes rows of gw_order by their orderid column and maps them to and from
 * GooglePlayParam. Each method creates its own helper, opens the database, and closes it before
 * returning, so no connection is kept between calls.
 */
package net.prisafen.gameplatform.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.prisafen.gameplatform.application.data.GooglePlayParam;

public class OrderDao {
	private Context context;

	public OrderDao(Context context) {
		this.context = context;
	}

	public void save(GooglePlayParam param) {
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		String sql = "insert into gw_order (orderid, orderjson, serverid, original, signture) values(?,?,?,?,?)";
		Object[] bindArgs = { param.getTransaction_id(), param.getOrder(), param.getServerid(),
				param.getOriginal(), param.getSignture() };
		// orderid has no unique constraint in the schema, so saving the same id twice stores two
		// rows.
		db.execSQL(sql, bindArgs);
		db.close();
	}

	public void delete(String orderid) {
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		String sql = "delete from gw_order where orderid=?";
		Object[] bindArgs = { orderid };
		// Removes every row with this id, and does nothing when none match.
		db.execSQL(sql, bindArgs);
		db.close();
	}

	public GooglePlayParam find(String orderid) {
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		String sql = "select * from gw_order where orderid=?";
		String[] selectionArgs = { orderid };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		GooglePlayParam param = null;
		// Only the first matching row is read; with no match the result stays null.
		if (cursor.moveToFirst()) {
			// The orderid argument is reused rather than read back from the row.
			param = new GooglePlayParam(orderid,
					cursor.getString(cursor.getColumnIndex("orderjson")),
					cursor.getString(cursor.getColumnIndex("serverid")),
					cursor.getString(cursor.getColumnIndex("original")),
					cursor.getString(cursor.getColumnIndex("signture")));
		}
		cursor.close();
		db.close();
		return param;
	}

}
