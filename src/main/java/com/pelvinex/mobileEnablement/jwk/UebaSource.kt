/*
 * Serializable but empty; every instance is alike and holds nothing.
 */
package com.pelvinex.mobileEnablement.jwk

import java.io.Serializable

class UebaSource : Serializable
