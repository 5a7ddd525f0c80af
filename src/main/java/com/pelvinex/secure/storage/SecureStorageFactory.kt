package com.pelvinex.secure.storage

import android.content.Context

import com.pelvinex.mobileEnablement.jwk.PrefsStore

/**
 * Provides the default [SecureStore] implementation.
 */
object SecureStorageFactory {
    /**
     * Create a [SecureStore] backed by the default implementation.
     *
     * @param context Android context.
     * @param fileName name of the file backing the store.
     * @return a ready-to-use [SecureStore] instance.
     */
    fun create(context: Context, fileName: String = "secure"): SecureStore {
        return PrefsStore(
            context,
            null,
            fileName,
            )
    }
}
