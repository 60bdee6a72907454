/*
 * Builds, for a list index, a full-width white card with 8dp rounded corners that shows that
 * topic, whose body comes from AllTopicsScreenTopicCardContent(topic).
 */
package com.example.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.data.Topic

// Renders one topic card of the "all topics" list; pinned topics get an outline.
class AllTopicsItemContent(
    private val items: List<Topic>,
    private val onTopicClick: (Topic) -> Unit,
) {
    /**
     * The index must lie within items, since items[index] throws otherwise.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val topic = items[index]
        // Unpinned topics pass a null border, so their card draws no outline.
        val border: BorderStroke? = if (topic.is_pinned) borderStrokePinned() else null
        // The click lambda captures this topic, so a tap sends this item to onTopicClick.
        Card(
            modifier = Modifier.fillMaxWidth().clickable { onTopicClick(topic) },
            shape = RoundedCornerShape(8.dp),
            colors =
                CardDefaults.cardColors(
                    containerColor = Color.White,
                ),
            border = border,
            content = AllTopicsScreenTopicCardContent(topic),
        )
    }
}
