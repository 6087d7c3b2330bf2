/*
 * Defines the dialer_contact SQLite table and its data access: static create and upgrade hooks,
 * plus instance methods that map DialerContactBean objects to and from rows. Boolean flags are
 * stored as text "Y"/"N" and read back by a case-insensitive match on "Y". Each instance method
 * catches Exception, logs it and returns a fallback value (0, false, null or the list built so
 * far) instead of throwing. In the read methods a group id of 0 or below drops the group filter.
 * list_order drives display order, and reorderContacts rewrites it to move one row next to
 * another.
 */
package com.ixrarex.quickcall.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixrarex.quickcall.db.bean.DialerContactBean;
import com.ixrarex.quickcall.utils.QuickCallConstants;

import java.util.ArrayList;

/**
 * DIALER_CONTACT table/dao class
 * 
 *
 */
public class DialerContactTable {

	public static final String TABLE_DIALER_CONTACT = "dialer_contact";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_GROUP = "dialer_group_id";
	public static final String COLUMN_CONTACT_ID = "contact_id";
	public static final String COLUMN_CONTACT_LOOKUP_KEY = "contact_lookup_key";
	public static final String COLUMN_NAME = "display_name";
	/**
	 * The photo, number, email and sms columns hold "Y" or "N" text, written by addContact and
	 * updateContact and decoded by getAllContacts and getContact.
	 */
	public static final String COLUMN_PHOTO = "show_photo";
	public static final String COLUMN_NUMBER = "show_number";
	public static final String COLUMN_EMAIL = "show_email";
    public static final String COLUMN_SMS = "show_sms";
	/**
	 * Per-group display position. Reads sort ascending on it, getMaxOrder reports its highest
	 * value and reorderContacts shifts it.
	 */
	public static final String COLUMN_ORDER = "list_order";
    public static final String COLUMN_STYLE = "contact_style";
    public static final String COLUMN_SIZE = "contact_size";

    /**
     * Database creation sql statement
     */
    private static final String DATABASE_CREATE = "create table "
        + TABLE_DIALER_CONTACT + "("
        + COLUMN_ID + " integer primary key autoincrement, "
        + COLUMN_GROUP + " integer, "
        + COLUMN_CONTACT_ID + " integer, "
        + COLUMN_CONTACT_LOOKUP_KEY + " text null, "
        + COLUMN_NAME + " text not null, "
        + COLUMN_PHOTO + " text not null,"
        + COLUMN_NUMBER + " text not null,"
        + COLUMN_EMAIL + " text not null,"
        + COLUMN_SMS + " text not null,"
        + COLUMN_ORDER + " integer, "
        + COLUMN_STYLE + " text not null,"
        + COLUMN_SIZE + " integer "
        + ");";
    
    /**
     * method which created -> call from DatabaseHelper
     * @param database SQLiteDatabase
     */
    public static void onCreate(SQLiteDatabase database) {
        // Runs the create statement when the database is first built. The not null columns (name,
        // the four flags and style) make an insert fail if the bean leaves name or style null.
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * method which upgrades -> call from DatabaseHelper
     * @param database SQLiteDatabase
     * @param oldVersion int
     * @param newVersion int
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only writes a warning log. No SQL runs here, so the table and its rows stay as they are.
        Log.w(DialerContactTable.class.getName(), "Upgrading database from version " 
            + oldVersion + " to " + newVersion + ", which will destroy all old data");
    }
    
