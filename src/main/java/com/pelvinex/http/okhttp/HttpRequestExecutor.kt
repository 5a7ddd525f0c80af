/*
 * Sends HTTP requests through an OkHttp client and turns each outcome into an ApiResult. request2
 * passes into request with POST, which builds the Request and adds the body's media type as
 * Content-Type. await then suspends until the enqueued call's callback resumes the continuation.
 * Network failures are sorted by exception type in onFailure. Answered responses go to toResult,
 * which parses successful bodies with Gson and hands error text to the optional errorProcessor.
 */
package com.pelvinex.http.okhttp

import com.google.gson.Gson
import com.pelvinex.network.http.ApiError
import com.pelvinex.network.http.ApiResult
import com.pelvinex.network.http.Content
import com.pelvinex.network.http.Endpoint
import com.pelvinex.network.http.HeaderMap
import com.pelvinex.network.http.HttpLogger
import com.pelvinex.network.http.HttpService
import com.pelvinex.network.http.OfflineHandler
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * errorProcessor receives the endpoint, the method name and the error text of a non-2xx response;
 * any non-null value it returns is wrapped as a ParseError.
 */
class HttpRequestExecutor(
        private val httpClient: OkHttpClient,
        private val responseInterceptor: OfflineHandler?,
        private val errorProcessor: ((endpoint: Endpoint, method: String, error: String) -> Any?)?
) : HttpService {

    enum class HttpMethod {
        GET,
        POST,
        DELETE,
        PUT,
        PATCH
    }

    /**
     * Delegates with HttpMethod.POST, so every call through this entry point sends its body as a
     * POST payload.
     */
    override suspend fun <T : Any> request2(
            url: Endpoint,
            headers: HeaderMap,
            body: Content,
            type: Type
    ): ApiResult<T> = request<T>(HttpMethod.POST, url, headers, body, type)

    /**
     * Suspending function that creates and fires a new OkHttpRequest using the [url] and [body]
     * and awaits its response.
     *
     * @param url The http request url
     * @param body the request body
     * @return the response as an [ApiResult]
     */
    private suspend fun <T : Any> request(
            method: HttpMethod,
            url: Endpoint,
            headers: HeaderMap,
            body: Content,
            type: Type
    ): ApiResult<T> {

        val requestBuilder = Request.Builder().url(url.url)
        // MediaType.parse yields null for a type string it cannot read, and the body is then
        // created without a content type.
        val mediaType = MediaType.parse(body.type)
        val requestBody = RequestBody.create(mediaType, body.body)
        requestBuilder.applyMethod(method, requestBody)
        // Headers.Builder.add appends rather than replaces, so a Content-Type already in the
        // caller's HeaderMap is sent alongside this one.
        val request = requestBuilder
                .headers(OkHttpClientFactory.toHeaders(headers).newBuilder().add("Content-Type", body.type).build())
                .build()
        val call = httpClient.newCall(request)

        return call.await<T>(type)
    }

    /**
     * Maps the enum onto the builder's verb methods, each given the same RequestBody; any other
     * value, which leaves GET, throws a plain Exception.
     */
    private fun Request.Builder.applyMethod(method: HttpMethod, body: RequestBody) {
        when (method) {
            HttpMethod.POST -> post(body)
            HttpMethod.PUT -> put(body)
            HttpMethod.DELETE -> delete(body)
            HttpMethod.PATCH -> patch(body)
            else ->
                throw Exception("unsupported method type")
        }
    }

    private suspend fun <T : Any> Call.await(type: Type): ApiResult<T> {

        // The coroutine stays suspended until onResponse or onFailure in callbackFor resumes it
        // from OkHttp's callback thread.
        return suspendCancellableCoroutine { continuation ->

            enqueue(callbackFor<T>(continuation, type))

            // Cancelling the coroutine cancels the OkHttp call; OkHttp then reports an IOException
            // to onFailure, which returns early because the continuation is already cancelled.
            continuation.invokeOnCancellation {
                try {
                    cancel()
                } catch (ex: Throwable) {
                    // Ignore cancel exception
                }
            }
        }
    }

    private fun <T : Any> callbackFor(continuation: CancellableContinuation<ApiResult<T>>, type: Type): Callback {
        return object : Callback {
            override fun onResponse(call: Call, response: Response) {

                // Conversion, including reading the body and Gson parsing, runs on OkHttp's
                // callback thread before the coroutine resumes.
                val result = toResult<T>(response, type)
                continuation.resume(result)
            }

            override fun onFailure(call: Call, e: IOException) {
                if (continuation.isCancelled)
                    return

                // Timeouts become EmptyError and unresolvable hosts become UnknownError; any other
                // IOException is logged with its stack trace and becomes UnexpectedError.
                if (e is SocketTimeoutException) {
                    continuation.resume(ApiResult.ErrorResult(ApiError.EmptyError()))
                    return
                }

                if (e is UnknownHostException) {
                    continuation.resume(ApiResult.ErrorResult(ApiError.UnknownError()))
                    return
                }

                logError(e)
                continuation.resume(ApiResult.ErrorResult(ApiError.UnexpectedError()))
            }
        }
    }

    /**
     * Converts the [response] into an [ApiResult]: successful bodies are parsed with Gson,
     * failed responses are passed through [errorProcessor] when one is set.
     */
    private fun <T : Any> toResult(response: Response, type: Type): ApiResult<T> {

        return try {
            val responseBody = response.body()
            if (response.isSuccessful) {
                // A 2xx with an empty body, or a 204, gives HttpFailure with the code and headers,
                // because there is nothing for Gson to parse.
                if (responseBody != null && response.code() != 204) {
                    // string() reads the whole body into memory, and closing it afterwards
                    // releases the underlying connection.
                    val responseBodyString = responseBody.string()
                            .also {
                                responseBody.close()
                            }

                    val value = Gson().fromJson<T>(responseBodyString, type)
                    // Gson returns null for an empty string, so a 200 whose body is "" skips
                    // Success and falls through to HttpFailure(200, headers).
                    if (responseBodyString.isNotEmpty())
                        return ApiResult.Success(response.code(), OkHttpClientFactory.toHeaderMap(response.headers()), value)
                }
                return ApiResult.HttpFailure(response.code(), OkHttpClientFactory.toHeaderMap(response.headers()))
            }

            // For a non-2xx response the error body is read as text, or stays null when there is
            // none, and the body is then closed.
            val content = responseBody?.string()
            responseBody?.close()

            if (responseInterceptor != null) {
                val url = response.request().url().toString()
                val status = response.isSuccessful
                val code = response.code()
                val headers = OkHttpClientFactory.toHeaderMap(response.headers())
            }

            // Fall back to the HTTP status message when the error body is empty
            val errorMessage = if (content.isNullOrEmpty()) response.message() else content

            // A non-null result from errorProcessor becomes a ParseError. A null result, or no
            // processor at all, gives an HttpError carrying the raw message.
            val processedError = errorProcessor?.invoke(
                    Endpoint(response.request().url().toString()),
                    response.request().method(),
                    errorMessage
            )

            // For example, a 500 with an empty body and a processor that returns null gives
            // ErrorResult(HttpError(500, headers, status message)).
            if (processedError != null) {
                ApiResult.ErrorResult(ApiError.ParseError(response.code(), OkHttpClientFactory.toHeaderMap(response.headers()), processedError))
            } else {
                ApiResult.ErrorResult(ApiError.HttpError(response.code(), OkHttpClientFactory.toHeaderMap(response.headers()), errorMessage))
            }

        } catch (ex: SocketTimeoutException) {
            ApiResult.ErrorResult(ApiError.EmptyError())
        } catch (exception: UnknownHostException) {
            ApiResult.ErrorResult(ApiError.UnknownError())
        } catch (ex: Exception) {
            logError(ex)
            ApiResult.ErrorResult(ApiError.UnexpectedError())
        }
    }

    /**
     * Captures the exception's full stack trace through a StringWriter and writes it to HttpLogger
     * as a single entry.
     */
    fun logError(e: Exception) {
        val writer = StringWriter()
        e.printStackTrace(PrintWriter(writer))
        HttpLogger.log(writer.toString())
    }
}
