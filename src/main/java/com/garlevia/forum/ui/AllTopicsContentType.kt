/*
 * Maps a list index to the content type of the topic at that index.
 */
package com.garlevia.forum.ui

import com.garlevia.forum.data.Topic

class AllTopicsContentType(
    val topicRowContentType: (Topic) -> Any?,
    val items: List<Topic>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = topicRowContentType(items[index])
}
