/*
 * Sends a provisioning confirmation event to a path built from the tenant and client ids. The base
 * post targets the bare base URL, but this request builds its own endpoint. submit hands off to
 * execute, which builds the path once. That path goes both into the URL and into an extra header
 * computed by RemoteClient, so the two always match. The reply is parsed using
 * ConfirmResponseTypeToken.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network

import com.stringcodec.core.ByteCodec
import com.pelvinex.mobileEnablement.client.ClientHolder
import com.pelvinex.mobileEnablement.client.RemoteClient
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.data.model.Event
import com.pelvinex.mobileEnablement.id.ProvisioningRegistration
import com.pelvinex.mobileEnablement.id.RegistrationConfig
import com.pelvinex.network.http.ApiResult
import com.pelvinex.network.http.Content
import com.pelvinex.network.http.Endpoint
import com.pelvinex.network.http.HttpConfiguration
import okhttp3.Response

/**
 * This class is responsible for sending the provisioning confirmation event data.
 */
internal class ConfirmProvisioningRequest(
    registrationConfig: RegistrationConfig,
    httpConfiguration: HttpConfiguration
) :
    BaseProvisioningRequest(registrationConfig, httpConfiguration) {

    suspend fun submit(eventData: Event?): ApiResult<Response> {
        return execute(eventData)
    }

    private suspend fun execute(eventData: Event?): ApiResult<Response> {

        // The path is the tenant id, a decoded segment, the client id and another decoded segment,
        // appended directly to the base URL.
        val eventPath =
                "${registrationConfig.tenantId()}${decodeString("").intern()}${registrationConfig.clientId()}${
                    decodeString(
                        ""
                    ).intern()
                }"
        val endPoint = Endpoint(registrationConfig.baseUrl() + eventPath)
        // Starts from the inherited headers and adds one header. Its value is derived from the
        // current client, a decoded string and eventPath.
        val e2eHeaders = headers.newBuilder().add(
            decodeString("").intern(),
            RemoteClient.ClientDefaults.e2eMTLS(ClientHolder.getClient(), decodeString("").intern(), eventPath)
        ).build()
        val content = Content(ProvisioningRegistration.toJson(eventData))

        return httpService.request2(endPoint, e2eHeaders, content, ConfirmResponseTypeToken().type)
    }

    /**
     * Repeats the base class decoding with its own key, because the base decodeString is private
     * and not visible here.
     */
    private fun decodeString(encodedString: String): String {
        val d = xorKey2

        val arr1 = ByteCodec.transform(xorKey2, encodedString.toCharArray())

        var i = 4
        while (i < arr1.size) {
            val decoded = arr1[i].code.toLong() xor arr1[i % 4].code.toLong() xor (d * (i - 4))
            arr1[i] = decoded.toInt().toChar()
            i++
        }

        val s = String(arr1, 4, arr1.size - 4)
        return s.toString()
    }

    companion object {
        private var xorKey2: Long = -7477809355381863149
    }
}
