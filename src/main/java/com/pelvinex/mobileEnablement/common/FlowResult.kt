/*
 * A closed set of flow outcomes, plus a mapping from a network ApiError to one of them.
 */
package com.pelvinex.mobileEnablement.common

import com.pelvinex.network.http.ApiError

sealed class FlowResult {

    class Pending @JvmOverloads constructor(
        failureReason: String? = null,
    ) : FlowResult()

    class Cancelled @JvmOverloads constructor(
        failureReason: String? = null,
    ) : FlowResult()

    class Failed @JvmOverloads constructor(
        failureReason: String? = null,
    ) : FlowResult()

    companion object {

        fun toResult(error: ApiError): FlowResult {
            // UnknownError gives Pending and EmptyError gives Cancelled, while HttpError and any
            // other ApiError subtype give Failed; each is created with no reason.
            return when (error) {
                is ApiError.UnknownError -> Pending()
                is ApiError.EmptyError -> Cancelled()
                is ApiError.HttpError -> Failed()
                else -> Failed()
            }
        }
    }
}
