/*
 * Adds the catalog section to a lazy grid: invoking it with a LazyGridScope emits one card per
 * catalog item, with no keys and a null content type for every item. A card is available when some
 * magazine's title equals the item's product name. Buying stores the item in the shared
 * buyOptionsItem state; clicking a card opens the matching magazine or sets activeNavIndex to 0.
 */
package com.lorrenix.reader

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lorrenix.reader.net.LicenseApiService.CatalogItem

internal class CatalogGridContent(
    private val catalogItems: List<CatalogItem>,
    private val magazines: List<MagazineUiModel>,
    private val buyOptionsItem: MutableState<CatalogItem?>,
    private val onMagazineClick: (MagazineUiModel) -> Unit,
    private val activeNavIndex: MutableIntState
) : (LazyGridScope) -> Unit {

    override fun invoke(
        lazyVerticalGrid: LazyGridScope
    ) {
        lazyVerticalGrid.items(
            count = catalogItems.size,
            key = null,
            span = null,
            contentType = { index -> DefaultItemContentType(catalogItems[index]) }
        ) { index ->
            val catalogItem = catalogItems[index]
            // Exact, case-sensitive title match, scanned over all magazines for each item shown.
            val isAvailable = magazines.any { it.title == catalogItem.productName }
            // Keyed on catalogItem, so the cached lambda is rebuilt when a different item lands at
            // this index; it ignores its argument and stores the captured item.
            val onBuyClick = remember(catalogItem) {
                { _: CatalogItem ->
                    buyOptionsItem.value = catalogItem
                }
            }

            CatalogItemCard(
                catalogItem,
                isAvailable,
                onBuyClick,
                {
                    // Same match as isAvailable, but find picks the first magazine when several
                    // share the title.
                    val magToOpen = magazines.find { it.title == catalogItem.productName }
                    if (magToOpen != null) {
                        onMagazineClick(magToOpen)
                    } else {
                        // Not in the library yet: switch back to the first navigation tab
                        activeNavIndex.intValue = 0
                    }
                }
            )
        }
    }
}
