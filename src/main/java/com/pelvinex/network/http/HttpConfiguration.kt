package com.pelvinex.network.http

data class HttpConfiguration(
    /**
     * Respect SSL warnings, Example: false
     */
    val respectSslWarning: Boolean = true,
    /**
     * Determines if the connection is a secure SSL connection, Example: true
     */
    val isSSL: Boolean = true,

    /**
     * Offline handler for network interception (optional)
     */
    val offlineInterceptor: OfflineHandler? = null,
    /**
     * Enable logging for HTTP calls
     */
    val enableHttpLogging: Boolean = true,

    /**
     * Connection timeout in seconds, Example: 60 seconds
     */
    val connectTimeoutInSec: Long = 60L,

    /**
     * Read timeout in seconds, Example: 60 seconds
     */
    val readTimeoutInSec: Long = 60L,

    /**
     * Write timeout in seconds, Example: 60 seconds
     */
    val writeTimeoutInSec: Long = 60L,

    /**
     * Response interceptor (optional)
     */
    val responseInterceptor: OfflineHandler? = null,

    /**
     * Custom error transformer (optional)
     */
    val customErrorTransformer: ((Endpoint, String, String) -> Any)? = null
)
