/*
 * Robolectric tests of the Settings list of favourites and of the DialerDatabaseHelper behind it.
 * Favourites are written with TestData and read back in two ways: rows() reads the list adapter,
 * which ends with the add row, and saved() reads the default group from the database through ddh.
 * This lets each test check that the screen and the stored order agree. Help overlays are either
 * clicked through or marked seen with TestData.helpSeen before launch. drag() and touch() feed raw
 * motion events to the ListView to exercise reordering and removal by a row's handle.
 */
package com.ixrarex.quickcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrarex.quickcall.db.DialerDatabaseHelper;
import com.ixrarex.quickcall.db.DialerGroupTable;
import com.ixrarex.quickcall.db.bean.DialerContactBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Opened on the same application that the activity and TestData.favourite use, so saved() sees
	 * their writes.
	 */
	private final DialerDatabaseHelper ddh = new DialerDatabaseHelper(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() {
		TestData.registerProviders();
		TestData.contact(1, "Anna Berg", "+44 20 7946 0011", "anna@example.com");
		TestData.contact(2, "Ben Carter", "(020) 7946-0022");
		TestData.contact(3, "Cleo Diaz", "cleo@example.org");
	}

	private static List<String> rows(Settings settings) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < settings.getListAdapter().getCount(); i++) {
			rows.add((String) settings.getListAdapter().getItem(i));
		}
		return rows;
	}

	private List<String> saved() {
		ArrayList<String> names = new ArrayList<String>();
		// Names come back in the order getAllContacts returns for the default group. The reorder
		// tests compare that order with the list on screen.
		for (DialerContactBean dcb : ddh.getAllContacts(ddh.getReadableDatabase(), DialerGroupTable.DEFAULT_GROUP_ID)) {
			names.add(dcb.getName());
		}
		return names;
	}

	private static String title(Settings settings) {
		return ((TextView) settings.findViewById(R.id.showcase_title_text)).getText().toString();
	}

	@Test
	public void listsFavouritesWithTheAddRowAndShowsBothHelps() {
		TestData.favourite(2, "Ben", true, true, false, "teal");
		TestData.favourite(1, "Anna", true, true, false, "teal");

		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// The add row follows the favourites, which keep their save order.
		assertEquals(Arrays.asList("Ben", "Anna", "< add new contact >"), rows(settings));
		assertEquals(settings.getString(R.string.settings_title), title(settings));
		settings.findViewById(R.id.showcase_button).performClick();

		// Acknowledging the first overlay makes the next launch show a second help of two steps.
		// Once both steps are clicked, the launch after that shows no overlay.
		settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals(settings.getString(R.string.settings2_title1), title(settings));
		settings.findViewById(R.id.showcase_button).performClick();
		assertEquals(settings.getString(R.string.settings2_title2), title(settings));
		settings.findViewById(R.id.showcase_button).performClick();

		assertNull(Robolectric.buildActivity(Settings.class).setup().get().findViewById(R.id.showcase_button));
	}

	@Test
	public void pickedContactIsSavedLastAndOpened() {
		// Marking the first help as seen leaves only the second help to appear, as asserted after
		// the resume.
		TestData.helpSeen(R.string.pref_help_settings_run);
		TestData.favourite(2, "Ben", true, true, false, "teal");
		ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
		Settings settings = controller.get();

		// With one favourite, position 1 is the add row, and clicking it asks the contacts app for
		// a pick.
		shadowOf(settings.getListView()).performItemClick(1);
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

		// Returning contact 1 saves it under its lookup key with all three actions enabled. It
		// then opens ContactSettings for the new row, with new_item 1 and the row's table_id.
		shadowOf(settings).receiveResult(pick, Settings.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
		Intent edit = shadowOf(settings).getNextStartedActivity();
		assertEquals(ContactSettings.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("new_item", 0));
		DialerContactBean added = ddh.getContact(ddh.getReadableDatabase(), edit.getIntExtra("table_id", 0));
		assertEquals("Anna Berg", added.getName());
		assertEquals("key1", added.getContactLookupKey());
		assertTrue(added.isNumber() && added.isSms() && added.isEmail());

		// After pause and resume the list holds the new row before the add row, and the second
		// help is showing.
		controller.pause().resume();
		assertEquals(Arrays.asList("Ben", "Anna Berg", "< add new contact >"), rows(settings));
		assertEquals(settings.getString(R.string.settings2_title1), title(settings));

		// Picking contact 1 again is refused as a duplicate, and contact 3 is reported as invalid.
		// Neither adds a row, so the database still holds only Ben and Anna Berg.
		shadowOf(settings).receiveResult(pick, Settings.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
		assertEquals(settings.getString(R.string.duplicate_contact), ShadowToast.getTextOfLatestToast());
		shadowOf(settings).receiveResult(pick, Settings.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/3")));
		assertEquals(settings.getString(R.string.invalid_contact), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Ben", "Anna Berg"), saved());
	}

	@Test
	public void theFreeLimitStopsTheAdd() {
		// Ten saved favourites reach the limit that the add action enforces.
		for (int i = 0; i < 10; i++) {
			TestData.favourite(2, "Ben " + i, true, true, false, "teal");
		}
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

		assertTrue(shadowOf(settings).clickMenuItem(R.id.menu_add));

		// At the limit the add menu starts nothing. Its toast names the count 10 and ends with
		// pro_info.
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(" 10 "));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(settings.getString(R.string.pro_info)));
	}

	private static void touch(ListView list, int action, float x, float y) {
		// Down time and event time are both now and meta state is 0. x and y are relative to the
		// list.
		list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Drags a row by its handle and releases it at (x, the middle of row "to"). */
	private static void drag(ListView list, int from, float x, int to) {
		View handle = list.getChildAt(from).findViewById(R.id.ImageView01);
		// y is the handle's vertical middle in list coordinates, and the press lands one pixel
		// inside the handle's left edge, so the drag starts from the handle.
		float y = list.getChildAt(from).getTop() + handle.getTop() + handle.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(from).getLeft() + handle.getLeft() + 1, y);
		float toY = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2f;
		// The release x decides the outcome: inside the list the row moves to the target row,
		// while past the right edge it is removed.
		touch(list, MotionEvent.ACTION_MOVE, x, toY);
		touch(list, MotionEvent.ACTION_UP, x, toY);
		// Idling the main looper runs any work the list posted on release before the caller checks
		// the rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rowsAreReorderedOrRemovedByTheirHandle() {
		TestData.helpSeen(R.string.pref_help_settings_run);
		TestData.favourite(1, "Anna", true, true, false, "teal");
		TestData.favourite(2, "Ben", true, true, false, "teal");
		int cleo = TestData.favourite(3, "Cleo", false, false, true, "teal");
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		ListView list = settings.getListView();

		// Dropping Anna, row 0, on row 2 puts her after Cleo, and the new order is saved.
		drag(list, 0, 10, 2);
		assertEquals(Arrays.asList("Ben", "Cleo", "Anna", "< add new contact >"), rows(settings));
		assertEquals(Arrays.asList("Ben", "Cleo", "Anna"), saved());

		// Dropping Cleo on row 0 moves her to the top.
		drag(list, 1, 10, 0);
		assertEquals(Arrays.asList("Cleo", "Ben", "Anna", "< add new contact >"), rows(settings));
		assertEquals(Arrays.asList("Cleo", "Ben", "Anna"), saved());

		// Dropping onto the add row moves Cleo to the last favourite place, still before the add
		// row, and leaves row 0 visible after the drag.
		drag(list, 0, 10, 3);
		assertEquals(Arrays.asList("Ben", "Anna", "Cleo", "< add new contact >"), rows(settings));
		assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());

		// Releasing past the list's right edge removes the dragged row, Anna, instead of moving
		// it.
		drag(list, 1, list.getWidth() + 20, 1);
		assertEquals(Arrays.asList("Ben", "Cleo", "< add new contact >"), rows(settings));

		// A plain tap away from the handle opens the row instead of dragging it. Idling one second
		// lets any delayed work from the tap run.
		touch(list, MotionEvent.ACTION_DOWN, 100, list.getChildAt(1).getTop() + 5);
		touch(list, MotionEvent.ACTION_UP, 100, list.getChildAt(1).getTop() + 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent edit = shadowOf(settings).getNextStartedActivity();
		assertEquals(ContactSettings.class.getName(), edit.getComponent().getClassName());
		// The tap on row 1 opens ContactSettings for Cleo's saved row.
		assertEquals(cleo, edit.getIntExtra("table_id", 0));
	}

	@Test
	public void deleteAllKeepsOnlyTheAddRow() {
		TestData.favourite(1, "Anna", true, true, false, "teal");
		TestData.favourite(2, "Ben", true, true, false, "teal");
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// The test keeps its own RoboMenu, filled by onCreateOptionsMenu, so it can read the
		// delete item's visibility again after the delete.
		Menu menu = new RoboMenu(settings);
		settings.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_delete).isVisible());

		shadowOf(settings).clickMenuItem(R.id.menu_delete);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("< add new contact >"), rows(settings));
		assertEquals(0, saved().size());
		// Once the list is empty, the delete item on that same menu is hidden.
		assertFalse(menu.findItem(R.id.menu_delete).isVisible());
	}

	@Test
	public void helpOpensHelpAndUpGoesToTheMainScreen() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

		shadowOf(settings).clickMenuItem(R.id.menu_help);
		// The help menu opens HelpSettings.
		assertEquals(HelpSettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		shadowOf(settings).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(settings).getNextStartedActivity();
		assertEquals(QuickCall.class.getName(), up.getComponent().getClassName());
		// Up returns to QuickCall with FLAG_ACTIVITY_CLEAR_TOP, so the existing main screen is
		// reused rather than a new one stacked on top.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void contactTableRules() {
		int anna = TestData.favourite(1, "Anna", true, true, false, "teal");
		TestData.favourite(2, "Ben", true, true, false, "teal");
		TestData.favourite(3, "Cleo", true, true, false, "teal");

		// With three favourites saved, the next order is 4.
		assertEquals(4, ddh.getNextOrder(ddh.getReadableDatabase(), DialerGroupTable.DEFAULT_GROUP_ID));
		// Starting at 1 with a count of 1 returns only the second row, Ben. A count of -1 returns
		// both remaining rows.
		List<DialerContactBean> page = ddh.getAllContacts(ddh.getReadableDatabase(), DialerGroupTable.DEFAULT_GROUP_ID, 1, 1);
		assertEquals(1, page.size());
		assertEquals("Ben", page.get(0).getName());
		assertEquals(2, ddh.getAllContacts(ddh.getReadableDatabase(), DialerGroupTable.DEFAULT_GROUP_ID, 1, -1).size());

		// checkExists matches by contact id or by lookup key. Contact 2 matches by id with a null
		// key, 99 matches through key3, and 99 with key99 matches neither.
		assertTrue(ddh.checkExists(ddh.getReadableDatabase(), 2, null));
		assertTrue(ddh.checkExists(ddh.getReadableDatabase(), 99, "key3"));
		assertFalse(ddh.checkExists(ddh.getReadableDatabase(), 99, "key99"));

		// deleteContact takes the row id returned by TestData.favourite, not the contact id.
		ddh.deleteContact(ddh.getWritableDatabase(), anna);
		assertEquals(Arrays.asList("Ben", "Cleo"), saved());
		assertTrue(ddh.deleteAllContacts(ddh.getWritableDatabase(), DialerGroupTable.DEFAULT_GROUP_ID));
	}
}
