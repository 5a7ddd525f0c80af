/*
 * Provisions to Google Pay with nothing on screen but a progress dialog. onCreate builds the
 * wallet service, a ProvisionManager and the card, then gives them with a SpinnerLauncher to
 * ProvisioningPresenter through its factory. The loading state shows or hides the spinner, any
 * event finishes the activity, and load starts the flow. Google Pay's answers reach the presenter
 * through onActivityResult.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless

import android.content.Intent
import android.os.Bundle
import androidx.core.app.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ProvisionManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.CardData
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.ProgressDialogHelper
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.factory.ApplicationViewModelFactory
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.spinner.SpinnerLauncher
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.viewmodel.ProvisioningPresenter
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.wallet.WalletActivity
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.walletsdk.WalletServiceFactory

/**
 * Provisions the card in its intent to Google Pay with no screen of its own but a spinner: it runs
 * [ProvisioningPresenter], hands it Google Pay's answers and finishes when the presenter says so.
 */
class SpinnerActivity : ComponentActivity(), ViewModelStoreOwner {
    /**
     * A new store for each instance, so the presenter is rebuilt whenever the activity is.
     */
    override val viewModelStore = ViewModelStore()
    private lateinit var presenter: ProvisioningPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val walletService = WalletServiceFactory.createProvider(application)
        val manager = ProvisionManager(application, walletService)
        // The card extra must be present, or the !! throws.
        val card = intent.getParcelableExtra<CardData>(WalletActivity.EXTRA_CARD)!!
        // SpinnerLauncher receives this activity and the same manager the presenter holds.
        presenter = ViewModelProvider(this, ApplicationViewModelFactory(application, manager, walletService, card,
            SpinnerLauncher(this, manager))).get(ProvisioningPresenter::class.java)
        val spinner = ProgressDialogHelper.createProgressDialog(this, false)
        // true shows the spinner and false dismisses it.
        presenter.loadingState.observe(this) { if (it) spinner.show() else spinner.dismiss() }
        // Any event finishes the activity; the event's content is not read.
        presenter.events.observe(this) { finish() }
        // Called last, once both observers are attached.
        presenter.load()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code goes through, and the presenter tells them apart.
        presenter.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * The codes stay private and are read through these functions, so all callers share one pair
     * of numbers.
     */
    companion object {
        // The push provisioning screen answers with the first, wallet creation with the second.
        private const val PROVISION_REQUEST_CODE = 2001
        private const val CREATE_WALLET_REQUEST_CODE = 2002

        fun requestCode() = PROVISION_REQUEST_CODE
        fun googleWalletRequestCode() = CREATE_WALLET_REQUEST_CODE
    }
}
