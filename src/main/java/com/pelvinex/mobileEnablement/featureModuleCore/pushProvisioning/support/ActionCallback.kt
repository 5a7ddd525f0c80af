/*
 * Callback contract with one no-argument hook, onAction, for notifying a listener.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.support

interface ActionCallback {

    fun onAction()

}
