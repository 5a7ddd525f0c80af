package com.pelvinex.mobileEnablement.crypto2

import javax.crypto.SecretKey

/** The keys [CryptoService.wrapKey] derives for a session: one to encrypt with, one to authenticate with. */
class SessionKeys(val primaryKey: SecretKey, val authenticityKey: SecretKey)
