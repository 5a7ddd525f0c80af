/*
 * Encrypts and decrypts PrefsStore strings with AES-GCM using one 64-byte secret that is read
 * from, or first written to, a separate private preferences file. The constructor sets up both
 * keys from that secret. After that, encrypt and decrypt need nothing but their text argument.
 * Decrypt takes the IV back from the front of the Base64 text.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.crypto

import android.content.Context
import android.util.Base64
import com.pelvinex.secure.storage.Cipher
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The default [Cipher] of a PrefsStore: AES-256-GCM with a key of its own for each store file.
 *
 * Encryption is deterministic, because the store looks entries up by their encrypted key: the
 * 12-byte IV is an HMAC-SHA256 of the plaintext, so the same text always gives the same output
 * and different texts get different IVs. Output is Base64 of IV followed by ciphertext and tag.
 *
 * The AES and HMAC keys are made once from SecureRandom and kept Base64-encoded in the private
 * preferences file "<fileName>.key", so values written by one instance decrypt in the next. This
 * is the plainest way that works with the JDK alone; it keeps the key beside the data, not in a
 * hardware keystore.
 */
class PrefsStoreCipher(context: Context, fileName: String) : Cipher {
    private val aesKey: SecretKeySpec
    private val macKey: SecretKeySpec

    init {
        val prefs = context.getSharedPreferences("$fileName.key", Context.MODE_PRIVATE)
        val stored = prefs.getString(KEY_NAME, null)
        // A stored secret is reused as is. Only when none exists are 64 fresh bytes drawn and
        // saved, and apply writes them asynchronously.
        val keyBytes = if (stored != null) {
            Base64.decode(stored, Base64.NO_WRAP)
        } else {
            ByteArray(64).also {
                SecureRandom().nextBytes(it)
                prefs.edit().putString(KEY_NAME, Base64.encodeToString(it, Base64.NO_WRAP)).apply()
            }
        }
        // The 64 bytes are split in half: bytes 0 to 31 become the AES-256 key and bytes 32 to 63
        // the HMAC key. A stored value shorter than 64 bytes fails here.
        aesKey = SecretKeySpec(keyBytes, 0, 32, "AES")
        macKey = SecretKeySpec(keyBytes, 32, 32, "HmacSHA256")
    }

    override fun encrypt(plaintext: String): String {
        val data = plaintext.toByteArray(Charsets.UTF_8)
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(macKey)
        // The 32-byte HMAC is cut down to its first 12 bytes, the GCM nonce size.
        val iv = mac.doFinal(data).copyOf(IV_SIZE)
        val aes = javax.crypto.Cipher.getInstance(TRANSFORMATION)
        aes.init(javax.crypto.Cipher.ENCRYPT_MODE, aesKey, GCMParameterSpec(TAG_BITS, iv))
        // For a 5-byte text the output is 12 IV bytes, then 5 cipher bytes, then 16 tag bytes: 33
        // bytes before Base64.
        return Base64.encodeToString(iv + aes.doFinal(data), Base64.NO_WRAP)
    }

    override fun decrypt(ciphertext: String): String {
        val data = Base64.decode(ciphertext, Base64.NO_WRAP)
        val aes = javax.crypto.Cipher.getInstance(TRANSFORMATION)
        // The IV is taken from the first 12 decoded bytes. doFinal checks the 128-bit tag and
        // throws AEADBadTagException when the text or the key doesn't match.
        aes.init(javax.crypto.Cipher.DECRYPT_MODE, aesKey, GCMParameterSpec(TAG_BITS, data, 0, IV_SIZE))
        return String(aes.doFinal(data, IV_SIZE, data.size - IV_SIZE), Charsets.UTF_8)
    }

    private companion object {
        const val KEY_NAME = "key"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
