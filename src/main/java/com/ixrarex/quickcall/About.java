/*
 * Shows the about layout and, when the help checkbox becomes checked, writes 1 to the three
 * help-run keys in one commit, so each screen that checks its key for 1 shows its help again.
 */
package com.ixrarex.quickcall;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * About screen. Checking "show help again" sets every help overlay to run once more.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		((CheckBox) findViewById(R.id.cbHelp)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking writes nothing, so keys already set to 1 stay 1 until a help run
				// changes them.
				if (isChecked) {
					PreferenceManager.getDefaultSharedPreferences(About.this).edit()
							.putInt(getString(R.string.pref_help_main_run), 1)
							.putInt(getString(R.string.pref_help_settings_run), 1)
							.putInt(getString(R.string.pref_help_settings2_run), 1)
							.commit();
				}
			}
		});
	}
}
