package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow

// Listener interface for token info
interface ProvisionInfoListener {
    fun onProvisionInfo(info: ProvisionInfo)
}
