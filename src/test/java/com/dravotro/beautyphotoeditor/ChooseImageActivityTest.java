/*
 * Robolectric tests that start ChooseImageActivity from the app's launcher intent and check each
 * way out of it: the store tiles, the gallery chooser, the editor request and the handling of the
 * editor's answer. Each test gets a fresh activity from setUp and works through its shadow, which
 * records the activities it starts. The helpers clear those records, so later checks see only new
 * starts. openEditor builds on pickFromGallery: it mounts storage, feeds back a picked picture and
 * returns the editor intent that the answer-handling tests reply to.
 */
package com.dravotro.beautyphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseImageActivityTest {

	private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.dravotro.beautyphotoeditor";
	/**
	 * Only the URI is compared, so no file needs to exist at this path.
	 */
	private static final Uri PICTURE = Uri.parse("file:///sdcard/DCIM/picture.jpg");

	private Intent launchIntent;
	private ChooseImageActivity activity;
	private ShadowActivity shadow;

	@Before
	public void setUp() {
		// Using the real launcher intent lets the first test also confirm that the launcher entry
		// points at ChooseImageActivity.
		launchIntent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dravotro.beautyphotoeditor");
		// setup() runs the full create-start-resume cycle, so tile sizing and folder creation are
		// done before any test body runs.
		activity = Robolectric.buildActivity(ChooseImageActivity.class, launchIntent).setup().get();
		shadow = shadowOf(activity);
	}

	private Intent pickFromGallery() {
		activity.findViewById(R.id.galleryLayout).performClick();
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		// Without clearing, a later getNextStartedActivity call could still return this chooser.
		shadow.clearNextStartedActivities();
		return chooser;
	}

	/** Picks a picture with storage mounted and returns the editor's intent. */
	private Intent openEditor() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Passing the recorded chooser intent routes the answer to its request code, 99, as if the
		// user had picked PICTURE.
		shadow.receiveResult(pickFromGallery(), Activity.RESULT_OK, new Intent().setData(PICTURE));
		ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
		// The tests that reply to the editor rely on this request code being different from the
		// picker's 99.
		assertEquals(100, editor.requestCode);
		shadow.clearNextStartedActivities();
		return editor.intent;
	}

	@Test
	public void startScreenSizesTilesAndMakesFolder() {
		assertEquals(ChooseImageActivity.class.getName(), launchIntent.getComponent().getClassName());
		// These are pixel sizes the activity sets on start under the test's default display, so a
		// change to the sizing rule or the display changes them.
		assertEquals(246, activity.findViewById(R.id.nativeAdContainer).getLayoutParams().height);
		assertEquals(246, activity.findViewById(R.id.bannerLayout).getLayoutParams().height);
		assertEquals(112, activity.findViewById(R.id.galleryLayout).getLayoutParams().height);
		assertEquals(160, activity.findViewById(R.id.freeLayout).getLayoutParams().width);
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "BeautyMagic").isDirectory());
	}

	@Test
	public void galleryTileOpensPictureChooser() {
		activity.findViewById(R.id.galleryLayout).performClick();
		ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
		assertEquals(99, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals("Select Picture", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser only wraps the real pick request, which sits in EXTRA_INTENT.
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		assertTrue(pick.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, false));
	}

	@Test
	public void freeAndMoreTilesOpenStorePage() {
		for (int id : new int[] { R.id.freeLayout, R.id.moreLayout }) {
			activity.findViewById(id).performClick();
			// getNextStartedActivity removes what it returns, so the second pass sees only the
			// second tile's start.
			Intent view = shadow.getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(STORE_PAGE, view.getDataString());
		}
	}

	@Test
	public void pickedPictureOpensEditor() {
		Intent editor = openEditor();
		assertEquals(PICTURE, editor.getData());
		String output = editor.getParcelableExtra("output").toString();
		// The number in the file name varies, so only the name's shape is checked; on failure, the
		// message shows the actual URI.
		assertTrue(output, output.matches("file://.*/Pictures/BeautyMagic/BeautyMagic\\d+\\.jpg"));
		assertEquals(Bitmap.CompressFormat.JPEG, editor.getSerializableExtra("output-format"));
		assertEquals(MegaPixels.Mp5, editor.getSerializableExtra("output-size"));
		assertEquals(90, editor.getIntExtra("output-quality", 0));
	}

	@Test
	public void pickedPictureOpensNothingWithoutStorageOrUri() {
		Intent chooser = pickFromGallery();
		// Storage has not been set mounted yet, so even a valid pick must start nothing.
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(PICTURE));
		assertNull(shadow.getNextStartedActivity());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This reuses the same chooser intent, now with storage mounted but no picture URI in the
		// answer.
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent());
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void unchangedPictureShowsToast() {
		// With bitmap-changed false, the activity warns and starts nothing.
		shadow.receiveResult(openEditor(), Activity.RESULT_OK,
				new Intent().putExtra("bitmap-changed", false));
		assertEquals("Do not change the picture", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void changedPictureIsScannedAndShared() {
		Intent editor = openEditor();
		Uri output = editor.getParcelableExtra("output");
		shadow.receiveResult(editor, Activity.RESULT_OK,
				new Intent().setData(output).putExtra("bitmap-changed", true));
		// The output file's path must have been handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output.getPath()));
		Intent share = shadow.getNextStartedActivity();
		// Sharing goes through PhotoShare with the output URI as its data, which is what
		// PhotoShareTest feeds it.
		assertEquals(PhotoShare.class.getName(), share.getComponent().getClassName());
		assertEquals(output, share.getData());
		// An answer with no intent counts as edited and shares the output too.
		shadow.receiveResult(editor, Activity.RESULT_OK, null);
		assertEquals(output, shadow.getNextStartedActivity().getData());
	}

	@Test
	public void cancelledEditDeletesReservedFile() throws Exception {
		Intent editor = openEditor();
		File output = new File(((Uri) editor.getParcelableExtra("output")).getPath());
		// The editor never runs here, so the test creates the reserved file itself to see it
		// removed.
		assertTrue(output.createNewFile());
		shadow.receiveResult(editor, Activity.RESULT_CANCELED, null);
		assertFalse(output.exists());
	}

	@Test
	public void backLeavesStartScreen() {
		// Back finishes the activity instead of leaving it open.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
