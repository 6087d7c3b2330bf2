/*
 * Builds one contact card from a saved dialer contact. The constructor lets AbstractView load the
 * phone contact, then gets the analytics tracker. draw() inflates R.layout.view1 and fills it by
 * the contact's flags: photo, name, one row per phone number with call and/or SMS icons, and one
 * row per email with a mail icon. Each icon's listener sends an analytics event, then calls the
 * matching AbstractView launch helper. draw() returns null when there is no phone contact or
 * nothing to show, so callers must check for null.
 */
package com.ixrarex.quickcall.gui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ixrarex.quickcall.R;
import com.ixrarex.quickcall.db.bean.DialerContactBean;
import com.ixrarex.quickcall.utils.BitmapUtils;
import com.ixrarex.quickcall.utils.QuickCallConstants;
import com.ixrarex.quickcall.utils.StyleUtils;

/**
 * Lint expects the standard View constructors, but this view is only built with a
 * DialerContactBean.
 */
@SuppressLint("ViewConstructor")
public class DefaultView extends AbstractView {
	// Analytics
	private Tracker trackerView = null;

	public DefaultView(Context context, DialerContactBean selection) {
		// The destination dimension resource ids go to the base constructor as the photo size for
		// the phone-contact lookup.
		super(context, selection, R.dimen.a_destination_width, R.dimen.a_destination_height);

		trackerView = EasyTracker.getInstance(context);
		// A screen name set on the tracker applies to the hits sent after it, so every click event
		// here carries "Main Screen".
		trackerView.set(Fields.SCREEN_NAME, "Main Screen");
	}

