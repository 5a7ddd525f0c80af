package com.pelvinex.mobileEnablement.id

/** Names a flow and the URL its session sends to. */
data class FlowId(val name: String, val url: String)
