/*
 * Supplies the rows of an app widget's list. onDataSetChanged loads the dialer contacts of the
 * default group from the local database and passes them through PhoneContactUtils.getValidContacts
 * into validContacts, which getCount and getViewAt then read. Each row shows the contact's name on
 * a style-dependent background, an optional photo, and one nested sub-row per phone number and per
 * email address. Every clickable part carries a fill-in intent that the host merges into the
 * list's intent template when tapped. onDestroy drops the list, so the count falls back to zero.
 */
package com.ixrarex.quickcall;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixrarex.quickcall.bean.ContactBean;
import com.ixrarex.quickcall.bean.PhoneContactBean;
import com.ixrarex.quickcall.db.DialerDatabaseHelper;
import com.ixrarex.quickcall.db.DialerGroupTable;
import com.ixrarex.quickcall.db.bean.DialerContactBean;
import com.ixrarex.quickcall.utils.BitmapUtils;
import com.ixrarex.quickcall.utils.PhoneContactUtils;
import com.ixrarex.quickcall.utils.QuickCallConstants;
import com.ixrarex.quickcall.utils.StyleUtils;

import java.util.ArrayList;

/**
 * RemoteViewsFactory implementation
 *
 */
class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
{

	/**
	 * internal data
	 */
	private ArrayList<ContactBean> validContacts = null;
	/**
	 * Used for the package name, for resources and to open the database helper.
	 */
	private Context mContext;
	private int mAppWidgetId;
	
