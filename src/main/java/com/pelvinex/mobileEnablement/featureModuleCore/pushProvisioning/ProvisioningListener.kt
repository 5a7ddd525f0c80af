/*
 * Callbacks a provisioning flow reports to: a ready session with its action callback, activity
 * results, typed failures, errors and success.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning

import android.content.Intent
import com.pelvinex.network.http.ApiError
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.support.ActionCallback
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType

interface ProvisioningListener {

    fun onSessionReady(callback: ActionCallback)
    fun onActivityResult(requestCode: Int, data: Intent?)
    /**
     * errorResponse defaults to null, so a failure can be reported by type alone.
     */
    fun onFailure(error: VPErrorType, errorResponse: ApiError? = null)
    fun onError(error: VPError? = null)
    fun onSuccess()
}
