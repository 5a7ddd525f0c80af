/*
 * Holds lookup tables indexed by VPSupportedWalletCode ordinal, filled once when the companion
 * object loads; any code not set keeps the IntArray default 0.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.support

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode

/*
 Ordinal lookup tables for switching over wallet codes.
*/
class WalletCodeSwitchMap {


    companion object {

        /**
         * Google Pay reads 1, Samsung Pay 2, every other code 0.
         */
        @JvmField
        val walletCodeMapping = IntArray(VPSupportedWalletCode.values().size)

        @JvmField
        val samsungPayMapping: IntArray

        init {
            walletCodeMapping[VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION.ordinal] = 1
            walletCodeMapping[VPSupportedWalletCode.SAMSUNG_PAY_PUSH_PROVISION.ordinal] = 2
            // Only Samsung Pay is set (1), so any other code reads 0 here.
            samsungPayMapping = IntArray(VPSupportedWalletCode.values().size)
            samsungPayMapping[VPSupportedWalletCode.SAMSUNG_PAY_PUSH_PROVISION.ordinal] = 1
        }
    }

}
