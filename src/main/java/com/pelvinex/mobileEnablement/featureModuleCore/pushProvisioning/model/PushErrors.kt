/*
 * Turns error types into VPErrors whose codes read VPERROR_ANDROID_ followed by the type's code.
 * For a server error, only an HttpError's message becomes the description; any other ApiError
 * gives its class's simple name.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.network.http.ApiError

/**
 * Builds the [VPError]s the SDK reports.
 */
object PushErrors {

    /**
     * The description is the enum constant's name, so a plain error carries no server text.
     */
    fun createError(type: VPErrorType): VPError =
        VPError("VPERROR_ANDROID_${type.code}", errorDescription = type.name)

    /** An error of [type] that the server's [error] caused; its message, if any, describes it. */
    fun createApiError(type: VPErrorType, error: ApiError): VPError =
        VPError("VPERROR_ANDROID_${type.code}",
            errorDescription = (error as? ApiError.HttpError)?.message ?: error.javaClass.simpleName)
}
