/*
 * Wraps the Samsung Pay SDK's callback-based status, card, wallet-info and add-card requests as
 * suspend functions that return a WalletDataResult. Each suspend method gets a fresh SDK object
 * from the WalletService, builds its request and hands over a listener. The method stays suspended
 * until that listener resumes it, and both success and failure resume normally, so callers must
 * check the status rather than catch an exception. The two lateinit fields are reassigned by each
 * method before use, so no call order is required.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.constants

import android.content.Context
import android.os.Bundle
import com.obfuscation.strings.ByteCodec
import com.samsung.android.sdk.samsungpay.v2.SamsungPay
import com.samsung.android.sdk.samsungpay.v2.StatusListener
import com.samsung.android.sdk.samsungpay.v2.card.AddCardInfo
import com.samsung.android.sdk.samsungpay.v2.card.AddCardListener
import com.samsung.android.sdk.samsungpay.v2.card.Card
import com.samsung.android.sdk.samsungpay.v2.card.CardManager
import com.samsung.android.sdk.samsungpay.v2.card.GetCardListener
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.strings.StringDecoder
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.walletsdk.WalletService
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SamsungPayClient(val provider: WalletService) {

    /**
     * Decoded once per instance and read by AddCardCallback through client.logTag, since a nested
     * class can reach its outer class's private members.
     */
    private val logTag = decode("").intern()
    private lateinit var samsungPay : SamsungPay
    private lateinit var cardManager: CardManager

    /**
     * Suspends until StatusCallback resumes. Because suspendCoroutine allows a single resume, a
     * second callback from the SDK would throw IllegalStateException.
     */
    suspend fun checkStatus(context: Context) : WalletDataResult = suspendCoroutine { cont ->
        samsungPay = provider.getSamsungPay(context)
        samsungPay.getSamsungPayStatus(StatusCallback(cont, this, context))
    }

    suspend fun getCards(context: Context) : WalletDataResult = suspendCoroutine { cont ->
        cardManager = provider.getCardManager(context)
        val data = Bundle()
        // Puts the session's issuer name into the request bundle under a decoded key.
        data.putString(decode("").intern(), provider.getSession().getSamsungPayTspIssuerName())
        cardManager.getAllCards(data, GetCardsCallback(cont, this, context))
    }

    suspend fun getWalletInfo(context: Context) : WalletDataResult = suspendCoroutine { cont ->
        samsungPay = provider.getSamsungPay(context)
        val extraInfo = ArrayList<String>()
        // Builds the list of names passed to getWalletInfo. The reply comes through
        // WalletInfoCallback, which behaves exactly like StatusCallback.
        extraInfo.add(decode("").intern())
        extraInfo.add(decode2("").intern())
        extraInfo.add(decode2("").intern())
        samsungPay.getWalletInfo(extraInfo, WalletInfoCallback(cont, this, context))
    }

    suspend fun addCard(passCode: String, cardId: String, authCode: String, context: Context) : WalletDataResult = suspendCoroutine { cont ->
        val bundle = Bundle()
        bundle.putString(decode2("").intern(), passCode)
        // The provider decrypts cardId and turns authCode into a secret before they go into
        // AddCardInfo. The passCode travels only in the extra bundle.
        val cardInfo = AddCardInfo(
            provider.decryptValue(cardId),
            provider.getSecret(authCode),
            bundle
        )

        cardManager = provider.getCardManager(context)
        cardManager.addCard(cardInfo, AddCardCallback(cont, this,  passCode, cardId, authCode, context))
    }

    /**
     * Fire-and-forget: no listener is given and nothing is returned.
     */
    fun activate(context: Context) {
        StringDecoder.validateArgs(logTag, decode2("").intern())
        samsungPay = provider.getSamsungPay(context)
        samsungPay.activateSamsungPay()
    }

    fun openUpdatePage(context: Context) {
        StringDecoder.validateArgs(logTag, decode2("").intern())
        samsungPay = provider.getSamsungPay(context)
        samsungPay.goToUpdatePage()
    }

    // Decodes an obfuscated string literal; the first four chars of the decoded block act as the rolling key.
    private fun decode(org: String): String {
        // ByteCodec yields a char array whose first four chars are never changed by the loop,
        // because it starts at index 4. Each later char is XORed with one of those four chosen by
        // n % 4 and with (n - 4) * decodeKey, then cut to 16 bits by toChar. For example, n = 6
        // uses cipher[2] and 2 * decodeKey.
        val cipher = ByteCodec.decode(decodeKey, org.toCharArray())
        for (n in 4 until cipher.size) {
            val k = n % 4
            cipher[n] = ((cipher[n].code).toLong() xor (cipher[k].code).toLong() xor (n - 4) * decodeKey).toInt().toChar()
        }
        // The four key chars are dropped, so the result is four chars shorter than the decoded
        // block.
        return String(cipher, 4, cipher.size - 4)
    }

    // Decodes an obfuscated string literal whose first char is the key.
    private fun decode2(org: String): String {
        // Output is one char shorter than the input. For example, with a key code of 3, the char
        // at n = 2 is XORed with 6 and with decode2Key, keeping the low 16 bits.
        val cipher: CharArray = org.toCharArray()
        val key = cipher[0]
        val plain = CharArray(cipher.size - 1)
        for (n in 1 until cipher.size) {
            plain[n - 1] = ((cipher[n].code).toLong() xor (n * key.code).toLong() xor decode2Key).toInt().toChar()
        }
        return String(plain)
    }

    companion object {
        private const val decodeKey: Long = 3927251352491268308L
        private const val decode2Key: Long = -3787927317620272675L
    }

    class AddCardCallback(
        private val continuation: Continuation<WalletDataResult>,
        private val client: SamsungPayClient,
        passCode: String,
        cardId: String,
        authCode: String,
        context: Context
    ) : AddCardListener {

        override fun onSuccess(status: Int, card: Card?) {
            StringDecoder.validateArgs(client.logTag,  decrypt("").intern() + status + decrypt("").intern() + card)
            // Success carries the SDK status and the card, which may be null.
            continuation.resume(WalletDataResult( status = status, card = card))
        }

        override fun onFail(error: Int, errorData: Bundle?) {
            StringDecoder.validateArgs(client.logTag, decrypt("").intern() + error + decrypt("").intern() + errorData?.getInt(decrypt("").intern()) +  decrypt("").intern() + errorData?.getString(decrypt("").intern()))
            // The failure text joins the constant name for the error code with the bundle's string
            // and int entries. If errorData is null, the safe calls give null, and concatenation
            // writes the word "null".
            continuation.resume(WalletDataResult( status = error, data = SpayConstantNames.getInstance().getConstantName(error) + decrypt("").intern() + errorData?.getString(decrypt("").intern()) + decrypt("").intern() + errorData?.getInt(decrypt("").intern()) ))
        }

        /**
         * Leaves the continuation untouched, so the caller keeps waiting for onSuccess or onFail.
         */
        override fun onProgress(currentCount: Int, totalCount: Int, data: Bundle?) {
            // Progress updates are ignored.
        }

        companion object {
            private const val decryptKey: Long = 4686637629490035748L
        }

        // Decodes an obfuscated string literal whose first char is the key.
        private fun decrypt(org: String): String {
            // Same scheme as decode2 but with decryptKey: the key is the first char, and each
            // later char is XORed with n times its code and the constant.
            val cipher: CharArray = org.toCharArray()
            val key = cipher[0]
            val plain = CharArray(cipher.size - 1)
            for (n in 1 until cipher.size) {
                plain[n-1] = ((cipher[n].code).toLong() xor (key.code * n).toLong() xor decryptKey).toInt().toChar()
            }
            return String(plain)
        }
    }

    // Samsung Pay's status, with its data.
    open class StatusCallback(
        private val continuation: Continuation<WalletDataResult>,
        client: SamsungPayClient,
        context: Context
    ) : StatusListener {
        override fun onSuccess(status: Int, data: Bundle?) {
            // Open so that WalletInfoCallback can reuse both resume paths unchanged.
            continuation.resume(WalletDataResult(status = status, walletData = data))
        }

        override fun onFail(errorCode: Int, errorData: Bundle?) {
            continuation.resume(WalletDataResult(status = errorCode, walletData = errorData))
        }
    }

    // The cards Samsung Pay holds for the issuer.
    class GetCardsCallback(
        private val continuation: Continuation<WalletDataResult>,
        client: SamsungPayClient,
        context: Context
    ) : GetCardListener {
        override fun onSuccess(cards: MutableList<Card>?) {
            // Passes only the card list. The status therefore takes whatever default
            // WalletDataResult declares.
            continuation.resume(WalletDataResult(listOfCards = cards))
        }

        override fun onFail(errorCode: Int, errorData: Bundle?) {
            continuation.resume(WalletDataResult(status = errorCode, walletData = errorData))
        }
    }

    // The wallet information asked for: it comes as a status and its data.
    class WalletInfoCallback(
        continuation: Continuation<WalletDataResult>,
        client: SamsungPayClient,
        context: Context
    ) : StatusCallback(continuation, client, context)
}
