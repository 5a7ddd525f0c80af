/*
 * Holds a serializable card record with field-by-field equality and a text form that interleaves
 * the field values with literals decoded by the companion. Every field is a read-only val
 * initialised to null.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model

import com.codec.runtime.ByteCodec
import java.io.Serializable

class CardDetails : Serializable {

    val reference: String? = null

    private val number: String? = null

    private val brand: String? = null

    private val status: String? = null

    private val name: String? = null

    val cardList: List<CardEntry>? = null

    companion object {

        private const val KEY = 5726348718603472331L

        // Decodes an encoded string literal; the first four chars are the mask
        private fun decode(encoded: String?): String {
            // ByteCodec runs first. Each char from index 4 onward is then XORed with the mask char
            // at i % 4 and with (i - 4) * KEY, and the result is narrowed to Int and then to Char.
            // For example, index 5 uses chars[1] and KEY itself.
            val chars = ByteCodec.decode(KEY, encoded?.toCharArray())
            var i = 4
            while (i < chars.size) {
                chars[i] = (chars[i].code.toLong() xor chars[i % 4].code.toLong() xor ((i - 4) * KEY)).toInt().toChar()
                i++
            }
            // Drops the four mask chars, so the decoded array needs at least four chars or the
            // String constructor throws.
            return String(chars, 4, chars.size - 4)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CardDetails) return false

        // Compares cardList by List equality, so element order and each CardEntry's equals decide
        // the result.
        if (reference != other.reference) {
            return false
        }

        if (number != other.number) {
            return false
        }

        if (brand != other.brand) {
            return false
        }
        if (status != other.status) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (cardList != other.cardList) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return 0
    }

    override fun toString(): String {
        return decode("") + reference + decode("") + number + decode("") + brand + decode("") + status +
            decode("") + name + decode("") + cardList + decode("")
    }
}
