package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Represents a request to provision a card.
 *
 * @property walletCode Represents the mobile wallet to provision the card to.
 */
data class VPCardProvisioningRequest(val walletCode: VPSupportedWalletCode)
