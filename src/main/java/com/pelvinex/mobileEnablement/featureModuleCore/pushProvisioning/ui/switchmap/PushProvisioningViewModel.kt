/*
 * Drives push provisioning of a card into a Google Pay or Samsung Pay wallet and reports each step
 * to the UI through single-event LiveData fields. setWallet must run first because it fills the
 * lateinit wallet code and card that the later methods read. For Google Pay, startProvisioning
 * either signals completed when no wallet id is stored, or calls the provision endpoint on an IO
 * coroutine and posts the decoded token. Activity results then either create the wallet and retry
 * provisioning, or record the provisioned card and post Finished. Each failure path posts loading
 * false and a Completed state that carries an error.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.switchmap

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.util.Base64
import android.view.WindowManager
import androidx.lifecycle.AndroidViewModel
import com.pelvinex.network.http.ApiResult
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ProvisionManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ProvisionResponseCallback
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.provision.ProvisionUseCaseResponse
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.SamsungPayloadEncryptor
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.walletsdk.WalletService
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.GooglePayloadEncryptor
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.ConfirmProvisioningRequest
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.constants.CardProvisionRepository
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.strings.SingleEventLiveData
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.strings.StringDecoder
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.CardData
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.data.model.Event
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.data.model.EventMessage
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.data.model.EventType.SDK_PUSH_GOOGLE_COMPLETE
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.data.model.EventType.SDK_PUSH_GOOGLE_FAIL
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.data.model.ProvisionData
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.ProvisionRequest
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.PushErrors
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.wallet.WalletActivity
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType.API_ERROR
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType.GOOGLE_WALLET_CREATION_FAILED
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType.UNKNOWN_ERROR_OCCURRED
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode.SAMSUNG_PAY_PUSH_PROVISION
import com.pelvinex.pushprovisioning.sdk.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * walletStore holds per-wallet wallet ids, device ids and provisioned cards. walletUseCase fetches
 * fresh ids, provisionApi calls the provision endpoint and eventReporter submits outcome events.
 */
