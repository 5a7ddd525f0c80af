/*
 * Packs byte arrays into one buffer in argument order, each preceded by its size as a big-endian
 * int in a fixed-width field; the companion keeps a private routine that shifts, rotates and may
 * reverse characters.
 */
package com.pelvinex.mobileEnablement.crypto2

import java.nio.ByteBuffer

class LengthPrefixedBuffer (dataLengthInBytes: Int, vararg items: ByteArray) {

    private val buffer : ByteBuffer
    init {
        // calculate buffer size
        var length = 0
        // For width 4 and items of 3 and 5 bytes the total is 4+3+4+5 = 16; no items gives an
        // empty array.
        for (i in items.indices)
            length += dataLengthInBytes + items[i].size

        val lengthBuffer = ByteBuffer.allocate(dataLengthInBytes)
        buffer = ByteBuffer.allocate(length)


        // each item follows a length field of dataLengthInBytes bytes
        for (item in items) {
            lengthBuffer.clear()
            // Absolute putInt leaves the position at 0, so the next put copies the whole field; a
            // width below 4 throws, and bytes past the fourth stay zero.
            lengthBuffer.putInt(0, item.size)
            buffer.put(lengthBuffer)
            buffer.put(item)
        }

    }

    fun toByteArray() : ByteArray {
        // Returns the backing array itself, not a copy.
        return buffer.array()
    }

    companion object {
        private var mask: Int = 112

        private fun decodeChars(
            shift: Int,
            msgData: String?,
            length: Int,
            reverse: Boolean,
            rotate: Int
        ): String {
            // unpack input into char array
            val chars = msgData?.toCharArray()
            val buf = CharArray(length)
            for (i in 0 until length) {
                // Each code becomes code + shift - mask, cut to 16 bits by toChar; length must not
                // exceed the input size.
                buf[i] = (chars!![i].code + shift).toChar()
                buf[i] = (buf[i].code - mask).toChar()
            }

            // rotate left by 'rotate' positions
            if (rotate > 0) {
                val temp = CharArray(length)
                System.arraycopy(buf, 0, temp, 0, length)
                // For length 5 and rotate 2, abcde becomes cdeab; a rotate above length throws.
                System.arraycopy(temp, 0, buf, length - rotate, rotate)
                System.arraycopy(temp, rotate, buf, 0, length - rotate)
            }

            // if reverse is true, return the characters in reverse order
            if (reverse) {
                val rev = CharArray(length)
                for (i in 0 until length)
                    rev[i] = buf[length - i - 1]
                return String(rev)
            }

            // otherwise return as-is
            return String(buf)
        }
    }

}