	/**
	 * constructor
	 * @param context
	 * @param intent
	 */
    public WidgetRemoteViewsFactory(Context context, Intent intent)
    {
        mContext = context;
        // Falls back to AppWidgetManager.INVALID_APPWIDGET_ID when the launching intent has no
        // widget id extra.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * @see RemoteViewsService.RemoteViewsFactory#getCount()
     */
    public int getCount()
    {
        // The list is null before the first onDataSetChanged and after onDestroy, and the count is
        // zero in both cases.
        return validContacts != null ? validContacts.size() : 0;
    }

    /**
     * @see RemoteViewsService.RemoteViewsFactory#getItemId(int)
     */
    public long getItemId(int position)
    {
        // The row id is simply the row position.
        return position;
    }

    /**
     * @see RemoteViewsService.RemoteViewsFactory#getLoadingView()
     */
    public RemoteViews getLoadingView()
    {
        // Returning null makes the host show its default loading view.
        return null;
    }

    /**
     * @see RemoteViewsService.RemoteViewsFactory#getViewAt(int)
     */
    public RemoteViews getViewAt(int position)
    {
    	// Relies on onDataSetChanged having filled validContacts, with position below getCount.
    	final DialerContactBean dcb = validContacts.get(position).getDcb();
    	final PhoneContactBean pcb = validContacts.get(position).getPcb();
    	
    	// A new RemoteViews is built on every call, so earlier rows are never reused.
    	RemoteViews itemView = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
    	
    	// set contact name 
		itemView.setTextViewText(R.id.tvContactName, dcb.getName());
		// setInt calls setBackgroundColor on the row root by name. StyleUtils maps the contact's
		// style to a color resource, which getColor turns into an ARGB value.
		itemView.setInt(R.id.llItem, "setBackgroundColor", 
				mContext.getResources().getColor(StyleUtils.getWidgetBgColor(dcb.getStyle())));
		
		// Clears any children the layout declares inside llNumbers, so only the sub-rows added
		// below appear.
		itemView.removeAllViews(R.id.llNumbers);
    	
		//////////	PHOTO	//////////
		if(dcb.isPhoto())
		{
			// Uses the photo PhoneContactUtils loaded for the contact. Without one, a default icon
			// is scaled to the widget's photo size.
			if(pcb.getContactPhoto() != null)
				itemView.setImageViewBitmap(R.id.ivContactImage, pcb.getContactPhoto());
			else
			{
				try
				{
					// The target size in pixels comes from the same dimension resources that
					// onDataSetChanged passes to getValidContacts.
					final int dstWidth = mContext.getResources().getDimensionPixelSize(R.dimen.w_destination_width);
					final int dstHeight = mContext.getResources().getDimensionPixelSize(R.dimen.w_destination_height);
		        	itemView.setImageViewBitmap(R.id.ivContactImage, 
		        			new BitmapUtils(R.drawable.ic_action_contact, dstWidth, dstHeight, mContext.getResources()).cropScale());
				} catch(Exception e)
				{
					// If scaling fails, the unscaled drawable is shown and the error message is
					// logged.
					itemView.setImageViewResource(R.id.ivContactImage, R.drawable.ic_action_contact);
					Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
				}
			}
			
			// onclick intent pending Intent
			final Intent clickIntent = new Intent(Intent.ACTION_VIEW);
			final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(dcb.getContactId()));
			clickIntent.setData(uri);
			clickIntent.putExtra("contactId", dcb.getContactId());
			
			// The host ignores a list row's own PendingIntents: each click fills in the list's
			// intent template.
			itemView.setOnClickFillInIntent(R.id.ivContactImage, clickIntent);
		}
		else
    		itemView.setViewVisibility(R.id.ivContactImage, View.INVISIBLE);

    	//////////	PHONE	//////////
    	if ((dcb.isNumber() || dcb.isSms()) && pcb != null && pcb.getPhoneNumbers().size() > 0)
    	{
			// Adds one sub-row per number, in list order. The condition above guarantees the list
			// is non-empty.
			for (int j = 0; j < pcb.getPhoneNumbers().size(); j++)
			{
				final RemoteViews itemNumberView = new RemoteViews(mContext.getPackageName(), R.layout.widget_number_item);
				final String num = pcb.getPhoneNumbers().get(j);
				itemNumberView.setTextViewText(R.id.tvNumber, num);

				/*
				 * ICON clicked view
				 */
				 if(dcb.isNumber())
				 {
					// ACT on CALLED
					final Intent callIntent = new Intent(Intent.ACTION_CALL);
					// ACTION_CALL places the call directly instead of opening the dialer. A number
					// such as 5551234 becomes tel:5551234.
					callIntent.setData(Uri.parse("tel:" + num));
					itemNumberView.setOnClickFillInIntent(R.id.ivCall, callIntent);
				
				 }
				 else
					 itemNumberView.setViewVisibility(R.id.ivCall, View.GONE);
				
				
			    // The SMS icon uses INVISIBLE, so its space is kept, while the call icon above
			    // uses GONE and collapses.
			    if(dcb.isSms())
			    {
			    	final Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			    	sendIntent.setData(Uri.parse("smsto:" + num));
			    	// The number is also put in the address extra, which survives the data being
			    	// cleared by setType below.
			    	sendIntent.putExtra("address", num);
			    	// setType clears the "smsto:" data; the number travels in the "address" extra.
			    	sendIntent.setType("vnd.android-dir/mms-sms");
			    	itemNumberView.setOnClickFillInIntent(R.id.ivSms, sendIntent);
			    }
			    else
				 	itemNumberView.setViewVisibility(R.id.ivSms, View.INVISIBLE);

				// Number rows are appended to llNumbers before any email rows.
				itemView.addView(R.id.llNumbers, itemNumberView);

			} 
    	}
    	
    	//////////	MAIL	//////////
    	if (dcb.isEmail() && pcb != null && pcb.getEmails().size() > 0)
    	{
			// Email rows go into the same llNumbers container, after all number rows.
			for (int k = 0; k < pcb.getEmails().size(); k++)
			{
				final RemoteViews itemEmailView = new RemoteViews(mContext.getPackageName(), R.layout.widget_mail_item);
				final String mail = pcb.getEmails().get(k);
				itemEmailView.setTextViewText(R.id.tvMail, mail);

			    // The mailto URI has no address. The recipient travels in EXTRA_EMAIL as a
			    // one-element array.
			    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:")); 
			    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
			    // Html.fromHtml turns the signature markup into styled text for the message body.
			    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
			    		"<p><br></p>" +
			    		"<small><p style='color:gray;'><br>::Sent from " +
			    		"Quick Call::</p></small>"));
			    // The chooser asks the user to pick a mail app each time.
			    final Intent emailIntentChooser = Intent.createChooser(emailIntent,"Send mail...");
		
				// onclick fill-in intent
				itemEmailView.setOnClickFillInIntent(R.id.ivMail, emailIntentChooser);

				itemView.addView(R.id.llNumbers, itemEmailView);
			}
    	}
    	
        // Returns the row with its photo, number and email sub-rows attached.
        return itemView;
    }

    /**
     * @see RemoteViewsService.RemoteViewsFactory#getViewTypeCount()
     */
    public int getViewTypeCount()
    {
        // Every row uses widget_item, and number and email rows are nested inside it, so one view
        // type covers the list.
        return 1;
    }

    /**
     * @see RemoteViewsService.RemoteViewsFactory#hasStableIds()
     */
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * @see RemoteViewsService.RemoteViewsFactory#onCreate()
     */
    public void onCreate()
    {
    }

    /**
     * @see RemoteViewsService.RemoteViewsFactory#onDataSetChanged()
     */
    public void onDataSetChanged()
    {
    	// Drops the previous list before the reload, so the old data is not held while the new
    	// list is built.
    	if(validContacts!=null)
    		validContacts=null;
    	
		final DialerDatabaseHelper ddh = new DialerDatabaseHelper(mContext);
		// Only contacts of DialerGroupTable.DEFAULT_GROUP_ID are read, through a readable
		// database.
		final ArrayList<DialerContactBean> array_values = ddh.getAllContacts(ddh.getReadableDatabase(),DialerGroupTable.DEFAULT_GROUP_ID);
		// The helper is closed once the query result has been collected into the list.
		ddh.close();
    	// Passes dimension resource ids, not pixel sizes, for the photo target size.
    	validContacts = new PhoneContactUtils().getValidContacts(mContext, array_values, 
    			R.dimen.w_destination_width, R.dimen.w_destination_height);
    }

    /**
     * @see RemoteViewsService.RemoteViewsFactory#onDestroy()
     */
    public void onDestroy()
    {
    	if(validContacts!=null)
    		validContacts=null;
    }
    
}
