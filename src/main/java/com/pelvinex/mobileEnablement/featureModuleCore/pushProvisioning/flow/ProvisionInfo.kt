/*
 * The four states a card token can have in the wallet, from absent to active.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow

/**
 * State of a card token in the wallet, as [com.pelvinex.mobileEnablement.jwk.PrefsStore.toStatus] maps it.
 */
enum class ProvisionInfo {
    NOT_FOUND,
    PENDING,
    SUSPENDED,
    ACTIVE
}
