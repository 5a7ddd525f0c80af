/*
 * Builds a Dialog that shows the vp_progress_dialog layout on a transparent window background,
 * with cancellation chosen by the caller. The dialog is returned unshown, so the caller must show
 * it and later dismiss it.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import com.pelvinex.pushprovisioning.sdk.R

class ProgressDialogHelper {
    companion object {
        fun createProgressDialog(context: Context, cancelable: Boolean): Dialog {
            val dialog = Dialog(context)
            dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.vp_progress_dialog, null))
            dialog.setCancelable(cancelable)
            // A transparent window background keeps the default dialog frame from showing around
            // the layout.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return dialog
        }
    }
}
