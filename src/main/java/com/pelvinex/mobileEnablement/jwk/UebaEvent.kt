/*
 * Serializable data class that holds a UebaSource, an id and a data string, mapped by Gson to the
 * JSON keys ueba_source, ueba_id and ueba_data. equals and hashCode both look at all three fields
 * and treat null as a value of its own. toString joins the fields with four separator strings
 * built by the companion's decode. decode and toString also move the shared counters opCounter and
 * opIndex.
 */
package com.pelvinex.mobileEnablement.jwk

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import com.runtime.cipher.ArrayCipher
import java.io.Serializable

data class UebaEvent(
    @SerializedName(value="ueba_source")
    val uebaSource: UebaSource? = null,
    @SerializedName(value="ueba_id")
    val uebaId: String? = null,
    @SerializedName(value="ueba_data")
    val uebaData: String? = null
) : Serializable {
    /**
     * Folds the three field hashes with multiplier 31 and uses 0 for null; e.g. with only uebaId
     * set and its hash 5, result goes 0, then 5, then 31 * 5 = 155.
     */
    override fun hashCode(): Int {
        val prime = 31
        var result = 0
        result = prime * result + if (this.uebaSource == null) 0 else this.uebaSource.hashCode()
        result = prime * result + if (this.uebaId == null) 0 else this.uebaId.hashCode()
        result = prime * result + if (this.uebaData == null) 0 else this.uebaData.hashCode()
        return result
    }

    /**
     * Two events are equal when each field pair, checked in the order source, id, data, is either
     * both null or equal by equals; the nested branches only split the null and non-null cases of
     * each field.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is UebaEvent) {
            return false
        }
        return if (this.uebaSource == null) {
            if (other.uebaSource != null) {
                return false
            } else if (this.uebaId == null) {
                if (other.uebaId != null) {
                    return false
                } else return this.uebaData == other.uebaData
            } else if (this.uebaId != other.uebaId) {
                return false
            } else return this.uebaData == other.uebaData
        } else if (this.uebaSource != other.uebaSource) {
            return false
        } else if (this.uebaId == null) {
            return if (other.uebaId != null) {
                false
            } else if (this.uebaData == null) {
                if (other.uebaData != null) {
                    return false
                } else true
            } else if (this.uebaData != other.uebaData) {
                return false
            } else true
        } else if (this.uebaId != other.uebaId) {
            return false
        } else if (this.uebaData == null) {
            return if (other.uebaData != null) {
                false
            } else true
        } else if (this.uebaData != other.uebaData) {
            return false
        } else true
    }

    /**
     * The output runs separator, source, separator, id, separator, data, separator, with each
     * field appended through its own toString, so a null field shows as "null".
     */
    override fun toString(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append(
            decode(
                "",
                "",
                (TextUtils.lastIndexOf("", '0', 0, 0) + 25923).toChar(),
                "",
                TextUtils.indexOf("", "", 0)
            ).intern()
        )
        stringBuilder.append(this.uebaSource)
        stringBuilder.append(
            decode(
                "",
                "",
                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                "",
                -1262886357 - View.MeasureSpec.getSize(0)
            ).intern()
        )
        stringBuilder.append(this.uebaId)
        stringBuilder.append(
            decode(
                "",
                "",
                (Color.rgb(0, 0, 0) + 16777216).toChar(),
                "",
                (KeyEvent.getMaxKeyCode() shr 16) - 1195925380
            ).intern()
        )
        stringBuilder.append(this.uebaData)
        stringBuilder.append(
            decode(
                "",
                "",
                (50155 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                "",
                (ViewConfiguration.getFadingEdgeLength() shr 16) - 1171737741
            ).intern()
        )
        opIndex = (opCounter + 1) % 128
        return stringBuilder.toString()
    }

    /**
     * serialKey, maskChar and scratch enter every character that decode produces as XOR terms,
     * while opCounter and opIndex are rewritten on each call.
     */
    companion object {
        private var serialKey: Long = 2508110205817915962L
        private var maskChar: Char = '\u0000'
        private var opCounter: Int = 1
        private var opIndex: Int = 0
        private var scratch: Int = 0

        /**
         * The key comes from keySegment with its first character XORed with keyMask, and offset is
         * added to index 2 of a copy of maskSegment. For each data character, ArrayCipher.advance
         * updates the key from that copy and the position i, and the data character is then XORed
         * with one key character and the three companion terms; e.g. i = 0 uses key[3] and i = 1
         * uses key[0].
         */
        private fun decode(
            keySegment: String,
            encryptedData: String,
            keyMask: Char,
            maskSegment: String,
            offset: Int
        ): String {
            opCounter = (opIndex + 1) % 128
            opIndex = (opCounter + 123) % 128
            val maskChars = maskSegment.toCharArray()
            opCounter = (opIndex + 27) % 128
            val dataChars = encryptedData.toCharArray()
            if (opCounter % 2 == 0) {
                throw NullPointerException()
            }
            val key = keySegment.toCharArray()
            key[0] = (keyMask.code xor key[0].code).toChar()
            val seedSlice = maskChars.clone()
            // Needs maskSegment to have at least three characters; keySegment needs at least one
            // for the XOR above and four once data is present, since key is read at index (i + 3)
            // % 4.
            seedSlice[2] = seedSlice[2] + offset
            val result = CharArray(dataChars.size)
            opIndex = (opCounter + 81) % 128
            for (i in dataChars.indices) {
                opCounter = (opIndex + 19) % 128
                ArrayCipher.advance(key, seedSlice, i)
                val keyByte = key[(i + 3) % 4].code.toLong()
                // Going through Long, then toInt, then toChar keeps only the low 16 bits, so only
                // the low 16 bits of serialKey can change the result.
                result[i] = (dataChars[i].code.toLong() xor keyByte xor serialKey xor scratch.toLong() xor maskChar.code.toLong()).toInt().toChar()
            }
            return String(result)
        }
    }
}
