/*
 * Supplies a primary and a secondary key pair; the named companion is empty.
 */
package com.pelvinex.mobileEnablement.crypto2

import java.security.KeyPair

interface KeyPairProvider {

    companion object KeyPairHolder

    fun getPrimaryKeyPair(): KeyPair

    fun getSecondaryKeyPair(): KeyPair
}
