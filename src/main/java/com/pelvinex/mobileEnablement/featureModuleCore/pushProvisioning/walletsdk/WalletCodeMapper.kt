/*
 * Builds three IntArray tables indexed by VPSupportedWalletCode ordinal in the companion init,
 * each sized so every code has a slot; unset slots stay 0.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.walletsdk

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode

/**
 * Ordinal lookup tables for switching over wallet codes.
 */
class WalletCodeMapper {

    companion object {

        /**
         * Only Google Pay is set to 1; every other code reads 0.
         */
        @JvmField
        val googlePayMapping = IntArray(VPSupportedWalletCode.values().size)

        @JvmField
        val walletCodeMapping: IntArray

        @JvmField
        val secondaryWalletCodeMapping: IntArray

        init {
            googlePayMapping[VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION.ordinal] = 1
            // This table and secondaryWalletCodeMapping hold the same values, Google Pay 1 and
            // Samsung Pay 2; a new enum value gets a slot reading 0 until set here.
            walletCodeMapping = IntArray(VPSupportedWalletCode.values().size)
            walletCodeMapping[VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION.ordinal] = 1
            walletCodeMapping[VPSupportedWalletCode.SAMSUNG_PAY_PUSH_PROVISION.ordinal] = 2
            secondaryWalletCodeMapping = IntArray(VPSupportedWalletCode.values().size)
            secondaryWalletCodeMapping[VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION.ordinal] = 1
            secondaryWalletCodeMapping[VPSupportedWalletCode.SAMSUNG_PAY_PUSH_PROVISION.ordinal] = 2
        }
    }

}
