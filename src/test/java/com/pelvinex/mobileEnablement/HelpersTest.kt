/*
 * Pins the byte and text helpers to exact outputs, then checks that a group of calls throw a
 * RuntimeException.
 */
package com.pelvinex.mobileEnablement

import com.pelvinex.mobileEnablement.crypto.BytePadder
import com.pelvinex.mobileEnablement.crypto.DigestHelper
import com.pelvinex.mobileEnablement.crypto2.LengthPrefixedBuffer
import com.pelvinex.mobileEnablement.device.DeviceCredentials
import com.pelvinex.mobileEnablement.id.UniqueIdGenerator
import com.pelvinex.mobileEnablement.jwk.AuthParams
import com.pelvinex.mobileEnablement.jwk.AuthUri
import com.pelvinex.mobileEnablement.jwk.MacChallenge
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Test
    fun helpersGiveTheBytesAndTextTheirNamesPromise() {
        // padTo left-pads with the fill byte up to the given length: two bytes padded to five get
        // three zeros in front.
        assertArrayEquals(byteArrayOf(0, 0, 0, 7, 9), BytePadder.padTo(byteArrayOf(7, 9), 5, 0))
        val long = byteArrayOf(1, 2, 3)
        // An input already longer than the target comes back as the same array, neither trimmed
        // nor copied.
        assertSame(long, BytePadder.padTo(long, 2, 0))

        // Each part is written after its length as a 4-byte big-endian number: 0,0,0,2 then 1,2,
        // followed by 0,0,0,1 then 3.
        assertArrayEquals(byteArrayOf(0, 0, 0, 2, 1, 2, 0, 0, 0, 1, 3),
            LengthPrefixedBuffer(4, byteArrayOf(1, 2), byteArrayOf(3)).toByteArray())

        // Each byte becomes two lower-case hex digits with a leading zero, and -1 reads as ff
        // rather than carrying a sign.
        assertEquals("000fa0ff", DigestHelper.toHex(byteArrayOf(0, 0x0f, 0xa0.toByte(), -1)))

        val uri = AuthUri.Builder().setParams(AuthParams()).apply { scheme = "jwk" }.build()
        assertEquals("{\"scheme\":\"jwk\",\"params\":{}}", uri.toString())
    }

    @Test
    fun hiddenLiteralsStopTheirCallers() {
        // Each of these calls is expected to throw a RuntimeException instead of returning a
        // value.
        assertThrows(RuntimeException::class.java) { UniqueIdGenerator.generateId("install-1") }
        assertThrows(RuntimeException::class.java) { DigestHelper.hashString("text") }
        assertThrows(RuntimeException::class.java) { DeviceCredentials("id", "key").toString() }
        assertThrows(RuntimeException::class.java) { MacChallenge("n", "s", "t").toString() }
    }
}
