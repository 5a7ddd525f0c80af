/*
 * Base for provisioning requests: each instance builds one fixed header map during construction
 * and posts JSON bodies through the inherited HTTP service. The header map is built from decoded
 * strings and registration config values. The companion key it decodes with is already set at that
 * point, because companion initialisation runs before any instance is constructed. Subclasses call
 * post to target the bare base URL, or build their own endpoint and reuse these headers.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network

import com.stringcodec.core.ByteCodec
import com.pelvinex.mobileEnablement.id.ProvisioningRegistration
import com.pelvinex.mobileEnablement.id.RegistrationConfig
import com.pelvinex.network.http.ApiResult
import com.pelvinex.network.http.Content
import com.pelvinex.network.http.Endpoint
import com.pelvinex.network.http.HeaderMap
import com.pelvinex.network.http.HttpConfiguration
import java.lang.reflect.Type

internal open class BaseProvisioningRequest(registrationConfig: RegistrationConfig, httpConfiguration: HttpConfiguration) :
    ProvisioningRegistration(registrationConfig, httpConfiguration) {
    /**
     * The config's app id, client id and region go in as the sixth, eighth and tenth arguments,
     * each one following a decoded string.
     */
    val headers: HeaderMap = HeaderMap.create(
        decodeString("").intern(),
        decodeString("").intern(),
        decodeString("").intern(),
        decodeString("").intern(),
        decodeString("").intern(),
        registrationConfig.appId(),
        decodeString("").intern(),
        registrationConfig.clientId(),
        decodeString("").intern(),
        registrationConfig.region()
    )

    /** Posts [request] as JSON to the configured base URL with the request headers. */
    protected suspend fun <T : Any> post(request: Any, type: Type): ApiResult<T> =
        httpService.request2(Endpoint(registrationConfig.baseUrl()), headers,
            Content(ProvisioningRegistration.toJson(request)), type)

    /**
     * To Decode the encoded string.
     *
     * @param encodedString
     * the encoded string
     * @return The string object
     */
    private fun decodeString(encodedString: String): String {
        val k = xorKey

        val arr1 = ByteCodec.transform(xorKey, encodedString.toCharArray())

        var i = 4
        while (i < arr1.size) {
            // Each character from index 4 on is XORed with one of the first four characters and
            // with the key times its offset. For example, index 6 uses arr1[2] and key * 2. The
            // first four characters are read by this loop but never rewritten.
            val decoded = arr1[i].code.toLong() xor arr1[i % 4].code.toLong() xor (k * (i - 4))
            arr1[i] = decoded.toInt().toChar()
            i++
        }

        // The first four characters are dropped from the result, so the transformed array needs at
        // least four characters or this call throws.
        val s = String(arr1, 4, arr1.size - 4)
        return s.toString()
    }

    companion object {
        private var xorKey: Long = 290678151792215209
    }
}
