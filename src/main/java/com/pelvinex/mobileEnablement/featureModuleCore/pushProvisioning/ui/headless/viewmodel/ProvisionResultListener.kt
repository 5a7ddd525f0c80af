/*
 * Receives wallet status responses and, only for an active status that carries a wallet id, stores
 * that id in the presenter's wallet store under the Google Pay push-provisioning code.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.viewmodel

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ProvisionResponseCallback
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ActiveWalletStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode

internal class ProvisionResultListener (
    private val presenter: ProvisioningPresenter
):ProvisionResponseCallback {

   override fun onResponse(status: ActiveWalletStatus) {
        if (status is ActiveWalletStatus.ActiveStatus) {
          // A null id saves nothing, so any id already stored is not changed here; statuses other
          // than active are ignored as well.
          status.walletId?.let {
              presenter.walletStore.saveWalletId(
                   VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION,
                   it
              )
          }
        }

    }
}
