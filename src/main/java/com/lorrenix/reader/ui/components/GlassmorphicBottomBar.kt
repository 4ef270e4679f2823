/*
 * Shows a Material NavigationBar with one item per NavItem. Which item looks selected comes from
 * each NavItem's flag, and a tap only reports the item's list index. The bar keeps no selection
 * state itself, so the caller must rebuild the list with updated flags after onItemSelected.
 */
package com.lorrenix.reader.ui.components

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.lorrenix.reader.ui.theme.goldAccent
import com.lorrenix.reader.ui.theme.navyPrimary

// One bottom bar entry; selected marks the current tab.
data class NavItem(val label: String, val icon: ImageVector, val selected: Boolean)

/**
 * Translucent bottom bar; a tap passes the entry's index to onItemSelected.
 */
@Composable
fun GlassmorphicBottomBar(navItems: List<NavItem>, onItemSelected: (Int) -> Unit) {
    NavigationBar(containerColor = Color.White.copy(alpha = 0.85f)) {
        // The index is the list position, so the caller's tab numbers must follow the order of
        // navItems.
        navItems.forEachIndexed { index, item ->
            NavigationBarItem(
                selected = item.selected,
                onClick = { onItemSelected(index) },
                icon = { Icon(item.icon, contentDescription = null) },
                label = { Text(item.label) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = navyPrimary,
                    selectedTextColor = navyPrimary,
                    indicatorColor = goldAccent.copy(alpha = 0.25f)
                )
            )
        }
    }
}
