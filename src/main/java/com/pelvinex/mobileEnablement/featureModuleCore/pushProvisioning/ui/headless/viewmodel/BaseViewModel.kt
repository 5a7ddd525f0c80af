/*
 * Base for the headless provisioning view models. It holds a loading flag, a busy flag and a
 * single-event stream that tells the screen to finish, and gives subclasses hooks for loading,
 * activity results and reset.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.viewmodel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.strings.SingleEventLiveData

internal abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val loadingState: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Void carries no payload, so finish sets null and observers act on the event alone.
     */
    val events: SingleEventLiveData<Void> = SingleEventLiveData()

    // Tells the screen to finish.
    protected fun SingleEventLiveData<Void>.finish() = setValue(null)

    protected var isBusy: Boolean = false

    abstract fun load()

    open fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // default implementation does nothing
    }

    open fun reset() {}
}
