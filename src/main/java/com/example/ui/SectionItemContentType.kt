package com.example.ui

import com.example.data.Category

// Resolves the content type of the category at a given list index.
class SectionItemContentType(
    private val contentType: (Category) -> Any?,
    private val items: List<Category>
) : (Int) -> Any? {
    /**
     * Index must be within items; a null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
