/*
 * Headers live as one flat list that alternates names and values, and the list is copied on each
 * hand-off: newBuilder and build both copy it, so changing a builder never changes a built map.
 * create("A","1","A","2","B","3") gives the multimap {A=[1, 2], B=[3]}, and names compare
 * case-sensitively.
 */
package com.pelvinex.network.http

/**
 * Request and response headers as name/value pairs, in the order they were added; a name may occur
 * more than once.
 */
class HeaderMap private constructor(private val namesAndValues: List<String>) {

    fun newBuilder(): HeaderSetBuilder = HeaderSetBuilder(namesAndValues)

    /**
     * Each header name with all its values.
     */
    fun toMultimap(): Map<String, List<String>> =
        namesAndValues.chunked(2).groupBy({ it[0] }, { it[1] })

    class HeaderSetBuilder(namesAndValues: List<String> = emptyList()) {
        private val namesAndValues = namesAndValues.toMutableList()

        // Appends without replacing, so adding a name twice keeps both values.
        fun add(name: String, value: String): HeaderSetBuilder = apply {
            namesAndValues.add(name)
            namesAndValues.add(value)
        }

        fun build(): HeaderMap = HeaderMap(namesAndValues.toList())
    }

    companion object {
        /**
         * Creates a map from alternating names and values: name, value, name, value, …
         */
        fun create(vararg namesAndValues: String): HeaderMap = HeaderMap(namesAndValues.toList())
    }
}
