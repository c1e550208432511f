/*
 * Stand-in for the photo-editor SDK, which no registry serves: the editor's output sizes, with
 * the one that the app asks for.
 */
package com.aviary.android.feather.sdk.internal.headless.utils;

public enum MegaPixels {
	Mp5
}