    /**
     * method which ads new contact
     * @param database SQLiteDatabase
     * @param contact DialerContactBean to insert
     * @return int new row id
     */
	public int addContact(SQLiteDatabase database, DialerContactBean contact) {
		// Stays 0 if an exception is thrown before insert returns.
		int result = 0;
		try {
			ContentValues values = new ContentValues();
			// A positive bean id is written as an explicit _id, so a row can be stored under a
			// known key. Otherwise SQLite's autoincrement assigns the id.
			if (contact.getId()>0)values.put(COLUMN_ID, contact.getId());
			values.put(COLUMN_GROUP, contact.getGroupId());
			values.put(COLUMN_CONTACT_ID, contact.getContactId());
			values.put(COLUMN_CONTACT_LOOKUP_KEY, contact.getContactLookupKey());
			values.put(COLUMN_NAME, contact.getName());
			// Each boolean flag becomes "Y" or "N", matching the decoding in the read methods.
			values.put(COLUMN_PHOTO, (contact.isPhoto()?"Y":"N"));
			values.put(COLUMN_NUMBER, (contact.isNumber()?"Y":"N"));
			values.put(COLUMN_EMAIL, (contact.isEmail()?"Y":"N"));
            values.put(COLUMN_SMS, (contact.isSms()?"Y":"N"));
			values.put(COLUMN_ORDER, contact.getOrder());
            values.put(COLUMN_STYLE, contact.getStyle());
            values.put(COLUMN_SIZE, contact.getSize());
			// SQLiteDatabase.insert returns the new row id as a long, narrowed to int here. It
			// returns -1 when the row is rejected, for example a null name or a duplicate explicit
			// _id, so callers must treat both 0 and -1 as failure.
			result = (int) database.insert(TABLE_DIALER_CONTACT, null, values);
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
		}
		return result;
	}
	
    /**
     * method which updates record
     * @param database SQLiteDatabase
     * @param contact DialerContactBean to update
     * @return boolean
     */
	public boolean updateContact(SQLiteDatabase database, DialerContactBean contact){
		// Starts true, so a bean whose id is 0 or below returns true without touching the
		// database.
		boolean result = true;
		try {
			if (contact.getId()>0){
				ContentValues values = new ContentValues();
				values.put(COLUMN_GROUP, contact.getGroupId());
				values.put(COLUMN_CONTACT_ID, contact.getContactId());
				values.put(COLUMN_CONTACT_LOOKUP_KEY, contact.getContactLookupKey());
				values.put(COLUMN_NAME, contact.getName());
				values.put(COLUMN_PHOTO, (contact.isPhoto()?"Y":"N"));
				values.put(COLUMN_NUMBER, (contact.isNumber()?"Y":"N"));
				values.put(COLUMN_EMAIL, (contact.isEmail()?"Y":"N"));
                values.put(COLUMN_SMS, (contact.isSms()?"Y":"N"));
				values.put(COLUMN_ORDER, contact.getOrder());
                values.put(COLUMN_STYLE, contact.getStyle());
                values.put(COLUMN_SIZE, contact.getSize());
				// Every column except _id is overwritten. Success needs exactly one matched row,
				// so an unknown id gives false.
				result = (database.update(TABLE_DIALER_CONTACT, values, COLUMN_ID +" = " + contact.getId(), null) == 1);
			}
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
			result = false;
		}
		return result;
	}
	
