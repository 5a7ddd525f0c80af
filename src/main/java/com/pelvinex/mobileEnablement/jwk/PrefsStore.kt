package com.pelvinex.mobileEnablement.jwk

import android.content.Context
import android.content.SharedPreferences
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.crypto.PrefsStoreCipher
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ProvisionInfo
import com.pelvinex.secure.storage.Cipher
import com.pelvinex.secure.storage.SecureStore

/**
 * Android SharedPreferences-backed implementation of [SecureStore].
 *
 * Keys and values both pass through [Cipher] before they are written to
 * SharedPreferences; stored values pass back through it when read.
 */
class PrefsStore(
    context: Context,
    codec: Cipher?,
    fileName: String
) : SecureStore {
    private val codec: Cipher = codec ?: PrefsStoreCipher(context, fileName)

    private val prefs: SharedPreferences =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    override fun put(key: String, value: String) {
        putEncrypted(key, value)
    }

    override fun get(key: String): String? {
        return getDecrypted(key)
    }

    override fun remove(key: String) {
        prefs.edit().remove(codec.encrypt(key)).apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }

    private fun putEncrypted(column: String, element: String) {
        prefs.edit().putString(
            codec.encrypt(column),
            codec.encrypt(element)
        ).apply()
    }

    private fun getDecrypted(column: String): String? {
        val encryptedKey = codec.encrypt(column)
        return if (prefs.contains(encryptedKey)) {
            codec.decrypt(prefs.getString(encryptedKey, "") ?: "")
        } else {
            null
        }
    }

    companion object {
        /**
         * Maps a numeric status code to a [ProvisionInfo] value. Codes
         * without a mapping fall back to [ProvisionInfo.NOT_FOUND].
         */
        @JvmStatic
        fun toStatus(statusCode: Int): ProvisionInfo = when (statusCode) {
            1    -> ProvisionInfo.NOT_FOUND
            2    -> ProvisionInfo.PENDING
            4    -> ProvisionInfo.SUSPENDED
            5    -> ProvisionInfo.ACTIVE
            else -> ProvisionInfo.NOT_FOUND
        }
    }
}
