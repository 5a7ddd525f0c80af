/*
 * Groups under one object the models that the provisioning flows pass between screens and
 * requests. Only CardData is Parcelable. It is the one model put into intents, as
 * WalletActivity.EXTRA_CARD.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The card and request models the provisioning flows share.
 */
object ProvisioningModels {

    /** The card to provision: its encrypted payload, last four digits and network. */
    @Parcelize
    data class CardData(val encPayload: String, val last4digits: String, val cardBrand: CardNetwork) : Parcelable

    /** What the wallet service keeps about the card in hand. */
    class CardInfo(private val samsungPayTspIssuerName: String? = null) {
        /**
         * A getter for the private field; it returns null when no issuer name was given.
         */
        fun getSamsungPayTspIssuerName() = samsungPayTspIssuerName
    }

    /**
     * The networks that CardData and ValidatePayloadResponse can name.
     */
    enum class CardNetwork { VISA, MASTER_CARD, AMERICAN_EXPRESS }

    /** The cardholder's billing address, as the server returns it with the payload. */
    data class BillingAddress(
        val name: String? = null,
        val address1: String? = null,
        val address2: String? = null,
        val locality: String? = null,
        val administrativeArea: String? = null,
        val countryCode: String? = null,
        val postalCode: String? = null,
        val phoneNumber: String? = null
    )

    /** Asks the server for the wallet's opaque payment card: the wallet's device id and wallet id. */
    data class ProvisionRequest(val encPayload: String, val walletVersion: String, val walletName: String)
}
