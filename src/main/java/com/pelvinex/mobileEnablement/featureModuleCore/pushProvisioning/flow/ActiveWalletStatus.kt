/*
 * Models the answer about the active wallet as a closed set: a wallet id, a rejection reason, or
 * nothing usable. The two holding classes compare and hash by their single String field, so two
 * answers with the same id or reason are equal. UnknownStatus is one shared instance. Each holding
 * class builds its toString from decoded literals placed around its field, using a private helper
 * in its own companion.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow

import android.graphics.drawable.Drawable
import android.view.ViewConfiguration
import com.codec.runtime.ByteArrayCodec

sealed class ActiveWalletStatus {
    /**
     * Holds the active wallet's id, and equality uses it alone.
     */
    class ActiveStatus(val walletId: String) : ActiveWalletStatus() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // An instance of another subtype is never equal, even when its text matches.
            if (other is ActiveStatus) {
                return walletId == other.walletId
            }
            return false
        }

        /**
         * The hash follows walletId so that equal instances hash alike, as equals requires.
         */
        override fun hashCode(): Int {
            return walletId.hashCode()
        }

        override fun toString(): String {
            // Places walletId between two decoded literals. intern makes equal results share one
            // String instance.
            return decodeString("").intern() + walletId + decodeString("").intern()
        }

        private companion object {
            private const val KEY_1 = '\uaebc'
            private const val KEY_2 = '\ud642'
            private const val KEY_3 = '\u5b0b'
            private const val KEY_4 = '\u8aaf'

            // Decodes an obfuscated literal two characters at a time; the first decoded char holds the length.
            private fun decodeString(encoded: String): String {
                // The source length must be even, because each step reads two chars.
                val source = encoded.toCharArray()
                val decoded = CharArray(source.size)
                val pair = CharArray(2)
                var index = 0
                while (index < source.size) {
                    pair[0] = source[index]
                    pair[1] = source[index + 1]
                    // The decoded pair is read back from the same array, so decode rewrites it in
                    // place with the four key chars.
                    ByteArrayCodec.decode(pair, KEY_1, KEY_2, KEY_3, KEY_4)
                    decoded[index] = pair[0]
                    decoded[index + 1] = pair[1]
                    index += 2
                }
                return String(decoded, 1, decoded[0].code)
            }
        }
    }

    /**
     * Holds why the wallet was rejected; equality and hash use only reason.
     */
    class RejectedStatus(val reason: String) : ActiveWalletStatus() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is RejectedStatus) {
                return reason == other.reason
            }
            return false
        }

        override fun hashCode(): Int {
            return reason.hashCode()
        }

        override fun toString(): String {
            // Each literal's offset is 127 plus a term from a platform call. resolveOpacity of two
            // equal opacities returns that opacity, so the first offset is 127.
            return decodeString(null, "", null, 127 - Drawable.resolveOpacity(0, 0)).intern() + reason +
                decodeString(null, "", null, (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 127).intern()
        }

        private companion object {
            private val ALPHABET = charArrayOf()
            private val USE_CHARS = true
            private val USE_BYTES = true
            private val SHIFT = 46

            // Decodes an obfuscated literal by reading its source in reverse and mapping through the alphabet.
            private fun decodeString(codes: IntArray?, encodedBytes: String?, encodedChars: String?, offset: Int): String {
                // Only a source passed as non-null is turned into an array here.
                val chars = encodedChars?.toCharArray()
                val bytes = encodedBytes?.toByteArray(charset(""))
                val alphabet = ALPHABET
                val shift = SHIFT
                if (USE_BYTES) {
                    val length = bytes!!.size
                    val decoded = CharArray(length)
                    for (index in 0 until length) {
                        // Walks the bytes from last to first. Each byte plus offset indexes the
                        // alphabet, and shift is subtracted from the char found there.
                        decoded[index] = (alphabet[bytes[length - 1 - index] + offset].code - shift).toChar()
                    }
                    return String(decoded)
                }
                if (USE_CHARS) {
                    val length = chars!!.size
                    val decoded = CharArray(length)
                    for (index in 0 until length) {
                        decoded[index] = (alphabet[chars[length - 1 - index].code - offset].code - shift).toChar()
                    }
                    return String(decoded)
                }
                val length = codes!!.size
                val decoded = CharArray(length)
                for (index in 0 until length) {
                    decoded[index] = (alphabet[codes[length - 1 - index] - offset].code - shift).toChar()
                }
                return String(decoded)
            }
        }
    }

    /**
     * A single object, so every unknown answer is the same instance and compares by identity.
     */
    object UnknownStatus : ActiveWalletStatus()
}
