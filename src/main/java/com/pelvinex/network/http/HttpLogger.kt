/*
 * Sends messages to OkHttp's default logger while enabled, which it is until setEnabled(false) is
 * called.
 */
package com.pelvinex.network.http

import okhttp3.logging.HttpLoggingInterceptor

object HttpLogger {
    private val logger = HttpLoggingInterceptor.Logger.DEFAULT
    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun log(message: String) {
        if (enabled) {
            logger.log(message)
        }
    }
}
