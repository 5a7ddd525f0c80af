package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.dialogs

import android.widget.TextView
import com.pelvinex.pushprovisioning.sdk.R

/**
 * [ShowDialogRunnable] shows the activity's progress dialog again with the given text
 *
 * @property activity Calling Activity
 */
internal class ShowDialogRunnable(
    private val activity: ProvisioningActivity,
    private val text: String
) : Runnable {
    override fun run() {
        val progressDialog = activity.progressDialog
        progressDialog.dismiss()
        if (progressDialog.isShowing()) {
            return
        }
        progressDialog.findViewById<TextView>(R.id.dialogText)!!.text = text
        progressDialog.show()
    }
}
