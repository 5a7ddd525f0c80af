package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Asks which wallets the card can be provisioned to.
 *
 * @property encPayload The card's encrypted payload.
 */
data class VPSupportedWalletRequest(val encPayload: String)
