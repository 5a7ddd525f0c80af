/*
 * Supplies the ProvisioningViewModel, built from the application, a CardProvisionRepository and
 * optional SpinnerCallbacks. A request for any other class makes create throw
 * IllegalArgumentException, with a message from decodeString. decodeString walks its input
 * backwards, uses each value plus or minus an offset as an index into charTable, and subtracts
 * charShift from the char it finds.
 */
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
        // Any supertype of ProvisioningViewModel, such as ViewModel, also passes this check.
        return if (modelClass.isAssignableFrom(ProvisioningViewModel::class.java)) {
            ProvisioningViewModel(application, repository, spinnerCallbacks) as T
        } else {
            // Color.green(0) extracts the green byte of 0, which is 0, so the offset is 127.
            throw IllegalArgumentException(decodeString(null, "", null, Color.green(0) + 127).intern())
        }
    }

    companion object {
        private val charTable = charArrayOf()

        private val useBytes = true

        private val useChars = true

        /**
         * This shift is subtracted from the code of every char looked up in charTable.
         */
        private val charShift = 226

        /**
         * Decodes an encrypted string constant by reversed lookup in [charTable].
         */
        private fun decodeString(codes: IntArray?, encodedBytes: String?, encodedChars: String?, offset: Int): String {
            val chars = encodedChars?.toCharArray()
            val bytes = encodedBytes?.toByteArray(charset(""))
            val table = charTable
            val shift = charShift
            // Both flags are true, so this byte branch produces the result.
            if (useBytes) {
                val length = bytes!!.size
                val decoded = CharArray(length)
                for (index in 0 until length) {
                    // decoded[0] comes from the last byte. A byte of -5 with offset 127 reads
                    // table[122], because Kotlin bytes are signed and the offset lifts them to a
                    // usable index.
                    decoded[index] = (table[bytes[length - 1 - index] + offset].code - shift).toChar()
                }
                return String(decoded)
            }
            if (useChars) {
                val length = chars!!.size
                val decoded = CharArray(length)
                for (index in 0 until length) {
                    // Char input subtracts the offset instead of adding it.
                    decoded[index] = (table[chars[length - 1 - index].code - offset].code - shift).toChar()
                }
                return String(decoded)
            }
            val length = codes!!.size
            val decoded = CharArray(length)
            for (index in 0 until length) {
                // Int codes are likewise reversed and lowered by the offset.
                decoded[index] = (table[codes[length - 1 - index] - offset].code - shift).toChar()
            }
            return String(decoded)
        }
    }
}
