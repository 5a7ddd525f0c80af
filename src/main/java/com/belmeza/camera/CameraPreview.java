package com.belmeza.camera;

import android.content.Context;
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
 * size and the captured JPEG through RDCGlobal and calls CameraActivity back; the deposit camera's
 * preview extends it and overrides onPreviewStarted, onPictureTaken and onPictureFailed.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;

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
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
			onPreviewStarted(mCamera);

			if (refocus && hasAutoFocus(mCamera.getParameters())) {
				mCamera.autoFocus(null);
			}
		}
		catch (Exception ex) {
			Log.e(RDCGlobal.VIP_LOG_TITLE, "Camera preview failed: " + ex.getMessage());
		}
	}

	/**
	 * Stops the preview and releases the camera for other apps.
	 */
	public void onStopPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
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
				params.setFocusAreas(Collections.singletonList(new Camera.Area(focusArea, 1000)));
				mCamera.setParameters(params);
			}

			if (hasAutoFocus(params)) {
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

	private boolean hasAutoFocus(Camera.Parameters params) {
		List<String> modes = params.getSupportedFocusModes();
		return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
	}

	private void takePicture() {
		try {
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				public void onPictureTaken(byte[] data, Camera camera) {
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
