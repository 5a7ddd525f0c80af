/*
 * Converts text to and from a token, with a callback for results.
 */
package com.pelvinex.mobileEnablement.crypto2

import com.pelvinex.mobileEnablement.core.jwk.callback.ResultCallback

interface TextCodec {

    fun setCallback(callback: ResultCallback)

    fun encodeText(txt: String): String

    fun decodeText(token: String): String

}
