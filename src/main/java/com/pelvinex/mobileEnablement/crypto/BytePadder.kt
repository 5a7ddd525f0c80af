/*
 * Left-pads a byte array to a requested length with a fill byte, and turns an encoded string into
 * text two characters at a time with four key characters. initKeys sets the keys once, when the
 * object is first used. counter and state are scratch values rewritten inside every loop, and in
 * padTo they never affect the returned array.
 */
package com.pelvinex.mobileEnablement.crypto

import com.runtime.cipher.ByteArrayCodec

object BytePadder {
    private var keyA: Char = '\u0000'
    private var keyC: Char = '\u0000'
    private var keyD: Char = '\u0000'
    private var keyE: Char = '\u0000'
    private var counter: Int = 1
    private var state: Int = 0

    init {
        initKeys()
        state = (counter + 65) % 128
    }

    /**
     * Returns the input itself when it already reaches length; otherwise the fill bytes come
     * first, e.g. [1, 2] padded to 4 with 0 gives [0, 0, 1, 2].
     */
    fun padTo(bytes: ByteArray, length: Int, value: Byte): ByteArray {
        if (length <= bytes.size) {
            return bytes
        }
        val padded = ByteArray(length)
        val padLen = length - bytes.size
        var index = 0
        while (index < padLen) {
            state = (counter + 105) % 128
            padded[index] = value
            ++index
            counter = (state + 81) % 128
        }
        index = 0
        while (index < bytes.size) {
            state = (counter + 89) % 128
            padded[padLen + index] = bytes[index]
            ++index
            counter = (state + 9) % 128
        }
        return padded
    }

    private fun decode(payload: String): String {
        val step = state + 55
        counter = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val chars = payload.toCharArray()
        val decoded = CharArray(chars.size)
        val pair = CharArray(2)
        var offset = 0
        // Characters are read in pairs, so the payload length must be even; an odd length would
        // read past the end at offset + 1.
        while (offset < chars.size) {
            counter = (state + 125) % 128
            pair[0] = chars[offset]
            pair[1] = chars[offset + 1]
            ByteArrayCodec.decryptPair(pair, keyD, keyA, keyC, keyE)
            decoded[offset] = pair[0]
            decoded[offset + 1] = pair[1]
            offset += 2
        }
        // The first decoded character holds the length of the text
        val stop = decoded[0].code
        // Takes stop characters after index 0, so stop may be at most decoded.size - 1.
        val result = String(decoded, 1, stop)
        state = (counter + 87) % 128
        return result
    }

    @JvmStatic
    private fun initKeys() {
        keyC = '\u0a71'
        keyE = '\ua553'
        keyA = '\uce7b'
        keyD = '\u3840'
    }
}
