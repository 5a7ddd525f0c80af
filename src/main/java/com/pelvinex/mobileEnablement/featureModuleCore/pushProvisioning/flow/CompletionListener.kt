package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow

// Completion listener for data changes
interface CompletionListener {
    fun onComplete()
}
