package com.pelvinex.secure.storage

internal interface Cipher {
    fun encrypt(plaintext: String): String
    fun decrypt(ciphertext: String): String
}
