/*
 * Turns a map of strings into form-encoded text. Each value is URL-encoded as UTF-8 and paired
 * with its key, which is left as it is. The pairs are joined by a separator that decodeLiteral
 * produces from a literal. The counters callCount and stateSeed are mutable state on the object,
 * and both functions update them.
 */
package com.pelvinex.network.http

import com.cipher.strings.ByteArrayCodec
import java.net.URLEncoder

object FormEncoder {

    fun encodeForm(payload: Map<String, String>): String =
        payload.map { (key, value) ->
            val encodedValue = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
            val next = callCount + 1
            stateSeed = next % 128
            "$key=$encodedValue"
        }.joinToString(decodeLiteral(""))

    private var decodeKeyA = '\u41c7'
    private var decodeKeyB = '\u2492'
    private var decodeKeyC = '\ua7e6'
    private var decodeKeyD = '\u7b81'
    private var callCount = 0
    private var stateSeed = 0x01
    private fun decodeLiteral(literal: String): String {
        val first = stateSeed + 'A'.code
        callCount = first % 128

        val encoded = literal.toCharArray()
        // The counters keep this sum even, so this branch does not run
        if (first % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        val decoded = CharArray(encoded.size)
        val temp = CharArray(2)
        var i = 0
        while (i < encoded.size) {
            temp[0] = encoded[i]
            temp[1] = encoded[i + 1]
            ByteArrayCodec.decodeChars(temp, decodeKeyA, decodeKeyB, decodeKeyD, decodeKeyC)
            decoded[i] = temp[0]
            decoded[i + 1] = temp[1]
            i += 2
            val next = stateSeed + 27
            callCount = next % 128
            val guard = next % 2
        }
        val len = decoded[0].code
        return String(decoded, 1, len)
    }
}
