/*
 * Provides the service's key and signing operations on the platform's JCA providers. These are two
 * P-256 key pairs made lazily per instance, ECDH secrets, ECDSA signing and verifying, key pairs
 * rebuilt from encoded bytes, and a 64-byte derivation split into AES and HMAC keys. Every
 * operation runs inside guard, so callers see CryptoException in place of checked security
 * exceptions.
 */
package com.pelvinex.mobileEnablement.crypto2

import android.util.Base64
import com.pelvinex.mobileEnablement.crypto.BytePadder
import com.pelvinex.mobileEnablement.jwk.MacChallenge
import java.io.ByteArrayOutputStream
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SignatureException
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.KeyAgreement
import javax.crypto.spec.SecretKeySpec

/**
 * EC (P-256) key pairs, ECDH agreement, ECDSA signatures, and session keys derived with the
 * concatenation KDF on SHA-256 that DerivationParams describes (length-prefixed parts).
 */
internal class CryptoServiceImpl : CryptoService {

    /**
     * Each pair is generated on first use and then returned unchanged by this instance. lazy's
     * default lock makes concurrent first calls share one pair.
     */
    private val primary by lazy { generateKeyPair() }
    private val secondary by lazy { generateKeyPair() }

    override fun getPrimaryKeyPair(): KeyPair = primary

    override fun getSecondaryKeyPair(): KeyPair = secondary

    override fun deriveSecret(privKey: PrivateKey, pubKey: PublicKey): ByteArray = guard {
        val agreement = KeyAgreement.getInstance("ECDH")
        agreement.init(privKey)
        agreement.doPhase(pubKey, true)
        // For P-256 the ECDH secret is 32 bytes, the shared point's x coordinate.
        agreement.generateSecret()
    }

    override fun signPayload(myKeyPair: KeyPair, deviceId: String, payload: String): String = guard {
        val signature = Signature.getInstance(SIGNATURE)
        signature.initSign(myKeyPair.private)
        signature.update(payload.toByteArray(Charsets.UTF_8))
        // SHA256withECDSA produces a DER-encoded signature, returned as Base64 without line
        // breaks.
        Base64.encodeToString(signature.sign(), Base64.NO_WRAP)
    }

    override fun verifyPayload(challenge: MacChallenge, payload: String, mac: ByteArray, myKeyPair: KeyPair): Boolean = guard {
        val signature = Signature.getInstance(SIGNATURE)
        signature.initVerify(myKeyPair.public)
        signature.update(payload.toByteArray(Charsets.UTF_8))
        try {
            // Malformed signature bytes throw SignatureException; catching it here, inside guard,
            // turns them into false rather than a CryptoException.
            signature.verify(mac)
        } catch (e: SignatureException) {
            false
        }
    }

    /** [pub] is the public key's X.509 encoding, [priv] the private key's PKCS#8 encoding. */
    override fun keyPairFromBytes(pub: ByteArray, priv: ByteArray): KeyPair = guard {
        val factory = KeyFactory.getInstance("EC")
        KeyPair(factory.generatePublic(X509EncodedKeySpec(pub)), factory.generatePrivate(PKCS8EncodedKeySpec(priv)))
    }

    override fun wrapKey(contentKey: ByteArray, deviceId: String): SessionKeys = guard {
        // 2 * 32 = 64 bytes: the first 32 become the AES-256 key and the next 32 the HmacSHA256
        // key, with the device id as the only other-info part.
        val material = concatKdf(contentKey, 2 * KEY_BYTES, deviceId.toByteArray(Charsets.UTF_8))
        SessionKeys(
            SecretKeySpec(material, 0, KEY_BYTES, "AES"),
            SecretKeySpec(material, KEY_BYTES, KEY_BYTES, "HmacSHA256")
        )
    }

    private fun generateKeyPair(): KeyPair = guard {
        val generator = KeyPairGenerator.getInstance("EC")
        generator.initialize(ECGenParameterSpec("secp256r1"))
        generator.generateKeyPair()
    }

    // Concatenation KDF: SHA-256(counter || secret || length-prefixed other info), counter from 1.
    private fun concatKdf(secret: ByteArray, length: Int, vararg otherInfo: ByteArray): ByteArray {
        val info = LengthPrefixedBuffer(DATA_LEN_SIZE, *otherInfo).toByteArray()
        val digest = MessageDigest.getInstance("SHA-256")
        val out = ByteArrayOutputStream()
        var counter = 1
        while (out.size() < length) {
            // For 64 bytes the loop runs twice, with counters 1 and 2, and each round adds one
            // 32-byte digest.
            digest.update(BytePadder.padTo(byteArrayOf(counter++.toByte()), DATA_LEN_SIZE, 0))
            digest.update(secret)
            // digest(info) adds the info, finishes and resets the digest, so each round starts
            // clean.
            out.write(digest.digest(info))
        }
        // copyOf trims the last digest when length is not a multiple of 32; for example, 40 bytes
        // keep 8 bytes of the second block.
        return out.toByteArray().copyOf(length)
    }

    private inline fun <T> guard(block: () -> T): T = try {
        block()
    } catch (e: GeneralSecurityException) {
        throw CryptoException(e.toString(), e)
    }

    private companion object {
        const val SIGNATURE = "SHA256withECDSA"
        const val KEY_BYTES = 32
        const val DATA_LEN_SIZE = 4
    }
}