    /**
     * method which updates contact id and lookup key for record
     * @param database SQLiteDatabase
     * @param contactTableId int
     * @param contactId int
     * @param lookup String
     * @return boolean
     */
	public boolean updateContactIdAndLookup(SQLiteDatabase database, int contactTableId, int contactId, String lookup){
		// As in updateContact, a table id of 0 or below returns true with no update.
		boolean result = true;
		try {
			if (contactTableId>0){
				ContentValues values = new ContentValues();
				// Only the contact id and lookup key change; every other column keeps its stored
				// value.
				values.put(COLUMN_CONTACT_ID, contactId);
				values.put(COLUMN_CONTACT_LOOKUP_KEY, lookup);
				result = (database.update(TABLE_DIALER_CONTACT, values, COLUMN_ID +" = " + contactTableId, null) == 1);
			}
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * Delete contact
	 * @param database SQLiteDatabase
	 * @param contactTableId  int, contact table id
	 * @return boolean
	 */
	public boolean deleteContact(SQLiteDatabase database, int contactTableId){
		// A non-positive id returns true without deleting. A positive id that matches no row
		// returns false.
		boolean result = true;
		try {
			if (contactTableId>0){
				result = (database.delete(TABLE_DIALER_CONTACT, COLUMN_ID + " = " + contactTableId, null) == 1);
			}
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Delete all contacts from group
	 * @param database SQLiteDatabase
	 * @param groupId  int
	 * @return boolean
	 */
	public boolean deleteAllContacts(SQLiteDatabase database, int groupId){
		boolean result = true;
		try {
			if (groupId>0){
				// Unlike the single-row methods, any count above zero is success, so deleting from
				// an empty group returns false.
				result = (database.delete(TABLE_DIALER_CONTACT, COLUMN_GROUP + " = " + groupId, null) > 0);
			}
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * method which gets all contacts names 
	 * @param database SQLiteDatabase
	 * @param groupId  int
	 * @return ArrayList<String> contact names
	 */
	public ArrayList<String> getAllNames(SQLiteDatabase database, int groupId){
		ArrayList<String> values = new ArrayList<String>();
		try{
			// Only names are selected. With groupId 0 or below, names from every group come back
			// in one list, ordered by list_order.
			String query = "SELECT " + "`" + COLUMN_NAME + "`" + " FROM " + TABLE_DIALER_CONTACT;
			if (groupId > 0){
				query = query + " WHERE " + COLUMN_GROUP + " = " + groupId; 
			}
			query = query + " ORDER BY " + "`" + COLUMN_ORDER + "` ASC";
			Cursor c = database.rawQuery(query, null);
			if (c != null ) {
				// Throws if the column is absent. The catch then returns the still-empty list.
				int cName = c.getColumnIndexOrThrow(COLUMN_NAME); 
			  while (c.moveToNext()) {
				  values.add(c.getString(cName));
			  }
			}
		    if (c != null && !c.isClosed()) {
			    c.close();
			}
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
		}
		return values;
	}
	
    /**
     * Get all contacts from group sorted by order
     * @param database SQLiteDatabase
     * @param groupId  int
     * @return ArrayList<DialerContactBean>
     */
	public ArrayList<DialerContactBean> getAllContacts(SQLiteDatabase database, int groupId) {
		ArrayList<DialerContactBean> values = new ArrayList<DialerContactBean>();
		try{
			// Passing -1 for both order and limit disables those filters, so this returns every
			// row of the group, or of the whole table when groupId is 0 or below.
			values = getAllContacts(database, groupId, -1, -1);
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
		}
		return values;
	}
	
	/**
     * Get specified number of contacts from group sorted by order
     * @param database SQLiteDatabase
     * @param groupId  int
     * @param afterContactOrder int, show contacts with order greater than this, less than 0 for no order filter
     * @param limit int, limit number of displayed contacts, less than 0 for not limit displayed contacts 
     * @return ArrayList<DialerContactBean>
     */
	public ArrayList<DialerContactBean> getAllContacts(SQLiteDatabase database, int groupId, int afterContactOrder, int limit) {
		ArrayList<DialerContactBean> values = new ArrayList<DialerContactBean>();
		try{
			String query = "SELECT * FROM " + TABLE_DIALER_CONTACT;
			if (groupId > 0){
				query += " WHERE " + COLUMN_GROUP + " = " + groupId; 
			}
			// Clauses are chained so that WHERE appears once. For example, groupId 2,
			// afterContactOrder 5 and limit 10 give SELECT * FROM dialer_contact WHERE
			// dialer_group_id = 2 AND `list_order` > 5 ORDER BY `list_order` ASC LIMIT 10. With
			// groupId 0 the order filter opens the WHERE itself.
			if (afterContactOrder >= 0){
				if (groupId > 0){
					query += " AND ";
				} else {
					query += " WHERE ";
				}
				query += " " + "`" + COLUMN_ORDER + "`" + " > " + afterContactOrder; 
			}
			query = query + " ORDER BY " + "`" + COLUMN_ORDER + "` ASC";
			// Only a negative limit drops the LIMIT clause. A limit of 0 is kept and yields an
			// empty list.
			if (limit >= 0){
				query += " LIMIT " + limit; 
			}
			Cursor c = database.rawQuery(query, null);
			if (c != null ) {
				int cId = c.getColumnIndexOrThrow(COLUMN_ID);
				int cGroupId = c.getColumnIndexOrThrow(COLUMN_GROUP);
				int cContactId = c.getColumnIndexOrThrow(COLUMN_CONTACT_ID);
				int cContactLookupKey = c.getColumnIndexOrThrow(COLUMN_CONTACT_LOOKUP_KEY);
				int cName = c.getColumnIndexOrThrow(COLUMN_NAME);
				int cPhoto = c.getColumnIndexOrThrow(COLUMN_PHOTO);
				int cNumber = c.getColumnIndexOrThrow(COLUMN_NUMBER); 
				int cEmail = c.getColumnIndexOrThrow(COLUMN_EMAIL);
                int cSms = c.getColumnIndexOrThrow(COLUMN_SMS);
				int cOrder = c.getColumnIndexOrThrow(COLUMN_ORDER);
                int cStyle = c.getColumnIndexOrThrow(COLUMN_STYLE);
                int cSize = c.getColumnIndexOrThrow(COLUMN_SIZE);
			  while (c.moveToNext()) {
				  // Each row becomes a new bean. A flag is true only when the stored text equals
				  // "Y", ignoring case.
				  DialerContactBean dcb = new DialerContactBean();
				  dcb.setId(c.getInt(cId));
				  dcb.setGroupId(c.getInt(cGroupId));
				  dcb.setContactId(c.getInt(cContactId));
				  dcb.setContactLookupKey(c.getString(cContactLookupKey));
				  dcb.setName(c.getString(cName));
				  dcb.setPhoto("Y".equalsIgnoreCase(c.getString(cPhoto)));
				  dcb.setNumber("Y".equalsIgnoreCase(c.getString(cNumber)));
                  dcb.setSms("Y".equalsIgnoreCase(c.getString(cSms)));
				  dcb.setEmail("Y".equalsIgnoreCase(c.getString(cEmail)));
				  dcb.setOrder(c.getInt(cOrder));
                  dcb.setStyle(c.getString(cStyle));
                  dcb.setSize(c.getInt(cSize));
				  values.add(dcb);
			  }
			}
		    if (c != null && !c.isClosed()) {
			    c.close();
			}
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
		}
		// Beans read before an exception stay in the list, so a failure mid-loop returns a partial
		// result rather than an empty one.
		return values;
	}

	/**
	 * Get contact
	 * @param database SQLiteDatabase
	 * @param contactTableId  int, contact table id
	 * @return DialerContactBean
	 */
	public DialerContactBean getContact(SQLiteDatabase database, int contactTableId) {
		// Stays null when no row has this id or an exception occurs, so callers must check for
		// null.
		DialerContactBean dcb = null;
		try{
			String query = "SELECT * FROM " + TABLE_DIALER_CONTACT;
			query += " WHERE " + COLUMN_ID + " = " + contactTableId; 
			
			Cursor c = database.rawQuery(query, null);
			if (c != null ) {
				int cId = c.getColumnIndexOrThrow(COLUMN_ID);
				int cGroupId = c.getColumnIndexOrThrow(COLUMN_GROUP);
				int cContactId = c.getColumnIndexOrThrow(COLUMN_CONTACT_ID);
				int cContactLookupKey = c.getColumnIndexOrThrow(COLUMN_CONTACT_LOOKUP_KEY);
				int cName = c.getColumnIndexOrThrow(COLUMN_NAME);
				int cPhoto = c.getColumnIndexOrThrow(COLUMN_PHOTO);
				int cNumber = c.getColumnIndexOrThrow(COLUMN_NUMBER); 
				int cEmail = c.getColumnIndexOrThrow(COLUMN_EMAIL);
                int cSms = c.getColumnIndexOrThrow(COLUMN_SMS);
				int cOrder = c.getColumnIndexOrThrow(COLUMN_ORDER);
                int cStyle = c.getColumnIndexOrThrow(COLUMN_STYLE);
                int cSize = c.getColumnIndexOrThrow(COLUMN_SIZE);
			  // _id is the primary key, so at most one row matches, and if is enough where
			  // getAllContacts loops.
			  if (c.moveToNext()) {
				  dcb = new DialerContactBean();
				  dcb.setId(c.getInt(cId));
				  dcb.setGroupId(c.getInt(cGroupId));
				  dcb.setContactId(c.getInt(cContactId));
				  dcb.setContactLookupKey(c.getString(cContactLookupKey));
				  dcb.setName(c.getString(cName));
				  dcb.setPhoto("Y".equalsIgnoreCase(c.getString(cPhoto)));
				  dcb.setNumber("Y".equalsIgnoreCase(c.getString(cNumber)));
                  dcb.setSms("Y".equalsIgnoreCase(c.getString(cSms)));
				  dcb.setEmail("Y".equalsIgnoreCase(c.getString(cEmail)));
				  dcb.setOrder(c.getInt(cOrder));
                  dcb.setStyle(c.getString(cStyle));
                  dcb.setSize(c.getInt(cSize));
			  }
			}
		    if (c != null && !c.isClosed()) {
			    c.close();
			}
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
		}
		return dcb;
	}
	
	/**
	 * method which gets max order from group
	 * @param database SQLiteDatabase
	 * @param groupId int
	 * @return int
	 */
	public int getMaxOrder(SQLiteDatabase database, int groupId){
		// Returned unchanged when no row is read or an exception occurs.
		int result = 0;
		try{
			// An aggregate always yields one row. For a group with no contacts, MAX is NULL in
			// that row.
			String query = "SELECT MAX(" + "`" + COLUMN_ORDER + "`" + ") AS last FROM " + TABLE_DIALER_CONTACT;
			if (groupId > 0){
				query = query + " WHERE " + COLUMN_GROUP + " = " + groupId; 
			}			
			Cursor c = database.rawQuery(query, null);
			if (c != null ) {
				int cLast = c.getColumnIndex("last");
			  if (c.moveToNext()) {
				  result = c.getInt(cLast);
			  }
			}
		    if (c != null && !c.isClosed()) {
			    c.close();
			}
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
		}
		return result;
	}
	
	/**
	 * check if contact exists
	 * @param database SQLiteDatabase
	 * @param contactId int
	 * @param contactLookupKey String
	 * @return boolean
	 */
	public boolean checkExists(SQLiteDatabase database, int contactId, String contactLookupKey){
		boolean result = false;
		try{
			String query = "SELECT " + "`" + COLUMN_NAME + "`" + " FROM " + TABLE_DIALER_CONTACT;
			// contact_id is always matched. The lookup key is OR'ed in only when it is non-blank,
			// and it is passed as a bound argument, so a row matching either value counts as
			// existing. For example, contactId 12 with a blank key checks only contact_id = 12.
			query += " WHERE " + COLUMN_CONTACT_ID + " = " + contactId;
			String[] args = null;
			if (contactLookupKey != null && contactLookupKey.trim().length() > 0){
				query += " OR " + COLUMN_CONTACT_LOOKUP_KEY + " = ?";
				args = new String[] { contactLookupKey };
			}
			Cursor c = database.rawQuery(query, args);
			if (c != null ) {
			  // One row is enough to prove existence; the selected name is never read.
			  if (c.moveToNext()) {
				  result = true;
			  }
			}
		    if (c != null && !c.isClosed()) {
			    c.close();
			}
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
		}
		return result;
	}

    /**
     * re-order Dialer Table
     * @param database SQLiteDatabase
     * @param contactFromId int, contact to move table id
     * @param contactToId int, contact where contactFrom will be shown
     * @param forward boolean true - forward direction, false - backward direction
     * @return boolean
     */
	public boolean reorderContacts(SQLiteDatabase database, int contactFromId, int contactToId, boolean forward) {
		boolean result = false;
		try{
			// Reads the target row's order and group, which define the slot and the group to
			// shift.
			String query = "SELECT " + "`" + COLUMN_ORDER + "`" + "," + "`" + COLUMN_GROUP + "`" + " FROM " + TABLE_DIALER_CONTACT;
			query += " WHERE " + COLUMN_ID + " = " + contactToId; 
			
			int toOrder = 0;
			// If contactToId matches no row, toOrder stays 0 and toGroup stays the default group
			// id, so the shift and the new order are computed against that group.
			int toGroup = DialerGroupTable.DEFAULT_GROUP_ID;
			Cursor c = database.rawQuery(query, null);
			if (c != null ) {
				int cOrder = c.getColumnIndexOrThrow(COLUMN_ORDER);
				int cGroup = c.getColumnIndexOrThrow(COLUMN_GROUP);
			  if (c.moveToNext()) {
				  toOrder = c.getInt(cOrder);
				  toGroup = c.getInt(cGroup);
			  }
			}
		    if (c != null && !c.isClosed()) {
			    c.close();
			}
		    // Forward places the moved contact just after the target. Backward gives it the
		    // target's own slot and pushes the target down by one.
		    if (forward){
		    	toOrder++;
		    }
			query = "UPDATE " + TABLE_DIALER_CONTACT;
			// Every row in the target group at or after the new slot moves up by one to open a
			// gap. This runs before the second update so the moved row gets a free order. For
			// example, with target order 3 and forward set, rows with order 4 or more become 5 and
			// up, and the moved contact gets 4.
			query = query + " SET " + "`" + COLUMN_ORDER + "`" + " = " + "`" + COLUMN_ORDER + "`" + " + 1 ";
			query = query + " WHERE " + "`" + COLUMN_ORDER + "`" + " >= " + toOrder; 
			query = query + " AND " + "`" + COLUMN_GROUP + "`" + " = " + toGroup; 
			database.execSQL(query);
			
			query = "UPDATE " + TABLE_DIALER_CONTACT;
			// Only the moved row's list_order changes. Its group column is left as it was, and its
			// old position stays empty, so orders can have gaps; reads rely only on ascending
			// sort.
			query = query + " SET " + "`" + COLUMN_ORDER + "`" + " = " + toOrder + " ";
			query = query + " WHERE " + "`" + COLUMN_ID + "`" + " = " + contactFromId; 
			database.execSQL(query);
			// Set only after both UPDATE statements have run without throwing.
			result = true;
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
		}
		return result;
	}

    /**
     * Get number of contacts in group
     * @param database SQLiteDatabase
     * @param groupId int
     * @return int
     */
	public int getContactsCount(SQLiteDatabase database, int groupId){
		int result = 0;
		try{
			// Counting _id counts every row in the group, or in the whole table when groupId is 0
			// or below. The result is 0 for an empty group or after an exception.
			String query = "SELECT COUNT(" + "`" + COLUMN_ID + "`" + ") AS cnt FROM " + TABLE_DIALER_CONTACT;
			if (groupId > 0){
				query = query + " WHERE " + COLUMN_GROUP + " = " + groupId; 
			}			
			Cursor c = database.rawQuery(query, null);
			if (c != null ) {
				int cCount = c.getColumnIndex("cnt");
			  if (c.moveToNext()) {
				  result = c.getInt(cCount);
			  }
			}
		    if (c != null && !c.isClosed()) {
			    c.close();
			}
		}catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
		}
		return result;
	}
}
