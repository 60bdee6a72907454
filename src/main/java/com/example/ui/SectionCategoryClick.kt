/*
 * Binds one category to a click callback, giving a no-argument handler that reports that category.
 */
package com.example.ui

import com.example.data.Category

internal class SectionCategoryClick(
    private val onCategoryClick: (Category) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() {
        onCategoryClick(category)
    }
}
