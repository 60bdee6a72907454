/*
 * Binds one topic to a click callback that is called with no arguments.
 */
package com.garlevia.forum.ui

import com.garlevia.forum.data.Topic

internal class CategoryTopicClick(
    val onTopicClick: (Topic) -> Unit,
    val topic: Topic,
) : Function0<Unit> {
    override fun invoke() {
        onTopicClick(topic)
    }
}
