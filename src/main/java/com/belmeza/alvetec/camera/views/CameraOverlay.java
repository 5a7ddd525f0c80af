/*
 * Draws a camera preview overlay: coloured letterbox bands outside a viewport rectangle, a border
 * around that viewport, and, when corner display is on, a shaded quadrilateral built from four
 * externally written corner points, with guidance text, a camera icon or a countdown. On each
 * draw, onDraw checks whether the corner points lie outside an inner crop rectangle and form
 * near-right angles. In automatic mode it runs a timed 3-2-1 countdown across successive redraws
 * and then asks the hosting CameraActivity to take a picture. In manual mode, a short tap inside
 * the viewport triggers the capture. The view calls invalidate only in setCameraMode, so the
 * countdown advances only as often as something else redraws it.
 */
package com.belmeza.alvetec.camera.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belmeza.alvetec.camera.VIPApplication;
import com.belmeza.alvetec.camera.activities.CameraActivity;
import com.belmeza.alvetec.camera.model.DepositModel;
import com.valdetor.mobile.R;

public class CameraOverlay extends View implements View.OnTouchListener {
    /**
     * mLeft, mRight, mTop and mBottom are the viewport edges in view pixels, set on the first
     * draw. mActionButtonY is the baseline of the action text.
     */
    private int mWidth, mHeight, mLeft, mRight, mTop, mBottom, mCameraMode, mActionButtonY,
            mTextSizeAction, mTextSizeCountdown, mActionTextPadding,
            mColorText, mColorCountdown, mColorLetterbox, mColorBorder, mColorCornerFill, mColorCornerStroke, mColorShadow;
    private boolean   mShowCorners, mTouchEnabled;
    private String    mActionText, mCountdownText;
    private Paint     mPaint;
    /**
     * Corner points are written from outside the class and start at (0,0). A corner counts only
     * when both coordinates are above zero, so (0,0) means not detected.
     */
    public Point    mPointTL, mPointTR, mPointBL, mPointBR;
    private Bitmap    mBitmapCamera;
    private Rect      mCropBounds, mRectLetterboxTop, mRectLetterboxBottom, mRectLetterboxLeft, mRectLetterboxRight;
    private Path      mPathGrid, mPathViewport;
    /**
     * Both values are wall-clock milliseconds from System.currentTimeMillis, and -1 means unset.
     */
    private long      mTimeDeferredDisable, mTimeDeferredTakePicture;
    private float     mStrokeWidthBorder, mStrokeWidthCorners;
    /**
     * The last-known points keep the most recent quadrilateral that passed every check, so it
     * stays drawn while the live points wander. A last-known top-left of zero means there is
     * nothing to draw.
     */
    private Point     mPointStartTouch, mLastKnownPointTL, mLastKnownPointTR, mLastKnownPointBL, mLastKnownPointBR;
    private Typeface    mTypeFaceHelvetica;
    private CameraActivity mCameraActivity;
    private DepositModel mDepositModel;
    /**
     * Each of the four corner angles must fall within 85 to 95 degrees, that is, within 5 degrees
     * of a right angle.
     */
    private final float VIP_CORNER_ANGLE_MIN = 85f;
    private final float VIP_CORNER_ANGLE_MAX = 95f;

    public CameraOverlay(Context context) {
        super(context);
        init(context);
    }

    public CameraOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The cast means the view can only be inflated or constructed with a CameraActivity as its
        // context; any other context throws ClassCastException.
        mCameraActivity = (CameraActivity) context;
        mDepositModel = DepositModel.sharedInstance();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setOnTouchListener(this);

