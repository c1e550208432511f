/*
 * Stand-in for the photo-editor SDK, which no registry serves: builds the Intent that opens the
 * editor, bundled in the app, with the members that the app calls. The editor is not rebuilt.
 */
package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;

public class AviaryIntent {

	public static class Builder {

		private final Intent intent;

		public Builder(Context context) {
			intent = new Intent(Intent.ACTION_EDIT).setPackage(context.getPackageName());
		}

		public Builder setData(Uri uri) {
			intent.setData(uri);
			return this;
		}

		public Builder withOutput(Uri uri) {
			intent.putExtra("output", uri);
			return this;
		}

		public Builder withOutputFormat(Bitmap.CompressFormat format) {
			intent.putExtra("output-format", format);
			return this;
		}

		public Builder withOutputSize(MegaPixels size) {
			intent.putExtra("output-size", size);
			return this;
		}

		public Builder withOutputQuality(int quality) {
			intent.putExtra("output-quality", quality);
			return this;
		}

		public Intent build() {
			return intent;
		}
	}
}
