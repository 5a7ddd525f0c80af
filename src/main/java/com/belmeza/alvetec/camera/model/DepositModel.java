/*
 * Keeps one process-wide deposit state object, reached through sharedInstance, whose public fields
 * the preview, overlay and processing read and write directly with no locking. It also offers a
 * small code-to-help lookup for processing errors. Nothing here resets the fields, so values stay
 * until a caller overwrites them.
 */
package com.belmeza.alvetec.camera.model;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvetec.imageproc.ImageProcessing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State of a check deposit, shared by the deposit camera's activity, preview and overlay, and
 * kept from the front's capture to the back's.
 */
public class DepositModel
{
    /**
     * Created on the first call to sharedInstance and kept for the life of the process.
     */
    private static DepositModel sInstance;

    /** The preview view's size, set by CameraPreview once the preview runs; the overlay waits for it. */
    public volatile Rect sizePreview;

    /** Where the check goes in the preview and in the photo, as fractions of their width and height. */
    public RectF rectViewportPreview;
    public RectF rectViewportPhoto;

    /** The JPEG the camera took and its size in pixels. */
    public byte[] rawImage;
    public Rect sizeRawImage;

    /** The front's rectangle in its photo; when set, the back is cropped to it. */
    public Rect rectFront;

    /** Whether processing rescaled the front. */
    public boolean isSmartScaled;

    public boolean testMode;
    public boolean debugMode;

    /** The vision service that tests the back's endorsement; without a key the test is skipped. */
    public String visionApiUrl;
    public String visionApiKey;

    /** The endorsement texts the test looks for, and the share of the endorsement area that must carry ink. */
    public List<String> endorsements = new ArrayList<String>();
    /**
     * 0.01 is 1%, for example 100 pixels of a 10,000-pixel endorsement area.
     */
    public float endorsementThreshold = 0.01f;

    /** The back's endorsement result; a front capture leaves it untested. */
    public ImageProcessing.IURearEndorsement iuRearEndorsement = ImageProcessing.IURearEndorsement.VIP_ENDORSEMENT_NOT_TESTED;

    /** Help lines for the processing errors of each side. */
    public HelpDictionary dictMasterFrontImage = new HelpDictionary(
            "NoDocument", "The front of the check was not found: lay it on a dark surface inside the frame.",
            "UpsideDown", "The front of the check is upside down.");
    public HelpDictionary dictMasterBackImage = new HelpDictionary(
            "NoDocument", "The back of the check was not found: lay it on a dark surface inside the frame.",
            "UpsideDown", "The back of the check is upside down.");

    /**
     * Synchronized, so two threads making the first call at once still get the same instance.
     */
    public static synchronized DepositModel sharedInstance()
    {
        if(sInstance == null)
            sInstance = new DepositModel();
        return sInstance;
    }

    /**
     * Help text by error code; a code without an entry is its own help.
     */
    public static class HelpDictionary
    {
        private final Map<String,String> mHelp = new HashMap<String,String>();

        public HelpDictionary(String... codesAndHelp)
        {
            // Arguments are read as code, help pairs. An odd trailing code has no partner and is
            // dropped: ("A", "a", "B") stores only A. A repeated code keeps its last help.
            for(int i = 0; i + 1 < codesAndHelp.length; i += 2)
                mHelp.put(codesAndHelp[i],codesAndHelp[i + 1]);
        }

        public String getHelp(String code)
        {
            String help = mHelp.get(code);
            // On the front dictionary, "UpsideDown" gives its sentence and an unknown "Blurry"
            // comes back as "Blurry", so a non-null code always yields text.
            return help != null ? help : code;
        }
    }
}
