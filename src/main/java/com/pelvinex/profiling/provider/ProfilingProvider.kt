/*
 * Provider contract: takes a ProfilingConfig through init and returns a ProfilingResult from the
 * suspending profile.
 */
package com.pelvinex.profiling.provider

import com.pelvinex.profiling.ProfilingConfig
import com.pelvinex.profiling.ProfilingResult

interface ProfilingProvider {
    fun init(config: ProfilingConfig)
    suspend fun profile(): ProfilingResult
}
