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
 * CameraActivity back. While the overlay shows live corners, each preview frame's document
 * corners go to the activity's setCorners.
 */
public class CameraPreview extends com.belmeza.camera.CameraPreview implements Camera.PreviewCallback
{
    /** Width to height of a personal check (6 by 2.75 inches). */
    private static final float CHECK_ASPECT = 6f / 2.75f;

    private final CameraActivity mCameraActivity;
    private final DepositModel mDepositModel;
    private Camera.Size mFrameSize;

    public CameraPreview(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        mCameraActivity = (CameraActivity) context;
        mDepositModel = DepositModel.sharedInstance();
    }

    @Override
    protected void onPreviewStarted(Camera camera)
    {
        mFrameSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);

        // The viewport is the largest check-shaped rectangle within 90% of the view, centred. The
        // photo shows the preview's field, so its viewport has the same fractions.
        float w = getWidth(), h = getHeight();
        float vw = Math.min(0.9f * w,0.9f * h * CHECK_ASPECT), vh = vw / CHECK_ASPECT;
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
    public void onPreviewFrame(byte[] data,Camera camera)
    {
        CameraOverlay overlay = mCameraActivity.mOverlay;
        if(overlay == null || !overlay.isLiveCornersEnabled() || data == null || mFrameSize == null)
            return;

        // Corners found in the frame are scaled to the view; none found are (0,0), which the
        // overlay counts as missing.
        Point[] corners = locateCorners(data,mFrameSize.width,mFrameSize.height);
        float sx = (float) getWidth() / mFrameSize.width, sy = (float) getHeight() / mFrameSize.height;
        Point[] view = new Point[4];
        for(int i = 0; i < 4; i++)
            view[i] = corners == null ? new Point() : new Point(Math.round(corners[i].x * sx),Math.round(corners[i].y * sy));
        mCameraActivity.setCorners(view[0],view[1],view[2],view[3]);
    }

    /**
     * Finds a light document on a dark ground in an NV21 frame's luma plane (every second pixel of
     * every second row): the threshold lies halfway between the dark and light means, and the
     * corners are the light pixels furthest towards each corner. Returns top-left, top-right,
     * bottom-left, bottom-right, or null without a clear document.
     */
    static Point[] locateCorners(byte[] nv21,int width,int height)
    {
        long sum = 0;
        int n = 0;
        for(int y = 0; y < height; y += 2)
            for(int x = 0; x < width; x += 2, n++)
                sum += nv21[y * width + x] & 0xFF;
        int mean = (int) (sum / n);

        long lightSum = 0;
        int light = 0;
        for(int y = 0; y < height; y += 2)
            for(int x = 0; x < width; x += 2)
            {
                int g = nv21[y * width + x] & 0xFF;
                if(g > mean)
                {
                    light++;
                    lightSum += g;
                }
            }
        if(light < n / 20 || light == n || lightSum / light - (sum - lightSum) / (n - light) < 48)
            return null;
        int threshold = (int) ((lightSum / light + (sum - lightSum) / (n - light)) / 2);

        Point tl = null, tr = null, bl = null, br = null;
        for(int y = 0; y < height; y += 2)
            for(int x = 0; x < width; x += 2)
            {
                if((nv21[y * width + x] & 0xFF) <= threshold)
                    continue;
                if(tl == null || x + y < tl.x + tl.y) tl = new Point(x,y);
                if(br == null || x + y > br.x + br.y) br = new Point(x,y);
                if(tr == null || x - y > tr.x - tr.y) tr = new Point(x,y);
                if(bl == null || x - y < bl.x - bl.y) bl = new Point(x,y);
            }
        return new Point[] { tl,tr,bl,br };
    }
}
