package com.pelvinex.mobileEnablement.id

import com.obfuscation.runtime.ByteArrayCodec
import java.util.UUID

/**
 * Builds random identifiers from a UUID and a caller-supplied suffix.
 */
object UniqueIdGenerator {
    private const val keyOne = '\u4128'
    private const val keyTwo = '\u1452'
    private const val keyThree = '\u38eb'
    private const val keyFour = '\u3e82'

    /**
     * Generates a random id
     * @param installationId appended to the end of the id
     * @return an upper-case random UUID with every occurrence of a decoded marker removed, followed by [installationId]
     */
    @JvmStatic
    fun generateId(installationId: String): String {
        return UUID.randomUUID()
            .toString()
            .uppercase()
            .replace(
                oldValue = decodeString("").intern(),
                newValue = ""
            ).plus("").plus(installationId)
    }

    // Decodes an obfuscated string two chars at a time; the first decoded char holds the length
    private fun decodeString(input: String): String {
        val inputArray = input.toCharArray()
        val outputArray = CharArray(inputArray.size)
        val pair = CharArray(2)
        var i = 0
        while (i < inputArray.size) {
            pair[0] = inputArray[i]
            pair[1] = inputArray[i + 1]

            ByteArrayCodec.decodePair(pair, keyFour, keyTwo, keyOne, keyThree)
            outputArray[i] = pair[0]
            outputArray[i + 1] = pair[1]
            i += 2
        }

        return String(chars = outputArray, offset = 1, length = outputArray[0].code)
    }
}
