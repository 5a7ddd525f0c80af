/*
 * Creates a new provider on each call; THM, the only type and the default, maps to
 * ThmProfilingProvider.
 */
package com.pelvinex.profiling.provider

class ProfilingProviderFactory {
    companion object {
        fun forProvider(provider: ProfilingProviderType = ProfilingProviderType.THM): ProfilingProvider =
            when (provider) {
                ProfilingProviderType.THM -> ThmProfilingProvider()
            }
    }
}
