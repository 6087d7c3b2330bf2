/*
 * Creates the quick_call.db SQLite database and gives one entry point to its tables. Schema
 * creation and upgrade are handed to the group and contact table classes, always in that order.
 * Every data method creates a new DialerContactTable or DialerGroupTable and forwards the caller's
 * SQLiteDatabase to it, so the helper holds no connection of its own. Callers must supply an open
 * database, usually from this helper's getReadableDatabase or getWritableDatabase.
 */
package com.ixrarex.quickcall.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrarex.quickcall.db.bean.DialerContactBean;
import com.ixrarex.quickcall.db.bean.DialerGroupBean;

import java.util.ArrayList;

public class DialerDatabaseHelper extends SQLiteOpenHelper {

	// Database

	private static final String DATABASE_NAME = "quick_call.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; raising it makes the
	 * framework call onUpgrade on the next open.
	 */
	private static final int DATABASE_VERSION = 1;

	public DialerDatabaseHelper(Context context) {
		// A null cursor factory means default cursors; the file is only created or opened when a
		// database is first requested.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// The group table goes first, and its onCreate also inserts the system default group, so
		// that group exists before any contact row.
		DialerGroupTable.onCreate(database);
		DialerContactTable.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// The group table's onUpgrade only logs a warning, so no group schema change happens on a
		// version bump.
		DialerGroupTable.onUpgrade(database, oldVersion, newVersion);
		DialerContactTable.onUpgrade(database, oldVersion, newVersion);
	}

	public int addGroup(SQLiteDatabase database, DialerGroupBean dialerGroupBean) {
		// Returns the new row id, or 0 if the insert threw; SQLiteDatabase.insert itself returns
		// -1 on a failed insert.
		return (new DialerGroupTable()).addGroup(database, dialerGroupBean);
	}

	public int addContact(SQLiteDatabase database, DialerContactBean dialerContactBean) {
		return (new DialerContactTable()).addContact(database, dialerContactBean);
	}

	public boolean updateContact(SQLiteDatabase database, DialerContactBean dialerContactBean) {
		return (new DialerContactTable()).updateContact(database, dialerContactBean);
	}

	public boolean updateContactIdAndLookup(SQLiteDatabase database, int contactTableId, int contactId, String contactLookupKey) {
		return (new DialerContactTable()).updateContactIdAndLookup(database, contactTableId, contactId, contactLookupKey);
	}

	public boolean deleteContact(SQLiteDatabase database, int contactTableId) {
		return (new DialerContactTable()).deleteContact(database, contactTableId);
	}

	public boolean deleteAllContacts(SQLiteDatabase database, int dialerGroupId) {
		return (new DialerContactTable()).deleteAllContacts(database, dialerGroupId);
	}

	public ArrayList<String> getAllContactNames(SQLiteDatabase database, int dialerGroupId) {
		return (new DialerContactTable()).getAllNames(database, dialerGroupId);
	}

	public ArrayList<DialerContactBean> getAllContacts(SQLiteDatabase database, int dialerGroupId) {
		return (new DialerContactTable()).getAllContacts(database, dialerGroupId);
	}

	public ArrayList<DialerContactBean> getAllContacts(SQLiteDatabase database, int dialerGroupId, int afterContactOrder, int limit) {
		return (new DialerContactTable()).getAllContacts(database, dialerGroupId, afterContactOrder, limit);
	}

	public boolean checkExists(SQLiteDatabase database, int contactId, String contactLookupKey) {
		return (new DialerContactTable()).checkExists(database, contactId, contactLookupKey);
	}

	public int getNextOrder(SQLiteDatabase database, int dialerGroupId) {
		// The next position is one past the group's current highest order, e.g. a maximum of 4
		// gives 5.
		return (new DialerContactTable()).getMaxOrder(database, dialerGroupId) + 1;
	}

	public DialerContactBean getContact(SQLiteDatabase database, int contactTableId) {
		return (new DialerContactTable()).getContact(database, contactTableId);
	}

	public boolean reorderContacts(SQLiteDatabase database, int contactFromId, int contactToId, boolean forward) {
		// The two row ids and the direction flag are passed through unchanged; how rows shift is
		// decided by the contact table.
		return (new DialerContactTable()).reorderContacts(database, contactFromId, contactToId, forward);
	}

	public int getContactsCount(SQLiteDatabase database, int dialerGroupId) {
		return (new DialerContactTable()).getContactsCount(database, dialerGroupId);
	}
}
