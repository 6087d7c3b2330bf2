/*
 * Runs the settings screen: a list of the stored contacts of the default group, followed by one
 * placeholder row for adding a contact. fillListView reads the database into the parallel lists
 * values and ids and sets a new SettingsAdapter on them; the drag-and-drop listeners pass moves
 * and removals to that adapter. Adding goes through the system contact picker (PICK_CONTACT);
 * onActivityResult checks for duplicates, inserts the contact and opens ContactSettings
 * (EDIT_CONTACT). Results set the changed flag, and onResume reloads the list only when it is set.
 * In the free version both add paths first check the contact count against the limit.
 */
package com.ixrarex.quickcall;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixrarex.quickcall.adapters.SettingsAdapter;
import com.ixrarex.quickcall.db.DialerDatabaseHelper;
import com.ixrarex.quickcall.db.DialerGroupTable;
import com.ixrarex.quickcall.db.bean.DialerContactBean;
import com.ixrarex.quickcall.dragndrop.DragListener;
import com.ixrarex.quickcall.dragndrop.DragNDropListView;
import com.ixrarex.quickcall.dragndrop.DropListener;
import com.ixrarex.quickcall.dragndrop.RemoveListener;
import com.ixrarex.quickcall.showcase.ShowcaseManager;
import com.ixrarex.quickcall.utils.QuickCallConstants;

import java.util.ArrayList;

public class Settings extends ListActivity {

	/**
	 * Text of the trailing add row; onCreate replaces it with the localized string, and
	 * onListItemClick tells the add row from contact rows by comparing an item's text with it,
	 * ignoring case.
	 */
	public static String EMPTY_ITEM_TEXT = "< add new contact >";
	/**
	 * Request codes that let onActivityResult tell a contact-picker result from a ContactSettings
	 * result.
	 */
	private static int PICK_CONTACT = 1;
	private static int EDIT_CONTACT = 2;

	private AdView adView;

	/**
	 * Set when a contact was inserted or an edit returned without cancelling; onResume rebuilds
	 * the list only when it is true.
	 */
	private boolean changed = false;

	/**
	 * Parallel lists: entry i of values is the text of row i and entry i of ids is its table id,
	 * and the last entry is always the placeholder, with id 0.
	 */
	private ArrayList<String> values = null;
	private ArrayList<Integer> ids = null;
	/**
	 * Keeps onResume from starting the second showcase more than once for this activity instance.
	 */
	public boolean helpShown = false;
	/**
	 * Kept so that fillListView can show or hide the delete item; it stays null until
	 * onCreateOptionsMenu runs.
	 */
	private MenuItem miDelete = null;
	private Tracker trackerSettings = null;

