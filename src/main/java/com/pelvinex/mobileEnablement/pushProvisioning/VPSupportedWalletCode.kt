/*
 * Renaming a constant changes the store keys WalletServiceImpl builds from it.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * The mobile wallets a card can be push provisioned to.
 */
enum class VPSupportedWalletCode {
    GOOGLE_PAY_PUSH_PROVISION,
    SAMSUNG_PAY_PUSH_PROVISION
}
