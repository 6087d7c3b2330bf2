/*
 * Loads one favourite when created, fills the name field, icon checkboxes and style spinner from
 * it, and on Save writes every edited field back and returns RESULT_OK. Delete removes the row and
 * also returns RESULT_OK. Cancel returns RESULT_CANCELED and deletes the row only when the screen
 * was opened for a just-added entry. All three buttons act on the bean read in onCreate, so that
 * read must succeed before any of them is used.
 */
package com.ixrarex.quickcall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixrarex.quickcall.adapters.StyleAdapter;
import com.ixrarex.quickcall.db.DialerDatabaseHelper;
import com.ixrarex.quickcall.db.bean.DialerContactBean;
import com.ixrarex.quickcall.utils.StyleUtils;

/**
 * Edits one favourite: extra "table_id" is its row, and "new_item" 1 marks a row just added,
 * which Cancel removes again.
 */
public class ContactSettings extends Activity {

	/**
	 * Read once in onCreate and shared by the buttons; Save overwrites name, flags and style,
	 * while id and the other columns keep their loaded values.
	 */
	private DialerContactBean dcb = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_settings);

		// A missing extra reads as 0 and counts as an existing entry, so Cancel then keeps the
		// row.
		final boolean newItem = getIntent().getIntExtra("new_item", 0) == 1;
		DialerDatabaseHelper ddh = new DialerDatabaseHelper(this);
		dcb = ddh.getContact(ddh.getReadableDatabase(), getIntent().getIntExtra("table_id", 0));
		ddh.close();

		final EditText etDisplayName = (EditText) findViewById(R.id.etDisplayName);
		final CheckBox cbPic = (CheckBox) findViewById(R.id.cbPic);
		final CheckBox cbCall = (CheckBox) findViewById(R.id.cbCall);
		final CheckBox cbSms = (CheckBox) findViewById(R.id.cbSms);
		final CheckBox cbEmail = (CheckBox) findViewById(R.id.cbEmail);
		final Spinner spStyle = (Spinner) findViewById(R.id.spStyle);

		etDisplayName.setText(dcb.getName());
		cbPic.setChecked(dcb.isPhoto());
		cbCall.setChecked(dcb.isNumber());
		cbSms.setChecked(dcb.isSms());
		cbEmail.setChecked(dcb.isEmail());
		spStyle.setAdapter(new StyleAdapter(this, android.R.layout.simple_spinner_item, new StyleUtils(this).getStyleNames()));
		// The stored style name becomes a spinner position through StyleUtils.getIndex, and Save
		// turns the position back with getText; both must follow the order of getStyleNames.
		// Example: style red is position 1.
		spStyle.setSelection(StyleUtils.getIndex(dcb.getStyle()));

		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dcb.setName(etDisplayName.getText().toString());
				dcb.setPhoto(cbPic.isChecked());
				dcb.setNumber(cbCall.isChecked());
				dcb.setSms(cbSms.isChecked());
				dcb.setEmail(cbEmail.isChecked());
				dcb.setStyle(StyleUtils.getText(spStyle.getSelectedItemPosition()));
				DialerDatabaseHelper ddh = new DialerDatabaseHelper(ContactSettings.this);
				ddh.updateContact(ddh.getWritableDatabase(), dcb);
				ddh.close();
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteContact();
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the row on Cancel undoes an add, so an abandoned new favourite leaves
				// no empty row behind.
				if (newItem) {
					deleteContact();
				}
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void deleteContact() {
		DialerDatabaseHelper ddh = new DialerDatabaseHelper(this);
		ddh.deleteContact(ddh.getWritableDatabase(), dcb.getId());
		ddh.close();
	}
}
