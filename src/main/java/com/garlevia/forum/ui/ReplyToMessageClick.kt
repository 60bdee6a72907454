/*
 * Click handler that puts its message into shared mutable state, replacing any earlier one; invoke
 * just calls select.
 */
package com.garlevia.forum.ui

import androidx.compose.runtime.MutableState
import com.garlevia.forum.data.Message

class ReplyToMessageClick(
    private val message: Message,
    private val replyToMsg: MutableState<Message?>,
) : () -> Unit {
    override fun invoke() {
        select()
    }

    fun select() {
        replyToMsg.value = message
    }
}
