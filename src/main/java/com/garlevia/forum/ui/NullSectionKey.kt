package com.garlevia.forum.ui

// Key function that assigns no key to any item.
object NullSectionKey : (Any?) -> Nothing? {
    /**
     * A null key makes the lazy list key each item by its position.
     */
    override fun invoke(value: Any?): Nothing? = null
}
