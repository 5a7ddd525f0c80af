/*
 * The three outcomes of a profiling run: success, timeout or failure.
 */
package com.pelvinex.profiling

enum class ProfilingStatusCode {
    Success,
    Timeout,
    Failure
}
