/*
 * Pairs a status code with an optional message, both of them private.
 */
package com.pelvinex.profiling

data class ProfilingStatus(
    private val profilingStatusCode: ProfilingStatusCode,
    private val message: String? = null
)
