/*
 * Holds one key entry read by Gson, with a required keyFun, an optional kidKnd and a JsonWebKey,
 * and is Serializable. Its toString interleaves those three fields with four strings built at
 * runtime by decryptString. That helper adjusts a key and a mask, steps the key once per output
 * character through ArrayCipher.advance, and XORs each data character with one key character and
 * the companion's seed fields.
 */
package com.pelvinex.mobileEnablement.jwk

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import com.stringcipher.runtime.ArrayCipher
import java.io.Serializable

data class KeyDescriptor(
    @SerializedName("key_fun")
    val keyFun: String,
    @SerializedName("kid_knd")
    val kidKnd: String? = null,
    @SerializedName("jwk")
    val jwk: JsonWebKey
) : Serializable
{
    // A null kidKnd is appended as the text "null", and jwk contributes its own toString.
    override fun toString(): String =
        decryptString(
            "", "",
            (KeyEvent.getDeadChar(0, 0) + 39529).toChar(), "", Process.myTid() shr 22
        ).intern() + keyFun + decryptString(
            "", "",
            TextUtils.getTrimmedLength("").toChar(), "",
            -100817160 - (ViewConfiguration.getPressedStateDuration() shr 16)
        ).intern() + kidKnd + decryptString(
            "", "",
            (TextUtils.indexOf("", "", 0) + 31415).toChar(), "",
            ViewConfiguration.getLongPressTimeout() shr 16
        ).intern() + jwk + decryptString(
            "", "",
            (Color.argb(0, 0, 0, 0) + 31942).toChar(), "",
            1448375112 - AndroidCharacter.getMirror('0').code
        ).intern()

    companion object
    {
        // The three seed fields are mixed into every output character, so changing any of them
        // changes all decrypted text.
        private var xorSeedD: Char = '\uC3A4'
        private var xorSeedE: Long = 0

        private var xorSeedA: Int = 0x00

        // Decodes an obfuscated string constant: the key is stepped per character and XOR-ed with the data.
        private fun decryptString(
            rawKeySegment: String,
            encryptedData: String,
            rawKeySeedChar: Char,
            rawMaskSegment: String,
            rawOffset: Int
        ): String
        {
            val dataChars = encryptedData.toCharArray()
            val keyChars = rawKeySegment.toCharArray()
            val maskChars = rawMaskSegment.toCharArray()

            // The mask needs at least three characters and the key at least four, because of the
            // indexing below.
            maskChars[2] = (maskChars[2] + rawOffset)
            keyChars[0] = (keyChars[0].code xor rawKeySeedChar.code).toChar()

            val resultChars = CharArray(dataChars.size)
            for (i in dataChars.indices)
            {
                ArrayCipher.advance(keyChars, maskChars, i)
                // The key slot rotates, so i=0 uses key char 3 and i=5 uses (5+3)%4=0. The result
                // keeps only the low 16 bits when converted to a Char.
                resultChars[i] =
                    (dataChars[i].code.toLong() xor keyChars[(i + 3) % 4].code.toLong() xor (xorSeedE xor xorSeedA.toLong()) xor xorSeedD.code.toLong())
                        .toInt()
                        .toChar()
            }

            return String(resultChars)
        }
    }
}
