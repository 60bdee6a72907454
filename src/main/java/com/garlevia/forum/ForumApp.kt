package com.garlevia.forum

import androidx.compose.runtime.Composable
import com.example.MainContainer
import com.garlevia.forum.ui.theme.MyApplicationTheme

/**
 * The app's root: the forum theme around the four-tab container.
 */
@Composable
fun ForumApp() {
    MyApplicationTheme {
        MainContainer()
    }
}
