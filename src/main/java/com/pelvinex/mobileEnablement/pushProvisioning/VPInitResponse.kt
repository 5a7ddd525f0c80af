package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * The answer to a successful [VisaPushProvisioningInterface.initialize].
 */
class VPInitResponse
