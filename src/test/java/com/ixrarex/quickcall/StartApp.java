/*
 * Runs the app once without assertions. It fills the ContactsStandIn provider from a file,
 * launches QuickCall, prints every visible non-empty text and saves a PNG of the whole window.
 * printTexts walks the view tree depth first, so texts print in the order of the view hierarchy.
 */
package com.ixrarex.quickcall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hostapps.ContactsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app (see the README): the contacts stand-in filled from stubs/contacts.txt, then
 * QuickCall. Prints the texts on screen and writes target/quickcall.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The path is relative, so it resolves against the working directory and the run must
		// start from the project root.
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsStandIn.AUTHORITIES).load(new File("stubs/contacts.txt"));
		Activity activity = Robolectric.buildActivity(QuickCall.class).setup().get();

		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// setup() has already laid out the decor view, so its width and height size the bitmap.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// FileOutputStream does not create directories, so target must already exist.
		// try-with-resources closes the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/quickcall.png")) {
			// PNG is lossless, so the quality of 100 has no effect on the output.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/quickcall.png");
	}

	private static void printTexts(View view) {
		// isShown is false when the view or any ancestor is not visible, so hidden texts are
		// skipped along with empty ones.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
