/*
 * Keys for RequestFactory.createRequest. Callers cast the result to the matching request class.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network

/** The requests [RequestFactory] makes. */
enum class ProvisioningType {
    ANDROID_CONFIRM_PROVISIONING,
    AUTHORIZATION,
    CHECK_ELIGIBILITY,
    GOOGLE_ENCRYPT_PAYLOAD,
    SAMSUNG_ENCRYPT_PAYLOAD,
    VALIDATE_PAYLOAD
}
