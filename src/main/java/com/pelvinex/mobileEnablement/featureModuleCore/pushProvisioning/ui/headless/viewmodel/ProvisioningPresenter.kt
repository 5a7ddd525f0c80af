package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.util.Base64
import com.cipher.runtime.CharPairCipher
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ProvisioningManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ProvisionManager
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network.GooglePayloadEncryptor
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.strings.StringDecoder
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.SpinnerActivity
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.spinner.SpinnerLauncher
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.walletsdk.WalletService
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.network.http.ApiResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel for the spinner UI component.
 *
 * Orchestrates the provisioning operation by:
 * - Building the provisioning request from the card data and the stored wallet details
 * - Requesting the provisioning payload
 * - Forwarding the decoded token to the provision view
 * - Reporting results back to the ProvisioningManager.listener.get()
 *
 * @param application Application context
 * @property cardData Card data holding the encrypted payload, last four digits and card brand
 * @property manager Provisioning manager
 * @property provisionUseCase Requests the provisioning payload
 * @property dispatcher Dispatcher for the provisioning coroutines
 * @property walletStore Store for the Google Pay wallet details
 * @property provisionView Optional view that shows the next step or receives the provisioning data
 */
internal class ProvisioningPresenter(
   application: Application,
   private val cardData: ProvisioningModels.CardData,
   private val manager: ProvisionManager,
   private val provisionUseCase: GooglePayloadEncryptor,
   private val dispatcher: CoroutineDispatcher,
   internal val walletStore:WalletService,
   private val provisionView: SpinnerLauncher?
) : BaseViewModel(application)
{
   private val logTag = unscrambleSegment(/* encryptedData */ "").intern()
  override fun load() {
      StringDecoder.validateArgs(logTag, unscrambleText(/* encrypted */ "").intern())

      // Start provisioning
      beginProvisioning()
  }

  override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.handleActivityResult(requestCode, resultCode, data)
      when (requestCode) {
          SpinnerActivity.requestCode() -> finishWithResult(resultCode, data)
          SpinnerActivity.googleWalletRequestCode() -> onGoogleWalletResult(resultCode)
      }
  }

  /**
   * Initializes and starts the provisioning operation.
   *
   * Shows the loading state. Without a stored Google Pay wallet name the
   * provision view is shown; otherwise the provisioning request runs on [dispatcher].
   */
  private fun beginProvisioning() {
      loadingState.value = true

        val walletId:String? = walletStore.getWalletId(VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION)
        if(walletId==null || walletId?.length==0){
            provisionView?.show()
        }else{
            CoroutineScope(dispatcher).launch {
                provision()
            }
        }

  }

  /**
   * Completes the provisioning operation and reports result to listener.get().
   *
   * This method:
   * 1. Hides the loading UI
   * 2. Reports the result to ProvisioningManager.listener.get()
   * 3. Finishes the spinner Activity
   *
   * @param resultCode Activity result code
   * @param data Intent returned with the result
   */
  private fun finishWithResult(resultCode: Int, data: Intent?) {
      loadingState.value = false
      ProvisioningManager.getListener().get()?.onActivityResult(resultCode, data)
      events.finish()
  }

  private fun onGoogleWalletResult(resultCode: Int) {
      if (resultCode == Activity.RESULT_OK){
          CoroutineScope(dispatcher).launch {
              onGoogleWalletSuccess(this@ProvisioningPresenter)
          }
      }else{
          loadingState.value = false
          ProvisioningManager.getListener().get()?.onFailure(VPErrorType.GOOGLE_WALLET_CREATION_FAILED)
          events.finish()
      }


  }
  // Mirrors the screen flow once a wallet is created: keeps its id and the device id, then provisions.
  private suspend fun onGoogleWalletSuccess(presenter: ProvisioningPresenter) {
      presenter.manager.requestWalletId(ProvisionResultListener(presenter))
      presenter.walletStore.saveDeviceId(VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION, presenter.manager.fetchDeviceId())
      presenter.provision()
  }

  private suspend fun provision() {
      val request =ProvisioningModels.ProvisionRequest(
          encPayload = cardData.encPayload,
          walletVersion = walletStore.getDeviceId(VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION)!!,
          walletName = walletStore.getWalletId(VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION)!!

      )
      val response = provisionUseCase.provision(
          request
      )

      when (response) {

          is ApiResult.Success -> {
              StringDecoder.validateArgs(logTag, unscrambleText(/* encrypted */ "").intern() + response.body)
              val decodedData = try {
                  Base64.decode(response.body.token, Base64.DEFAULT)
              } catch (e:IllegalArgumentException) {
                  StringDecoder.validateArgs(logTag, unscrambleSegment(/* encrypted */ "").intern())
                  withContext(Dispatchers.Main) {
                      ProvisioningManager.getListener().get()?.onFailure(VPErrorType.UNKNOWN_ERROR_OCCURRED)
                      events.finish()
                  }
                  return
              }
              provisionView?.forward(decodedData,response.body.billingAddress,cardData.last4digits,cardData.cardBrand)
          }
          is ApiResult.ErrorResult -> {
              StringDecoder.validateArgs(logTag, unscrambleText(/* encrypted */ "").intern() + response.error)
              withContext(Dispatchers.Main) {
                  ProvisioningManager.getListener().get()?.onFailure(VPErrorType.API_ERROR,response.error)
                  events.finish()
              }


          }
          is ApiResult.HttpFailure -> {}
      }

  }

  companion object {
      private const val XOR_KEY = -3386462998173841459L
      private const val CIPHER_KEY_FIRST = '\uc776'
      private const val CIPHER_KEY_SECOND = '\ua6b7'
      private const val CIPHER_KEY_THIRD = '\u726c'
      private const val CIPHER_KEY_FOURTH = '\u7365'

      // The first char is the seed; every following char is XORed with its position times the seed and the key.
      private fun unscrambleText(encrypted: String): String {
          val chars = encrypted.toCharArray()
          val seed = chars[0]
          val result = CharArray(chars.size - 1)
          for (index in 1 until chars.size) {
              result[index - 1] = ((chars[index].code xor (index * seed.code)).toLong() xor XOR_KEY).toInt().toChar()
          }
          return String(result)
      }

      // Deciphers the text two chars at a time; the first deciphered char holds the text length.
      private fun unscrambleSegment(encrypted: String): String {
          val chars = encrypted.toCharArray()
          val result = CharArray(chars.size)
          val pair = CharArray(2)
          var index = 0
          while (index < chars.size) {
              pair[0] = chars[index]
              pair[1] = chars[index + 1]
              CharPairCipher.decrypt(pair, CIPHER_KEY_FIRST, CIPHER_KEY_SECOND, CIPHER_KEY_THIRD, CIPHER_KEY_FOURTH)
              result[index] = pair[0]
              result[index + 1] = pair[1]
              index += 2
          }
          return String(result, 1, result[0].code)
      }
  }
}
