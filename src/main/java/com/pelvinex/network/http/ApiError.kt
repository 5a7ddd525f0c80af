/*
 * Kinds of request failure; only HttpError and ParseError carry data, while the other three hold
 * none.
 */
package com.pelvinex.network.http

sealed class ApiError {
    class HttpError(val statusCode: Int, headers: HeaderMap, val message: String?) : ApiError()
    class UnknownError : ApiError()
    class EmptyError : ApiError()
    class ParseError(statusCode: Int, headers: HeaderMap, val errorObject: Any) : ApiError()
    class UnexpectedError : ApiError()
}
