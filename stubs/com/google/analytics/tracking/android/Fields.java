// Stand-in for Google Analytics v3's Fields, which no registry serves: the screen-name key that
// DefaultView and Settings set.
package com.google.analytics.tracking.android;

public class Fields {
	public static final String SCREEN_NAME = "&cd";
}
