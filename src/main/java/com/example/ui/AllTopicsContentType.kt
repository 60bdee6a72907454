/*
 * Maps a list index to the content type of the topic at that index.
 */
package com.example.ui

import com.example.data.Topic

class AllTopicsContentType(
    private val contentType: (Topic) -> Any?,
    private val items: List<Topic>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
