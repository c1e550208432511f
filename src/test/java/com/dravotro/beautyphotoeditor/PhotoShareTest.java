/*
 * Starts PhotoShare with a saved-photo URI and checks that it launches a chooser wrapping a JPEG
 * send of that same URI, and that it is already finishing.
 */
package com.dravotro.beautyphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoShareTest {

	@Test
	public void sharesPhotoAndFinishes() {
		Uri photo = Uri.parse("file:///sdcard/Pictures/BeautyMagic/BeautyMagic1.jpg");
		PhotoShare activity = Robolectric.buildActivity(PhotoShare.class,
				new Intent().setData(photo)).setup().get();
		// setup() has already run onCreate, so the chooser start is recorded and finish() called
		// before these checks.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(activity.isFinishing());
	}
}
