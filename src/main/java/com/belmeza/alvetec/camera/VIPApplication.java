/*
 * Holds process-wide screen figures in static fields, so any deposit-camera class can read them
 * without a reference, and offers a helper that requests a garbage collection.
 */
package com.belmeza.alvetec.camera;

/**
 * Screen figures of the deposit camera, set by CameraActivity when it starts: the window size
 * (width the shorter side) and the screen density.
 */
public class VIPApplication
{
    public static int mWindowWidth;
    public static int mWindowHeight;
    public static float mScreenDensity = 1.0f;

    /**
     * Asks for a garbage collection after large bitmaps are dropped.
     */
    public static void onGC()
    {
        System.gc();
    }
}
