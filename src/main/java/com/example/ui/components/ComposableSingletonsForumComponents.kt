/*
 * Keeps two icon composables as fields of one object, so each lambda is built once and shared by
 * every caller that draws a download or close icon.
 */
@file:Suppress("unused")

package com.example.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.example.ui.theme.TealPrimary

object ComposableSingletonsForumComponents {
    internal val downloadIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Download,
            "Download",
            tint = TealPrimary
        )
    }

    /**
     * The second Icon argument is the accessibility description, given here as a fixed English
     * string rather than a resource.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            "Close",
            tint = Color.White
        )
    }
}
