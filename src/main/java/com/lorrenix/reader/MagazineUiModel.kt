package com.lorrenix.reader

import com.lorrenix.reader.model.Magazine

/**
 * Display strings sit beside originalData, which holds the whole Magazine.
 */
data class MagazineUiModel(
    val title: String,
    val edition: String,
    val volume: String,
    val isVerified: Boolean,
    val coverUrl: String,
    val originalData: Magazine
) {
    // The uuid: the grid key, compared with CatalogItem.productCode
    val id: String get() = originalData.uuid
    // Terbaru/Terlama sort key: when the magazine was added, in epoch milliseconds
    val dateAdded: Long get() = originalData.dateAdded
}
