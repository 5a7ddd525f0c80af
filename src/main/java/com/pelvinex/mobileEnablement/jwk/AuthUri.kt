/*
 * Collects a scheme and auth parameters through a mutable builder, then renders them as JSON from
 * toString, with the parameters under the key "params".
 */
package com.pelvinex.mobileEnablement.jwk

import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.util.json.JsonSerializer

class AuthUri(builder: Builder) {
  private val scheme: String?

  @SerializedName("params")
  private val authParams: AuthParams?

  init {
    // Copied once, so reassigning builder fields later leaves built objects unchanged.
    scheme = builder.scheme
    authParams = builder.authParams
  }

  class Builder {
    var scheme: String? = null
    var authParams: AuthParams? = null
    fun setParams(authParams: AuthParams): Builder {
      this.authParams = authParams
      return this
    }

    fun build(): AuthUri {
      return AuthUri(this)
    }
  }

  // Serialized form of this object.
  @Throws(Exception::class)
  override fun toString(): String {
    return JsonSerializer.toJson(this)
  }

}
