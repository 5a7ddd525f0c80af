package com.pelvinex.mobileEnablement.jwk

import com.google.gson.annotations.SerializedName
import com.text.codec.ByteArrayCodec
import java.io.Serializable

/**
 * Nonce, server nonce and MAC tag, serialized with Gson.
 */

data class MacChallenge(
    @SerializedName("nonce")        val nonce: String,
    @SerializedName("server_nonce") val serverNonce: String,
    @SerializedName("mac_tag")      val macTag: String
) : Serializable {

    override fun toString(): String {
        return decode("") + nonce +
               decode("") + serverNonce +
               decode("") + macTag + decode("")
    }

    companion object {
        private const val A = '\u543c'
        private const val B = '\u4738'
        private const val D = '\u345a'
        private const val E = '\u1406'

        /**
         * Decodes an encoded string two chars at a time; the first decoded
         * char holds the length of the result.
         */
        private fun decode(s: String): String {
            val chars = s.toCharArray()
            val decoded = CharArray(chars.size)
            val buf = CharArray(2)

            var i = 0
            while (i < chars.size) {
                buf[0] = chars[i]
                buf[1] = chars[i + 1]

                ByteArrayCodec.decode(buf, B, E, D, A)

                decoded[i] = buf[0]
                decoded[i + 1] = buf[1]
                i += 2
            }
            val length = decoded[0].code
            return String(decoded, 1, length)
        }
    }
}
