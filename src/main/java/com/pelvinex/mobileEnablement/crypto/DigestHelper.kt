/*
 * Hashes text with a MessageDigest whose algorithm name comes from decodeString, and formats bytes
 * as lowercase hex. hashString digests the UTF-8 bytes of its input and returns the digest as
 * Base64 text. initTables sets charTable and seed before any method runs. cursor and state are
 * counters shared by all three methods, and decodeString also uses state to choose how each
 * character is built.
 */
package com.pelvinex.mobileEnablement.crypto

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object DigestHelper {
    // Encoded characters read by decodeString
    private var charTable: CharArray? = null
    private var seed: Long = 0L
    private var cursor: Int = 1
    private var state: Int = 0

    init {
        initTables()
        state = (cursor + 111) % 128
    }

    @Throws(NoSuchAlgorithmException::class, UnsupportedEncodingException::class)
    fun hashString(clearText: String): String {
        state = (cursor + 65) % 128
        val messageDigest = MessageDigest.getInstance(
            this.decodeString(
                (43413 - Color.argb(0, 0, 0, 0)).toChar(),
                55 - AndroidCharacter.getMirror('0').code,
                (Process.myPid() shr 22) + 4
            ).intern()
        )
        messageDigest.update(clearText.toByteArray(StandardCharsets.UTF_8))

        // Flag 11 is NO_PADDING (1) plus NO_WRAP (2) plus URL_SAFE (8), so the result is one line
        // of URL-safe Base64 with no trailing '='.
        return Base64.encodeToString(messageDigest.digest(), 11).also {
            state = (cursor + 7) % 128
        }
    }

    /**
     * Each byte is masked with 255 so negative bytes map to 0..255; e.g. byte -1 gives "ff", while
     * byte 10 gives "a" and needs one more character to keep two per byte.
     */
    fun toHex(bytes: ByteArray): String {
        val stringBuilder = StringBuilder()
        val stop = bytes.size

        cursor = (state + 85) % 128
        var index = 0
        while (index < stop) {
            val hexVal = Integer.toHexString(bytes[index].toInt() and 255)
            if (hexVal.length == 1) {
                // state stays even here, so single digits get a leading '0'
                state = (cursor + 121) % 128
                stringBuilder.append(if (state % 2 != 0) 'h' else '0')
            }
            stringBuilder.append(hexVal)
            index++
            cursor = (state + 61) % 128
        }
        return stringBuilder.toString()
    }

    /**
     * Builds length characters read from charTable at positions measured from offset; in the
     * even-state branch each character is the table character XORed with index * seed and with the
     * code of key.
     */
    private fun decodeString(key: Char, length: Int, offset: Int): String {
        cursor = (state + 93) % 128
        val result = CharArray(length)
        var index = 0
        while (index < length) {
            state = (cursor + 25) % 128
            if (state % 2 == 0) {
                result[index] = (charTable!![offset + index].code.toLong() xor (index * seed) xor key.code.toLong()).toInt().toChar()
                index++
            } else {
                result[index] = ((charTable!![offset - index].code.toLong() and (index % seed)) % key.code.toLong()).toInt().toChar()
                index += 10
            }
        }
        return String(result)
    }

    private fun initTables() {
        charTable = charArrayOf()
        seed = 8856892115470387096L
    }
}
