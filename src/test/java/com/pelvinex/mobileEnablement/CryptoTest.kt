/*
 * Checks CryptoService's key agreement, payload signing and key wrapping end to end together with
 * TokenCipher, using the single instance from getInstance. The first test derives one secret from
 * two key pairs and carries it through wrapKey into a token round trip. The second shows that
 * wrapKey is deterministic per device id, and the third shows that malformed or mismatched key
 * material is raised as CryptoException.
 */
package com.pelvinex.mobileEnablement

import android.util.Base64
import com.pelvinex.mobileEnablement.core.crypto.cipher.TokenCipher
import com.pelvinex.mobileEnablement.crypto2.CryptoException
import com.pelvinex.mobileEnablement.crypto2.CryptoService
import com.pelvinex.mobileEnablement.jwk.MacChallenge
import java.security.KeyPairGenerator
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CryptoTest {
    private val crypto = CryptoService.getInstance()

    @Test
    fun keyPairsAgreeSignAndWrapSessionKeys() {
        val mine = crypto.getPrimaryKeyPair()
        val theirs = crypto.getSecondaryKeyPair()
        val secret = crypto.deriveSecret(mine.private, theirs.public)
        // Agreement is symmetric: each side's private key with the other side's public key yields
        // the same bytes.
        assertArrayEquals(secret, crypto.deriveSecret(theirs.private, mine.public))

        // a pair rebuilt from its encodings agrees the same secret
        val rebuilt = crypto.keyPairFromBytes(theirs.public.encoded, theirs.private.encoded)
        assertArrayEquals(secret, crypto.deriveSecret(rebuilt.private, mine.public))

        // signPayload returns Base64 without line breaks, so it is decoded with NO_WRAP before
        // verifying.
        val signature = Base64.decode(crypto.signPayload(mine, "device-1", "{\"amount\":10}"), Base64.NO_WRAP)
        val challenge = MacChallenge("n1", "n2", "tag")
        assertTrue(crypto.verifyPayload(challenge, "{\"amount\":10}", signature, mine))
        // Changing the payload, or verifying against the other key pair, must both make
        // verification fail.
        assertFalse(crypto.verifyPayload(challenge, "{\"amount\":11}", signature, mine))
        assertFalse(crypto.verifyPayload(challenge, "{\"amount\":10}", signature, theirs))

        val keys = crypto.wrapKey(secret, "device-1")
        val token = TokenCipher.encrypt("access-token", keys.primaryKey)
        assertNotEquals("access-token", token)
        assertEquals("access-token", TokenCipher.decrypt(token, keys.primaryKey))
    }

    @Test
    fun wrapKeyDerivesTheSameKeysFromTheSameInputsOnly() {
        // A fixed 32-byte secret holding 0 to 31 keeps the inputs identical between calls.
        val secret = ByteArray(32) { it.toByte() }
        val keys = crypto.wrapKey(secret, "device-1")
        assertArrayEquals(keys.primaryKey.encoded, crypto.wrapKey(secret, "device-1").primaryKey.encoded)
        // The bytes are compared as lists because arrays compare by identity, which would make
        // assertNotEquals pass trivially.
        assertNotEquals(keys.primaryKey.encoded.toList(), keys.authenticityKey.encoded.toList())
        assertNotEquals(keys.primaryKey.encoded.toList(), crypto.wrapKey(secret, "device-2").primaryKey.encoded.toList())

        val token = TokenCipher.encrypt("access-token", keys.primaryKey)
        val other = crypto.wrapKey(secret, "device-2").primaryKey
        // A token encrypted under device-1's key cannot be decrypted with device-2's key.
        assertThrows(Exception::class.java) { TokenCipher.decrypt(token, other) }
    }

    @Test
    fun badKeyMaterialSurfacesAsCryptoException() {
        assertThrows(CryptoException::class.java) { crypto.keyPairFromBytes(byteArrayOf(1, 2), byteArrayOf(3)) }
        val rsa = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        // An RSA public key belongs to a different algorithm, so agreeing a secret with it must
        // fail as CryptoException.
        assertThrows(CryptoException::class.java) { crypto.deriveSecret(crypto.getPrimaryKeyPair().private, rsa.public) }
    }
}
