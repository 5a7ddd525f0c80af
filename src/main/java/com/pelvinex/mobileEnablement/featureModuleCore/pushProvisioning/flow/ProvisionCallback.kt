/*
 * Resumes a suspended coroutine with a ProvisionState once the active wallet's status arrives,
 * choosing between not-available, ready-to-provision and a status resolved from token info. A
 * rejected status ends the flow at once. Otherwise the wallet id goes into walletRef, which the
 * nested listeners share, and drives a token-reference lookup. When a reference comes back, the
 * token provisioner's info listener resumes the continuation, and a data-changed listener reports
 * completion to the wallet service.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.CardData
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * Overrides the ActiveWalletStatus form directly, so the interface's default mapping to
 * ProvisionUseCaseResponse never runs for this class.
 */
class ProvisionCallback(
    private val continuation: Continuation<ProvisionState>,
    private val walletRef: Ref.ObjectRef<String?>,
    private val manager: ProvisionManager,
    private val cardData: CardData
) : ProvisionResponseCallback {

    /**
     * Handles the wallet status response.
     *
     * @param response ActiveWalletStatus indicating active or rejected provisioning
     */
    override fun onResponse(response: ActiveWalletStatus) {
        if (response is ActiveWalletStatus.RejectedStatus) {
            continuation.resume(
                ProvisionState(
                    walletId = null,
                    status = VPProvisionStatus.NOT_AVAILABLE,
                    reason = response.reason
                )
            )
            // Each path resumes the continuation once and then returns, since a second resume on
            // the same Continuation throws IllegalStateException.
            return
        }

        // A status that is neither rejected nor active leaves the wallet id null.
        walletRef.element = (response as? ActiveWalletStatus.ActiveStatus)?.walletId

        // Request token reference from wallet provisioner
        val tokenRef = if (walletRef.element.isNullOrBlank()) {
            // A null or blank id, such as " ", skips the lookup and ends below as
            // READY_TO_PROVISION carrying that same id.
            null
        } else {
            ProvisionManager.getWalletService(manager).requestTokenReference(
                walletCode = VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION,
                last4Digits = cardData.last4digits,
                walletId = walletRef.element
            )
        }

        if (tokenRef.isNullOrEmpty()) {
            continuation.resume(
                ProvisionState(
                    walletId = walletRef.element,
                    status = VPProvisionStatus.READY_TO_PROVISION
                )
            )
            return
        }

        // Request token status from provisioner
        ProvisionManager.getTokenProvisioner(manager).requestTokenStatus(
            tokenRef,
            cardData.cardBrand,
            object : ProvisionInfoListener {
                override fun onProvisionInfo(info: ProvisionInfo) {
                    val status = ProvisionManager.resolveStatus(
                        manager,
                        info,
                        cardData.last4digits,
                        walletRef.element
                    )
                    // Runs only after requestTokenStatus answers, so the coroutine stays suspended
                    // until the provisioner calls back.
                    continuation.resume(
                        ProvisionState(walletId = walletRef.element, status = status)
                    )
                }
            }
        )

        // Listen for completion
        ProvisionManager.getTokenProvisioner(manager).setDataChangedListener(object : CompletionListener {
            // Reads walletRef.element when the data change fires, not when the listener is
            // registered.
            override fun onComplete() {
                ProvisionManager.getWalletService(manager).reportCompletion(
                    VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION,
                    cardData.last4digits,
                    walletRef.element
                )
            }
        })
    }
}
