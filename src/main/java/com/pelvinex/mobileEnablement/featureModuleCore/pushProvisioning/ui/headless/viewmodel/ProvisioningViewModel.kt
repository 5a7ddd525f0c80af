/*
 * Loading does no work of its own: it only forwards to the spinner callbacks given at
 * construction, so every effect of load comes from that object.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.viewmodel

import android.app.Application
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.constants.CardProvisionRepository
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.spinner.SpinnerCallbacks

/**
 * The headless Samsung Pay step: loading hands the wallet's setup to [spinnerCallbacks].
 */
internal class ProvisioningViewModel(
    application: Application,
    repository: CardProvisionRepository,
    private val spinnerCallbacks: SpinnerCallbacks?
) : BaseViewModel(application) {

    override fun load() {
        // With null callbacks, load does nothing.
        spinnerCallbacks?.start()
    }
}
