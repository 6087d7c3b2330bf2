/*
 * Robolectric tests for the favourite editor, both help screens and About. setUp stores one phone
 * contact and a favourite named Anna with style red; the helpers open the editor on that row and
 * read the row back. The tests check what the editor shows, the result code and the row left
 * behind by Save, Delete and Cancel, and that a save reaches both the Settings list and the main
 * screen's tile. They also check that each help screen shows its texts and closes, and that
 * About's checkbox sets every help key back to 1.
 */
package com.ixrarex.quickcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrarex.quickcall.db.DialerDatabaseHelper;
import com.ixrarex.quickcall.db.bean.DialerContactBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContactSettingsTest {

	/**
	 * saved() reads through this helper and never closes it.
	 */
	private final DialerDatabaseHelper ddh = new DialerDatabaseHelper(RuntimeEnvironment.getApplication());
	private int anna;

	@Before
	public void setUp() {
		TestData.registerProviders();
		TestData.contact(1, "Anna Berg", "+44 20 7946 0011", "anna@example.com");
		// Flags true, true, false turn call and SMS on and email off; the picture stays on by the
		// bean's default.
		anna = TestData.favourite(1, "Anna", true, true, false, "red");
	}

	/**
	 * A newItem of 1 marks the row as just added, so Cancel deletes it.
	 */
	private ContactSettings open(int newItem) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactSettings.class);
		intent.putExtra("table_id", anna).putExtra("new_item", newItem);
		return Robolectric.buildActivity(ContactSettings.class, intent).setup().get();
	}

	private DialerContactBean saved() {
		return ddh.getContact(ddh.getReadableDatabase(), anna);
	}

	@Test
	public void showsTheFavouriteAndSavesItsChangesForSettingsAndTheMainScreen() {
		TestData.helpSeen(R.string.pref_help_settings_run);
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		// Clicking the first row lets Settings build the editor intent, so its extras come from
		// Settings rather than from open().
		shadowOf(controller.get().getListView()).performItemClick(0);
		Intent edit = shadowOf(controller.get()).getNextStartedActivity();
		ContactSettings screen = Robolectric.buildActivity(ContactSettings.class, edit).setup().get();

		EditText name = (EditText) screen.findViewById(R.id.etDisplayName);
		Spinner style = (Spinner) screen.findViewById(R.id.spStyle);
		assertEquals("Anna", name.getText().toString());
		// Picture, call and SMS checked and email unchecked, matching the flags given in setUp.
		assertEquals("true true true false", ((CheckBox) screen.findViewById(R.id.cbPic)).isChecked() + " "
				+ ((CheckBox) screen.findViewById(R.id.cbCall)).isChecked() + " " + ((CheckBox) screen.findViewById(R.id.cbSms)).isChecked()
				+ " " + ((CheckBox) screen.findViewById(R.id.cbEmail)).isChecked());
		// Style red is at spinner position 1, and position 2 is Green.
		assertEquals(1, style.getSelectedItemPosition());
		TextView green = (TextView) style.getAdapter().getDropDownView(2, null, style);
		assertEquals("Green", green.getText().toString());
		// Each dropdown row's background uses the style's colour.
		assertEquals(0xFF2E7D32, ((ColorDrawable) green.getBackground()).getColor());

		name.setText("Annie");
		((CheckBox) screen.findViewById(R.id.cbCall)).setChecked(false);
		((CheckBox) screen.findViewById(R.id.cbEmail)).setChecked(true);
		style.setSelection(2);
		// Save writes name Annie, call off, email on and the style at position 2, Green.
		screen.findViewById(R.id.btnSave).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		// The result is delivered and the activity is paused and resumed, so the list shows the
		// saved name.
		shadowOf(controller.get()).receiveResult(edit, Activity.RESULT_OK, null);
		controller.pause().resume();
		assertEquals("Annie", controller.get().getListAdapter().getItem(0));

		// QuickCall's content holds a ScrollView whose only child is the vertical tile layout, so
		// two getChildAt(0) calls reach the tiles.
		ViewGroup tiles = (ViewGroup) ((ViewGroup) ((ViewGroup) Robolectric.buildActivity(QuickCall.class).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		ViewGroup tile = (ViewGroup) tiles.getChildAt(0);
		assertEquals("Annie", ((TextView) tile.findViewById(R.id.contactName)).getText().toString());
		// The tile's background follows the saved Green style.
		assertEquals(0xFF2E7D32, ((ColorDrawable) tile.getBackground()).getColor());
		ViewGroup rows = (ViewGroup) tile.findViewById(R.id.tlIcons);
		// With SMS and email on, the icons fill two rows: the first holds two views and the second
		// shows the email address as text.
		assertEquals(2, rows.getChildCount());
		assertEquals(2, ((ViewGroup) rows.getChildAt(0)).getChildCount());
		assertEquals("anna@example.com", ((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0)).getText().toString());
	}

	@Test
	public void deleteRemovesTheFavourite() {
		ContactSettings screen = open(0);
		screen.findViewById(R.id.btnDelete).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Delete leaves no row, so saved() gives null.
		assertNull(saved());
	}

	@Test
	public void cancelKeepsAnEntryButUndoesAnAdd() {
		ContactSettings screen = open(0);
		((EditText) screen.findViewById(R.id.etDisplayName)).setText("Changed");
		screen.findViewById(R.id.btnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		// Cancel on an existing entry discards the typed name, so the row still reads Anna.
		assertEquals("Anna", saved().getName());

		// Opened as a new item, Cancel deletes the row.
		open(1).findViewById(R.id.btnCancel).performClick();
		assertNull(saved());
	}

	@Test
	public void helpScreensShowTheirTextsAndClose() {
		Activity help = Robolectric.buildActivity(HelpMain.class).setup().get();
		// hm1 is the first text of HelpMain's layout; hs5 below is the fifth text of
		// HelpSettings's.
		assertEquals(help.getString(R.string.hm1), texts(help)[0]);
		help.findViewById(R.id.button1).performClick();
		assertTrue(help.isFinishing());

		help = Robolectric.buildActivity(HelpSettings.class).setup().get();
		assertEquals(help.getString(R.string.hs5), texts(help)[4]);
		help.findViewById(R.id.button1).performClick();
		assertTrue(help.isFinishing());
	}

	/** Texts of the TextViews in the screen's layout, or in its scrolled layout. */
	private static String[] texts(Activity activity) {
		// The first child of the content view is the layout's root; when that root is a
		// ScrollView, its single child holds the texts.
		ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		if (list instanceof ScrollView) {
			list = (ViewGroup) list.getChildAt(0);
		}
		String[] texts = new String[list.getChildCount()];
		for (int i = 0; i < texts.length; i++) {
			// Each child is cast to TextView, so every view at this level must be a TextView or a
			// subclass such as CheckBox.
			texts[i] = ((TextView) list.getChildAt(i)).getText().toString();
		}
		return texts;
	}

	@Test
	public void aboutShowsFeedbackAndTurnsTheHelpBackOn() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		String[] keys = { RuntimeEnvironment.getApplication().getString(R.string.pref_help_main_run),
				RuntimeEnvironment.getApplication().getString(R.string.pref_help_settings_run),
				RuntimeEnvironment.getApplication().getString(R.string.pref_help_settings2_run) };
		// All three keys are marked seen first, so a read of 1 afterwards can only come from the
		// click.
		TestData.helpSeen(R.string.pref_help_main_run, R.string.pref_help_settings_run, R.string.pref_help_settings2_run);
		Activity about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals(about.getString(R.string.feedback), texts(about)[0]);

		CheckBox again = (CheckBox) about.findViewById(R.id.cbHelp);
		assertFalse(again.isChecked());
		again.performClick();

		for (String key : keys) {
			// A missing key reads 0 here, so a key the click did not write fails the test.
			assertEquals(key, 1, preferences.getInt(key, 0));
		}
	}
}
