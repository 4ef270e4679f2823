/*
 * Shows the bottom bar for the given items and writes the picked index into the shared
 * active-index state.
 */
package com.lorrenix.reader

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import com.lorrenix.reader.ui.components.GlassmorphicBottomBar
import com.lorrenix.reader.ui.components.NavItem

@Composable
internal fun BottomBarContent(
    navItems: List<NavItem>,
    activeNavIndex: MutableIntState,
) {
    // Remembered once, so every recomposition passes the bar the same callback.
    val onItemSelected = remember {
        { index: Int ->
            activeNavIndex.intValue = index
        }
    }
    GlassmorphicBottomBar(
        navItems,
        onItemSelected,
    )
}
