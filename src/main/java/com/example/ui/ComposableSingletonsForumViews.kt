/*
 * Holds fixed pieces of forum UI as composable lambdas: icons with their accessibility
 * descriptions, Russian-language labels, tag badges, dialog titles and button contents. Each value
 * is a property of a singleton object, so the lambda instance is created once and the same
 * reference is passed on every recomposition. The function type of each value decides where it
 * fits: plain () -> Unit lambdas suit icon, title, label and placeholder slots, RowScope lambdas
 * suit Button content, and LazyItemScope lambdas suit lazy-list items. The values hold no state
 * and can be used in any order.
 */
package com.example.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Reply
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.TagClosed
import com.example.ui.theme.TagPinned
import com.example.ui.theme.TealPrimary
import com.example.ui.theme.TealSecondary
import com.example.ui.theme.TealTertiary

/**
 * Callers pass these properties by reference rather than writing new inline lambdas. A value that
 * never changes keeps its composable parameter equal between recompositions.
 */
object ComposableSingletonsForumViews {

    /**
     * White tint with a non-null contentDescription, so screen readers announce it as "Refresh".
     */
    val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "Refresh",
            tint = Color.White
        )
    }

    /**
     * No tint is given, so Icon falls back to its default content color.
     */
    val newTopicIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "New Topic"
        )
    }

    /**
     * Has a LazyItemScope receiver, so it matches the content of a single lazy-list item and adds
     * 16 dp of vertical space.
     */
    val spacerItem: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(Modifier.height(16.dp))
    }

    /**
     * Small bold badge: 10 sp text with 4 dp horizontal and 1 dp vertical padding, in the theme
     * color TagPinned. closedTag uses the same layout with TagClosed.
     */
    val pinnedTag: @Composable () -> Unit = {
        Text(
            text = "Закреплено",
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
            color = TagPinned,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }

    val closedTag: @Composable () -> Unit = {
        Text(
            text = "Закрыта",
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
            color = TagClosed,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Has a RowScope receiver to match a Button content slot. The white text assumes a dark button
     * background.
     */
    val loadMoreTopicsText: @Composable (RowScope.() -> Unit) = {
        Text("Загрузить еще темы", color = Color.White)
    }

    // Create Topic Dialog
    val createNewTopicTitle: @Composable () -> Unit = {
        Text("Создать новую тему", fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    val topicTitleLabel: @Composable () -> Unit = {
        Text("Заголовок темы")
    }

    val messageTextLabel: @Composable () -> Unit = {
        Text("Текст сообщения")
    }

    /**
     * Lays out an icon, a 4 dp gap and 12 sp text inside the button's Row. The icon has no tint,
     * so its color comes from the button's content color.
     */
    val attachImageContent: @Composable (RowScope.() -> Unit) = {
        Icon(Icons.Filled.Image, contentDescription = "Attach image")
        Spacer(Modifier.width(4.dp))
        Text("Прикрепить фото", color = Color.White, fontSize = 12.sp)
    }

    /**
     * Uses TealPrimary text, which suits a button whose background does not set the text color.
     */
    val cancelButtonText: @Composable (RowScope.() -> Unit) = {
        Text("Отмена", color = TealPrimary)
    }

    val createButtonText: @Composable (RowScope.() -> Unit) = {
        Text("Создать", color = Color.White)
    }

    val removeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = "Remove", tint = Color.Red)
    }

    val editTitleIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Edit, contentDescription = "Edit title", tint = Color.White)
    }

    val backIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
    }

    /**
     * Draws the same badge as pinnedTag, with the same text, padding, color and weight.
     */
    val pinnedTagAlt: @Composable () -> Unit = {
        Text(
            "Закреплено", 
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp), 
            color = TagPinned, 
            fontSize = 10.sp, 
            fontWeight = FontWeight.Bold
        )
    }

    val closedTagAlt: @Composable () -> Unit = {
        Text(
            "Закрыта", 
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp), 
            color = TagClosed, 
            fontSize = 10.sp, 
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Gray, unlike cancelButtonText, which uses TealPrimary.
     */
    val cancelButtonGrayText: @Composable (RowScope.() -> Unit) = {
        Text("Отмена", color = Color.Gray)
    }

    /**
     * White label with a RowScope receiver, for a Save button with a filled background.
     */
    val saveButtonText: @Composable (RowScope.() -> Unit) = {
        Text("Сохранить", color = Color.White)
    }

    /**
     * Set to 16 dp, smaller than the default icon size, to fit a compact close control.
     */
    val dismissIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = "Dismiss", modifier = Modifier.size(16.dp))
    }

    /**
     * Same layout as attachImageContent but with 11 sp text, so the longer label takes less room.
     */
    val replaceAttachmentContent: @Composable (RowScope.() -> Unit) = {
        Icon(Icons.Filled.Image, contentDescription = "Replace attachment")
        Spacer(Modifier.width(4.dp))
        Text("Заменить вложение", color = Color.White, fontSize = 11.sp)
    }

    val sendIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Send, contentDescription = "Send", tint = TealPrimary)
    }

    /**
     * The reply, edit and delete icons are all 16 dp and differ only in glyph, description and
     * tint (TealSecondary, TealTertiary, red).
     */
    val replyIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Reply, contentDescription = "Reply", modifier = Modifier.size(16.dp), tint = TealSecondary)
    }

    val editIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Edit, contentDescription = "Edit", modifier = Modifier.size(16.dp), tint = TealTertiary)
    }

    val deleteIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = "Delete", modifier = Modifier.size(16.dp), tint = Color.Red)
    }

    // Edit Topic Title Dialog
    val editTopicTitleText: @Composable () -> Unit = {
        Text("Редактировать название темы", fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Label for the new-title field in the edit-title dialog.
     */
    val newTitleLabel: @Composable () -> Unit = {
        Text("Новое название")
    }

    val editMessageText: @Composable () -> Unit = {
        Text("Редактировать сообщение", fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * 12 sp placeholder text for a reply input field.
     */
    val replyPlaceholder: @Composable () -> Unit = {
        Text("Написать ответ...", fontSize = 12.sp)
    }

    val saveButtonTextAlt: @Composable (RowScope.() -> Unit) = {
        Text("Сохранить", color = Color.White)
    }

    val cancelButtonGrayTextAlt: @Composable (RowScope.() -> Unit) = {
        Text("Отмена", color = Color.Gray)
    }

    val messageTextLabelAlt: @Composable () -> Unit = {
        Text("Текст сообщения")
    }

    val backIconAlt: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
    }

    val loadMoreMessagesText: @Composable (RowScope.() -> Unit) = {
        Text("Загрузить еще сообщения", color = Color.White)
    }

    /**
     * White 18 sp bold title text that includes the forum name, for a bar with a dark background.
     */
    val allTopicsTitle: @Composable () -> Unit = {
        Text("4IMAS - Все темы", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }

    val refreshIconAlt: @Composable () -> Unit = {
        Icon(Icons.Filled.Refresh, contentDescription = "Refresh", tint = Color.White)
    }

    /**
     * Draws the same 16 dp spacer as spacerItem, with the same LazyItemScope receiver.
     */
    val spacerItemAlt: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(Modifier.height(16.dp))
    }
}
