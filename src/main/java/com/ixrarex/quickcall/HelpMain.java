/*
 * Shows the layout from getLayoutId and finishes on button1. Subclasses swap the layout by
 * overriding getLayoutId, so their layout must also contain button1.
 */
package com.ixrarex.quickcall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Help for the main screen; its button closes it.
 */
public class HelpMain extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected int getLayoutId() {
		return R.layout.help_main;
	}
}
