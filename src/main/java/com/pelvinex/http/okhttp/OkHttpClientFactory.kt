/*
 * Builds OkHttp clients from an HttpConfiguration and converts headers and request bodies between
 * OkHttp and SDK types. Every create method starts from a builder and hands it to a configure
 * method, which adds steps to that same builder object and then builds it. Online clients get
 * timeouts, logging and, when isSSL is set, the TLS 1.2 spec. Offline clients get only logging and
 * the offline interceptor.
 */
package com.pelvinex.http.okhttp

import com.pelvinex.network.http.HeaderMap
import com.pelvinex.network.http.HttpConfiguration
import com.pelvinex.network.http.HttpLogger
import com.pelvinex.network.http.OfflineHandler
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import java.io.IOException
import java.util.concurrent.TimeUnit

public object OkHttpClientFactory {
    /**
     * Creates an OkHttp client that validates server certificates and host names with the platform defaults.
     */
    public fun createTlsClient(config: HttpConfiguration): OkHttpClient {
        // Starts from a builder that already has a socket factory using the platform trust store,
        // so the later steps only add timeouts, logging and cipher suites on top of it.
        val builder = TlsSettings.createDefaultTrustBuilder()
        return configureClient(config, builder)
    }

    /**
     * Creates an OkHttp client configured with the shared SDK timeouts and logging behavior.
     */
    public fun createClient(config: HttpConfiguration): OkHttpClient {
        val builder = OkHttpClient.Builder()
        return configureClient(config, builder)
    }

    /**
     * Creates an offline-mode OkHttp client backed by the configured handler.
     */
    public fun createOfflineClient(config: HttpConfiguration): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // The offline path applies no timeouts and no cipher suites, so those config fields have
        // no effect on this client.
        return configureOfflineClient(config, builder)
    }

    /**
     * Applies timeouts, logging and cipher suites from [config] to [httpClientBuilder] and builds the client.
     */
    public fun configureClient(
        config: HttpConfiguration,
        httpClientBuilder: OkHttpClient.Builder,
    ): OkHttpClient {
        // The second values are Ints widened to Long, so a connectTimeoutInSec of 30 becomes a 30
        // second connect timeout. OkHttp treats 0 as no timeout.
        httpClientBuilder
            .connectTimeout(config.connectTimeoutInSec.toLong(), TimeUnit.SECONDS)
            .readTimeout(config.readTimeoutInSec.toLong(), TimeUnit.SECONDS)
            .writeTimeout(config.writeTimeoutInSec.toLong(), TimeUnit.SECONDS)

        // applyLogging returns the builder it was given, so loggingBuilder and httpClientBuilder
        // are the same object and the cipher suites land on the builder that is built below.
        val loggingBuilder = applyLogging(httpClientBuilder, config.enableHttpLogging)
        applyCipherSuites(loggingBuilder, config.isSSL)

        return httpClientBuilder.build()
    }

    /**
     * Applies logging and the offline interceptor from [config] to [httpClientBuilder] and builds the client.
     */
    public fun configureOfflineClient(
        config: HttpConfiguration,
        httpClientBuilder: OkHttpClient.Builder,
    ): OkHttpClient {
        val loggingBuilder = applyLogging(httpClientBuilder, config.enableHttpLogging)
        applyOfflineInterceptor(loggingBuilder, config.offlineInterceptor)
        return httpClientBuilder.build()
    }

    /**
     * Adds an offline interceptor to [builder] when a handler is configured.
     */
    public fun applyOfflineInterceptor(
        builder: OkHttpClient.Builder,
        handler: OfflineHandler?,
    ): OkHttpClient.Builder {
        if (handler == null) {
            return builder
        }
        // This is an application interceptor, so it runs before the logging network interceptor.
        // If it answers without calling proceed, no network call is made and the logger never sees
        // the exchange.
        builder.addInterceptor(OfflineInterceptor(handler))
        return builder
    }

    /**
     * Restricts [builder] to the TLS 1.2 connection spec when [enabled].
     */
    public fun applyCipherSuites(
        builder: OkHttpClient.Builder,
        enabled: Boolean,
    ): OkHttpClient.Builder {
        if (!enabled) {
            return builder
        }
        // This replaces OkHttp's default connection specs, so the client will only negotiate TLS
        // 1.2 with the listed suites, and it cannot make cleartext connections.
        builder.connectionSpecs(
            listOf(
                TlsSettings.getTls12Spec(),
            ),
        )
        return builder
    }

    /**
     * Enables or disables SDK HTTP logging on [builder].
     */
    public fun applyLogging(
        builder: OkHttpClient.Builder,
        enabled: Boolean,
    ): OkHttpClient.Builder {
        val logging = HttpLoggingInterceptor()
        if (enabled) {
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS)
            logging.setLevel(HttpLoggingInterceptor.Level.BODY)
        } else {
            logging.setLevel(HttpLoggingInterceptor.Level.NONE)
            HttpLogger.setEnabled(false)
        }

        // Added as a network interceptor, so it logs what actually goes over the wire, redirects
        // and retries included. The interceptor is added even when disabled, at level NONE.
        builder.addNetworkInterceptor(logging)
        return builder
    }

    public fun toHeaderMap(headers: okhttp3.Headers): HeaderMap {
        val builder = HeaderMap.HeaderSetBuilder()
        // Each value is added on its own, so repeated headers survive. For example, two Set-Cookie
        // values give two add calls. OkHttp's toMultimap returns names in lower case.
        headers.toMultimap().forEach { (name, values) ->
            values.forEach { value ->
                builder.add(name, value)
            }
        }
        return builder.build()
    }

    public fun toHeaders(headers: HeaderMap): okhttp3.Headers {
        val builder = Headers.Builder()
        // Headers.Builder.add checks names and values and throws IllegalArgumentException when one
        // holds characters not allowed in a header.
        headers.toMultimap().forEach { (name, values) ->
            values.forEach { value ->
                builder.add(name, value)
            }
        }
        return builder.build()
    }

    @Throws(IOException::class)
    public fun readRequestBody(request: Request): String {
        val copy = request.newBuilder().build()
        val buffer = Buffer()
        // A request with no body leaves the buffer empty, so the result is an empty string.
        // writeTo may throw IOException, which is why the method declares it.
        copy.body()?.writeTo(buffer)
        return buffer.readUtf8()
    }
}
