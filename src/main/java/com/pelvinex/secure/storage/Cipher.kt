/*
 * Contract for turning plaintext strings into ciphertext strings and back.
 */
package com.pelvinex.secure.storage

interface Cipher {
    fun encrypt(plaintext: String): String
    fun decrypt(ciphertext: String): String
}
