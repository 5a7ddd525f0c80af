/*
 * One Gson shared by all callers; value is non-null by type.
 */
package com.pelvinex.mobileEnablement.util.json

import com.google.gson.Gson

object JsonSerializer {
    private val gson = Gson()

    fun toJson(value: Any): String = gson.toJson(value)
}
