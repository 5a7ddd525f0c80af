/*
 * Profiling output value; the status stays private to the class.
 */
package com.pelvinex.profiling

data class ProfilingResult(
    val resultValue: String,
    private val profilingStatus: ProfilingStatus
)
