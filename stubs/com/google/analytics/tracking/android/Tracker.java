// Stand-in for Google Analytics v3's Tracker (com.google.analytics.tracking.android), which no
// registry serves. It sends nothing anywhere.
package com.google.analytics.tracking.android;

import java.util.Map;

public interface Tracker {
	void set(String key, String value);

	void send(Map<String, String> params);
}
