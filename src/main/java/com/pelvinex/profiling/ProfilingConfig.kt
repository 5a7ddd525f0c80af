/*
 * Settings for a profiling session; networkTimeout may be null.
 */
package com.pelvinex.profiling

import android.content.Context

data class ProfilingConfig(
    val context: Context,
    val sessionId: String,
    val serverUrl: String,
    val networkTimeout: Int?
)
