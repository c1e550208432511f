/*
 * Home screen that lets the user pick a gallery image, hands it to the photo editor SDK with a
 * fresh JPEG output file, and then indexes and shares the edited result. onCreate sizes the ad
 * area and the tiles, then prepares the save folder in mGalleryFolder. A gallery tap runs
 * pickFromGallery, whose result reaches startFeather. startFeather records the output path in
 * mOutputFilePath before launching the editor. When the editor returns, onActivityResult scans and
 * shares that same path, or deletes it if the edit was cancelled.
 */
package com.dravotro.beautyphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;

import java.io.File;

public class ChooseImageActivity extends Activity implements View.OnClickListener {

	public static final String LOG_TAG = "aviary-launcher";
	private static final int ACTION_REQUEST_FEATHER = 100;
	private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;
	private static final String FOLDER_NAME = "BeautyMagic";
	private static final int ACTION_REQUEST_GALLERY = 99;

	private ViewGroup.LayoutParams layoutParams;
	private LayoutInflater inflater;
	private File mGalleryFolder;
	int imageWidth, imageHeight;

	int margin;
	Uri uri;
	private boolean isClicked;
	private String mApiKey;
	private Context context;
	private RelativeLayout galleryLayout;
	private RelativeLayout freeLayout;
	private RelativeLayout moreLayout;
	private LinearLayout bannerLayout;
	Uri mImageUri;
	private DisplayMetrics displaymetrics;
	int screenheight;
	int screenwidth;
	/**
	 * Screen height left after the ad area, set by displayNativeAd; stays 0 until that method
	 * runs.
	 */
	int contentHeight;

	/**
	 * Absolute path the editor was told to write to; kept between startFeather and the editor's
	 * result, and cleared after a cancelled edit deletes the file.
	 */
	String mOutputFilePath;
	private LinearLayout nativeAdContainer;

	private static final int PHOTO_SHAREKIT_RESULT = 250;
	/**
	 * Cached SDK level, set in onCreate and read by pickFromGallery.
	 */
	int currentapiVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = this;
		setContentView(R.layout.activity_choose_image);
		
		bannerLayout = findViewById(R.id.bannerLayout);
		galleryLayout = findViewById(R.id.galleryLayout);
		freeLayout = findViewById(R.id.freeLayout);
		moreLayout = findViewById(R.id.moreLayout);
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenheight = displaymetrics.heightPixels;
		screenwidth = displaymetrics.widthPixels;
		margin = (int) (screenwidth - screenwidth / 1.045f);
		margin = 0;
		// displayNativeAd must run before the layout sizing below, because it sets contentHeight. Run
		// later, contentHeight would still be 0 and the gallery height would come out as 0 minus
		// margin.
		displayNativeAd();
		RelativeLayout.LayoutParams galleryParams = (RelativeLayout.LayoutParams) galleryLayout
				.getLayoutParams();
		galleryParams.setMargins(margin, 0, margin, margin);
		// Gallery tile takes half the content area; with contentHeight 1040 and margin 0 that is
		// 520 px.
		galleryParams.height = contentHeight / 2 - margin;
		galleryLayout.setLayoutParams(galleryParams);

		RelativeLayout.LayoutParams freeParams = (RelativeLayout.LayoutParams) freeLayout
				.getLayoutParams();
		freeParams.setMargins(margin, 0, margin, margin);
		// Two tiles share the row with three margins between and around them; on a 1080 px wide
		// screen with margin 0 each is 540 px.
		freeParams.width = (screenwidth - 3 * margin) / 2;
		freeLayout.setLayoutParams(freeParams);

		RelativeLayout.LayoutParams moreParams = (RelativeLayout.LayoutParams) moreLayout
				.getLayoutParams();
		moreParams.setMargins(0, 0, margin, margin);
		moreLayout.setLayoutParams(moreParams);
		
		
		currentapiVersion = android.os.Build.VERSION.SDK_INT;		
		// The folder is fixed once here; getNextFileName returns null if it later disappears, and
		// then no edit starts.
		mGalleryFolder = createFolders();
		

