/*
 * Codes do not follow declaration order: API_ERROR has ordinal 6 but code 405, so look constants
 * up by code.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * The kinds of [VPError]; [code] is the number in the error code.
 */
enum class VPErrorType(val code: Int) {
    EMPTY_APP_ID(101),
    EMPTY_ENVIRONMENT(102),
    DEVICE_AUTHENTICATION_FAILED(103),
    DEVICE_ROOT_DETECTION(104),
    EMPTY_ENCRYPTED_PAYLOAD(201),
    GOOGLE_WALLET_CREATION_FAILED(308),
    API_ERROR(405),
    UNKNOWN_ERROR_OCCURRED(406)
}
