/*
 * Implements ProvisioningEvents by turning its callbacks into ProvisionManager launches from the
 * held Activity. Each launch passes a request code taken from SpinnerActivity.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.spinner

import android.app.Activity
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ProvisioningEvents
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.BillingAddress
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.CardNetwork
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ProvisionManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.SpinnerActivity

class SpinnerLauncher(private val activity: Activity, private val manager: ProvisionManager) : ProvisioningEvents {
   /**
    * Passes the card payload, billing address, last four digits and network straight through,
    * together with the provisioning request code; nothing is checked here.
    */
   public override fun forward(data: ByteArray, address: BillingAddress, last4Digits: String, cardNetwork: CardNetwork) {
      this.manager.launchProvisioning(this.activity, SpinnerActivity.requestCode(), data, address, last4Digits, cardNetwork)
   }

   /**
    * Uses the separate Google Wallet request code and sends no card data, unlike forward.
    */
   public override fun show() {
      this.manager.launch(this.activity, SpinnerActivity.googleWalletRequestCode())
   }
}
