/*
 * Resumes a suspended coroutine with the stable hardware id once a Play services Task completes. A
 * failed task, or a successful one with a null result, resumes with an empty string instead of an
 * exception, so callers must read empty as no id. The private decoder uses only its arguments and
 * the companion key.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class HardwareIdCallback(
    private val cont: Continuation<String>
) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            cont.resume(task.result ?: "")
        } else {
            cont.resume("")
        }
    }

    /**
     * Adds key and subtracts decodeKey from each of the first shift chars, rotates left by offset
     * when positive, then reverses if flip is set; input needs at least shift chars. With shift 5
     * and offset 2, "abcde" becomes "cdeab".
     */
    private fun decodeString(key: Int, input: String, shift: Int, flip: Boolean, offset: Int): String {
        val encoded = input.toCharArray()
        var decoded = CharArray(shift)

        for (i in 0 until shift) {
            decoded[i] = (encoded[i].code + key).toChar()
            decoded[i] = (decoded[i].code - decodeKey).toChar()
        }

        if (offset > 0) {
            val copy = CharArray(shift)
            System.arraycopy(decoded, 0, copy, 0, shift)

            // rotate version
            val divisor = shift - offset
            System.arraycopy(copy, 0, decoded, divisor, offset)
            System.arraycopy(copy, offset, decoded, 0, divisor)
        }

        if (flip) {
            val reversed = CharArray(shift)
            var i =  0

            while (i < shift) {
                reversed[i] = decoded[shift - i - 1]
                i++
            }
            decoded = reversed
        }

        return String(decoded)
    }

    companion object {
        private var decodeKey: Int = 26
    }
}
