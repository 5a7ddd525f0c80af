/*
 * Runs the Cordova camera plugin and its CameraActivity screen under Robolectric, with
 * ShadowCameraDevice supplying a fixed JPEG picture, a list of flash modes and optional NV21
 * preview frames. Some tests go through the plugin: CordovaHost.exec is called, the started
 * activity is captured, the screen is driven, and its result is fed back through onActivityResult.
 * Others start CameraActivity directly after calling RDCGlobal.init. The helpers all work on the
 * main looper: startScreen fires the surface callbacks and waits for the overlay, tapViewport taps
 * the overlay's centre, and waitFor alternates real sleeps with draining the looper so work
 * finishing elsewhere can post back and run. setUp resets the shadow's picture and flash modes
 * before every test.
 */
package com.belmeza.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.valdetor.mobile.CordovaHost;
import com.valdetor.mobile.R;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import standin.ShadowCameraDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraDevice.class)
public class CameraPluginTest {
    private CordovaHost host;

    @Before
    public void setUp() {
        host = new CordovaHost();
        // A plain 320x150 light bitmap, compressed at quality 90, becomes the JPEG returned for
        // every shot; the capture test later checks that the decoded width is 320.
        Bitmap check = Bitmap.createBitmap(320, 150, Bitmap.Config.ARGB_8888);
        check.eraseColor(Color.rgb(230, 220, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        check.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ShadowCameraDevice.setPicture(jpeg.toByteArray());
        // Three modes give the flash button something to cycle through; the flash test narrows the
        // list to two.
        ShadowCameraDevice.setFlashModes("off,auto,on");
    }

    @Test
    public void frontAndBackCapturesAnswerWithBase64Jpeg() throws Exception {
        // Granting the camera permission up front lets exec go straight to starting the capture
        // screen instead of asking for the permission, which is the path the denial test takes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        for (String side : new String[] {"Front", "Back"}) {
            if (side.equals("Back")) {
                // With room in the cache the screen hands the JPEG over as a file, which the plugin deletes.
                ShadowStatFs.registerStats(host.activity.getCacheDir(), 100000, 100000, 100000);
            }
            // Both passes send the same four numeric settings after the side; only the cache stats
            // registered before the back pass differ.
            host.exec("Camera", "cordovaCaptureCheckImage", "[\"" + side + "\",90,100,1200,600]");
            ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
            // The plugin starts the screen for a result under code 2000, the same code the error
            // test passes straight to onActivityResult.
            assertEquals(2000, started.requestCode);
            CameraActivity screen = startScreen(started.intent);

            tapViewport(screen);
            // Accept becomes enabled only after the shot has been taken and processed, which is
            // not finished when the tap returns, so the test polls for it.
            waitFor(() -> screen.findViewById(R.id.buttonAccept).isEnabled());
            screen.findViewById(R.id.buttonAccept).performClick();

            ShadowActivity shadow = shadowOf(screen);
            assertTrue(screen.isFinishing());
            // Robolectric does not route the screen's result back to the host activity, so the
            // result code and intent are passed to Cordova by hand.
            host.cordova.onActivityResult(started.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            PluginResult answer = host.last();
            assertEquals(PluginResult.Status.OK.ordinal(), answer.getStatus());
            // The OK message is Base64 text; decoding it to a bitmap 320 pixels wide shows the
            // captured JPEG came back at its original width.
            byte[] image = Base64.decode(answer.getStrMessage(), Base64.DEFAULT);
            Bitmap decoded = BitmapFactory.decodeByteArray(image, 0, image.length);
            assertNotNull(decoded);
            assertEquals(320, decoded.getWidth());
            String file = shadow.getResultIntent().getStringExtra("tempImage");
            // Only the back pass, with cache space registered, should return a tempImage path; the
            // front pass returns none.
            assertEquals(side.equals("Back"), file != null);
            // When a file was used, it must already be gone after the plugin has read it.
            if (file != null) assertFalse(new File(file).exists());
        }
    }

    @Test
    public void deniedPermissionAnswersPermissionDenied() throws Exception {
        host.exec("Camera", "cordovaCaptureCheckImage", "[\"Front\",90,100,1200,600]");
        // Without a prior grant, exec requests the camera permission; the request code is read
        // back so that the denial can be delivered under the same code.
        int requestCode = shadowOf(host.activity).getLastRequestedPermission().requestCode;
        host.cordova.onRequestPermissionResult(requestCode, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.last().getStatus());
        assertEquals("Permission Denied", host.last().getStrMessage());
    }

    @Test
    public void aCancelledOrUnreadableCaptureAnswersAnError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.exec("Camera", "cordovaCaptureCheckImage", "[\"Front\",90,100,1200,600]");
        // A cancelled result with no intent must produce an ERROR answer.
        host.cordova.onActivityResult(2000, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.last().getStatus());
        // A second exec sets up a new pending call before the next result arrives.
        host.exec("Camera", "cordovaCaptureCheckImage", "[\"Front\",90,100,1200,600]");
        // Result code 1 is what the screen finishes with on accept, yet tempImage names a file
        // that cannot exist, so reading it fails and the answer is an ERROR.
        host.cordova.onActivityResult(2000, 1, new Intent("Results").putExtra("tempImage", "/nonexistent/check.jpg"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.last().getStatus());
    }

    @Test
    public void aPhotoThatCannotBeProcessedAsksForANewOne() throws Exception {
        // Without the "quality" extra the photo can't be compressed.
        RDCGlobal.init(host.activity);
        CameraActivity screen = startScreen(new Intent(host.activity, CameraActivity.class).putExtra("maxsize", "100"));
        tapViewport(screen);
        // ProgressDialog extends AlertDialog, so a progress dialog is excluded and the wait ends
        // only on the failure alert.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(screen.getString(R.string.photo_failed)));
        // Confirming the alert returns the screen to taking a photo, so Accept stays disabled
        // after the looper runs.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertFalse(screen.findViewById(R.id.buttonAccept).isEnabled());
    }

    @Test
    public void rejectReturnsToThePreviewAndASecondShotWorks() throws Exception {
        Intent intent = new Intent(host.activity, CameraActivity.class)
                .putExtra("quality", "90").putExtra("maxsize", "100");
        RDCGlobal.init(host.activity);
        CameraActivity screen = startScreen(intent);
        tapViewport(screen);
        waitFor(() -> screen.findViewById(R.id.buttonReject).isEnabled());
        screen.findViewById(R.id.buttonReject).performClick();
        idle(1000);
        // Reject hides the zoomed image and disables Accept, which puts the screen back on the
        // live preview.
        assertEquals(android.view.View.INVISIBLE, screen.findViewById(R.id.imageZoom).getVisibility());
        assertFalse(screen.findViewById(R.id.buttonAccept).isEnabled());

        // A second tap on the same screen takes another shot, and accepting it finishes with
        // result code 1.
        tapViewport(screen);
        waitFor(() -> screen.findViewById(R.id.buttonAccept).isEnabled());
        screen.findViewById(R.id.buttonAccept).performClick();
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void flashButtonCyclesThroughTheModesTheCameraAccepts() throws Exception {
        // With only off and on offered, the two clicks step from off to on and then wrap back to
        // off.
        ShadowCameraDevice.setFlashModes("off,on");
        RDCGlobal.init(host.activity);
        CameraActivity screen = startScreen(new Intent(host.activity, CameraActivity.class));
        android.widget.ImageButton flash = screen.findViewById(R.id.buttonFlash);
        flash.performClick();
        assertEquals("on", ShadowCameraDevice.flashMode());
        flash.performClick();
        assertEquals("off", ShadowCameraDevice.flashMode());
    }

    /**
     * Native graphics mode makes Canvas drawing produce real pixels, so the edge colour can be
     * read back from the bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewFramesOutlineTheCheckUntilTheShot() throws Exception {
        RDCGlobal.init(host.activity);
        CameraActivity screen = startScreen(new Intent(host.activity, CameraActivity.class)
                .putExtra("quality", "90").putExtra("maxsize", "100"));
        // The frame holds a light rectangle from (100,120) up to, but not including, (540,360) in
        // camera pixels.
        ShadowCameraDevice.setPreviewFrame(checkFrame(100, 120, 540, 360));
        idle(300);
        // The camera's 640x480 frame is scaled to the view; the corners are light pixels on even rows and columns.
        CameraOverlay overlay = screen.mOverlay;
        android.view.View preview = screen.findViewById(R.id.cameraPreview);
        // These factors map camera pixels to view pixels; for example, a view 1280 wide gives sx =
        // 2, so the left edge at 100 lands at 200.
        float sx = preview.getWidth() / 640f, sy = preview.getHeight() / 480f;
        Point tl = new Point(Math.round(100 * sx), Math.round(120 * sy));
        assertEquals(tl, overlay.mPointTL);
        // The last light column and row are 539 and 359, and the nearest even ones are 538 and
        // 358, so the right and bottom corners use those values.
        assertEquals(new Point(Math.round(538 * sx), Math.round(120 * sy)), overlay.mPointTR);
        assertEquals(new Point(Math.round(100 * sx), Math.round(358 * sy)), overlay.mPointBL);
        assertEquals(new Point(Math.round(538 * sx), Math.round(358 * sy)), overlay.mPointBR);
        Bitmap drawn = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(drawn));
        // The overlay's horizontal middle on the top-left corner's row lies on the drawn top edge,
        // whose colour must have green and no red.
        int edge = drawn.getPixel(overlay.getWidth() / 2, tl.y);
        assertTrue(Color.green(edge) > 0 && Color.red(edge) == 0);

        // After the shot, back in the preview, frames no longer move the corners.
        tapViewport(screen);
        waitFor(() -> screen.findViewById(R.id.buttonReject).isEnabled());
        screen.findViewById(R.id.buttonReject).performClick();
        ShadowCameraDevice.setPreviewFrame(checkFrame(200, 200, 400, 300));
        idle(1000);
        ShadowCameraDevice.setPreviewFrame(null);
        // A frame at (200,200) was offered for a full second, yet the top-left corner still
        // matches the first frame.
        assertEquals(tl, overlay.mPointTL);
    }

    /** A 640x480 NV21 preview frame: a light check on a dark ground. */
    private static byte[] checkFrame(int left, int top, int right, int bottom) {
        // NV21 stores a full-size luma plane followed by an interleaved chroma plane of half that
        // size, so 640x480 needs 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 30);
        // Only luma rows top to bottom-1 and columns left to right-1 are brightened to 230;
        // everything else, chroma included, stays at 30.
        for (int y = top; y < bottom; y++) Arrays.fill(frame, y * 640 + left, y * 640 + right, (byte) 230);
        return frame;
    }

    private CameraActivity startScreen(Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible before the surface
        // callbacks are fired.
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        CameraPreview preview = screen.findViewById(R.id.cameraPreview);
        // The system creates the preview's surface once the window shows.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Waiting until mOverlay is set, then letting two seconds of looper time pass, gives
        // delayed startup work a chance to run before a test touches the overlay.
        waitFor(() -> screen.mOverlay != null);
        idle(2000);
        return screen;
    }

    private void tapViewport(CameraActivity screen) throws Exception {
        // The tap lands at the overlay's centre with a 50 ms press, and 100 ms of looper time then
        // lets the touch handling run.
        float x = screen.mOverlay.getWidth() / 2f, y = screen.mOverlay.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.mOverlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.mOverlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    private static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward and runs everything that falls due,
        // so posted delays pass without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Up to 500 rounds of 10 ms give about five seconds of real time, and each round drains
        // the main looper so results posted from other threads run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition that is still false after the last round fails the test here.
        assertTrue(condition.getAsBoolean());
    }
}
