/*
 * Picks a Material 3 colour scheme and wraps content in MaterialTheme with it and the app
 * Typography. Wallpaper-based dynamic colours win when requested on Android 12 or later; otherwise
 * the teal light or dark scheme follows darkTheme, which defaults to the system setting.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.garlevia.forum.ui.theme.Typography

// Define material color schemes for both dark and light modes based on the teal forum palette.

private val DarkColorScheme = darkColorScheme(
    primary = TealSecondary,
    onPrimary = ForumTextLight,
    secondary = TealTertiary,
    onSecondary = ForumTextLight,
    tertiary = TagPinned,
    background = Color(0xFF121A18),
    onBackground = Color(0xFFE1E3E2),
    surface = Color(0xFF1A2422),
    onSurface = Color(0xFFE1E3E2)
)

/**
 * Tertiary is teal here but orange (TagPinned) in the dark scheme, so tertiary-coloured elements
 * change hue between modes.
 */
private val LightColorScheme = lightColorScheme(
    primary = TealPrimary,
    onPrimary = ForumTextLight,
    secondary = TealSecondary,
    onSecondary = ForumTextLight,
    tertiary = TealTertiary,
    background = ForumBackground,
    onBackground = ForumTextDark,
    surface = ForumCardSurface,
    onSurface = ForumTextDark
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // The SDK check means the dynamic scheme functions are called only on API 31 and up; with
        // dynamicColor true on Android 11, this branch is skipped and the teal schemes apply.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
