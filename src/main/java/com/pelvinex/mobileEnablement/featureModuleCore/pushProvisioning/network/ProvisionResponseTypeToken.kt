/*
 * Captures SamsungProvisionResponse as a Gson TypeToken, letting Gson deserialize JSON into that
 * response type.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.models.response.SamsungProvisionResponse

class ProvisionResponseTypeToken : TypeToken<SamsungProvisionResponse>()
