package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * The answer to a successful card provisioning.
 *
 * @property walletCode The wallet the card was provisioned to.
 */
data class VPCardProvisioningResponse(val walletCode: VPSupportedWalletCode)
