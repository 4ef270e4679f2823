/*
 * Builds the archive-toggle and delete entries of a magazine card's dropdown menu, each wired to a
 * small action object holding the callback, the magazine and the shared showMenu state. Each
 * action writes false to showMenu before calling its callback, so the menu is already closed when
 * the callback runs. The icons and the delete label come from LibraryComposeActivity.
 */
package com.lorrenix.reader

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Content of the magazine card's dropdown menu: archive toggle and delete entries.
internal class MagazineGridItemMenuContent(
    private val onToggleArchive: (MagazineUiModel) -> Unit,
    private val magazine: MagazineUiModel,
    private val onDelete: (MagazineUiModel) -> Unit,
    private val showMenu: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        // Keyed on onToggleArchive and magazine, so recompositions reuse the same action instance
        // and a new one is built only when either key changes.
        val onToggleClick = remember(onToggleArchive, magazine) {
            MagazineGridItemToggleArchiveAction(onToggleArchive, magazine, showMenu)
        }
        DropdownMenuItem(
            text = { MagazineGridItemMenuLabel(magazine) },
            onClick = onToggleClick,
            leadingIcon = LibraryComposeActivity.archiveToggleIcon
        )
        // Same keying as the toggle action, with onDelete in place of onToggleArchive.
        val onDeleteClick = remember(onDelete, magazine) {
            MagazineGridItemDeleteAction(onDelete, magazine, showMenu)
        }
        DropdownMenuItem(
            text = LibraryComposeActivity.deleteLabel,
            onClick = onDeleteClick,
            leadingIcon = LibraryComposeActivity.deleteIcon
        )
    }
}

// Label of the archive toggle, by the magazine's current state.
@Composable
internal fun MagazineGridItemMenuLabel(magazine: MagazineUiModel) {
    // Reads originalData.isArchived on each recomposition: true shows the un-archive text, false
    // the archive text.
    Text(if (magazine.originalData.isArchived) "Keluarkan dari Arsip" else "Arsipkan")
}

internal class MagazineGridItemToggleArchiveAction(
    private val onToggleArchive: (MagazineUiModel) -> Unit,
    private val magazine: MagazineUiModel,
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        onToggleArchive(magazine)
    }
}

internal class MagazineGridItemDeleteAction(
    private val onDelete: (MagazineUiModel) -> Unit,
    private val magazine: MagazineUiModel,
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showMenu.value = false
        onDelete(magazine)
    }
}
