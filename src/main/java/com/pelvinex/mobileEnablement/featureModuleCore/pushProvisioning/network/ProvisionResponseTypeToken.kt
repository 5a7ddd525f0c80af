package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.models.response.ProvisionResponse2

class ProvisionResponseTypeToken : TypeToken<ProvisionResponse2>()
