/*
 * Renders the top-contacts home-screen widget: for every widget id in the start intent it asks
 * TopContactsService for up to MAX_CONTACTS ranked contacts, takes one page of CONTACTS_COUNT
 * rows, and pushes the resulting RemoteViews tree to AppWidgetManager. The page number comes from
 * the WIDGET_PAGE extra. The up and down arrows broadcast ACTION_APPWIDGET_UPDATE to
 * QuickCallTopContactsWidgetProvider with the neighbouring page number and this widget's id. All
 * work happens in a single onStart, which then stops the service. Between runs only the defImage
 * field can carry over, and it is rebuilt on each non-empty render.
 */
package com.ixrarex.quickcall;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixrarex.quickcall.bean.TopContactsBean;
import com.ixrarex.quickcall.bean.TopContactsLogBean;
import com.ixrarex.quickcall.bean.TopContactsPhoneContactBean;
import com.ixrarex.quickcall.top.TopContactsService;
import com.ixrarex.quickcall.utils.BitmapUtils;
import com.ixrarex.quickcall.utils.QuickCallConstants;

import java.util.ArrayList;

public class UpdateTopContactsWidgetService extends Service {
    /**
     * Number of rows on one page. It sets the paging bounds and also stops the item loop through
     * cnt.
     */
    private static int CONTACTS_COUNT = 3;
    /**
     * Extra key for the 1-based page number. The header and footer intents write it and onStart
     * reads it.
     */
    public static String WIDGET_PAGE = "com.ixrarex.quickcall.TCWidgetPage";
    /**
     * Scaled placeholder for contacts without a photo. When it is null, rows fall back to the
     * unscaled drawable resource.
     */
    private Bitmap defImage = null;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds and pushes one page for each widget id, then stops itself in the finally block,
     * whether or not rendering succeeded.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

            // Display first page by default
            int showPage = intent.getIntExtra(WIDGET_PAGE, 1);
            // Pages are 1-based, so zero or negative values from the extra clamp to the first
            // page.
            if (showPage < 1) {
                showPage = 1;
            }

