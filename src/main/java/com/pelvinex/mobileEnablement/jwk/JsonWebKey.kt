/*
 * An empty Serializable class: no fields, constructor arguments or methods.
 */
package com.pelvinex.mobileEnablement.jwk

import java.io.Serializable

class JsonWebKey : Serializable
