package com.pelvinex.mobileEnablement.client

import com.pelvinex.network.http.Content
import java.lang.reflect.Type

interface RemoteClient {

    fun request(endpoint : String, method:String, suffix:String = "", token:String? = null, body:String? = null):String

    fun <T> fromJson(json:String, type: Type): T

    fun toResponse(obj:Any):Content

    object ClientDefaults {
        /** The end-to-end mTLS header value for [method] on [path], as [client] answers it. */
        fun e2eMTLS(client: RemoteClient, method: String, path: String): String = client.request(path, method)
    }
}
