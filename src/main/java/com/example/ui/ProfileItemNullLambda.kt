/*
 * Stateless singleton function that returns null for any item passed.
 */
package com.example.ui

object ProfileItemNullLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
