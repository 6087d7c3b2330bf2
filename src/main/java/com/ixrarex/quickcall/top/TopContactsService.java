/*
 * Ranks phone numbers from the device call log and resolves the top ones to contacts with names
 * and scaled photos. readCallLog groups log rows into TopContactsLogBean objects keyed by a
 * normalized number. getTopContacts sorts these by the bean's own ordering and keeps the first
 * contactCount. For each one it runs getContactIdFromNumber, then getContactById, to attach
 * contact data that may be null. cleanNumber supplies the grouping key, and getTimeDesc formats
 * durations.
 */
package com.ixrarex.quickcall.top;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

import com.ixrarex.quickcall.R;
import com.ixrarex.quickcall.bean.TopContactsBean;
import com.ixrarex.quickcall.bean.TopContactsLogBean;
import com.ixrarex.quickcall.bean.TopContactsPhoneContactBean;
import com.ixrarex.quickcall.utils.BitmapUtils;
import com.ixrarex.quickcall.utils.QuickCallConstants;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TopContactsService {

	// reads the call log, grouped by cleaned phone number
	public HashMap<String, TopContactsLogBean> readCallLog(Context context) {
		HashMap<String, TopContactsLogBean> result =  new HashMap<String, TopContactsLogBean>();
		ContentResolver cr = context.getContentResolver();
		
		Cursor callCursor = null;
		try {
			// A null projection and selection read every column of every call log row.
			callCursor = cr.query(CallLog.Calls.CONTENT_URI, null,
					null, null, null);
			int numberColumn = callCursor.getColumnIndex(CallLog.Calls.NUMBER);
			int nameColumn = callCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int durationColumn = callCursor.getColumnIndex(CallLog.Calls.DURATION);
			
			while (callCursor.moveToNext()) {
			    String phNumber = callCursor.getString(numberColumn);
			    String name =  callCursor.getString(nameColumn);
			    int callDuration =  callCursor.getInt(durationColumn);
			    // A row with no number has nothing to call or rank.
			    if (phNumber == null) continue;
			    // Variants of one number share a key, so their calls are summed in one bean; for
			    // example, "+12345" and "0012-345" both become "0012345".
			    String cleanPhNumber = cleanNumber(phNumber);
			    
			    if(result.containsKey(cleanPhNumber)){
			    	TopContactsLogBean tclb = result.get(cleanPhNumber);
			    	tclb.addNewCall(callDuration);
			    }else{
			    	// The first row seen for a key fixes the stored raw number and cached name;
			    	// later rows only add their duration.
			    	TopContactsLogBean tclb = new TopContactsLogBean();
			    	tclb.setNumber(phNumber);
			    	tclb.setName(name);
			    	tclb.addNewCall(callDuration);
			    	result.put(cleanPhNumber, tclb);
			    }
			}
		}catch (Exception e){
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
		} finally {
			if (callCursor != null)
			callCursor.close();
		}
		return result;
	}
	public ArrayList<TopContactsBean> getTopContacts(Context context, int contactCount) {
		ArrayList<TopContactsBean> result = new ArrayList<TopContactsBean>();
		HashMap<String, TopContactsLogBean> logs = readCallLog(context);
		
		if(logs.size()>0){
			List<TopContactsLogBean> values = new ArrayList<TopContactsLogBean>(logs.values());
			if (values != null && values.size()>1) {
				// The order comes from TopContactsLogBean's compareTo, so the ranking rules live
				// there.
				Collections.sort(values);
			}
			// Trimming copies the sublist into a new list; a contactCount of 0 gives an empty
			// result.
			if(values.size()>contactCount){
				values = new ArrayList<TopContactsLogBean>(values.subList(0, contactCount));
			}
			
			for (int i=0;i<values.size();i++) {
				TopContactsLogBean tclb = values.get(i);
				String contactId=null;
				String contactLookupKey=null;
				// The lookup uses the stored raw number, not the cleaned key. With no matching
				// contact both ids are null, getContactById returns null, and the bean carries
				// only log data.
				String [] res = getContactIdFromNumber(tclb.getNumber(), context);
				contactId=res[0];
				contactLookupKey = res[1];
				result.add(new TopContactsBean(tclb,getContactById(context, contactId,contactLookupKey)));
			}
			return result;
		}else{
			return result;	
		}
	}
	//****gets contact id and lookup key for a phone number via ContactsContract.PhoneLookup.CONTENT_FILTER_URI
	public String[] getContactIdFromNumber(String number,Context context)
	{
		String contactId=null;
		String contactLookupKey=null;
		// The array is filled in place, so its elements stay null if the cursor is null or has no
		// row.
		String [] result =new String[]{contactId,contactLookupKey};
		ContentResolver contentResolver=context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		Cursor cursor= 
				contentResolver.query(
						uri, 
						new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID,PhoneLookup.LOOKUP_KEY}, 
						null, 
						null, 
						null);
		if (cursor != null) {
			// Only the first match is used when several contacts share the number.
			if (cursor.moveToNext()) {
				cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
				int indexContactId = cursor.getColumnIndex(PhoneLookup._ID);
				if (indexContactId>=0){
					contactId = cursor.getString(indexContactId);
					result[0] = contactId;
				}
				int indexContactLookupKey = cursor.getColumnIndex(PhoneLookup.LOOKUP_KEY);
				if (indexContactLookupKey>=0){
					contactLookupKey = cursor.getString(indexContactLookupKey);
					result[1] = contactLookupKey;
				}
			}
			cursor.close();
		}
		return result;
	}
	//****gets contact data by id and lookup key
	public TopContactsPhoneContactBean getContactById(Context context,String contactId, String contactLookupKey) {
		TopContactsPhoneContactBean tcpcb = null;
		// With both ids null, no query runs and null is returned.
		if(contactId!=null || contactLookupKey!=null){
			Cursor phones= null;
			try {
				int _id = 0;
				if (contactId!=null){
					try{
						// An unparsable id is logged and _id stays 0, which is then used to build
						// the lookup URI.
						_id = Integer.parseInt(contactId);
					}catch (NumberFormatException nfe){
						Log.e(QuickCallConstants.LOG_ERROR_TAG, "Error contact id:"+contactId);
					}
				}
				ContentResolver cr = context.getContentResolver();
	
				// Without a lookup key, phone data rows are filtered by CONTACT_ID. With a key,
				// the contact is queried through its lookup URI, built from _id and the key.
				if (contactLookupKey==null){
					phones = cr
							.query(Phone.CONTENT_URI,
									null,
									Phone.CONTACT_ID + " = ?",
									new String[]{contactId}, 
									null);
				}else{
					Uri lookupUri = Contacts.getLookupUri(_id, contactLookupKey);
					phones = cr.query(lookupUri, null, null, null, null);
				}
				if (phones!=null && phones.moveToNext()) {
					
					// Keeps the passed key when the returned row has no LOOKUP_KEY column.
					String newContactLookupKey = contactLookupKey;
					int indexContactLookupKey = phones.getColumnIndex(Contacts.LOOKUP_KEY);
					if (indexContactLookupKey>=0){
						newContactLookupKey = phones.getString(indexContactLookupKey);
					}
					
					// A phone row's _ID is the data row's; its contact is CONTACT_ID.
					int indexContactId = phones.getColumnIndex(contactLookupKey==null ? Phone.CONTACT_ID : BaseColumns._ID);
					if (indexContactId>=0){
						_id = phones.getInt(indexContactId);
					}
					tcpcb = new TopContactsPhoneContactBean(_id);
					tcpcb.setContactLookupKey(newContactLookupKey);
					// getColumnIndexOrThrow fails if the column is missing. The outer catch then
					// logs, and the method returns the bean with its id and key but no name.
					tcpcb.setDisplayName(phones.getString(phones.getColumnIndexOrThrow(CommonDataKinds.Phone.DISPLAY_NAME)));
					Uri uri = Contacts.getLookupUri(_id, newContactLookupKey);
					
					
					InputStream input;
					// From Ice Cream Sandwich on, the high-resolution photo is tried first, then
					// the thumbnail.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						input = Contacts.openContactPhotoInputStream(cr, uri);
					}else{
						input = Contacts.openContactPhotoInputStream(cr, uri, true);
						if (input==null){
							input = Contacts.openContactPhotoInputStream(cr, uri);
					    }
					}
					if(input==null){
						// no photo stream, fall back to the photo blob columns
						byte[] photoBytes = null;
						int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO);
						// PHOTO is checked before SYNC1; with neither column present, or a null
						// blob, no photo is set.
						if (index!=-1){
							photoBytes = phones.getBlob(index);
						}else{
							index = phones.getColumnIndex(ContactsContract.Data.SYNC1);
							if (index!=-1){
								photoBytes = phones.getBlob(index);
							}
						}
						if (photoBytes!=null){
							try {
								int dstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
								int dstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);
								// Scales to the destination dimension sizes; if that throws, the
								// unscaled bytes are decoded instead.
								BitmapUtils bu = new BitmapUtils(dstWidth, dstHeight, photoBytes);
								tcpcb.setContactPhoto(bu.cropScaleByte());
							} catch (Exception e) {
								Log.e(QuickCallConstants.LOG_ERROR_TAG, "Error scaling:"+e.getMessage());
								tcpcb.setContactPhoto(BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length));
							}
						}
					}else{
						InputStream data = new BufferedInputStream(input);
						try {
							// Marking before any read, with the largest possible limit, is what
							// makes the reset in the catch block valid.
							data.mark(Integer.MAX_VALUE);
							int dstWidth = context.getResources().getDimensionPixelSize(R.dimen.destination_width);
							int dstHeight = context.getResources().getDimensionPixelSize(R.dimen.destination_height);
							BitmapUtils bu=new BitmapUtils(dstWidth, dstHeight, data);
							tcpcb.setContactPhoto(bu.cropScaleStream());
						} catch (Exception e) {
							Log.e(QuickCallConstants.LOG_ERROR_TAG, "Error scaling:"+e.getMessage());
							// The buffer holds what scaling read, so decoding starts again from the mark.
							data.reset();
							tcpcb.setContactPhoto(BitmapFactory.decodeStream(data));
						} finally {
							// Closing the buffered wrapper also closes the underlying photo
							// stream.
							data.close();
						}
					}
				}
			} catch (Exception e) {
				Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
			} finally {
				if (phones!=null)
				phones.close();
			}
		}
		return tcpcb;
	}
	
	public String getTimeDesc(int duration){
		String result = "";
		// For example, 3725 gives "1h", leaving 125, which gives "2m", leaving 5, for "1h2m5s".
		// Both tests are strict, so 3600 yields "60m0s" and 60 yields "60s".
		if (duration>3600){
			int hours = duration/3600;
			result = hours+"h";
			duration = duration%3600;
		}
		if (duration>60){
			int min = duration/60;
			result = result+min+"m";
			duration = duration%60;
		}
		result = result+duration+"s";
		return result;
	}
	public String cleanNumber(String inNumber){
		String outNumber = inNumber;
		// Strips parentheses, spaces and hyphens only, so other characters such as dots remain.
		// replaceAll takes a regex, hence the escaped parentheses.
		outNumber = outNumber.replaceAll("\\(", "");
		outNumber = outNumber.replaceAll("\\)", "");
		outNumber = outNumber.replaceAll(" ", "");
		outNumber = outNumber.replaceAll("-", "");
		
		// A leading plus becomes the international prefix 00; for example, "+1 (23) 4-5" becomes
		// "0012345".
		if (outNumber.startsWith("+")){
			outNumber="00"+outNumber.substring(1);
		}
		return outNumber;
	}
}
