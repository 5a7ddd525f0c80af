/*
 * Holds two WalletState values as a pair with value equality, where both slots must match in
 * order. Its text form is built by a private helper that copies characters from a shared key array
 * and then applies an optional difference chain, a left rotation, a reversal and a subtraction, in
 * that fixed order.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.util

import android.telephony.PhoneNumberUtils
import android.view.WindowManager
import android.webkit.URLUtil

class ProvisioningPair(val first: WalletState, val second: WalletState) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProvisioningPair) return false
        // Order matters: a pair with first and second swapped is not equal.
        if (first != other.first || second != other.second) return false

        return true
    }

    override fun hashCode(): Int {
        var result = first.hashCode()
        // Uses the usual 31-multiplier mix, so equal pairs hash equally; for example, hashes 2 and
        // 3 give 31*2+3 = 65.
        result = 31 * result + second.hashCode()
        return result
    }

    override fun toString(): String {
        // Interleaves three helper-built segments with first and second, and each call takes its
        // reverse flag from a platform query.
        return decodeString("", !URLUtil.isHttpsUrl("https://"), intArrayOf()).intern() + first + decodeString("", !WindowManager.LayoutParams.mayUseInputMethod(0), intArrayOf()).intern() + second + decodeString("", !PhoneNumberUtils.isReallyDialable('0'), intArrayOf()).intern()
    }

    private companion object {
        /**
         * Every slice is copied from this array, so params[0] plus params[1] must stay within its
         * bounds or arraycopy throws.
         */
        private var keyChars: CharArray = charArrayOf()

        // Decodes an obfuscated string from a slice of keyChars described by params.
        @JvmStatic
        private fun decodeString(str: String?, reverse: Boolean, params: IntArray): String {
            val bytes: ByteArray? = str?.toByteArray(Charsets.ISO_8859_1)
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            val cs = CharArray(length)
            System.arraycopy(keyChars, offset, cs, 0, length)
            var decodedChars: CharArray
            if (bytes != null) {
                decodedChars = CharArray(length)
                var previousChar = 0.toChar()
                for (position in 0 until length) {
                    // Each char is twice the key char, plus one when the matching byte is 1, minus
                    // the previous result; for example, key 5, byte 1 and previous 4 give 10+1-4 =
                    // 7.
                    val decodedChar = if (bytes[position].toInt() == 1) {
                        ((cs[position].toInt() shl 1) + 1 - previousChar.code).toChar()
                    } else {
                        ((cs[position].toInt() shl 1) - previousChar.code).toChar()
                    }

                    decodedChars[position] = decodedChar
                    previousChar = decodedChar
                }
            } else {
                decodedChars = cs
            }

            if (rotation > 0) {
                val rotatedCopy = CharArray(length)
                System.arraycopy(decodedChars, 0, rotatedCopy, 0, length)
                // Rotates left by rotation, so with length 5 and rotation 2, abcde becomes cdeab.
                System.arraycopy(rotatedCopy, 0, decodedChars, length - rotation, rotation)
                System.arraycopy(rotatedCopy, rotation, decodedChars, 0, length - rotation)
            }

            if (reverse) {
                val reversedChars = CharArray(length)
                for (position in 0 until length) {
                    reversedChars[position] = decodedChars[(length - position) - 1]
                }
                decodedChars = reversedChars
            }

            if (shift > 0) {
                var index = 0
                while (index < length) {
                    // Subtracts shift from every char after any rotation or reversal.
                    decodedChars[index] = decodedChars[index] - params[2]
                    index++
                }
            }
            return String(decodedChars)
        }
    }
}
