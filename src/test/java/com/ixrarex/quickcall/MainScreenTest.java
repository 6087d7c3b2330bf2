/*
 * Robolectric tests of the QuickCall main screen. Each test seeds contacts through TestData, saves
 * favourites, builds the activity with start() and reads the screen back through tiles(), rows(),
 * photo() and text(). The helpers depend on a fixed view shape: the content root's first child
 * holds either the tile list or, when nothing can be shown, a message. Native graphics mode gives
 * photo bitmaps real pixels to compare. QuickCall.callStarted is static, so setUp resets it before
 * every test.
 */
package com.ixrarex.quickcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	@Before
	public void setUp() {
		TestData.registerProviders();
		// Anna gets a solid red 120x90 photo, two numbers and a mail. Ben has one number and a
		// mail. Cleo has only a mail, so a favourite of hers that enables only calls and SMS has
		// nothing to show.
		TestData.photoContact(1, "Anna Berg", 0xFFFF0000, "+44 20 7946 0011", "07700 900123", "anna@example.com");
		TestData.contact(2, "Ben Carter", "(020) 7946-0022", "ben@example.com");
		TestData.contact(3, "Cleo Diaz", "cleo@example.org");
		// The flag is static and outlives each activity, so a value left by an earlier test would
		// change what a resume does here.
		QuickCall.callStarted = false;
	}

	private static Activity start() {
		// setup() runs create, start and resume, so the returned activity has already built its
		// tiles.
		return Robolectric.buildActivity(QuickCall.class).setup().get();
	}

	/** The tiles on screen, in order. */
	private static ArrayList<TableLayout> tiles(Activity activity) {
		ArrayList<TableLayout> tiles = new ArrayList<TableLayout>();
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Inside the content view's first child, the first child is the container whose children
		// are the tiles, one TableLayout each.
		ViewGroup list = (ViewGroup) ((ViewGroup) content).getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			tiles.add((TableLayout) list.getChildAt(i));
		}
		return tiles;
	}

	/** Texts of the number and mail rows of a tile, and how many icons each row has. */
	private static String rows(TableLayout tile) {
		StringBuilder rows = new StringBuilder();
		TableLayout icons = (TableLayout) tile.findViewById(R.id.tlIcons);
		for (int i = 0; i < icons.getChildCount(); i++) {
			TableRow row = (TableRow) icons.getChildAt(i);
			// Child 0 of a row is its text and every later child is an icon. For example, "+44 20
			// 7946 0011:2;" means that number shows a call icon and an SMS icon.
			rows.append(((TextView) row.getChildAt(0)).getText()).append(':').append(row.getChildCount() - 1).append(';');
		}
		return rows.toString();
	}

	private static Bitmap photo(TableLayout tile) {
		return ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.imageContact)).getDrawable()).getBitmap();
	}

	private static String text(Activity activity, int index) {
		// With no tiles the root's children are messages, so index 0 reads the empty-state text.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return ((TextView) root.getChildAt(index)).getText().toString();
	}

	@Test
	public void showsEachDrawableFavouriteAsATileInListOrder() {
		TestData.favourite(2, "Ben", true, false, false, "red");
		// Gone points at contact 9, which does not exist. Cleo enables calls and SMS but has no
		// number. So only Ben and Anna become tiles, in the order they were saved.
		TestData.favourite(9, "Gone", true, true, true, "teal");
		TestData.favourite(3, "Cleo", true, true, false, "teal");
		TestData.favourite(1, "Anna", true, true, true, "blue");

		ArrayList<TableLayout> tiles = tiles(start());

		assertEquals(2, tiles.size());
		assertEquals("Ben", ((TextView) tiles.get(0).findViewById(R.id.contactName)).getText().toString());
		// The saved style name picks the tile's background colour.
		assertEquals(0xFFC62828, ((ColorDrawable) tiles.get(0).getBackground()).getColor());
		assertEquals("(020) 7946-0022:1;", rows(tiles.get(0)));
		assertEquals("Anna", ((TextView) tiles.get(1).findViewById(R.id.contactName)).getText().toString());
		assertEquals(0xFF1565C0, ((ColorDrawable) tiles.get(1).getBackground()).getColor());
		// Anna enables all three actions, so each number row has call and SMS icons and the mail
		// row has one. Ben enables calls only, so his row has one icon.
		assertEquals("+44 20 7946 0011:2;07700 900123:2;anna@example.com:1;", rows(tiles.get(1)));
		// Anna's tile shows her stored PNG. Ben has no photo but still gets an 80-pixel-wide image
		// that is not her red.
		assertEquals(0xFFFF0000, photo(tiles.get(1)).getPixel(40, 40));
		assertEquals(80, photo(tiles.get(0)).getWidth());
		assertTrue(photo(tiles.get(0)).getPixel(40, 40) != 0xFFFF0000);
	}

	@Test
	public void showsTheEmptyStates() {
		// With no favourites the screen shows empty_info. When favourites exist but none can be
		// drawn, it shows empty_contact_invalid instead.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_info), text(start(), 0));

		TestData.favourite(3, "Cleo", true, true, false, "teal");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_contact_invalid), text(start(), 0));
	}

	@Test
	public void tileIconsCallTextMailAndOpenTheContact() {
		TestData.favourite(1, "Anna", true, true, true, "teal");
		Activity activity = start();
		TableRow numberRow = (TableRow) ((TableLayout) tiles(activity).get(0).findViewById(R.id.tlIcons)).getChildAt(0);
		// Index 2 is the mail row, because Anna's two numbers fill rows 0 and 1.
		TableRow mailRow = (TableRow) ((TableLayout) tiles(activity).get(0).findViewById(R.id.tlIcons)).getChildAt(2);

		numberRow.getChildAt(1).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+44 20 7946 0011", call.getDataString());
		// The call icon sets the static callStarted flag; comingBackFromACallKeepsTheScreen checks
		// what the flag changes on resume.
		assertTrue(QuickCall.callStarted);

		numberRow.getChildAt(2).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("+44 20 7946 0011", sms.getStringExtra("address"));

		mailRow.getChildAt(1).performClick();
		// Mail goes through a chooser, so the SENDTO intent is read from the chooser's
		// EXTRA_INTENT.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals("anna@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		((ImageView) tiles(activity).get(0).findViewById(R.id.imageContact)).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Tapping the photo opens the contact by its id, 1.
		assertEquals("content://com.android.contacts/contacts/1", open.getDataString());
	}

	@Test
	public void comingBackFromACallKeepsTheScreen() {
		TestData.favourite(1, "Anna", true, true, true, "teal");
		ActivityController<QuickCall> controller = Robolectric.buildActivity(QuickCall.class).setup();
		View before = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		QuickCall.callStarted = true;

		// The first resume after a call keeps the same root view and clears the flag. The next
		// resume, with the flag false, builds a new root, which the last assertion compares by
		// identity.
		controller.pause().resume();

		assertEquals(before, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
		assertFalse(QuickCall.callStarted);
		controller.pause().resume();
		assertTrue(before != ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void firstUseHelpShowsUntilAcknowledged() {
		Activity activity = start();
		TextView title = (TextView) activity.findViewById(R.id.showcase_title_text);
		// On first use a help overlay is shown, titled main_settings_title.
		assertEquals(activity.getString(R.string.main_settings_title), title.getText().toString());

		activity.findViewById(R.id.showcase_button).performClick();

		assertNull(activity.findViewById(R.id.showcase_button));
		// Acknowledging stores 0 under pref_help_main_run. The default of 1 passed to getInt makes
		// a missing key fail this check.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.pref_help_main_run), 1));
		// A fresh activity reads the stored 0 and shows no overlay.
		assertNull(start().findViewById(R.id.showcase_button));
	}

	@Test
	public void menuOpensSettingsHelpAndAbout() {
		Activity activity = start();
		int[] items = { R.id.menu_settings, R.id.menu_help, R.id.menu_about };
		Class<?>[] screens = { Settings.class, HelpMain.class, About.class };
		for (int i = 0; i < items.length; i++) {
			// clickMenuItem returns true only when the item was handled. Each item must start
			// exactly the screen at the same index of screens.
			assertTrue(shadowOf(activity).clickMenuItem(items[i]));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertNotNull(started);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}
}
