package com.example.ui

import com.example.data.Topic

// Resolves the content type of the topic at a given list index.
internal class CategoryItemContentType(
    private val contentType: (Topic) -> Any?,
    private val items: List<Topic>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException unless index is within 0 until items.size.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
