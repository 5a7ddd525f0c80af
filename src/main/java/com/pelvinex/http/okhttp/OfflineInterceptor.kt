/*
 * Answers each request locally instead of sending it on. The interceptor copies the request's URL,
 * method, headers and body into an OfflineRequest and asks the OfflineHandler for a reply. It
 * builds an OkHttp Response from that reply without calling chain.proceed.
 */
package com.pelvinex.http.okhttp

import com.pelvinex.network.http.HeaderMap
import com.pelvinex.network.http.OfflineHandler
import com.pelvinex.offline.model.OfflineRequest
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

class OfflineInterceptor(private val handler: OfflineHandler) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url().toString()
        val method = request.method()
        val headers = OkHttpClientFactory.toHeaderMap(request.headers())
        val body = OkHttpClientFactory.readRequestBody(request)
        val offlineRequest = OfflineRequest(url, method, headers, body)
        val offlineResponse = handler.respond(offlineRequest)

        // Null content gives an empty body with no media type, and null headers become an empty
        // HeaderMap. The handler's code is used as is, so a non-2xx code reaches toResult as an
        // error response.
        return Response.Builder()
                .body(ResponseBody.create(offlineResponse.content?.let { MediaType.parse(it.type) }, offlineResponse.content?.body ?: ""))
                .request(request)
                .protocol(Protocol.HTTP_2)
                .headers(OkHttpClientFactory.toHeaders(offlineResponse.headers ?: HeaderMap.create()))
                .message("")
                .code(offlineResponse.code)
                .build()
    }

}
