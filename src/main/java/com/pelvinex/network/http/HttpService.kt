/*
 * Contract for one suspending request whose body is decoded into the given Type.
 */
package com.pelvinex.network.http

import java.lang.reflect.Type

interface HttpService {
    suspend fun <T : Any> request2(
        endpoint: Endpoint,
        headers: HeaderMap,
        content: Content,
        type: Type
    ): ApiResult<T>
}
