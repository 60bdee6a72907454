package com.garlevia.forum.ui

// Maps a lazy list index to the key of the item at that index.
class SectionsKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Lazy lists need each non-null key to be unique across items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
