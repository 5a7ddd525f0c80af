package com.pelvinex.mobileEnablement.jwk

import com.google.gson.annotations.SerializedName
import com.text.codec.ByteCodec
import java.io.Serializable

/** Wraps a [JsonWebKey] together with its agreement key kind, key ID kind and key function.
 */
data class KeyInfo(
    /** The agreement key kind. */
    @SerializedName("agr_key_knd") val agreementKeyKnd: String? = null,
    /** The key ID kind. */
    @SerializedName("kid_knd") val keyIdKnd: String? = null,
    /** The identifier for key usage. */
    @SerializedName("key_fun") val keyFun: String? = null,
    /** The JSON Web Key value object. */
    val jwk: JsonWebKey
): Serializable {

    companion object {

        const val KEY_ID_KIND_REFID = ""
        const val KEY_KIND_EPHEMERAL = ""
        const val KEY_KIND_STATIC = ""

        private const val STRING_KEY = 4823572663502453280L

        /** Decodes an obfuscated string literal; the first four chars seed the XOR mask. */
        private fun decodeString(encoded: String?): String {
            val chars = ByteCodec.decode(STRING_KEY, encoded?.toCharArray())
            var i = 4
            while (i < chars.size) {
                chars[i] = (chars[i].code.toLong() xor chars[i % 4].code.toLong() xor ((i - 4) * STRING_KEY)).toInt().toChar()
                i++
            }
            return String(chars, 4, chars.size - 4)
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyInfo) return false
        return agreementKeyKnd == other.agreementKeyKnd &&
                keyIdKnd == other.keyIdKnd &&
                keyFun == other.keyFun &&
                jwk == other.jwk
    }

    override fun hashCode(): Int {
        var result = agreementKeyKnd?.hashCode() ?: 0
        result = 31 * result + (keyIdKnd?.hashCode() ?: 0)
        result = 31 * result + (keyFun?.hashCode() ?: 0)
        result = 31 * result + jwk.hashCode()
        return result
    }

    override fun toString(): String {
        return decodeString("").intern() + agreementKeyKnd +
                decodeString("").intern() + keyIdKnd +
                decodeString("").intern() + keyFun +
                decodeString("").intern() + jwk +
                decodeString("").intern()
    }

}
