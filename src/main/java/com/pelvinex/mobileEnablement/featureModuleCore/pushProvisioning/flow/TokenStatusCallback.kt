/*
 * Reports a card's token state to a ProvisionInfoListener once the token-status Task completes. On
 * success the raw tokenState is converted by PrefsStore.toStatus. Any failed task becomes
 * ProvisionInfo.NOT_FOUND.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow

import com.google.android.gms.tapandpay.issuer.TokenStatus
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.pelvinex.mobileEnablement.jwk.PrefsStore

internal class TokenStatusCallback(private val callback: ProvisionInfoListener) : OnCompleteListener<TokenStatus?> {

    override fun onComplete(res: Task<TokenStatus?>) {
        if (res.isSuccessful) {
            // The non-null assertion requires a successful task to carry a TokenStatus.
            callback.onProvisionInfo(PrefsStore.toStatus(res.result!!.tokenState))
        } else {
            //exception occurred
            callback.onProvisionInfo(ProvisionInfo.NOT_FOUND)
        }
    }

    /**
     * The first char is the key, and each later char at index i is XORed with i times the key's
     * code and with decodeKey. The output is one char shorter than the input, and the input must
     * not be empty.
     */
    private fun decodeString(input: String): String {
        val data = input.toCharArray()
        val key = data[0]
        val decoded = CharArray(data.size - 1)
        for (i in 1 until data.size) {
            decoded[i - 1] = (data[i].code.toLong() xor (i * key.code).toLong() xor decodeKey).toInt().toChar()
        }
        return String(decoded)
    }

    companion object {
        private var decodeKey: Long = -2021422910449878797L
    }
}
