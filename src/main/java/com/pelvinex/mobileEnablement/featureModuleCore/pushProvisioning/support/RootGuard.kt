package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.support

import android.content.Context
import com.guardsquare.dexguard.runtime.detection.RootDetector

/**
 * Root detection utility.
 */
object RootGuard {

    /**
     * Returns true when the root detector reports anything other than the expected value 999.
     */
    fun isDeviceRooted(context: Context): Boolean {
        // The argument and the comparison both use 999; keep them in step.
        val detectionResultCode = RootDetector.isDeviceRooted(context, 999)

        return detectionResultCode != 999
    }

}
