/*
 * Wraps the URI this activity was started with in a JPEG ACTION_SEND intent, offers it through a
 * system chooser, then finishes at once so it never stays on screen.
 */
package com.dravotro.beautyphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Shares the saved photo that it is started with, then closes. */
public class PhotoShare extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");
		shareIntent.putExtra(Intent.EXTRA_STREAM, getIntent().getData());
		startActivity(Intent.createChooser(shareIntent, "Share"));
		finish();
	}
}
