package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.models.response

/** The server's answer to the Samsung Pay payload request. */
class SamsungProvisionResponse
