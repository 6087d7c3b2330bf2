/*
 * Robolectric tests of the favourites and top-contacts home-screen widgets. Collection widgets are
 * tested by building the RemoteViewsService for a widget id and asking its factory for rows.
 * hostRow then places a row inside the widget's own ListView so that row clicks resolve as they
 * would on a launcher. Paged widgets are tested through page(), which replays an update broadcast
 * with SDK_INT lowered so the provider starts its update service, and then reads the layout that
 * service pushed. calls() seeds the call log for the top-contacts tests, which check ranking,
 * merging of number formats and duration text.
 */
package com.ixrarex.quickcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ixrarex.quickcall.bean.TopContactsLogBean;
import com.ixrarex.quickcall.top.TopContactsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's widget manager creates widgets and keeps the views most recently pushed to
	 * each id.
	 */
	private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

	@Before
	public void setUp() {
		TestData.registerProviders();
		TestData.contact(1, "Anna Berg", "+44 20 7946 0011", "anna@example.com");
		TestData.contact(2, "Ben Carter", "(020) 7946-0022");
	}

	private View apply(RemoteViews views) {
		// The row is inflated under a throwaway parent and never attached, which is enough for
		// reading its texts.
		return views.apply(app, new FrameLayout(app));
	}

	/** Plays the launcher: shows a factory's row as an item of the widget's list and lays it out. */
	private View hostRow(int widgetId, RemoteViews item) {
		// hostRow needs the widget's list, so the widget must already exist.
		final ListView list = (ListView) shadowOf(manager).getViewFor(widgetId).findViewById(R.id.contactList);
		// Marks the item as a list child, so the fill-in intents on its views combine with the
		// list's template intent when clicked.
		item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
		final View row = item.apply(app, list);
		// A one-item adapter returns the applied row, so the list hosts it like a launcher would.
		list.setAdapter(new ArrayAdapter<String>(app, 0, new String[] { "" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return row;
			}
		});
		// Measuring and laying out at 480 by 800 gives the row a real size and position before it
		// is clicked.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return row;
	}

	@Test
	public void favouritesListGivesOneRowPerValidFavourite() {
		TestData.favourite(1, "Anna", true, true, true, "blue");
		// Gone names the missing contact 9, so the factory counts only Anna.
		TestData.favourite(9, "Gone", true, true, true, "teal");
		int widgetId = shadowOf(manager).createWidget(QuickCallWidgetProvider.class, R.layout.widget_layout);
		assertNotNull(shadowOf(manager).getViewFor(widgetId).findViewById(R.id.contactList));

		Intent intent = new Intent(app, UpdateWidgetRVService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(UpdateWidgetRVService.class, intent).create().get()
				.onGetViewFactory(intent);
		factory.onDataSetChanged();
		assertEquals(1, factory.getCount());

		View row = hostRow(widgetId, factory.getViewAt(0));
		assertEquals("Anna", ((TextView) row.findViewById(R.id.tvContactName)).getText().toString());
		// The style name sets the row background, here blue with partial alpha.
		assertEquals(0xCC1565C0, ((ColorDrawable) row.findViewById(R.id.llItem).getBackground()).getColor());
		ViewGroup numbers = (ViewGroup) row.findViewById(R.id.llNumbers);
		// Anna has one number and one mail, so llNumbers holds one entry of each, number first.
		assertEquals(2, numbers.getChildCount());
		assertEquals("+44 20 7946 0011", ((TextView) numbers.getChildAt(0).findViewById(R.id.tvNumber)).getText().toString());
		assertEquals("anna@example.com", ((TextView) numbers.getChildAt(1).findViewById(R.id.tvMail)).getText().toString());

		numbers.getChildAt(0).findViewById(R.id.ivCall).performClick();
		// Widget clicks have no activity, so started activities are recorded on the application.
		assertEquals("tel:+44 20 7946 0011", shadowOf(app).getNextStartedActivity().getDataString());
		numbers.getChildAt(0).findViewById(R.id.ivSms).performClick();
		assertEquals("+44 20 7946 0011", shadowOf(app).getNextStartedActivity().getStringExtra("address"));
		numbers.getChildAt(1).findViewById(R.id.ivMail).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("anna@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		row.findViewById(R.id.ivContactImage).performClick();
		// Tapping the contact image opens contact 1.
		assertEquals("content://com.android.contacts/contacts/1", shadowOf(app).getNextStartedActivity().getDataString());
	}

	/**
	 * Sends a page button's broadcast to the provider as before Android 3.0, runs the service it
	 * starts, and returns the widget's content.
	 */
	private ViewGroup page(Class<? extends QuickCallWidgetProvider> provider, int layoutId, Class<? extends Service> service,
			String pageExtra, int page) {
		int widgetId = shadowOf(manager).createWidget(provider, layoutId);
		// The same update broadcast a page button would send, naming one widget and the page.
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(pageExtra, page)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId });
		int sdk = Build.VERSION.SDK_INT;
		// Reporting API 10 makes the provider take its path without collections, which starts a
		// service with the requested page. The finally restores the real value so no later test
		// sees the fake one.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD_MR1);
		try {
			ReflectionHelpers.callConstructor(provider).onReceive(app, update);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		Intent started = shadowOf(app).getNextStartedService();
		// The started service must carry the page and be the expected class.
		assertEquals(page, started.getIntExtra(pageExtra, 0));
		assertEquals(service.getName(), started.getComponent().getClassName());
		// The service runs with no flags and start id 1, and pushes the page's views to the
		// widget.
		Robolectric.buildService(service, started).create().startCommand(0, 1);
		return (ViewGroup) shadowOf(manager).getViewFor(widgetId).findViewById(R.id.mainLayout);
	}

	private ViewGroup favouritesPage(int page) {
		return page(QuickCallWidgetProvider.class, R.layout.widget_layout, UpdateWidgetService.class, UpdateWidgetService.WIDGET_PAGE,
				page);
	}

	/** The broadcast that a button sends. */
	private Intent sent(View button) {
		button.performClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the newest broadcast matters, since every earlier click also stays in the list.
		return sent.get(sent.size() - 1);
	}

	/** The page that a button's broadcast asks for. */
	private int pageAsked(View button, String pageExtra) {
		return sent(button).getIntExtra(pageExtra, 0);
	}

	/** The widget that a button's broadcast names. */
	private int widgetAsked(View button) {
		return sent(button).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0];
	}

	@Test
	public void favouritesPagesShowThreeRowsWithTheirButtons() {
		for (int i = 0; i < 4; i++) {
			// Four favourites, Fav 0 to Fav 3, alternate between contacts 1 and 2 and enable calls
			// only.
			TestData.favourite(1 + i % 2, "Fav " + i, true, false, false, "teal");
		}
		ViewGroup first = favouritesPage(1);
		// Page 1 holds a header, three favourites and a footer. Up is hidden on the first page,
		// down asks for page 2, and refresh asks for the current page.
		assertEquals(5, first.getChildCount());
		assertEquals(View.INVISIBLE, first.getChildAt(0).findViewById(R.id.ivWUp).getVisibility());
		assertEquals("Fav 2", ((TextView) first.getChildAt(3).findViewById(R.id.tvContactName)).getText().toString());
		assertEquals(2, pageAsked(first.getChildAt(4).findViewById(R.id.ivWDown), UpdateWidgetService.WIDGET_PAGE));
		assertEquals(1, pageAsked(first.getChildAt(0).findViewById(R.id.ivWRefresh), UpdateWidgetService.WIDGET_PAGE));

		// Page 3 is past the end and shows the same last page as page 2: the header, Fav 3 alone,
		// and a footer whose down button is hidden.
		ViewGroup[] lastPages = { favouritesPage(2), favouritesPage(3) };
		for (ViewGroup last : lastPages) {
			assertEquals(3, last.getChildCount());
			assertEquals("Fav 3", ((TextView) last.getChildAt(1).findViewById(R.id.tvContactName)).getText().toString());
			assertEquals(1, pageAsked(last.getChildAt(0).findViewById(R.id.ivWUp), UpdateWidgetService.WIDGET_PAGE));
			assertEquals(View.INVISIBLE, last.getChildAt(2).findViewById(R.id.ivWDown).getVisibility());
		}
		// Two widgets on the same page: each button names its own widget.
		assertEquals(widgetAsked(lastPages[0].getChildAt(0).findViewById(R.id.ivWUp)) + 1,
				widgetAsked(lastPages[1].getChildAt(0).findViewById(R.id.ivWUp)));
		// The settings button of each widget opens an activity naming that widget. Widgets get
		// consecutive ids, so the second id is one more than the first.
		int[] settingsOf = new int[2];
		for (int i = 0; i < 2; i++) {
			lastPages[i].getChildAt(0).findViewById(R.id.ivWSettings).performClick();
			settingsOf[i] = shadowOf(app).getNextStartedActivity().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0];
		}
		assertEquals(settingsOf[0] + 1, settingsOf[1]);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void favouritesWidgetShowsItsEmptyStates() {
		// With no favourites the content shows empty_widget. When only favourites that cannot be
		// drawn exist, it shows empty_contact_invalid.
		assertEquals(app.getString(R.string.empty_widget), ((TextView) ((ViewGroup) favouritesPage(1).getChildAt(1)).getChildAt(0)).getText());

		TestData.favourite(9, "Gone", true, true, true, "teal");
		assertEquals(app.getString(R.string.empty_contact_invalid),
				((TextView) ((ViewGroup) favouritesPage(1).getChildAt(1)).getChildAt(0)).getText());
	}

	private void calls() {
		// One call has no number. Anna's two calls use two formats of one number and total 185
		// seconds, and Ben's two total 310. Shop is one 4000-second call, and 555 0199 one
		// 5-second call.
		TestData.call(null, "Private", 30);
		TestData.call("+44 20 7946 0011", "Anna", 120);
		TestData.call("+442079460011", "Anna", 65);
		TestData.call("(020) 7946-0022", null, 300);
		TestData.call("020 7946 0022", null, 10);
		TestData.call("555 0100", "Shop", 4000);
		TestData.call("555 0199", null, 5);
	}

	@Test
	public void topContactsListRanksTheCallLog() {
		calls();
		int widgetId = shadowOf(manager).createWidget(QuickCallTopContactsWidgetProvider.class, R.layout.widget_tc_layout);
		assertNotNull(shadowOf(manager).getViewFor(widgetId).findViewById(R.id.contactList));
		Intent intent = new Intent(app, UpdateTopContactsWidgetRVService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(UpdateTopContactsWidgetRVService.class, intent).create()
				.get().onGetViewFactory(intent);

		// MAX_CONTACTS is a mutable static, so it is cut to 3 only for this refresh and restored
		// in finally.
		int max = QuickCallTopContactsWidgetProvider.MAX_CONTACTS;
		QuickCallTopContactsWidgetProvider.MAX_CONTACTS = 3;
		try {
			factory.onDataSetChanged();
		} finally {
			QuickCallTopContactsWidgetProvider.MAX_CONTACTS = max;
		}

		assertEquals(3, factory.getCount());
		// Ben and Anna both have two calls, so Ben ranks first on 310 seconds against her 185.
		// Names come from the contacts when the log has none, and 4000 seconds reads 1h6m40s.
		String[] expected = { "Ben Carter calls:2 time:5m10s", "Anna Berg calls:2 time:3m5s", "Shop calls:1 time:1h6m40s" };
		for (int i = 0; i < 3; i++) {
			View row = apply(factory.getViewAt(i));
			assertEquals(expected[i], text(row, R.id.tvContactName) + " " + text(row, R.id.tvContactStats));
		}
		hostRow(widgetId, factory.getViewAt(0)).findViewById(R.id.ivContactImage).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The first row's image calls Ben's number in the format of his first logged call.
		assertEquals("tel:(020) 7946-0022", call.getDataString());
	}

	private ViewGroup topContactsPage(int page) {
		return page(QuickCallTopContactsWidgetProvider.class, R.layout.widget_tc_layout, UpdateTopContactsWidgetService.class,
				UpdateTopContactsWidgetService.WIDGET_PAGE, page);
	}

	@Test
	public void topContactsPagesAndEmptyState() {
		// With an empty call log the first page shows only empty_tc_widget.
		assertEquals(app.getString(R.string.empty_tc_widget), ((TextView) ((ViewGroup) topContactsPage(1).getChildAt(0)).getChildAt(0)).getText());

		calls();
		ViewGroup first = topContactsPage(1);
		// Shop, the third ranked entry, sits at child 2, and the down button at child 3 asks for
		// page 2.
		assertEquals(4, first.getChildCount());
		assertEquals("Shop", text(first.getChildAt(2), R.id.tvContactName));
		assertEquals(2, pageAsked(first.getChildAt(3).findViewById(R.id.ivWDown), UpdateTopContactsWidgetService.WIDGET_PAGE));

		ViewGroup second = topContactsPage(2);
		assertEquals(2, second.getChildCount());
		// Page 2 holds the up row and 555 0199 alone, so the call without a number appears on
		// neither page.
		assertEquals("555 0199 calls:1 time:5s", text(second.getChildAt(1), R.id.tvContactName) + " "
				+ text(second.getChildAt(1), R.id.tvContactStats));
		assertEquals(1, pageAsked(second.getChildAt(0).findViewById(R.id.ivWUp), UpdateTopContactsWidgetService.WIDGET_PAGE));

		// A page two past the end shows the last page, on a second widget with its own buttons.
		ViewGroup beyond = topContactsPage(4);
		// Page 4 shows the last page, page 2. Its up button names the new widget, whose id is one
		// more than the previous one.
		assertEquals("555 0199", text(beyond.getChildAt(1), R.id.tvContactName));
		assertEquals(widgetAsked(second.getChildAt(0).findViewById(R.id.ivWUp)) + 1, widgetAsked(beyond.getChildAt(0).findViewById(R.id.ivWUp)));
	}

	@Test
	public void topContactsRules() {
		TopContactsService service = new TopContactsService();
		// Hours appear only above 3600 seconds and minutes only above 60, so 3600 reads 60m0s and
		// 60 reads 60s.
		assertEquals("1h2m5s 60m0s 1m1s 60s", service.getTimeDesc(3725) + " " + service.getTimeDesc(3600) + " "
				+ service.getTimeDesc(61) + " " + service.getTimeDesc(60));
		// A leading + becomes 00 and spaces, brackets and dashes are dropped, so different formats
		// of one number compare equal.
		assertEquals("0044201234567", service.cleanNumber("+44 (20) 123-4567"));
		// Looking up by the id string with a null second argument still finds contact 2.
		assertEquals(2, service.getContactById(app, "2", null).getContactId());

		// Logs sort by more calls first, then by longer total time. Equal counts and times compare
		// as 0.
		TopContactsLogBean few = log(1, 500), longer = log(2, 90), shorter = log(2, 30), same = log(2, 30);
		ArrayList<TopContactsLogBean> logs = new ArrayList<TopContactsLogBean>(Arrays.asList(few, shorter, longer));
		Collections.sort(logs);
		assertEquals(Arrays.asList(longer, shorter, few), logs);
		assertEquals(0, shorter.compareTo(same));
	}

	private static TopContactsLogBean log(int calls, int seconds) {
		TopContactsLogBean log = new TopContactsLogBean();
		for (int i = 0; i < calls; i++) {
			// Only the first call carries the seconds, so each log totals the given seconds over
			// the given number of calls.
			log.addNewCall(i == 0 ? seconds : 0);
		}
		return log;
	}
}
