/*
 * Base TableLayout for a contact card. The constructor stores the saved dialer contact and, only
 * when it has a positive contact id, loads the matching phone contact through PhoneContactUtils.
 * Subclasses read both through getDcb and getPcb. Shared helpers start call, SMS and email
 * intents; each catches ActivityNotFoundException by showing a toast and logging.
 */
package com.ixrarex.quickcall.gui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.widget.TableLayout;
import android.widget.Toast;

import com.ixrarex.quickcall.QuickCall;
import com.ixrarex.quickcall.R;
import com.ixrarex.quickcall.bean.PhoneContactBean;
import com.ixrarex.quickcall.db.bean.DialerContactBean;
import com.ixrarex.quickcall.utils.PhoneContactUtils;
import com.ixrarex.quickcall.utils.QuickCallConstants;

public abstract class AbstractView extends TableLayout {
	private DialerContactBean dcb = null;
	private PhoneContactBean pcb = null;

	public AbstractView(Context context) {
		super(context);
	}

	public AbstractView(Context context, DialerContactBean selection, int dWidth, int dHeight) {
		super(context);

		setDcb(selection);

		// If the selection is null or its contact id is not positive, pcb stays null, and
		// subclasses such as DefaultView then draw nothing.
		if (selection != null && selection.getContactId() > 0) {
			setPcb((new PhoneContactUtils()).getContactById(context, selection.getId(), selection.getContactId(), selection.getContactLookupKey(),
			dWidth, dHeight));
		}
	}

	/**
	 * ACTION_CALL dials at once rather than opening the dialer, which needs the CALL_PHONE
	 * permission.
	 */
	public void launchDialer(String callNumber) {
		final String numberToDial = "tel:" + callNumber;
		Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse(numberToDial));
		try {
			getContext().startActivity(phoneIntent);
		} catch (ActivityNotFoundException ae) {
			Toast.makeText(getContext(), R.string.error_activity, Toast.LENGTH_SHORT).show();
			Log.e(QuickCallConstants.LOG_ERROR_TAG, "ActivityNotFoundException error= " + ae.getMessage());
		}
		// This runs after the try/catch, so the flag becomes true even when no activity could be
		// started.
		QuickCall.callStarted = true;
	}

	public void launchSms(String recipients) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("smsto:" + recipients));
		// The recipient is also put in the "address" extra, which SMS apps read.
		sendIntent.putExtra("address", recipients);
		sendIntent.setType("vnd.android-dir/mms-sms");
		try {
			getContext().startActivity(sendIntent);
		} catch (ActivityNotFoundException ae) {
			Toast.makeText(getContext(), R.string.error_activity, Toast.LENGTH_SHORT).show();
			Log.e(QuickCallConstants.LOG_ERROR_TAG, "ActivityNotFoundException error= " + ae.getMessage());
		}
	}

	public void launchEmail(String emailTo) {
		// quick mail
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

		// EXTRA_EMAIL must be a String array, even for one address.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTo });

		// The body starts with an empty paragraph followed by a small gray signature line;
		// Html.fromHtml turns it into styled text.
		emailIntent.putExtra(
		Intent.EXTRA_TEXT,
		Html.fromHtml(new StringBuilder().append("<p><br></p>")
		.append("<small><p style='color:gray;'><br>::Sent from Quick Call::</p></small>").toString()));

		try {
			getContext().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (ActivityNotFoundException ae) {
			Toast.makeText(getContext(), R.string.error_activity, Toast.LENGTH_SHORT).show();
			Log.e(QuickCallConstants.LOG_ERROR_TAG, "ActivityNotFoundException error= " + ae.getMessage());
		}
	}

	public DialerContactBean getDcb() {
		return dcb;
	}

	public void setDcb(DialerContactBean dcb) {
		this.dcb = dcb;
	}

	public PhoneContactBean getPcb() {
		return pcb;
	}

	public void setPcb(PhoneContactBean pcb) {
		this.pcb = pcb;
	}
}
