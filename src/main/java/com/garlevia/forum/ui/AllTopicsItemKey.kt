/*
 * Maps a list index to the key of the topic at that index.
 */
package com.garlevia.forum.ui

import com.garlevia.forum.data.Topic

class AllTopicsItemKey(
    val topicRowKey: (Topic) -> Any,
    val items: List<Topic>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = topicRowKey(items[index])
}
