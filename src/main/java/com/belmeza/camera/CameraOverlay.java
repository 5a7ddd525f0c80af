/*
 * Draws over the camera preview at the preview's size, which the constructor reads once from
 * RDCGlobal, so the preview must have started first. The viewport is that size inset by 10% on
 * each side. Setters change the title, action and corner state and redraw, while the public corner
 * points are read at each draw. A qualifying tap inside the viewport calls
 * CameraActivity.onTakePicture and locks touch until setEnableTouch.
 */
package com.belmeza.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay for the check-capture preview. It draws the letterbox around the viewport, the viewport
 * border, the title, the action text and the detected document outline; a tap inside the viewport
 * takes the picture.
 */
public class CameraOverlay extends View implements View.OnTouchListener {
	/** The viewport is the preview inset by this fraction on each side. */
	private static final float VIP_VIEWPORT_INSET = 0.1f;

	/**
	 * The size and viewport edges are set only in the constructor, so they keep their first values
	 * even if the preview size changes later.
	 */
	private int mWidth, mHeight, mLeft, mRight, mTop, mBottom, mActionMode;
	private boolean mShowCorners, mTouchEnabled;
	private String mTitle, mActionText;
	private Paint mPaint;
	private Path mPath;
	private Point mPointStartTouch;
	/**
	 * Read at every draw. A corner whose x is 0 or less counts as not found, so the outline also
	 * disappears when a corner lies on the left edge.
	 */
	public Point mPointTL, mPointTR, mPointBL, mPointBR;
	private CameraActivity mCameraActivity;

	public CameraOverlay(Context context) {
		super(context);
		// The hosting context must be a CameraActivity.
		mCameraActivity = (CameraActivity) context;
		setOnTouchListener(this);

		mTitle = "";
		mActionText = "";
		mActionMode = -1;
		mShowCorners = true;
		mTouchEnabled = true;
		mPointStartTouch = new Point(0, 0);
		mPointTL = new Point();
		mPointTR = new Point();
		mPointBL = new Point();
		mPointBR = new Point();
		// The view size is fixed from the preview size, as in onMeasure.
		mWidth = RDCGlobal.mSizePreview.width();
		mHeight = RDCGlobal.mSizePreview.height();
		// Example: a 1080×1920 preview gives mLeft 108, mRight 972, mTop 192 and mBottom 1728; the
		// int casts round down.
		mLeft = (int) (mWidth * VIP_VIEWPORT_INSET);
		mRight = mWidth - mLeft;
		mTop = (int) (mHeight * VIP_VIEWPORT_INSET);
		mBottom = mHeight - mTop;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPath = new Path();
	}

	public void setEnableTouch() {
		mTouchEnabled = true;
	}

	public void setTitle(String title) {
		mTitle = title == null ? "" : title;
		invalidate();
	}

	/**
	 * Sets the action text shown in the viewport. A negative mode hides the action line.
	 */
	public void setAction(String text, int mode) {
		mActionText = text == null ? "" : text;
		mActionMode = mode;
		invalidate();
	}

	public void disableLiveCorners() {
		mShowCorners = false;
		invalidate();
	}

	public boolean isLiveCornersEnabled() {
		return mShowCorners;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The event is consumed even while touch is disabled.
		if (!mTouchEnabled) {
			return true;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
				// Resetting to (0, 0) makes an ACTION_UP without its own ACTION_DOWN fail the
				// viewport test, because 0 is never greater than mLeft.
				mPointStartTouch.x = mPointStartTouch.y = 0;
				break;
			case MotionEvent.ACTION_DOWN:
				mPointStartTouch.x = (int) event.getX();
				mPointStartTouch.y = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// A tap must start inside the viewport and move no more than 12 dp on each axis.
				if (mPointStartTouch.x > mLeft && mPointStartTouch.x < mRight &&
					mPointStartTouch.y > mTop && mPointStartTouch.y < mBottom &&
					Math.abs(mPointStartTouch.x - (int) event.getX()) <= 12f * RDCGlobal.mScreenDensity &&
					Math.abs(mPointStartTouch.y - (int) event.getY()) <= 12f * RDCGlobal.mScreenDensity) {
					// Touch stays off after a capture until setEnableTouch is called.
					mTouchEnabled = false;
					// At density 3 a tap may move up to 36 px per axis. The whole event is passed
					// on, so the activity has the tap's position.
					mCameraActivity.onTakePicture(event);
				}
				break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x80000000);
		// Four half-transparent black strips: full-width bands above and below the viewport, and
		// side bands only between mTop and mBottom so no area is darkened twice.
		canvas.drawRect(0, 0, mWidth, mTop, mPaint);
		canvas.drawRect(0, mBottom, mWidth, mHeight, mPaint);
		canvas.drawRect(0, mTop, mLeft, mBottom, mPaint);
		canvas.drawRect(mRight, mTop, mWidth, mBottom, mPaint);

		// The outline is drawn only while live corners are on and all four corners are known.
		if (mShowCorners && mPointTL.x > 0 && mPointTR.x > 0 && mPointBL.x > 0 && mPointBR.x > 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(1 * RDCGlobal.mScreenDensity);
			mPaint.setColor(Color.GREEN);
			mPath.reset();
			mPath.moveTo(mPointTL.x, mPointTL.y);
			mPath.lineTo(mPointTR.x, mPointTR.y);
			mPath.lineTo(mPointBR.x, mPointBR.y);
			mPath.lineTo(mPointBL.x, mPointBL.y);
			mPath.close();
			canvas.drawPath(mPath, mPaint);
		}

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(16 * RDCGlobal.mScreenDensity);
		// The baseline sits half a text height below the middle of the top band: mTop 192 with 48
		// px text at density 3 gives y = 96 + 24 = 120.
		canvas.drawText(mTitle, mWidth / 2, mTop / 2 + mPaint.getTextSize() / 2, mPaint);

		// The mode's value matters only here, where it must be non-negative; the text must also be
		// non-empty.
		if (mActionMode >= 0 && mActionText.length() > 0) {
			canvas.drawText(mActionText, mWidth / 2, mHeight / 2, mPaint);
		}

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * RDCGlobal.mScreenDensity);
		// The border is drawn last, over the letterbox's inner edge, in the white left from the
		// text paint.
		canvas.drawRect(mLeft, mTop, mRight, mBottom, mPaint);

		super.onDraw(canvas);
	}
}
