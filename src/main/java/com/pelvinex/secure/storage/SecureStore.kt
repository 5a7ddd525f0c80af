/*
 * String key-value store with nullable lookup, per-key removal and full clearing.
 */
package com.pelvinex.secure.storage

interface SecureStore {
    fun put(key: String, value: String)
    fun get(key: String): String?
    fun remove(key: String)
    fun clear()
}
