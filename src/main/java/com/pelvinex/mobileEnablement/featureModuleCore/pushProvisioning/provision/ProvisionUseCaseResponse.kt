/*
 * Carries a found wallet id in Success.data, or the single Failure object when there is none.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.provision

/**
 * The active wallet id, or its absence, as the wallet answers it.
 */
sealed class ProvisionUseCaseResponse {
    class Success(val data: String) : ProvisionUseCaseResponse()

    object Failure : ProvisionUseCaseResponse()
}
