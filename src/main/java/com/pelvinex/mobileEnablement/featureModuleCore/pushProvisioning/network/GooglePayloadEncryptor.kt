/*
 * Sends a ProvisionRequest through the shared BaseProvisioningRequest post and reads the answer as
 * a ProvisionResponse holding the Base64 opaque card and the billing address.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.data.model.ProvisionResponse
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.ProvisionRequest
import com.pelvinex.mobileEnablement.id.RegistrationConfig
import com.pelvinex.network.http.ApiResult
import com.pelvinex.network.http.HttpConfiguration

/**
 * Asks the server for the card's opaque payment card for Google Pay, posting the request to the
 * configured base URL with the request headers.
 */
internal class GooglePayloadEncryptor(registrationConfig: RegistrationConfig, httpConfiguration: HttpConfiguration) :
    BaseProvisioningRequest(registrationConfig, httpConfiguration) {

    /**
     * EncryptResponseTypeToken supplies the runtime Type that post parses the body into.
     */
    suspend fun provision(request: ProvisionRequest): ApiResult<ProvisionResponse> =
        post(request, EncryptResponseTypeToken().type)
}
