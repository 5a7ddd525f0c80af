/*
 * Each setter returns a ResultCallback, so the four values can be set in one chained call; only
 * the authenticity key is a key object.
 */
package com.pelvinex.mobileEnablement.core.jwk.callback

import javax.crypto.SecretKey

/** Receives a session's tokens from a TextCodec, one setter after another. */
interface ResultCallback {

    fun setAccessToken(accessToken: String): ResultCallback

    fun setSubjectId(subjectId: String): ResultCallback

    fun setAuthenticityKey(authenticityKey: SecretKey): ResultCallback

    fun setAppInstanceId(appInstanceId: String): ResultCallback
}
