/*
 * Creates the wallet service over a secure store built from the given context. The companion is
 * named ProviderFactory and has no @JvmStatic, so Kotlin calls WalletServiceFactory.createProvider
 * while Java calls WalletServiceFactory.ProviderFactory.createProvider.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.walletsdk

import android.content.Context
import com.pelvinex.secure.storage.SecureStorageFactory

/**
 * Factory for WalletService.
 */
class WalletServiceFactory {

    companion object ProviderFactory {

        /**
         * Creates a WalletService instance.
         *
         * @param context The application context.
         * @return The created WalletService instance.
         */
        fun createProvider(context: Context): WalletService {
            // Each call builds a new WalletServiceImpl; callers needing one shared service must
            // keep the returned instance.
            return WalletServiceImpl(SecureStorageFactory.create(context))
        }

    }

}
