/*
 * Plain static fields shared by the check-capture classes: the preview writes the size and photo,
 * and the overlay and screen read them. init clears them for each capture and reads the density
 * the overlay scales by.
 */
package com.belmeza.camera;

import android.content.Context;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the check-capture screen: the screen density, the preview size once the camera
 * knows it, the captured JPEG and the processing errors.
 */
public class RDCGlobal {

	public static final String VIP_LOG_TITLE = "RDCCamera";

	public static float mScreenDensity = 1.0f;
	/**
	 * Volatile, so a thread polling for the size sees the preview's write.
	 */
	public static volatile Rect mSizePreview;
	public static byte[] mRawImage;
	public static final List<String> mListErrors = new ArrayList<String>();

	/**
	 * Starts a capture afresh: reads the density and forgets the previous preview size and photo.
	 */
	public static void init(Context context) {
		mScreenDensity = context.getResources().getDisplayMetrics().density;
		mSizePreview = null;
		mRawImage = null;
		mListErrors.clear();
	}

	public static void onGC() {
		System.gc();
	}
}
