package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.constants

import android.app.Application
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels

/**
 * The Samsung Pay side of provisioning a card: the card, what the wallet service keeps about it,
 * and the Samsung Pay client for the wallet's own steps.
 */
class CardProvisionRepository(
    private val application: Application,
    cardData: ProvisioningModels.CardData,
    cardInfo: ProvisioningModels.CardInfo,
    private val samsungPayClient: SamsungPayClient
) {
    /** Starts Samsung Pay's setup, for a wallet not set up yet. */
    fun start() = samsungPayClient.activate(application)

    /** Shows Samsung Pay's update page, for a wallet app with an update. */
    fun show() = samsungPayClient.openUpdatePage(application)
}
