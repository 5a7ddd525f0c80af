/*
 * Converts byte arrays to and from Base64 text with Android's Base64 class, and rebuilds its log
 * and error messages at run time from packed data. The public encodeUrlSafe, encode and decode
 * methods each call the platform codec. decodeShifted and decodeChecked rebuild text only on
 * failure paths, except that decode also rebuilds its charset name. As they run, the methods
 * rewrite the shared counter and cursor fields, so branches that test parity depend on earlier
 * calls in the same process.
 */
package com.pelvinex.mobileEnablement.util.codec

import android.graphics.Color
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.webkit.URLUtil
import android.widget.ExpandableListView
import com.strings.crypto.BlockCipher
import com.pelvinex.network.http.HttpLogger
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

object StringCodec {
    /**
     * Shared step value; each write takes a sum modulo 128, so it stays in 0 to 127.
     */
    private var counter = 0
    /**
     * Passed as a copy to BlockCipher.process by decodeChecked; nothing shown here fills it.
     */
    private var keyTable = intArrayOf()
    /**
     * Second step value, written the same way as counter; both are read to pick branches by
     * parity.
     */
    private var cursor = 1
    /**
     * decodeShifted subtracts it after shifting in its even branch and adds it in its odd branch.
     */
    private val offset = 1

    @JvmStatic
    fun encodeUrlSafe(bytes: ByteArray): String {
        val start = counter + 27
        cursor = start % 128
        val s: String
        try {
            // Flags 11 combine NO_PADDING, NO_WRAP and URL_SAFE, so the text uses - and _ and has
            // no = or line breaks.
            s = Base64.encodeToString(bytes, 11)
        } catch (e: Exception) {
            // Logs a rebuilt message, then rethrows as IllegalArgumentException with the cause
            // kept.
            HttpLogger.log(decodeChecked(intArrayOf(), 48 - TextUtils.getTrimmedLength("")).intern())
            throw IllegalArgumentException(
                decodeChecked(intArrayOf(), 47 - TextUtils.lastIndexOf("", '0', 0, 0)).intern(),
                e,
            )
        }
        val end = counter + 57
        cursor = end % 128
        return s
    }

    @JvmStatic
    fun encode(bytes: ByteArray): String {
        val start = counter + 59
        cursor = start % 128
        // Flags 3 combine NO_PADDING and NO_WRAP with the standard alphabet, so + and / can
        // appear.
        val s = Base64.encodeToString(bytes, 3)
        val end = cursor + 117
        counter = end % 128
        // The plain return is reached only when end is even; cursor 10 gives end 127, which is odd
        // and takes the other branch.
        if ((if (end % 2 != 0) 71 else 38) != 38) {
            // Deliberate trap: fails with ArithmeticException on this branch
            val trap = 29 / 0
            return s
        }
        return s
    }

    @JvmStatic
    fun decode(text: String): ByteArray {
        val start = cursor + 55
        counter = start % 128
        val bs: ByteArray
        try {
            // Text becomes bytes in a charset whose name decodeChecked rebuilds, before Base64
            // decoding.
            val charset = Charset.forName(decodeChecked(intArrayOf(), Color.argb(0, 0, 0, 0) + 5).intern())
            val bytes = text.toByteArray(charset)
            // Uses the same flags as encode, so text from encode decodes back to its bytes.
            bs = Base64.decode(bytes, 3)
        } catch (e: UnsupportedEncodingException) {
            HttpLogger.log(
                decodeShifted(
                    89 - View.MeasureSpec.getSize(0),
                    "",
                    TextUtils.indexOf("", "") + 45,
                    !PhoneNumberUtils.compare("", ""),
                    42 - View.MeasureSpec.getSize(0),
                ).intern()
            )
            throw IllegalArgumentException(
                decodeShifted(
                    89 - ExpandableListView.getPackedPositionGroup(0L),
                    "",
                    174 - PhoneNumberUtils.toaFromString(""),
                    !URLUtil.isValidUrl(null),
                    ExpandableListView.getPackedPositionChild(0L) + 43,
                ).intern(),
                e,
            )
        }
        val end = cursor + 125
        counter = end % 128
        // Opposite of encode: the early return needs end odd, e.g. cursor 2 gives end 127.
        if ((if (end % 2 != 0) 0 else 1) != 0) {
            return bs
        }
        // Deliberate trap: fails with ArithmeticException on this branch
        val trap = 45 / 0
        return bs
    }

