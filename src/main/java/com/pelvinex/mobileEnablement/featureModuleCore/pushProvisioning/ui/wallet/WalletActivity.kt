/*
 * The activity routes one provisioning request. onCreate builds the wallet view model, observes
 * its wallet code channel, then selects the wallet named in the intent. Each code the channel
 * emits starts ProvisioningActivity for a result, with every extra of the starting intent.
 * onActivityResult hands the result back to the view model and closes the screen.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.wallet

import android.content.Intent
import android.os.Bundle
import androidx.core.app.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ProvisioningManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.dialogs.ProvisioningActivity
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.switchmap.WalletViewModel
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode

/**
 * Provisions a card to a wallet: started with [EXTRA_WALLET_CODE] and [EXTRA_CARD], it selects the
 * wallet in [WalletViewModel], runs [ProvisioningActivity] for it and hands the result to the view
 * model, which tells ProvisioningManager's listener.
 */
class WalletActivity : ComponentActivity(), ViewModelStoreOwner {
    /**
     * Made anew with each activity object, so the view model lasts only as long as this instance.
     */
    override val viewModelStore = ViewModelStore()
    private lateinit var viewModel: WalletViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = try {
            ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
                .get(WalletViewModel::class.java)
        } catch (e: Throwable) {
            // A literal the view model hides stops it here: the failure goes to the listener.
            ProvisioningManager.getListener().get()?.onError()
            // return finish() closes the screen and leaves onCreate at once, so viewModel is never
            // read uninitialised below.
            return finish()
        }
        viewModel.getWalletCodeChannel().observe(this) {
            // Google Pay gets request code 1000 and every other code gets 1001; the same number
            // comes back to onActivityResult.
            val requestCode = if (it == VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION) 1000 else 1001
            startActivityForResult(Intent(this, ProvisioningActivity::class.java).putExtras(intent), requestCode)
        }
        // A missing or unknown wallet code selects nothing, so no screen starts and the activity
        // stays open.
        when (intent.getSerializableExtra(EXTRA_WALLET_CODE)) {
            VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION -> viewModel.selectGooglePay()
            VPSupportedWalletCode.SAMSUNG_PAY_PUSH_PROVISION -> viewModel.selectSamsungPay()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.handleActivityResult(requestCode, resultCode, data)
        finish()
    }

    companion object {
        const val EXTRA_WALLET_CODE = "walletCode"
        const val EXTRA_CARD = "card"

        /** Request codes of Google Pay's wallet creation and push provisioning screens. */
        const val createWalletRequestCode = 1002
        const val provisionRequestCode = 1003
    }
}
