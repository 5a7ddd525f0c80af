/*
 * Callbacks for a flow's start, completion, failure and cancellation; completion and failure also
 * carry a FlowResult.
 */
package com.pelvinex.mobileEnablement.common

interface FlowListener {

    fun onStarted(flow: FlowSession)

    fun onCompleted(
        flow: FlowSession,
        result: FlowResult,
    )

    fun onFailure(
        flow: FlowSession,
        result: FlowResult,
    )

    fun onCancelled(flow: FlowSession)
}
