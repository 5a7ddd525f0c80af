/*
 * A Gson TypeToken subclass that exposes ProvisionResponse as a full runtime Type, which erased
 * generics cannot give.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.data.model.ProvisionResponse

internal class EncryptResponseTypeToken : TypeToken<ProvisionResponse>()
