package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.spinner

import android.app.Activity
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ProvisioningEvents
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.BillingAddress
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.CardNetwork
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ProvisionManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.SpinnerActivity

class SpinnerLauncher(private val activity: Activity, private val request: ProvisionManager) : ProvisioningEvents {
   public override fun forward(data: ByteArray, cardIndex: BillingAddress, token: String, accounts: CardNetwork) {
      this.request.launchProvisioning(this.activity, SpinnerActivity.provisioningMode(), data, cardIndex, token, accounts)
   }

   public override fun show() {
      this.request.launch(this.activity, SpinnerActivity.spinnerMode())
   }
}
