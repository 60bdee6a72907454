/*
 * Maps every item to a null key and ignores its argument.
 */
package com.example.ui

object SectionNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
