/*
 * Creates the push provisioning ViewModels from the application, wallet service and card data that
 * the factory holds. PushProvisioningViewModel gets a new ProvisionManager, a
 * CardProvisionRepository built on the wallet service's session and a SamsungPayClient, and three
 * request objects from RequestFactory. WalletViewModel needs only the application. Any other class
 * throws IllegalArgumentException, with a message built by the companion's decode.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui

import android.app.Application
import android.graphics.Color
import android.telephony.PhoneNumberUtils
import android.view.ViewConfiguration
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.constants.CardProvisionRepository
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.constants.SamsungPayClient
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ProvisionManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.ConfirmProvisioningRequest
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.GooglePayloadEncryptor
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.SamsungPayloadEncryptor
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.ProvisioningType
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.RequestFactory
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.switchmap.PushProvisioningViewModel
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.switchmap.WalletViewModel
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.walletsdk.WalletService

class PushProvisioningViewModelFactory(
    private val application: Application,
    private val walletService: WalletService,
    private val cardData: ProvisioningModels.CardData
) : ViewModelProvider.AndroidViewModelFactory(application) {

    /**
     * The checks run in order. Each matches when modelClass is the named class or one of its
     * supertypes, and the result is cast to T without a check.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        modelClass.isAssignableFrom(PushProvisioningViewModel::class.java) -> {
            // Every call builds new collaborators, so view models from this factory share only the
            // walletService and cardData instances.
            PushProvisioningViewModel(
                application,
                walletService,
                ProvisionManager(application, walletService),
                CardProvisionRepository(
                    application,
                    cardData,
                    walletService.getSession(),
                    SamsungPayClient(walletService)
                ),
                RequestFactory.createRequest(ProvisioningType.ANDROID_CONFIRM_PROVISIONING) as ConfirmProvisioningRequest,
                RequestFactory.createRequest(ProvisioningType.GOOGLE_ENCRYPT_PAYLOAD) as GooglePayloadEncryptor,
                RequestFactory.createRequest(ProvisioningType.SAMSUNG_ENCRYPT_PAYLOAD) as SamsungPayloadEncryptor
            ) as T
        }

        modelClass.isAssignableFrom(WalletViewModel::class.java) -> {
            WalletViewModel(application) as T
        }

        else -> {
            // Reached for any class not matched above; decode builds the message text at run time,
            // and the text is interned.
            throw IllegalArgumentException(
                decode(
                    (25762 - PhoneNumberUtils.toaFromString("")).toChar(),
                    23 - Color.blue(0),
                    416 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                ).intern()
            )
        }
    }

    companion object {
        /**
         * decode reads this value to compute branchState; nothing shown here changes it from 1.
         */
        private var branchCounter = 1
        private var branchState = 0
        /**
         * The character table and the 64-bit key that decode combines with the seed to produce
         * each output character.
         */
        private val encodedChars = charArrayOf()
        private val decodeKey = 1795853429253929119L

        // Decodes an obfuscated string from the shared character table.
        private fun decode(seed: Char, length: Int, offset: Int): String {
            val entryStep = branchCounter + 17
            branchState = entryStep % 128
            val chars = CharArray(length)
            var index = 0
            while (index < length) {
                // With branchCounter at 1, loopStep is 34, which is even, so each pass takes the
                // XOR step below.
                val loopStep = branchCounter + 33
                branchState = loopStep % 128
                if (loopStep % 2 != 0) {
                    chars[index] = ((encodedChars[offset * index].code.toLong() + (index.toLong() and decodeKey)) * seed.code).toInt().toChar()
                    index += 108
                    continue
                }
                // The character at index i is the table entry at offset + i, XORed with i times
                // decodeKey and with the seed's code, then cut to 16 bits by toInt().toChar().
                chars[index] = (encodedChars[offset + index].code.toLong() xor (index * decodeKey) xor seed.code.toLong()).toInt().toChar()
                index++
            }
            val result = String(chars)
            // With branchCounter at 1, exitStep is 46, which is even, so control reaches the final
            // return.
            val exitStep = branchCounter + 45
            branchState = exitStep % 128
            if (exitStep % 2 != 0) {
                (null as Array<Any>?)!!.size
                return result
            }
            return result
        }
    }
}
