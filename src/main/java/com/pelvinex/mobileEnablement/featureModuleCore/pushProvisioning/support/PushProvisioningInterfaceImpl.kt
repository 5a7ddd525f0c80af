package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.support

import android.content.Context
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener

/**
 * The [VisaPushProvisioningInterface] that VisaPushProvisioningInterfaceFactory creates.
 * Interim: only its constructor and interface; the operations come with the plugin's issue.
 */
class PushProvisioningInterfaceImpl(
    private val context: Context,
    private val request: VPInitRequest,
    private val listener: VisaPushProvisioningListener
) : VisaPushProvisioningInterface {

    override fun initialize() {}

    override fun getSupportedWallets(request: VPSupportedWalletRequest) {}

    override fun startCardProvisioning(context: Context, request: VPCardProvisioningRequest) {}

    override fun setupWallet(walletCode: VPSupportedWalletCode) {}
}
