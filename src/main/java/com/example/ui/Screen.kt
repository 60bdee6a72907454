/*
 * Closed set of destinations: two singletons, and two carrying an id and display text.
 */
package com.example.ui

sealed class Screen {
    object AllTopics : Screen()
    object Sections : Screen()
    data class CategoryView(val id: Int, val name: String) : Screen()
    data class TopicView(val id: Int, val title: String) : Screen()
}
