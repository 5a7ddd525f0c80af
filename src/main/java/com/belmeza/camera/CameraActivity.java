/*
 * Runs a camera screen. It shows a live preview, and once the preview size is known it adds an
 * overlay. A tap on the preview takes a photo focused on the tapped area, then the result is
 * reviewed and either returned to the caller or rejected. CreateOverlayTask waits for
 * RDCGlobal.mSizePreview and then builds the overlay. onTakePicture sends a focus rectangle to the
 * preview. onPictureTaken freezes the UI and starts ProcessPhotoTask, which decodes the bytes left
 * in RDCGlobal.mRawImage and re-encodes them as JPEG into mBytesColor. The accept and reject
 * listeners then either return the JPEG or restart the preview. Errors pass between these steps
 * through RDCGlobal.mListErrors and mErrorMessage.
 */
package com.belmeza.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdetor.mobile.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
* Captures a photo from the camera preview with an overlay and returns the JPEG to the calling activity.
*/
public class CameraActivity extends Activity {

	public static final int VIP_MIN_CORNERS_FOR_OVERLAY = 3;
	
	private boolean mIsPaused = false;
	private boolean mIsFront;
	
	private RelativeLayout mLayoutView;
	private RelativeLayout mToolbarPreview;
	private CameraPreview mCameraPreview;

	public CameraOverlay mOverlay;
	private ImageView mZoomView;
	private FocusRectView mFocusRectView;
	private ImageButton mButtonFlash;
	private ImageButton mButtonReject;
	private ImageButton mButtonAccept;
	private TextView mTextAccept;
	private TextView mTextReject;
	private ProgressBar mSpinner;
	
	/**
	 * Reset by ProcessPhotoTask.onPreExecute and filled in its onPostExecute; the error dialog
	 * shows its text.
	 */
	private StringBuilder mErrorMessage;
	
	/**
	 * JPEG bytes written by ProcessPhotoTask and handed back to the caller by mAcceptListener.
	 */
	private byte[] mBytesColor;
	private byte[] mBytesBW;
	
	// Flash mode: 0 = off, 1 = auto, 2 = on
	private int mFlashMode = 0;
	
	/**
	 * Shows the failure text, then after 2000 ms turns overlay touch back on and restores the tap
	 * prompt so the user can retry.
	 */
	public void onPictureFailed() {
		mOverlay.setAction(getResources().getString(R.string.photo_failed), 0);
		Handler handler = new Handler();
	    handler.postDelayed(new Runnable() { 
	         public void run() { 
	        	 mOverlay.setEnableTouch();
	        	 mOverlay.setAction(getResources().getString(R.string.tap_for_photo), 3);
	         }
	    }, 2000);
	}
	
	/**
	 * Swaps the live UI for the review UI. The preview stops, the zoom view is cleared and sized
	 * like the preview, and the review toolbar is shown. Background processing then fills the zoom
	 * view.
	 */
	public void onPictureTaken() {
		try {
			AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
			fadeInAnimation.setDuration(400);
			AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
			fadeOutAnimation.setDuration(400);
			
			mButtonFlash.startAnimation(fadeOutAnimation);
			
			// One fade-out instance drives both the flash button and the overlay, so this single
			// end listener hides both.
			fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			    public void onAnimationEnd(Animation animation) {
			        // Make invisible 
			    	mOverlay.setVisibility(View.INVISIBLE);
			    	mButtonFlash.setVisibility(View.INVISIBLE);
			    }

			    public void onAnimationRepeat(Animation animation) {
			    }

			    public void onAnimationStart(Animation animation) {
			    }
			});
			mCameraPreview.onStopPreview();
			
			mZoomView.setImageBitmap(null);
			mZoomView.startAnimation(fadeInAnimation);
			
			mOverlay.disableLiveCorners();
			mOverlay.startAnimation(fadeOutAnimation);
			
