/*
 * Holds an environment, an app id and an optional map of extra values, and builds its string form
 * by joining them between literals that the private decode helper restores at runtime. The helper
 * passes the encoded chars two at a time through PairCipher.decrypt with four fixed key chars.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

import com.strings.codec.PairCipher

data class VPInitRequest(
    val environment: String,
    val appId: String,
    val otherInfo: Map<String, Any>? = null
) {
    override fun toString(): String =
        decode("").intern() + environment + decode("").intern() +
            appId +
            decode("").intern() +
            otherInfo + decode("").intern()

    private companion object {
        private val firstKey: Char = '\ue3ac'
        private val secondKey: Char = 'B'
        private val thirdKey: Char = '\u86a3'
        private val fourthKey: Char = '\u541c'

        // Decodes an obfuscated literal two chars at a time; the first decoded char holds the length.
        private fun decode(encoded: String): String {
            val chars = encoded.toCharArray()
            val decoded = CharArray(chars.size)
            val pair = CharArray(2)
            var i = 0
            while (i < chars.size) {
                pair[0] = chars[i]
                // Pairs are read as chars[i] and chars[i + 1], so the input needs an even length.
                pair[1] = chars[i + 1]
                PairCipher.decrypt(pair, firstKey, secondKey, thirdKey, fourthKey)
                decoded[i] = pair[0]
                decoded[i + 1] = pair[1]
                i += 2
            }
            val length = decoded[0]
            return String(decoded, 1, length.code)
        }
    }
}
