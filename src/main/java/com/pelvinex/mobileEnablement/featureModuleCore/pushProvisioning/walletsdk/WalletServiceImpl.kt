/*
 * Writers and readers must agree on key order. saveProvisionedCard and requestTokenReference both
 * build wallet, walletId, last4Digits. saveWalletId, getWalletId(walletCode) and reportCompletion
 * share wallet.walletId. Methods that take no wallet code read bare names such as token or
 * walletId, so they never see the wallet-scoped entries.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.walletsdk

import android.content.Context
import com.samsung.android.sdk.samsungpay.v2.SamsungPay
import com.samsung.android.sdk.samsungpay.v2.card.CardManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.secure.storage.SecureStore

/**
 * The [WalletService] over the [SecureStore] it is given: ids, token references and values live
 * in the store under the wallet code they belong to; the init request and the card info belong to
 * the running session and stay in memory. Values no member here writes are read under their own
 * names.
 */
internal class WalletServiceImpl(private val store: SecureStore) : WalletService {
    private var initRequest: VPInitRequest? = null
    private var cardInfo = ProvisioningModels.CardInfo()

    /**
     * Joins the wallet's enum name and the parts with dots; a null part is written as the text
     * null, so key(SAMSUNG_PAY_PUSH_PROVISION, null, "1234") gives
     * SAMSUNG_PAY_PUSH_PROVISION.null.1234.
     */
    private fun key(wallet: VPSupportedWalletCode, vararg parts: String?) =
        (listOf(wallet.name) + parts).joinToString(".")

    /**
     * False until setInitRequest or requestInit runs, and false again after reset.
     */
    override fun isAvailable() = initRequest != null

    override fun getStatus() = store.get("status")

    override fun getCardManager(context: Context) = CardManager(context)

    override fun getWalletVersion(walletCode: VPSupportedWalletCode) = store.get(key(walletCode, "version"))

    override fun getWalletName(walletCode: VPSupportedWalletCode) = store.get(key(walletCode, "name")) ?: walletCode.name

    override fun getVersion() = store.get("version")

    /**
     * Returns the held object itself; updateCardInfo replaces it whole, and reset puts back a
     * fresh empty CardInfo.
     */
    override fun getSession() = cardInfo

    override fun setInitRequest(request: VPInitRequest) {
        initRequest = request
    }

    override fun getAppId() = initRequest?.appId

    override fun getToken() = store.get("token")

    override fun getMerchantId() = store.get("merchantId")

    override fun getWalletId() = store.get("walletId")

    override fun getDeviceId(context: Context) = store.get("deviceId")

    override fun updateCardInfo(cardInfo: ProvisioningModels.CardInfo) {
        this.cardInfo = cardInfo
    }

    /**
     * store.clear() drops every entry, wallet-scoped and bare alike, so saved ids and token
     * references go too.
     */
    override fun reset() {
        store.clear()
        initRequest = null
        cardInfo = ProvisioningModels.CardInfo()
    }

    /**
     * A missing entry reads as an empty string, indistinguishable from a stored empty value;
     * segment a and key b on Google Pay read GOOGLE_PAY_PUSH_PROVISION.a.b.
     */
    override fun getWalletValue(wallet: VPSupportedWalletCode, segment: String, key: String) =
        store.get(key(wallet, segment, key)) ?: ""

    override fun setWalletValue(wallet: VPSupportedWalletCode, segment: String, key: String, value: String) =
        store.put(key(wallet, segment, key), value)

    /**
     * The argument named key is the value written, under wallet.value; setWalletKey does the same
     * under wallet.key.
     */
    override fun storeWalletValue(wallet: VPSupportedWalletCode, key: String) = store.put(key(wallet, "value"), key)

    override fun getSecret(key: String) = store.get(key)

    override fun setWalletKey(wallet: VPSupportedWalletCode, key: String) = store.put(key(wallet, "key"), key)

    /**
     * Here key is one key part, so a key of walletId or deviceId writes the same entry as
     * saveWalletId or saveDeviceId.
     */
    override fun setWalletData(wallet: VPSupportedWalletCode, key: String, data: String) = store.put(key(wallet, key), data)

    /**
     * Sends nothing and never suspends: it keeps the request and returns its appId, null when the
     * request has none.
     */
    override suspend fun requestInit(context: Context, request: VPInitRequest): String? {
        setInitRequest(request)
        return request.appId
    }

    override fun getSamsungPay(context: Context) = SamsungPay(context)

    /**
     * Treats data as a store key: a stored entry is returned in its place, otherwise data comes
     * back unchanged.
     */
    override fun decryptValue(data: String) = store.get(data) ?: data

    override fun getWalletId(walletCode: VPSupportedWalletCode) = store.get(key(walletCode, "walletId"))

    override fun saveWalletId(walletCode: VPSupportedWalletCode, walletId: String) =
        store.put(key(walletCode, "walletId"), walletId)

    override fun getDeviceId(walletCode: VPSupportedWalletCode) = store.get(key(walletCode, "deviceId"))

    override fun saveDeviceId(walletCode: VPSupportedWalletCode, deviceId: String) =
        store.put(key(walletCode, "deviceId"), deviceId)

    override fun saveProvisionedCard(walletCode: VPSupportedWalletCode, last4Digits: String, walletId: String,
                                     tokenReference: String) =
        store.put(key(walletCode, walletId, last4Digits), tokenReference)

    override fun requestTokenReference(walletCode: VPSupportedWalletCode, last4Digits: String, walletId: String?) =
        store.get(key(walletCode, walletId, last4Digits))

    override fun reportCompletion(walletCode: VPSupportedWalletCode, last4Digits: String, walletId: String?) {
        if (walletId != null) saveWalletId(walletCode, walletId)
    }
}