			mToolbarPreview.setVisibility(View.VISIBLE);
			mToolbarPreview.bringToFront();
			// Giving the zoom view the preview's layout params makes the processed photo appear
			// exactly where the preview was.
			mZoomView.setLayoutParams(mCameraPreview.getLayoutParams());
			
			mZoomView.setVisibility(View.VISIBLE);
			
			new ProcessPhotoTask().execute();
		}
		catch (Exception e)
		{
			Log.d(RDCGlobal.VIP_LOG_TITLE, e.getMessage());
		}
	}
	
	/*
	 * Calculate the appropriate area of interest rectangle to pass to the camera to fixate focus.
	 */
	private Rect calculateFocusArea(int x, int y) {
		// Maps a view point into a -1000..1000 space on each axis. The mapped point is the
		// rectangle's top-left corner, not its centre. Example: a 1000x800 preview tapped at
		// (500,200) gives centerX 0 and centerY -500, so the Rect is (0,-500,200,-300). A tap at
		// x=1000 maps to 1000, but the clamp to 800 keeps the right edge at 1000.
		int FOCUS_AREA_SIZE = 200;
		int bufferWidth, bufferHeight, centerX, centerY, px, py;
		
		bufferWidth = mCameraPreview.getWidth();
		bufferHeight = mCameraPreview.getHeight();
		
		centerX = Float.valueOf((x / (float)bufferWidth) * 2000 - 1000).intValue();
		centerY = Float.valueOf((y / (float)bufferHeight) * 2000 - 1000).intValue();
		
		px = Math.min(Math.max(centerX, -1000), 1000-FOCUS_AREA_SIZE);
		py = Math.min(Math.max(centerY, -1000), 1000-FOCUS_AREA_SIZE);

		return new Rect(px, py, px + FOCUS_AREA_SIZE, py + FOCUS_AREA_SIZE);
	}
	
	/**
	 * Centres the focus marker on a preview-relative point by adding the preview's own offset
	 * within the layout. The marker fades in over 1000 ms, then out over 400 ms, and is then
	 * hidden.
	 */
	public void onShowFocusRect(final Point pointFocus, final boolean takingPicture) {
		try {
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mFocusRectView.getLayoutParams();

	        params.leftMargin = (mCameraPreview.getLeft() + pointFocus.x) - mFocusRectView.getWidth()/2;
	        params.topMargin = (mCameraPreview.getTop() + pointFocus.y) - mFocusRectView.getHeight()/2; 
	        
	        mFocusRectView.setLayoutParams(params);
	        mFocusRectView.bringToFront();
	        
	        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(1000);
			
			animation.setAnimationListener(new Animation.AnimationListener() {
			    public void onAnimationEnd(Animation animation) {
			    	AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
					fadeOutAnimation.setDuration(400);
					
					fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
					    public void onAnimationEnd(Animation animation) {
					    	mFocusRectView.setVisibility(View.INVISIBLE);
				            // After a capture the overlay text ends empty; otherwise the tap
				            // prompt is restored.
				            mOverlay.setAction(takingPicture ? "" : getResources().getString(R.string.tap_for_photo), 
					            		takingPicture ? -1 : 3);
					    }

					    public void onAnimationRepeat(Animation animation) {
					    }
					    
					    public void onAnimationStart(Animation animation) {
					    }
					});
					
				    mFocusRectView.startAnimation(fadeOutAnimation);
			    }

			    public void onAnimationRepeat(Animation animation) {
			    }

			    public void onAnimationStart(Animation animation) {
			    	mOverlay.setAction("", takingPicture ? 3 : -1);
			    	mFocusRectView.setVisibility(View.VISIBLE);
			    }
			});
			
			mFocusRectView.startAnimation(animation);
		}
		catch (Exception ex) {
			// The null check never fails inside a catch; it only guards the stack trace print.
			if (ex != null) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * The focus rectangle is computed from the raw touch coordinates, which are relative to the
	 * view that received the touch.
	 */
	public void onTakePicture(MotionEvent event){
		Point pointCenter = new Point((int)event.getX(), (int)event.getY());
		Rect rectFocus = calculateFocusArea(pointCenter.x, pointCenter.y);
		
		onShowFocusRect(pointCenter, true); 
		
		mCameraPreview.onTakePicture(rectFocus);
    }
	
	/**
	 * Copies the four corner points only when at least one coordinate differs, so the overlay
	 * redraws only on a real change. mOverlay stays null until CreateOverlayTask finishes, so an
	 * earlier call throws and is ignored by the catch.
	 */
	public void setCorners(Point pointTL, Point pointTR, Point pointBL, Point pointBR) {
		try {	
			if (mOverlay.mPointTL.x != pointTL.x || mOverlay.mPointTL.y != pointTL.y
				|| mOverlay.mPointBL.x != pointBL.x || mOverlay.mPointBL.y != pointBL.y
				|| mOverlay.mPointTR.x != pointTR.x || mOverlay.mPointTR.y != pointTR.y
				|| mOverlay.mPointBR.x != pointBR.x || mOverlay.mPointBR.y != pointBR.y) {
				
				// Set values
				
				mOverlay.mPointTL.x = pointTL.x;
				mOverlay.mPointTL.y = pointTL.y;
				mOverlay.mPointTR.x = pointTR.x;
				mOverlay.mPointTR.y = pointTR.y;
				mOverlay.mPointBL.x = pointBL.x;
				mOverlay.mPointBL.y = pointBL.y;
				mOverlay.mPointBR.x = pointBR.x;
				mOverlay.mPointBR.y = pointBR.y;
				
				// Invalidate overlay so it redraws
				mOverlay.invalidate();
			}
    	}
		catch (Exception ex) {
			// ignored
		}
	}
	
	/**
	 * Enables or disables the button and shows its drawable in colour when enabled, or tinted gray
	 * when disabled.
	 */
	private void setImageButtonEnabled(ImageButton imageButton, int drawableId, boolean isEnabled) {
		imageButton.setEnabled(isEnabled);
		
		Drawable drawObject = getResources().getDrawable(drawableId);
		imageButton.setImageDrawable(isEnabled ? drawObject : convertDrawableToGrayScale(drawObject));
	}
	
	private Drawable convertDrawableToGrayScale(Drawable drawable) {
		if (drawable == null)
		    return null;

		// mutate() gives this drawable its own state, so the tint does not spread to other
		// drawables loaded from the same resource. SRC_IN paints solid gray while keeping the
		// icon's alpha shape.
		Drawable res = drawable.mutate();
		res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		return res;
	}
	
	/**
	 * Moves the flash to the next mode, skipping modes the preview rejects. Example: from mode 0
	 * it tries "auto"; if onSetFlashMode refuses, it tries "on" and then "off". The first accepted
	 * mode sets the icon and mFlashMode. If none is accepted, the icon and state stay as they
	 * were.
	 */
	private void setNextFlashMode() {
		int index;
				
		String[] flash;
		int[] drawable;
		
		// Try the next mode in the off -> auto -> on cycle, falling back to the following ones
		switch (mFlashMode) {
			case 0:
				flash = new String[] {"auto", "on", "off"};
				drawable = new int[] {R.drawable.jc_flash_automatic, R.drawable.jc_flash_on, R.drawable.jc_flash_off};
				break;
				
			case 1:
				flash = new String[] {"on", "off", "auto"};
				drawable = new int[] {R.drawable.jc_flash_on, R.drawable.jc_flash_off, R.drawable.jc_flash_automatic};
				break;
				
			case 2:
				flash = new String[] {"off", "auto", "on"};
				drawable = new int[] {R.drawable.jc_flash_off, R.drawable.jc_flash_automatic, R.drawable.jc_flash_on};
				break;
				
			default:
				return;
		}
		
		for (index = 0; index < 3; ++index) {
			if (mCameraPreview.onSetFlashMode(flash[index])) {
				mButtonFlash.setImageDrawable(getResources().getDrawable(drawable[index]));
				if (flash[index].equals("off")) {
					mFlashMode = 0;
				}
				else if (flash[index].equals("auto")) {
					mFlashMode = 1;
				}
				else {
					mFlashMode = 2;
				}
				break;
			}
		}
	}
	
	/**
	 * Only id 1000 builds a dialog; any other id returns null. The OK button runs the reject
	 * listener, sending the user back to the live preview.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case 1000: 
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Oops")
						.setMessage(mErrorMessage.toString())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false)
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				                mRejectListener.onClick(mButtonReject);
				           }
				       });
				dialog = builder.create();
		}
		return dialog;
	}
	
	
	/**
	 * Set by ProcessPhotoTask when cache free space exceeds the "maxsize" extra; read by
	 * mAcceptListener to choose between a file and an in-intent byte array.
	 */
	private boolean saveToDisk = false;
	/**
	 * Turns the captured raw image into the JPEG in mBytesColor, off the UI thread, behind a modal
	 * progress dialog. Failures are collected in RDCGlobal.mListErrors for onPostExecute to
	 * report.
	 */
	private class ProcessPhotoTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog mWorkingDialog;
		
	    @Override
	    protected void onPreExecute() {
	    	// onPostExecute tests this builder's length, so it must be reset before each run, not
	    	// only when errors occur.
	    	mErrorMessage = new StringBuilder();
	    			    	
	    	mWorkingDialog = new ProgressDialog(CameraActivity.this);
			mWorkingDialog.setMessage("Processing photo...");
			mWorkingDialog.setIndeterminate(true);
			mWorkingDialog.setCancelable(false);
			mWorkingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mWorkingDialog.show();
	    }

		@Override
	    protected Void doInBackground(Void... unused) {
			try {
				if (RDCGlobal.mRawImage != null) {
					// Errors from earlier captures are cleared so only this run's problems are
					// reported.
					RDCGlobal.mListErrors.clear();					
					Bitmap bmpPhoto;
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inScaled = false;
					options.inDither = false;
					options.inSampleSize = 1;
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					
					// Check if photo is valid
					bmpPhoto = BitmapFactory.decodeByteArray(RDCGlobal.mRawImage, 0, RDCGlobal.mRawImage.length, options);
					// The raw buffer is dropped right after decoding, letting its memory be
					// reclaimed before the JPEG is encoded. A second run therefore finds null and
					// does nothing.
					RDCGlobal.mRawImage = null;
					RDCGlobal.onGC();
					
					if (bmpPhoto != null) {

						// Get the incoming parameters 
						
						Double maxSize = Double.parseDouble( getIntent().getExtras().get("maxsize").toString());
						double jpgQuality = (Double.parseDouble( getIntent().getExtras().get("quality").toString()) / 100);
						// Get the image size byte count
						
						double imageSizeKB = bmpPhoto.getByteCount() / 1000.00;
						
						// Get the available space in the cache directory
						File cacheDir = getApplicationContext().getCacheDir();
						
						StatFs stat = new StatFs(cacheDir.getPath());
						
						// Both factors are cast to long before multiplying, so large volumes do
						// not overflow int. Example: 4096-byte blocks times 250000 available
						// blocks is 1,024,000,000 bytes, which is 1,000,000 KB.
						long bytesAvailable = (long) stat.getBlockSize() *(long) stat.getAvailableBlocks();
						
						long kiloAvailable = bytesAvailable/1024;
						
						
						Log.i("CameraActivity", "KiloAvailable :"+kiloAvailable );
						
						if ( kiloAvailable > maxSize) {
							saveToDisk = true;
							Log.i("CameraActivity", "Saving to disk" );
						}
						else {
							Log.i("CameraActivity", "Not saving to disk" );
						}
						
						Log.i("CameraActivity", "ImageSize " + imageSizeKB);

						double h = bmpPhoto.getHeight();
						double w = bmpPhoto.getWidth();
						
						double aspectratio = w/h;
						
						Log.i("CameraActivity", "Photo height " + bmpPhoto.getHeight());
						Log.i("CameraActivity", "Photo width " + bmpPhoto.getWidth());
						Log.i("CameraActivity", "Aspect ratio " + aspectratio);

						// The target size equals the decoded size, so createScaledBitmap produces
						// a same-size copy and the aspect ratio is unchanged.
						double newWidth = bmpPhoto.getWidth() ;
						double newHeight = bmpPhoto.getHeight() ;
						
						Log.i("CameraActivity", "New width " + newWidth);
						Log.i("CameraActivity", "New height " + newHeight);
						Log.i("CameraActivity", "New Aspect ratio " + newWidth/newHeight);

						Bitmap resizedBitmap = Bitmap.createScaledBitmap(bmpPhoto,(int)newWidth,  (int)newHeight, true);
						
						// Convert the bitmap to a JPEG byte array
						
						ByteArrayOutputStream streamResImage = new ByteArrayOutputStream();
						// Quality goes from percent to fraction and back. Example: an extra of
						// "80" becomes 0.8, which passes 80 to compress.
						resizedBitmap.compress(Bitmap.CompressFormat.JPEG,	(int)(jpgQuality * 100), streamResImage);
						
						mBytesColor = streamResImage.toByteArray();
						streamResImage.close();
						
						Log.i("CameraActivity", "Result size " + (mBytesColor.length / 1000.00) );
						
						resizedBitmap.recycle();
						
						
						if (RDCGlobal.mListErrors.size() == 0) {
							// The preview thumbnail is decoded from the encoded JPEG, so the user
							// sees what will be returned. The view is updated through post()
							// because views may only be touched on the UI thread.
							final Bitmap thumb = BitmapFactory.decodeByteArray(mBytesColor, 0, mBytesColor.length, options);
							mZoomView.post(new Runnable() {
								public void run() {
									mZoomView.setImageBitmap(thumb);
								}
							});
						}

						// Perform garbage collection
						RDCGlobal.onGC();
						
						System.gc();
					}
					else {
						RDCGlobal.mListErrors.add(getResources().getString(R.string.photo_failed));
					}
				}
			}
			catch (Exception ex) {
				Log.e("ExampleCamera", (ex.getMessage() == null ? "" : ex.getMessage()));
				ex.printStackTrace();
				RDCGlobal.mListErrors.add(getResources().getString(R.string.photo_failed));
			}
			
			return null;
		}
	    
		@Override
	    protected void onPostExecute(Void unused) {
			
			mTextAccept.setVisibility(View.VISIBLE);
			mTextReject.setVisibility(View.VISIBLE);

	        if (mWorkingDialog != null)
	        	mWorkingDialog.dismiss();
	        mWorkingDialog = null;
	        
	        setImageButtonEnabled(mButtonReject, R.drawable.jc_delete, true);

			if (RDCGlobal.mListErrors.size() > 0) {
				
				mErrorMessage.setLength(0);
				
				// Add each error message
				
				for (String strError : RDCGlobal.mListErrors) {
					// Each error becomes one "* " line; the closing request to retake the photo
					// follows after a blank line.
					mErrorMessage.append(String.format("* %s\n", strError));
				}
				
				// Misc. message
				
				mErrorMessage.append("\nPlease take a new photo.");
				
			}
	        if (mErrorMessage.length() > 0) {
	        	setImageButtonEnabled(mButtonAccept, R.drawable.jc_accept, true);
	        	// onCreateDialog is called directly, so a fresh dialog is built and shown each
	        	// time instead of being managed by the activity.
	        	onCreateDialog(1000).show();
			}
			else {
				// Show accept button
				setImageButtonEnabled(mButtonAccept, R.drawable.jc_accept, true);
			}
	    }
	};
	
	/**
	 * Builds the overlay only after another component has set RDCGlobal.mSizePreview. It polls
	 * every 100 ms on a background thread, then creates the view on the UI thread.
	 */
	public class CreateOverlayTask extends AsyncTask<Void, Void, Void>{

		@Override
	    protected void onPreExecute() {
			// nothing to do here
		}
		
	    @Override
	    protected Void doInBackground(Void... unused) {
	    	
	    	// Wait until preview size is set
	    	
	    	while (RDCGlobal.mSizePreview == null) {
	    		// Wait
	    		try {
	    			// If the preview size is never set, this loop does not end and the overlay is
	    			// never created.
	    			Thread.sleep(100);
	    		}
	    		catch (Exception ex) {
	    			
	    		}
	    	}
	    	
	    	return null;
	    }
	    
	    @Override 
	    protected void onPostExecute(Void unused) {
	    	// Overlay is constructed
	    	mOverlay = new CameraOverlay(CameraActivity.this);
			// Sharing the preview's layout params makes the overlay cover the same area as the
			// preview.
			ViewGroup.LayoutParams params =  mCameraPreview.getLayoutParams();
			mOverlay.setLayoutParams(params);
			mLayoutView.addView(mOverlay);
			Bundle extras = getIntent().getExtras();
			if (extras!=null){
				// The overlay title comes from this intent extra when extras exist; a missing key
				// passes null to setTitle.
				String title = extras.getString("com.belmeza.CameraOverlayTitle");
				mOverlay.setTitle(title);
			}
			
			// Show focus rect at the preview center
			Point pointCenter = new Point(mCameraPreview.getWidth()/2, mCameraPreview.getHeight()/2);
			
			onShowFocusRect(pointCenter, false);
			 
			// The overlay was added last and sits above the flash button; bringing the button
			// forward keeps it tappable.
			mButtonFlash.bringToFront();
	    }
	}
	
	/**
	 * Returns from review to live capture. It disables both buttons and restarts the preview. Zoom
	 * view and toolbar fade out and are then hidden, and the focus marker is shown at the centre.
	 * The flash button and preview fade in over 600 ms, and the overlay over 800 ms.
	 */
	private View.OnClickListener mRejectListener = new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
	    	AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
			fadeOutAnimation.setDuration(400);
			
	    	fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			    public void onAnimationEnd(Animation animation) {
			    	mZoomView.setVisibility(View.INVISIBLE);
			    	mToolbarPreview.setVisibility(View.INVISIBLE);
			    	
					Point pointCenter = new Point(mCameraPreview.getWidth()/2, mCameraPreview.getHeight()/2);
					onShowFocusRect(pointCenter, false);
			    }

			    public void onAnimationRepeat(Animation animation) {
			    }

			    public void onAnimationStart(Animation animation) {
			    }
			});
	    	
	    	setImageButtonEnabled(mButtonReject, R.drawable.jc_delete, false);
	    	setImageButtonEnabled(mButtonAccept, R.drawable.jc_accept, false);
	    	
	    	mTextAccept.setVisibility(View.INVISIBLE);
	    	mTextReject.setVisibility(View.INVISIBLE);
	        
	    	mZoomView.startAnimation(fadeOutAnimation);
	    	mToolbarPreview.startAnimation(fadeOutAnimation);
	    	
	    	// Reset camera for picture
			mCameraPreview.onStartPreview(true);
			
			// Fade back in the panel background
			AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
			fadeInAnimation.setDuration(600);
			mButtonFlash.startAnimation(fadeInAnimation);
			
			mCameraPreview.startAnimation(fadeInAnimation);
			
			fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
			fadeInAnimation.setDuration(800);
			
			fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			    public void onAnimationEnd(Animation animation) {
			    }

			    public void onAnimationRepeat(Animation animation) {
			    }

			    // The overlay is made visible and touchable when its fade-in starts, so taps work
			    // during the animation.
			    public void onAnimationStart(Animation animation) {
			    	mOverlay.setVisibility(View.VISIBLE);
			    	mButtonFlash.setVisibility(View.VISIBLE);
			    	
			    	mOverlay.setEnableTouch();
			    }
			});
			mOverlay.startAnimation(fadeInAnimation);
	    }
	};
	
	/**
	 * Returns the accepted JPEG with result code 1 and closes the screen. It writes to the cache
	 * file when saveToDisk is set, otherwise it puts the bytes in the intent. If writing fails,
	 * the exception is only printed and the activity stays open.
	 */
	private View.OnClickListener mAcceptListener = new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
			try {
				Intent intentResult = new Intent("Results");
				String filepath = new File(getApplicationContext().getCacheDir(), "examplecamera.jpg").getPath();
				
				/*
				 * If there is enough free space the image is written to a file whose path is returned;
				 * otherwise the image bytes are put in the result intent.
				 */
				if (saveToDisk) {
					File file = new File(filepath);
					try (FileOutputStream fos = new FileOutputStream(file.getPath())) {
						fos.write(mBytesColor);
					}
					intentResult.putExtra("tempImage",filepath);
					
				}
				else {
					intentResult.putExtra("ImageColor", mBytesColor);
				}
				
				// mIsFront is only ever set to true, in onCreate.
				intentResult.putExtra("FrontImage", mIsFront);
				
				CameraActivity.this.setResult(1, intentResult);
				finish();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
	    }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Window features must be requested before setContentView adds content, so this call
			// comes first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			super.onCreate(savedInstanceState);

			setContentView(R.layout.jc_camera);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		    mIsFront = true;
		    
			// Initialize views
			mLayoutView = findViewById(R.id.layoutView);
			mToolbarPreview = findViewById(R.id.layoutToolbarPreview);
			mButtonFlash = findViewById(R.id.buttonFlash);
			mCameraPreview = findViewById(R.id.cameraPreview);
			mZoomView = findViewById(R.id.imageZoom);
			mSpinner = findViewById(R.id.progressBar);
			mButtonReject = findViewById(R.id.buttonReject);
			mButtonAccept = findViewById(R.id.buttonAccept);
			mTextAccept = findViewById(R.id.textAccept);
			mTextReject = findViewById(R.id.textReject);
			
			mTextAccept.setText("Accept");
			mTextReject.setText("Reject");
			
			// Set listeners
			mButtonFlash.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					setNextFlashMode();
				}
			});
			
			// Accept and reject start disabled
			setImageButtonEnabled(mButtonReject, R.drawable.jc_delete, false);
	    	setImageButtonEnabled(mButtonAccept, R.drawable.jc_accept, false);
			
			// Add focus rectangle
			mFocusRectView = new FocusRectView(CameraActivity.this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FocusRectView.VMB_FOCUS_RECT_WIDTH, FocusRectView.VMB_FOCUS_RECT_HEIGHT);
	        params.leftMargin = 0;
	        params.topMargin = 0;
	        mFocusRectView.setLayoutParams(params);
	        mFocusRectView.setVisibility(View.INVISIBLE);
	        mLayoutView.addView(mFocusRectView);
			
			mButtonReject.setOnClickListener(mRejectListener);
			mButtonAccept.setOnClickListener(mAcceptListener);
				
			// Build the overlay once the preview size is known
			new CreateOverlayTask().execute();
		}
		catch (Exception ex) {
			// Any setup failure is only shown as a short toast, and the activity stays open with
			// whatever views were set up.
			Toast toast = Toast.makeText(this, "Error Loading Camera Window: " + ex.getMessage(), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	protected void onStart() {
	    super.onStart();
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // If we're in paused state, restart the preview
	    if (mIsPaused) {
	    	// mIsPaused is false on the first resume, so the preview is restarted here only after
	    	// onPause has stopped it.
	    	mCameraPreview.onStartPreview(true);
	    }
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    
	    // Stop preview
	    mCameraPreview.onStopPreview();
	    
	    mIsPaused = true;
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}
	
	
	
}
