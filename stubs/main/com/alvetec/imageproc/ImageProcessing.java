/*
 * Stand-in for com.alvetec.imageproc.ImageProcessing, the check image-processing library that no
 * registry serves; only the members the deposit camera calls. It does plain work on the bitmaps
 * it gets: crops the photo to the viewport (or the front's rectangle), finds the light document
 * on the dark ground, straightens it, renders it black-and-white at a brightness or chooses one,
 * reports "NoDocument" and "UpsideDown", and tests an endorsement by the ink in the back's
 * endorsement area instead of asking a vision service.
 */
package com.alvetec.imageproc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class ImageProcessing {

    public enum IURearEndorsement { VIP_ENDORSEMENT_NOT_TESTED, VIP_ENDORSEMENT_TEST_PASSED, VIP_ENDORSEMENT_TEST_FAILED }

    /** Width of a bound image: a 6 inch check at the 200 dpi of check images. */
    private static final int STANDARD_WIDTH = 1200;

    /** The last endorsement test's image with its endorsement area marked. */
    public static Bitmap annotatedBitmap;

    private final boolean mIsFront;
    private int[] mGrey;
    private int mWidth, mHeight;
    private int mBrightness = 50;
    private boolean mSmartScaled;

    public ImageProcessing(boolean isFront) {
        mIsFront = isFront;
    }

    /**
     * Crops the photo to the front's rectangle (raw image pixels) or else to the viewport
     * (fractions), and puts the document's corners in the crop into corners: top-left, top-right,
     * bottom-right, bottom-left. Null with "NoDocument" when no document shows.
     */
    public Bitmap onProcessImageCropLocate(Bitmap photo, Point[] corners, ArrayList<String> errors,
                                           Rect rectFront, RectF viewport, Rect sizeRawImage) {
        int w = photo.getWidth(), h = photo.getHeight();
        Rect crop;
        if (rectFront != null) {
            float s = (float) w / sizeRawImage.width();
            crop = new Rect((int) (rectFront.left * s), (int) (rectFront.top * s), (int) (rectFront.right * s), (int) (rectFront.bottom * s));
        } else {
            crop = new Rect((int) (viewport.left * w), (int) (viewport.top * h), (int) (viewport.right * w), (int) (viewport.bottom * h));
        }
        if (!crop.intersect(0, 0, w, h)) {
            errors.add("NoDocument");
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(photo, crop.left, crop.top, crop.width(), crop.height());
        // The caller recycles the photo: a crop of the whole photo must be a copy.
        if (cropped == photo) cropped = photo.copy(photo.getConfig(), false);
        Point[] found = locate(grey(cropped), cropped.getWidth(), cropped.getHeight());
        if (found == null) {
            errors.add("NoDocument");
            return null;
        }
        System.arraycopy(found, 0, corners, 0, 4);
        return cropped;
    }

    /** Straightens the document between the corners into a rectangle (the front's size when given). */
    public Bitmap onProcessImageCropTransform(Bitmap cropped, Point[] corners, ArrayList<String> errors, Rect rectFront) {
        Point tl = corners[0], tr = corners[1], br = corners[2], bl = corners[3];
        int w = (int) Math.max(Math.hypot(tr.x - tl.x, tr.y - tl.y), Math.hypot(br.x - bl.x, br.y - bl.y));
        int h = (int) Math.max(Math.hypot(bl.x - tl.x, bl.y - tl.y), Math.hypot(br.x - tr.x, br.y - tr.y));
        if (rectFront != null) {
            w = rectFront.width();
            h = rectFront.height();
        }
        if (w < 8 || h < 8) {
            errors.add("NoDocument");
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(new float[] {tl.x, tl.y, tr.x, tr.y, br.x, br.y, bl.x, bl.y}, 0,
                new float[] {0, 0, w, 0, w, h, 0, h}, 0, 4);
        Bitmap straight = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(straight).drawBitmap(cropped, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return straight;
    }

    /** Keeps the image's grey levels, scaled to the standard width, for the black-and-white renderings. */
    public void onProcessImageBWBindImage(Bitmap image) {
        mSmartScaled = image.getWidth() != STANDARD_WIDTH;
        Bitmap scaled = !mSmartScaled ? image : Bitmap.createScaledBitmap(image, STANDARD_WIDTH,
                Math.max(1, Math.round(image.getHeight() * (float) STANDARD_WIDTH / image.getWidth())), true);
        mWidth = scaled.getWidth();
        mHeight = scaled.getHeight();
        mGrey = grey(scaled);
        if (scaled != image) scaled.recycle();
    }

    /**
     * Chooses the brightness by Otsu's threshold and renders at it. A front whose bottom fifth
     * (where the MICR line runs) holds less ink than its top fifth is upside down: the bound image
     * is turned and "UpsideDown" reported.
     */
    public Bitmap onProcessImageBWDrawImageAuto(ArrayList<String> errors) {
        mBrightness = 100 - otsu(mGrey) * 100 / 255;
        Bitmap bw = onProcessImageBWDrawImage(mBrightness, errors);
        int band = mHeight / 5, threshold = (100 - mBrightness) * 255 / 100, top = 0, bottom = 0;
        for (int y = 0; y < band; y++) {
            for (int x = 0; x < mWidth; x++) {
                if (mGrey[y * mWidth + x] < threshold) top++;
                if (mGrey[(mHeight - 1 - y) * mWidth + x] < threshold) bottom++;
            }
        }
        if (mIsFront && top > bottom) {
            for (int i = 0, j = mGrey.length - 1; i < j; i++, j--) {
                int g = mGrey[i];
                mGrey[i] = mGrey[j];
                mGrey[j] = g;
            }
            bw = onProcessImageBWDrawImage(mBrightness, errors);
            errors.add("UpsideDown");
        }
        return bw;
    }

    /** Renders the bound image black-and-white: brightness 0..100 lowers the threshold from 255 to 0. */
    public Bitmap onProcessImageBWDrawImage(int brightness, ArrayList<String> errors) {
        errors.clear();
        int threshold = (100 - brightness) * 255 / 100;
        int[] pixels = new int[mGrey.length];
        for (int i = 0; i < pixels.length; i++) pixels[i] = mGrey[i] < threshold ? Color.BLACK : Color.WHITE;
        return Bitmap.createBitmap(pixels, mWidth, mHeight, Bitmap.Config.ARGB_8888);
    }

    public int getBrightness() {
        return mBrightness;
    }

    public boolean isSmartScaled() {
        return mSmartScaled;
    }

    public void onProcessImageDestroy() {
        mGrey = null;
    }

    /**
     * Without a vision service (url, key and the endorsement texts go unused), an endorsement is
     * ink (grey under 128) on at least threshold of the endorsement area, the back's left quarter.
     */
    public static IURearEndorsement onProcessImageEndorsementTest(Bitmap back, List<String> endorsements, float threshold,
                                                                 String url, String key) {
        Bitmap area = Bitmap.createBitmap(back, 0, 0, back.getWidth() / 4, back.getHeight());
        int ink = 0;
        int[] grey = grey(area);
        for (int g : grey) if (g < 128) ink++;
        annotatedBitmap = back.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        new Canvas(annotatedBitmap).drawRect(0, 0, area.getWidth(), area.getHeight(), paint);
        return ink >= threshold * grey.length ? IURearEndorsement.VIP_ENDORSEMENT_TEST_PASSED : IURearEndorsement.VIP_ENDORSEMENT_TEST_FAILED;
    }

    private static int[] grey(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        }
        return pixels;
    }

    /** Otsu's threshold: the grey level that best splits the histogram in two. */
    private static int otsu(int[] grey) {
        int[] histogram = new int[256];
        long sum = 0;
        for (int g : grey) {
            histogram[g]++;
            sum += g;
        }
        long sumBelow = 0;
        int below = 0, best = 0;
        double bestVariance = -1;
        for (int t = 0; t < 256; t++) {
            below += histogram[t];
            sumBelow += (long) t * histogram[t];
            int above = grey.length - below;
            if (below == 0 || above == 0) continue;
            double d = (double) sumBelow / below - (double) (sum - sumBelow) / above;
            double variance = (double) below * above * d * d;
            if (variance > bestVariance) {
                bestVariance = variance;
                best = t + 1;
            }
        }
        return best;
    }

    /** The corners of the light region (Otsu's split, clearly lighter), or null without one. */
    private static Point[] locate(int[] grey, int w, int h) {
        int t = otsu(grey), light = 0;
        long lightSum = 0, darkSum = 0;
        for (int g : grey) {
            if (g >= t) {
                light++;
                lightSum += g;
            } else {
                darkSum += g;
            }
        }
        if (light < grey.length / 20 || light == grey.length || lightSum / light - darkSum / (grey.length - light) < 48) return null;
        int tl = -1, tr = -1, br = -1, bl = -1;
        for (int i = 0; i < grey.length; i++) {
            if (grey[i] < t) continue;
            int x = i % w, y = i / w;
            if (tl < 0 || x + y < tl % w + tl / w) tl = i;
            if (br < 0 || x + y > br % w + br / w) br = i;
            if (tr < 0 || x - y > tr % w - tr / w) tr = i;
            if (bl < 0 || x - y < bl % w - bl / w) bl = i;
        }
        return new Point[] {new Point(tl % w, tl / w), new Point(tr % w, tr / w), new Point(br % w, br / w), new Point(bl % w, bl / w)};
    }
}
