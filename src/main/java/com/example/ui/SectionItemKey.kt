package com.example.ui

import com.example.data.Category

// Resolves the stable key of the category at a given list index.
class SectionItemKey(
    private val key: (Category) -> Any,
    private val items: List<Category>
) : (Int) -> Any {
    /**
     * Index must be within items; key must return a non-null value.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
