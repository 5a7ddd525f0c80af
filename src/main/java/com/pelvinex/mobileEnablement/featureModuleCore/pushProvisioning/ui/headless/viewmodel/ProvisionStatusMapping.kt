/*
 * Maps each VPProvisionStatus ordinal to a small case number for branching, with one array per
 * kind of branch, each sized to the enum.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.viewmodel

import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus

/**
 * Case indexes used when branching on [VPProvisionStatus].
 */
internal object ProvisionStatusMapping
{
    @JvmField
    val provisionStatusCases: IntArray = IntArray(VPProvisionStatus.values().size)

    @JvmField
    val walletActionCases: IntArray

    init
    {
        // For example, READY_TO_PROVISION's slot holds 3. Statuses that are never set stay 0.
        provisionStatusCases[VPProvisionStatus.WALLET_SETUP_NOT_COMPLETED.ordinal] = 1
        provisionStatusCases[VPProvisionStatus.WALLET_APP_UPDATE_AVAILABLE.ordinal] = 2
        provisionStatusCases[VPProvisionStatus.READY_TO_PROVISION.ordinal] = 3
        provisionStatusCases[VPProvisionStatus.ALREADY_PROVISIONED.ordinal] = 4
        // Only the update and setup statuses get cases here, numbered in the opposite order from
        // the first array.
        walletActionCases = IntArray(VPProvisionStatus.values().size)
        walletActionCases[VPProvisionStatus.WALLET_APP_UPDATE_AVAILABLE.ordinal] = 1
        walletActionCases[VPProvisionStatus.WALLET_SETUP_NOT_COMPLETED.ordinal] = 2
    }
}
