package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow

// Callback interface for observing response
interface ProvisionResponseCallback {
    fun onResponse(response: TokenStatus2)
}
