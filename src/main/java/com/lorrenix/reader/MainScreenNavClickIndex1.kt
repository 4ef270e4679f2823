/*
 * Click handler for drawer item 1: the shared activeNavIndex becomes 1 immediately, and the
 * suspending drawer close runs in a coroutine launched on scope.
 */
package com.lorrenix.reader

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MainScreenNavClickIndex1(
    private val scope: CoroutineScope,
    private val activeNavIndex: MutableIntState,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        activeNavIndex.intValue = 1
        scope.launch { drawerState.close() }
    }
}
