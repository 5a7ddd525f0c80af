/*
 * Builds provisioning request objects from a shared configuration that init stores once. init must
 * run before createRequest: both stored properties are lateinit, and reading them earlier throws
 * UninitializedPropertyAccessException. On every call, createRequest maps the given
 * ProvisioningType to a new request instance and passes it the same stored config and HTTP
 * configuration. It returns the instance as ProvisioningRegistration, so callers that need a
 * specific subtype must cast.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network

import com.pelvinex.mobileEnablement.id.ProvisioningRegistration
import com.pelvinex.mobileEnablement.id.RegistrationConfig
import com.pelvinex.network.http.HttpConfiguration

internal object RequestFactory {
    private lateinit var service: HttpConfiguration
    private lateinit var config: RegistrationConfig
    private var xorKey1: Long = 3145941944066232871
    init {
        initKeys()
    }
    /**
     * Stores the configuration and the HTTP configuration used by [createRequest].
     *
     * @param config The registration configuration
     * @param service The HTTP configuration
     */
    fun init(config: RegistrationConfig, service: HttpConfiguration) {
        // A later call replaces both values, but requests created earlier keep the objects they
        // were given.
        this.config = config
        this.service = service
    }

    fun createRequest(type: ProvisioningType): ProvisioningRegistration {
        // This when is used as an expression and has no else branch, so every new ProvisioningType
        // constant needs a case here or the code stops compiling.
        return when (type) {
            ProvisioningType.ANDROID_CONFIRM_PROVISIONING -> ConfirmProvisioningRequest(
                config,
                service
            )
            ProvisioningType.AUTHORIZATION -> AuthorizationRequest(config, service)
            ProvisioningType.CHECK_ELIGIBILITY -> CheckEligibilityRequest(
                config,
                service
            )
            ProvisioningType.GOOGLE_ENCRYPT_PAYLOAD -> GooglePayloadEncryptor(
                config,
                service
            )
            ProvisioningType.SAMSUNG_ENCRYPT_PAYLOAD -> SamsungPayloadEncryptor(
                config,
                service
            )
            ProvisioningType.VALIDATE_PAYLOAD -> ValidatePayloadRequest(
                config,
                service
            )
        }
    }
    /**
     * To Decode the encoded string.
     *
     * @param encodedString
     * the encoded string
     * @return The string object
     */
    private fun decodeString(encodedString: String): String {
        val charArray : CharArray = encodedString.toString().toCharArray()
        val key = charArray[0]
        val decodedCharacters = CharArray(charArray.size - 1)
        for (i in 1 until charArray.size) {
            decodedCharacters[i - 1] = (charArray[i].code.toLong() xor (i * key.code).toLong() xor xorKey1).toInt().toChar()
        }
        return (String(decodedCharacters))
    }
    /**
     * Initialize the key which is used to decode strings
     */
    private fun initKeys() {
        xorKey1 = 3145941944066232871
    }
}
