package com.lorrenix.reader.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The app's colours, the same as res/values/colors.xml
val navyPrimary = Color(0xFF1A2A4F)
val goldAccent = Color(0xFFC9A227)
val surfaceLight = Color(0xFFF5F3EE)

/**
 * Light Material 3 theme in the app's navy and gold.
 */
@Composable
fun IbdaReaderTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = navyPrimary,
            secondary = goldAccent,
            background = surfaceLight,
            surface = surfaceLight
        ),
        content = content
    )
}
