/*
 * Every operation returns Unit, so results arrive only as listener callbacks, never as return
 * values; only startCardProvisioning takes a Context.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

import android.content.Context

/**
 * The push provisioning operations; each answers on the [VisaPushProvisioningListener] the
 * interface was created with.
 */
interface VisaPushProvisioningInterface {
    fun initialize()
    fun getSupportedWallets(request: VPSupportedWalletRequest)
    fun startCardProvisioning(context: Context, request: VPCardProvisioningRequest)
    fun setupWallet(walletCode: VPSupportedWalletCode)
}
