package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow

import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus

/** The card's status in the active wallet, and why the wallet can't be used, if it can't. */
data class ProvisionState(val walletId: String?, val status: VPProvisionStatus, val reason: String? = null)
