/*
 * Runs android.hardware.Camera behind a SurfaceView: the camera opens and previews when the
 * surface appears and is released when it goes. A capture sets a focus area and autofocuses where
 * the camera supports them, then takes a JPEG. The photo or the failure goes through overridable
 * hooks to the hosting CameraActivity. While live corners are on, each preview frame's luma is
 * searched for a light document whose corners are scaled to view pixels.
 */
package com.belmeza.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Collections;
import java.util.List;

/**
 * Live preview of the check-capture screen, on android.hardware.Camera. It publishes the preview
 * size and the captured JPEG through RDCGlobal and calls CameraActivity back. While the overlay
 * shows live corners, each preview frame's document corners go to the screen's setCorners. The
 * deposit camera's preview extends it and overrides onPreviewStarted, onPictureTaken,
 * onPictureFailed, isLiveCornersEnabled and setCorners.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Null while closed; onStartPreview reuses an open camera, so the preview can restart after a
	 * capture without reopening.
	 */
	private Camera mCamera;
	private Camera.Size mFrameSize;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		onStartPreview(false);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		onStopPreview();
	}

	/**
	 * Opens the camera when it is closed and starts the preview; with refocus the camera focuses
	 * again once the preview runs.
	 */
	public void onStartPreview(boolean refocus) {
		try {
			if (mCamera == null) {
				mCamera = Camera.open();
			}
			// The surface is attached before startPreview, because the Camera API needs a display
			// to show the frames on.
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
			mFrameSize = mCamera.getParameters().getPreviewSize();
			mCamera.setPreviewCallback(this);
			onPreviewStarted(mCamera);

			if (refocus && hasAutoFocus(mCamera.getParameters())) {
				mCamera.autoFocus(null);
			}
		}
		catch (Exception ex) {
			// Failures such as Camera.open throwing are only logged, and nothing is reported to
			// the screen.
			Log.e(RDCGlobal.VIP_LOG_TITLE, "Camera preview failed: " + ex.getMessage());
		}
	}

	/**
	 * Stops the preview and releases the camera for other apps.
	 */
	public void onStopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
			// The preview is stopped before release. Clearing the field makes the next
			// onStartPreview open the camera afresh.
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Focuses on the area (in the camera's -1000..1000 space) where the camera supports it, then
	 * takes the picture.
	 */
	public void onTakePicture(Rect focusArea) {
		try {
			Camera.Parameters params = mCamera.getParameters();
			if (params.getMaxNumFocusAreas() > 0) {
				// 1000 is the highest weight Camera.Area accepts; with a single area the weight
				// only has to be in range.
				params.setFocusAreas(Collections.singletonList(new Camera.Area(focusArea, 1000)));
				mCamera.setParameters(params);
			}

			if (hasAutoFocus(params)) {
				// The picture is taken whether focusing succeeded or not.
				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					public void onAutoFocus(boolean success, Camera camera) {
						takePicture();
					}
				});
			}
			else {
				takePicture();
			}
		}
		catch (Exception ex) {
			// A closed camera (null) or rejected parameters land here and are reported as a failed
			// picture.
			Log.e(RDCGlobal.VIP_LOG_TITLE, "Take picture failed: " + ex.getMessage());
			onPictureFailed();
		}
	}

	/**
	 * Sets a flash mode when the camera accepts it.
	 */
	public boolean onSetFlashMode(String flashMode) {
		if (mCamera == null) {
			return false;
		}
		Camera.Parameters params = mCamera.getParameters();
		List<String> modes = params.getSupportedFlashModes();
		if (modes == null || !modes.contains(flashMode)) {
			return false;
		}
		params.setFlashMode(flashMode);
		mCamera.setParameters(params);
		return true;
	}

	/** Publishes the size of the running preview. */
	protected void onPreviewStarted(Camera camera) {
		RDCGlobal.mSizePreview = new Rect(0, 0, getWidth(), getHeight());
	}

	/** Hands the JPEG on to the screen. */
	protected void onPictureTaken(byte[] data) {
		RDCGlobal.mRawImage = data;
		((CameraActivity) getContext()).onPictureTaken();
	}

	protected void onPictureFailed() {
		((CameraActivity) getContext()).onPictureFailed();
	}

	/** Whether the screen's overlay shows live corners. */
	protected boolean isLiveCornersEnabled() {
		CameraOverlay overlay = ((CameraActivity) getContext()).mOverlay;
		return overlay != null && overlay.isLiveCornersEnabled();
	}

	/** Hands the live corners, in view coordinates, to the screen. */
	protected void setCorners(Point pointTL, Point pointTR, Point pointBL, Point pointBR) {
		((CameraActivity) getContext()).setCorners(pointTL, pointTR, pointBL, pointBR);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!isLiveCornersEnabled() || data == null || mFrameSize == null)
			return;

		// Corners found in the frame are scaled to the view; none found are (0, 0), which the
		// overlay counts as missing.
		Point[] corners = locateCorners(data, mFrameSize.width, mFrameSize.height);
		// Example: a 640×480 frame on a 1080×810 view scales by 1.6875 each way, so a corner at
		// (320, 240) lands at (540, 405).
		float sx = (float) getWidth() / mFrameSize.width, sy = (float) getHeight() / mFrameSize.height;
		Point[] view = new Point[4];
		for (int i = 0; i < 4; i++)
			view[i] = corners == null ? new Point() : new Point(Math.round(corners[i].x * sx), Math.round(corners[i].y * sy));
		setCorners(view[0], view[1], view[2], view[3]);
	}

	/**
	 * Finds a light document on a dark ground in an NV21 frame's luma plane (every second pixel of
	 * every second row): the threshold lies halfway between the dark and light means, and the
	 * corners are the light pixels furthest towards each corner. Returns top-left, top-right,
	 * bottom-left, bottom-right, or null without a clear document.
	 */
	static Point[] locateCorners(byte[] nv21, int width, int height) {
		long sum = 0;
		int n = 0;
		// NV21 begins with the luma plane, one byte per pixel row by row, so y * width + x indexes
		// a pixel's brightness and & 0xFF maps it to 0..255. Sampling a 640×480 frame gives n =
		// 76,800.
		for (int y = 0; y < height; y += 2)
			for (int x = 0; x < width; x += 2, n++)
				sum += nv21[y * width + x] & 0xFF;
		int mean = (int) (sum / n);

		long lightSum = 0;
		int light = 0;
		for (int y = 0; y < height; y += 2)
			for (int x = 0; x < width; x += 2) {
				int g = nv21[y * width + x] & 0xFF;
				if (g > mean) {
					light++;
					lightSum += g;
				}
			}
		// The frame is rejected when under 5% of samples are above the mean (3,840 of 76,800),
		// when all of them are, or when the light and dark means differ by less than 48. The light
		// == n test also keeps n - light from being zero.
		if (light < n / 20 || light == n || lightSum / light - (sum - lightSum) / (n - light) < 48)
			return null;
		// Example: a light mean of 200 and a dark mean of 60 give a threshold of 130.
		int threshold = (int) ((lightSum / light + (sum - lightSum) / (n - light)) / 2);

		Point tl = null, tr = null, bl = null, br = null;
		for (int y = 0; y < height; y += 2)
			for (int x = 0; x < width; x += 2) {
				if ((nv21[y * width + x] & 0xFF) <= threshold)
					continue;
				// x + y is least at top-left and greatest at bottom-right; x - y is greatest at
				// top-right and least at bottom-left. Light samples (100,50), (500,60), (90,400)
				// and (520,410) give tl, tr, bl, br in that order. Strict comparisons keep the
				// first sample on a tie.
				if (tl == null || x + y < tl.x + tl.y) tl = new Point(x, y);
				if (br == null || x + y > br.x + br.y) br = new Point(x, y);
				if (tr == null || x - y > tr.x - tr.y) tr = new Point(x, y);
				if (bl == null || x - y < bl.x - bl.y) bl = new Point(x, y);
			}
		// The threshold lies at least 24 below the light mean, so some sample exceeds it and no
		// corner is null. Coordinates are even frame pixels.
		return new Point[] { tl, tr, bl, br };
	}

	private boolean hasAutoFocus(Camera.Parameters params) {
		List<String> modes = params.getSupportedFocusModes();
		return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
	}

	private void takePicture() {
		try {
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				public void onPictureTaken(byte[] data, Camera camera) {
					// The Camera API stops the preview when it takes a picture. An empty result
					// restarts it here, while after a photo it stays stopped until onStartPreview
					// is called again.
					if (data == null || data.length == 0) {
						onPictureFailed();
						onStartPreview(false);
						return;
					}
					CameraPreview.this.onPictureTaken(data);
				}
			});
		}
		catch (Exception ex) {
			Log.e(RDCGlobal.VIP_LOG_TITLE, "Take picture failed: " + ex.getMessage());
			onPictureFailed();
		}
	}
}
