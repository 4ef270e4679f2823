/*
 * Click handler for drawer item 0: it sets the shared activeNavIndex to 0 at once, then closes the
 * drawer in a coroutine launched on scope, because close suspends.
 */
package com.lorrenix.reader

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MainScreenNavClickIndex0(
    private val scope: CoroutineScope,
    private val activeNavIndex: MutableIntState,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        activeNavIndex.intValue = 0
        scope.launch { drawerState.close() }
    }
}