		galleryLayout.setOnClickListener(this);
		freeLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Separate checks rather than else-if; only one can match, because each view is a distinct
		// tile. The free and more tiles open the same fixed web address.
		if (v == galleryLayout) {
			pickFromGallery();
		}
		if (v == freeLayout) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dravotro.beautyphotoeditor"));
			startActivity(browserIntent);
		}
		if (v == moreLayout) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dravotro.beautyphotoeditor"));
			startActivity(browserIntent);
		
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private File createFolders() {
		File baseDir;

		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			baseDir = Environment.getExternalStorageDirectory();
		} else {
			baseDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}

		// Falls back to the storage root when the public pictures directory is unavailable or the
		// subfolder cannot be created; an existing subfolder is reused as is.
		if (baseDir == null)
			return Environment.getExternalStorageDirectory();
		Log.d(LOG_TAG, "Pictures folder: " + baseDir.getAbsolutePath());
		File aviaryFolder = new File(baseDir, FOLDER_NAME);

		if (aviaryFolder.exists())
			return aviaryFolder;
		if (aviaryFolder.mkdirs())
			return aviaryFolder;

		return Environment.getExternalStorageDirectory();
	}
	
	void displayNativeAd() {

		nativeAdContainer = findViewById(R.id.nativeAdContainer);
		layoutParams = nativeAdContainer.getLayoutParams();
		int nativeHeight = dpToPx(50);
		// For example, on a 1920 px tall screen with 50 dp = 150 px: 640 + 150 + 75 + 15 = 880 px
		// for the ad area, leaving contentHeight = 1040.
		nativeHeight = screenheight / 3 + nativeHeight + nativeHeight / 2 + 15;
		layoutParams.height = nativeHeight;
		contentHeight = screenheight - nativeHeight;
		bannerLayout.getLayoutParams().height = nativeHeight;
	}
	
	public int dpToPx(int dp) {
		// Uses the physical horizontal dpi rather than the density bucket; at 480 dpi, 50 dp gives
		// 50 * 480 / 160 = 150 px, while at low density 120 it gives round(37.5) = 38 px.
		float dpi = displaymetrics.xdpi;
		// small screens use a fixed low density
		if (displaymetrics.heightPixels <= 400)
			dpi = DisplayMetrics.DENSITY_LOW;
	    return Math.round(dp * (dpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	
	private void pickFromGallery() {

		Intent galleryIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		galleryIntent.setType("image/*");

		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
			// Restricts the picker to images already on the device on API levels that support the
			// extra.
			galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		}
		startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), ACTION_REQUEST_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case ACTION_REQUEST_GALLERY:
				if (null != data) {
					Uri uri = data.getData();

					if (null != uri) {
						startFeather(uri);
					}
				}
				break;

			case ACTION_REQUEST_FEATHER:

				// Defaults to changed when the editor sends no intent or no extras; only extras
				// without the flag, or with it false, count as unchanged and show the toast.
				boolean changed = true;

				if (null != data) {
					Bundle extras = data.getExtras();
					if (null != extras) {
						changed = extras
								.getBoolean("bitmap-changed");
					}
				}

				if (!changed) {
					Toast.makeText(this, "Do not change the picture",
							Toast.LENGTH_LONG).show();
				} else {

					updateMedia(mOutputFilePath);

					// The editor saved to mOutputFilePath and may answer with no intent, so that path
					// is shared; startShare adds its file scheme.
					startShare(Uri.parse(mOutputFilePath));

				}
			}

		} else if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case ACTION_REQUEST_FEATHER:

				// A cancelled gallery pick needs no cleanup, since no output file was named yet;
				// only the editor's cancel removes the file it may have created.
				if (mOutputFilePath != null) {
					deleteFileNoThrow(mOutputFilePath);
					mOutputFilePath = null;
				}
				break;
			}

		}

	}

	/**
	 * Returns false when the file is absent or the delete fails; a null path makes the File
	 * constructor throw NullPointerException, which is swallowed and also gives false.
	 */
	private boolean deleteFileNoThrow(String path) {
		boolean deleted = false;
		try {
			File file = new File(path);
			if (file.exists()) {
				deleted = file.delete();
			}
		} catch (NullPointerException e) {
		}

		return deleted;
	}

	private void startFeather(Uri uri) {
		// Only a fully mounted volume counts; a read-only mount also returns here without
		// launching anything or telling the user.
		if (!isExternalStorageAvailable()) {
			return;
		}

		File file = getNextFileName();
		if (null != file) {
			// Must be stored before launching, because the editor's result is matched back to this
			// path in onActivityResult.
			mOutputFilePath = file.getAbsolutePath();

			Uri outputUri = Uri.parse("file://" + mOutputFilePath);

			// The editor is asked for a JPEG of about 5 megapixels at quality 90, written to
			// outputUri.
			Intent newIntent = new AviaryIntent.Builder(this).setData(uri)
					.withOutput(outputUri)
					.withOutputFormat(Bitmap.CompressFormat.JPEG)
					.withOutputSize(MegaPixels.Mp5).withOutputQuality(90)
					.build();

			startActivityForResult(newIntent, ACTION_REQUEST_FEATHER);

		}

	}

	private boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
	
	private File getNextFileName() {
		if (mGalleryFolder != null) {
			if (mGalleryFolder.exists()) {
				// Names are the folder name plus the current time in milliseconds, so each edit
				// normally gets a new file instead of overwriting an older one.
				File file = new File(mGalleryFolder, FOLDER_NAME
						+ System.currentTimeMillis() + ".jpg");
				return file;
			}
		}
		return null;
	}

	private void updateMedia(String outputFilePath) {
		// Passing null MIME types and a null callback lets the scanner infer the type from the
		// .jpg extension and report nothing back, so the new image appears in gallery apps.
		MediaScannerConnection.scanFile(getApplicationContext(),
				new String[] { outputFilePath }, null, null);
	}

	private void startShare(Uri uri) {
		Intent shareIntent = new Intent(this, PhotoShare.class);
		// The uri passed in is a bare absolute path, so a path starting with a slash becomes a
		// file URI with three slashes after the scheme.
		shareIntent.setData(Uri.parse("file://" + uri.toString()));
		startActivity(shareIntent);
	}

}
