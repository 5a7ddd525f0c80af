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
        private var decodeTable = charArrayOf()

        // Recovers an obfuscated string from decodeTable.
        // params = [start, length, offset, rotation]
        private fun decodeString(
            input: String,
            reverse: Boolean,
            params: IntArray
        ): String {
            val byteArray = input.toByteArray(charset(""))
            val i = params[0]
            val j = params[1]
            val k = params[2]
            val l = params[3]
            var paasw = CharArray(j)
            System.arraycopy(decodeTable, i, paasw, 0, j)

            // Unfolds each char against the previous result, taking the low bit from the input bytes
            val unfolded = CharArray(j)
            var previousChar = '\u0000'
            for (index in 0 until j) {
                unfolded[index] = if (byteArray[index].toInt() == 1) {
                    ((paasw[index].code shl 1) + 1 - previousChar.code).toChar()
                } else {
                    ((paasw[index].code shl 1) - previousChar.code).toChar()
                }
                previousChar = unfolded[index]
            }
            paasw = unfolded

            // Cyclic rotation left by l characters
            if (l > 0) {
                val copy = CharArray(j)
                System.arraycopy(paasw, 0, copy, 0, j)
                System.arraycopy(copy, 0, paasw, j - l, l)
                System.arraycopy(copy, l, paasw, 0, j - l)
            }

            if (reverse) {
                val temp = CharArray(j)
                for (index in 0 until j) {
                    temp[index] = paasw[j - index - 1]
                }
                paasw = temp
            }

            // Shifts every character down by k
            if (k > 0) {
                for (index in 0 until j) {
                    paasw[index] = paasw[index] - k
                }
            }
            return paasw.concatToString()
        }
    }

    override fun encodeText(value: String): String {
        val cipher = TokenCipher.encrypt(value, keys.primaryKey)
        val strResult2 = decodeString("", PhoneNumberUtils.compare("", ""), intArrayOf()).intern()
        HttpLogger.log(strResult2 + cipher)
        return cipher
    }

    override fun decodeText(value: String): String {
        val plaintext = TokenCipher.decrypt(value, keys.primaryKey)
        val strResult1 = decodeString("", URLUtil.isContentUrl(""), intArrayOf()).intern()
        HttpLogger.log(strResult1 + value)
        return plaintext
    }

    override fun setCallback(callback: ResultCallback) {
        callback.setAccessToken(accessToken)
            .setSubjectId(subjectId)
            .setAuthenticityKey(keys.authenticityKey)
            .setAppInstanceId(appInstanceId)
    }
}
