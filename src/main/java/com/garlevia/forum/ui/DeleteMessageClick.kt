/*
 * Click handler that passes its message's id to the delete callback when invoked.
 */
package com.garlevia.forum.ui

import com.garlevia.forum.data.Message

class DeleteMessageClick(
    private val onDeleteMessage: (id: Int) -> Unit,
    private val message: Message,
) : () -> Unit {
    override fun invoke() {
        onDeleteMessage(message.id)
    }
}
