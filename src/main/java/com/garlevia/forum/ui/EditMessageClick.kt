/*
 * Click handler that stores its message in shared mutable state, replacing any earlier value;
 * invoke just calls select.
 */
package com.garlevia.forum.ui

import androidx.compose.runtime.MutableState
import com.garlevia.forum.data.Message

class EditMessageClick(
    private val message: Message,
    private val editingMsg: MutableState<Message?>,
) : () -> Unit {
    override fun invoke() {
        select()
    }

    fun select() {
        editingMsg.value = message
    }
}
