/*
 * Serves as the per-index item body of a lazy list: the list passes an index, and it looks up that
 * topic in items and draws a full-width white card with 8dp rounded corners. Clicking the card
 * passes the topic to onTopicClick, and the card's inner content comes from CategoryCardContent.
 */
package com.example.ui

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

// Renders one topic card; pinned topics get a highlighted border.
internal class CategoryItemContent(
    private val items: List<Topic>,
    private val onTopicClick: (Topic) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException, so the list's item count must
        // equal items.size.
        val topic = items[index]
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onTopicClick(topic) },
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = if (topic.is_pinned) borderStrokePinned() else null,
            content = CategoryCardContent(topic),
        )
    }
}
