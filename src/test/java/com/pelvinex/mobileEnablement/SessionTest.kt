/*
 * Covers the session token codec, the process-wide client holder and StringCodec's two Base64
 * alphabets. The codec test wraps a fixed secret through CryptoService to get the keys the codec
 * hands on. The client test installs an inline RemoteClient and reaches it through ClientHolder,
 * so the shared e2eMTLS default works through that client.
 */
package com.pelvinex.mobileEnablement

import com.pelvinex.mobileEnablement.client.ClientHolder
import com.pelvinex.mobileEnablement.client.RemoteClient
import com.pelvinex.mobileEnablement.core.jwk.callback.ResultCallback
import com.pelvinex.mobileEnablement.crypto2.CryptoService
import com.pelvinex.mobileEnablement.crypto2.SessionTokenCodec
import com.pelvinex.mobileEnablement.crypto2.TextCodec
import com.pelvinex.mobileEnablement.util.codec.StringCodec
import com.pelvinex.network.http.Content
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Type
import javax.crypto.SecretKey

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    @Test
    fun tokenCodecHandsTokensOnAndStopsAtItsHiddenLiteral() {
        val keys = CryptoService.getInstance().wrapKey(ByteArray(32) { 7 }, "device-1")
        val codec: TextCodec = SessionTokenCodec(keys, "subject-1", "app-1", "access-1")
        // encodeText is expected to throw a RuntimeException.
        assertThrows(RuntimeException::class.java) { codec.encodeText("secret") }

        val got = mutableMapOf<String, Any>()
        // setCallback immediately pushes the values the codec was built with into the callback:
        // the access token, the subject id, the app instance id and the authenticity key from the
        // wrapped keys.
        codec.setCallback(object : ResultCallback {
            // Each setter returns the callback itself through apply.
            override fun setAccessToken(accessToken: String) = apply { got["access"] = accessToken }
            override fun setSubjectId(subjectId: String) = apply { got["subject"] = subjectId }
            override fun setAuthenticityKey(authenticityKey: SecretKey) = apply { got["auth"] = authenticityKey }
            override fun setAppInstanceId(appInstanceId: String) = apply { got["app"] = appInstanceId }
        })
        assertEquals(mapOf("access" to "access-1", "subject" to "subject-1", "auth" to keys.authenticityKey, "app" to "app-1"), got)
    }

    @Test
    fun clientHolderReturnsTheClientItWasGiven() {
        val client = object : RemoteClient {
            // The fake echoes the method and the endpoint, so the e2eMTLS result shows which
            // arguments it forwarded.
            override fun request(endpoint: String, method: String, suffix: String, token: String?, body: String?) = "$method $endpoint signed"
            override fun <T> fromJson(json: String, type: Type): T = throw UnsupportedOperationException()
            override fun toResponse(obj: Any) = Content(obj.toString())
        }
        ClientHolder.setClient(client)
        // The holder returns the very instance it was given.
        assertSame(client, ClientHolder.getClient())
        assertEquals("POST /tenant/events signed", RemoteClient.ClientDefaults.e2eMTLS(ClientHolder.getClient(), "POST", "/tenant/events"))
    }

    @Test
    fun stringCodecEncodesBase64AndDecodeStopsAtItsHiddenLiteral() {
        val bytes = byteArrayOf(0xfb.toByte(), 0xff.toByte())
        // 0xfb 0xff encode to +/8 in the standard alphabet and to -_8 in the URL-safe one, both
        // without padding.
        assertEquals("+/8", StringCodec.encode(bytes))
        assertEquals("-_8", StringCodec.encodeUrlSafe(bytes))
        // Decoding is expected to throw a RuntimeException.
        assertThrows(RuntimeException::class.java) { StringCodec.decode("-_8") }
    }
}
