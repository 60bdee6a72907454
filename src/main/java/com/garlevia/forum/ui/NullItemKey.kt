/*
 * Key function that returns null for every item, whatever its value.
 */
package com.garlevia.forum.ui

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
