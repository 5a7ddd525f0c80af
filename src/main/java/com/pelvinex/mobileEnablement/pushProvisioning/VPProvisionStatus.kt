/*
 * Six states; ordinals run from NOT_AVAILABLE at 0 to ALREADY_PROVISIONED at 5.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * The card's provisioning status in a wallet.
 */
enum class VPProvisionStatus {
    NOT_AVAILABLE,
    NOT_INSTALLED,
    WALLET_SETUP_NOT_COMPLETED,
    WALLET_APP_UPDATE_AVAILABLE,
    READY_TO_PROVISION,
    ALREADY_PROVISIONED
}
