/*
 * Wraps MutableLiveData so that each value set reaches observers at most once. setValue raises a
 * pending flag before passing the value on. The wrapper that observe registers forwards a change
 * only if it can atomically clear that flag. Because one flag serves every wrapper on an instance,
 * the first active observer to receive a value consumes it, and later observers of the same value
 * get nothing. The companion holds XOR masks that initStatics sets before decode runs, plus two
 * counters, flowState and flowSeed, that each method steps modulo 128.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.strings

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.view.ViewConfiguration
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.cipher.stream.ArrayCipher
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A [MutableLiveData] that hands each value that was set to an observer only once.
 */
class SingleEventLiveData<T> : MutableLiveData<T>() {
    /**
     * Companion state is shared by every SingleEventLiveData instance, not kept per instance.
     */
    private companion object {

        /**
         * Every assignment to flowState or flowSeed here takes a sum modulo 128, so both stay in
         * 0..127, and the parity of each new sum picks the branch that decode and clear take.
         */
        private var flowState = 0

        private var xorInt = 0

        private var xorChar = '\u0000'

        private var xorLong = 0L

        private var flowSeed = 1

        init {
            initStatics()
            decode(
                "",
                "",
                (Color.blue(0) + 20641).toChar(),
                "",
                (ViewConfiguration.getPressedStateDuration() shr 16) + 123480104
            )
                .intern()
            val step = flowState + 125
            flowSeed = step % 128
        }

        // XORs the data with a key that the cipher advances once per character.
        private fun decode(key: String?, data: String?, keyMask: Char, seed: String?, seedShift: Int): String {
            val entry = flowState + 21
            var step = entry % 128
            flowSeed = step
            var seedChars: CharArray? = null
            if (seed != null) {
                step += 101
                flowState = step % 128
                seedChars = seed.toCharArray()
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
            }
            var dataChars: CharArray? = null
            if (data != null) {
                val next = flowSeed + 5
                flowState = next % 128
                dataChars = data.toCharArray()
                if (next % 2 != 0) {
                    throw NullPointerException()
                }
            }
            // key, seed and data must all be non-null here. The key needs at least four chars,
            // since the loop reads indexes up to 3, and the seed needs at least three, since index
            // 2 is written.
            val keyChars = key!!.toCharArray()
            val stateChars = seedChars!!.clone()
            // Only the first key char is masked with keyMask, and only the third seed char is
            // offset by seedShift. Both arrays then go to ArrayCipher.advance on every index.
            keyChars[0] = (keyMask.code xor keyChars[0].code).toChar()
            stateChars[2] = (stateChars[2].code + seedShift.toChar().code).toChar()
            val length = dataChars!!.size
            val out = CharArray(length)
            for (index in 0 until length) {
                ArrayCipher.advance(keyChars, stateChars, index)
                // The key char used at each step is (index+3)%4, so index 0 uses keyChars[3],
                // index 1 uses keyChars[0] and index 4 uses keyChars[3] again. The three masks are
                // XORed in as longs, and the result is cut back to a 16-bit char through
                // toInt().toChar().
                out[index] = ((dataChars[index].code xor keyChars[(index + 3) % 4].code).toLong()
                        xor xorLong xor xorInt.toLong() xor xorChar.code.toLong()).toInt().toChar()
            }
            return String(out)
        }

        private fun initStatics() {
            xorLong = 0L
            xorInt = 0
            xorChar = '\uae6f'
        }
    }

    /**
     * compareAndSet on this flag lets exactly one wrapper consume each set value.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val step = flowState + 61
        flowSeed = step % 128
        val ownerKey = (19659 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        decode(
            "",
            "",
            ownerKey,
            "",
            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 30970629
        )
            .intern()
        decode(
            "",
            "",
            TextUtils.indexOf("", "", 0, 0).toChar(),
            "",
            (Process.getThreadPriority(0) + 20) shr 6
        )
            .intern()
        if (hasActiveObservers()) {
            // These decode results are interned and then discarded; observe does not otherwise use
            // them.
            decode(
                "",
                "",
                (PhoneNumberUtils.toaFromString("") + 20512).toChar(),
                "",
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 123480104
            )
                .intern()
            val threadTime = SystemClock.currentThreadTimeMillis()
            decode(
                "",
                "",
                (13175 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                "",
                -336802765 - (ViewConfiguration.getTouchSlop() shr 8)
            )
                .intern()
            val next = flowState + 123
            flowSeed = next % 128
        }
        super.observe(owner, Observer<T> { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun setValue(t: T?) {
        val step = flowSeed + 29
        flowState = step % 128
        // The flag must be raised before super.setValue, because LiveData dispatches to active
        // observers inside that call, and each wrapper checks the flag then.
        pending.set(true)
        super.setValue(t)
        val next = flowSeed + 17
        flowState = next % 128
    }

    fun clear() {
        val step = flowState + 5
        flowSeed = step % 128
        val odd = step % 2 != 0
        // Assigning value goes through the overridden setValue, so null is marked pending and
        // delivered once like any other value.
        value = null
        if (!odd) {
            throw NullPointerException()
        }
        val next = flowState + 83
        flowSeed = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }
}
