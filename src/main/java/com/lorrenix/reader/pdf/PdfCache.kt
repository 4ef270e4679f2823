/*
 * Keeps a single byte array tagged with one uuid. put replaces any earlier pair, get and has match
 * only that uuid, and every method is synchronized on the object.
 */
package com.lorrenix.reader.pdf

object PdfCache {
    private var cachedUuid: String? = null
    private var cachedDecryptedBytes: ByteArray? = null

    @Synchronized
    fun put(uuid: String, bytes: ByteArray) {
        cachedUuid = uuid
        cachedDecryptedBytes = bytes
    }

    @Synchronized
    fun get(uuid: String): ByteArray? {
        return if (cachedUuid == uuid) cachedDecryptedBytes else null
    }

    @Synchronized
    fun has(uuid: String): Boolean {
        return cachedUuid == uuid && cachedDecryptedBytes != null
    }

    @Synchronized
    fun clear() {
        cachedUuid = null
        cachedDecryptedBytes = null
    }
}
