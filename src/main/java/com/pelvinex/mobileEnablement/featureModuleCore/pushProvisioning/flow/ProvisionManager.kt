/*
 * Wraps WalletProvisioner with the calls the provisioning screens need: the card's status, the
 * wallet and device ids, wallet creation, and pushing a card with its address. getProvisionState
 * turns the callback-based wallet id lookup into a suspend call by handing its continuation to
 * ProvisionCallback, together with this manager and the card. Calls that take an Activity give no
 * return value; their answers come back through that activity's onActivityResult.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow

import android.app.Activity
import android.app.Application
import com.google.android.gms.tapandpay.issuer.UserAddress
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.BillingAddress
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.CardData
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.CardNetwork
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.walletsdk.WalletService
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

/**
 * Google Pay provisioning: the cards and ids the wallet service keeps, and the Google Pay wallet
 * through [WalletProvisioner].
 */
class ProvisionManager(application: Application, walletService: WalletService) {
    /**
     * Read only by the companion's getWalletService.
     */
    private val walletService: WalletService = walletService
    /**
     * Built from the application, so the manager holds no Activity; each call that needs one is
     * given it.
     */
    private val tokenProvisioner = WalletProvisioner(application)

    /** The card's status in the active Google Pay wallet. */
    suspend fun getProvisionState(cardData: CardData): ProvisionState = suspendCoroutine { cont ->
        tokenProvisioner.fetchActiveWalletId(ProvisionCallback(cont, Ref.ObjectRef(), this, cardData))
    }

    /**
     * The same wallet id lookup as getProvisionState, but the caller's callback receives the
     * answer.
     */
    fun requestWalletId(callback: ProvisionResponseCallback) = tokenProvisioner.fetchActiveWalletId(callback)

    /**
     * Suspends until the provisioner reports the stable hardware id.
     */
    suspend fun fetchDeviceId(): String = tokenProvisioner.fetchStableHardwareId()

    /** Starts creating a Google Pay wallet; the answer comes to [activity] with [requestCode]. */
    fun launch(activity: Activity, requestCode: Int) = tokenProvisioner.createWallet(activity, requestCode)

    /** Pushes the card to Google Pay; the answer comes to [activity] with [requestCode]. */
    fun launchProvisioning(activity: Activity, requestCode: Int, data: ByteArray, address: BillingAddress,
                           last4Digits: String, cardNetwork: CardNetwork) {
        // Copies each BillingAddress field, one for one, into the tap-and-pay UserAddress.
        val userAddress = UserAddress.newBuilder().setName(address.name).setAddress1(address.address1)
            .setAddress2(address.address2).setLocality(address.locality)
            .setAdministrativeArea(address.administrativeArea).setCountryCode(address.countryCode)
            .setPostalCode(address.postalCode).setPhoneNumber(address.phoneNumber).build()
        // The wallet's answer arrives in the activity's onActivityResult under requestCode.
        tokenProvisioner.provisionCard(activity, requestCode, data, userAddress, last4Digits, cardNetwork)
    }

    /**
     * Internal functions expose the private wallet service and provisioner, and map a token state
     * to a status. In that mapping only NOT_FOUND gives READY_TO_PROVISION; PENDING, SUSPENDED and
     * ACTIVE all give ALREADY_PROVISIONED.
     */
    companion object {
        internal fun getWalletService(manager: ProvisionManager) = manager.walletService

        internal fun getTokenProvisioner(manager: ProvisionManager) = manager.tokenProvisioner

        /** A card whose token the wallet holds, in whatever state, is already provisioned there. */
        internal fun resolveStatus(manager: ProvisionManager, info: ProvisionInfo, last4Digits: String,
                                   walletId: String?): VPProvisionStatus =
            if (info == ProvisionInfo.NOT_FOUND) VPProvisionStatus.READY_TO_PROVISION
            else VPProvisionStatus.ALREADY_PROVISIONED
    }
}
