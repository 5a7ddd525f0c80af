package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * The wallets and the card's provisioning status in each.
 */
data class VPSupportedWalletResponse(val wallets: List<VPSupportedWallet>)
