package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.provision.ProvisionUseCaseResponse

// Callback interface for observing response: the active wallet's status, or the active wallet id
// it carries for callers that take that form.
interface ProvisionResponseCallback {
    fun onResponse(response: ActiveWalletStatus) {
        onResponse(if (response is ActiveWalletStatus.ActiveStatus) ProvisionUseCaseResponse.Success(response.walletId)
            else ProvisionUseCaseResponse.Failure)
    }

    fun onResponse(response: ProvisionUseCaseResponse) {}
}
