/*
 * Maps a list index to the key of the topic at that index.
 */
package com.example.ui

import com.example.data.Topic

class AllTopicsItemKey(
    private val key: (Topic) -> Any,
    private val items: List<Topic>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
