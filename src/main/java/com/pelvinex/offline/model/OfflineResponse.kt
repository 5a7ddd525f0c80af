/*
 * Response holder where every field has a default, so an empty instance has null headers and
 * content and code 0.
 */
package com.pelvinex.offline.model

import com.pelvinex.network.http.Content
import com.pelvinex.network.http.HeaderMap

data class OfflineResponse(
    val headers: HeaderMap? = null,
    val content: Content? = null,
    val code: Int = 0,
)
