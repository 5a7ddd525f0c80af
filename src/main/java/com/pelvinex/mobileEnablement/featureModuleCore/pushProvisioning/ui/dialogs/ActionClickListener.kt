package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.dialogs

import android.content.DialogInterface

/**
 * [ActionClickListener] dismisses the dialog and passes the accept to the activity's view model
 *
 * @property activity of [ProvisioningActivity] To perform action on accept request
 */
internal class ActionClickListener(private val activity: ProvisioningActivity) :
    DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        activity.viewModel.startProvisioning()
    }
}
