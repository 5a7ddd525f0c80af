/*
 * Runs one provisioning to the chosen wallet, driven by the view model's LiveData. Loading toggles
 * the progress dialog and the wallet name opens a confirmation. Completion starts Google Pay
 * wallet creation, a payload result starts the push, and the UI state goes to ResultObserver. The
 * wallets' answers return through onActivityResult and are handed to the view model unchanged.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ProvisionManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.CardData
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.ProgressDialogHelper
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.PushProvisioningViewModelFactory
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.switchmap.PushProvisioningViewModel
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.wallet.WalletActivity
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.walletsdk.WalletServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode

/**
 * Provisions the card in its intent to the wallet [WalletActivity] chose, through
 * [PushProvisioningViewModel]; the wallet's own screens answer here, and [ResultObserver] ends it.
 */
internal class ProvisioningActivity : ComponentActivity(), ViewModelStoreOwner {
    /**
     * A new store for each instance, so a recreated activity gets a new view model.
     */
    override val viewModelStore = ViewModelStore()
    lateinit var viewModel: PushProvisioningViewModel
    lateinit var progressDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressDialog = ProgressDialogHelper.createProgressDialog(this, false)
        // Both extras come from WalletActivity. The card extra is required: without it the !!
        // throws in onCreate.
        val walletCode = intent.getSerializableExtra(WalletActivity.EXTRA_WALLET_CODE) as VPSupportedWalletCode
        val card = intent.getParcelableExtra<CardData>(WalletActivity.EXTRA_CARD)!!
        val walletService = WalletServiceFactory.createProvider(application)
        // The factory hands the application, the wallet service and the card to the view model.
        viewModel = ViewModelProvider(this, PushProvisioningViewModelFactory(application, walletService, card))
            .get(PushProvisioningViewModel::class.java)
        // A separate manager over the same wallet service, used only to open Google Pay's screens.
        val manager = ProvisionManager(application, walletService)
        viewModel.getLoading().observe(this, BooleanObserver(this))
        viewModel.getUiState().observe(this, ResultObserver(this))
        // The wallet name resource becomes the dialog title. OK continues through
        // ActionClickListener and Cancel dismisses.
        viewModel.getWalletNameRes().observe(this) {
            AlertDialog.Builder(this).setTitle(it).setPositiveButton(android.R.string.ok, ActionClickListener(this))
                .setNegativeButton(android.R.string.cancel, DismissClickListener).show()
        }
        // Completion opens Google Pay wallet creation, which answers under
        // createWalletRequestCode.
        viewModel.getCompleted().observe(this) { manager.launch(this, WalletActivity.createWalletRequestCode) }
        viewModel.getProvisionResult().observe(this) {
            // Pushes the server's opaque card with the intent card's digits and network. Google
            // Pay answers under provisionRequestCode.
            manager.launchProvisioning(this, WalletActivity.provisionRequestCode, it.opaquePaymentCard,
                it.billingAddress, card.last4digits, card.cardBrand)
        }
        // The flow starts only after every observer is registered.
        viewModel.setWallet(walletCode, card)
        viewModel.showWalletName()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every request code and result goes to the view model unchanged.
        viewModel.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Safe to call from any thread, since the dialog is shown through runOnUiThread.
     */
    fun showLoading(text: String) = runOnUiThread(ShowDialogRunnable(this, text))

    /**
     * Dismisses directly, so unlike showLoading it belongs on the main thread.
     */
    fun hideLoading() = progressDialog.dismiss()
}
