@file:Suppress("unused")

package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Colours are ARGB values. The leading FF keeps every colour fully opaque.
 */
val TealPrimary: Color = Color(0xFF005C53)

val TealPrimaryDark: Color = Color(0xFF004D40)

/**
 * Used as the light scheme's secondary and also as the dark scheme's primary.
 */
val TealSecondary: Color = Color(0xFF00796B)

val TealTertiary: Color = Color(0xFF009688)

val ForumBackground: Color = Color(0xFFE9F1EE)

val ForumCardSurface: Color = Color(0xFFFFFFFF)

val ForumTextDark: Color = Color(0xFF1E2825)

val ForumTextLight: Color = Color(0xFFFFFFFF)

// Tag specific colors:
val TagPinned: Color = Color(0xFFFF9800) // Orange

/**
 * Tag colours are fixed values, not read from a colour scheme, so they stay the same in dark mode.
 */
val TagClosed: Color = Color(0xFFE53935) // Red

val TagVIP: Color = Color(0xFF8E24AA) // Purple

val TagDev: Color = Color(0xFFFF5722) // Deep orange

val TagUser: Color = Color(0xFF1976D2) // Blue

val TagModerator: Color = Color(0xFF388E3C) // Green
