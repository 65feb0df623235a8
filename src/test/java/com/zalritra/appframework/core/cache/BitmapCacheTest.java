/*
 * Hands the image cache bytes that do not decode as an image and expects addBitmap2SD to report
 * false and leave no file at the path getCachePath derives from the same URL.
 */
package com.zalritra.appframework.core.cache;

import static org.junit.Assert.*;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The disk side of the image cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheTest {

	@Test
	public void bytesThatAreNoImageAreNotSaved() {
		// Storage is marked mounted so that only the bytes themselves can cause the refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = "http://127.0.0.1/broken.png";
		assertFalse(BitmapCache.addBitmap2SD(url, "not an image".getBytes()));
		assertFalse(new File(BitmapCache.getCachePath(url)).exists());
	}
}
