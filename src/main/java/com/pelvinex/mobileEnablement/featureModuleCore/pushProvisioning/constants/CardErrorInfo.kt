/*
 * Value holder pairing a card id with an error reason. equals and hashCode compare both fields,
 * and toString places them between labels that decodeString rebuilds on every call through
 * ByteArrayCodec and the four key chars below.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.constants

import com.strings.codec.ByteArrayCodec

/**
 * An omitted argument defaults to empty text, while an explicit null is kept and compared as null.
 */
class CardErrorInfo(private val cardId: String? = "", private val errorReason: String? = "") {
    fun getCardId() = cardId
    fun getErrorReason() = errorReason

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CardErrorInfo) return false

        return cardId == other.cardId && errorReason == other.errorReason
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a null reference gives 0, so a null cardId with a null errorReason
        // hashes to 31*0+0 = 0.
        var result = cardId.hashCode()
        result = 31 * result + errorReason.hashCode()
        return result
    }

    override fun toString(): String {
        return buildString {
            append(decodeString("").intern())
            append(cardId)
            append(decodeString("").intern())
            append(errorReason)
            append(decodeString("").intern())
        }
    }

    companion object {
        private const val FIRST_KEY = '\u803a'
        private const val SECOND_KEY = '\u0d61'
        private const val THIRD_KEY = '\u3e52'
        private const val FOURTH_KEY = '\u2f6e'

        // Decodes the text two chars at a time; the first decoded char holds the text length
        private fun decodeString(encoded: String): String {
            val source = encoded.toCharArray()
            val result = CharArray(source.size)
            val pair = CharArray(2)
            var index = 0
            while (index < source.size) {
                pair[0] = source[index]
                pair[1] = source[index + 1]
                // decode rewrites pair in place with the four keys, and the decoded chars are
                // copied back to the same two positions.
                ByteArrayCodec.decode(pair, FIRST_KEY, SECOND_KEY, THIRD_KEY, FOURTH_KEY)
                result[index] = pair[0]
                result[index + 1] = pair[1]
                index += 2
            }
            // Skips the length char at index 0, so a decoded length of 5 returns result[1] through
            // result[5].
            return String(result, 1, result[0].code)
        }
    }
}
