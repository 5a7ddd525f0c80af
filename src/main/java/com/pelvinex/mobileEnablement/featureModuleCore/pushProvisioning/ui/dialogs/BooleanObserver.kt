package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.dialogs

import androidx.lifecycle.Observer
import com.codec.runtime.ByteArrayCodec

/**
 *
 * Shows or hides the loading state depending on the observed flag.
 *
 * @property activity Provisioning Activity.
 */
internal class BooleanObserver<T>(private val activity: ProvisioningActivity) : Observer<T> {
    override fun onChanged(result: T) {
        handleResult(result as Boolean)
    }

    fun handleResult(result: Boolean) {
        if (!result) {
            activity.hideLoading()
        } else {
            activity.showLoading(decode("").intern())
        }

    }

    companion object {
        private const val FIRST_KEY = '\u9177'
        private const val SECOND_KEY = '\u1848'
        private const val THIRD_KEY = '\u9270'
        private const val FOURTH_KEY = '\ubb3b'

        // Deciphers the input two chars at a time; the first decoded char holds the length.
        private fun decode(s: String): String {
            val chars = s.toCharArray()
            val out = CharArray(chars.size)
            val pair = CharArray(2)
            var i = 0
            while (i < chars.size) {
                pair[0] = chars[i]
                pair[1] = chars[i + 1]
                ByteArrayCodec.decipherPair(pair, FIRST_KEY, SECOND_KEY, FOURTH_KEY, THIRD_KEY)
                out[i] = pair[0]
                out[i + 1] = pair[1]
                i += 2
            }
            return String(out, 1, out[0].code)
        }
    }
}