            for (int widgetId : allWidgetIds) {

                RemoteViews remoteViews = new RemoteViews(getApplicationContext().
                        getPackageName(), R.layout.widget_tc_layout);
                remoteViews.removeAllViews(R.id.mainLayout);

                ArrayList<TopContactsBean> validContacts;

                // One instance per widget; it is also reused below for getTimeDesc when formatting
                // durations.
                TopContactsService tcs = new TopContactsService();
                validContacts = tcs.getTopContacts(getApplicationContext(),
                        QuickCallTopContactsWidgetProvider.MAX_CONTACTS);

                // Paging
                int startFrom = (showPage-1)*CONTACTS_COUNT;
                // endTo is exclusive. For example, page 2 gives startFrom 3 and endTo 6, which is
                // indexes 3 to 5.
                int endTo = showPage*CONTACTS_COUNT;

                // If there is no valid contacts in current page - show prev page
                if(endTo>validContacts.size()){
                    // With 4 contacts on page 2, endTo clamps to 4, so only index 3 is shown.
                    endTo = validContacts.size();
                }
                // On an empty page, step back to the last page and keep the clamped end. For
                // example, 4 contacts on page 3 (6..4) become page 2, rows 3 to 4.
                while(endTo<=startFrom && showPage>0){
                    // With no contacts, endTo and startFrom are both 0, so showPage drops to 0 and
                    // the loop stops on showPage>0. The empty layout below then applies.
                    showPage--;
                    if(showPage>0){
                        startFrom = (showPage-1)*CONTACTS_COUNT;
                    }

                }

                // Header
                if (showPage > 1) {
                    // The header holds only the up arrow and is added only above page 1. A tap
                    // requests page showPage-1 for this widget alone.
                    RemoteViews widgetHeader = new RemoteViews(getPackageName(),
                            R.layout.widget_tc_header);

                    Intent clickIntentUp = new Intent(getApplicationContext(),
                            QuickCallTopContactsWidgetProvider.class);
                    clickIntentUp.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    // PendingIntent matching ignores extras, so the widget id is the request code
                    // and the distinct "up:" and "down:" data stop FLAG_UPDATE_CURRENT from giving
                    // two buttons the same page or widget.
                    Uri uri = Uri.parse("up:" + showPage);
                    clickIntentUp.setData(uri);
                    clickIntentUp.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
                    clickIntentUp.putExtra(WIDGET_PAGE, showPage-1);

                    PendingIntent pendingIntentUp = PendingIntent.getBroadcast(
                            getApplicationContext(), widgetId, clickIntentUp,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    widgetHeader.setOnClickPendingIntent(R.id.ivWUp,
                            pendingIntentUp);
                    remoteViews.addView(R.id.mainLayout, widgetHeader);
                }

                // An empty list gets widget_tc_empty and neither header rows nor footer.
                if (validContacts.size() != 0) {

                    // cnt counts rendered rows and ends the loop at CONTACTS_COUNT, a second bound
                    // besides endTo.
                    int cnt = 0;

                    try {
                        int dstWidth = getResources()
                                .getDimensionPixelSize(R.dimen.destination_width);
                        int dstHeight = getResources()
                                .getDimensionPixelSize(R.dimen.destination_height);
                        // The placeholder is cropped and scaled to the destination dimensions. A
                        // failure is only logged and leaves defImage unchanged.
                        defImage = new BitmapUtils(R.drawable.contact, dstWidth,
                                dstHeight, getResources())
                                .cropScale();
                    } catch (Exception e) {
                        Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
                    }

                    for (int i = startFrom; i < endTo; i++) {

                        // tclb holds the call-log side (number, count, duration) and tcpcb the
                        // phone-contact side (display name, photo).
                        TopContactsLogBean tclb = validContacts.get(i).getTclb();
                        TopContactsPhoneContactBean tcpcb = validContacts.get(i).getTcpcb();

                        cnt++;
                        RemoteViews itemView = new RemoteViews(getPackageName(),
                                R.layout.widget_tc_item);
                        // Name precedence: the number first, then the call-log name if present,
                        // then the contact display name, which overrides both.
                        String name = tclb.getNumber();
                        if(tclb!=null && tclb.getName()!=null){
                            name = tclb.getName();
                        }
                        if(tcpcb!=null && tcpcb.getDisplayName()!=null){
                            name = tcpcb.getDisplayName();
                        }
                        itemView.setTextViewText(R.id.tvContactName,
                                name);
                        // Stats line showing the call count and total duration formatted by
                        // getTimeDesc.
                        itemView.setTextViewText(R.id.tvContactStats,
                                "calls:"+tclb.getCount()+" time:"+tcs.getTimeDesc(tclb.getDuration()));

                        // Photo precedence: the contact photo, then the scaled placeholder, then
                        // the raw drawable.
                        if (tcpcb != null && tcpcb.getContactPhoto() != null) {
                            itemView.setImageViewBitmap(R.id.ivContactImage,
                                    tcpcb.getContactPhoto());
                        } else {
                            if (defImage != null) {
                                itemView.setImageViewBitmap(R.id.ivContactImage,
                                        defImage);
                            } else {
                                itemView.setImageViewResource(R.id.ivContactImage, R.drawable.contact);
                            }
                        }

                        String num = tclb.getNumber();
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + num));

                        // Tapping the photo dials at once. Request code 0 is shared, but each
                        // row's tel: data keeps its PendingIntent separate.
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                getApplicationContext(),
                                0, callIntent, 0);
                        itemView.setOnClickPendingIntent(R.id.ivContactImage, pendingIntent);
                        remoteViews.addView(R.id.mainLayout, itemView);

                        if (cnt == CONTACTS_COUNT) {
                            break;
                        }
                    }
                    // The footer's down arrow appears only when contacts remain after this page.
                    // For example, 7 contacts on page 2 gives endTo 6, which differs from 7, so
                    // the footer is shown.
                    if (endTo != validContacts.size()) {
                        RemoteViews widgetFooter = new RemoteViews(getPackageName(),
                                R.layout.widget_tc_footer);
                        Intent clickIntentDown = new Intent(getApplicationContext(),
                                QuickCallTopContactsWidgetProvider.class);
                        clickIntentDown.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        Uri uri = Uri.parse("down:" + showPage);
                        clickIntentDown.setData(uri);
                        clickIntentDown.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
                        clickIntentDown.putExtra(WIDGET_PAGE, showPage+1);

                        PendingIntent pendingIntentDown = PendingIntent.getBroadcast(
                                getApplicationContext(), widgetId, clickIntentDown,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        widgetFooter.setOnClickPendingIntent(R.id.ivWDown,
                                pendingIntentDown);

                        remoteViews.addView(R.id.mainLayout, widgetFooter);
                    }
                } else {
                    RemoteViews itemView = new RemoteViews(getPackageName(),
                            R.layout.widget_tc_empty);
                    remoteViews.addView(R.id.mainLayout, itemView);
                }

                // Replaces this widget's whole layout with the freshly built tree.
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }

        } catch (Exception e) {
            Log.e(QuickCallConstants.LOG_ERROR_TAG, "error= "
                    + e.getMessage());
        } finally {
            // Runs after success or failure, so every start ends the service.
            stopSelf();
            super.onStart(intent, startId);
        }
    }

}
