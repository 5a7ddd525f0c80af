package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.data.model.ValidatePayloadResponse

/**
 * This class is needed as a way to tell Gson what Java type we are working with for the
 * Response.
 */
internal class ValidatePayloadTypeToken : TypeToken<ValidatePayloadResponse>()
