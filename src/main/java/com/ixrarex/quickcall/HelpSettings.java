package com.ixrarex.quickcall;

/**
 * Help for the settings screen, shown and closed like HelpMain.
 */
public class HelpSettings extends HelpMain {

	@Override
	protected int getLayoutId() {
		return R.layout.help_settings;
	}
}
