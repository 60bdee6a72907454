/*
 * Binds a category to its click callback as a no-argument handler.
 */
package com.garlevia.forum.ui

import com.garlevia.forum.data.Category

internal class CategoryClickAction(
    private val onCategoryClick: (Category) -> Unit,
    private val category: Category,
) : (() -> Unit) {
    override fun invoke() = onCategoryClick(category)
}
