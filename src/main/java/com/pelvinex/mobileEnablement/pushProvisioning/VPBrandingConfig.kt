/*
 * Holds the two action-bar colour values as a Parcelable data class, writing and reading them as
 * two ints in a fixed order. The companion object's init block sets the key when the class loads,
 * before CREATOR is assigned and before any decoding runs. toString builds its text from labels
 * decoded with that key.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

import android.os.Parcel
import android.os.Parcelable
import com.encoding.codec.StringCodec

data class VPBrandingConfig(val actionBarBgColor: Int, val actionBarFontColor: Int) : Parcelable {
   public override fun describeContents(): Int {
      return 0
   }

   public override fun equals(other: Any?): Boolean {
      if (this === other) {
         return true
      } else {
         if (other is VPBrandingConfig) {
            if (this.actionBarBgColor == other.actionBarBgColor && this.actionBarFontColor == other.actionBarFontColor) {
               return true
            }
         }

         return false
      }
   }

   public override fun hashCode(): Int {
      // Combines the fields as bg*31+font, so (1, 2) gives 33; Int overflow wraps, and equal
      // configs still hash equally.
      return this.actionBarBgColor * 31 + this.actionBarFontColor
   }

   public override fun toString(): String {
      // The field labels are stored encoded and decoded on each call
      return decodeString("").intern() + this.actionBarBgColor + decodeString("").intern() + this.actionBarFontColor + decodeString("").intern()
   }

   public override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeInt(this.actionBarBgColor)
      parcel.writeInt(this.actionBarFontColor)
   }

   class Creator : Parcelable.Creator<VPBrandingConfig> {
      public override fun createFromParcel(parcel: Parcel): VPBrandingConfig {
         // The reads must follow the writeToParcel order, background first and then font, or the
         // two colours come back swapped.
         return VPBrandingConfig(parcel.readInt(), parcel.readInt())
      }

      public override fun newArray(size: Int): Array<VPBrandingConfig?> {
         return arrayOfNulls(size)
      }
   }

   public companion object {
      private var key: Long = 0L

      init {
         initKey()
      }

      @JvmField
      val CREATOR: Parcelable.Creator<VPBrandingConfig> = Creator()

      @JvmStatic
      internal fun initKey() {
         key = -7206296488915506212L
      }

      private fun decodeString(arr: String): String {
         val temp: CharArray = StringCodec.decode(key, arr.toCharArray())

         // The first four chars are the seed; the rest is unmasked against them
         for (index in 4 until temp.size) {
            // Each output char is the input char XORed with the seed char at index % 4 and with
            // (index - 4) * key, truncated back to a char.
            temp[index] = (temp[index].code.toLong() xor temp[index % 4].code.toLong() xor (index - 4) * key).toInt().toChar()
         }

         return String(temp, 4, temp.size - 4)
      }
   }
}
