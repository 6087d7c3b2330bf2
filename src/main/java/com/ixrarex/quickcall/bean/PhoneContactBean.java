package com.ixrarex.quickcall.bean;

import android.graphics.Bitmap;

import com.ixrarex.quickcall.utils.PhoneNumberUtils;

import java.util.ArrayList;

/**
 * The PhoneContactBean used to store all related data about phone contact.
 * 
 *
 */
public class PhoneContactBean {
	
	private int contactId = 0;
	private String contactLookupKey = null; 	
	private String displayName = "";
	private Bitmap contactPhoto = null;
	/**
	 * phoneNumbers keeps numbers as given and phoneNumbersClean keeps their cleaned forms.
	 * Duplicates are judged on the cleaned form only.
	 */
	private ArrayList<String> phoneNumbers = new ArrayList<String>();
	private ArrayList<String> phoneNumbersClean = new ArrayList<String>();
	private ArrayList<String> emails = new ArrayList<String>();
	
	public PhoneContactBean(int contactId){
		this.contactId = contactId;
	}
	
	/**
	 * method which add phone number to contact
	 * phone number are unique per contact
	 * @param phoneNumber phone number
	 * @param position position where to add phone. if less than 0 or past the end then add to the end
	 */
	public void addPhoneNumber(String phoneNumber, int position){
		// Two spellings that clean to the same string count as one number, so the later one is
		// dropped without notice.
		String cleaned = PhoneNumberUtils.cleanNumber(phoneNumber);
		if (phoneNumbersClean != null && !phoneNumbersClean.contains(cleaned)){
			// A negative position, or one at or past the size, appends. A position in range
			// inserts at that index.
			if (position >=0 && position < phoneNumbers.size()){
				phoneNumbers.add(position, phoneNumber);
			} else {
				phoneNumbers.add(phoneNumber);
			}
			// The cleaned form is always appended, so its order matches phoneNumbers only when
			// every number was appended.
			phoneNumbersClean.add(cleaned);
		}
	}
	
	/**
	 * method which add email to contact
	 * emails are unique per contact
	 * @param email email address
	 * @param position position where to add email. if less than 0 or past the end then add to the end
	 */
	public void addEmail(String email, int position){
		// Emails are compared by exact, case-sensitive string equality, with no cleaning.
		if (emails != null && !emails.contains(email)){
			if (position >=0 && position < emails.size()){
				emails.add(position, email);
			} else {
				emails.add(email);
			}
		}
	}
	
	public int getContactId() {
		return contactId;
	}
	public void setContactId(int contactId) {
		this.contactId = contactId;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public ArrayList<String> getPhoneNumbers() {
		return phoneNumbers;
	}
	public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
		// phoneNumbersClean, which drives the duplicate check, is rebuilt from the new list.
		this.phoneNumbers = phoneNumbers;
		phoneNumbersClean = new ArrayList<String>();
		for (String number : phoneNumbers) {
			phoneNumbersClean.add(PhoneNumberUtils.cleanNumber(number));
		}
	}
	public ArrayList<String> getEmails() {
		return emails;
	}
	public void setEmails(ArrayList<String> emails) {
		this.emails = emails;
	}
	public Bitmap getContactPhoto() {
		return contactPhoto;
	}
	public void setContactPhoto(Bitmap contactPhoto) {
		this.contactPhoto = contactPhoto;
	}
	public String getContactLookupKey() {
		return contactLookupKey;
	}
	public void setContactLookupKey(String contactLookupKey) {
		this.contactLookupKey = contactLookupKey;
	}

}
