/*
 * Turns an observed provisioning result into the activity's outcome: Finished ends it with
 * RESULT_OK, Completed ends it with result code -2 and the result's data as an intent extra, and
 * any other result is ignored.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.dialogs

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.switchmap.ProvisioningResult

/**
 *
 * Handles provisioning Result.
 *
 * @property activity Provisioning Activity.
 */

internal class ResultObserver<T>(private val activity: ProvisioningActivity) : Observer<T> {

    override fun onChanged(result: T) {
        // The cast throws if the value is not a ProvisioningResult, so register this observer only
        // on sources of such results.
        onProvisioningResult(result as ProvisioningResult)
    }

    fun onProvisioningResult(result: ProvisioningResult) {

        when (result) {
            is ProvisioningResult.Finished -> {
                // setResult must precede finish for the caller to receive the code.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }

            is ProvisioningResult.Completed -> {
                val resultIntent = Intent()
                resultIntent.putExtra(decode("").intern(), result.data)
                activity.setResult(-2, resultIntent)
                activity.finish()
            }
            else -> {
            }
        }
    }

    companion object {
        private const val XOR_KEY = 3752683362486817255L

        // The first char seeds a per-position mask that is xored with the key.
        private fun decode(s: String): String {
            val chars = s.toCharArray()
            val seed = chars[0]
            // Position 0 holds only the seed, so the output is one char shorter.
            val out = CharArray(chars.size - 1)
            var i = 1
            while (i < chars.size) {
                // Converting back through toInt().toChar() keeps only the low 16 bits, so only
                // those bits of the key affect each char.
                out[i - 1] = ((chars[i].code xor (i * seed.code)).toLong() xor XOR_KEY).toInt().toChar()
                i++
            }
            return String(out)
        }
    }
}
