/*
 * Draws a fixed-size focus marker: an outer ring, a smaller inner ring and a horizontal bar across
 * its center, all in translucent white with a black shadow. All sizes are scaled by display
 * density once, at construction, and onMeasure reports that size, so onDraw can treat the stored
 * width and height as its drawing box.
 */
package com.belmeza.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom View to display the focus indicator (on the check-capture and deposit camera screens)
 * 
 */
public class FocusRectView extends View {

	public static final int VMB_FOCUS_RECT_WIDTH = 72;
	public static final int VMB_FOCUS_RECT_HEIGHT = 72;
	private static final float VMB_FOCUS_RECT_STROKE_WIDTH = 1.5f;
	private static final float VMB_FOCUS_RECT_STROKE_WIDTH_INNER = 2;
	private static final int VMB_FOCUS_RECT_ALPHA = 192;
	private static final int VMB_FOCUS_RECT_ALPHA_INNER = 224;

	private float mStrokeWidth;
	private float mStrokeWidthInner;
	private float mRadius;
	private float mRadiusInner;

	private Paint mPaint;
	private Path mPathLine;

	private int mWidth;
	private int mHeight;

	public FocusRectView(Context context) {
		super(context);
		init(context);
	}

	public FocusRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FocusRectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// Both screens keep the density in their own globals, and the deposit screen sets its
		// global after it builds this view, so the density comes from the display itself.
		float density = context.getResources().getDisplayMetrics().density;
		// The casts truncate, so at density 2.0 both sides become 144 pixels.
		mWidth = (int) (VMB_FOCUS_RECT_WIDTH * density);
		mHeight = (int) (VMB_FOCUS_RECT_HEIGHT * density);

		mStrokeWidth = VMB_FOCUS_RECT_STROKE_WIDTH * density;
		mStrokeWidthInner = VMB_FOCUS_RECT_STROKE_WIDTH_INNER
				* density;
		// A stroke straddles the circle's edge, so half of it is subtracted on each side to keep
		// the ring inside the view: (144 - 3) / 2 = 70.5 at density 2.0.
		mRadius = (mWidth - mStrokeWidth) / 2;

		// (144 - 4) / 5 = 28 at density 2.0.
		mRadiusInner = (mWidth - mStrokeWidthInner) / 5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both measure specs are ignored, so the parent cannot resize this view.
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The paint and path are made on the first draw and reused after that.
		if (mPaint == null) {
			mPaint = new Paint();
			mPathLine = new Path();
		}

		mPaint.setShadowLayer(1, 1, -1, Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setAlpha(VMB_FOCUS_RECT_ALPHA);
		canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mPaint);

		// The shadow, style and color set above still apply to the inner ring and the bar.
		mPaint.setStrokeWidth(mStrokeWidthInner);
		mPaint.setAlpha(VMB_FOCUS_RECT_ALPHA_INNER);
		canvas.drawCircle(mWidth / 2, mHeight / 2, mRadiusInner, mPaint);

		mPathLine.reset();
		// Each end of the bar stops one inner stroke short of the inner ring; at density 2.0 it
		// runs from x 48 to 96 at y 72.
		mPathLine.moveTo((mWidth / 2) - mRadiusInner + mStrokeWidthInner,
				mHeight / 2);
		mPathLine.lineTo((mWidth / 2) + mRadiusInner - mStrokeWidthInner,
				mHeight / 2);
		canvas.drawPath(mPathLine, mPaint);

		super.onDraw(canvas);
	}

}
