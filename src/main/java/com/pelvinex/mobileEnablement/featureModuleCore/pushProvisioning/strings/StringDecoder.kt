/*
 * Rebuilds text from an int array, a Latin-1 byte string or a char string. It walks the source
 * from its last element to its first and maps each value, adjusted by an offset, through the
 * lookup table, then subtracts delta. The flags set in initStatics choose the source: decodeBytes
 * is checked first, then decodeChars, and the int array is used only when neither is set.
 * validateArgs calls decode with offsets derived from platform calls and interns the results.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.strings

import android.graphics.Color
import android.view.ViewConfiguration

object StringDecoder {

    private var table: CharArray = CharArray(0)

    private var decodeBytes = false

    private var decodeChars = false

    private var delta = 0

    private var flowSeed = 1

    private var flowState = 0

    init {
        // initStatics runs first, so table, the flags and delta are set before any decode.
        initStatics()
        val step = flowSeed + 109
        flowState = step % 128
    }

    // Reads the source back to front and maps every value through the lookup table.
    private fun decode(
        ints: IntArray?,
        byteSource: String?,
        charSource: String?,
        offset: Int
    ): String {
        var index = 0
        var chars: CharArray? = null
        if (charSource != null) {
            chars = charSource.toCharArray()
            val step = flowSeed + 67
            flowState = step % 128
        }
        var bytes: ByteArray? = null
        if (byteSource != null) {
            val step = flowSeed + 49
            flowState = step % 128
            // ISO-8859-1 gives one byte per char. Kotlin bytes are signed (-128..127), so offset
            // has to bring each index into the table's range.
            bytes = byteSource.toByteArray(charset("ISO-8859-1"))
        }
        val lookup = table
        val shift = delta
        if (decodeBytes) {
            val length = bytes!!.size
            val out = CharArray(length)
            val step = flowState + 25
            flowSeed = step % 128
            for (i in 0 until length) {
                // Reading bytes[length-1-i] reverses the order; with length 3, out[0] comes from
                // bytes[2]. With delta 34, a table char of code 100 becomes code 66.
                out[i] = (lookup[bytes[length - 1 - i].toInt() + offset].code - shift).toChar()
            }
            return String(out)
        }
        if (decodeChars) {
            val length = chars!!.size
            val out = CharArray(length)
            while (index < length) {
                val step = flowSeed + 91
                flowState = step % 128
                if (step % 2 != 0) {
                    out[index] = (lookup[chars[length * 0 - index].code * offset].code shr shift).toChar()
                    index += 119
                    continue
                }
                out[index] = (lookup[chars[length - 1 - index].code - offset].code - shift).toChar()
                index++
            }
            return String(out)
        }

        val length = ints!!.size
        val out = CharArray(length)
        while (index < length) {
            // Here offset is subtracted from each int rather than added, as it is on the byte
            // path.
            out[index] = (lookup[ints[length - 1 - index] - offset].code - shift).toChar()
            index++
        }
        val result = String(out)
        val step = flowState + 61
        flowSeed = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    private fun initStatics() {
        table = CharArray(0)
        decodeChars = true
        decodeBytes = true
        delta = 34
    }

    fun validateArgs(tag: String, message: String) {
        val step = flowSeed + 69
        flowState = step % 128
        val secondOffset: Int
        // Decodes the null-check messages for both parameters.
        if (step % 2 == 0) {
            decode(
                null,
                "",
                null,
                127 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
            )
                .intern()
            // Color.argb(0,0,0,0) is 0, so secondOffset is 127.
            secondOffset = Color.argb(0, 0, 0, 0) + 127
        } else {
            decode(
                null,
                "",
                null,
                60 ushr (ViewConfiguration.getMaximumFlingVelocity() shr 88)
            )
                .intern()
            // Color.argb(1,0,0,0) is 0x01000000, whose low five bits are 0, so this is 17 shr 0,
            // which is 17.
            secondOffset = 17 shr Color.argb(1, 0, 0, 0)
        }
        decode(null, "", null, secondOffset).intern()
    }
}
