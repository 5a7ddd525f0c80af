package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.data.model.CheckEligibilityResponse

/**
 * This class is needed as a way to tell Gson what Java type we are working with for the Response.
 */
internal class CheckEligibilityTypeToken: TypeToken<CheckEligibilityResponse>()
