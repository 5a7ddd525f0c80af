package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Represents the configuration environment to use.
 */
class VPEnvironment {
    companion object {
        const val PRODUCTION: String = "Production"
        const val SANDBOX: String = "Sandbox"
    }
}
