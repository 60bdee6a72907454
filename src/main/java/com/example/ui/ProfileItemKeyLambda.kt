/*
 * Maps a lazy-list index to a key by passing items[index] to key.
 */
package com.example.ui

class ProfileItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
