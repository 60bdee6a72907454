/*
 * Renders the lazy-list row for a topic index as a full-width white card whose click passes that
 * topic to onTopicClick, with a highlighted border when pinned and the body drawn by
 * TopicCardContent.
 */
package com.garlevia.forum.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.garlevia.forum.data.Topic

class CategoryTopicItem(
    private val items: List<Topic>,
    private val onTopicClick: (Topic) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or the lookup throws.
        val topic = items[index]
        // Keyed on both the callback and the topic, so the click lambda is rebuilt only when
        // either changes and stays the same instance across other recompositions.
        val onClick = remember(onTopicClick, topic) { { onTopicClick(topic) } }
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            // Pinned topics get a highlighted border.
            border = if (topic.is_pinned) borderStrokePinned() else null,
        ) {
            TopicCardContent(topic)
        }
    }
}