    /**
     * Restores an obfuscated string: shifts each char, optionally rotates the
     * result left by [rotation] and optionally reverses it.
     */
    private fun decodeShifted(
        shift: Int,
        source: String?,
        length: Int,
        reverse: Boolean,
        rotation: Int,
    ): String {
        // chars stays null when source is null, and the loop reads it, so length must then be
        // zero.
        var chars: CharArray? = null
        if (source != null) {
            chars = source.toCharArray()
            val step = counter + 9
            cursor = step % 128
        }
        // Output has exactly length chars; slots never written stay zero.
        var result = CharArray(length)
        var index = 0
        while (index < length) {
            val step = cursor + 31
            counter = step % 128
            // An odd step takes the ushr branch and moves index on by 118, which ends the loop
            // unless length is larger.
            if (step % 2 != 0) {
                result[index] = (shift ushr chars!![index].code).toChar()
                result[index] = result[index] + offset
                index += 118
                continue
            }
            // Even step: code 10 with shift 5 gives 15, and offset 1 brings it to 14.
            result[index] = (chars!![index].code + shift).toChar()
            result[index] = result[index] - offset
            index++
        }
        if (rotation > 0) {
            val step = counter + 41
            cursor = step % 128
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            // Left rotation: length 5 and rotation 2 give head 3, so abcde becomes cdeab; rotation
            // must not exceed length.
            val head = length - rotation
            System.arraycopy(copy, 0, result, head, rotation)
            System.arraycopy(copy, rotation, result, 0, head)
        }
        if (reverse) {
            val step = counter + 27
            cursor = step % 128
            val reversed = CharArray(length)
            // Starting at 1 leaves reversed[0] zero; starting at 0 mirrors every char, so abc
            // becomes cba.
            var i = if (step % 2 == 0) 1 else 0
            while (i < length) {
                reversed[i] = result[length - i - 1]
                i++
            }
            result = reversed
        }
        return String(result)
    }

    /**
     * Restores an obfuscated string from packed ints: every two ints hold four
     * chars that are deciphered with the key table.
     */
    private fun decodeChecked(
        encoded: IntArray,
        length: Int,
    ): String {
        val start = counter + 87
        cursor = start % 128
        val block = CharArray(4)
        // Sized by start parity, half the int count when even and double when odd; storing four
        // chars per two ints needs the doubled size.
        val cs = if (start % 2 == 0) {
            CharArray(encoded.size shr 1)
        } else {
            CharArray(encoded.size shl 1)
        }
        val key = keyTable.copyOf()
        var index = 0
        while (index < encoded.size) {
            val step = cursor + 15
            counter = step % 128
            // Each int holds two chars, high 16 bits first, so ints i and i+1 give four chars.
            block[0] = (encoded[index] shr 16).toChar()
            block[1] = encoded[index].toChar()
            val next = index + 1
            block[2] = (encoded[next] shr 16).toChar()
            block[3] = encoded[next].toChar()
            BlockCipher.process(block, key, false)
            // The block from index i lands at chars 2i to 2i+3, so index 2 fills chars 4 to 7.
            val pos = index shl 1
            cs[pos] = block[0]
            cs[pos + 1] = block[1]
            cs[pos + 2] = block[2]
            cs[pos + 3] = block[3]
            index += 2
        }
        // Keeps the first length chars; length must not exceed the array size.
        val s = String(cs, 0, length)
        val end = cursor + 11
        counter = end % 128
        return s
    }
}
