/*
 * Draws the body of the broadcast banner: a padded row with a tinted notification icon beside a
 * column holding a fixed header line and the given message. BroadcastContent wraps the message in
 * a MainScreenColumnContent and calls its Content extension inside the caller's ColumnScope.
 */
package com.lorrenix.reader

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MainScreenColumnContent(
    private val broadcastMessage: String
) {

    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Notifications,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color(0xFFE65100)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Column {
                Text("📢 PENGUMUMAN ADMIN", color = Color(0xFFE65100), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text(broadcastMessage, color = Color(0xFF333333), fontSize = 13.sp)
            }
        }
    }
}

// Body of the broadcast banner's card: the header row drawn by MainScreenColumnContent.
@Composable
internal fun ColumnScope.BroadcastContent(message: String) {
    with(MainScreenColumnContent(message)) { Content() }
}
