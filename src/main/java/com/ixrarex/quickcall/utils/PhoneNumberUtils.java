/*
 * Checks phone strings against an allowed character set and strips formatting characters from
 * them.
 */
package com.ixrarex.quickcall.utils;

import android.util.Log;

public class PhoneNumberUtils {

	public static String validChars = "0123456789()/-+ ";
	
	/**
	 * Null or empty input counts as valid. Example: "+1 (555) 010-2000" passes, and "555.0100"
	 * fails on the dot.
	 */
	public static boolean checkValidPhone(String phoneNumber) {
		boolean isValid = true;
		try {
			if(phoneNumber != null) {
				for (int i=0; i < phoneNumber.length(); i = i+1) {
					if(!validChars.contains(String.valueOf(phoneNumber.charAt(i)))) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
		}
		return isValid;
	}
	
	/**
	 * Slashes are kept. Example: "+49 (30) 123-45" becomes "+493012345" and then "00493012345".
	 * Input must not be null.
	 */
	public static String cleanNumber(String phoneNumber) {
		phoneNumber = phoneNumber.replaceAll("\\(", "");
		phoneNumber = phoneNumber.replaceAll("\\)", "");
		phoneNumber = phoneNumber.replaceAll(" ", "");
		phoneNumber = phoneNumber.replaceAll("-", "");
		
		if(phoneNumber.startsWith("+")) {
			phoneNumber = "00" + phoneNumber.substring(1);
		}
		
		return phoneNumber;
	}

}
