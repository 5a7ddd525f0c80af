/*
 * Wraps one reason string as an Android Parcelable: writeToParcel writes it and the CREATOR's
 * Creator reads it back in the same order. Equality and hash code use only reason. toString places
 * reason between two literals restored by decodeString from ByteCodec output and the fixed key.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

import android.os.Parcel
import android.os.Parcelable
import com.strings.codec.ByteCodec

data class VPReason(val reason : String) : Parcelable {
    companion object {

        private var key: Long = initKey()

        private fun initKey(): Long {
            return 3867061885141028173

        }

        // Decodes an obfuscated literal; the first four decoded chars are a mask and are dropped.
        private fun decodeString(encoded: String): String {

            val chars: CharArray = ByteCodec.decode(key, encoded.toCharArray())
            var index: Int = 4

            while (index < chars.size) {
                // From index 4 on, each char is XORed with mask char index % 4 and with (index -
                // 4) * key, then cut to 16 bits; e.g. index 6 uses mask char 2 and 2 * key.
                chars[index] = (chars[index].code.toLong() xor chars[index % 4].code.toLong() xor ((index - 4) * key)).toInt().toChar()

                ++index
            }

            return String(chars, 4, chars.size - 4)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<VPReason> = Creator()
    }

    class Creator : Parcelable.Creator<VPReason> {

        override fun createFromParcel(
            parcel: Parcel
        ): VPReason

        {

            // checkNotNull turns a null string from the parcel into an IllegalStateException
            // instead of a VPReason.
            return VPReason(checkNotNull(parcel.readString()))

        }

        override fun newArray(
            size: Int
        ): Array<VPReason?>

        {

            return arrayOfNulls(size)

        }
    }

    override fun toString(): String {

        return decodeString("").intern() + reason + decodeString("").intern()

    }

    override fun equals(
        other: Any?
    ): Boolean

    {

        if (this === other) {

            return true
        }

        if (other !is VPReason) {

            return false
        }

        if (reason != other.reason) {

            return false
        }

        return true

    }

    override fun hashCode(): Int {

        return reason.hashCode()

    }

    override fun describeContents(): Int {

        return 0

    }


    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {

        dest.writeString(reason)
    }
}
