/*
 * Lays out a single topic as a padded Column of two texts. It draws no card itself, so the caller
 * supplies the Card and, for a pinned topic, the outline from borderStrokePinned.
 */
package com.garlevia.forum.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garlevia.forum.data.Topic
import com.garlevia.forum.ui.theme.ForumTextDark
import com.garlevia.forum.ui.theme.TagPinned

/** Outline of a pinned topic's card. */
fun borderStrokePinned(): BorderStroke = BorderStroke(1.5.dp, TagPinned)

/** Card content of one topic: title, then author and message count. */
@Composable
fun TopicCardContent(topic: Topic) {
    Column(Modifier.padding(12.dp)) {
        // No maxLines is set, so a long title wraps onto as many lines as it needs.
        Text(topic.title, color = ForumTextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text("Автор: ${topic.author_name} • Сообщений: ${topic.messages_count}", color = Color.Gray, fontSize = 11.sp)
    }
}
