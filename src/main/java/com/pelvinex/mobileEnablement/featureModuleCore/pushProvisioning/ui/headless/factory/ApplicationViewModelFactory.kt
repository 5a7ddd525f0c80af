/*
 * Builds the ProvisioningPresenter on request from a ViewModelProvider. It passes on the
 * constructor's application, card data, manager, wallet service and optional spinner launcher, and
 * adds a GooglePayloadEncryptor from RequestFactory and Dispatchers.IO for background work. A
 * request for any other class makes create throw IllegalArgumentException, with a message built by
 * the companion's decodeString.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.factory

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cipher.runtime.StringCodec
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ProvisionManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.GooglePayloadEncryptor
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.ProvisioningType
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.RequestFactory
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.spinner.SpinnerLauncher
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.viewmodel.ProvisioningPresenter
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.walletsdk.WalletService
import kotlinx.coroutines.Dispatchers

internal class ApplicationViewModelFactory(
 private val application: Application,
 private val manager: ProvisionManager,
 private val walletService: WalletService,
 private val cardData: ProvisioningModels.CardData,
 private val spinnerLauncher: SpinnerLauncher?
) : ViewModelProvider.AndroidViewModelFactory(application) {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom matches ProvisioningPresenter itself and any of its supertypes, such as
        // ViewModel, but not a subclass of it.
        if (modelClass.isAssignableFrom(ProvisioningPresenter::class.java)) {
            // The unchecked cast to T rests on the check above.
            return ProvisioningPresenter(
                    application,
                    cardData,
                    manager,
                    googlePayloadEncryptor,
                    Dispatchers.IO,
                    walletService,
                    spinnerLauncher
            ) as T
        }
        throw IllegalArgumentException(decodeString(intArrayOf(), TextUtils.getOffsetBefore("", 0) + 23).intern())
    }


    /**
     * This is a getter with no backing field, so each create call asks RequestFactory for a new
     * request. A result of another type fails the cast with ClassCastException.
     */
    private val googlePayloadEncryptor: GooglePayloadEncryptor
        get() = RequestFactory.createRequest(ProvisioningType.GOOGLE_ENCRYPT_PAYLOAD) as GooglePayloadEncryptor

    companion object {

        /**
         * The key is cloned on each call, so whatever transformBlock does to its copy never
         * reaches this shared array.
         */
        private val stringKey = intArrayOf()

        /**
         * Decodes an encrypted string constant; each int carries two chars.
         */
        private fun decodeString(encoded: IntArray, length: Int): String {
            // Each int fills two slots of the block: its high 16 bits, then its low 16 bits.
            val block = CharArray(4)
            // Two chars per int, so 4 ints give room for 8 chars.
            val decoded = CharArray(encoded.size shl 1)
            val key = stringKey.clone()
            var index = 0
            // Each pass reads encoded[index + 1], so encoded needs an even length.
            while (index < encoded.size) {
                block[0] = (encoded[index] shr 16).toChar()
                block[1] = encoded[index].toChar()
                block[2] = (encoded[index + 1] shr 16).toChar()
                block[3] = encoded[index + 1].toChar()
                StringCodec.transformBlock(block, key, false)
                // position is index doubled, so the pass at index 2 writes chars 4 to 7.
                val position = index shl 1
                decoded[position] = block[0]
                decoded[position + 1] = block[1]
                decoded[position + 2] = block[2]
                decoded[position + 3] = block[3]
                index += 2
            }
            // Only the first length chars become the result.
            return String(decoded, 0, length)
        }
    }
}
