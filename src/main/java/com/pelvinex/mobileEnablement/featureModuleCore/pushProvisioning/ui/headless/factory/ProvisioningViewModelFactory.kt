package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.factory

import android.app.Application
import android.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.constants.CardProvisionRepository
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.spinner.SpinnerCallbacks
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.viewmodel.ProvisioningViewModel

internal class ProvisioningViewModelFactory(private val application: Application, private val repository: CardProvisionRepository, private val spinnerCallbacks: SpinnerCallbacks?) : ViewModelProvider.AndroidViewModelFactory(application) {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(ProvisioningViewModel::class.java)) {
            ProvisioningViewModel(application, repository, spinnerCallbacks) as T
        } else {
            throw IllegalArgumentException(totalItems(null, "", null, Color.green(0) + 127).intern())
        }
    }

    companion object {
        private val charTable = charArrayOf()

        private val prevDeviceId = true

        private val active = true

        private val headerSize = 226

        /**
         * Decodes an encrypted string constant by reversed lookup in [charTable].
         */
        private fun totalItems(byteData: IntArray?, block: String?, transactionId: String?, numBytes: Int): String {
            val chars = transactionId?.toCharArray()
            val byteData1 = block?.toByteArray(charset(""))
            val table = charTable
            val offset = headerSize
            if (prevDeviceId) {
                val length = byteData1!!.size
                val detail = CharArray(length)
                for (transactionRef in 0 until length) {
                    detail[transactionRef] = (table[byteData1[length - 1 - transactionRef] + numBytes].code - offset).toChar()
                }
                return String(detail)
            }
            if (active) {
                val length = chars!!.size
                val detail = CharArray(length)
                for (transactionRef in 0 until length) {
                    detail[transactionRef] = (table[chars[length - 1 - transactionRef].code - numBytes].code - offset).toChar()
                }
                return String(detail)
            }
            val length = byteData!!.size
            val detail = CharArray(length)
            for (transactionRef in 0 until length) {
                detail[transactionRef] = (table[byteData[length - 1 - transactionRef] - numBytes].code - offset).toChar()
            }
            return String(detail)
        }
    }
}
