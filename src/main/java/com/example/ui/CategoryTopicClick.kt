/*
 * Binds a topic to the click callback, giving a no-argument handler.
 */
package com.example.ui

import com.example.data.Topic

class CategoryTopicClick(
    private val onTopicClick: (Topic) -> Unit,
    private val topic: Topic,
) : () -> Unit {
    override fun invoke() {
        onTopicClick(topic)
    }
}
