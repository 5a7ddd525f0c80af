/*
 * Builds the HttpService from a configuration. It picks one of three OkHttp client setups, then
 * wraps the client in HttpRequestExecutor together with the response interceptor and the error
 * transformer.
 */
package com.pelvinex.network.http

import com.pelvinex.http.okhttp.HttpRequestExecutor
import com.pelvinex.http.okhttp.OkHttpClientFactory

object HttpClientFactory {
    /**
     * Factory method to create a HttpService.
     * Decides which OkHttpClient to construct based on configuration.
     */
    fun createClient(config: HttpConfiguration): HttpService {
        // Order matters here: an offline interceptor wins even when respectSslWarning is true, so
        // the TLS client is built only when no offline interceptor is set.
        val okHttpClient = when {
            config.offlineInterceptor != null -> {
                OkHttpClientFactory.createOfflineClient(config)
            }

            config.respectSslWarning -> {
                OkHttpClientFactory.createTlsClient(config)
            }

            else -> OkHttpClientFactory.createClient(config)
        }

        return HttpRequestExecutor(
            okHttpClient,
            config.responseInterceptor,
            config.customErrorTransformer
        )
    }
}
