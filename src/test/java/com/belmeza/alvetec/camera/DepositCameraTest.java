/*
 * Drives the deposit CameraActivity end to end under Robolectric. A shadow camera device supplies
 * the picture and preview frames, and native graphics lets the test paint synthetic checks and
 * count dark pixels in what comes back. Helpers start screens, tap the overlay, run the main
 * looper and draw the window, and waitFor polls because capture and processing finish after the
 * calls that start them. The first test covers the instruction, the slider and automatic capture;
 * the second covers flash, rejected and undecodable photos and an upside-down front.
 */
package com.belmeza.alvetec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.belmeza.alvetec.camera.activities.CameraActivity;
import com.belmeza.alvetec.camera.activities.CameraInstructionActivity;
import com.belmeza.alvetec.camera.model.DepositModel;
import com.belmeza.alvetec.camera.views.CameraOverlay;
import com.belmeza.alvetec.camera.views.CameraPreview;
import com.valdetor.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ShadowCameraDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DepositCameraTest {
    /**
     * The model is one shared instance, so fields a test sets, like visionApiKey, must be put back
     * before the test ends.
     */
    private final DepositModel model = DepositModel.sharedInstance();
    /**
     * The screen that start built last; idle draws its window, so it must point at the screen
     * under test.
     */
    private static CameraActivity shown;

    @Test
    public void manualFrontAndAutomaticBackReturnTheImages() throws Exception {
        // Front, manual (no stored mode): the instruction screen comes first.
        CameraActivity screen = start(true);
        ShadowActivity.IntentForResult instruction = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1202, instruction.requestCode);
        // Builds the instruction screen from the very intent CameraActivity sent, clicks OK and
        // feeds its result code back, as the system would.
        CameraInstructionActivity info = Robolectric.buildActivity(CameraInstructionActivity.class, instruction.intent).setup().get();
        info.findViewById(R.id.buttonInstructionOk).performClick();
        shadowOf(screen).receiveResult(instruction.intent, shadowOf(info).getResultCode(), null);
        waitFor(() -> screen.mOverlay != null);
        idle(5000);
        // The info button shows the instruction again; on return the overlay is made anew, once.
        CameraOverlay first = screen.mOverlay;
        screen.findViewById(R.id.buttonInfo).performClick();
        // Result code 0 is RESULT_CANCELED, so even a cancelled instruction rebuilds the overlay.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 0, null);
        waitFor(() -> screen.mOverlay != first);
        idle(5000);
        ViewGroup layout = (ViewGroup) screen.mOverlay.getParent();
        // Every child of the overlay's parent is the new overlay or no CameraOverlay at all.
        for (int i = 0; i < layout.getChildCount(); i++)
            assertTrue(layout.getChildAt(i) == screen.mOverlay || !(layout.getChildAt(i) instanceof CameraOverlay));
        // A right-way-up front check; the tap at the overlay's centre takes the photo, and Accept
        // turns on once it is processed.
        ShadowCameraDevice.setPicture(jpeg(check(true, false, 0)));
        tap(screen);
        waitFor(() -> screen.findViewById(R.id.buttonAccept).isEnabled());

        // The slider re-renders the black-and-white image: brighter, fewer black pixels.
        Bitmap auto = shown(screen);
        SeekBar slider = screen.findViewById(R.id.sliderBrightness);
        // setProgress does not end a drag, so the test calls onStopTrackingTouch itself, as the
        // end of a real drag would.
        slider.setProgress(95);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        waitFor(() -> shown(screen) != auto && screen.findViewById(R.id.buttonAccept).isEnabled());
        assertTrue(black(shown(screen), 0, 1) < black(auto, 0, 1));

        // Switches to automatic before accepting; the choice carries over to the next screen,
        // which the back run checks.
        screen.findViewById(R.id.switchCameraMode).performClick();
        screen.findViewById(R.id.buttonAccept).performClick();
        assertEquals("VIP_ENDORSEMENT_NOT_TESTED", result(screen).getStringExtra("iuRearEndorsement"));

        // Back, automatic (the switch holds), without the instruction: the preview's corners set
        // off the countdown, the photo is taken and returned with no tap.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("settings.deposit.showBackInstruction", false).commit();
        model.visionApiKey = "key";
        CameraActivity back = start(false);
        assertTrue(((ToggleButton) back.findViewById(R.id.switchCameraMode)).isChecked());
        ShadowCameraDevice.setPicture(jpeg(check(false, false, 0)));
        // A hand-held camera never shows two frames alike.
        byte[][] frames = {nv21(check(false, false, 0)), nv21(check(false, false, 4))};
        // A one-element array, since a Java lambda cannot assign a captured local.
        int[] frame = {0};
        waitFor(() -> back.mOverlay != null);
        waitFor(() -> {
            // frame[0]++ % 2 uses the old count, so successive polls feed frames 0, 1, 0, 1.
            ShadowCameraDevice.setPreviewFrame(frames[frame[0]++ % 2]);
            // The outline also draws on a canvas of its own, with nothing saved before it.
            back.mOverlay.draw(new Canvas(Bitmap.createBitmap(back.mOverlay.getWidth(), back.mOverlay.getHeight(), Bitmap.Config.ARGB_8888)));
            // The loop ends only when the activity finishes by itself, which proves capture
            // happened without a tap; waitFor fails the test after 400 polls.
            return back.isFinishing();
        });
        assertEquals("VIP_ENDORSEMENT_TEST_PASSED", result(back).getStringExtra("iuRearEndorsement"));
        ShadowCameraDevice.setPreviewFrame(null);
        model.visionApiKey = null;
    }

    @Test
    public void rejectedPhotoShowsItsHelpAndAnUpsideDownFrontIsTurned() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("settings.deposit.showFrontInstruction", false).commit();
        ShadowCameraDevice.setFlashModes("off,on");
        CameraActivity screen = start(true);
        waitFor(() -> screen.mOverlay != null);
        idle(5000);
        // The flash goes to the next mode the camera has: from off, past auto, to on.
        screen.findViewById(R.id.buttonFlash).performClick();
        assertEquals("on", ShadowCameraDevice.flashMode());
        Bitmap ground = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        ground.eraseColor(Color.rgb(30, 30, 30));
        ShadowCameraDevice.setPicture(jpeg(ground));
        tap(screen);
        // ProgressDialog extends AlertDialog, so this keeps the working spinner from passing for
        // the answer.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(model.dictMasterFrontImage.getHelp("NoDocument")));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(3000);
        assertEquals(android.view.View.INVISIBLE, screen.findViewById(R.id.imageZoom).getVisibility());

        // A photo that can't be decoded asks for a new one too.
        ShadowCameraDevice.setPicture(new byte[] {1, 2, 3});
        tap(screen);
        // Also requires a dialog other than the first one, which stays the latest until the new
        // one shows.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(failed).getMessage().toString().contains(screen.getString(R.string.photo_failed)));
        failed.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(3000);

        ShadowCameraDevice.setPicture(jpeg(check(true, true, 0)));
        tap(screen);
        waitFor(() -> screen.findViewById(R.id.buttonAccept).isEnabled());
        screen.findViewById(R.id.buttonAccept).performClick();
        // Both images come back the right way up: the MICR line at the bottom.
        Intent images = result(screen);
        for (String extra : new String[] {"com.alvetec.deposit.image.color", "com.alvetec.deposit.image.bw"}) {
            byte[] bytes = images.getByteArrayExtra(extra);
            Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // More ink in the bottom fifth than in the top fifth means the MICR band, drawn near
            // the top, ended at the bottom, so the image was turned.
            assertTrue(black(image, 0.8f, 1) > black(image, 0, 0.2f));
        }
    }

    /** A light check on a dark ground inside the photo's viewport, its MICR line or endorsement in ink. */
    private Bitmap check(boolean front, boolean upsideDown, int shift) {
        // Viewport edges are fractions of the picture: for a viewport from 0.1 to 0.9 across, l =
        // 0.1 * 640 + 20 = 84 and r = 0.9 * 640 - 20 = 556, then shift moves both right.
        RectF v = model.rectViewportPhoto;
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 30, 30));
        float l = v.left * 640 + 20 + shift, t = v.top * 480 + 8, r = v.right * 640 - 20 + shift, b = v.bottom * 480 - 8;
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(235, 230, 215));
        canvas.drawRect(l, t, r, b, paint);
        paint.setColor(Color.rgb(40, 40, 60));
        // The MICR band is 0.08 of the check's height. Right way up it spans b - 0.16h to b -
        // 0.08h; upside down it spans t + 0.08h to t + 0.16h. The back gets a block at the left
        // instead.
        float h = b - t, micr = upsideDown ? t + 0.08f * h : b - 0.16f * h;
        if (front) canvas.drawRect(l + 0.1f * (r - l), micr, l + 0.7f * (r - l), micr + 0.08f * h, paint);
        else canvas.drawRect(l + 0.05f * (r - l), t + 0.2f * h, l + 0.2f * (r - l), t + 0.6f * h, paint);
        return photo;
    }

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The preview frame: the luma plane of the picture, no colour. */
    private static byte[] nv21(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // NV21 holds a full luma plane, then half as many interleaved chroma bytes: 640 x 480
        // gives 307200 + 153600 = 460800 bytes, and 128 is neutral chroma.
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        // Green is used as the luma; the byte cast keeps the low 8 bits, so paper green 230 is
        // stored as -26 and reads back as 230 unsigned.
        for (int i = 0; i < w * h; i++) frame[i] = (byte) Color.green(pixels[i]);
        return frame;
    }

    /** Black pixels between the fractions of the image's height. */
    private static int black(Bitmap image, float from, float to) {
        int n = 0;
        // Rows run from (int)(from * height) up to, but not including, (int)(to * height): 0.8 to
        // 1 on a 480 high image counts rows 384 to 479.
        for (int y = (int) (from * image.getHeight()); y < (int) (to * image.getHeight()); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if (Color.green(image.getPixel(x, y)) < 100) n++;
        return n;
    }

    private static Bitmap shown(CameraActivity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageZoom)).getDrawable()).getBitmap();
    }

    /** Result code 1 with a JPEG and a PNG that decode. */
    private static Intent result(CameraActivity screen) {
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        byte[] color = data.getByteArrayExtra("com.alvetec.deposit.image.color");
        byte[] bw = data.getByteArrayExtra("com.alvetec.deposit.image.bw");
        assertEquals((byte) 0xFF, color[0]);
        assertEquals((byte) 0x89, bw[0]);
        assertNotNull(BitmapFactory.decodeByteArray(color, 0, color.length));
        assertNotNull(BitmapFactory.decodeByteArray(bw, 0, bw.length));
        return data;
    }

    private static CameraActivity start(boolean front) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("com.alvetec.deposit.isFront", front).putExtra("com.alvetec.deposit.overlay.title", "Check");
        CameraActivity screen = shown = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        CameraPreview preview = screen.findViewById(R.id.cameraPreview);
        // The system creates the preview's surface once the window shows.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return screen;
    }

    private static void tap(CameraActivity screen) {
        float x = screen.mOverlay.getWidth() / 2f, y = screen.mOverlay.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the down time now, and the up comes 50 ms later, forming one short tap
        // at the centre; a 640 wide overlay gets x = 320.
        screen.mOverlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.mOverlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Time passes; the display then draws the screen, as Android does each frame. */
    private static void idle(long millis) {
        // Runs what falls due on the main looper, then draws the decor view into a bitmap of the
        // window's size, which needs a laid-out window with nonzero size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        android.view.View window = shown.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Each of up to 400 rounds sleeps 10 ms of real time, letting other threads run, and idles
        // 50 ms of looper time, so at most about 4 s real and 20 s looper time.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
