package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.model

import java.io.Serializable

/** A card in a [CardDetails] list. */
class CardEntry : Serializable
