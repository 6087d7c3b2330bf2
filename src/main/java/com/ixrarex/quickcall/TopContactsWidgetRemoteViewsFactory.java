package com.ixrarex.quickcall;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixrarex.quickcall.bean.TopContactsBean;
import com.ixrarex.quickcall.bean.TopContactsLogBean;
import com.ixrarex.quickcall.bean.TopContactsPhoneContactBean;
import com.ixrarex.quickcall.top.TopContactsService;
import com.ixrarex.quickcall.utils.BitmapUtils;
import com.ixrarex.quickcall.utils.QuickCallConstants;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * responsible for providing views that will be used as rows in the collection view.
 */
class TopContactsWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory{

	private Context mContext;
	private int mAppWidgetId;

	/**
	 * Stays null until onDataSetChanged runs, so getCount reports 0 until the first load.
	 */
	private ArrayList<TopContactsBean> validContacts = null;
	private Bitmap defImage = null;

	public TopContactsWidgetRemoteViewsFactory(Context context, Intent intent) {
		this.mContext = context;
		this.mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		Log.w(QuickCallConstants.LOG_ERROR_TAG, DateFormat.getDateTimeInstance().format(new Date())+ " " +"TopContactsWidgetRemoteViewsFactory for id:"+ mAppWidgetId);	
	}

	@Override
	public int getCount() {
		int count = 0;
		if (validContacts != null) {
			count = validContacts.size();
		}
		return count;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Null makes the widget host use its default loading view.
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		// Construct a remote views item based on the widget item XML file, 
		// and set the text based on the position.
		TopContactsLogBean tclb = validContacts.get(position).getTclb();
		TopContactsPhoneContactBean tcpcb = validContacts.get(position).getTcpcb();

		RemoteViews itemView = new RemoteViews(mContext.getPackageName(), R.layout.widget_tc_item);

		// Name precedence from lowest to highest: the logged number, the logged name, then the
		// phone contact's display name.
		String name = tclb.getNumber();
		if (tclb != null && tclb.getName()!=null) name = tclb.getName();
		if (tcpcb != null && tcpcb.getDisplayName() != null) name = tcpcb.getDisplayName();
		itemView.setTextViewText(R.id.tvContactName, name);

		itemView.setTextViewText(R.id.tvContactStats, "calls:"+tclb.getCount()+" time:"+new TopContactsService().getTimeDesc(tclb.getDuration()));

		// Set the image for the current item based on the position
		if(tcpcb != null && tcpcb.getContactPhoto() != null) {
			itemView.setImageViewBitmap(R.id.ivContactImage, tcpcb.getContactPhoto());
		} else  if (defImage != null) {
			itemView.setImageViewBitmap(R.id.ivContactImage, defImage);
		} else{
			itemView.setImageViewResource(R.id.ivContactImage, R.drawable.contact);
		}

		// Make an intent to set when the item is clicked
		String num = tclb.getNumber();
		Intent callIntent = new Intent(Intent.ACTION_CALL);			   
		callIntent.setData(Uri.parse("tel:"+num));

		// Only the image is clickable; tapping it calls the number directly, through the list's
		// intent template.
		itemView.setOnClickFillInIntent(R.id.ivContactImage, callIntent); // Sets on click event to the imageview

		// Return the RemoteViews object.
		return itemView;
	}

	@Override
	public int getViewTypeCount() {
		// Notice that we're returning a count of 1. If our widget could have
		// more than one view type (like a list with section headers) we need
		// to return the right count here.
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onCreate() {
		// Nothing to do
	}

	@Override
	public void onDataSetChanged() {
		if (validContacts != null){
			validContacts = null;
		}

		// Replaces any previous list with at most MAX_CONTACTS entries.
		validContacts = new TopContactsService().getTopContacts(mContext, QuickCallTopContactsWidgetProvider.MAX_CONTACTS);

		int dstWidth = mContext.getResources().getDimensionPixelSize(R.dimen.destination_width);
		int dstHeight =  mContext.getResources().getDimensionPixelSize(R.dimen.destination_height);
		// The default picture is rebuilt on every refresh, scaled to the destination dimensions.
		defImage = new BitmapUtils(R.drawable.contact, dstWidth, dstHeight, mContext.getResources()).cropScale();
	}

	@Override
	public void onDestroy() {
		if (validContacts != null){
			validContacts = null;
		}
	}

}
