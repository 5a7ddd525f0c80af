/*
 * Wraps one TapAndPayClient to drive Google Pay push provisioning: reading the stable hardware id
 * and active wallet id, checking a card's token status, creating a wallet and pushing a card for
 * tokenization. Results come back through callback objects, through activity results for
 * requestCode, or, for the hardware id, by resuming a suspended coroutine. A failed wallet-id
 * lookup is turned into an ActiveWalletStatus by mapStatusCode and the statusMessages table.
 * Network and token-provider ids are chosen per CardNetwork by two when expressions. Display text
 * and messages come from the companion's char decoders.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow

import android.app.Activity
import android.content.Context
import com.cipher.runtime.CharCipher
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tapandpay.TapAndPayClient
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest
import com.google.android.gms.tapandpay.issuer.UserAddress
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.CardNetwork
import kotlin.coroutines.suspendCoroutine

internal class WalletProvisioner(context: Context) {

    /**
     * The client is built once from the given context. statusMessages below is built eagerly
     * during construction, so each of its decodes runs once per instance.
     */
    private val tapAndPayClient = TapAndPayClient.getClient(context)
    // Error messages keyed by Google Pay status code.
    private val statusMessages = mapOf(
        CommonStatusCodes.INTERNAL_ERROR to decodeBytes("", true, intArrayOf()),
        15005 to decodeChars(213, "", 72, false, 19),
        15009 to decodeBytes("", false, intArrayOf()),
        CommonStatusCodes.TIMEOUT to decodeBytes("", false, intArrayOf())
    )

    /**
     * HardwareIdCallback always resumes with a value, so a failed lookup returns an empty string
     * and does not throw.
     */
    suspend fun fetchStableHardwareId(): String {
        return suspendCoroutine { cont ->
            tapAndPayClient.stableHardwareId.addOnCompleteListener(HardwareIdCallback(cont))
        }
    }

    /**
     * A non-blank id gives ActiveStatus and a null or blank id gives RejectedStatus. A failed task
     * passes its ApiException status code to mapStatusCode, and any other exception type counts as
     * INTERNAL_ERROR.
     */
    fun fetchActiveWalletId(callback: ProvisionResponseCallback) {
        tapAndPayClient.activeWalletId.addOnCompleteListener (object : OnCompleteListener<String> {
            override fun onComplete(res: Task<String>) {
                if (res.isSuccessful) {
                    val active = res.result
                    if (active.isNullOrBlank().not()) {
                        // The assertion holds because isNullOrBlank returned false just above.
                        callback.onResponse(ActiveWalletStatus.ActiveStatus(active!!))
                    } else {
                        callback.onResponse(ActiveWalletStatus.RejectedStatus(decodeMessage("")))
                    }
                } else {
                    //exception occurred
                    val statusCode = (res.exception as? ApiException)?.statusCode ?: CommonStatusCodes.INTERNAL_ERROR
                    callback.onResponse(mapStatusCode(statusCode))
                }
            }

            // Decrypts with the shared cipher, then unmasks every char after the 4-char header.
            private fun decodeMessage(input: String): String {
                val decoded = CharCipher.decrypt(decodeKey, input.toCharArray())
                // Each char from index 4 on is XORed with the header char at i % 4 and with (i -
                // 4) times decodeKey. The result drops those four header chars, so the decrypted
                // array must hold at least four.
                for (i in 4 until decoded.size) {
                    decoded[i] = ((decoded[i].code xor decoded[i % 4].code).toLong() xor ((i - 4) * decodeKey)).toInt().toChar()
                }
                return String(decoded, 4, decoded.size - 4)
            }
        })
    }

    // Maps a Google Pay status code to a token status result.
    private fun mapStatusCode(code: Int): ActiveWalletStatus {
        // Code 15002 is reported as UnknownStatus ahead of any message lookup.
        if (code == 15002) return ActiveWalletStatus.UnknownStatus
        // An unmapped code falls back to the INTERNAL_ERROR message. The lookup is nullable, and
        // toString turns a missing entry into the text "null".
        val msg = statusMessages.getOrElse(code) {statusMessages[CommonStatusCodes.INTERNAL_ERROR]}
        return ActiveWalletStatus.RejectedStatus(msg.toString())
    }

    // check if a card 'looks' to be provisioned
    fun requestTokenStatus(cardReferenceID: String, cardNetwork: CardNetwork, callback: ProvisionInfoListener){
        // The token service provider id is picked by the same mapping provisionCard uses, and
        // TokenStatusCallback delivers the result.
        tapAndPayClient.getTokenStatus(getTokenServiceProviderId(cardNetwork), cardReferenceID) .addOnCompleteListener(TokenStatusCallback(callback))
    }

    fun setDataChangedListener(listener: CompletionListener) {
        // Each call registers a new wrapper around the listener.
        tapAndPayClient.registerDataChangedListener(DataChangedCallback(listener))
    }

    fun createWallet(activity: Activity, requestCode: Int) {
        tapAndPayClient.createWallet(activity, requestCode)
    }

    // Starts push provisioning of the card; the display name joins the network name, a decoded separator and the digits.
    fun provisionCard(activity: Activity, requestCode: Int, opaquePaymentCard: ByteArray, address: UserAddress, last4Digits: String, cardNetwork: CardNetwork) {
        // Both the network id and the token provider id come from cardNetwork. last4Digits fills
        // the last-digits field and ends the display name.
        val request = PushTokenizeRequest.Builder()
            .setOpaquePaymentCard(opaquePaymentCard)
            .setNetwork(getNetworkId(cardNetwork))
            .setTokenServiceProvider(getTokenServiceProviderId(cardNetwork))
            .setDisplayName(cardNetwork.name  + decodeChars(166,"", 3, false, 1) + last4Digits)
            .setLastDigits(last4Digits)
            .setUserAddress(address)
            .build()

        // The outcome is delivered as an activity result for requestCode, not through a callback
        // here.
        tapAndPayClient.pushTokenize(activity, request, requestCode)
    }

    /**
     * Both when expressions cover every CardNetwork without an else branch, so a new network stops
     * compilation until both are updated.
     */
    private fun getNetworkId(cardNetwork: CardNetwork): Int = when (cardNetwork){
        CardNetwork.AMERICAN_EXPRESS -> TapAndPay.CARD_NETWORK_AMEX
        CardNetwork.VISA -> TapAndPay.CARD_NETWORK_VISA
        CardNetwork.MASTER_CARD -> TapAndPay.CARD_NETWORK_MASTERCARD
    }

    private fun getTokenServiceProviderId(cardNetwork: CardNetwork): Int = when (cardNetwork) {
        CardNetwork.VISA -> TapAndPay.TOKEN_PROVIDER_VISA
        CardNetwork.MASTER_CARD -> TapAndPay.TOKEN_PROVIDER_MASTERCARD
        CardNetwork.AMERICAN_EXPRESS -> TapAndPay.TOKEN_PROVIDER_AMEX
    }

    companion object {
        /**
         * decodeBytes slices this table using key[0] as the start and key[1] as the length.
         */
        private var charTable: CharArray = CharArray(0)

        /**
         * decodeChars subtracts this from every char.
         */
        private var charKey: Int = 120

        /**
         * decodeMessage mixes this Long into each char after the header.
         */
        private var decodeKey: Long = 268713486536766052L

        /**
         * key holds the slice start, the slice length, a value subtracted from every char, and a
         * left-rotation amount. input supplies one flag byte per char, so it must encode to at
         * least length bytes.
         */
        private fun decodeBytes(input: String, useSelector: Boolean, key: IntArray): String {
            val bits = input.toByteArray(charset(""))
            val begin = key[0]
            val length = key[1]
            val shift = key[2]
            val mode = key[3]

            val data = charTable.copyOfRange(begin, begin + length)

            // each char is doubled, plus its flag bit, minus the previously decoded char
            val base = CharArray(length)
            var previous = 0
            // For slice codes 10 and 20 with flags 1 and 0, the first char becomes 2*10+1-0 = 21
            // and the second 2*20-21 = 19.
            for (i in 0 until length) {
                if (bits[i].toInt() == 1) {
                    base[i] = (2 * data[i].code + 1 - previous).toChar()
                } else {
                    base[i] = (2 * data[i].code - previous).toChar()
                }
                previous = base[i].code
            }

            var spread = base

            // The rotation is done in place on base, and spread still refers to base, so it
            // carries into the later steps. With length 5 and mode 2, "abcde" becomes "cdeab".
            if (mode > 0) {
                val copy = base.copyOf()
                val pivot = length - mode
                copy.copyInto(base, pivot, 0, mode)
                copy.copyInto(base, 0, mode, mode + pivot)
            }

            // The reversal writes to a new array, and the subtraction below then changes that
            // array.
            if (useSelector) {
                val output = CharArray(length)
                for (idx in 0 until length) {
                    output[idx] = spread[length - idx - 1]
                }
                spread = output
            }
            // The value subtracted is key[2], the same value tested here.
            if (shift > 0) {
                for (idx in 0 until length) {
                    spread[idx] = (spread[idx].code - key[2]).toChar()
                }
            }
            return String(spread)
        }

        /**
         * Same steps as in HardwareIdCallback: add shift and subtract charKey from each of the
         * first length chars, rotate left by rotate, then reverse when useMask is set. input needs
         * at least length chars, and rotate must not exceed length.
         */
        private fun decodeChars( shift: Int, input: String, length: Int, useMask: Boolean, rotate: Int): String {
            val encoded = input.toCharArray()
            var decoded = CharArray(length)
            for (d in 0 until length) {
                decoded[d] = (encoded[d].code + shift).toChar()
                decoded[d] = (decoded[d].code - charKey).toChar()
            }
            if (rotate > 0) {
                val tempArray = CharArray(length)
                System.arraycopy(decoded, 0, tempArray, 0, length)
                val divisor = tempArray.size - rotate
                System.arraycopy(tempArray, 0, decoded, divisor, rotate)
                System.arraycopy(tempArray, rotate, decoded, 0, divisor)
            }
            if (useMask) {
                val output = CharArray(length)
                var c = 0
                while (c < length) {
                    output[c] = decoded[length - c - 1]
                    c++
                }
                decoded = output
            }
            return String(decoded)
        }
    }
}
