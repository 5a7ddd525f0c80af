package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.BillingAddress
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.CardNetwork

/**
 * The steps a headless provisioning screen hands on; each implementer takes the ones it serves.
 */
interface ProvisioningEvents {
    fun start() {}

    fun show() {}

    fun forward(data: ByteArray, address: BillingAddress, last4Digits: String, cardNetwork: CardNetwork) {}
}
