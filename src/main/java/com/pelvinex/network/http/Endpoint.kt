/*
 * Wraps the target URL of a request in its own type.
 */
package com.pelvinex.network.http

data class Endpoint(val url: String)
