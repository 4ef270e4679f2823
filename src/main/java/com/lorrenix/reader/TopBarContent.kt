package com.lorrenix.reader

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun TopBarContent(
    onRefresh: () -> Unit,
    activeNavIndex: MutableIntState,
    scope: CoroutineScope,
    drawerState: DrawerState,
    showActivationDialog: MutableState<Boolean>,
) {
    // Any index outside 0..3, including 4 and negative values, gets the settings title.
    val title = when (activeNavIndex.intValue) {
        0 -> "Rak Majalah Ibda"
        1 -> "Katalog Toko"
        2 -> "Pencarian"
        3 -> "Arsip Majalah"
        else -> "Pengaturan"
    }
    // open() suspends, so it is launched in the scope.
    val onMenuClick: () -> Unit = { scope.launch { drawerState.open() } }
    // The activation action is only offered on the shelf screen
    val onActivateClick: (() -> Unit)? =
        if (activeNavIndex.intValue == 0) remember { { showActivationDialog.value = true } } else null
    // Off the shelf screen onActivateClick is null. Its remembered lambda is dropped on leaving
    // index 0 and recreated on return.
    GlassmorphicTopBar(title, onMenuClick, onActivateClick, onRefresh)
}
