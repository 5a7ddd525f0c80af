/*
 * Value holder for an HTTP request's URL, method, headers and string body.
 */
package com.pelvinex.offline.model

import com.pelvinex.network.http.HeaderMap

data class OfflineRequest(
    val url: String,
    val method: String,
    val headers: HeaderMap,
    val body: String
)
