/*
 * One-shot session that posts a four-field JSON body to the flow's URL and reports the outcome
 * through the listener. An error result leaves it open for another submit, while success or cancel
 * closes it for good.
 */
package com.pelvinex.mobileEnablement.coroutine

import com.pelvinex.mobileEnablement.common.FlowListener
import com.pelvinex.mobileEnablement.common.FlowResult
import com.pelvinex.mobileEnablement.common.FlowSession
import com.pelvinex.mobileEnablement.id.FlowId
import com.pelvinex.mobileEnablement.util.json.JsonSerializer
import com.pelvinex.network.http.ApiResult
import com.pelvinex.network.http.Content
import com.pelvinex.network.http.Endpoint
import com.pelvinex.network.http.HeaderMap
import com.pelvinex.network.http.HttpClientFactory
import com.pelvinex.network.http.HttpConfiguration

/**
 * The [FlowSession] FlowLauncher starts: it sends what is submitted to the flow's URL through the
 * configured HttpService and tells the listener how it went. Completed or cancelled, it is no
 * longer available and a further submit reports a Cancelled failure.
 */
class CoroutineSource(
    private val flowId: FlowId,
    configuration: HttpConfiguration,
    private val listener: FlowListener,
) : FlowSession {
    /**
     * Declared before the init block, so the client and available already exist when onStarted
     * hands this object to the listener.
     */
    private val httpService = HttpClientFactory.createClient(configuration)

    @Volatile
    private var available = true

    init {
        listener.onStarted(this)
    }

    override suspend fun submit(key: String, value: String, iv: String, authTag: String) {
        if (!available) return listener.onFailure(this, FlowResult.Cancelled())
        // The body is {"key", "value", "iv", "authTag"}, and the four strings are sent exactly as
        // given, with no encoding here.
        val body = mapOf("key" to key, "value" to value, "iv" to iv, "authTag" to authTag)
        val result = httpService.request2<Any>(
            Endpoint(flowId.url), HeaderMap.create(), Content(JsonSerializer.toJson(body)), Any::class.java
        )
        if (result is ApiResult.ErrorResult) {
            listener.onFailure(this, FlowResult.toResult(result.error))
        } else {
            available = false
            // Success reports Pending rather than a final result, and the response body is not
            // read.
            listener.onCompleted(this, FlowResult.Pending())
        }
    }

    override suspend fun cancel(reason: String?) {
        available = false
        // Called on every cancel, even after completion.
        listener.onCancelled(this)
    }

    override suspend fun isAvailable(): Boolean = available
}
