package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.viewmodel

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ProvisionResponseCallback
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.TokenStatus2
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode

internal class ProvisionResultListener (
    private val presenter: ProvisioningPresenter
):ProvisionResponseCallback {

   override fun onResponse(tokenStatus: TokenStatus2) {
        if (tokenStatus is TokenStatus2.ActiveStatus) {
          tokenStatus.walletId?.let {
              presenter.walletStore.saveWalletId(
                   VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION,
                   it
              )
          }
        }

    }
}
