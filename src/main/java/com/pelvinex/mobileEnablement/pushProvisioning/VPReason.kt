package com.pelvinex.mobileEnablement.pushProvisioning

import android.os.Parcel
import android.os.Parcelable
import com.strings.codec.ByteCodec

data class VPReason(val reason : String) : Parcelable {
    companion object {

        private var StartKey: Long = initKey()

        private fun initKey(): Long {
            return 3867061885141028173

        }

        // Decodes an obfuscated literal; the first four decoded chars are a mask and are dropped.
        private fun decodeString(enc: String): String {

            var q: CharArray = ByteCodec.decode(StartKey, enc.toCharArray())
            var j: Int = 4

            while (j < q.size) {
                q[j] = (q[j].code.toLong() xor q[j % 4].code.toLong() xor ((j - 4) * StartKey)).toInt().toChar()

                ++j
            }

            var e: String = String(q, 4, q.size - 4)

            return e
        }

        @JvmField
        val CREATOR: Parcelable.Creator<VPReason> = Creator()
    }

    class Creator : Parcelable.Creator<VPReason> {

        override fun createFromParcel(
            parcel: Parcel
        ): VPReason

        {

            var vPReason: VPReason = VPReason(checkNotNull(parcel.readString()))
            return vPReason

        }

        override fun newArray(
            size: Int
        ): Array<VPReason?>

        {

            var vPReasonArray: Array<VPReason?> = arrayOfNulls(size)
            return vPReasonArray

        }
    }

    override fun toString(): String {

        var obj: String = decodeString("").intern() + reason + decodeString("").intern()
        return obj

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

        return reason!!.hashCode()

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
