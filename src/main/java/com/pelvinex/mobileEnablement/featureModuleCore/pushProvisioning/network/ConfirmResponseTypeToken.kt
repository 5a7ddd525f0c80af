/*
 * Captures okhttp3 Response as a Type, and ConfirmProvisioningRequest passes this type to
 * request2.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.network

import com.google.gson.reflect.TypeToken
import okhttp3.Response

internal class ConfirmResponseTypeToken : TypeToken<Response>()
