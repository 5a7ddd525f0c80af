/*
 * Listener for provisioning outcomes: either a FlowResult, or an error signal with no details.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.support

import com.pelvinex.mobileEnablement.common.FlowResult

interface ProvisionCallback {

    fun onProvisionResult(result: FlowResult)

    fun onProvisionError()

}
