/*
 * Takes an init request through device checks, wallet-service setup and server authorization. It
 * then lists wallets, launches provisioning and sets up wallets, answering each operation on the
 * VisaPushProvisioningListener. State carries between calls: getSupportedWallets validates the
 * payload and stores the card, and startCardProvisioning later puts that card in WalletActivity's
 * intent, so listing must come first. It registers itself with ProvisioningManager and turns the
 * screens' success, failure and error callbacks into cardProvisioning answers tagged with the
 * chosen wallet. Network calls run under runBlocking, so each operation blocks its caller until
 * the server answers.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.support

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ProvisioningListener
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ProvisioningManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.constants.SamsungPayClient
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ProvisionManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.CardData
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.PushErrors
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.AuthorizationRequest
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.ProvisioningType
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.RequestFactory
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.ValidatePayloadRequest
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.wallet.WalletActivity
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.walletsdk.WalletServiceFactory
import com.pelvinex.mobileEnablement.id.RegistrationConfig
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.network.http.ApiError
import com.pelvinex.network.http.ApiResult
import com.pelvinex.network.http.HttpConfiguration
import com.pelvinex.pushprovisioning.sdk.R
import com.samsung.android.sdk.samsungpay.v2.SpaySdk
import kotlinx.coroutines.runBlocking

/**
 * The [VisaPushProvisioningInterface] that VisaPushProvisioningInterfaceFactory creates. It checks
 * the init request and the device, sets up the wallet service and the provisioning requests,
 * authorizes the device and answers every operation on [listener]; as ProvisioningManager's
 * listener it hands the provisioning screens' outcome on.
 */
