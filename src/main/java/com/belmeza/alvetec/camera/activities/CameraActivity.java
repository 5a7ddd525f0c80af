/*
 * Runs the check capture screen: a live camera preview with an edge overlay, a photo capture at a
 * touch point or a default point, then background processing into a color JPEG and a
 * black-and-white PNG that the user accepts or rejects. State is shared through the DepositModel
 * singleton (raw image, viewport rectangles, preview size, endorsement settings) and the static
 * window size and density in VIPApplication. onCreate either opens the instruction screen, whose
 * result starts CreateOverlayTask, or starts that task at once; the task waits for the preview
 * size and then builds the overlay. onPictureTaken hides the camera controls and runs
 * ProcessPhotoTask, whose result enables reject and, when no error is left, accept, which returns
 * both images to the caller. The mode constants switch the overlay between automatic, manual and
 * off as the screen moves between live, focusing and reviewing states.
 */
package com.belmeza.alvetec.camera.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.belmeza.alvetec.camera.VIPApplication;
import com.belmeza.alvetec.camera.model.DepositModel;
import com.belmeza.alvetec.camera.views.CameraOverlay;
import com.belmeza.alvetec.camera.views.CameraPreview;
import com.belmeza.camera.FocusRectView;
import com.belmeza.alvetec.camera.views.VIPViewUtils;
import com.valdetor.mobile.R;
import com.alvetec.imageproc.ImageProcessing;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Camera activity that captures and processes a check image.
 */
public class CameraActivity extends Activity
{
    /**
     * Overlay modes passed to CameraOverlay.setCameraMode. A checked toggle means AUTOMATIC and an
     * unchecked one MANUAL, and only these two are saved to preferences. OFF is set while the
     * alignment image shows, during each focus rectangle animation and after a photo is taken.
     */
    public static final int VIP_CAMERA_MODE_AUTOMATIC = 0;
    public static final int VIP_CAMERA_MODE_MANUAL = 1;
    public static final int VIP_CAMERA_MODE_OFF = 2;

    /** Flash Mode */
    private int mFlashMode = 0;

    /**
     * JPEG quality on the 0..100 scale for the color image returned on accept; the black-and-white
     * image is PNG and keeps every pixel.
     */
    private static final int VIP_COLOR_IMAGE_JPG_QUALITY = 30;

    // Deposit Model
    private DepositModel mDepositModel;

    /** front flag */
    private boolean mIsFront;

    /** VIP Image processing */
    private ImageProcessing mVIP;

    /** image byte array */
    private byte[] mBytesColor;

    /** BW image byte array */
    private byte[] mBytesBW;

    /** Error message */
    private StringBuilder mErrorMessage;

    // View objects
    private TextView mTitle;
    private TextView mTitleInfo;
    private ImageButton mButtonFlash;
    private ToggleButton mCameraMode;
    /**
     * Brightness for the black-and-white image, range 0..100. It is enabled only while a processed
     * photo is reviewed and is disabled during each reprocessing.
     */
    private SeekBar mSliderBrightness;
    private ImageButton mButtonInfo;
    private ImageButton mButtonReject;
    private ImageButton mButtonAccept;
    private CameraPreview mCameraPreview;
    private ImageView mZoomView;
    /**
     * Spinner shown only while the slider task reprocesses the black-and-white image.
     */
    private ProgressBar mSpinner;

    // Layout objects
    private RelativeLayout mLayoutView;
    private RelativeLayout mToolbarCamera;
    private RelativeLayout mToolbarPreview;

    // Overlay
    private FocusRectView mFocusRectView;

    /** is App paused */
    private boolean mIsPaused = false;

    /** List of errors. */
    public ArrayList<String> mListErrors;

    /** Overlay for drawing detected edges */
    public CameraOverlay mOverlay;

