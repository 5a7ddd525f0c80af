package com.pelvinex.network.http

/**
 * Outcome of a call: a decoded body with its status and headers, a bare HTTP failure, or an
 * ApiError.
 */
sealed class ApiResult<out T> {
    class Success<out T>(val statusCode: Int, val headers: HeaderMap, val body: T) :
        ApiResult<T>()

    class HttpFailure<out T>(val statusCode: Int, val headers: HeaderMap) : ApiResult<T>()
    class ErrorResult<out T>(val error: ApiError) : ApiResult<T>()
}
