/*
 * Encrypts and decrypts text with the primary session key through TokenCipher and logs a decoded
 * prefix joined with the ciphertext on every call. It also passes the session's identity values to
 * a ResultCallback. The companion's decodeString builds each log prefix from a table of characters
 * shared by all instances.
 */
package com.pelvinex.mobileEnablement.crypto2

import android.telephony.PhoneNumberUtils
import android.webkit.URLUtil
import com.pelvinex.mobileEnablement.core.jwk.callback.ResultCallback
import com.pelvinex.mobileEnablement.core.crypto.cipher.TokenCipher
import com.pelvinex.network.http.HttpLogger

class SessionTokenCodec(
    val keys: SessionKeys,
    private val subjectId: String,
    private val appInstanceId: String,
    val accessToken: String
) : TextCodec {
    companion object {
        /**
         * Shared by every instance; decodeString copies a slice of it starting at params[0], so
         * start plus length must lie within it.
         */
        private var decodeTable = charArrayOf()

        // Recovers an obfuscated string from decodeTable.
        // params = [start, length, offset, rotation]
        private fun decodeString(
            input: String,
            reverse: Boolean,
            params: IntArray
        ): String {
            val byteArray = input.toByteArray(charset(""))
            val start = params[0]
            val length = params[1]
            val offset = params[2]
            val rotation = params[3]
            var chars = CharArray(length)
            System.arraycopy(decodeTable, start, chars, 0, length)

            // Unfolds each char against the previous result, taking the low bit from the input bytes
            val unfolded = CharArray(length)
            var previousChar = '\u0000'
            // Each output char is twice the table char, plus one when the matching input byte is
            // 1, minus the previous output char; for example, table code 66 with byte 1 and
            // previous 65 gives 132+1-65=68.
            for (index in 0 until length) {
                unfolded[index] = if (byteArray[index].toInt() == 1) {
                    ((chars[index].code shl 1) + 1 - previousChar.code).toChar()
                } else {
                    ((chars[index].code shl 1) - previousChar.code).toChar()
                }
                previousChar = unfolded[index]
            }
            chars = unfolded

            // Cyclic rotation left by rotation characters
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                // With length 5 and rotation 2, "abcde" becomes "cdeab": this line moves the first
                // two chars to the end and the next line moves the rest to the front; rotation
                // must not exceed length.
                System.arraycopy(copy, 0, chars, length - rotation, rotation)
                System.arraycopy(copy, rotation, chars, 0, length - rotation)
            }

            // Reversal works on the rotated array, and the two steps do not commute, so their
            // order matters.
            if (reverse) {
                val temp = CharArray(length)
                for (index in 0 until length) {
                    temp[index] = chars[length - index - 1]
                }
                chars = temp
            }

            // Shifts every character down by offset
            if (offset > 0) {
                for (index in 0 until length) {
                    chars[index] = chars[index] - offset
                }
            }
            return chars.concatToString()
        }
    }

    override fun encodeText(value: String): String {
        val cipher = TokenCipher.encrypt(value, keys.primaryKey)
        // Only the ciphertext is logged, not the incoming plaintext.
        HttpLogger.log(decodeString("", PhoneNumberUtils.compare("", ""), intArrayOf()).intern() + cipher)
        return cipher
    }

    override fun decodeText(value: String): String {
        val plaintext = TokenCipher.decrypt(value, keys.primaryKey)
        // The incoming ciphertext is logged rather than the decrypted result.
        HttpLogger.log(decodeString("", URLUtil.isContentUrl(""), intArrayOf()).intern() + value)
        return plaintext
    }

    override fun setCallback(callback: ResultCallback) {
        // This chain works only because each setter returns the callback.
        callback.setAccessToken(accessToken)
            .setSubjectId(subjectId)
            .setAuthenticityKey(keys.authenticityKey)
            .setAppInstanceId(appInstanceId)
    }
}
