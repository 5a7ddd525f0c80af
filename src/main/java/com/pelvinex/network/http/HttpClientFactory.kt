package com.pelvinex.network.http

import com.pelvinex.http.okhttp.HttpRequestExecutor
import com.pelvinex.network.http.okhttp.clients.OkHttpClients

object HttpClientFactory {
    /**
     * Factory method to create a HttpService.
     * Decides which OkHttpClient to construct based on configuration.
     */
    fun createClient(config: HttpConfiguration): HttpService {
        val modifiedClient = when {
            config.offlineInterceptor != null -> {
                OkHttpClients.offline(config)
            }

            config.respectSslWarning -> {
                OkHttpClients.respectSsl(config)
            }

            else -> OkHttpClients.plain(config)
        }

        return HttpRequestExecutor(
            modifiedClient,
            config.responseInterceptor,
            config.customErrorTransformer
        )
    }
}
