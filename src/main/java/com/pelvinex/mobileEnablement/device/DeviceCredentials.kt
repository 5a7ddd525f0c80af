/*
 * Holds a device's identifier and key identifier as a data class. Its toString places the two
 * values between three strings that getDecodedObject produces at run time.
 */
package com.pelvinex.mobileEnablement.device

import com.codec.strings.ByteCodec

data class DeviceCredentials(val deviceIdentifier: String,val deviceKeyIdentifier: String) {

    companion object {
        private var key: Long = -4367584078851097735L

        // Control-flow counters
        private var state: Int = 1
        private var counter: Int = 0

        // Decodes an encrypted string literal
        private fun String.getDecodedObject(): String {
            counter = (state + 89) % 128
            val charArray = this.toCharArray()
            // The chars first pass through ByteCodec.process with key. From index 4 onward, each
            // char is XORed with one of the first four chars (chosen by index % 4) and with (index
            // - 4) * key.
            val process = ByteCodec.process(key, charArray)
            var index = 4
            while (index < process.size) {
                state = (counter + 37) % 128
                process[index] = (process[index].code.toLong() xor process[index % 4].code.toLong()
                    xor ((index - 4) * key)).toInt().toChar()
                index++
            }
            // The first four chars only serve as the mask and are left out of the result.
            val decoded = String(process, 4, process.size - 4)
            state = (counter + 85) % 128
            return decoded
        }
    }
    override fun toString(): String {
        val text = "".getDecodedObject().intern() + deviceIdentifier + "".getDecodedObject().intern() + deviceKeyIdentifier + "".getDecodedObject().intern()
        counter = (state + 87) % 128
        return text
    }

}
