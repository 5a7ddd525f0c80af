/*
 * Holds a device's credentials, key and id and returns them unchanged through the DeviceProvider
 * properties; the companion keeps a private routine that turns a payload into text by mixing each
 * character with a rolling key.
 */
package com.pelvinex.mobileEnablement.crypto2

import com.cipher.runtime.ArrayCipher
import com.pelvinex.mobileEnablement.device.DeviceCredentials
import com.pelvinex.mobileEnablement.device.DeviceProvider

class SessionConfig(
    private val deviceCredentials: DeviceCredentials,
    private val token: String,
    private val id: String
): DeviceProvider {

    override val credentials: DeviceCredentials get() = deviceCredentials

    override val deviceKey: String get() = token

    override val deviceId: String get() = id

    companion object {
        private var xorChar: Char = '\u8cb5';
        private var seedLong: Long = 0L;
        private var seedInt: Int = 0;

        private fun decodeString(
            extraStr: String?,
            payload: String?,
            xorShift: Char,
            message: String?,
            scalar: Int
        ): String {
            val extraBytes = extraStr?.toCharArray()
            val payBytes = payload?.toCharArray()
            val msgBytes = message?.toCharArray()

            // These copies are what advanceKey receives, so the source strings stay untouched; a
            // null extraStr, payload or message throws.
            val extra = extraBytes!!.copyOf()
            val data = msgBytes!!.copyOf()

            // XOR & add
            extra[0] = (extra[0].code xor xorShift.code).toChar()
            // message needs at least three characters and extraStr at least four for the indexing
            // below.
            data[2] = (data[2].code + scalar).toChar()

            val result = CharArray(payBytes!!.size)

            // permute & decrypt
            for (i in payBytes.indices) {
                ArrayCipher.advanceKey(extra, data, i)
                // The slot cycles through extra: i = 0 reads extra[3], i = 1 reads extra[0], i = 5
                // reads extra[0] again.
                val keyChar = extra[(i + 3) % 4]
                result[i] = (payBytes[i].code.toLong() xor keyChar.code.toLong() xor seedLong xor seedInt.toLong() xor xorChar.code.toLong()).toInt().toChar()
            }

            return String(result)
        }
    }
}
