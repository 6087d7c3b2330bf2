/*
 * Static fields holding the error log tag plus app-wide flags and limits.
 */
package com.ixrarex.quickcall.utils;

public class QuickCallConstants {
	public static String LOG_ERROR_TAG = "SD";
	
	public static boolean PRO_VERSION = false;
	public static int FREE_MAX_CONTACTS = 10;
	public static int STORE = 0;
	
}
