/*
 * Maps a lazy-list index to a content type by passing items[index] to contentType.
 */
package com.example.ui

class ProfileItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
