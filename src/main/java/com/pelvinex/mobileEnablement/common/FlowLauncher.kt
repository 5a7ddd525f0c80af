/*
 * Starts a flow by wrapping the id, HTTP configuration and listener in a new CoroutineSource,
 * which callers receive as the FlowSession.
 */
package com.pelvinex.mobileEnablement.common

import com.pelvinex.mobileEnablement.coroutine.CoroutineSource
import com.pelvinex.mobileEnablement.id.FlowId
import com.pelvinex.network.http.HttpConfiguration

object FlowLauncher {

    fun start(
        id: FlowId,
        configuration: HttpConfiguration,
        listener: FlowListener,
    ): FlowSession {

        return CoroutineSource(flowId = id, configuration, listener)
    }
}
