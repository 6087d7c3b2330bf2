/*
 * Robolectric tests for which favourites count as usable, how phone numbers are checked, cleaned
 * and deduplicated, and how ScalingUtilities sizes bitmaps. The first test writes phone contacts
 * and favourites through TestData and passes the default group's favourites to
 * PhoneContactUtils.getValidContacts. The other tests call the utilities directly with literal
 * inputs.
 */
package com.ixrarex.quickcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ixrarex.quickcall.bean.ContactBean;
import com.ixrarex.quickcall.bean.PhoneContactBean;
import com.ixrarex.quickcall.db.DialerDatabaseHelper;
import com.ixrarex.quickcall.db.DialerGroupTable;
import com.ixrarex.quickcall.utils.PhoneContactUtils;
import com.ixrarex.quickcall.utils.PhoneNumberUtils;
import com.ixrarex.quickcall.utils.ScalingUtilities;
import com.ixrarex.quickcall.utils.ScalingUtilities.ScalingLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

	@Test
	public void validContactsNeedAResolvedContactWithWhatTheFavouriteShows() {
		TestData.registerProviders();
		TestData.contact(1, "Numbers", "+44 20 7946 0011", "555#1");
		TestData.contact(2, "Mail only", "two@example.com");
		TestData.contact(3, "Bad number", "555#1");
		// favourite's three booleans are the call, SMS and email flags, so this favourite shows
		// only SMS.
		TestData.favourite(1, "sms only", false, true, false, "teal");
		TestData.favourite(2, "mail shown", false, false, true, "teal");
		TestData.favourite(2, "mail hidden", true, true, false, "teal");
		TestData.favourite(3, "invalid number", true, true, false, "teal");
		TestData.favourite(4, "gone", true, true, true, "teal");
		TestData.favourite(0, "no contact", true, true, true, "teal");
		TestData.contact(5, "No key", "five@example.com", "555 0105");
		int noKey = TestData.favourite(5, "no lookup key", true, false, false, "teal");

		DialerDatabaseHelper ddh = new DialerDatabaseHelper(RuntimeEnvironment.getApplication());
		// Clears the lookup key to null while keeping contact id 5.
		ddh.updateContactIdAndLookup(ddh.getWritableDatabase(), noKey, 5, null);
		ArrayList<ContactBean> valid = new PhoneContactUtils().getValidContacts(RuntimeEnvironment.getApplication(),
				ddh.getAllContacts(ddh.getReadableDatabase(), DialerGroupTable.DEFAULT_GROUP_ID), R.dimen.w_destination_width,
				R.dimen.w_destination_height);
		ddh.close();

		// Three remain, in list order: sms only (contact 1 has a valid number), mail shown
		// (contact 2 has an email), and no lookup key. Expected to drop: mail hidden (call and SMS
		// on, but contact 2 has no number), invalid number (555#1 only), gone (no contact 4), and
		// no contact (id 0).
		assertEquals(3, valid.size());
		// The favourite without a lookup key still resolves through contact id 5.
		assertEquals(Arrays.asList("555 0105"), valid.get(2).getPcb().getPhoneNumbers());
		assertEquals("sms only", valid.get(0).getDcb().getName());
		// Contact 1's invalid 555#1 is removed while the valid number stays.
		assertEquals(Arrays.asList("+44 20 7946 0011"), valid.get(0).getPcb().getPhoneNumbers());
		assertEquals("Numbers", valid.get(0).getPcb().getDisplayName());
		assertEquals("mail shown", valid.get(1).getDcb().getName());
	}

	@Test
	public void phoneNumbersAreCheckedAndCleaned() {
		assertTrue(PhoneNumberUtils.checkValidPhone("+44 (20) 123-45/6"));
		assertFalse(PhoneNumberUtils.checkValidPhone("555#1"));
		assertFalse(PhoneNumberUtils.checkValidPhone("call me"));
		// The leading + becomes 00 and spaces, brackets and hyphens are removed, but the slash
		// stays: +44 (20) 123-45/6 gives 00442012345/6.
		assertEquals("00442012345/6", PhoneNumberUtils.cleanNumber("+44 (20) 123-45/6"));
	}

	@Test
	public void contactKeepsOneOfEachNumberAndEmail() {
		PhoneContactBean pcb = new PhoneContactBean(1);
		pcb.addPhoneNumber("+44 20 123", -1);
		pcb.addPhoneNumber("0044 (20) 123", -1);
		pcb.addPhoneNumber("555", 0);
		pcb.addEmail("a@example.com", -1);
		pcb.addEmail("a@example.com", -1);
		pcb.addEmail("A@example.com", 5);

		// 0044 (20) 123 is treated as a duplicate of +44 20 123, and 555, added at index 0, goes
		// to the front.
		assertEquals(Arrays.asList("555", "+44 20 123"), pcb.getPhoneNumbers());
		// An exact duplicate email is dropped, but a different case counts as a new one; index 5,
		// beyond the list size, still places it last.
		assertEquals(Arrays.asList("a@example.com", "A@example.com"), pcb.getEmails());
	}

	@Test
	public void cropFillsTheTargetAndFitKeepsTheAspectRatio() throws Exception {
		Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Bitmap crop = ScalingUtilities.createScaledBitmap(wide, 50, 50, ScalingLogic.CROP);
		Bitmap fit = ScalingUtilities.createScaledBitmap(wide, 50, 50, ScalingLogic.FIT);
		Bitmap fitTall = ScalingUtilities.createScaledBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888), 50, 50,
				ScalingLogic.FIT);
		// CROP cuts 200x100 to its centred 100x100 and fills 50x50. FIT keeps the ratio: 50/2.0
		// gives 50x25 for the wide source and 25x50 for the tall one.
		assertEquals("50x50 50x25 25x50", crop.getWidth() + "x" + crop.getHeight() + " " + fit.getWidth() + "x" + fit.getHeight()
				+ " " + fitTall.getWidth() + "x" + fitTall.getHeight());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		InputStream stream = new BufferedInputStream(new ByteArrayInputStream(png.toByteArray()));
		// The mark lets decodeInputStream reset the stream for its second, pixel-decoding pass.
		stream.mark(Integer.MAX_VALUE);
		Bitmap decoded = ScalingUtilities.decodeInputStream(stream, 50, 50, ScalingLogic.CROP);
		// 400x200 is wider than 50x50, so CROP samples by height: 200/50 = 4, decoded at 100x50.
		// The decode methods sample but do not scale further.
		assertEquals("100x50", decoded.getWidth() + "x" + decoded.getHeight());
		decoded = ScalingUtilities.decodeByteArray(png.toByteArray(), 50, 50, ScalingLogic.FIT);
		// FIT samples by the overflowing width: 400/50 = 8, which gives 50x25.
		assertEquals("50x25", decoded.getWidth() + "x" + decoded.getHeight());
	}
}
