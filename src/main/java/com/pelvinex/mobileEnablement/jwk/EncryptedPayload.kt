/*
 * Carries one encrypted data string as an immutable value with data-class equality.
 */
package com.pelvinex.mobileEnablement.jwk

data class EncryptedPayload(val encryptedData: String)
