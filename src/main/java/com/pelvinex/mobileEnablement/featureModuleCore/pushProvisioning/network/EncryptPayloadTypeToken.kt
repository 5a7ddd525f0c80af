/*
 * A Gson TypeToken subclass whose type property reports EncryptedPayload for response parsing.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.jwk.EncryptedPayload

internal class EncryptPayloadTypeToken : TypeToken<EncryptedPayload>()