        mActionText = "";
        mShowCorners = false;
        // start in manual capture mode
        mCameraMode = CameraActivity.VIP_CAMERA_MODE_MANUAL;
        mBitmapCamera = BitmapFactory.decodeResource(context.getResources(), R.drawable.camera);
        mPointStartTouch = new Point(0, 0);
        mTouchEnabled = true;
        mTimeDeferredDisable = mTimeDeferredTakePicture = -1L;
        mTextSizeAction = (int) context.getResources().getDimension(R.dimen.fontAction);
        mTextSizeCountdown = (int) context.getResources().getDimension(R.dimen.fontCountdown);
        // Stroke widths are in dp scaled to pixels, so a density of 3 gives a 6 px border and 3 px
        // corner edges.
        mStrokeWidthBorder = 2 * VIPApplication.mScreenDensity;
        mStrokeWidthCorners = 1 * VIPApplication.mScreenDensity;
        // The size is read once from the shared model at construction and later reported by
        // onMeasure, so later changes to sizePreview do not resize this view.
        mWidth = mDepositModel.sizePreview.width();
        mHeight = mDepositModel.sizePreview.height();
        mPointTL = new Point();
        mPointTR = new Point();
        mPointBL = new Point();
        mPointBR = new Point();
        mLastKnownPointTL = new Point();
        mLastKnownPointTR = new Point();
        mLastKnownPointBL = new Point();
        mLastKnownPointBR = new Point();
        mColorText = ContextCompat.getColor(mCameraActivity, R.color.overlaytext);
        mColorCountdown = ContextCompat.getColor(mCameraActivity, R.color.overlayCountdown);
        mColorLetterbox = ContextCompat.getColor(mCameraActivity, R.color.colorPrimary);
        mColorBorder = ContextCompat.getColor(mCameraActivity, R.color.overlayborder);
        mColorCornerFill = ContextCompat.getColor(mCameraActivity, R.color.overlaycornerfill);
        mColorCornerStroke = ContextCompat.getColor(mCameraActivity, R.color.overlaycornerstroke);
        mColorShadow = ContextCompat.getColor(mCameraActivity, R.color.overlayshadow);
    }

    /**
     * Re-enables the tap-to-capture path that onTouch switches off after each accepted tap.
     */
    public void setEnableTouch() {
        mTouchEnabled = true;
    }

    /**
     * An unrecognised mode still gets stored in mCameraMode but leaves corners, text and touch as
     * they were. Every call clears any running countdown and requests a redraw.
     */
    public void setCameraMode(int cameraMode) {
        switch (cameraMode) {
            case CameraActivity.VIP_CAMERA_MODE_AUTOMATIC: // auto capture
                mShowCorners = true;
                mActionText = mCameraActivity.getResources().getString(R.string.camera_auto_message);
                mTouchEnabled = false;
                break;
            case CameraActivity.VIP_CAMERA_MODE_MANUAL: // manual capture
                mShowCorners = true;
                mActionText = mCameraActivity.getResources().getString(R.string.camera_manual_message);
                mTouchEnabled = true;
                break;
            case CameraActivity.VIP_CAMERA_MODE_OFF: // no capture
                mShowCorners = false;
                mActionText = "";
                mTouchEnabled = false;
                break;
        }

        mCameraMode = cameraMode;
        mCountdownText = null;
        mTimeDeferredTakePicture = -1L;
        invalidate();
    }

    /**
     * Reports whether corner display is on; setCameraMode sets this to true for the automatic and
     * manual modes.
     */
    public boolean isLiveCornersEnabled() {
        return mShowCorners;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always asks for the preview size taken from the
        // model.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true even while disabled consumes the event, so a disabled overlay still
        // swallows touches.
        if (!mTouchEnabled) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                mPointStartTouch.x = mPointStartTouch.y = 0;

                break;
            case MotionEvent.ACTION_DOWN:
                mPointStartTouch.x = (int) event.getX();
                mPointStartTouch.y = (int) event.getY();

                break;
            case MotionEvent.ACTION_UP:
                // A tap counts only if it started strictly inside the viewport and lifted within
                // 12 dp of that start on each axis (36 px at density 3). The lift point itself may
                // fall outside the viewport.
                if (mPointStartTouch.x > mLeft && mPointStartTouch.x < mRight &&
                    mPointStartTouch.y > mTop && mPointStartTouch.y < mBottom &&
                    Math.abs(mPointStartTouch.x - (int) event.getX()) <= 12f * VIPApplication.mScreenDensity &&
                    Math.abs(mPointStartTouch.y - (int) event.getY()) <= 12f * VIPApplication.mScreenDensity) {
                    // Touch is switched off before the capture call, so further taps are ignored
                    // until setEnableTouch or manual mode turns it back on.
                    mTouchEnabled = false;
                    mCameraActivity.onTakePicture(event);
                }

                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // need to do first pass stuff when we know our size
        if (mPaint == null) {
            mPaint = new Paint();
            // The viewport rectangle holds fractions of the preview size. For example, a width of
            // 1000 with a left of 0.1 and a right of 0.9 gives mLeft 100 and mRight 900.
            mLeft = (int) (mWidth * mDepositModel.rectViewportPreview.left);
            mRight = (int) (mWidth * mDepositModel.rectViewportPreview.right);
            mTop = (int) (mHeight * mDepositModel.rectViewportPreview.top);
            mBottom = (int) (mHeight * mDepositModel.rectViewportPreview.bottom);

            mCropBounds = new Rect();
            // The crop bounds are inset 20% on each side and 30% at top and bottom. With the
            // viewport from 100 to 900, left becomes 260 and right 740, so a qualifying
            // quadrilateral spans at least 60% of the viewport width and 40% of its height.
            mCropBounds.left = mLeft + (int) ((mRight - mLeft) * 0.2);
            mCropBounds.top = mTop + (int) ((mBottom - mTop) * 0.3);
            mCropBounds.bottom = mBottom - (int) ((mBottom - mTop) * 0.3);
            mCropBounds.right = mRight - (int) ((mRight - mLeft) * 0.2);

            mPathGrid = new Path();
            mPathViewport = new Path();
            mPathViewport.addRect(new RectF(mLeft, mTop, mRight, mBottom), Path.Direction.CW);

            mTypeFaceHelvetica = Typeface.create("Helvetica", Typeface.NORMAL);

            // Each band is created only for a side the viewport does not reach. The top and bottom
            // bands span the full width, while the side bands run only between mTop and mBottom,
            // so no two bands overlap.
            if (mTop > 0) {
                mRectLetterboxTop = new Rect(0, 0, mWidth, mTop);
            }

            if (mBottom < mHeight) {
                mRectLetterboxBottom = new Rect(0, mBottom, mWidth, mHeight);
            }

            if (mLeft > 0) {
                mRectLetterboxLeft = new Rect(0, mTop, mLeft, mBottom);
            }

            if (mRight < mWidth) {
                mRectLetterboxRight = new Rect(mRight, mTop, mWidth, mBottom);
            }

            mActionTextPadding = (int) (8.0 * VIPApplication.mScreenDensity);
            // The action text baseline sits one text height plus padding below the vertical
            // centre, leaving the space above the centre for the icon or the countdown digit.
            mActionButtonY = mHeight / 2 + mTextSizeAction + mActionTextPadding;
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColorLetterbox);

        if (mRectLetterboxTop != null) {
            canvas.drawRect(mRectLetterboxTop, mPaint);
        }

        if (mRectLetterboxBottom != null) {
            canvas.drawRect(mRectLetterboxBottom, mPaint);
        }

        if (mRectLetterboxLeft != null) {
            canvas.drawRect(mRectLetterboxLeft, mPaint);
        }

        if (mRectLetterboxRight != null) {
            canvas.drawRect(mRectLetterboxRight, mPaint);
        }

        long timeNow = System.currentTimeMillis();

        if (mShowCorners) {
            int cornersShowing = 0;
            double angleTL, angleTR, angleBR, angleBL;

            // Each corner must lie beyond the crop rectangle on its own side, on both axes.
            if (mPointTL.x > 0 && mPointTL.y > 0 && mPointTL.x <= mCropBounds.left && mPointTL.y <= mCropBounds.top) {
                cornersShowing++;
            }

            if (mPointBL.x > 0 && mPointBL.y > 0 && mPointBL.x <= mCropBounds.left && mPointBL.y >= mCropBounds.bottom) {
                cornersShowing++;
            }

            if (mPointTR.x > 0 && mPointTR.y > 0 && mPointTR.x >= mCropBounds.right && mPointTR.y <= mCropBounds.top) {
                cornersShowing++;
            }

            if (mPointBR.x > 0 && mPointBR.y > 0 && mPointBR.x >= mCropBounds.right && mPointBR.y >= mCropBounds.bottom) {
                cornersShowing++;
            }

            // for auto-capture angle must be close to 90 degrees
            angleTL = onGetAngle(mPointTL, mPointTR, mPointBL);
            angleTR = onGetAngle(mPointTR, mPointTL, mPointBR);
            angleBR = onGetAngle(mPointBR, mPointTR, mPointBL);
            angleBL = onGetAngle(mPointBL, mPointTL, mPointBR);

            // If a corner coincides with a neighbour, onGetAngle yields NaN, which fails every
            // range comparison, so such a frame never qualifies.
            if (cornersShowing == 4 &&

                    angleTL >= VIP_CORNER_ANGLE_MIN && angleTL <= VIP_CORNER_ANGLE_MAX &&
                    angleTR >= VIP_CORNER_ANGLE_MIN && angleTR <= VIP_CORNER_ANGLE_MAX &&
                    angleBR >= VIP_CORNER_ANGLE_MIN && angleBR <= VIP_CORNER_ANGLE_MAX &&
                    angleBL >= VIP_CORNER_ANGLE_MIN && angleBL <= VIP_CORNER_ANGLE_MAX) {
                // defer turning off the corner display to allow mTimeDeferredTakePicture some run time
                mTimeDeferredDisable = timeNow + 400L;

                // The countdown start is set only once per cycle, 400 ms after the first
                // qualifying frame, and later qualifying frames do not push it back.
                if (mCameraMode == CameraActivity.VIP_CAMERA_MODE_AUTOMATIC &&
                    mTimeDeferredTakePicture == -1L) {
                    mTimeDeferredTakePicture = mTimeDeferredDisable;
                }

                mLastKnownPointTL.x = mPointTL.x;
                mLastKnownPointTL.y = mPointTL.y;
                mLastKnownPointTR.x = mPointTR.x;
                mLastKnownPointTR.y = mPointTR.y;
                mLastKnownPointBL.x = mPointBL.x;
                mLastKnownPointBL.y = mPointBL.y;
                mLastKnownPointBR.x = mPointBR.x;
                mLastKnownPointBR.y = mPointBR.y;
            }

            // Each qualifying frame pushes the disable time 400 ms ahead. If fewer than four
            // corners are in place once that time has passed, everything resets. For example, a
            // qualifying frame at t=1000 keeps the old quadrilateral until a draw at t=1400 or
            // later. Because the initial value is -1, any frame with fewer than four corners
            // resets at once. Four placed corners with bad angles do not trigger this reset.
            if (timeNow >= mTimeDeferredDisable && cornersShowing < 4) {
                mLastKnownPointTL.x = mLastKnownPointTL.y = 0;
                mLastKnownPointTR.x = mLastKnownPointTR.y = 0;
                mLastKnownPointBL.x = mLastKnownPointBL.y = 0;
                mLastKnownPointBR.x = mLastKnownPointBR.y = 0;
                mTimeDeferredDisable = mTimeDeferredTakePicture = -1L;
                mCountdownText = null;

                return;
            }

            // The elapsed time since the start picks the digit: 0–499 ms shows "3", 500–999 ms
            // shows "2", 1000–1499 ms shows "1", and 1500 ms or more captures. With a first
            // qualifying frame at t=1000, the start is 1400, so a draw at 2150 shows "2" and the
            // capture happens on the first draw at or after 2900. Only the corner count, not the
            // angles, must hold during the countdown.
            if (mTimeDeferredTakePicture > 0L && timeNow > mTimeDeferredTakePicture
                    && cornersShowing == 4 && mCameraMode == CameraActivity.VIP_CAMERA_MODE_AUTOMATIC) {
                if (timeNow - mTimeDeferredTakePicture < 500L) {
                    mCountdownText = "3";
                } else if (timeNow - mTimeDeferredTakePicture < 1000L) {
                    mCountdownText = "2";
                } else if (timeNow - mTimeDeferredTakePicture < 1500L) {
                    mCountdownText = "1";
                } else {
                    // The start is cleared before the capture call so that later draws do not fire
                    // it again; the digit "0" then stays until the state is reset.
                    mTimeDeferredTakePicture = -1L;
                    mCountdownText = "0";
                    mCameraActivity.onTakePicture(null);
                }
            }


            // Only the last-known top-left point is tested, since all four are written together.
            if (mLastKnownPointTL.x != 0 && mLastKnownPointTL.y != 0) {
                // fill outside the cropping area
                mPaint.setColor(mColorCornerFill);
                mPaint.setStyle(Paint.Style.FILL);
                mPathGrid.reset();
                mPathGrid.moveTo(mLastKnownPointTL.x, mLastKnownPointTL.y);
                mPathGrid.lineTo(mLastKnownPointTR.x, mLastKnownPointTR.y);
                mPathGrid.lineTo(mLastKnownPointBR.x, mLastKnownPointBR.y);
                mPathGrid.lineTo(mLastKnownPointBL.x, mLastKnownPointBL.y);
                mPathGrid.lineTo(mLastKnownPointTL.x, mLastKnownPointTL.y);

                canvas.save();
                // Clipping away the quadrilateral and then filling the viewport path shades only
                // the part of the viewport outside the detected shape.
                canvas.clipPath(mPathGrid, Region.Op.DIFFERENCE);
                canvas.drawPath(mPathViewport, mPaint);

                // From API 26 the clip is dropped with restore. On older levels the clip is
                // replaced by the viewport path, so the rest of this pass is confined to the
                // viewport.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas.restore();
                } else {
                    canvas.clipPath(mPathViewport, Region.Op.REPLACE);
                }

                // draw outer edge
                mPaint.setColor(mColorCornerStroke);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mStrokeWidthCorners);
                mPathGrid.reset();
                mPathGrid.moveTo(mLastKnownPointTL.x, mLastKnownPointTL.y);
                mPathGrid.lineTo(mLastKnownPointTR.x, mLastKnownPointTR.y);
                mPathGrid.lineTo(mLastKnownPointBR.x, mLastKnownPointBR.y);
                mPathGrid.lineTo(mLastKnownPointBL.x, mLastKnownPointBL.y);
                mPathGrid.lineTo(mLastKnownPointTL.x, mLastKnownPointTL.y);

                canvas.drawPath(mPathGrid, mPaint);

                // The alpha, antialiasing, typeface and shadow set here persist on the shared
                // paint. Later, setColor overwrites the alpha and clearShadowLayer removes the
                // shadow before the border is drawn.
                if (mActionText.length() > 0) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(mColorText);
                    mPaint.setAlpha(224);
                    mPaint.setAntiAlias(true);
                    mPaint.setTypeface(mTypeFaceHelvetica);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    mPaint.setTextSize(mTextSizeAction);
                    mPaint.setShadowLayer(4.0f * VIPApplication.mScreenDensity, 1.0f, -1.0f, mColorShadow);

                    canvas.drawText(mActionText, mWidth / 2, mActionButtonY, mPaint);

                    if (mCameraMode == CameraActivity.VIP_CAMERA_MODE_MANUAL) {
                        // The icon is centred horizontally, with its bottom edge one padding above
                        // the vertical centre, mirroring the text placed below the centre.
                        canvas.drawBitmap(mBitmapCamera, (mWidth / 2) - (mBitmapCamera.getWidth() / 2), (mHeight / 2) - mBitmapCamera.getHeight() - mActionTextPadding, mPaint);
                    } else if (mCameraMode == CameraActivity.VIP_CAMERA_MODE_AUTOMATIC && mCountdownText != null) {
                        mPaint.setColor(mColorCountdown);
                        mPaint.setTextSize(mTextSizeCountdown);
                        // The countdown digit takes the icon's place, with its baseline one
                        // padding above the centre.
                        canvas.drawText(mCountdownText, mWidth / 2, (mHeight / 2) - mActionTextPadding, mPaint);
                    }
                }
            }
        }

        // The viewport border is drawn last, with a fresh stroke width and no shadow, reusing the
        // grid path object.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mColorBorder);
        mPaint.setStrokeWidth(mStrokeWidthBorder);
        mPaint.clearShadowLayer();
        mPathGrid.reset();
        mPathGrid.moveTo(mLeft, mTop);
        mPathGrid.lineTo(mRight, mTop);
        mPathGrid.lineTo(mRight, mBottom);
        mPathGrid.lineTo(mLeft, mBottom);
        mPathGrid.lineTo(mLeft, mTop);

        canvas.drawPath(mPathGrid, mPaint);

        super.onDraw(canvas);
    }

    // angle in degrees at anchor between the lines to p1 and p2
    private static double onGetAngle(Point anchor, Point p1, Point p2) {
        // Takes the dot product of the two edge vectors, divides it by the product of their
        // lengths, and converts acos from radians to degrees. For example, an anchor at (0,0) with
        // p1 at (10,0) and p2 at (0,10) gives a dot product of 0 and therefore 90 degrees. A
        // zero-length edge gives 0/0, which is NaN.
        return Math.acos(((p1.x - anchor.x) * (p2.x - anchor.x) + (p1.y - anchor.y) * (p2.y - anchor.y)) /
                (Math.hypot(p1.x - anchor.x, p1.y - anchor.y) * Math.hypot(p2.x - anchor.x, p2.y - anchor.y))) * (180f / Math.PI);
    }
}
