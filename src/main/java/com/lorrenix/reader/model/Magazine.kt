/*
 * Holds one magazine's record; dateAdded defaults to creation time in epoch milliseconds.
 */
package com.lorrenix.reader.model

data class Magazine(
    val uuid: String,
    val productName: String,
    val buyerName: String,
    val aesKey: String,
    val dateAdded: Long = System.currentTimeMillis(),
    val isArchived: Boolean = false
)
