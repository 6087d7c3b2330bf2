package com.ixrarex.quickcall;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ixrarex.quickcall.db.DialerDatabaseHelper;
import com.ixrarex.quickcall.db.DialerGroupTable;
import com.ixrarex.quickcall.db.bean.DialerContactBean;

import hostapps.ContactsStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/**
 * Test data: phone contacts and calls in the contacts stand-in, favourites in the app's database.
 */
final class TestData {

	static void registerProviders() {
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsStandIn.AUTHORITIES);
	}

	/** A phone contact; each following value is a number, or an e-mail when it holds "@". */
	static void contact(int id, String name, String... numbersAndEmails) {
		photoContact(id, name, null, numbersAndEmails);
	}

	/** A phone contact with a photo: a PNG of one colour. */
	static void photoContact(int id, String name, Integer photoColor, String... numbersAndEmails) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("lookup", "key" + id);
		values.put("display_name", name);
		if (photoColor != null) {
			Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
			photo.eraseColor(photoColor);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, png);
			values.put("photo", png.toByteArray());
		}
		resolver.insert(Uri.parse("content://com.android.contacts/contacts"), values);
		for (String value : numbersAndEmails) {
			values = new ContentValues();
			values.put("contact_id", id);
			values.put("mimetype", value.contains("@") ? "email" : "phone");
			values.put("data1", value);
			resolver.insert(Uri.parse("content://com.android.contacts/data"), values);
		}
	}

	static void call(String number, String name, int seconds) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("name", name);
		values.put("duration", seconds);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://call_log/calls"), values);
	}

	/** Marks the help overlays under these preference keys (string ids) as acknowledged. */
	static void helpSeen(int... keyIds) {
		for (int keyId : keyIds) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putInt(RuntimeEnvironment.getApplication().getString(keyId), 0).commit();
		}
	}

	/** Saves a favourite of the default group at the end of the list; returns its row id. */
	static int favourite(int contactId, String name, boolean number, boolean sms, boolean email, String style) {
		DialerContactBean dcb = new DialerContactBean();
		dcb.setGroupId(DialerGroupTable.DEFAULT_GROUP_ID);
		dcb.setContactId(contactId);
		dcb.setContactLookupKey("key" + contactId);
		dcb.setName(name);
		dcb.setNumber(number);
		dcb.setSms(sms);
		dcb.setEmail(email);
		dcb.setStyle(style);
		DialerDatabaseHelper ddh = new DialerDatabaseHelper(RuntimeEnvironment.getApplication());
		dcb.setOrder(ddh.getNextOrder(ddh.getReadableDatabase(), DialerGroupTable.DEFAULT_GROUP_ID));
		int id = ddh.addContact(ddh.getWritableDatabase(), dcb);
		ddh.close();
		return id;
	}
}
