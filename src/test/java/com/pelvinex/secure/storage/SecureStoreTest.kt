/*
 * Checks three things about a store from SecureStorageFactory. Its values go to the
 * SharedPreferences file of the same name, with neither the key nor the value readable there. A
 * second instance reads what the first wrote. Remove leaves the file empty.
 */
package com.pelvinex.secure.storage

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecureStoreTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun valuesAreEncryptedAtRestAndReadBackAcrossInstances() {
        SecureStorageFactory.create(context, "vault").put("card_pan", "4111111111111111")
        val store = SecureStorageFactory.create(context, "vault")
        assertEquals("4111111111111111", store.get("card_pan"))
        val file = context.getSharedPreferences("vault", Context.MODE_PRIVATE).all
        // One put leaves exactly one entry, so the store adds nothing else to this file.
        assertEquals(1, file.size)
        file.forEach { (key, value) ->
            assertFalse(key.contains("card_pan") || value.toString().contains("4111111111111111"))
        }
        store.remove("card_pan")
        assertNull(store.get("card_pan"))
        assertEquals(0, context.getSharedPreferences("vault", Context.MODE_PRIVATE).all.size)
    }
}
