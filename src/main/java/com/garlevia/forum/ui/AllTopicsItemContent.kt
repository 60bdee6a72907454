/*
 * Draws one topic row of a lazy list by looking up the topic by its position in the list the
 * object was built with. Clicks on the row are forwarded to the supplied callback along with that
 * topic.
 */
package com.garlevia.forum.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.garlevia.forum.data.Topic

class AllTopicsItemContent(
    val items: List<Topic>,
    val onTopicClick: (Topic) -> Unit,
) {

    /**
     * Renders the topic at [index] as a clickable card; pinned topics get a highlighted border.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items; an index out of range throws IndexOutOfBoundsException.
        val topic = items[index]
        // The click lambda captures the topic read above, so a click reports the topic this card
        // shows.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onTopicClick(topic) },
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = if (topic.is_pinned) borderStrokePinned() else null,
        ) {
            Text(text = topic.title, modifier = Modifier.padding(12.dp))
        }
    }
}
