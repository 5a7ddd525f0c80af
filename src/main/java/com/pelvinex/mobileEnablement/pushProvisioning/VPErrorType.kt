package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * The kinds of [VPError]; [code] is the number in the error code.
 */
enum class VPErrorType(val code: Int) {
    GOOGLE_WALLET_CREATION_FAILED(308),
    API_ERROR(405),
    UNKNOWN_ERROR_OCCURRED(406)
}