internal class PushProvisioningViewModel(
    application: Application,
    private val walletStore: WalletService,
    private val walletUseCase: ProvisionManager,
    private val cardRepository: CardProvisionRepository,
    private val eventReporter: ConfirmProvisioningRequest,
    private val provisionApi: GooglePayloadEncryptor,
    private val samsungPayloadEncryptor: SamsungPayloadEncryptor
) : AndroidViewModel(application) {

    /**
     * Decoded once at construction and passed as the first argument to every
     * StringDecoder.validateArgs call below.
     */
    private val logTag = decryptXor("")

    /**
     * Reading either lateinit field before setWallet has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var selectedWallet: VPSupportedWalletCode
    private lateinit var cardInfo: CardData

    /**
     * Set with value on the calling thread in setWallet, showWalletName and startGooglePayFlow,
     * and with postValue from IO coroutines everywhere else.
     */
    private val googlePayReady = SingleEventLiveData<Boolean>()
    private val samsungPayReady = SingleEventLiveData<Boolean>()
    private val loading = SingleEventLiveData<Boolean>()
    private val walletNameRes = SingleEventLiveData<Int>()
    private val provisionResult = SingleEventLiveData<ProvisionData>()
    private val completed = SingleEventLiveData<Boolean>()
    private val uiState = SingleEventLiveData<ProvisioningResult>()

    fun getGooglePayReady() = googlePayReady
    fun getSamsungPayReady() = samsungPayReady
    fun getLoading() = loading
    fun getWalletNameRes() = walletNameRes
    fun getProvisionResult() = provisionResult
    fun getCompleted() = completed
    fun getUiState() = uiState

    /**
     * Stores the wallet and card for every later step. Only the two supported codes raise a ready
     * flag; any other code is stored without signalling.
     */
    fun setWallet(walletCode: VPSupportedWalletCode, card: CardData) {
        selectedWallet = walletCode
        cardInfo = card
        when (walletCode) {
            GOOGLE_PAY_PUSH_PROVISION -> {
                googlePayReady.value = true
            }
            SAMSUNG_PAY_PUSH_PROVISION -> {
                samsungPayReady.value = true
            }
            else -> {}
        }
    }

    /**
     * Maps the selected wallet to its display-name string resource. Other codes leave
     * walletNameRes unset.
     */
    fun showWalletName() {
        when (selectedWallet) {
            GOOGLE_PAY_PUSH_PROVISION -> {
                walletNameRes.value = R.string.vp_google_pay
            }
            SAMSUNG_PAY_PUSH_PROVISION -> {
                walletNameRes.value = R.string.vp_samsung_pay
            }
            else -> {}
        }
    }

    /**
     * Branches on the wallet chosen in setWallet, so it must follow that call.
     */
    fun startProvisioning() {
        when (selectedWallet) {
            GOOGLE_PAY_PUSH_PROVISION -> startGooglePayFlow()
            SAMSUNG_PAY_PUSH_PROVISION -> loadCardDetails()
            else -> {}
        }
    }

    /**
     * loading is raised before the stored-id check, so the early return leaves it true and reports
     * only completed. Provisioning runs on Dispatchers.IO because provisionCard suspends on a
     * network call.
     */
    private fun startGooglePayFlow() {
        loading.value = true
        val existingWalletId = walletStore.getWalletId(GOOGLE_PAY_PUSH_PROVISION)
        if (existingWalletId.isNullOrEmpty()) {
            completed.value = true
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            provisionCard()
        }
    }

    private fun loadCardDetails() {
        CoroutineScope(Dispatchers.IO).launch {
        }
    }

    /**
     * Builds the request from the card's encrypted payload and the stored Google device and wallet
     * ids. A success posts the Base64-decoded token with the billing address. A bad token or an
     * API error posts loading false and a Completed error state instead.
     */
    private suspend fun provisionCard() {
        StringDecoder.validateArgs(logTag, decryptXor(""))
        val encPayload = cardInfo.encPayload
        // A missing id throws here, inside the launched coroutine, so no request is sent. An empty
        // id passes this check, because only null throws.
        val deviceId = walletStore.getDeviceId(GOOGLE_PAY_PUSH_PROVISION) ?: throw NullPointerException()
        val walletId = walletStore.getWalletId(GOOGLE_PAY_PUSH_PROVISION) ?: throw NullPointerException()
        val request = ProvisionRequest(encPayload, deviceId, walletId)
        val result = provisionApi.provision(request)
        when (result) {
            is ApiResult.Success -> {
                // The flag argument negates a platform query and decides whether decryptChars
                // reverses its slice.
                StringDecoder.validateArgs(logTag, decryptChars("", !android.os.Process.supportsProcesses(), intArrayOf()))
                // decodeBase64 returns null instead of throwing when the token is malformed, which
                // selects the UNKNOWN_ERROR_OCCURRED branch.
                val decoded = decodeBase64(result.body.token)
                if (decoded != null) {
                    provisionResult.postValue(
                        ProvisionData(
                            decoded,
                            result.body.billingAddress
                        )
                    )
                } else {
                    loading.postValue(false)
                    uiState.postValue(
                        ProvisioningResult.Completed(
                            PushErrors.createError(UNKNOWN_ERROR_OCCURRED)
                        )
                    )
                }
            }
            is ApiResult.ErrorResult -> {
                // The API error text is appended to the decoded prefix before it is passed on.
                StringDecoder.validateArgs(logTag, decryptXor("") + result.error)
                loading.postValue(false)
                uiState.postValue(
                    ProvisioningResult.Completed(
                        PushErrors.createApiError(API_ERROR, result.error)
                    )
                )
            }
            is ApiResult.HttpFailure -> {}
        }
    }

    /**
     * Routes by request code on an IO coroutine, and any other code is ignored. Only the
     * provisioning result needs the returned Intent.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        CoroutineScope(Dispatchers.IO).launch {
            when (requestCode) {
                WalletActivity.createWalletRequestCode -> handleWalletCreated(resultCode)
                WalletActivity.provisionRequestCode -> handleActivityResult(resultCode, data)
            }
        }
    }

    /**
     * A non-OK result ends the flow with GOOGLE_WALLET_CREATION_FAILED. Otherwise it stores a new
     * wallet id, makes sure a device id exists, then provisions.
     */
    private suspend fun handleWalletCreated(resultCode: Int) {
        if (resultCode != Activity.RESULT_OK) {
            loading.postValue(false)
            uiState.postValue(
                ProvisioningResult.Completed(
                    PushErrors.createError(GOOGLE_WALLET_CREATION_FAILED)
                )
            )
            return
        }

        // The wallet id is saved only for a Success response with non-null data. provisionCard
        // later reads it from walletStore, so it sees this id only if the callback has run by
        // then.
        walletUseCase.requestWalletId(object : ProvisionResponseCallback {
            override fun onResponse(response: ProvisionUseCaseResponse) {
                val success = response as? ProvisionUseCaseResponse.Success ?: return
                val walletId = success.data ?: return
                walletStore.saveWalletId(GOOGLE_PAY_PUSH_PROVISION, walletId)
            }
        })

        // A device id is fetched and saved only when none is stored, so an existing one is reused.
        if (walletStore.getDeviceId(GOOGLE_PAY_PUSH_PROVISION).isNullOrEmpty()) {
            val deviceId = walletUseCase.fetchDeviceId()
            walletStore.saveDeviceId(GOOGLE_PAY_PUSH_PROVISION, deviceId)
        }

        provisionCard()
    }

    /**
     * On RESULT_OK it reads the token reference id, submits a completion event and refreshes the
     * wallet id. Any other result submits a failure event, posts UNKNOWN_ERROR_OCCURRED and stops.
     */
    private suspend fun handleActivityResult(resultCode: Int, data: Intent?) {
        // Declared without a value and assigned only in the OK branch. The other branch returns,
        // so the callback always captures an assigned value.
        val tokenReferenceId: String?

        if (resultCode == Activity.RESULT_OK) {
            tokenReferenceId = data?.getStringExtra(decryptXor(""))
            val completeEvent = Event(
                data?.getStringExtra(decryptXor("")),
                SDK_PUSH_GOOGLE_COMPLETE.name
            )
            eventReporter.submit(completeEvent)
        } else {
            val failEvent = Event(
                eventType = SDK_PUSH_GOOGLE_FAIL.name,
                message = EventMessage(decryptXor(""))
            )
            eventReporter.submit(failEvent)
            loading.postValue(false)
            uiState.postValue(
                ProvisioningResult.Completed(
                    PushErrors.createError(UNKNOWN_ERROR_OCCURRED)
                )
            )
            return
        }

        // For a Success response, the provisioned card is saved under the selected wallet and last
        // four digits only when a token reference id came back. The wallet id is stored whether or
        // not it did.
        walletUseCase.requestWalletId(object : ProvisionResponseCallback {
            override fun onResponse(response: ProvisionUseCaseResponse) {
                if (response is ProvisionUseCaseResponse.Success) {
                    if (tokenReferenceId != null) {
                        walletStore.saveProvisionedCard(
                            selectedWallet,
                            cardInfo.last4digits,
                            response.data,
                            tokenReferenceId
                        )
                    }
                    walletStore.saveWalletId(GOOGLE_PAY_PUSH_PROVISION, response.data)
                }
                // These run for every response type, so even a non-Success response ends in
                // Finished.
                loading.postValue(false)
                uiState.postValue(ProvisioningResult.Finished)
            }
        })
    }

    /**
     * Uses Base64.DEFAULT. Bad padding or bad characters raise IllegalArgumentException, which is
     * turned into a null result.
     */
    private fun decodeBase64(encoded: String?): ByteArray? {
        return try {
            Base64.decode(encoded, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            StringDecoder.validateArgs(logTag, decryptChars("", !WindowManager.LayoutParams.mayUseInputMethod(0), intArrayOf()))
            null
        }
    }

    // Decodes a string whose first char is the per-string key, xored with the index and a fixed key
    private fun decryptXor(s: String): String {
        // The output is one char shorter than the input, because position 0 only supplies the key
        // char.
        val arr = s.toCharArray()
        val r2 = arr[0]
        val copy = CharArray(arr.size - 1)
        for (index in 1.until(arr.size)) {
            // Each char is xored with index times the key char code, then with decryptKeyLeft. For
            // example, at index 2 with a key char code of 3, the mask is 6 before the long key.
            // toInt().toChar() keeps only the low 16 bits, so only the low 16 bits of
            // decryptKeyLeft affect the result.
            copy[index - 1] = (arr[index].code.toLong() xor (index * r2.code).toLong() xor decryptKeyLeft).toInt().toChar()
        }
        return String(copy)
    }

    // Decodes a slice of the char table: bit unfolding driven by the bytes of str, rotation, optional reversal and shift
    private fun decryptChars(str: String, flag: Boolean, chars: IntArray): String {
        // chars must hold at least four entries: start offset, length, shift and rotation. The
        // byte form of str needs at least as many bytes as the slice length.
        val bytes = str.toByteArray(charset(""))
        var source = chars[0]
        val copyLen = chars[1]
        val shift = chars[2]
        val rotate = chars[3]

        val extracted = CharArray(copyLen)
        System.arraycopy(encryptedChars, source, extracted, 0, copyLen)

        // temp1 is the same array as extracted, so the loop rewrites the slice in place.
        var temp1 = extracted
        var prev = 0.toChar()
        // Each char becomes twice its code, plus 1 when the matching byte is 1, minus the previous
        // output char. For example, codes 10 and 15 with bytes 0 and 1 give 20, then 31 - 20 = 11.
        for (i in 0 until copyLen) {
            if (bytes[i].toInt() == 1) {
                temp1[i] = (((temp1[i].code shl 1) + 1) - prev.code).toChar()
            } else {
                temp1[i] = ((temp1[i].code shl 1) - prev.code).toChar()
            }
            prev = temp1[i]
        }

        // Rotates left by rotate places. With length 5 and rotate 2, a b c d e becomes c d e a b.
        if (rotate > 0) {
            val tmp = CharArray(copyLen)
            System.arraycopy(temp1, 0, tmp, 0, copyLen)
            System.arraycopy(tmp, 0, temp1, copyLen - rotate, rotate)
            System.arraycopy(tmp, rotate, temp1, 0, copyLen - rotate)
        }

        // Reversal happens after rotation, so the two steps do not commute.
        if (flag) {
            val reversed = CharArray(copyLen)
            for (i in 0 until copyLen) {
                reversed[i] = temp1[copyLen - i - 1]
            }
            temp1 = reversed
        }

        // Subtracts the shift from every char code. Results below zero wrap within the 16-bit char
        // range.
        if (shift > 0) {
            for (i in 0 until copyLen) {
                temp1[i] = (temp1[i].code - chars[2]).toChar()
            }
        }

        return String(temp1)
    }

    /**
     * decryptKeyLeft is the fixed xor key for decryptXor. encryptedChars is the table that
     * decryptChars slices by offset and length.
     */
    companion object {
        private const val decryptKeyLeft = -9190550894680969311L
        private val encryptedChars = charArrayOf()
    }
}
