/*
 * Carries failures from the crypto service methods, with constructors for a message alone or a
 * message and cause; the companion keeps a private routine decoding text with four key characters.
 */
package com.pelvinex.mobileEnablement.crypto2

import com.cipher.runtime.ByteArrayCodec

class CryptoException : RuntimeException {

    constructor(message: String, cause: Throwable) : super(message, cause)

    constructor(message: String) : super(message)

    companion object {
        private var keyA: Char = '\ue86c' // 59500
        private var keyC: Char = '\ucae8' // 51944
        private var keyD: Char = '\udd32'
        private var keyE: Char = '\u1564'

        private fun decodeMessage(message: String?): String {
            val msgChars = message?.toCharArray()
            // A null message fails here with NullPointerException before any decoding starts.
            val inputChars = msgChars!!
            val output = CharArray(inputChars.size)
            val block = CharArray(2)
            var cursor = 0
            // Input is consumed two characters at a time, so an odd length makes the cursor + 1
            // read throw.
            while (cursor < inputChars.size) {
                block[0] = inputChars[cursor]
                block[1] = inputChars[cursor + 1]
                ByteArrayCodec.decryptBlock(block, keyD, keyA, keyE, keyC)
                output[cursor] = block[0]
                output[cursor + 1] = block[1]
                cursor += 2
            }

            // first char holds declared length
            val length = output[0].code

            // start at index 1, and pass in that offset + length
            return String(output, 1, length)
        }
    }

}
