/*
 * Reads contacts from the Android contacts provider and builds app beans from them. getContactName
 * and getContactById choose their query by whether a lookup key is known: with a key they query
 * the contact lookup URI, and without one they query phone rows filtered by contact id.
 * getContactById then gathers valid phone numbers, non-blank emails and a scaled photo. It also
 * writes any changed id or lookup key back to the dialer database through DialerDatabaseHelper.
 * getValidContacts runs that lookup for each stored dialer entry and keeps only contacts that have
 * data for the entry's action.
 */
package com.ixrarex.quickcall.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.ixrarex.quickcall.bean.ContactBean;
import com.ixrarex.quickcall.bean.PhoneContactBean;
import com.ixrarex.quickcall.db.DialerDatabaseHelper;
import com.ixrarex.quickcall.db.bean.DialerContactBean;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class PhoneContactUtils {

	/**
	 * Returns the display name from the first row of whichever query applies, or null when there
	 * is no cursor or no row. Without a lookup key, a contact with several numbers yields several
	 * rows, and only the first is read.
	 */
	public String getContactName(Context context, int contactId, String contactLookupKey) {
		String contactName = null;
		ContentResolver cr = context.getContentResolver();

		final String[] PROJECTION = new String[]{Contacts.DISPLAY_NAME};
	    Cursor phoneCursor;

		if (contactLookupKey == null) {
			phoneCursor = cr.query(Phone.CONTENT_URI, 
					PROJECTION,Phone.CONTACT_ID +" = ?",
		               new String[]{String.valueOf(contactId)}, null);
		} else {
			Uri contactPhoneUri = Contacts.getLookupUri(contactId, contactLookupKey);
	        phoneCursor = cr.query(contactPhoneUri, PROJECTION, null, null, null);
		}

		// On a fresh cursor moveToNext moves to the first row, so at most one row is read.
		if(phoneCursor != null && phoneCursor.moveToNext()) {
			contactName = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
		}
		if(phoneCursor != null) {
			phoneCursor.close();
		}
		return contactName;
	}
	
	/**
	 * width and height are dimension resource ids, not pixels, and are converted only when a photo
	 * is found. dctId is the dialer database row that is updated when the contact's id or lookup
	 * key has moved. Returns null when no row matches; on an exception it returns whatever was
	 * built before the exception.
	 */
	public PhoneContactBean getContactById(Context context, int dctId, int contactId, 
			String oldLookUpKey, int width, int height) {
		PhoneContactBean objContact = null;
	    Cursor phoneCursor = null;
		
		try {
			ContentResolver cr = context.getContentResolver();
	
			if (oldLookUpKey == null) {
				phoneCursor = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID +" = ?",
			               new String[]{String.valueOf(contactId)}, null);
			} else {
				Uri contactPhoneUri = Contacts.getLookupUri(contactId, oldLookUpKey);
		        phoneCursor = cr.query(contactPhoneUri, null, null, null, null);
			}
		        
		    // Display name, key and id all come from this first row only.
		    if(phoneCursor != null && phoneCursor.moveToNext()) {
			    
				objContact = new PhoneContactBean(contactId);

				objContact.setDisplayName(phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME)));
				
				int currentId = contactId;
				String currentKey = oldLookUpKey;
				
				// The lookup URI can resolve to a contact whose id or key differs from the
				// arguments. Values found here replace them for every later query and for the
				// photo URI. A phone row's _ID is the data row's; its contact is CONTACT_ID.
				int columnIndex = phoneCursor.getColumnIndex(Contacts.LOOKUP_KEY);
				if(columnIndex >= 0) {
					currentKey = phoneCursor.getString(columnIndex);
					objContact.setContactLookupKey(currentKey);
				}

				columnIndex = phoneCursor.getColumnIndex(oldLookUpKey == null ? Phone.CONTACT_ID : Contacts._ID);
				if(columnIndex >= 0) {
					currentId = phoneCursor.getInt(columnIndex);
					objContact.setContactId(currentId);
				}

				// Keep the stored contact reference in sync when the id or lookup key changed
				if(contactId != currentId 
						|| (currentKey != null 
							&& !currentKey.equals(oldLookUpKey))) {
					// A change counts when the id differs, or when a key was found that differs
					// from the old one, including an old key of null. Example: id 12 stays 12, the
					// old key is null and a key is found, so row dctId is updated.
					DialerDatabaseHelper ddh = new DialerDatabaseHelper(context);
					SQLiteDatabase db = ddh.getWritableDatabase();
					ddh.updateContactIdAndLookup(db, dctId, currentId, currentKey);
					ddh.close();
				}
				
				// Numbers are loaded unless the cursor has this column and it reads "0"; a missing
				// column or a null value counts as having numbers.
				boolean hasPhoneNumber = true;
				columnIndex = phoneCursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
				if(columnIndex != -1) {
					String value = phoneCursor.getString(columnIndex);
					if(value != null && "0".equals(value)) {
						hasPhoneNumber = false;
					}
				}
				
				// Numbers are queried by the resolved currentId, so a contact that moved is read
				// under its new id.
				if(hasPhoneNumber) {
					Cursor pCursor = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
											new String[]{String.valueOf(currentId)}, null);
					
					// Keeps only non-blank numbers made solely of digits, spaces and ()/-+ as
					// checkValidPhone allows. Example: "030 123-45" is kept and "*31#" is dropped.
					while (pCursor.moveToNext()) {
						String phoneNumber = pCursor.getString(pCursor.getColumnIndex(Phone.NUMBER));
						if(phoneNumber != null
								&& phoneNumber.trim().length() > 0 
								&& PhoneNumberUtils.checkValidPhone(phoneNumber)) {
		
							objContact.addPhoneNumber(phoneNumber, -1);
						}
					}
					pCursor.close();
				}

				
				// Emails are always loaded, whatever HAS_PHONE_NUMBER says; only null or blank
				// addresses are skipped.
				Cursor pCursor = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?",
						new String[]{String.valueOf(currentId)}, null);

				while (pCursor.moveToNext()) {
					String emailAddress = pCursor.getString(pCursor.getColumnIndex(Email.DATA));
					if(emailAddress != null
							&& emailAddress.trim().length() > 0) {

						objContact.addEmail(emailAddress, -1);
					}
				}				
				pCursor.close();
				
			    // Set the contact's picture
				Uri contactPhotoUri = Contacts.getLookupUri(currentId, currentKey);
			    
				InputStream fullPhotoStream = null;
				
				// From Ice Cream Sandwich on, the high-resolution photo is asked for first and the
				// default photo is the second try when that returns null; older versions have only
				// the default call.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					fullPhotoStream = Contacts.openContactPhotoInputStream(cr,contactPhotoUri);
				} else {		    
				 	fullPhotoStream = Contacts.openContactPhotoInputStream(cr, contactPhotoUri, true);
				 	
				 	if(fullPhotoStream == null) {
						fullPhotoStream = Contacts.openContactPhotoInputStream(cr,contactPhotoUri);
				 	}
				}
				
				if (fullPhotoStream == null) {
					byte[] photoBytes = null;
					
					// Fall back to the photo blob columns of the contact cursor
					columnIndex = phoneCursor.getColumnIndex(Photo.PHOTO);
					// With no photo stream, a blob column of the contact cursor is used instead,
					// with Photo.PHOTO tried before Data.SYNC1.
					if(columnIndex != -1) {
						photoBytes = phoneCursor.getBlob(phoneCursor.getColumnIndex(Photo.PHOTO));
					} else {
						columnIndex = phoneCursor.getColumnIndex(Data.SYNC1);
						if(columnIndex != -1) {
							photoBytes = phoneCursor.getBlob(phoneCursor.getColumnIndex(Data.SYNC1));
						}
					}
					if (photoBytes != null) {
						try {
							// getDimensionPixelSize turns the dimension resource ids into whole
							// pixel sizes for the current screen density.
							int dstWidth = context.getResources().getDimensionPixelSize(width);
							int dstHeight = context.getResources().getDimensionPixelSize(height);
			
							BitmapUtils objBitmapUtils = new BitmapUtils(dstWidth, dstHeight, photoBytes);
					        Bitmap scaledBitmap = objBitmapUtils.cropScaleByte();
				        
							objContact.setContactPhoto(scaledBitmap);
						} catch (Exception e) {
							Log.e(QuickCallConstants.LOG_ERROR_TAG, "Error scaling1:" + e.getMessage());
							// If scaling throws, the same bytes are decoded at full size instead,
							// and that decode may return null.
							objContact.setContactPhoto(BitmapFactory.decodeByteArray( photoBytes, 0, photoBytes.length));
						}
					}
					
				} else {
					InputStream bufferedInputStream = new BufferedInputStream(fullPhotoStream);
					try {
						// Marking with the largest limit lets reset rewind however far the scaling
						// read.
						bufferedInputStream.mark(Integer.MAX_VALUE);
						
						int dstWidth = context.getResources().getDimensionPixelSize(width);
						int dstHeight = context.getResources().getDimensionPixelSize(height);
		
				        BitmapUtils objBitmapUtils = new BitmapUtils(dstWidth, dstHeight, bufferedInputStream);
				        Bitmap scaledBitmap = objBitmapUtils.cropScaleStream();
						
						objContact.setContactPhoto(scaledBitmap);
			 		} catch (Exception e) {
						Log.e(QuickCallConstants.LOG_ERROR_TAG, "Error scaling2:" + e.getMessage());
						// The buffer holds what scaling read, so decoding starts again from the mark.
						bufferedInputStream.reset();
						objContact.setContactPhoto(BitmapFactory.decodeStream(bufferedInputStream));
					} finally {
						// Closing the buffered stream also closes fullPhotoStream beneath it.
						bufferedInputStream.close();
					}
				}

				return objContact;
			}
	    } catch (Exception e) {
	    	// Errors are only logged, and control falls through to return whatever objContact
	    	// holds, possibly partly filled.
	    	Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
	    } finally {
	    	if(phoneCursor != null) {
	    		phoneCursor.close();
	    	}
	    }
		return objContact;
	}
	

	/**
	 * The result keeps the order of arrDctBeans; width and height are passed on unchanged as
	 * dimension resource ids.
	 */
	public ArrayList<ContactBean> getValidContacts(Context context, ArrayList<DialerContactBean> arrDctBeans, int width, int height) {
		ArrayList<ContactBean> arrCtBeans = new ArrayList<ContactBean>();
		PhoneContactBean objPcb = null;
		DialerContactBean objDcb = null;

		for(int i = 0; i < arrDctBeans.size(); i = i+1) {
			objDcb = arrDctBeans.get(i);
			objPcb = null;
			// Null entries and ids of 0 or below are skipped without any query.
			if(objDcb != null && objDcb.getContactId() > 0) {
				objPcb = getContactById(context, objDcb.getId(),objDcb.getContactId(), objDcb.getContactLookupKey(), width, height);
			}
			
			// An entry is kept when it is a number or SMS entry and the contact has a phone
			// number, or when it is an email entry and the contact has an email. Example: an SMS
			// entry whose contact has only emails is dropped.
			if(objPcb != null &&
					(((objDcb.isNumber() || objDcb.isSms())
							&& objPcb.getPhoneNumbers().size() != 0)
					|| (objDcb.isEmail()
							&& objPcb.getEmails().size() != 0))) {
				arrCtBeans.add(new ContactBean(objDcb, objPcb));
			}
		}
		return arrCtBeans;
	}
}
