/*
 * Declares the provisioning server calls as thin subclasses of BaseProvisioningRequest. Each
 * subclass posts one request body and parses the answer into the type its token names. Callers get
 * them from RequestFactory.createRequest after RequestFactory.init, then cast them to the class
 * they expect. The eligibility and Samsung Pay classes add no call of their own.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.data.model.AuthorizationPayload
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.data.model.ValidatePayloadResponse
import com.pelvinex.mobileEnablement.id.RegistrationConfig
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.network.http.ApiResult
import com.pelvinex.network.http.HttpConfiguration

/** The device authorization request: posts the init request to the configured base URL. */
internal class AuthorizationRequest(registrationConfig: RegistrationConfig, httpConfiguration: HttpConfiguration) :
    BaseProvisioningRequest(registrationConfig, httpConfiguration) {

    /**
     * Posts the VPInitRequest itself. PushProvisioningInterfaceImpl.initialize treats any Success
     * as an authorized device.
     */
    suspend fun submit(request: VPInitRequest): ApiResult<AuthorizationPayload> =
        post(request, AuthorizationTypeToken().type)
}

/** The card eligibility request. */
internal class CheckEligibilityRequest(registrationConfig: RegistrationConfig, httpConfiguration: HttpConfiguration) :
    BaseProvisioningRequest(registrationConfig, httpConfiguration)

/** The payload validation request: the server reads the card out of its encrypted payload. */
internal class ValidatePayloadRequest(registrationConfig: RegistrationConfig, httpConfiguration: HttpConfiguration) :
    BaseProvisioningRequest(registrationConfig, httpConfiguration) {

    /**
     * The answer's last four digits and card network become the CardData that the later
     * provisioning steps use.
     */
    suspend fun submit(request: VPSupportedWalletRequest): ApiResult<ValidatePayloadResponse> =
        post(request, ValidatePayloadTypeToken().type)
}

/** The Samsung Pay payload request. */
internal class SamsungPayloadEncryptor(registrationConfig: RegistrationConfig, httpConfiguration: HttpConfiguration) :
    BaseProvisioningRequest(registrationConfig, httpConfiguration)
