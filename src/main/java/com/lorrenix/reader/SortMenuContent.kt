package com.lorrenix.reader

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Builds the three sort choices. Each click sets the sort order first, then closes the menu by
 * clearing showSortMenu.
 */
internal class SortMenuContent(
    private val sortOrder: MutableState<SortOrder>,
    private val showSortMenu: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        dropdownMenu: ColumnScope
    ) {
        DropdownMenuItem(
            text = { Text("Latest") },
            onClick = remember {
                {
                    sortOrder.value = SortOrder.LATEST
                    showSortMenu.value = false
                }
            })

        DropdownMenuItem(
            text = { Text("Title") },
            onClick = remember {
                {
                    sortOrder.value = SortOrder.TITLE
                    showSortMenu.value = false
                }
            })

        DropdownMenuItem(
            text = { Text("Most Read") },
            onClick = remember {
                {
                    // The "Most Read" label maps to SortOrder.FREQUENCY, not a constant of the
                    // same name.
                    sortOrder.value = SortOrder.FREQUENCY
                    showSortMenu.value = false
                }
            })
    }
}
