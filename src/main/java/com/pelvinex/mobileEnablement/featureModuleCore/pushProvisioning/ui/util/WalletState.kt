package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.util

import android.view.View

/**
 * How a wallet's entry shows: its visibility, text and text colour resources, the visibility of
 * its action and whether it can be chosen.
 */
data class WalletState(
    val visibility: Int,
    val textRes: Int = 0,
    val textColorRes: Int = 0,
    val actionVisibility: Int = View.GONE,
    val isEnabled: Boolean = false
)
