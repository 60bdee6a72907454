/*
 * Defines fixed colour constants for the palette, surfaces, text and tag badges, which the colour
 * schemes and icon tints read directly.
 */
package com.garlevia.forum.ui.theme

import androidx.compose.ui.graphics.Color

val TealPrimary = Color(0xFF005C53)
val TealPrimaryDark = Color(0xFF004D40)
val TealSecondary = Color(0xFF00796B)
val TealTertiary = Color(0xFF009688)

val ForumBackground = Color(0xFFE9F1EE)
val ForumCardSurface = Color(0xFFFFFFFF)
val ForumTextDark = Color(0xFF1E2825)
val ForumTextLight = Color(0xFFFFFFFF)

/**
 * TagPinned also fills the tertiary role of the dark colour scheme.
 */
val TagPinned = Color(0xFFFF9800)
val TagClosed = Color(0xFFE53935)

val TagVIP = Color(0xFF8E24AA)
val TagDev = Color(0xFFFF5722)
val TagUser = Color(0xFF1976D2)

val TagModerator = Color(0xFF388E3C)

// Grey for secondary text and icons.
val TextSecondary = Color(0xFF757575)
