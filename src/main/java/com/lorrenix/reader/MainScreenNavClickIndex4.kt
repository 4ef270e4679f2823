/*
 * Click handler for drawer item 4: it writes 4 into the shared activeNavIndex first, then launches
 * a coroutine on scope to close the drawer, since close suspends.
 */
package com.lorrenix.reader

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MainScreenNavClickIndex4(
    private val scope: CoroutineScope,
    private val activeNavIndex: MutableIntState,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        activeNavIndex.intValue = 4
        scope.launch { drawerState.close() }
    }
}
