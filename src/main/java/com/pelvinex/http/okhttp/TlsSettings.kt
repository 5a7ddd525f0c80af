/*
 * Holds the TLS setup used by OkHttpClientFactory. This covers a builder whose SSL socket factory
 * trusts the platform's default certificate store, and fixed connection specs that pin a single
 * TLS version to a set cipher suite list. The specs are built once when the object is first used
 * and shared by every client that asks for them.
 */
package com.pelvinex.http.okhttp

import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

internal object TlsSettings {
    private fun defaultTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // Passing a null KeyStore makes the factory load the platform's default trusted
        // certificates.
        factory.init(null as KeyStore?)
        // first() throws NoSuchElementException if the platform offers no X509 trust manager.
        // createDefaultTrustBuilder wraps that failure.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    /**
     * Starts from MODERN_TLS but replaces both its versions and its suites. A server that supports
     * none of these suites over TLS 1.2 will fail the handshake.
     */
    private val tls12Spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
        .tlsVersions(TlsVersion.TLS_1_2)
        .cipherSuites(
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
            CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
            CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
            CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
        )
        .build()

    /**
     * Uses the same suite list as tls12Spec and differs only in the TLS version it allows.
     */
    private val tls10Spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
        .tlsVersions(TlsVersion.TLS_1_0)
        .cipherSuites(
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
            CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
            CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
            CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
        )
        .build()

    /**
     * Uses the same suite list as the other two specs, restricted to TLS 1.1.
     */
    private val tls11Spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
        .tlsVersions(TlsVersion.TLS_1_1)
        .cipherSuites(
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
            CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
            CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
            CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
        )
        .build()

    /**
     * Builds an OkHttp builder that validates server certificates and host names with the platform defaults.
     */
    fun createDefaultTrustBuilder(): OkHttpClient.Builder {
        try {
            val trustManagers = arrayOf<X509TrustManager>(defaultTrustManager())
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, trustManagers, SecureRandom())

            val sslSocketFactory = sslContext.socketFactory
            val builder = OkHttpClient.Builder()
            // Giving OkHttp the trust manager as well as the factory lets it check certificate
            // chains against the same store the sockets use. No hostname verifier is set here, so
            // the builder's default host name check still applies.
            builder.sslSocketFactory(sslSocketFactory, trustManagers[0])
            return builder
        } catch (e: Exception) {
            // Any setup failure, such as a missing algorithm, an init error or no X509 manager,
            // reaches createTlsClient callers as an unchecked RuntimeException with the original
            // exception as its cause.
            throw RuntimeException(e)
        }
    }

    /**
     * Returns the TLS 1.2 connection spec.
     */
    fun getTls12Spec(): ConnectionSpec = tls12Spec

    /**
     * Returns the TLS 1.0 connection spec.
     */
    fun getTls10Spec(): ConnectionSpec = tls10Spec

    /**
     * Returns the TLS 1.1 connection spec.
     */
    fun getTls11Spec(): ConnectionSpec = tls11Spec
}
