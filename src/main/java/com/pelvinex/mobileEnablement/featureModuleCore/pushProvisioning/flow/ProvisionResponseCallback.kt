package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.provision.ProvisionUseCaseResponse

// Callback interface for observing response: the wallet's token status, or the active wallet id
// it carries for callers that take that form.
interface ProvisionResponseCallback {
    fun onResponse(response: TokenStatus2) {
        onResponse(if (response is TokenStatus2.ActiveStatus) ProvisionUseCaseResponse.Success(response.walletId)
            else ProvisionUseCaseResponse.Failure)
    }

    fun onResponse(response: ProvisionUseCaseResponse) {}
}
