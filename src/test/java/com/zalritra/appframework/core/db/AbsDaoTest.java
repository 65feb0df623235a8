/*
 * Builds tables with SqlHelper.buildTableSql from annotated bean classes, creates them in a
 * SQLiteOpenHelper's onCreate, and drives AbsDao subclasses through insert, findByCondition,
 * findAll and delete. The expected table text shows which fields become columns. A superclass
 * field marked FieldExtend(allow = false) is left out, while a plain inherited ColName field is
 * kept. The smaller tests check that reading still fills a bean when the projection leaves columns
 * out or when a stored field was null.
 */
package com.zalritra.appframework.core.db;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A DAO built on AbsDao saves, finds and deletes a bean whose table SqlHelper builds from its annotations. */
@RunWith(RobolectricTestRunner.class)
public class AbsDaoTest {

	/**
	 * Its secret column is absent from the expected SQL below, which lists only _id, name and age.
	 */
	public static class Base {
		@FieldExtend(allow = false)
		@ColName("secret")
		public String secret = "x";
	}

	@TableName("account")
	public static class Account extends Base {
		/**
		 * The business key is the value delete takes: delete("bob") removes the one row named bob.
		 */
		@BusynessKey("name")
		@ColName("name")
		public String name;
		/**
		 * An int field, yet the expected SQL gives it a varchar column; age still reads back as
		 * 30.
		 */
		@ColName("age")
		public int age;
	}

	public static class AccountDao extends AbsDao<Account> {
		public AccountDao(SQLiteOpenHelper helper) {
			super(helper);
		}
	}

	public static class Named {
		@ColName("title")
		public String title;
	}

	@TableName("player")
	public static class Player extends Named {
		@BusynessKey("name")
		@ColName("name")
		public String name;
	}

	public static class PlayerDao extends AbsDao<Player> {
		public PlayerDao(SQLiteOpenHelper helper) {
			super(helper);
		}
	}

	/**
	 * Each bean class gets its own database file named after it, and that file's table is created
	 * from the class when the database is first opened.
	 */
	private static SQLiteOpenHelper helper(final Class<?> bean) {
		return new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), bean.getSimpleName() + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(SqlHelper.buildTableSql(bean));
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	@Test
	public void savesFindsAndDeletesAnnotatedBean() {
		String sql = SqlHelper.buildTableSql(Account.class);
		assertEquals("CREATE TABLE IF NOT EXISTS account ( _id integer primary key autoincrement, name varchar, age varchar)", sql);
		AccountDao dao = new AccountDao(new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "dao.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(SqlHelper.buildTableSql(Account.class));
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		});
		Account bob = new Account();
		bob.name = "bob";
		bob.age = 30;
		assertTrue(dao.insert(bob) > 0);

		List<Account> found = dao.findByCondition(null, "name=?", new String[] { "bob" }, null);
		assertEquals(1, found.size());
		assertEquals(30, found.get(0).age);

		assertEquals(1, dao.delete("bob"));
		assertTrue(dao.findAll().isEmpty());
	}

	@Test
	public void projectionWithoutSomeColumnsFillsTheOthers() {
		AccountDao dao = new AccountDao(helper(Account.class));
		Account ann = new Account();
		ann.name = "ann";
		ann.age = 41;
		dao.insert(ann);
		// Only age is requested, so the cursor has no name column; the bean must still come back
		// with age 41.
		assertEquals(41, dao.findByCondition(new String[] { "age" }, "name=?", new String[] { "ann" }, null).get(0).age);
	}

	@Test
	public void nullFieldKeepsTheLaterColumns() {
		AccountDao dao = new AccountDao(helper(Account.class));
		Account nameless = new Account();
		nameless.age = 5;
		// name stays null; the row must still keep age, which follows name in the table.
		assertTrue(dao.insert(nameless) > 0);
		assertEquals(5, dao.findAll().get(0).age);
	}

	@Test
	public void inheritedColumnIsSavedAndReadBack() {
		PlayerDao dao = new PlayerDao(helper(Player.class));
		Player kai = new Player();
		kai.name = "kai";
		kai.title = "knight";
		dao.insert(kai);
		assertEquals("knight", dao.findAll().get(0).title);
	}
}
