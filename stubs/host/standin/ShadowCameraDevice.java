/*
 * Stand-in for the camera device (a test-time shadow of android.hardware.Camera). Robolectric's
 * ShadowCamera answers takePicture with an empty picture and never shows a frame; this one hands
 * the preview the JPEG that a run gives it and, while the preview runs, the run's preview frame
 * every 100 ms; it focuses at once and offers the flash modes that the run says the device has.
 */
package standin;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
    private static byte[] picture = new byte[0];
    private static byte[] previewFrame;
    private static String flashModes;
    private static ShadowCameraDevice previewing;

    @RealObject private Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frames = new Runnable() {
        public void run() {
            if (isPreviewing()) {
                if (previewFrame != null) invokePreviewCallback(previewFrame.clone());
                handler.postDelayed(this, 100);
            }
        }
    };

    /** The JPEG the sensor gives for the next pictures. */
    public static void setPicture(byte[] jpeg) { picture = jpeg; }

    /** The NV21 frame the sensor shows while the preview runs; null shows none. */
    public static void setPreviewFrame(byte[] nv21) { previewFrame = nv21; }

    /** The device's flash modes, comma separated ("off,auto,on"); null for a camera without flash. */
    public static void setFlashModes(String modes) { flashModes = modes; }

    /** The flash mode of the camera that showed the last preview. */
    public static String flashMode() { return previewing.getParameters().getFlashMode(); }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (flashModes != null) parameters.set("flash-mode-values", flashModes);
        return parameters;
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        previewing = this;
        handler.removeCallbacks(frames);
        handler.postDelayed(frames, 100);
    }

    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        handler.post(new Runnable() {
            public void run() {
                // Focus always succeeds and is reported right after the call. Camera reports each
                // real focus attempt, which can fail.
                if (callback != null) callback.onAutoFocus(true, camera);
            }
        });
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                               final Camera.PictureCallback jpeg) {
        // As on a device, the preview stops and the callbacks come later on the main thread.
        stopPreview();
        handler.post(new Runnable() {
            public void run() {
                if (shutter != null) shutter.onShutter();
                if (raw != null) raw.onPictureTaken(null, camera);
                // Every picture is a copy of the one JPEG set by setPicture, empty until set. On
                // Camera, the picture is an image from the sensor.
                if (jpeg != null) jpeg.onPictureTaken(picture.clone(), camera);
            }
        });
    }
}
