package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network

import com.pelvinex.mobileEnablement.id.RegistrationConfig
import com.pelvinex.network.http.HttpConfiguration

/** The device authorization request. */
internal class AuthorizationRequest(registrationConfig: RegistrationConfig, httpConfiguration: HttpConfiguration) :
    BaseProvisioningRequest(registrationConfig, httpConfiguration)

/** The card eligibility request. */
internal class CheckEligibilityRequest(registrationConfig: RegistrationConfig, httpConfiguration: HttpConfiguration) :
    BaseProvisioningRequest(registrationConfig, httpConfiguration)

/** The payload validation request. */
internal class ValidatePayloadRequest(registrationConfig: RegistrationConfig, httpConfiguration: HttpConfiguration) :
    BaseProvisioningRequest(registrationConfig, httpConfiguration)

/** The Samsung Pay payload request. */
internal class ProvisionConfig(registrationConfig: RegistrationConfig, httpConfiguration: HttpConfiguration) :
    BaseProvisioningRequest(registrationConfig, httpConfiguration)
