/*
 * Keeps one shared listener weakly, so holding it never keeps the listener alive.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning

import java.lang.ref.WeakReference

object ProvisioningManager {
    private lateinit var listener: WeakReference<ProvisioningListener>

    /**
     * Throws until setListener has run; get() may return null once the listener is collected.
     */
    fun getListener(): WeakReference<ProvisioningListener> {
       return listener
    }

    fun setListener(listener: ProvisioningListener) {
       this.listener = WeakReference(listener)
    }

}
