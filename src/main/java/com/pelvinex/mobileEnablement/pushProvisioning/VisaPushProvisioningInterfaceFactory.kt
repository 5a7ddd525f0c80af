package com.pelvinex.mobileEnablement.pushProvisioning

import android.content.Context
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.support.PushProvisioningInterfaceImpl

/**
 * [VisaPushProvisioningInterfaceFactory] allows applications to configure a [VisaPushProvisioningInterface].
 * It provides a single method that is required to generate a [VisaPushProvisioningInterface].
 */
object VisaPushProvisioningInterfaceFactory {

    /**
     * Creates an instance of [VisaPushProvisioningInterface].
     * @param context An instance of [Context].
     * @param request An instance of [VPInitRequest].
     * @param listener An implementation of [VisaPushProvisioningListener].
     */
    fun createPushProvisioningInterface(
        context: Context,
        request: VPInitRequest,
        listener: VisaPushProvisioningListener
    ): VisaPushProvisioningInterface {
        return PushProvisioningInterfaceImpl(context, request, listener)
    }
}
