/*
 * Declares crypto operations that may throw CryptoException and extends KeyPairProvider, so an
 * implementation also supplies primary and secondary key pairs; callers reach it through one
 * shared instance.
 */
package com.pelvinex.mobileEnablement.crypto2

import com.pelvinex.mobileEnablement.jwk.MacChallenge
import java.security.KeyPair
import java.security.PrivateKey
import java.security.PublicKey

interface CryptoService : KeyPairProvider {

    companion object CryptoHolder {
        /**
         * Built once when the companion is initialised, so every getInstance call returns this
         * same object.
         */
        private val IMPL: CryptoService = CryptoServiceImpl()

        fun getInstance(): CryptoService {
            return IMPL
        }
    }

    @Throws(CryptoException::class)
    fun deriveSecret(privKey: PrivateKey, pubKey: PublicKey): ByteArray

    @Throws(CryptoException::class)
    fun signPayload(myKeyPair: KeyPair, deviceId: String, payload: String): String

    @Throws(CryptoException::class)
    fun verifyPayload(challenge: MacChallenge, payload: String, mac: ByteArray, myKeyPair: KeyPair): Boolean

    @Throws(CryptoException::class)
    fun keyPairFromBytes(pub: ByteArray, priv: ByteArray): KeyPair

    @Throws(CryptoException::class)
    fun wrapKey(contentKey: ByteArray, deviceId: String): SessionKeys

}
