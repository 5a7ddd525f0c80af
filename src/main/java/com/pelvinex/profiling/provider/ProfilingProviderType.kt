/*
 * Provider types the factory can build; THM is the only one.
 */
package com.pelvinex.profiling.provider

enum class ProfilingProviderType {
    THM
}
