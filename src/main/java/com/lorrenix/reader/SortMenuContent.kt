/*
 * Fills a dropdown menu with three sort choices. Each click writes its SortOrder into the caller's
 * sortOrder state and then hides the menu by setting showSortMenu to false, so a single tap both
 * applies the order and dismisses the menu.
 */
package com.lorrenix.reader

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SortMenuContent(
    private val sortOrder: MutableState<SortOrder>,
    private val showSortMenu: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        dropdownMenu: ColumnScope
    ) {
        // Each remember has no keys, so the click lambda created on first composition is reused
        // afterwards, still writing to the state objects it captured then.
        DropdownMenuItem(
            text = { Text("Terbaru") },
            onClick = remember {
                {
                    sortOrder.value = SortOrder.NEWEST
                    showSortMenu.value = false
                }
            })

        DropdownMenuItem(
            text = { Text("A-Z") },
            onClick = remember {
                {
                    sortOrder.value = SortOrder.AZ
                    showSortMenu.value = false
                }
            })

        DropdownMenuItem(
            text = { Text("Terlama") },
            onClick = remember {
                {
                    sortOrder.value = SortOrder.OLDEST
                    showSortMenu.value = false
                }
            })
    }
}
