/*
 * Keeps one process-wide RemoteClient: setClient stores it, and getClient returns it or, if none
 * has been stored, throws an Exception whose message is built by decode. The state and counter
 * fields are shared by all of these methods and the init block, and each call rewrites them modulo
 * 128.
 */
package com.pelvinex.mobileEnablement.client

import android.os.Process
import android.text.TextUtils
import android.view.View

object ClientHolder {
    private var client: RemoteClient? = null

    // Control-flow counters
    private var state: Int = 1
    private var counter: Int = 0

    private lateinit var cipherChars: CharArray
    private var cipherKey: Long = 0L

    fun setClient(client: RemoteClient) {
        state = (counter + 41) % 128
        ClientHolder.client = client
        counter = (state + 67) % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
    }

    fun getClient(): RemoteClient {
        val start = counter
        state = (start + 117) % 128
        // Throws rather than returning null, so setClient has to run before the first getClient
        // call.
        val current = client ?: throw Exception(
            decode(
                (Process.getThreadPriority(0) + 20 shr 6).toChar(),
                TextUtils.indexOf("", '0', 0, 0) + 13, 26 - View.getDefaultSize(0, 0)
            ).intern()
        )

        state = (start + 41) % 128

        return current
    }

    init {
        initStatics()
        // State is still 1 at this point, so counter becomes (1 + 95) % 128 = 96, which is even,
        // and the check below does not throw.
        counter = (state + 95) % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
    }

    private fun initStatics() {
        cipherChars = charArrayOf()
        cipherKey = 3392820176255394399L
    }

    // Decodes an encrypted string literal from the cipher table
    private fun decode(key: Char, offset: Int, length: Int): String {
        val entry = state + 19
        counter = entry % 128
        val chars = CharArray(length)
        // When entry is odd, the loop starts at 1 and chars[0] keeps its default zero char.
        var index = if (entry % 2 != 0) 1 else 0
        while (index < length) {
            counter = (state + 69) % 128
            // Each output char is the table char at offset + index, XORed with index times
            // cipherKey and with the key char, then cut back to a Char.
            chars[index] = (cipherChars[offset + index].code.toLong() xor (index * cipherKey) xor key.code.toLong())
                .toInt().toChar()
            index++
        }
        return String(chars)
    }

}
