/*
 * Renders the main quick-call widget: for each widget id in the start intent it reads the default
 * dialer group from DialerDatabaseHelper, enriches those entries through PhoneContactUtils with
 * phone numbers, emails and photos, and shows one page of CONTACTS_COUNT contacts. A header with
 * up, refresh and settings buttons is always added. Each row offers call, SMS, mail and
 * open-contact actions according to the contact's flags, and a footer holds the down arrow. The
 * page buttons broadcast ACTION_APPWIDGET_UPDATE to QuickCallWidgetProvider with a WIDGET_PAGE
 * extra. Each onStart renders everything and then stops the service.
 */
package com.ixrarex.quickcall;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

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

public class UpdateWidgetService extends Service {
    /**
     * Contacts per page. It sets the paging bounds and also stops the row loop through cnt.
     */
    private static int CONTACTS_COUNT = 3;
    /**
     * Extra key for the 1-based page number. The up, down and refresh intents write it and onStart
     * reads it.
     */
    public static String WIDGET_PAGE = "com.ixrarex.quickcall.WidgetPage";
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    /**
     * Builds and pushes one page for each widget id. The finally block stops the service after
     * both success and failure.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            // Each id is rendered independently, but all of them use the same requested page.
            int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

            // Display first page by default
            int showPage = intent.getIntExtra(WIDGET_PAGE, 1);
            // Pages are 1-based, so zero or negative values clamp to the first page.
            if (showPage < 1) {
                showPage = 1;
            }

            for (int widgetId : allWidgetIds) {

                RemoteViews remoteViews = new RemoteViews(getApplicationContext().
                        getPackageName(), R.layout.widget_layout);
                remoteViews.removeAllViews(R.id.mainLayout);

                // The database is opened and closed for each widget before any views are built.
                // array_values keeps the raw group members, and its size later chooses between the
                // two empty layouts.
                DialerDatabaseHelper ddh = new DialerDatabaseHelper(UpdateWidgetService.this);
                ArrayList<DialerContactBean> array_values = ddh.getAllContacts(ddh.getReadableDatabase(),
                        DialerGroupTable.DEFAULT_GROUP_ID);
                ddh.close();

                ArrayList<ContactBean> validContacts;
                // getValidContacts returns ContactBean pairs of a DialerContactBean and a
                // PhoneContactBean, with photos sized by the w_destination dimensions. Its size,
                // not that of array_values, drives paging.
                PhoneContactUtils pcu = new PhoneContactUtils();

                // Get all contacts with phone, email and photo infos
                validContacts = pcu.getValidContacts(getApplicationContext(), array_values,
                        R.dimen.w_destination_width, R.dimen.w_destination_height);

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
                // Steps back by one page only, and endTo keeps its clamped value. With 4 contacts,
                // page 3 gives startFrom 6 and endTo 4, becoming page 2 with index 3. Page 5
                // becomes page 4 with startFrom 9 and endTo 4, so the row loop runs zero times and
                // widget_page_empty is shown.
                if(endTo<=startFrom){
                    showPage--;
                    // When the list is empty, showPage reaches 0 and startFrom stays 0.
                    if(showPage>0){
                        startFrom = (showPage-1)*CONTACTS_COUNT;
                    }

                }

                // Header
                RemoteViews widgetHeader = new RemoteViews(getPackageName(),
                        R.layout.widget_header);

                // The header is always shown. An empty list leaves showPage at 0, which has no page
                // above it either.
                if (showPage > 1) {
                    // A tap requests page showPage-1 for this widget alone. On page 1 the arrow is
                    // made INVISIBLE instead, so the header keeps its spacing.
                    Intent clickIntentUp = new Intent(getApplicationContext(),
                            QuickCallWidgetProvider.class);
                    clickIntentUp.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    // PendingIntent matching ignores extras, so the widget id is the request code
                    // and the distinct "up:", "refresh:" and "down:" data keep FLAG_UPDATE_CURRENT
                    // from merging the buttons of one widget or of two widgets.
                    Uri uri = Uri.parse("up:" + showPage);
                    clickIntentUp.setData(uri);
                    clickIntentUp.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
                    clickIntentUp.putExtra(WIDGET_PAGE, showPage-1);

                    PendingIntent pendingIntentUp = PendingIntent.getBroadcast(
                            getApplicationContext(), widgetId, clickIntentUp,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    widgetHeader.setOnClickPendingIntent(R.id.ivWUp,
                            pendingIntentUp);
                } else {
                    widgetHeader.setViewVisibility(R.id.ivWUp, View.INVISIBLE);
                }

                // Refresh sends the same update broadcast for this widget only, so the group and
                // contact data are reloaded on the next run.
                Intent clickIntentRefresh = new Intent(getApplicationContext(),
                        QuickCallWidgetProvider.class);
                clickIntentRefresh.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                Uri uri = Uri.parse("refresh:" + showPage);
                clickIntentRefresh.setData(uri);
                clickIntentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
                clickIntentRefresh.putExtra(WIDGET_PAGE, 1); // on refresh redirect to first page

                PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(
                        getApplicationContext(), widgetId, clickIntentRefresh,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                widgetHeader.setOnClickPendingIntent(R.id.ivWRefresh,
                        pendingIntentRefresh);

                // Settings opens the Settings activity directly with this widget's id. Using
                // widgetId as the request code gives each widget its own PendingIntent.
                Intent clickIntentSettings = new Intent(getApplicationContext(), Settings.class);
                clickIntentSettings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
                PendingIntent pendingIntentSettings = PendingIntent.getActivity(
                        getApplicationContext(), widgetId, clickIntentSettings,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                widgetHeader.setOnClickPendingIntent(R.id.ivWSettings,
                        pendingIntentSettings);

                remoteViews.addView(R.id.mainLayout, widgetHeader);

                if (validContacts.size() != 0) {

                    // addedItem stays false when the page range is empty, as in the page-5 case
                    // above, which selects a placeholder layout after the loop.
                    boolean addedItem = false;
                    int cnt = 0;

                    // A local placeholder rebuilt for each widget. When it stays null, rows use
                    // the unscaled drawable resource.
                    Bitmap defImage = null;

                    try {
                        int dstWidth = getResources()
                                .getDimensionPixelSize(R.dimen.destination_width);
                        int dstHeight = getResources()
                                .getDimensionPixelSize(R.dimen.destination_height);
                        defImage = new BitmapUtils(R.drawable.ic_action_contact, dstWidth,
                                dstHeight, getResources())
                                .cropScale();
                    } catch (Exception e) {
                        Log.e(QuickCallConstants.LOG_ERROR_TAG, e.getMessage());
                    }

                    for (int i = startFrom; i < endTo; i++) {

                        // dcb carries the user's per-contact flags (photo, number, sms, email,
                        // style) and pcb the phone data.
                        DialerContactBean dcb = validContacts.get(i).getDcb();
                        PhoneContactBean pcb = validContacts.get(i).getPcb();

                        cnt++;
                        RemoteViews itemView = new RemoteViews(getPackageName(),
                                R.layout.widget_item);
                        itemView.setTextViewText(R.id.tvContactName,
                                dcb.getName());
                        // The row background is taken from the contact's style, mapped to a colour
                        // resource by StyleUtils.
                        itemView.setInt(R.id.llItem, "setBackgroundColor", getApplicationContext()
                                .getResources().getColor(StyleUtils.getWidgetBgColor(dcb.getStyle())));

                        // The isPhoto flag controls both showing the image and its
                        // tap-to-open-contact action. Otherwise the image is hidden but keeps its
                        // space.
                        if(dcb.isPhoto()) {
                            // If a user has uploaded a photo
                            if (pcb.getContactPhoto() != null) {
                                itemView.setImageViewBitmap(R.id.ivContactImage,
                                        pcb.getContactPhoto());
                            } else {
                                if (defImage != null) {
                                    itemView.setImageViewBitmap(R.id.ivContactImage,
                                            defImage);
                                } else {
                                    itemView.setImageViewResource(R.id.ivContactImage, R.drawable.ic_action_contact);
                                }
                            }

                            // Opens the contact's entry by appending its id to the Contacts
                            // content URI. Request code 0 is shared, but the differing data URIs
                            // keep each contact's intent separate.
                            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
                            Uri uri1 = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                    String.valueOf(dcb.getContactId()));
                            clickIntent.setData(uri1);
                            clickIntent.putExtra("contactId", dcb.getContactId());

                            PendingIntent pendingIntent = PendingIntent.getActivity(
                                    getApplicationContext(),
                                    0, clickIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            itemView.setOnClickPendingIntent(R.id.ivContactImage, pendingIntent);
                        }
                        else{
                            // Hide contact picture
                            itemView.setViewVisibility(R.id.ivContactImage, View.INVISIBLE);
                        }

                        // Each phone number gets its own sub-row in llNumbers when calling or SMS
                        // is enabled for the contact.
                        if ((dcb.isNumber() || dcb.isSms()) && pcb != null
                                && pcb.getPhoneNumbers().size() > 0) {

                            for(int j=0;j<pcb.getPhoneNumbers().size();j++){

                                RemoteViews itemNumberView = new RemoteViews(getPackageName(),
                                        R.layout.widget_number_item);
                                String num = pcb.getPhoneNumbers().get(j);
                                itemNumberView.setTextViewText(R.id.tvNumber, num);

                                if(dcb.isNumber()) {

                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + num));

                                    // Dials at once. The tel: data differs per number, so request
                                    // code 0 does not merge the rows.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(
                                            getApplicationContext(),
                                            0, callIntent, 0);
                                    itemNumberView.setOnClickPendingIntent(
                                            R.id.ivCall, pendingIntent);
                                }
                                else{
                                    // GONE removes the call button from the layout, while a
                                    // disabled SMS button below is only made INVISIBLE.
                                    itemNumberView.setViewVisibility(R.id.ivCall, View.GONE);
                                }

                                if(dcb.isSms()) {
                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                    sendIntent.setData(Uri.parse("smsto:" + num));
                                    sendIntent.putExtra("address", num);
                                    sendIntent.setType("vnd.android-dir/mms-sms");

                                    // Request code i*10+j is unique per page index and number. For
                                    // example, contact index 4, number 2 gives 42.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(
                                            getApplicationContext(),
                                            (i*10+j), sendIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                    itemNumberView.setOnClickPendingIntent(
                                            R.id.ivSms, pendingIntent);
                                }
                                else {
                                    itemNumberView.setViewVisibility(R.id.ivSms, View.INVISIBLE);
                                }
                                itemView.addView(R.id.llNumbers, itemNumberView);
                            }
                        }

                        // Each email address gets its own sub-row in llNumbers when mail is
                        // enabled and the contact has addresses.
                        if (dcb.isEmail() && pcb != null
                                && pcb.getEmails().size() > 0) {

                            for(int k=0;k<pcb.getEmails().size();k++){

                                RemoteViews itemEmailView = new RemoteViews(getPackageName(),
                                        R.layout.widget_mail_item);
                                String mail = pcb.getEmails().get(k);
                                itemEmailView.setTextViewText(R.id.tvMail, mail);

                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(
                                        "mailto:"));

                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
                                // The body is prefilled with a gray signature line built from
                                // HTML.
                                emailIntent.putExtra(Intent.EXTRA_TEXT,
                                        Html.fromHtml(
                                                "<p><br></p>"
                                                        + "<small><p style='color:gray;'><br>"
                                                        + "::Sent from Quick Call::</p></small>"));

                                // Wraps the intent in a chooser so the user picks the mail app.
                                Intent emailIntentChooser = Intent.createChooser(emailIntent,
                                        "Send mail...");

                                // Request code i*100+k*10. For example, contact index 2, address 1
                                // gives 210, so each address keeps its own PendingIntent.
                                PendingIntent pendingIntent = PendingIntent.getActivity(
                                        getApplicationContext(),
                                        (i*100+k*10), emailIntentChooser,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                itemEmailView.setOnClickPendingIntent(
                                        R.id.ivMail, pendingIntent);

                                itemView.addView(R.id.llNumbers, itemEmailView);
                            }
                        }

                        // The row is added only after all its number and email sub-rows are
                        // attached.
                        remoteViews.addView(R.id.mainLayout, itemView);

                        addedItem = true;
                        // Together with endTo, this caps the page at CONTACTS_COUNT rows.
                        if (cnt == CONTACTS_COUNT) {
                            break;
                        }
                    }
                    // When contacts exist but none fall on this page, widget_page_empty stands in
                    // for the rows.
                    if (!addedItem) {
                        RemoteViews itemView;
                        if (validContacts.size() == 0) {
                            itemView = new RemoteViews(getPackageName(),
                                    R.layout.widget_empty);
                        } else {
                            itemView = new RemoteViews(getPackageName(),
                                    R.layout.widget_page_empty);
                        }
                        remoteViews.addView(R.id.mainLayout, itemView);
                    }
                    // The footer is added to every non-empty page. The down arrow works only while
                    // contacts remain after endTo; otherwise it is made INVISIBLE.
                    RemoteViews widgetFooter = new RemoteViews(getPackageName(),
                            R.layout.widget_footer);
                    if (endTo != validContacts.size()) {
                        Intent clickIntentDown = new Intent(getApplicationContext(),
                                QuickCallWidgetProvider.class);
                        clickIntentDown.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        Uri uri1 = Uri.parse("down:" + showPage);
                        clickIntentDown.setData(uri1);
                        clickIntentDown.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
                        // Requests the next page, for this widget alone.
                        clickIntentDown.putExtra(WIDGET_PAGE, showPage + 1);

                        PendingIntent pendingIntentDown = PendingIntent.getBroadcast(
                                getApplicationContext(), widgetId, clickIntentDown,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        widgetFooter.setOnClickPendingIntent(R.id.ivWDown,
                                pendingIntentDown);
                    } else {
                        widgetFooter.setViewVisibility(R.id.ivWDown, View.INVISIBLE);
                    }

                    remoteViews.addView(R.id.mainLayout, widgetFooter);
                } else {
                    RemoteViews itemView;
                    // When group members exist but none came back from getValidContacts,
                    // widget_empty_invalid is shown; an empty group shows widget_empty.
                    if (array_values.size() > 0) {
                        itemView = new RemoteViews(getPackageName(),
                                R.layout.widget_empty_invalid);
                    } else {
                        itemView = new RemoteViews(getPackageName(),
                                R.layout.widget_empty);
                    }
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
