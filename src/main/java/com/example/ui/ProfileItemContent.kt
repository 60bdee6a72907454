/*
 * Draws one lazy-list row as a white, clickable card for a Topic: an icon, the bold title, and a
 * gray line with the author name and reply count. Each call reads the Topic at the given index
 * from the list held since construction. Tapping the card passes that same Topic to the navigation
 * callback.
 */
package com.example.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.Topic
import com.example.ui.theme.ForumTextDark
import com.example.ui.theme.TealSecondary

/** Clickable card for one topic in the profile/search topic list. */
class ProfileItemContent(
    private val items: List<Topic>,
    private val onNavigateToTopic: (Topic) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * The topic is read by position on each call.
     */
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // List indexing throws when index is outside 0 until items.size, so the lazy list's item
        // count must not exceed this list's size.
        val topic = items[index]
        // The click lambda captures this call's topic, so a tap always reports the Topic shown in
        // this row.
        Card(
            modifier = Modifier.fillMaxWidth().clickable { onNavigateToTopic(topic) },
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White)
        ) {
            Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(imageVector = Icons.Filled.Forum, contentDescription = "Topic", modifier = Modifier.size(20.dp), tint = TealSecondary)
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the text column all the width left after the 20dp icon and 12dp
                // spacer, so a long title is cut with an ellipsis instead of pushing the row
                // wider.
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = topic.title, color = ForumTextDark, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Unlike the title, this line has no maxLines, so a long author name wraps
                    // onto further lines.
                    Text(text = "Автор: ${topic.author_name} • Ответов: ${topic.messages_count}", color = Color.Gray, fontSize = 11.sp)
                }
            }
        }
    }
}