class PushProvisioningInterfaceImpl(
    private val context: Context,
    private val request: VPInitRequest,
    private val listener: VisaPushProvisioningListener
) : VisaPushProvisioningInterface, ProvisioningListener {
    /**
     * Built from the constructor's context and shared by every operation. initialize gives it the
     * init request.
     */
    private val walletService = WalletServiceFactory.createProvider(context)
    /**
     * Null until getSupportedWallets validates a payload. startCardProvisioning sends whatever is
     * held at that moment.
     */
    private var card: CardData? = null
    /**
     * Starts as Google Pay and is replaced by each startCardProvisioning, so onSuccess reports the
     * wallet started last.
     */
    private var walletCode = VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION

    override fun initialize() {
        // Checks run in order and stop at the first failure: an empty app id wins over an empty
        // environment, and either wins over the root check.
        val error = when {
            request.appId.isEmpty() -> VPErrorType.EMPTY_APP_ID
            request.environment.isEmpty() -> VPErrorType.EMPTY_ENVIRONMENT
            RootGuard.isDeviceRooted(context) -> VPErrorType.DEVICE_ROOT_DETECTION
            else -> null
        }
        if (error != null) {
            // Returns before the wallet service or the network is touched.
            return listener.initializationFailure(this, PushErrors.createError(error))
        }
        // The wallet service receives the request before the request factory is set up.
        walletService.setInitRequest(request)
        // The server of each environment is a setting (res/values/vp.xml).
        val server = context.getString(if (request.environment == "Sandbox") R.string.vp_server_sandbox else R.string.vp_server_production)
        // The server is the sandbox one only when environment is exactly "Sandbox"; any other
        // value selects production. A missing clientId, region or tenantId entry becomes an empty
        // string through info.
        RequestFactory.init(RegistrationConfig(request.appId, info("clientId"), info("region"), info("tenantId"), server),
            HttpConfiguration())
        // Any exception from creating or running the request, a failed cast included, becomes an
        // UnexpectedError result, which is then reported as an authentication failure.
        val result = try {
            val authorization = RequestFactory.createRequest(ProvisioningType.AUTHORIZATION) as AuthorizationRequest
            // runBlocking holds the calling thread until the post finishes.
            runBlocking { authorization.submit(request) }
        } catch (e: Exception) {
            ApiResult.ErrorResult(ApiError.UnexpectedError())
        }
        // Success answers with an empty VPInitResponse. ErrorResult passes the server error to
        // createApiError, and any other result gets a plain authentication error.
        when (result) {
            is ApiResult.Success -> listener.initializationSuccess(this, VPInitResponse())
            is ApiResult.ErrorResult -> listener.initializationFailure(this,
                PushErrors.createApiError(VPErrorType.DEVICE_AUTHENTICATION_FAILED, result.error))
            else -> listener.initializationFailure(this, PushErrors.createError(VPErrorType.DEVICE_AUTHENTICATION_FAILED))
        }
    }

    override fun getSupportedWallets(request: VPSupportedWalletRequest) {
        // An empty payload fails before any request is made.
        if (request.encPayload.isEmpty()) {
            return listener.supportedWalletFailure(this, PushErrors.createError(VPErrorType.EMPTY_ENCRYPTED_PAYLOAD))
        }
        // Relies on RequestFactory having been set up by initialize.
        val validation = RequestFactory.createRequest(ProvisioningType.VALIDATE_PAYLOAD) as ValidatePayloadRequest
        val result = runBlocking { validation.submit(request) }
        // Every non-success result, whatever its cause, is reported as the same API_ERROR without
        // the server's details.
        if (result !is ApiResult.Success) {
            return listener.supportedWalletFailure(this, PushErrors.createError(VPErrorType.API_ERROR))
        }
        // Keeps the caller's payload together with the digits and network the server read from it,
        // ready for startCardProvisioning.
        card = CardData(request.encPayload, result.body.last4digits, result.body.cardBrand)
        // checkStatus suspends, so runBlocking waits here for Samsung Pay's status code.
        val samsungPay = runBlocking { SamsungPayClient(walletService).checkStatus(context) }.getStatus()
        // Google Pay counts as ready once the wallet service holds its wallet id. Without one, the
        // user still has to set up the wallet.
        val googlePay = if (walletService.getWalletId(VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION) != null)
            VPProvisionStatus.READY_TO_PROVISION else VPProvisionStatus.WALLET_SETUP_NOT_COMPLETED
        // Both wallets are always listed, Google Pay first. Samsung Pay is NOT_AVAILABLE only for
        // SPAY_NOT_SUPPORTED; every other status code shows READY_TO_PROVISION.
        listener.supportedWalletSuccess(this, VPSupportedWalletResponse(listOf(
            VPSupportedWallet(context.getString(R.string.vp_google_pay), VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION, googlePay),
            VPSupportedWallet(context.getString(R.string.vp_samsung_pay), VPSupportedWalletCode.SAMSUNG_PAY_PUSH_PROVISION,
                if (samsungPay == SpaySdk.SPAY_NOT_SUPPORTED) VPProvisionStatus.NOT_AVAILABLE
                else VPProvisionStatus.READY_TO_PROVISION))))
    }

    override fun startCardProvisioning(context: Context, request: VPCardProvisioningRequest) {
        // Remembered so that onSuccess can name the wallet.
        walletCode = request.walletCode
        // Registered before the screen starts, so the screens' outcome reaches onFailure, onError
        // and onSuccess here.
        ProvisioningManager.setListener(this)
        // The card goes along as a Parcelable extra. A context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK to start one.
        context.startActivity(Intent(context, WalletActivity::class.java)
            .putExtra(WalletActivity.EXTRA_WALLET_CODE, request.walletCode)
            .putExtra(WalletActivity.EXTRA_CARD, card)
            .addFlags(if (context is Activity) 0 else Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun setupWallet(walletCode: VPSupportedWalletCode) {
        // WalletCodeSwitchMap turns the enum's ordinal into a branch: 1 creates a Google Pay
        // wallet, 2 activates Samsung Pay, and any other value does nothing.
        when (WalletCodeSwitchMap.walletCodeMapping[walletCode.ordinal]) {
            // Needs the constructor's context to be an Activity. Wallet creation answers that
            // activity under createWalletRequestCode.
            1 -> ProvisionManager(context.applicationContext as Application, walletService)
                .launch(context as Activity, WalletActivity.createWalletRequestCode)
            2 -> SamsungPayClient(walletService).activate(context)
        }
    }

    /**
     * Reads one otherInfo entry as text; a missing map or key gives an empty string.
     */
    private fun info(key: String) = request.otherInfo?.get(key)?.toString() ?: ""

    /**
     * Runs the action at once; nothing here waits for a session.
     */
    override fun onSessionReady(callback: ActionCallback) = callback.onAction()

    /**
     * Results are ignored here; the provisioning screens receive them in their own
     * onActivityResult.
     */
    override fun onActivityResult(requestCode: Int, data: Intent?) {}

    /**
     * With a server error, its message goes into the description; without one, only the type's
     * name does.
     */
    override fun onFailure(error: VPErrorType, errorResponse: ApiError?) = listener.cardProvisioningFailure(this,
        if (errorResponse == null) PushErrors.createError(error) else PushErrors.createApiError(error, errorResponse))

    /**
     * A null error still reaches the listener, as UNKNOWN_ERROR_OCCURRED.
     */
    override fun onError(error: VPError?) =
        listener.cardProvisioningFailure(this, error ?: PushErrors.createError(VPErrorType.UNKNOWN_ERROR_OCCURRED))

    /**
     * Reports the wallet set by the latest startCardProvisioning, or Google Pay if there was none.
     */
    override fun onSuccess() = listener.cardProvisioningSuccess(this, VPCardProvisioningResponse(walletCode))
}
