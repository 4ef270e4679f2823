/*
 * Fills a navigation drawer sheet with a title, a divider and three destination items, all bound
 * to one shared active index. Each item highlights when that index equals its own number. A tap
 * launches the drawer's close on the caller's scope and writes the item's number. Because the
 * highlight is read from the state, a change written by any other holder of the same state also
 * moves it. Only 0, 1 and 4 have items, so while 2 or 3 is active no item is highlighted.
 */
package com.lorrenix.reader

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lorrenix.reader.ui.theme.goldAccent
import com.lorrenix.reader.ui.theme.navyPrimary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Declared on ColumnScope, so it can only be called inside a column-scoped block such as a drawer
 * sheet, and its children stack vertically in call order.
 */
@Composable
internal fun ColumnScope.DrawerSheetContent(
    activeNavIndex: MutableIntState,
    scope: CoroutineScope,
    drawerState: DrawerState,
) {
    Spacer(modifier = Modifier.height(24.dp))
    // The app name is fixed text, drawn bold in the navy primary colour at the theme's titleLarge
    // size.
    Text(
        text = "Majalah Ibda Reader",
        modifier = Modifier.padding(16.dp),
        color = navyPrimary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge,
    )
    // The gold accent at 30% opacity keeps the divider faint between the title and the
    // destinations.
    HorizontalDivider(color = goldAccent.copy(alpha = 0.3f))
    Spacer(modifier = Modifier.height(16.dp))
    // Each selected is read on every recomposition, so the highlight also follows selections made
    // from the bottom bar.
    // close() suspends while the drawer animates, so it is launched. The index changes at once,
    // without waiting for the drawer to finish closing. The icon has no description because the
    // label already names the item.
    NavigationDrawerItem(
        label = { Text("Rak Majalah Ibda") },
        selected = activeNavIndex.intValue == 0,
        onClick = {
            scope.launch { drawerState.close() }
            activeNavIndex.intValue = 0
        },
        modifier =
        Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
        icon = { Icon(Icons.Default.Home, contentDescription = null) },
        colors =
            NavigationDrawerItemDefaults.colors(
                selectedContainerColor = navyPrimary.copy(alpha = 0.1f),
                selectedIconColor = navyPrimary,
                selectedTextColor = navyPrimary,
            ),
    )
    // This item works like the shelf item but for index 1: the same tap starts the close and sets
    // the index.
    NavigationDrawerItem(
        label = { Text("Katalog Toko") },
        selected = activeNavIndex.intValue == 1,
        onClick = {
            scope.launch { drawerState.close() }
            activeNavIndex.intValue = 1
        },
        modifier =
        Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
        icon = { Icon(Icons.Default.ShoppingCart, contentDescription = null) },
        colors =
            NavigationDrawerItemDefaults.colors(
                selectedContainerColor = navyPrimary.copy(alpha = 0.1f),
                selectedIconColor = navyPrimary,
                selectedTextColor = navyPrimary,
            ),
    )
    // Settings uses index 4, and TopBarContent reaches the Pengaturan title for 4 through its else
    // branch, so this item and the top bar title agree.
    NavigationDrawerItem(
        label = { Text("Pengaturan") },
        selected = activeNavIndex.intValue == 4,
        onClick = {
            scope.launch { drawerState.close() }
            activeNavIndex.intValue = 4
        },
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
        icon = { Icon(Icons.Default.Settings, contentDescription = null) },
        colors =
            NavigationDrawerItemDefaults.colors(
                selectedContainerColor = navyPrimary.copy(alpha = 0.1f),
                selectedIconColor = navyPrimary,
                selectedTextColor = navyPrimary,
            ),
    )
}
