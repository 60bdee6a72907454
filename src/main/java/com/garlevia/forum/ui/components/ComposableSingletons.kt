package com.garlevia.forum.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.garlevia.forum.ui.theme.TealPrimary

/**
 * Each icon lambda is created once, so every read returns the same instance and callers never
 * allocate a new lambda per recomposition.
 */
internal object ComposableSingletons {

    internal val downloadIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Download,
            contentDescription = "Download",
            tint = TealPrimary
        )
    }

    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Close",
            tint = Color.White
        )
    }
}
