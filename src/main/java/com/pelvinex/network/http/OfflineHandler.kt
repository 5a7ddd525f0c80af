package com.pelvinex.network.http

import com.pelvinex.offline.model.OfflineRequest
import com.pelvinex.offline.model.OfflineResponse

/**
 * Callback contract used by the offline client.
 */
public interface OfflineHandler {
    /**
     * Creates an offline response for the provided [request].
     */
    public fun respond(request: OfflineRequest): OfflineResponse
}
