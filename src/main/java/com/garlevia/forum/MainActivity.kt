/*
 * Starts the app: the activity lets its content draw edge to edge and hands its whole UI to the
 * ForumApp composable.
 */
package com.garlevia.forum

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            ForumApp()
        }
    }
}
