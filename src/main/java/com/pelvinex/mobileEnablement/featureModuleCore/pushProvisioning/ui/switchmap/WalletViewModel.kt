/*
 * Holds the state of the wallet-selection screen for push provisioning. It records one provision
 * status each for Google Pay and Samsung Pay, turns each status into a WalletState, and publishes
 * both together as a ProvisioningPair through walletUiState. updateWalletStatuses sets the
 * statuses from a list of supported wallets, and selectGooglePay and selectSamsungPay push the
 * chosen wallet code onto walletCodeChannel. handleActivityResult then handles request codes 1000
 * and 1001: on success it marks the matching wallet as provisioned and republishes the pair, and
 * it reports the outcome to the listener held by ProvisioningManager, if that listener is present.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.switchmap

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Process
import android.view.View
import android.view.ViewConfiguration
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cipher.core.ArrayCipher
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ProvisioningListener
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ProvisioningManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.PushErrors
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.strings.SingleEventLiveData
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.util.ProvisioningPair
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.util.WalletState
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.pushprovisioning.sdk.R

class WalletViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Carries the wallet code chosen by selectGooglePay or selectSamsungPay to whatever observes
     * getWalletCodeChannel.
     */
    private val walletCodeChannel = SingleEventLiveData<VPSupportedWalletCode>()
    private val walletUiState = MutableLiveData<ProvisioningPair>()
    /**
     * Both statuses start as NOT_AVAILABLE, so a wallet that no update ever mentions gets a GONE
     * row from buildWalletState.
     */
    private var googlePayStatus: VPProvisionStatus = VPProvisionStatus.NOT_AVAILABLE
    private var samsungPayStatus: VPProvisionStatus = VPProvisionStatus.NOT_AVAILABLE

    /**
     * Exposed as read-only LiveData so that only this view model can post values.
     */
    fun getWalletCodeChannel(): LiveData<VPSupportedWalletCode> {
        return walletCodeChannel
    }

    fun getWalletUiState(): LiveData<ProvisioningPair> {
        return walletUiState
    }

    /**
     * Stores the status of each supported wallet and publishes the resulting UI state.
     */
    fun updateWalletStatuses(statuses:  List<VPSupportedWallet>) {
        // Later entries overwrite earlier ones for the same wallet, and codes other than the two
        // push-provision codes are ignored. A wallet missing from the list keeps its previous
        // status, so an empty list republishes the current state unchanged.
        statuses.forEach { walletStatus ->
            when (walletStatus.code) {
                VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION -> {
                    googlePayStatus = walletStatus.status
                }
                VPSupportedWalletCode.SAMSUNG_PAY_PUSH_PROVISION -> {
                    samsungPayStatus = walletStatus.status
                }
                else -> {
                }
            }
        }
        // Both wallet states are rebuilt and published together, even if only one status changed.
        walletUiState.value = ProvisioningPair(
            buildGooglePayState(googlePayStatus),
            buildSamsungPayState(samsungPayStatus)
        )
    }

    fun selectGooglePay() {
        walletCodeChannel.value = VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION
    }

    fun selectSamsungPay() {
        walletCodeChannel.value = VPSupportedWalletCode.SAMSUNG_PAY_PUSH_PROVISION
    }

    /**
     * Per the inline comments, 1000 is the Google Pay result and 1001 the Samsung Pay result; any
     * other request code is ignored.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1000 -> {
                //Responsible for handling the results sent by the onActivityResult method after the Google Pay provisioning process execution.
                if (Activity.RESULT_OK == resultCode) {
                    // Setting ALREADY_PROVISIONED before republishing switches this row to the
                    // grey ready-to-use label with its action view INVISIBLE.
                    googlePayStatus = VPProvisionStatus.ALREADY_PROVISIONED
                    walletUiState.value = ProvisioningPair(
                        buildGooglePayState(googlePayStatus),
                        buildSamsungPayState(samsungPayStatus)
                    )
                    // get() may yield null, and in that case the success is not reported to
                    // anyone.
                    ProvisioningManager.getListener().get()?.let {
                        it.onSuccess()
                    }
                } else {
                    // A non-OK result leaves the stored status unchanged and passes on the error
                    // read from the result Intent.
                    ProvisioningManager.getListener().get()?.onError(extractError(data))
                }
            }
            1001 -> {
                //Responsible for handling the results sent by the onActivityResult method after the Samsung Pay provisioning process execution.
                if (Activity.RESULT_OK == resultCode) {
                    samsungPayStatus = VPProvisionStatus.ALREADY_PROVISIONED
                    walletUiState.value = ProvisioningPair(
                        buildGooglePayState(googlePayStatus),
                        buildSamsungPayState(samsungPayStatus)
                    )
                    ProvisioningManager.getListener().get()?.let {
                        it.onSuccess()
                    }
                } else {
                    ProvisioningManager.getListener().get()?.onError(extractError(data))
                }
            }
        }
    }

    private fun buildGooglePayState(status: VPProvisionStatus): WalletState {
        return buildWalletState(
            VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION,
            status
        )
    }

    private fun buildSamsungPayState(status: VPProvisionStatus): WalletState {
        return buildWalletState(
            VPSupportedWalletCode.SAMSUNG_PAY_PUSH_PROVISION,
            status
        )
    }


    /**
     * Maps a status to a row. NOT_AVAILABLE and NOT_INSTALLED hide the row with GONE.
     * ALREADY_PROVISIONED shows a wallet-specific ready-to-use label in grey, with the second view
     * INVISIBLE so it keeps its space. Any other status shows the wallet name in black, with the
     * second view VISIBLE and true as the last argument. For example, Samsung Pay with
     * ALREADY_PROVISIONED gives VISIBLE, vp_ready_to_use_samsung_pay, vp_disabled_text_grey and
     * INVISIBLE.
     */
    private fun buildWalletState(code: VPSupportedWalletCode, status: VPProvisionStatus): WalletState {
        return when (status) {
            VPProvisionStatus.NOT_AVAILABLE, VPProvisionStatus.NOT_INSTALLED -> WalletState(
                View.GONE
            )
            VPProvisionStatus.ALREADY_PROVISIONED -> WalletState(
                View.VISIBLE,
                if (code == VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION) R.string.vp_ready_to_use_google_pay
                else R.string.vp_ready_to_use_samsung_pay,
                R.color.vp_disabled_text_grey,
                View.INVISIBLE
            )
            else -> {
                WalletState(
                    View.VISIBLE,
                    if (code == VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION) R.string.vp_google_pay
                    else R.string.vp_samsung_pay,
                    R.color.vp_black,
                    View.VISIBLE,
                    true
                )
            }
        }
    }

    /**
     * Falls back to an UNKNOWN_ERROR_OCCURRED error when the Intent is null or carries no such
     * extra, so the listener always receives a non-null VPError.
     */
    private fun extractError(intent: Intent?): VPError {
        val elapsedCpuTime = Process.getElapsedCpuTime()
        // The key of the extra is computed at runtime by decryptString and interned before the
        // lookup.
        var error: VPError? = intent?.getParcelableExtra(
            decryptString(
                "",
                "",
                ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 51299).toChar(),
                "",
                -870390794 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            ).intern()
        )

        if (error == null) {
            error = PushErrors.createError(
                VPErrorType.UNKNOWN_ERROR_OCCURRED
            )
        }

        return error
    }

    companion object{
        /**
         * These are XORed into every character decryptString produces, together with decodeMask.
         */
        private var xorKey: Long = 0
        private var decodeMask: Char = '\u4968'
        private var decodeShift: Int = 0

        // Decodes an obfuscated string constant.
        private fun decryptString(
            keyA: String,
            dataA: String,
            xor: Char,
            keyB: String,
            shiftVal: Int
        ): String {
            val data = dataA.toCharArray()
            val xK = keyA.toCharArray()
            val sK = keyB.toCharArray()
            // Only the first character of keyA is changed, by an XOR with the char argument. Only
            // the third character of keyB is changed, by adding the low 16 bits of shiftVal.
            xK[0] = (xK[0].code xor xor.code).toChar()
            sK[2] = (sK[2].code + shiftVal.toChar().code).toChar()
            val len = data.size
            val pass = CharArray(len)
            var i = 0
            // At each position, ArrayCipher.step first advances both key arrays. The data char is
            // then XORed with xK[(i + 3) % 4], xorKey, decodeShift and decodeMask, and the result
            // is truncated back to a Char. For example, at i = 1 the key char used is xK[0], and
            // at i = 4 it is xK[3]. The output has the same length as dataA.
            while (i < len) {
                ArrayCipher.step(xK, sK, i)
                pass[i] =
                    ((((data[i]
                        .code xor xK[(i + 3) % 4].code).toLong().xor(xorKey
                        ) xor decodeShift.toLong()) xor decodeMask.code.toLong()).toInt()
                        .toChar())
                i++
            }
            return String(pass)
        }
    }
}
