package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.walletsdk

import android.content.Context
import com.samsung.android.sdk.samsungpay.v2.SamsungPay
import com.samsung.android.sdk.samsungpay.v2.card.CardManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode

/**
 * Contract for wallet operations.
 */
interface WalletService {

    /**
     * Checks if the wallet is available.
     *
     * @return True if the wallet is available.
     */
    fun isAvailable(): Boolean

    /**
     * Gets the wallet status.
     *
     * @return The wallet status, or null.
     */
    fun getStatus(): String?

    /**
     * Gets the Samsung Pay card manager.
     *
     * @param context The application context.
     * @return The card manager.
     */
    fun getCardManager(context: Context): CardManager

    /**
     * Gets the wallet version for a specific wallet code.
     *
     * @param walletCode The wallet code.
     * @return The wallet version, or null.
     */
    fun getWalletVersion(walletCode: VPSupportedWalletCode): String?

    /**
     * Gets the wallet name for a specific wallet code.
     *
     * @param walletCode The wallet code.
     * @return The wallet name.
     */
    fun getWalletName(walletCode: VPSupportedWalletCode): String

    /**
     * Gets the version of the wallet service.
     *
     * @return The wallet service version, or null.
     */
    fun getVersion(): String?

    /**
     * Gets the session information.
     *
     * @return The card information.
     */
    fun getSession(): ProvisioningModels.CardInfo

    /**
     * Sets the initialization request.
     *
     * @param request The initialization request.
     */
    fun setInitRequest(request: VPInitRequest)

    /**
     * Gets the app ID.
     *
     * @return The app ID, or null.
     */
    fun getAppId(): String?

    /**
     * Gets the token.
     *
     * @return The token, or null.
     */
    fun getToken(): String?

    /**
     * Gets the merchant ID.
     *
     * @return The merchant ID, or null.
     */
    fun getMerchantId(): String?

    /**
     * Gets the wallet ID.
     *
     * @return The wallet ID, or null.
     */
    fun getWalletId(): String?

    /**
     * Gets the device ID.
     *
     * @param context The application context.
     * @return The device ID, or null.
     */
    fun getDeviceId(context: Context): String?

    /**
     * Updates the card information.
     *
     * @param cardInfo The card information.
     */
    fun updateCardInfo(cardInfo: ProvisioningModels.CardInfo)

    /**
     * Resets the wallet service.
     */
    fun reset()

    /**
     * Gets a wallet value by key.
     *
     * @param wallet The wallet code.
     * @param segment The segment.
     * @param key The key.
     * @return The value.
     */
    fun getWalletValue(wallet: VPSupportedWalletCode, segment: String, key: String): String

    /**
     * Sets a wallet value by key.
     *
     * @param wallet The wallet code.
     * @param segment The segment.
     * @param key The key.
     * @param value The value.
     */
    fun setWalletValue(wallet: VPSupportedWalletCode, segment: String, key: String, value: String)

    /**
     * Stores a wallet value.
     *
     * @param wallet The wallet code.
     * @param key The key.
     */
    fun storeWalletValue(wallet: VPSupportedWalletCode, key: String)

    /**
     * Gets a secret value.
     *
     * @param key The key.
     * @return The secret value, or null.
     */
    fun getSecret(key: String): String?

    /**
     * Sets a wallet key.
     *
     * @param wallet The wallet code.
     * @param key The key.
     */
    fun setWalletKey(wallet: VPSupportedWalletCode, key: String)

    /**
     * Sets wallet data.
     *
     * @param wallet The wallet code.
     * @param key The key.
     * @param data The data.
     */
    fun setWalletData(wallet: VPSupportedWalletCode, key: String, data: String)

    /**
     * Initializes the wallet service.
     *
     * @param context The application context.
     * @param request The initialization request.
     * @return The initialization result, or null.
     */
    suspend fun requestInit(context: Context, request: VPInitRequest): String?

    fun getSamsungPay(context: Context): SamsungPay
    fun decryptValue(data: String): String

    /** The wallet id kept for [walletCode], or null. */
    fun getWalletId(walletCode: VPSupportedWalletCode): String?
    fun saveWalletId(walletCode: VPSupportedWalletCode, walletId: String)

    /** The device id the wallet of [walletCode] gave, or null. */
    fun getDeviceId(walletCode: VPSupportedWalletCode): String?
    fun saveDeviceId(walletCode: VPSupportedWalletCode, deviceId: String)

    /** Keeps the wallet's token reference for the card provisioned to it. */
    fun saveProvisionedCard(walletCode: VPSupportedWalletCode, last4Digits: String, walletId: String, tokenReference: String)

    /** The token reference kept for the card in that wallet, or null. */
    fun requestTokenReference(walletCode: VPSupportedWalletCode, last4Digits: String, walletId: String?): String?

    /** The wallet's data changed after the card went to it: the wallet is kept as the code's wallet. */
    fun reportCompletion(walletCode: VPSupportedWalletCode, last4Digits: String, walletId: String?)

}
