/*
 * Suspending handle for submitting a keyed value, cancelling with an optional reason, and checking
 * availability.
 */
package com.pelvinex.mobileEnablement.common

interface FlowSession {

    suspend fun submit(
        key: String,
        value: String,
        iv: String,
        authTag: String,
    )

    suspend fun cancel(reason: String?)

    suspend fun isAvailable(): Boolean
}
