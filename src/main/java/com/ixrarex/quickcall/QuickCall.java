/*
 * Rebuilds the main screen on each resume from the default group's favourites. Each favourite
 * becomes a tile drawn by DefaultView, and the tiles are stacked vertically inside a scroll view.
 * Separate layouts cover the cases of no favourites and of favourites none of which could be
 * drawn. The first resume after a tile starts a call keeps the screen and skips the help check,
 * using the static callStarted flag. On other resumes the main help showcase runs while its key
 * reads 1, which is also the default for a missing key. The options menu opens Settings, the main
 * help or About.
 */
package com.ixrarex.quickcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.ixrarex.quickcall.db.DialerDatabaseHelper;
import com.ixrarex.quickcall.db.DialerGroupTable;
import com.ixrarex.quickcall.db.bean.DialerContactBean;
import com.ixrarex.quickcall.gui.DefaultView;
import com.ixrarex.quickcall.showcase.ShowcaseManager;

import java.util.ArrayList;

/**
 * Main screen: one tile for each favourite of the default group.
 */
public class QuickCall extends Activity {

	/**
	 * Set when a tile starts a call. The next onResume then keeps the screen as it is and clears
	 * the flag.
	 */
	public static boolean callStarted = false;

	@Override
	protected void onResume() {
		super.onResume();

		if (callStarted) {
			// Cleared here, so only one resume is skipped for each started call.
			callStarted = false;
			return;
		}
		// Rebuilt on each resume, so edits made in Settings show on return.
		fillContacts();

		if (PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.pref_help_main_run), 1) == 1) {
			new ShowcaseManager(this).showcaseMainScreen();
		}
	}

	/**
	 * Draws the tiles in list order. A favourite that DefaultView cannot draw is skipped.
	 */
	private void fillContacts() {
		DialerDatabaseHelper ddh = new DialerDatabaseHelper(this);
		ArrayList<DialerContactBean> contacts = ddh.getAllContacts(ddh.getReadableDatabase(), DialerGroupTable.DEFAULT_GROUP_ID);
		ddh.close();

		if (contacts.size() == 0) {
			setContentView(R.layout.main_empty);
			return;
		}

		LinearLayout tiles = new LinearLayout(this);
		tiles.setOrientation(LinearLayout.VERTICAL);
		for (DialerContactBean dcb : contacts) {
			TableLayout tile = new DefaultView(this, dcb).draw();
			if (tile != null) {
				tiles.addView(tile);
			}
		}

		// Example: three favourites whose draw returns null leave zero children, which shows
		// main_empty_invalid instead of an empty scroll view.
		if (tiles.getChildCount() == 0) {
			setContentView(R.layout.main_empty_invalid);
			return;
		}
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(tiles);
		setContentView(scrollView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, Settings.class));
			return true;
		case R.id.menu_help:
			startActivity(new Intent(this, HelpMain.class));
			return true;
		case R.id.menu_about:
			startActivity(new Intent(this, About.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
