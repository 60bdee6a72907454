/*
 * Wraps app content in a Material 3 theme whose colour scheme is picked from the system dark
 * setting, an optional dynamic-colour flag, and two fixed schemes built from the palette
 * constants; typography always comes from Type.kt.
 */
package com.garlevia.forum.ui.theme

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

/**
 * Each dark role uses the next teal constant in the list after the one the light scheme uses, so
 * primary is TealSecondary rather than TealPrimary.
 */
private val DarkColorScheme = darkColorScheme(
    primary = TealSecondary,
    onPrimary = ForumTextLight,

    secondary = TealTertiary,
    onSecondary = ForumTextLight,

    tertiary = TagPinned,

    background = Color(0xFF121A18),
    onBackground = Color(0xFFE1E3E2),

    surface = Color(0xFF1A2422),
    onSurface = Color(0xFFE1E3E2),
)

private val LightColorScheme = lightColorScheme(
    primary = TealPrimary,
    onPrimary = ForumTextLight,

    secondary = TealSecondary,
    onSecondary = ForumTextLight,

    tertiary = TealTertiary,

    background = ForumBackground,
    onBackground = ForumTextDark,

    surface = ForumCardSurface,
    onSurface = ForumTextDark,
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic colours need API 31 (S); on older devices the flag is ignored, so
        // dynamicColor=true on API 30 with darkTheme=true yields DarkColorScheme.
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