	//DnD
	private DropListener mDropListener = new DropListener() {

		@Override
		public void onDrop(int from, int to) {
			// Reorders only when the adapter is a SettingsAdapter, then invalidateViews redraws
			// the rows so the moved entries show in their new places.
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof SettingsAdapter) {
				((SettingsAdapter)adapter).onDrop(from, to);
				getListView().invalidateViews();
			}
		}
	};
	private RemoveListener mRemoveListener = new RemoveListener() {
		@Override
		public void onRemove(int which) {
			ListAdapter adapter = getListAdapter();
			if (adapter instanceof SettingsAdapter) {
				((SettingsAdapter)adapter).onRemove(which);
				getListView().invalidateViews();
			}
		}
	};

	private DragListener mDragListener = new DragListener() {
		@Override
		public void onDrag(int x, int y, ListView listView) {
		}

		@Override
		public void onStartDrag(View itemView) {
			// Hides the row left in the list while its drag runs; onStopDrag restores the
			// visibility, the background and the image.
			itemView.setVisibility(View.INVISIBLE);
			itemView.setBackgroundResource(R.drawable.gradient_bg_hover);
			ImageView iv = (ImageView)itemView.findViewById(R.id.ImageView01);
			if (iv != null) iv.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onStopDrag(View itemView) {
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundResource(R.drawable.list_selector);
			ImageView iv = (ImageView)itemView.findViewById(R.id.ImageView01);
			if (iv != null) iv.setVisibility(View.VISIBLE);
		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);

		// Get the shared instance of the GoogleAnalytics object
		trackerSettings = EasyTracker.getInstance(this);
		trackerSettings.set(Fields.SCREEN_NAME, "Settings");

		// Must run before fillListView so that the placeholder row gets the localized text.
		EMPTY_ITEM_TEXT = getResources().getString(R.string.list_add_new_contact);

		// Fills values here; the values.size() checks later in onCreate depend on it.
		fillListView(DialerGroupTable.DEFAULT_GROUP_ID);

		ListView listView = getListView() ;
		// The drag listeners are attached only when the layout's list is a DragNDropListView.
		if (listView instanceof DragNDropListView) {
			((DragNDropListView) listView).setDropListener(mDropListener);
			((DragNDropListView) listView).setRemoveListener(mRemoveListener);
			((DragNDropListView) listView).setDragListener(mDragListener);
		}


		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		//for now use showcase
		if (preferences.getInt(getString(R.string.pref_help_settings_run), 1) == 1) {
			new ShowcaseManager(this).showcaseSettingsScreen();
		} else if (preferences.getInt(getString(R.string.pref_help_settings2_run), 1) == 1) {
			// values always holds the placeholder, so a size above 1 means at least one stored
			// contact.
			if (values.size() > 1) {
				//we are here after contact add - show again
				new ShowcaseManager(this).showcaseSettingsScreen2();
			}
		} else if (findViewById(R.id.adView) != null) {
			//ad 
			// Look up the AdView as a resource and load a request.
			adView = (AdView)this.findViewById(R.id.adView);
			if (adView != null){
				adView.loadAd(new AdRequest());
			}
		}

	}//end of onCreate

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);  // google Analytics

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);  // google Analytics

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (changed) {
			fillListView(DialerGroupTable.DEFAULT_GROUP_ID);

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			//for now use showcase
			if (!helpShown) {
				if (preferences.getInt(getString(R.string.pref_help_settings2_run), 1) == 1) {
					if (values.size() > 1) {
						//we are here after contact add - show again
						new ShowcaseManager(this).showcaseSettingsScreen2();
						helpShown = true;
					}
				}
			}

		}

	}

	@Override
	protected void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings, menu);

		// The action bar exists only from Honeycomb on, so up navigation is enabled only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}

		miDelete = menu.findItem(R.id.menu_delete);
		if (miDelete != null) {
			// Delete is shown only when a real contact exists; fillListView keeps this in step
			// after later reloads.
			if (values.size() > 1) {
				miDelete.setVisible(true);
			}else{
				miDelete.setVisible(false);
			}	
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home: {
				// CLEAR_TOP brings back a QuickCall instance that is already running instead of
				// stacking a new one on top of it.
				Intent intent = new Intent(Settings.this, QuickCall.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK  |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
			case R.id.menu_help: {
				Intent help = new Intent(this, HelpSettings.class);
				startActivity(help);
			}
			break;
			case R.id.menu_delete: {
				AlertDialog deleteDialog = new AlertDialog.Builder(this).create();
				deleteDialog.setTitle(getString(R.string.menu_delete));
				deleteDialog.setMessage(getString(R.string.delete_confirm));
				deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.delete_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.delete_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes every contact of the default group, then rebuilds the list,
						// which also hides the delete item.
						DialerDatabaseHelper ddh = new DialerDatabaseHelper(getApplicationContext());
						//delete all contacts
						ddh.deleteAllContacts(ddh.getWritableDatabase(), DialerGroupTable.DEFAULT_GROUP_ID);
						ddh.close();

						fillListView(DialerGroupTable.DEFAULT_GROUP_ID);

						trackerSettings.send(MapBuilder.createEvent("UX",     // Event category (required)
								"touch",  // Event action (required)
								"delete all",   // Event label
								null)            // Event value
								.build());
					}
				});
				deleteDialog.show();
				break;
			}
			case R.id.menu_add: {
				DialerDatabaseHelper ddh = new DialerDatabaseHelper(this);
				int contactsCnt = ddh.getContactsCount(ddh.getReadableDatabase(), DialerGroupTable.DEFAULT_GROUP_ID);
				ddh.close();

				// Free version only: with the limit at N, a count of N or more shows the upgrade
				// toast instead of the picker.
				if (!QuickCallConstants.PRO_VERSION && contactsCnt >= QuickCallConstants.FREE_MAX_CONTACTS){
					trackerSettings.send(MapBuilder.createEvent("UX",     // Event category (required)
							"error",  // Event action (required)
							"max contacts",   // Event label
							null)            // Event value
							.build());

					String proText = getResources().getString(R.string.max_contacts1) + " " + QuickCallConstants.FREE_MAX_CONTACTS+ " ";
					proText = proText + getResources().getString(R.string.max_contacts2)+ "\n";
					proText = proText + getResources().getString(R.string.pro_info);		        	
					Toast.makeText(this, proText, Toast.LENGTH_LONG).show();	  	
				} else {

					trackerSettings.send(MapBuilder.createEvent("UX",     // Event category (required)
							"touch",  // Event action (required)
							"add new action",   // Event label
							null)            // Event value
							.build());
					// add new contact, show android contacts selection intent
					Intent intent = new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
					// The picked contact comes back through onActivityResult with PICK_CONTACT.
					startActivityForResult(intent, PICK_CONTACT);							
				}

				break;
			}
		  }return true;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), R.string.error_activity,
					Toast.LENGTH_SHORT).show();
			Log.e(QuickCallConstants.LOG_ERROR_TAG, "ActivityNotFoundException error= " + e.getMessage());
		}
		return true;
	}

	/**
	 * Rebuilds both lists from the database on each call, with one extra slot for the placeholder,
	 * and replaces the adapter.
	 */
	private void fillListView(int groupId) {
		// get values from db
		DialerDatabaseHelper ddh = new DialerDatabaseHelper(this);
		ArrayList<DialerContactBean> dcb_values = ddh.getAllContacts(ddh.getWritableDatabase(), groupId);
		ddh.close();

		values = new ArrayList<String>(dcb_values.size() + 1); 

		ids = new ArrayList<Integer>(dcb_values.size() + 1); 

		for(int i=0; i<dcb_values.size(); i++){
			DialerContactBean dcb = dcb_values.get(i);
			values.add(dcb.getName());
			ids.add(dcb.getId());
		}


		values.add(EMPTY_ITEM_TEXT);
		// Id 0 marks the placeholder row.
		ids.add(0);

		setListAdapter(new SettingsAdapter(this, R.layout.settings_item, R.id.text1, R.id.image1, values, ids));

		// While the menu is not yet created this is skipped; onCreateOptionsMenu then sets the
		// visibility itself.
		if (miDelete != null) {
			if (dcb_values.size() > 0) {
				miDelete.setVisible(true);
			}else{
				miDelete.setVisible(false);
			}	
		}
	}//end of fillListView


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String item = (String) getListAdapter().getItem(position);

    try{
		// The add row is recognized only by its text.
		if (EMPTY_ITEM_TEXT.equalsIgnoreCase(item)) {
	   	    DialerDatabaseHelper ddh = new DialerDatabaseHelper(this);
	   	    int contactsCnt = ddh.getContactsCount(ddh.getReadableDatabase(), DialerGroupTable.DEFAULT_GROUP_ID);
	   	    ddh.close();
	   	    
	   		if (!QuickCallConstants.PRO_VERSION && contactsCnt >= QuickCallConstants.FREE_MAX_CONTACTS){
				trackerSettings.send(MapBuilder.createEvent("UX",     // Event category (required)
        				"error",  // Event action (required)
        				"max contacts",   // Event label
        				null)            // Event value
        				.build());
	   			
	   			String proText = getResources().getString(R.string.max_contacts1) + " " + QuickCallConstants.FREE_MAX_CONTACTS+ " ";
	   			proText = proText + getResources().getString(R.string.max_contacts2)+ "\n";
	   			proText = proText + getResources().getString(R.string.pro_info);		        	
	   			Toast.makeText(this, proText, Toast.LENGTH_LONG).show();	  	
	   		} else {

				trackerSettings.send(MapBuilder.createEvent("UX",     // Event category (required)
        				"touch",  // Event action (required)
        				"add new list",   // Event label
        				null)            // Event value
        				.build());
				
	        Intent intent = new Intent(Intent.ACTION_PICK,
	        ContactsContract.Contacts.CONTENT_URI);
	        startActivityForResult(intent, PICK_CONTACT);
	   		}
		} else {

			trackerSettings.send(MapBuilder.createEvent("UX",     // Event category (required)
        			"touch",  // Event action (required)
        			"contact settings",   // Event label
        			(long)position)            // Event value
    				.build());
    		
			Intent i = new Intent(this, ContactSettings.class);
			// Uses the row view's id when it is positive, otherwise the id stored at this
			// position, and 0 when neither is available.
			int tableId = 0;
			if (v.getId() > 0) {
				tableId = v.getId();
			} else if (ids != null && ids.size() > (position)) {
				tableId = ids.get(position);
			}

			i.putExtra("table_id", tableId);
			// new_item is 0 for editing an existing contact and 1 after a fresh insert.
			i.putExtra("new_item", 0);
			startActivityForResult(i, EDIT_CONTACT);
		}
    } catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), R.string.error_activity,
					Toast.LENGTH_SHORT).show();
			Log.e(QuickCallConstants.LOG_ERROR_TAG, "ActivityNotFoundException error= " + e.getMessage());
		}
		
	}//end of onListItemClick

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		
		// A picked contact is turned into a bean, checked for duplicates, inserted and then opened
		// for editing.
		if (reqCode == PICK_CONTACT && resultCode == RESULT_OK) {
			DialerContactBean result = getContactInfo(data);
			if (result != null){
				DialerDatabaseHelper ddh = new DialerDatabaseHelper(this);

				//check for duplicate
				boolean exists = ddh.checkExists(ddh.getReadableDatabase(), result.getContactId(), result.getContactLookupKey());
				if (exists) {
					Toast.makeText(this, getResources().getString(R.string.duplicate_contact), Toast.LENGTH_LONG).show();
				    ddh.close();
					trackerSettings.send(MapBuilder.createEvent("UX",     // Event category (required)
			        		"error",  // Event action (required)
			        		"duplicate contact",   // Event label
			        		null)            // Event value
			        		.build());
				} else {
					
					// Takes the next order value in the group so the new contact sorts after the
					// existing ones.
					int nextSeq =  ddh.getNextOrder(ddh.getReadableDatabase(), result.getGroupId());
					result.setOrder(nextSeq);
					
					int insertedId = ddh.addContact(ddh.getWritableDatabase(), result);
					ddh.close();
					// Set before the insert result is checked, so the list is reloaded on resume
					// even after a failed insert.
					changed = true;

					// An id of -1 means the insert failed, and the edit screen is then skipped.
					if (insertedId != -1) {

						trackerSettings.send(MapBuilder.createEvent("UI",     // Event category (required)
		        				"new contact",  // Event action (required)
		        				"saved",   // Event label
		        				null)            // Event value
		        				.build());
						
						//show edit contact
						Intent i = new Intent(this, ContactSettings.class);
						i.putExtra("table_id", insertedId);
						i.putExtra("new_item", 1);
						startActivityForResult(i, EDIT_CONTACT);

					}
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.invalid_contact), Toast.LENGTH_LONG).show();
			}
		}

		// Any result other than cancelled, including results for which resultCode was set,
		// triggers a reload.
		if (reqCode == EDIT_CONTACT && resultCode != RESULT_CANCELED){
			changed = true;
		}
	}


	/*
	 * Get contact info
	 */
	@SuppressWarnings("deprecation")
	protected DialerContactBean getContactInfo(Intent intent) {
		// Returns null when the cursor is empty, when the id is not positive or when the contact
		// has no phone number. Otherwise the bean gets the name, the lookup key when present,
		// number and SMS flags, and an email flag.
		DialerContactBean result = null;

		// A managed cursor is tied to this activity's lifecycle.
		Cursor cursor =  managedQuery(intent.getData(), null, null, null, null);
		startManagingCursor(cursor);

		if (cursor.moveToNext()) {
			int contactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
			if (contactId > 0){
				result = new DialerContactBean();
				result.setContactId(contactId);
				result.setGroupId(DialerGroupTable.DEFAULT_GROUP_ID);

				String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
				result.setName(name);

				// getColumnIndex gives -1 when the column is missing, so the lookup key is
				// optional, unlike the columns read with getColumnIndexOrThrow.
				int lookup = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
				if (lookup >= 0) {
					result.setContactLookupKey(cursor.getString(lookup));
				}

				String hasNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// HAS_PHONE_NUMBER holds "1" for contacts with a number; anything else rejects the
				// contact.
				if (!hasNumber.equalsIgnoreCase("1")) {
					return null;
				}
				result.setNumber(true);

				//add sms by default
				result.setSms(true);

				//does it have email ...
				Cursor emailCursor =getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
				if (emailCursor.moveToNext()) {
					result.setEmail(true);
				}
				emailCursor.close();
			}
		}
		return result;
	}

}
