/*
 * Callback that, when invoked, sets the shared navigation index state to 1.
 */
package com.lorrenix.reader

import androidx.compose.runtime.MutableIntState

internal class NavIndexResetHandler(
    private val activeNavIndex: MutableIntState
) : () -> Unit {
    override fun invoke() {
        activeNavIndex.intValue = 1
    }
}