    /**
     * Sets up views and listeners, the saved camera mode, and the static screen size and density,
     * then either launches the instruction screen or starts overlay creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // Must run before setContentView adds content, or the window throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Call the super method
            super.onCreate(savedInstanceState);

            // set the main view
            setContentView(R.layout.activity_camera);

            // Get deposit model
            mDepositModel = DepositModel.sharedInstance();

            // Hide title bar and status bar
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Keep screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Get extras
            Bundle extras = getIntent().getExtras();
            // Defaults to the front side when the extra is missing. If the intent carries no
            // extras at all, getExtras returns null and setup stops in the catch below with only a
            // toast.
            mIsFront = extras.getBoolean("com.alvetec.deposit.isFront",true);

            // create error list
            mListErrors = new ArrayList<String>();

            // create vIP
            mVIP = new ImageProcessing(mIsFront);

            // get default shared preferences
            final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

            // Assign Layout objects
            mLayoutView = (RelativeLayout) findViewById(R.id.layoutView);
            mToolbarCamera = (RelativeLayout) findViewById(R.id.layoutToolbarCamera);
            mTitle = (TextView) findViewById(R.id.textLabel);
            mButtonFlash = (ImageButton) findViewById(R.id.buttonFlash);
            mCameraMode = (ToggleButton) findViewById(R.id.switchCameraMode);
            mSliderBrightness = (SeekBar) findViewById(R.id.sliderBrightness);
            mButtonInfo = (ImageButton) findViewById(R.id.buttonInfo);
            mToolbarPreview = (RelativeLayout) findViewById(R.id.layoutToolbarPreview);
            mCameraPreview = (CameraPreview) findViewById(R.id.cameraPreview);
            mZoomView = (ImageView) findViewById(R.id.imageZoom);
            mSpinner = (ProgressBar) findViewById(R.id.progressBar);
            mButtonReject = (ImageButton) findViewById(R.id.buttonReject);
            mButtonAccept = (ImageButton) findViewById(R.id.buttonAccept);

            // Bind flash listener
            mButtonFlash.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setNextFlashMode();
                }
            });

            // Set camera mode switch
            int default_mode = sharedPrefs.getInt("settings.deposit.cameraMode",VIP_CAMERA_MODE_MANUAL);
            // The preference defaults to MANUAL, so on first run the toggle starts unchecked.
            mCameraMode.setChecked(default_mode == VIP_CAMERA_MODE_AUTOMATIC);

            // Bind camera mode listener
            mCameraMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
                {
                    // Each toggle change is saved at once with apply, so the next launch starts in
                    // the same mode; the overlay is updated only if CreateOverlayTask has already
                    // built it.
                    SharedPreferences.Editor prefs_editor = sharedPrefs.edit();
                    if(isChecked)
                    {
                        prefs_editor.putInt("settings.deposit.cameraMode",VIP_CAMERA_MODE_AUTOMATIC);
                        if(mOverlay != null)
                            mOverlay.setCameraMode(VIP_CAMERA_MODE_AUTOMATIC);
                    }
                    else
                    {
                        prefs_editor.putInt("settings.deposit.cameraMode",VIP_CAMERA_MODE_MANUAL);
                        if(mOverlay != null)
                            mOverlay.setCameraMode(VIP_CAMERA_MODE_MANUAL);
                    }

                    prefs_editor.apply();
                }
            });

            // Disable buttons, set progressbar default and max
            setImageButtonEnabled(mButtonReject,false);
            setImageButtonEnabled(mButtonAccept,false);
            // Range 0..100 with 50 in the middle; arrow keys move it by 10. The slider stays
            // disabled until ProcessPhotoTask finishes.
            mSliderBrightness.setProgress(50);
            mSliderBrightness.setMax(100);
            mSliderBrightness.setKeyProgressIncrement(10);
            mSliderBrightness.setEnabled(false);

            // Hide Corner Rect View
            mFocusRectView = new FocusRectView(this);
            // A fixed 72x72 pixel square, not scaled by density; onShowFocusRect later moves it by
            // its margins so that its center sits on the focus point.
            mFocusRectView.setLayoutParams(new RelativeLayout.LayoutParams(72,72));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFocusRectView.getLayoutParams();
            lp.leftMargin = 0;
            lp.topMargin = 0;
            mFocusRectView.setLayoutParams(lp);
            mFocusRectView.setVisibility(View.INVISIBLE);
            mLayoutView.addView(mFocusRectView);

            // Bind camera listeners
            mButtonInfo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showCameraInstruction();
                }
            });
            mButtonReject.setOnClickListener(mRejectListener);
            mButtonAccept.setOnClickListener(mAcceptListener);
            mSliderBrightness.setOnSeekBarChangeListener(mSeekBarChangeListener);

            // Get default display
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Get screen size
            Point size = new Point();
            display.getSize(size);
            // Stored statically for the thumbnail sizing in the background tasks.
            VIPApplication.mWindowWidth = size.x;
            VIPApplication.mWindowHeight = size.y;

            // Keep mWindowWidth as the shorter side (portrait width)
            if(VIPApplication.mWindowWidth > VIPApplication.mWindowHeight)
            {
                // Swapping keeps mWindowWidth as the shorter side whatever the orientation at
                // launch; for example, a 2340x1080 size becomes width 1080 and height 2340.
                int temp = VIPApplication.mWindowWidth;
                VIPApplication.mWindowWidth = VIPApplication.mWindowHeight;
                VIPApplication.mWindowHeight = temp;
            }

            // Get screen defaults
            DisplayMetrics displaymetrics = new DisplayMetrics();
            display.getMetrics(displaymetrics);
            // Density multiplies mWindowWidth to give the target thumbnail width in pixels in both
            // processing tasks.
            VIPApplication.mScreenDensity = displaymetrics.density;

            // Show camera instruction
            boolean show_camera_instruction = sharedPrefs.getBoolean(mIsFront ? "settings.deposit.showFrontInstruction" : "settings.deposit.showBackInstruction",true);
            // When the instruction screen is shown, the overlay is built only after that screen
            // returns, in onActivityResult; otherwise it is built now.
            if (show_camera_instruction == true)
            {
                showCameraInstruction();
            }
            else
                // create a new thread for show overlay
                new CreateOverlayTask().execute();
        }
        catch(Exception e)
        {
            // Any failure during setup ends here: only a short toast is shown, and the activity
            // stays open with whatever was set up before the failure.
            Toast.makeText(this,"Error Loading Camera Window: " + e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume()
    {
        // Only a resume that follows onPause restarts the preview; the first resume after onCreate
        // does not call onStartPreview.
        super.onResume();

        // start surface view
        if(mIsPaused == true)
            mCameraPreview.onStartPreview(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // stop surface view
        if(mCameraPreview != null)
            mCameraPreview.onStopPreview();

        // Set after the preview stops so that the next onResume restarts it.
        mIsPaused = true;
    }

    @Override
    protected void onDestroy()
    {
        // destroy vip
        if(mVIP != null)
            mVIP.onProcessImageDestroy();

        // Cleared after onProcessImageDestroy so the destroyed processor is no longer referenced.
        mVIP = null;

        // garbage collection
        VIPApplication.onGC();

        // destroy super
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        // Reject is enabled only while a processed photo is shown, since setImageButtonEnabled
        // changes enabled and visible together, so Back then returns to the live camera instead of
        // closing.
        if(mButtonReject.isEnabled() == true)
        {
            mButtonReject.performClick();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * onActivityResult
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        // 1202 and 1203 are the front and back request codes sent by showCameraInstruction. The
        // result code is ignored, so the overlay is created however the instruction screen closes.
        switch(requestCode)
        {
            case 1202:
            case 1203:
                // Dismiss instruction and Set preview area
                new CreateOverlayTask().execute();
                break;
        }
    }

    /**
     * This method is fired when reject button is tapped. Show the live camera
     * preview and returns to default state (reject and accept buttons are
     * turned off)
     */
    private View.OnClickListener mRejectListener = new View.OnClickListener()
    {
        // Both buttons are disabled at once, which also lets Back leave the activity again. The
        // review image and toolbar then fade out over 400 ms while the preview restarts, the
        // camera controls fade in over 600 ms and the overlay over 800 ms.
        public void onClick(View view)
        {
            // Fade out preview
            AlphaAnimation anim = new AlphaAnimation(1.0f,0);
            anim.setDuration(400);
            anim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Hidden only at the end of the fade, so the fade itself stays visible.
                    mZoomView.setVisibility(View.INVISIBLE);
                    mToolbarPreview.setVisibility(View.INVISIBLE);

                    // If mode is manual, show focus rectangle
                    if(mCameraMode.isChecked() == false)
                    {
                        // Autofocus center if toggled off
                        Point touch = new Point(mCameraPreview.getWidth() / 2,mCameraPreview.getHeight() / 2);
                        // In manual mode the focus rectangle is shown at the preview center as a
                        // non-capture focus, and its animation ends by restoring manual mode.
                        onShowFocusRect(touch,false);
                    }
                    // Restores the overlay mode from the toggle; the overlay was OFF during
                    // review.
                    mOverlay.setCameraMode(mCameraMode.isChecked() == false ? VIP_CAMERA_MODE_MANUAL : VIP_CAMERA_MODE_AUTOMATIC);
                }
            });

            // Set animation
            setImageButtonEnabled(mButtonReject,false);
            setImageButtonEnabled(mButtonAccept,false);
            mZoomView.startAnimation(anim);
            mToolbarPreview.startAnimation(anim);

            // restart camera preview
            mCameraPreview.onStartPreview(true);

            // Fade in image
            AlphaAnimation animControls = new AlphaAnimation(0.0f,1.f);
            animControls.setDuration(600);
            mTitle.startAnimation(animControls);
            mButtonFlash.startAnimation(animControls);
            mCameraMode.startAnimation(animControls);
            mCameraPreview.startAnimation(animControls);

            // Animate guide alignment
            AlphaAnimation animOverlay = new AlphaAnimation(0.0f,1.f);
            animOverlay.setDuration(800);
            animOverlay.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    // Show guide overlay
                    mOverlay.setVisibility(View.VISIBLE);
                    mTitle.setVisibility(View.VISIBLE);
                    mButtonFlash.setVisibility(View.VISIBLE);
                    mCameraMode.setVisibility(View.VISIBLE);
                    // Touch is enabled again on every reject, in both modes.
                    mOverlay.setEnableTouch();
                    mToolbarCamera.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                }
            });
            // The overlay fades in from 0 over 800 ms; the start callback makes it and the camera
            // controls visible again, because onPictureTaken set them invisible.
            mOverlay.startAnimation(animOverlay);
        }
    };

    /**
     * This method is fired when accept button is tapped. Returns the color and
     * BW images and the endorsement result to the caller and closes.
     */
    private View.OnClickListener mAcceptListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            try
            {
                // Send intent
                Intent intentData = new Intent("com.alvetec.deposit.image");
                // Both arrays hold the last processing result; the slider task rewrites mBytesBW
                // whenever the brightness changes.
                intentData.putExtra("com.alvetec.deposit.image.color",mBytesColor);
                intentData.putExtra("com.alvetec.deposit.image.bw",mBytesBW);
                intentData.putExtra("iuRearEndorsement",mDepositModel.iuRearEndorsement.toString());
                // Result code 1 with the image pair and endorsement text; finish returns control
                // to the calling activity.
                setResult(1,intentData);
                finish();
            }
            catch(Exception e)
            {
                // Any exception is only logged and the activity stays open.
                e.printStackTrace();
            }
        }
    };

    /**
     * This method is fired when user releases the brightness bar. Based on the new
     * value, the vip.onProcessImageBWDrawImage() is called with new brightness value to
     * update the BW image, the image is then displayed.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        public void onProgressChanged(SeekBar seekbar,int progress,boolean fromtouch)
        {
        }

        public void onStartTrackingTouch(SeekBar seekbar)
        {
        }

        // Reprocessing runs only when the finger is released, not on every progress change, so
        // each drag starts a single run.
        public void onStopTrackingTouch(SeekBar seekbar)
        {
            new AsyncTask<Void,Void,Void>()
            {
                // Stays null if processing throws, in which case the previous thumbnail remains on
                // screen.
                Bitmap bmpBWThumb = null;
                // Read on the UI thread in onPreExecute and used by the background step.
                int nProgress;

                @Override
                protected void onPreExecute()
                {
                    // Disable slider
                    mSliderBrightness.setEnabled(false);

                    // Get current progress
                    nProgress = mSliderBrightness.getProgress();

                    // Disable buttons
                    setImageButtonEnabled(mButtonReject,false);
                    setImageButtonEnabled(mButtonAccept,false);

                    // Show spinner
                    mSpinner.setVisibility(View.VISIBLE);
                }

                protected Void doInBackground(Void... params)
                {
                    try
                    {
                        // Reset Error List
                        mListErrors.clear();

                        // Update preview image
                        Bitmap bmpBW = mVIP.onProcessImageBWDrawImage(nProgress,mListErrors);

                        // Convert to png
                        ByteArrayOutputStream outputStreamBW = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument has no effect. These bytes
                        // replace mBytesBW and are what accept returns.
                        bmpBW.compress(Bitmap.CompressFormat.PNG,100,outputStreamBW);
                        mBytesBW = outputStreamBW.toByteArray();
                        outputStreamBW.close();

                        // Get target Width
                        int targetWidth = bmpBW.getWidth();

                        // Create preview
                        BitmapFactory.Options optThumb = new BitmapFactory.Options();
                        optThumb.inJustDecodeBounds = false;
                        optThumb.inPreferredConfig = Bitmap.Config.RGB_565;
                        // Example: width 360 and density 3 give w = 1080; a 2400 px wide image
                        // gives 2400 / 1080 = 2.22, rounded to a sample size of 2, so the decode
                        // halves each side.
                        float w = VIPApplication.mWindowWidth * VIPApplication.mScreenDensity;
                        int sampleSize = Math.round(targetWidth / w);
                        // An image narrower than half of w rounds to 0 and is raised to 1, which
                        // decodes at full size.
                        optThumb.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
                        // Decoding the PNG bytes in RGB_565 uses two bytes per pixel for the
                        // preview copy.
                        bmpBWThumb = BitmapFactory.decodeByteArray(mBytesBW,0,mBytesBW.length,optThumb);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result)
                {
                    // Whether or not processing succeeded, the slider and both buttons come back
                    // and the spinner hides.
                    if (bmpBWThumb != null)
                        mZoomView.setImageBitmap(bmpBWThumb);

                    // Set enabled
                    mSliderBrightness.setEnabled(true);

                    // Enable buttons
                    setImageButtonEnabled(mButtonReject,true);
                    setImageButtonEnabled(mButtonAccept,true);

                    // Hide spinner
                    mSpinner.setVisibility(View.INVISIBLE);
                }
            }.execute();
        }
    };

    /**
     * Show Alignment picture, face or back check
     */
    private void showCameraInstruction()
    {
        // The request code, 1202 for front and 1203 for back, is what onActivityResult matches to
        // create the overlay.
        Intent intent = new Intent(this,CameraInstructionActivity.class);
        intent.putExtra("com.alvetec.deposit.isFront",mIsFront);
        startActivityForResult(intent,mIsFront ? 1202 : 1203);
    }

    /**
     * onPictureFailed
     */
    public void onPictureFailed()
    {
        // Show Error Message
        Toast.makeText(this,getResources().getString(R.string.focus_failed),Toast.LENGTH_SHORT).show();

        // Re-enable overlay after a delay
        new Handler().postDelayed(new Runnable()
        {
            // Runs 2000 ms later on the thread that called onPictureFailed, which must have a
            // Looper for new Handler().
            @Override
            public void run()
            {
                mOverlay.setEnableTouch();
                // Restores touch and the toggle's mode, which the capture's focus animation left
                // at OFF.
                mOverlay.setCameraMode(mCameraMode.isChecked() ? VIP_CAMERA_MODE_AUTOMATIC : VIP_CAMERA_MODE_MANUAL);
            }
        },2000);
    }

    /**
     * onPictureTaken
     */
    public void onPictureTaken()
    {
        // Switches from the live camera to review: the overlay goes OFF, the camera controls fade
        // out over 400 ms, the preview stops, the cleared review view fades in and
        // ProcessPhotoTask starts. Any exception is only logged.
        try
        {
            // Set mode
            mOverlay.setCameraMode(VIP_CAMERA_MODE_OFF);
            // Display preview
            AlphaAnimation animPreview = new AlphaAnimation(0.0f,1.0f);
            animPreview.setDuration(400);
            // Fade out control
            AlphaAnimation animControls = new AlphaAnimation(1.0f,0.0f);
            animControls.setDuration(400);
            mTitle.startAnimation(animControls);
            mButtonFlash.startAnimation(animControls);
            mCameraMode.startAnimation(animControls);
            // At the end of the 400 ms fade, the overlay, the controls and the camera toolbar are
            // set invisible; without this they would show again at full alpha once the animation
            // stops.
            animControls.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mOverlay.setVisibility(View.INVISIBLE);
                    mTitle.setVisibility(View.INVISIBLE);
                    mButtonFlash.setVisibility(View.INVISIBLE);
                    mCameraMode.setVisibility(View.INVISIBLE);
                    mToolbarCamera.setVisibility(View.INVISIBLE);
                }
            });
            // Stop camera preview
            mCameraPreview.onStopPreview();

            // Make preview image empty
            mZoomView.setImageBitmap(null);

            // Show preview
            mZoomView.startAnimation(animPreview);
            mOverlay.startAnimation(animControls);
            mToolbarPreview.setVisibility(View.VISIBLE);
            // bringToFront keeps the review toolbar above the preview and the overlay.
            mToolbarPreview.bringToFront();
            mZoomView.setVisibility(View.VISIBLE);

            // Processing starts only after the preview is stopped and the review view is cleared,
            // so the first image seen is the thumbnail the task posts.
            new ProcessPhotoTask().execute();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This is a background task that does the following: 1) crop the photo, 2)
     * apply brightness with onProcessImageBWDrawImageAuto(), 3) test endorsement on back
     * image using onProcessImageEndorsementTest() method then update image
     */
    private class ProcessPhotoTask extends AsyncTask<Void,Void,Void>
    {
        /**
         * A modal, non-cancelable dialog shown for the whole run; it stays null if creating it
         * fails.
         */
        ProgressDialog mWorkingDialog;

        @Override
        protected void onPreExecute()
        {
            // Create a new error message
            mErrorMessage = new StringBuilder();

            try
            {
                // Create progress dialog
                mWorkingDialog = new ProgressDialog(CameraActivity.this);
                mWorkingDialog.setMessage("Processing photo...");
                mWorkingDialog.setIndeterminate(true);
                mWorkingDialog.setCancelable(false);
                // Dimming is cleared so the review view stays visible under the dialog.
                mWorkingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mWorkingDialog.show();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        protected Void doInBackground(Void... params)
        {
            try
            {
                // Nothing is processed when no raw image is waiting in the model.
                if(mDepositModel.rawImage != null)
                {
                    // Clear Error List
                    mListErrors.clear();

                    // Decode raw image
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // Purgeable, input-shareable decoding lets older Android versions reclaim
                    // pixel memory; both flags are deprecated and ignored from Lollipop on.
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    Bitmap bmpColor = BitmapFactory.decodeByteArray(mDepositModel.rawImage,0,mDepositModel.rawImage.length,opt);
                    // The raw bytes are dropped right after decoding, so each capture is processed
                    // once and the JPEG buffer can be collected before cropping.
                    mDepositModel.rawImage = null;
                    VIPApplication.onGC();

                    // Process
                    Point[] corners = new Point[4];
                    // corners is a four-slot array handed to the crop step and then to the
                    // transform step. The back side also passes rectFront, while the front passes
                    // null; the viewport rectangle and raw size are passed for both sides.
                    Bitmap bmpCropped = mVIP.onProcessImageCropLocate(bmpColor,corners,mListErrors, mIsFront ? null : mDepositModel.rectFront,mDepositModel.rectViewportPhoto,mDepositModel.sizeRawImage);

                    // Release bitmap (we dont need it anymore, bmpCropped is cropped version)
                    bmpColor.recycle();
                    VIPApplication.onGC();

                    // Transform
                    Bitmap bmpCheck = null;
                    // Without a cropped image, bmpCheck stays null and the rest is skipped; any
                    // errors the crop step added still reach onPostExecute.
                    if(bmpCropped != null)
                    {
                        bmpCheck = mVIP.onProcessImageCropTransform(bmpCropped,corners,mListErrors, mIsFront ? null : mDepositModel.rectFront);
                    }

                    // Everything below needs a transformed check image, and the black-and-white
                    // processor is bound to it only while the error list is still empty.
                    if(bmpCheck != null)
                    {
                        // Set Color Image
                        if (mListErrors.size() == 0)
                            mVIP.onProcessImageBWBindImage(bmpCheck);

                        // Show Image
                        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        // The color thumbnail is shown first only when the app's memory class
                        // exceeds 32 MB, since it needs an extra scaled copy.
                        if(activityManager.getMemoryClass() > 32)
                        {
                            // Get minimum width for thumb nail
                            float w = VIPApplication.mWindowWidth * VIPApplication.mScreenDensity;
                            // Example: w = 1080 and a 1600x700 check give a ratio of 0.675 and a
                            // 1080x472 thumbnail; an 800 px wide check gives 1.35, clamped to 1,
                            // so the image is never enlarged.
                            float ratio = w / bmpCheck.getWidth();
                            // Raw image is larger than window width, set ratio to 1
                            if(ratio > 1)
                                ratio = 1;

                            // Scaled bitmap
                            final Bitmap bmpColorThumb = Bitmap.createScaledBitmap(bmpCheck,(int) (bmpCheck.getWidth() * ratio),(int) (bmpCheck.getHeight() * ratio),false);
                            // An ImageView may only be changed on the UI thread, so the bitmap is
                            // posted to it.
                            mZoomView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mZoomView.setImageBitmap(bmpColorThumb);
                                }
                            });
                        }

                        // Process B/W image, error list resets everytime call ProcessImageBW
                        if (mListErrors.size() == 0)
                        {
                            // The automatic pass takes no brightness argument; getBrightness below
                            // supplies the slider position. This pass may add UpsideDown to the
                            // list.
                            Bitmap bmpBW = null;

                            // Process B/W image
                            bmpBW = mVIP.onProcessImageBWDrawImageAuto(mListErrors);

                            // Update smart scale flag on front side analysis
                            if (mIsFront)
                                mDepositModel.isSmartScaled = mVIP.isSmartScaled();

                            // Upside down ?
                            if (mListErrors.contains("UpsideDown"))
                            {
                                if(mDepositModel.testMode)
                                    Log.d("VIPSample", "rotate upside-down image");

                                // UpsideDown is removed from the list, so it does not count as an
                                // error, and the color image is turned 180 degrees instead.
                                mListErrors.remove("UpsideDown");
                                Matrix matrix = new Matrix();
                                matrix.postRotate(180);
                                // The rotated copy replaces bmpCheck; the black-and-white bitmap
                                // is not rotated here.
                                bmpCheck = Bitmap.createBitmap(bmpCheck,0,0,bmpCheck.getWidth(),bmpCheck.getHeight(),matrix,true);
                            }

                            // Convert to png
                            ByteArrayOutputStream outputStreamBW = new ByteArrayOutputStream();
                            // These bytes become mBytesBW for accept, and the thumbnail decode
                            // below reads them back.
                            bmpBW.compress(Bitmap.CompressFormat.PNG,100,outputStreamBW);
                            mBytesBW = outputStreamBW.toByteArray();
                            outputStreamBW.close();

                            // Get image width
                            int targetWidth = bmpBW.getWidth();

                            // Create preview
                            BitmapFactory.Options optThumb = new BitmapFactory.Options();
                            optThumb.inJustDecodeBounds = false;
                            optThumb.inPreferredConfig = Bitmap.Config.RGB_565;
                            float w = VIPApplication.mWindowWidth * VIPApplication.mScreenDensity;
                            // Same sample-size rule as the slider task: the image width over the
                            // screen's shorter side in pixels, rounded, with a minimum of 1.
                            int sampleSize = Math.round(targetWidth / w);
                            optThumb.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
                            final Bitmap bmpBWThumb = BitmapFactory.decodeByteArray(mBytesBW,0,mBytesBW.length,optThumb);
                            mZoomView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mZoomView.setImageBitmap(bmpBWThumb);
                                    // Setting progress from code does not call
                                    // onStopTrackingTouch, so no reprocessing starts here.
                                    mSliderBrightness.setProgress(mVIP.getBrightness());
                                }
                            });

                            // Convert to jpg
                            ByteArrayOutputStream outputStreamColor = new ByteArrayOutputStream();
                            // The color image, rotated if it was upside down, is encoded as JPEG
                            // into mBytesColor.
                            bmpCheck.compress(Bitmap.CompressFormat.JPEG,VIP_COLOR_IMAGE_JPG_QUALITY,outputStreamColor);
                            mBytesColor = outputStreamColor.toByteArray();
                            outputStreamColor.close();

                            // If Backside image, test endorsement
                            if(mIsFront == false && mListErrors.size() == 0)
                            {
                                // The endorsement is tested only for the back side and only while
                                // no error remains; without a vision API key the test counts as
                                // passed.
                                if (mDepositModel.visionApiKey != null && mDepositModel.visionApiKey.length() > 0)
                                    // Test Rear Endorsement
                                    testRearEndorsement(bmpCheck);
                                else
                                    mDepositModel.iuRearEndorsement = ImageProcessing.IURearEndorsement.VIP_ENDORSEMENT_TEST_PASSED;
                            }
                        }

                        // Release bitmap
                        bmpCheck.recycle();
                        System.gc();
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // Any failure adds the generic photo-failed message, so onPostExecute shows the
                // error dialog.
                mListErrors.add(getResources().getString(R.string.photo_failed));
            }

            return null;
        }

        /**
         * Runs on the background thread and stores the result in the shared model, for accept to
         * return. In debug mode the annotated image is posted to the review view. Exceptions are
         * only logged, and iuRearEndorsement then keeps its earlier value.
         */
        private void testRearEndorsement(Bitmap bmpCheck)
        {
            try
            {
                // Test the endorsement on the back image
                mDepositModel.iuRearEndorsement = ImageProcessing.onProcessImageEndorsementTest(bmpCheck,mDepositModel.endorsements,mDepositModel.endorsementThreshold,mDepositModel.visionApiUrl,mDepositModel.visionApiKey);

                if(mDepositModel.debugMode)
                {
                    // Show debug image
                    mZoomView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (ImageProcessing.annotatedBitmap != null)
                                mZoomView.setImageBitmap(ImageProcessing.annotatedBitmap);
                        }
                    });
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the UI thread after processing: it closes the dialog, enables reject and the
         * slider, then either shows the errors or enables accept.
         */
        @Override
        protected void onPostExecute(Void result)
        {
            // Close dialog
            if (mWorkingDialog != null)
                mWorkingDialog.dismiss();
            mWorkingDialog = null;

            // Enable reject button and brightness slider
            setImageButtonEnabled(mButtonReject,true);
            mSliderBrightness.setEnabled(true);

            // If there is error, concatenate them
            if(mListErrors.size() > 0)
            {
                // Each error key is turned into help text from the front or back dictionary and
                // listed as "* text" on its own line; for example, two errors give two bullet
                // lines followed by the retake request.
                mErrorMessage.setLength(0);
                String format ="* %s\n";

                for(String item : mListErrors)
                {
                    String msg = (mIsFront ? mDepositModel.dictMasterFrontImage : mDepositModel.dictMasterBackImage).getHelp(item);
                    mErrorMessage.append(String.format(format,msg));
                }
                mErrorMessage.append("\nPlease take a new photo.");
            }

            // With errors, a non-cancelable dialog is shown whose OK runs the reject listener and
            // returns to the live camera; accept stays disabled.
            if(mErrorMessage.length() > 0)
            {
                // Show warning dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
                builder.setTitle(getResources().getString(com.valdetor.mobile.R.string.error)).setMessage(mErrorMessage.toString()).setIcon(VIPViewUtils.getTintedDrawable(CameraActivity.this,R.drawable.caution,R.color.warning)).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {
                        dialog.cancel();
                        mRejectListener.onClick(mButtonReject);
                    }

                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                // With no errors, accept is enabled, and in automatic mode it is pressed at once,
                // which finishes the activity with the result.
                setImageButtonEnabled(mButtonAccept,true);
                if(mCameraMode.isChecked())
                    mAcceptListener.onClick(mButtonAccept);
            }
        }
    }

    /**
     * Waits for the preview size, then creates the overlay.
     */
    private class CreateOverlayTask extends AsyncTask<Void,Void,Void>
    {
        /**
         * Polls every 100 ms on a background thread until sizePreview is set; there is no timeout.
         */
        protected Void doInBackground(Void... params)
        {
            // Wait while preview size is set by surface layout class
            while(mDepositModel.sizePreview == null)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread. Removing an earlier overlay keeps repeated instruction results
         * from stacking overlays.
         */
        protected void onPostExecute(Void result)
        {
            // Create overlay, in place of one an earlier run added
            if(mOverlay != null)
                mLayoutView.removeView(mOverlay);
            mOverlay = new CameraOverlay(CameraActivity.this);
            // Uses the preview's layout parameters, so the overlay takes the same size and
            // position rules as the preview.
            mOverlay.setLayoutParams(mCameraPreview.getLayoutParams());
            mOverlay.setCameraMode(mCameraMode.isChecked() == false ? VIP_CAMERA_MODE_MANUAL : VIP_CAMERA_MODE_AUTOMATIC);
            // showAlignmentImage uses mOverlay, so it must run after the overlay is created.
            showAlignmentImage(mIsFront ? R.drawable.ckalignfront : R.drawable.ckalignback);
            // Add to view
            mLayoutView.addView(mOverlay);

            // Set Title
            mTitle.setText(getIntent().getExtras().getString("com.alvetec.deposit.overlay.title"));
            mTitle.bringToFront();
            mButtonFlash.bringToFront();
            mCameraMode.bringToFront();
        }
    }

    /**
     * Show center aligned image, scale from 0.9 to 1.0 while fading in over 400ms,
     * then fade out over 1400ms after a 1200ms delay
     */
    public void showAlignmentImage(int resId)
    {
        // Set to disabled state before showing the alignment image
        mOverlay.setCameraMode(VIP_CAMERA_MODE_OFF);

        // If not in camera, enable now
        if (mCameraMode.isChecked() == false)
            mOverlay.setEnableTouch();

        // Image display
        final ImageView imgView = new ImageView(this);
        imgView.setImageDrawable(ContextCompat.getDrawable(this,resId));
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Image layout
        int padding = 8;
        // The image box is the viewport fraction of the preview size. Example: a 1080x1920 preview
        // with left 0.1, right 0.9, top 0.3 and bottom 0.7 gives an 864x768 box.
        int rcWmin = (int) (mDepositModel.sizePreview.width() * mDepositModel.rectViewportPreview.left);
        int rcWmax = (int) (mDepositModel.sizePreview.width() * mDepositModel.rectViewportPreview.right);
        int rcHmin = (int) (mDepositModel.sizePreview.height() * mDepositModel.rectViewportPreview.top);
        int rcHmax = (int) (mDepositModel.sizePreview.height() * mDepositModel.rectViewportPreview.bottom);
        int rcW = rcWmax - rcWmin;
        int rcH = rcHmax - rcHmin;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rcW,rcH);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // An 8 dp margin in pixels, for example 24 at density 3.
        int pad = (int) (padding * VIPApplication.mScreenDensity);
        lp.setMargins(pad,pad,pad,pad);
        imgView.setLayoutParams(lp);
        mLayoutView.addView(imgView);

        // Animation Set
        AnimationSet animSet = new AnimationSet(true);

        // Scale Animation
        ScaleAnimation scaleAnim = new ScaleAnimation(0.9f,1f,0.9f,1f,rcW / 2,rcH / 2);

        // Alpha animation
        AlphaAnimation alphaAnim = new AlphaAnimation(0,1.0f);

        // add animations
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(alphaAnim);
        // Scales from 0.9 to 1 about the box center, with the pivot given in pixels, while fading
        // in; both run over 400 ms.
        animSet.setDuration(400);
        animSet.setAnimationListener(new AnimationSet.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Fade out
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f,0.0f);
                // The fade-out waits 1200 ms, then lasts 1400 ms.
                fadeOut.setDuration(1400);
                fadeOut.setStartOffset(1200);
                fadeOut.setAnimationListener(new AlphaAnimation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        // Set delay timer for showing autofocus
                        new Handler().postDelayed(new Runnable()
                        {
                            // 1600 ms after the fade-out's start callback, manual mode shows the
                            // focus rectangle at the preview center and automatic mode switches
                            // the overlay on; until then it stays OFF from the start of this
                            // method.
                            @Override
                            public void run()
                            {
                                // Show autofocus
                                if(mCameraMode.isChecked() == false)
                                {
                                    // Autofocus center if toggled off
                                    Point touch = new Point(mCameraPreview.getWidth() / 2,mCameraPreview.getHeight() / 2);
                                    onShowFocusRect(touch,false);
                                }
                                else
                                {
                                    mOverlay.setCameraMode(VIP_CAMERA_MODE_AUTOMATIC);
                                }
                            }
                        },1600);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {

                        // Set to invisible
                        imgView.setVisibility(View.GONE);

                        // Remove view shortly after
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Removal is posted 10 ms later, outside the animation callback.
                                mLayoutView.removeView(imgView);
                            }
                        },10);
                    }
                });
                imgView.startAnimation(fadeOut);
            }
        });

        // Start animation
        imgView.startAnimation(animSet);
    }

    /**
     * onTakePicture
     */
    public void onTakePicture(MotionEvent event)
    {
        // Take picture
        Point touch;
        // A touch event gives the focus point; without one the point is 80% across and halfway
        // down, for example (864, 960) on a 1080x1920 preview.
        if(event != null)
            touch = new Point((int) event.getX(),(int) event.getY());
        else
        {
            // Auto-focus 20% from right of the camera view
            touch = new Point((int) (mCameraPreview.getWidth() * 0.8),mCameraPreview.getHeight() / 2);
        }
        Rect focusRect = calculateFocusArea(touch.x,touch.y);

        // Show focus rect
        onShowFocusRect(touch,true);

        // Take picture
        mCameraPreview.onTakePicture(focusRect);
    }

    /**
     * Maps a view point to a 200x200 camera focus area in the -1000..1000 space.
     */
    private Rect calculateFocusArea(int x,int y)
    {
        // Maps the view point into the camera's -1000..1000 area space: for width 1080, x = 864
        // gives 0.8 * 2000 - 1000 = 600.
        int x1 = Float.valueOf(((float) x / mCameraPreview.getWidth() * 2000 - 1000)).intValue();
        int y1 = Float.valueOf(((float) y / mCameraPreview.getHeight() * 2000 - 1000)).intValue();
        // Clamped so the 200-wide box stays inside the range, with its left edge between -1000 and
        // 800; x1 = 600 gives 600..800, and a touch at the right edge (1000) is pulled to
        // 800..1000.
        x1 = Math.min(Math.max(x1,-1000),1000 - 200);
        y1 = Math.min(Math.max(y1,-1000),1000 - 200);
        // The box starts at the mapped point and extends right and down, so that point is its
        // top-left corner, not its center.
        Rect focusArea = new Rect(x1,y1,x1 + 200,y1 + 200);
        return(focusArea);
    }

    /**
     * onShowFocusRect
     */
    public void onShowFocusRect(Point pointFocus,final boolean takingPicture)
    {
        try
        {
            // Animate focus rect
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFocusRectView.getLayoutParams();
            // Margins center the view on the point in parent coordinates by adding the preview's
            // position in its parent.
            lp.leftMargin = mCameraPreview.getLeft() + pointFocus.x - mFocusRectView.getWidth() / 2;
            lp.topMargin = mCameraPreview.getTop() + pointFocus.y - mFocusRectView.getHeight() / 2;
            mFocusRectView.setLayoutParams(lp);
            mFocusRectView.bringToFront();

            // Show focus view when taking picture
            AlphaAnimation alfocus = new AlphaAnimation(0.0f,1.0f);
            // A 1000 ms fade-in, then a 400 ms fade-out started from its end callback.
            alfocus.setDuration(1000);
            alfocus.setAnimationListener(new Animation.AnimationListener()
            {
                // The overlay is OFF for the whole animation; touch is enabled again only for a
                // non-capture focus in manual mode.
                @Override
                public void onAnimationStart(Animation animation)
                {
                    // turn off overlay animation
                    mOverlay.setCameraMode(VIP_CAMERA_MODE_OFF);

                    // if taking picture,keep touch disabled
                    if(takingPicture == false && mCameraMode.isChecked() == false)
                        mOverlay.setEnableTouch();
                    // show focus rect
                    mFocusRectView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Hide focus rectangle view
                    AlphaAnimation alfocus = new AlphaAnimation(1.0f,0.0f);
                    alfocus.setDuration(400);
                    alfocus.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        // After the fade-out, a capture leaves the overlay OFF, which
                        // onPictureFailed or the reject listener later restores; otherwise the
                        // toggle's mode returns.
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // Hide focus rect
                            mFocusRectView.setVisibility(View.INVISIBLE);
                            // Set camera mode
                            mOverlay.setCameraMode(takingPicture == true ? VIP_CAMERA_MODE_OFF : (mCameraMode.isChecked() ? VIP_CAMERA_MODE_AUTOMATIC : VIP_CAMERA_MODE_MANUAL));
                        }
                    });
                    mFocusRectView.startAnimation(alfocus);
                }
            });
            mFocusRectView.startAnimation(alfocus);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method updates the overlay that displays the color image as well as
     * the detected edges & corners of check.
     *
     * @param pointTL TopLeft
     * @param pointTR TopRight
     * @param pointBL BottomLeft
     * @param pointBR BottomRight
     */
    public void setCorners(Point pointTL,Point pointTR,Point pointBL,Point pointBR)
    {
        // The overlay is updated and invalidated only when any of the eight coordinates changes;
        // identical corners cause no redraw. Any exception, such as a call before the overlay
        // exists, is only logged.
        try
        {
            // If the point has changed since last, update the image to image matte
            // Setting overlay to invalidate causes ui thread to re-layout everything
            if(mOverlay.mPointTL.x != pointTL.x || mOverlay.mPointTL.y != pointTL.y || mOverlay.mPointBL.x != pointBL.x || mOverlay.mPointBL.y != pointBL.y || mOverlay.mPointTR.x != pointTR.x || mOverlay.mPointTR.y != pointTR.y || mOverlay.mPointBR.x != pointBR.x || mOverlay.mPointBR.y != pointBR.y)
            {

                // Save position
                mOverlay.mPointTL.x = pointTL.x;
                mOverlay.mPointTL.y = pointTL.y;
                mOverlay.mPointTR.x = pointTR.x;
                mOverlay.mPointTR.y = pointTR.y;
                mOverlay.mPointBL.x = pointBL.x;
                mOverlay.mPointBL.y = pointBL.y;
                mOverlay.mPointBR.x = pointBR.x;
                mOverlay.mPointBR.y = pointBR.y;

                // Set overlay to invalidate
                mOverlay.invalidate();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method sets the given image button to be enabled and disabled in
     * accompany with the fade-in effect.
     *
     * @param image_button
     * @param is_enable
     */
    private void setImageButtonEnabled(ImageButton image_button,boolean is_enable)
    {
        // Disabling hides the button at once, while enabling fades it in over 200 ms; this method
        // changes enabled and visible together, which onBackPressed relies on.
        if(is_enable == false)
        {
            image_button.setVisibility(View.INVISIBLE);
        }
        else
        {
            AlphaAnimation fade_in = new AlphaAnimation(0.0f,1.0f);
            fade_in.setDuration(200);
            // setAnimation, unlike startAnimation, leaves the fade to begin when the view next
            // draws.
            image_button.setAnimation(fade_in);
            image_button.setVisibility(View.VISIBLE);
        }
        image_button.setEnabled(is_enable);
    }

    /**
     * Switches to the next flash mode supported by the camera and updates the button image.
     */
    private void setNextFlashMode()
    {
        boolean enabled;
        String[] flash_mode;
        int[] image_res;

        // mFlashMode codes are 0 off, 1 auto and 2 on, as set below. Each case lists the
        // candidates starting with the next mode in the cycle off, auto, on; for example, from 0
        // it tries auto, then on, then off.
        switch(mFlashMode)
        {
            case 0:
                flash_mode = new String[]
                        { "auto","on","off"};
                image_res = new int[]
                        { R.drawable.flash_automatic,R.drawable.flash_on,R.drawable.flash_off};
                break;

            case 1:
                flash_mode = new String[]
                        { "on","off","auto"};
                image_res = new int[]
                        { R.drawable.flash_on,R.drawable.flash_off,R.drawable.flash_automatic};
                break;

            case 2:
                flash_mode = new String[]
                        { "off","auto","on"};
                image_res = new int[]
                        { R.drawable.flash_off,R.drawable.flash_automatic,R.drawable.flash_on};
                break;

            default:
                return;
        }

        for(int i = 0; i < flash_mode.length; i++)
        {
            // The first mode the preview accepts wins and sets the icon; if none is accepted, the
            // button and mFlashMode stay unchanged. Example: from auto (1) on a camera that
            // rejects "on", "off" is chosen next, giving 0.
            enabled = mCameraPreview.onSetFlashMode(flash_mode[i]);
            if(enabled)
            {
                mButtonFlash.setImageDrawable(ContextCompat.getDrawable(this,image_res[i]));
                // Stores the chosen mode's code so the next tap starts the cycle from it.
                mFlashMode = flash_mode[i].equals("off") ? 0 : (flash_mode[i].equals("auto") ? 1 : 2);
                break;
            }
        }
    }
}
