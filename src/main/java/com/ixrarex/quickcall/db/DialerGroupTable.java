/*
 * Defines the dialer_group table (autoincrement id, name and a Y/N system flag) and adds rows to
 * it. onCreate builds the table and at once inserts a "default" system group with the fixed id
 * DEFAULT_GROUP_ID. addGroup turns a DialerGroupBean into ContentValues and inserts it, keeping a
 * caller-chosen id only when it is positive. onUpgrade only writes a log line.
 */
package com.ixrarex.quickcall.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixrarex.quickcall.db.bean.DialerGroupBean;
import com.ixrarex.quickcall.utils.QuickCallConstants;

public class DialerGroupTable {
	/** Dialer Group table */
	public static final String TABLE_DIALER_GROUP = "dialer_group";
	/** Table columns */
	public static final String COLUMN_ID = "_id";
	/**
	 * The backticks quote the identifier in SQL, and the same quoted string is used as the
	 * ContentValues key in addGroup.
	 */
	public static final String COLUMN_NAME = "`name`";
	/**
	 * Holds the text "Y" for system groups and "N" for the rest, as written by addGroup.
	 */
	public static final String COLUMN_SYS = "sys";

	/** Table create command */
	private static final String DATABASE_CREATE =
	"create table " + TABLE_DIALER_GROUP +
	"(" +
	COLUMN_ID + " integer primary key autoincrement, " +
	COLUMN_NAME + " text not null, " +
	COLUMN_SYS + " text not null);";

	/**
	 * This is the id given to the system group row that onCreate inserts.
	 */
	public static int DEFAULT_GROUP_ID = 1;

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		addSysGroup(database);
	}

	/**
	 * It only logs; no table is dropped, altered or recreated here.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(
		DialerGroupTable.class.getName(),
		"Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
	}

	public int addGroup(SQLiteDatabase database, DialerGroupBean dialerGroupBean) {
		// This stays 0 if building or inserting the row throws, so 0 signals an exception; a
		// failed insert without an exception gives -1.
		int id = 0;
		try {
			ContentValues cv = new ContentValues();
			// An id of 0 or less leaves _id out so SQLite assigns the next autoincrement value; a
			// positive id such as the system group's 1 is stored as given.
			if (dialerGroupBean.getId() > 0) {
				cv.put(COLUMN_ID, dialerGroupBean.getId());
			}
			cv.put(COLUMN_NAME, dialerGroupBean.getName());
			cv.put(COLUMN_SYS, (dialerGroupBean.isSystem() ? "Y" : "N"));
			// insert returns a long row id, which is narrowed to int here.
			id = (int) database.insert(TABLE_DIALER_GROUP, null, cv);
		} catch (Exception ex) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, ex.getMessage());
		}
		return id;
	}

	/**
	 * This is called only from onCreate, inside the creation transaction, so the default group is
	 * written together with the table.
	 */
	private static void addSysGroup(SQLiteDatabase database) {
		DialerGroupBean sysDialerGroupBean = new DialerGroupBean();
		sysDialerGroupBean.setId(DEFAULT_GROUP_ID);
		sysDialerGroupBean.setName("default");
		sysDialerGroupBean.setSystem(true);
		(new DialerGroupTable()).addGroup(database, sysDialerGroupBean);
	}
}
