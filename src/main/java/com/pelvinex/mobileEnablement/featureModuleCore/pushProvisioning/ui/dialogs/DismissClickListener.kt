package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.dialogs

import android.content.DialogInterface

/**
 * [DismissClickListener] dismisses the dialog it is attached to.
 */
internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }
}
