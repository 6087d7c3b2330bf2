// Stand-in for the phone's Contacts and Call-log providers (authorities com.android.contacts and
// call_log), host apps that Robolectric does not have. Backed by SQLite, it answers the URIs the
// app queries with the platform's column names, applying selections for real. Only the start and
// the tests register it (Robolectric.setupContentProvider); load() fills it from a data file.
package hostapps;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class ContactsStandIn extends ContentProvider {

	/** Both authorities, as Robolectric.setupContentProvider takes them. */
	public static final String AUTHORITIES = "com.android.contacts;call_log";

	private static final int CONTACTS = 1, CONTACT = 2, LOOKUP = 3, PHOTO = 4, LOOKUP_PHOTO = 5, DATA = 6, PHONES = 7,
			EMAILS = 8, PHONE_LOOKUP = 9, CALLS = 10;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
		MATCHER.addURI("com.android.contacts", "contacts/#", CONTACT);
		MATCHER.addURI("com.android.contacts", "contacts/#/photo", PHOTO);
		MATCHER.addURI("com.android.contacts", "contacts/lookup/*", LOOKUP);
		MATCHER.addURI("com.android.contacts", "contacts/lookup/*/#", LOOKUP);
		MATCHER.addURI("com.android.contacts", "contacts/lookup/*/photo", LOOKUP_PHOTO);
		MATCHER.addURI("com.android.contacts", "contacts/lookup/*/#/photo", LOOKUP_PHOTO);
		MATCHER.addURI("com.android.contacts", "data", DATA);
		MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
		MATCHER.addURI("com.android.contacts", "data/emails", EMAILS);
		MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
		MATCHER.addURI("call_log", "calls", CALLS);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// Tables live only in memory, so each new instance starts empty and nothing persists,
		// unlike the platform providers, which keep rows in a database file.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, photo BLOB)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, duration INTEGER)");
		db.execSQL("CREATE VIEW contact_rows AS SELECT _id, lookup, display_name, "
				+ "EXISTS (SELECT 1 FROM data WHERE contact_id = contacts._id AND mimetype = 'phone') AS has_phone_number FROM contacts");
		db.execSQL("CREATE VIEW photos AS SELECT _id, lookup, photo AS data15 FROM contacts WHERE photo IS NOT NULL");
		for (String kind : new String[] { "phone", "email" }) {
			db.execSQL("CREATE VIEW " + kind + "s AS SELECT data._id AS _id, contact_id, data1, display_name, lookup"
					+ " FROM data JOIN contacts ON contacts._id = contact_id WHERE mimetype = '" + kind + "'");
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case CONTACT:
			return select("contact_rows", projection, "_id = ?", uri.getPathSegments().get(1), selection, selectionArgs, sortOrder);
		case LOOKUP:
			return select("contact_rows", projection, "lookup = ?", uri.getPathSegments().get(2), selection, selectionArgs, sortOrder);
		case PHOTO:
			return select("photos", projection, "_id = ?", uri.getPathSegments().get(1), selection, selectionArgs, sortOrder);
		case LOOKUP_PHOTO:
			return select("photos", projection, "lookup = ?", uri.getPathSegments().get(2), selection, selectionArgs, sortOrder);
		case PHONES:
			return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
		case EMAILS:
			return db.query("emails", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONE_LOOKUP:
			// Gives the owning contact's row with contact columns only, whereas platform
			// phone_lookup rows also carry the matched number's columns.
			return select("contact_rows", projection, "_id = ?", contactOfNumber(uri.getLastPathSegment()), selection, selectionArgs, sortOrder);
		case CALLS:
			return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
		// An unmatched URI gives null here, where the platform contacts provider throws
		// IllegalArgumentException.
		default:
			return null;
		}
	}

	/** Rows of the view matching the URI's key, narrowed further by the caller's selection. */
	private Cursor select(String view, String[] projection, String where, String key, String selection, String[] selectionArgs,
			String sortOrder) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(key);
		if (selection != null) {
			where += " AND (" + selection + ")";
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
		}
		return db.query(view, projection, where, args.toArray(new String[0]), null, null, sortOrder);
	}

	/** The contact owning a number that the platform's loose comparison finds equal, or "0". */
	private String contactOfNumber(String number) {
		Cursor phones = db.query("phones", new String[] { "contact_id", "data1" }, null, null, null, null, "_id");
		try {
			while (phones.moveToNext()) {
				if (PhoneNumberUtils.compare(number, phones.getString(1))) {
					return phones.getString(0);
				}
			}
			return "0";
		} finally {
			phones.close();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		String table = match == CONTACTS ? "contacts" : match == DATA ? "data" : match == CALLS ? "calls" : null;
		return Uri.withAppendedPath(uri, String.valueOf(db.insertOrThrow(table, null, values)));
	}

	/**
	 * Fills the providers from a data file: one row a line, fields split by "|" (see the README).
	 * A photo is a file named relative to the data file.
	 */
	public void load(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath())) {
			String[] f = line.split("\\|");
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			ContentValues values = new ContentValues();
			if (f[0].equals("contact")) {
				values.put("_id", Long.parseLong(f[1]));
				values.put("lookup", f[2]);
				values.put("display_name", f[3]);
				if (f.length > 4) {
					values.put("photo", Files.readAllBytes(new File(file.getParentFile(), f[4]).toPath()));
				}
				db.insertOrThrow("contacts", null, values);
			} else if (f[0].equals("phone") || f[0].equals("email")) {
				values.put("contact_id", Long.parseLong(f[1]));
				values.put("mimetype", f[0]);
				values.put("data1", f[2]);
				db.insertOrThrow("data", null, values);
			} else if (f[0].equals("call")) {
				values.put("number", f[1]);
				values.put("name", f[2].length() == 0 ? null : f[2]);
				values.put("duration", Integer.parseInt(f[3]));
				db.insertOrThrow("calls", null, values);
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		// Reports no MIME type for any URI, unlike the platform providers.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and reports zero rows, where the platform providers remove matching
		// rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and reports zero rows, where the platform providers update matching
		// rows.
		return 0;
	}
}
