/*
 * Adapts Tap and Pay data-changed notifications to a CompletionListener, calling onComplete on
 * each one.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow

import com.google.android.gms.tapandpay.TapAndPay

internal class DataChangedCallback(private val listener: CompletionListener) : TapAndPay.DataChangedListener {
    override fun onDataChanged() {
        listener.onComplete()
    }
}
