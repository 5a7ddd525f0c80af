/*
 * Request body text with its media type, which is JSON unless another is given.
 */
package com.pelvinex.network.http

data class Content(
    val body: String,
    val type: String = "application/json"
)
