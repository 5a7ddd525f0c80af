/*
 * Plain holders for what the provisioning server exchanges: the payload answers, the decoded card
 * bytes handed to the wallet, events reported back, and request answers. Only Event and
 * EventMessage are data classes, with value equality and copy.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.data.model

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.BillingAddress
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model.ProvisioningModels.CardNetwork

/** The server's answer to the Google Pay payload request: the opaque payment card (Base64) and address. */
class ProvisionResponse(val token: String?, val billingAddress: BillingAddress)

/** The decoded opaque payment card and the address that go to the wallet. */
class ProvisionData(val opaquePaymentCard: ByteArray, val billingAddress: BillingAddress)

/** A provisioning event reported to the server. */
data class Event(val tokenReferenceId: String? = null, val eventType: String, val message: EventMessage? = null)

/**
 * The free text an Event can carry.
 */
data class EventMessage(val text: String)

/**
 * Google Pay push outcomes. Event.eventType is a String, so it does not hold these values
 * directly.
 */
enum class EventType { SDK_PUSH_GOOGLE_COMPLETE, SDK_PUSH_GOOGLE_FAIL }

/** The answers of the authorization, eligibility and payload validation requests. */
class AuthorizationPayload

class CheckEligibilityResponse

/** The card the validated payload holds. */
class ValidatePayloadResponse(val last4digits: String, val cardBrand: CardNetwork)
