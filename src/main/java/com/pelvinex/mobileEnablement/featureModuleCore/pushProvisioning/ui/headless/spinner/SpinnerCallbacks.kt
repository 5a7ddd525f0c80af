/*
 * Adapts a CardProvisionRepository to the ProvisioningEvents interface by forwarding each start
 * and show call to the wrapped delegate unchanged, with no state of its own.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.spinner

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ProvisioningEvents
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.constants.CardProvisionRepository

class SpinnerCallbacks(private val delegate: CardProvisionRepository) : ProvisioningEvents {
   public override fun start() {
      this.delegate.start()
   }

   public override fun show() {
      this.delegate.show()
   }
}
