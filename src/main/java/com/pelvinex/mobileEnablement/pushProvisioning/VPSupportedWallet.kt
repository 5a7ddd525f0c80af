package com.pelvinex.mobileEnablement.pushProvisioning

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A wallet and its push provisioning support status.
 * @property description The wallet name.
 * @property code The wallet code.
 * @property status The wallet support status.
 * @property reason The reason the given wallet is not supported, if any.
 */
@Parcelize
data class VPSupportedWallet(
    val description: String,
    val code: VPSupportedWalletCode,
    val status: VPProvisionStatus,
    val reason: VPReason? = null
) : Parcelable
