/*
 * Keeps saved accounts in a SQLite table through a lazily created singleton helper. saveUser
 * upserts a row keyed by uid. Reads share one query helper that sorts by rowid and turns each row
 * back into a User.
 */
package com.valtaren.libs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valtaren.libs.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的帐号. One row per platform account (uid); saving an account again, also under a new name after a
 * guest bind, replaces its row, which then gets the highest rowid, so ordering by rowid puts the newest login first.
 */
public class DBManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "valtaren_users.db";
	/**
	 * When this number rises, onUpgrade drops the table, and every saved account is lost.
	 */
	private static final int DB_VERSION = 2;
	private static final String TABLE = "users";
	private static final String NEWEST_FIRST = "rowid DESC";

	private static DBManager manager = null;

	private DBManager(Context context) {
		// The application context is held, so the singleton keeps no Activity alive. Only the
		// first caller's context is used.
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	public static DBManager getManager(Context context) {
		if (manager == null) {
			synchronized (DBManager.class) {
				if (manager == null) {
					manager = new DBManager(context);
				}
			}
		}
		return manager;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (name TEXT, pwd TEXT, email TEXT, uid TEXT PRIMARY KEY, token TEXT, type INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public synchronized void saveUser(User user, Context context) {
		ContentValues values = new ContentValues();
		values.put("name", user.getUserName());
		values.put("pwd", user.getPassword());
		values.put("email", user.getEmail());
		values.put("uid", user.getUid());
		values.put("token", user.getToken());
		values.put("type", user.getType());
		// REPLACE removes any row with the same uid and inserts a new one, so a guest that comes
		// back under a new name keeps a single row.
		getWritableDatabase().replace(TABLE, null, values);
	}

	/** All saved accounts, newest login first. */
	public synchronized List<User> getAllUsers(Context context) {
		return query(null, null, null);
	}

	/** The newest saved guest account, or null. */
	public synchronized User isTouristExsit(Context context) {
		// With newest-first ordering and limit "1", at most the newest row of type 1 comes back.
		List<User> tourists = query("type = ?", new String[] { "1" }, "1");
		return tourists.isEmpty() ? null : tourists.get(0);
	}

	/** Returns the number of rows deleted. */
	public synchronized int deleteUser(User user) {
		// Matches on name, not uid, so it removes every row that has this name. Zero means nothing
		// matched.
		return getWritableDatabase().delete(TABLE, "name = ?", new String[] { user.getUserName() });
	}

	private List<User> query(String selection, String[] selectionArgs, String limit) {
		List<User> users = new ArrayList<User>();
		// Null selection and limit mean all rows. The cursor is closed in finally, even if reading
		// a row throws.
		Cursor cursor = getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null, NEWEST_FIRST, limit);
		try {
			while (cursor.moveToNext()) {
				User user = new User();
				user.setUserName(cursor.getString(cursor.getColumnIndex("name")));
				user.setPassword(cursor.getString(cursor.getColumnIndex("pwd")));
				user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				user.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				user.setToken(cursor.getString(cursor.getColumnIndex("token")));
				user.setType(cursor.getInt(cursor.getColumnIndex("type")));
				users.add(user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}
}
