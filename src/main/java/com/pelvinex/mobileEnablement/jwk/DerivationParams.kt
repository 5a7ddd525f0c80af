/*
 * Holds key-derivation parameters that Gson reads from JSON fields such as "alg" and "dkm_parts",
 * and can be passed along as a Serializable. Its toString joins each field after label text that
 * is deciphered at call time by two private companion helpers: one works on character pairs
 * through CharPairCipher, the other on four-character blocks through BlockCipher.
 */
package com.pelvinex.mobileEnablement.jwk

import android.graphics.drawable.Drawable
import com.google.gson.annotations.SerializedName
import com.protection.cipher.BlockCipher
import com.protection.cipher.CharPairCipher
import java.io.Serializable

/**
 * Every property is nullable with a null default, so Kotlin also generates a no-argument
 * constructor.
 */
data class DerivationParams(
    @SerializedName("alg") val alg: String? = null,
    @SerializedName("op_profile") val opProfile: String? = null,
    @SerializedName("nonce") val nonce: String? = null,
    @SerializedName("dkm_parts") val derivationKeyMethodPartsList: ArrayList<DerivationKeyMethodPart>? = null,
    @SerializedName("representation_style") val representationStyle: String? = null,
    @SerializedName("datalen_size") val dataLenSize: String? = null,
    @SerializedName("mac_tag_alg") val macTagAlg: String? = null
) : Serializable {

    companion object {
        const val OP_PROFILE = ""
        const val ALG_CONCAT_KDF_S256 = ""
        const val ALG_MAC_TAG = ""

        /**
         * Cloned on each decodeBlocks call, so BlockCipher.process never works on this shared
         * array.
         */
        private val blockKey = intArrayOf()
        private val pairKey1 = '\ud56f'
        private val pairKey2 = '\uf0f8'
        private val pairKey3 = '\uad80'
        private val pairKey4 = '\u7658'

        // Deciphers a string stored as character pairs; the first deciphered character holds the length.
        private fun decodePairs(encoded: String): String {
            val source = encoded.toCharArray()
            val result = CharArray(source.size)
            val pair = CharArray(2)
            var index = 0
            // The input length must be even, since each step also reads index + 1.
            while (index < source.size) {
                pair[0] = source[index]
                pair[1] = source[index + 1]
                CharPairCipher.decrypt(pair, pairKey1, pairKey2, pairKey3, pairKey4)
                result[index] = pair[0]
                result[index + 1] = pair[1]
                index += 2
            }
            // The first deciphered character's code is the text length; a code of 5 returns
            // result[1] through result[5].
            return String(result, 1, result[0].code)
        }

        // Deciphers a string stored as ints holding two characters each, four characters per block.
        private fun decodeBlocks(encoded: IntArray, length: Int): String {
            val block = CharArray(4)
            // Each int holds two characters, so four ints yield eight characters.
            val result = CharArray(encoded.size shl 1)
            val key = blockKey.clone()
            var index = 0
            while (index < encoded.size) {
                // The high 16 bits give the first character, and toChar keeps only the low 16 bits
                // for the second.
                block[0] = (encoded[index] shr 16).toChar()
                block[1] = encoded[index].toChar()
                block[2] = (encoded[index + 1] shr 16).toChar()
                block[3] = encoded[index + 1].toChar()
                BlockCipher.process(block, key, false)
                // Output runs at twice the input position, so index 2 writes from offset 4.
                val offset = index shl 1
                result[offset] = block[0]
                result[offset + 1] = block[1]
                result[offset + 2] = block[2]
                result[offset + 3] = block[3]
                index += 2
            }
            // The length trims unused characters from the last block.
            return String(result, 0, length)
        }
    }

    override fun toString(): String {
        // Null fields appear as "null" in the joined text.
        return decodePairs("").intern() + alg +
            decodeBlocks(intArrayOf(), 12 - Drawable.resolveOpacity(0, 0)).intern() + opProfile +
            decodePairs("").intern() + nonce +
            decodePairs("").intern() + derivationKeyMethodPartsList +
            decodePairs("").intern() + representationStyle +
            decodePairs("").intern() + dataLenSize +
            decodePairs("").intern() + macTagAlg +
            decodePairs("").intern()
    }
}
