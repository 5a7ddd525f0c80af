/*
 * A sealed result type, so a when over it is exhaustive without an else branch; Finished is one
 * shared object that carries nothing.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.switchmap

import com.pelvinex.mobileEnablement.pushProvisioning.VPError

/** How the provisioning screen ends: the card went to the wallet, or [Completed] with an error. */
sealed class ProvisioningResult {
    object Finished : ProvisioningResult()

    class Completed(val data: VPError) : ProvisioningResult()
}
