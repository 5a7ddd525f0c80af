/*
 * Adapts the shared camera preview to the deposit flow by overriding its hooks. When the preview
 * starts, it computes a check-shaped viewport and publishes it with the view size. When a photo
 * arrives, it stores the JPEG and its pixel size before telling the activity. Corner and failure
 * events go straight to the activity, so the hosting context must be the deposit CameraActivity.
 */
package com.belmeza.alvetec.camera.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.belmeza.alvetec.camera.activities.CameraActivity;
import com.belmeza.alvetec.camera.model.DepositModel;

/**
 * Live preview of the deposit camera: the check-capture screen's preview, publishing the preview
 * size, the viewports, the photo and its size through DepositModel and calling the deposit
 * CameraActivity back, whose setCorners receives the live corners.
 */
public class CameraPreview extends com.belmeza.camera.CameraPreview
{
    /** Width to height of a personal check (6 by 2.75 inches). */
    private static final float CHECK_ASPECT = 6f / 2.75f;

    private final CameraActivity mCameraActivity;
    private final DepositModel mDepositModel;

    public CameraPreview(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        mCameraActivity = (CameraActivity) context;
        mDepositModel = DepositModel.sharedInstance();
    }

    @Override
    protected void onPreviewStarted(Camera camera)
    {
        // The viewport is the largest check-shaped rectangle within 90% of the view, centred. The
        // photo shows the preview's field, so its viewport has the same fractions.
        float w = getWidth(), h = getHeight();
        float vw = Math.min(0.9f * w,0.9f * h * CHECK_ASPECT), vh = vw / CHECK_ASPECT;
        // Example: in a 1080×1920 view, 0.9 × 1080 = 972 is smaller than 0.9 × 1920 × 2.18, so vw
        // = 972 and vh = 445.5, giving the fractions (0.05, 0.384, 0.95, 0.616).
        mDepositModel.rectViewportPreview = new RectF((w - vw) / 2 / w,(h - vh) / 2 / h,(w + vw) / 2 / w,(h + vh) / 2 / h);
        mDepositModel.rectViewportPhoto = new RectF(mDepositModel.rectViewportPreview);
        // Set last: the activity waits for it before it builds the overlay.
        mDepositModel.sizePreview = new Rect(0,0,getWidth(),getHeight());
    }

    @Override
    protected void onPictureTaken(byte[] data)
    {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the JPEG header is read, so no bitmap is allocated. The size and bytes are stored
        // before onPictureTaken so that the activity finds them there.
        BitmapFactory.decodeByteArray(data,0,data.length,bounds);
        mDepositModel.sizeRawImage = new Rect(0,0,bounds.outWidth,bounds.outHeight);
        mDepositModel.rawImage = data;
        mCameraActivity.onPictureTaken();
    }

    @Override
    protected void onPictureFailed()
    {
        mCameraActivity.onPictureFailed();
    }

    @Override
    protected boolean isLiveCornersEnabled()
    {
        // Until the activity has built its overlay, this returns false and earlier frames get no
        // corner search.
        return mCameraActivity.mOverlay != null && mCameraActivity.mOverlay.isLiveCornersEnabled();
    }

    @Override
    protected void setCorners(Point pointTL,Point pointTR,Point pointBL,Point pointBR)
    {
        mCameraActivity.setCorners(pointTL,pointTR,pointBL,pointBR);
    }
}
