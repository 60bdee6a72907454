package com.example.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.example.ui.theme.TagPinned

/** Outline of a pinned topic's card. */
fun borderStrokePinned(): BorderStroke = BorderStroke(1.5.dp, TagPinned)

/**
 * Card content of one topic: the pinned/closed tags and title, then author, message count and the
 * last reply when there is one.
 */
fun AllTopicsScreenTopicCardContent(topic: Topic): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (topic.is_pinned) ComposableSingletonsForumViews.pinnedTag()
            if (topic.is_closed) ComposableSingletonsForumViews.closedTag()
            Text(topic.title, color = ForumTextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.height(4.dp))
        Text("Автор: ${topic.author_name} • Сообщений: ${topic.messages_count}", color = Color.Gray, fontSize = 11.sp)
        if (topic.last_reply_time != null) {
            Text("Последний ответ: ${topic.last_reply_time} ${topic.last_reply_user ?: ""}", color = Color.Gray, fontSize = 11.sp)
        }
    }
}

/** A category's topic card shows the same content as an All Topics card. */
fun CategoryCardContent(topic: Topic): @Composable ColumnScope.() -> Unit = AllTopicsScreenTopicCardContent(topic)
