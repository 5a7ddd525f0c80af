/*
 * Result wrapper for wallet calls, carrying a status, a data string, a list of Samsung Pay Card
 * objects, a wallet Bundle, a single Card and an Exception. All six fields take part in equals and
 * hashCode and are printed by toString between labels decoded through ByteArrayCodec with this
 * class's own four keys. The exception has no getter, so outside this class it shows only through
 * those three methods.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.constants

import android.os.Bundle
import com.strings.codec.ByteArrayCodec
import com.samsung.android.sdk.samsungpay.v2.card.Card

/**
 * Status defaults to -1 and the card list to a new empty mutable list, while the other fields
 * default to null.
 */
class WalletDataResult(private val status: Int? = -1, private val data: String? = null, private val listOfCards: MutableList<Card>? = mutableListOf(), private val walletData: Bundle? = null, private val card: Card? = null, private val exception: Exception? = null) {
    fun getStatus() = status
    fun getData() = data
    /**
     * Returns the stored list itself, so a caller that adds or removes cards changes this result's
     * equality and hash.
     */
    fun getListOfCards() = listOfCards
    fun getWalletData() = walletData
    fun getCard() = card

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WalletDataResult) return false

        return status == other.status && data == other.data && listOfCards == other.listOfCards && walletData == other.walletData && card == other.card && exception == other.exception
    }

    override fun hashCode(): Int {
        // Each null field adds 0 before the next multiply by 31. A status of -1 with every other
        // field null gives -1 times 31 five times, which is -28629151.
        var result = status.hashCode()
        result = 31 * result + data.hashCode()
        result = 31 * result + listOfCards.hashCode()
        result = 31 * result + walletData.hashCode()
        result = 31 * result + card.hashCode()
        result = 31 * result + exception.hashCode()
        return result
    }

    override fun toString(): String {
        return buildString {
            append(decodeString("").intern())
            append(status)
            append(decodeString("").intern())
            append(data)
            append(decodeString("").intern())
            append(listOfCards)
            append(decodeString("").intern())
            append(walletData)
            append(decodeString("").intern())
            append(card)
            append(decodeString("").intern())
            append(exception)
            append(decodeString("").intern())
        }
    }

    companion object {
        private const val FIRST_KEY = '\u8b6b'
        private const val SECOND_KEY = '\ube9f'
        private const val THIRD_KEY = '\u0b25'
        private const val FOURTH_KEY = '\u5c6d'

        // Decodes the text two chars at a time; the first decoded char holds the text length
        private fun decodeString(encoded: String): String {
            val source = encoded.toCharArray()
            val result = CharArray(source.size)
            val pair = CharArray(2)
            var index = 0
            while (index < source.size) {
                pair[0] = source[index]
                pair[1] = source[index + 1]
                ByteArrayCodec.decode(pair, FIRST_KEY, SECOND_KEY, THIRD_KEY, FOURTH_KEY)
                result[index] = pair[0]
                result[index + 1] = pair[1]
                index += 2
            }
            return String(result, 1, result[0].code)
        }
    }
}