	public TableLayout draw() {
		TableLayout tl = null;

		if (getPcb() == null) {
			// A null pcb also means a null or unlinked selection; returning here keeps getDcb()
			// from being read on a null bean below.
			return tl;
		}

		// nothing to show without numbers (for call or sms) or emails
		if (!((getDcb().isNumber() || getDcb().isSms()) && getPcb().getPhoneNumbers()
		.size() != 0)
		&& !(getDcb().isEmail() && getPcb().getEmails().size() != 0)) {
			// Example: number flag on, no phone numbers, email off gives !(true && false) &&
			// !(false) = true, so null is returned; one email with the email flag on makes the
			// second part false and drawing goes on.
			return tl;
		}

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// It is inflated with no parent, so its LayoutParams are set explicitly below.
		tl = (TableLayout) li.inflate(R.layout.view1, null);
		// StyleUtils maps the contact's stored style to a color resource, which is resolved to the
		// card background.
		tl.setBackgroundColor(getContext().getResources().getColor(StyleUtils.getBgColor(getDcb().getStyle())));
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		tl.setLayoutParams(lp);

		// picture
		ImageView image = (ImageView) tl.findViewById(R.id.imageContact);
		// When the photo flag is off, the image is made INVISIBLE rather than GONE, so it still
		// takes up its space in the layout.
		if (getDcb().isPhoto()) {
			// contact image, or the default one
			if (getPcb().getContactPhoto() != null) {
				image.setImageBitmap(getPcb().getContactPhoto());
			} else {
				// The fallback icon is cropped and scaled to the same destination pixel size used
				// for contact photos.
				int dstWidth = getResources().getDimensionPixelSize(R.dimen.a_destination_width);
				int dstHeight = getResources().getDimensionPixelSize(R.dimen.a_destination_height);
				BitmapUtils bu = new BitmapUtils(R.drawable.ic_action_contact, dstWidth, dstHeight, getResources());
				Bitmap defImage = bu.cropScale();
				image.setImageBitmap(defImage);
			}

			// open contact on tap
			image.setTag(getDcb().getContactId());
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String contactID = v.getTag()
					.toString();
					if (contactID != null && contactID.trim()
					.length() > 0) {
						// Analytics
						trackerView.send(MapBuilder.createEvent("UI", "touch", "contact image", null)
						.build());

						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactID);
						intent.setData(uri);
						try {
							getContext().startActivity(intent);
						} catch (ActivityNotFoundException ae) {
							Toast.makeText(getContext(), R.string.error_activity, Toast.LENGTH_SHORT).show();
							Log.e(QuickCallConstants.LOG_ERROR_TAG, "ActivityNotFoundException error= " + ae.getMessage());
						}
					}
				}
			});
		} else {
			image.setVisibility(View.INVISIBLE);
		}

		// font
		Typeface tfRoboto = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");

		// name
		TextView tvName = (TextView) tl.findViewById(R.id.contactName);
		// The name shown is the one stored with the dialer contact, not read from the phone
		// contact.
		tvName.setText(getDcb().getName());
		tvName.setPadding(5, 0, 0, 0);
		tvName.setTypeface(tfRoboto);

		// layout params
		TableRow.LayoutParams trName = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		trName.gravity = Gravity.CENTER_VERTICAL;
		// A span of 3 lets the name cover three columns of its row.
		trName.span = 3;
		tvName.setLayoutParams(trName);

		// table row layout params
		TableRow.LayoutParams tr = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		// These margins are shared by every number row and email row added below.
		tr.leftMargin = 5;
		tr.rightMargin = 5;

		// table item layout params
		TableRow.LayoutParams trText = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		trText.gravity = Gravity.CENTER_VERTICAL;
		// Each number, email and icon takes one column, so a row holds at most three cells: text,
		// call and SMS.
		trText.span = 1;
		trText.leftMargin = 5;
		trText.rightMargin = 5;

		// Number and email rows go into the nested tlIcons table, not straight into tl.
		TableLayout tlIcons = (TableLayout) tl.findViewById(R.id.tlIcons);
		// numbers
		if ((getDcb().isNumber() || getDcb().isSms()) && getPcb() != null && getPcb().getPhoneNumbers()
		.size() > 0) {
			// Each phone number gets its own row: number text, then a call icon if isNumber, then
			// an SMS icon if isSms.
			for (int i = 0; i < getPcb().getPhoneNumbers()
			.size(); i++) {
				TableRow trNumber = new TableRow(getContext());
				trNumber.setLayoutParams(tr);

				final String num = getPcb().getPhoneNumbers()
				.get(i);

				// number name
				TextView tvNumber = new TextView(getContext());
				tvNumber.setTextAppearance(getContext(), R.style.TelNumber);
				// A width of at most 6 ems with a marquee that repeats forever (-1) scrolls long
				// numbers; the focusable settings below let the text view take focus.
				tvNumber.setMaxEms(6);
				tvNumber.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				tvNumber.setMarqueeRepeatLimit(-1);
				tvNumber.setHorizontallyScrolling(true);
				tvNumber.setMovementMethod(new ScrollingMovementMethod());
				tvNumber.setText(num);
				tvNumber.setFocusable(true);
				tvNumber.setFocusableInTouchMode(true);
				tvNumber.setTypeface(tfRoboto);

				trNumber.addView(tvNumber, trText);

				// call
				if (getDcb().isNumber()) {
					ImageView ivCall = new ImageView(getContext());
					// The number is stored in the tag, and the listener reads it back from the
					// clicked view.
					ivCall.setTag(num);
					ivCall.setBackgroundResource(R.drawable.icon_call);
					ivCall.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String number = v.getTag()
							.toString();
							// Analytics
							trackerView.send(MapBuilder.createEvent("UI", "touch", "contact number", null)
							.build());

							// launchDialer also sets QuickCall.callStarted.
							launchDialer(number);
						}
					});
					trNumber.addView(ivCall, trText);
				}

				// sms
				if (getDcb().isSms()) {
					ImageView ivSms = new ImageView(getContext());
					ivSms.setTag(num);
					ivSms.setBackgroundResource(R.drawable.icon_sms);
					ivSms.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String number = v.getTag()
							.toString();
							// Analytics
							trackerView.send(MapBuilder.createEvent("UI", "touch", "contact sms", null)
							.build());

							launchSms(number);
						}
					});
					if (getDcb().isNumber()) {
						LinearLayout.LayoutParams lpSMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
						lpSMS.setMargins(10, 0, 0, 0);
						ivSms.setLayoutParams(lp);
					}
					trNumber.addView(ivSms, trText);
				}

				// Each finished row fills the width of tlIcons.
				tlIcons.addView(trNumber, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		// emails
		if (getDcb().isEmail() && getPcb() != null && getPcb().getEmails()
		.size() > 0) {
			// Email rows mirror number rows: underlined address text plus one mail icon.
			for (int i = 0; i < getPcb().getEmails()
			.size(); i++) {
				TableRow trMail = new TableRow(getContext());
				trMail.setLayoutParams(tr);

				final String mail = getPcb().getEmails()
				.get(i);

				// mails name
				TextView tvMail = new TextView(getContext());
				tvMail.setTextAppearance(getContext(), R.style.Email);
				// OR-ing in the underline flag keeps the paint flags already set.
				tvMail.setPaintFlags(tvMail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				tvMail.setMaxEms(6);
				tvMail.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				tvMail.setMarqueeRepeatLimit(-1);
				tvMail.setHorizontallyScrolling(true);
				tvMail.setMovementMethod(new ScrollingMovementMethod());
				tvMail.setText(mail);
				tvMail.setFocusable(true);
				tvMail.setFocusableInTouchMode(true);
				tvMail.setTypeface(tfRoboto);

				trMail.addView(tvMail, trText);

				// mail
				ImageView ivMail = new ImageView(getContext());
				ivMail.setTag(mail);
				ivMail.setBackgroundResource(R.drawable.icon_email);
				ivMail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String email = v.getTag()
						.toString();
						// Analytics
						trackerView.send(MapBuilder.createEvent("UI", "touch", "contact email", null)
						.build());

						// This opens an email chooser with the address and the prefilled signature
						// from AbstractView.
						launchEmail(email);
					}
				});
				trMail.addView(ivMail, trText);

				tlIcons.addView(trMail, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		// This is reached only after the checks above pass, so the returned card is never null
		// here.
		return tl;
	}
}
