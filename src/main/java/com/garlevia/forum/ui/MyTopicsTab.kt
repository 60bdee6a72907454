/*
 * Shows the signed-in user's own topics as a tappable list and lets them rename any of them. Two
 * flows read from the view model drive the screen: the current user and the list of the user's
 * topics. Tapping a card hands its Topic to the caller for navigation. The edit button opens a
 * rename dialog instead. Two local state values carry that dialog: the topic being renamed and the
 * draft title. Saving sends the draft to the view model, and the dialog closes only when the view
 * model runs the callback it was given.
 */
package com.garlevia.forum.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garlevia.forum.data.Topic
import com.garlevia.forum.ui.theme.ForumBackground
import com.garlevia.forum.ui.theme.ForumTextDark
import com.garlevia.forum.ui.theme.TealPrimary
import com.garlevia.forum.ui.theme.TealSecondary
import com.garlevia.forum.ui.theme.TextSecondary

@Composable
fun MyTopicsTab(viewModel: ForumViewModel, onNavigateToTopic: (Topic) -> Unit, modifier: Modifier = Modifier) {
    // Collecting as state recomposes the tab whenever the view model emits a new topic list or
    // user.
    val myTopics by viewModel.myTopics.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    // A non-null value here is the single switch that shows the rename dialog. Remember keeps it
    // across recompositions but not across configuration changes.
    var topicEditTarget by remember { mutableStateOf<Topic?>(null) }
    // The draft title is held apart from the topic, so typing never touches the Topic object until
    // the view model saves it.
    var topicTitleEdit by remember { mutableStateOf("") }

    Box(modifier = modifier.fillMaxSize().background(ForumBackground)) {
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.fillMaxWidth().background(TealPrimary).padding(16.dp)) { Text("Мои Обсуждения", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
            // The user check comes first, so a signed-out user sees the sign-in prompt even if a
            // stale topic list is still non-empty.
            if (user == null) {
                // weight(1f) stretches the message box over the space left under the header, which
                // centres the card vertically.
                Box(Modifier.fillMaxWidth().weight(1f).padding(24.dp), contentAlignment = Alignment.Center) { Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) { Text("Пожалуйста, авторизуйтесь, чтобы увидеть список ТЕМ, созданных Вами.", modifier = Modifier.padding(32.dp), textAlign = TextAlign.Center, color = Color.Gray, fontSize = 12.sp) } }
            } else if (myTopics.isEmpty()) {
                Box(Modifier.fillMaxWidth().weight(1f).padding(24.dp), contentAlignment = Alignment.Center) { Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) { Text("У Вас пока нет созданных тем.", modifier = Modifier.padding(32.dp), textAlign = TextAlign.Center, color = Color.Gray, fontSize = 12.sp) } }
            } else {
                // Only reached with a signed-in user and at least one topic.
                LazyColumn(modifier = Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(myTopics) { topic ->
                        Card(modifier = Modifier.fillMaxWidth().clickable { onNavigateToTopic(topic) }, shape = RoundedCornerShape(8.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                            Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                // Closed topics show a lock and open ones a forum icon, so a row's
                                // state can be read at a glance.
                                Icon(if (topic.is_closed) Icons.Filled.Lock else Icons.Filled.Forum, "Topic", Modifier.size(24.dp), tint = TealSecondary)
                                Spacer(Modifier.width(12.dp))
                                // The title is cut to one line with an ellipsis. Message count and
                                // category are shown as raw numbers from the Topic.
                                Column(Modifier.weight(1f)) { Text(topic.title, color = ForumTextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis); Spacer(Modifier.height(2.dp)); Text("Сообщений: ${topic.messages_count} • Категория ID: ${topic.category_id}", color = Color.Gray, fontSize = 11.sp) }
                                // Tapping edit fills both dialog states from this row, so the
                                // draft starts as the current title and the dialog opens on the
                                // next recomposition.
                                IconButton(onClick = { topicEditTarget = topic; topicTitleEdit = topic.title }) { Icon(Icons.Filled.Edit, "Edit title", tint = TextSecondary, modifier = Modifier.size(18.dp)) }
                            }
                        }
                    }
                }
            }
        }
        // The topic is captured as t, so Save renames the topic that was tapped even if the list
        // changes meanwhile. Save only checks the trimmed length, for example "  ab " trims to 2
        // characters and does nothing. The untrimmed draft is what gets sent. Dismissing the
        // dialog or pressing Cancel clears the target and drops the draft.
        topicEditTarget?.let { t ->
            AlertDialog(onDismissRequest = { topicEditTarget = null }, title = { Text("Переименование Темы", fontWeight = FontWeight.Bold) },
                text = { Column { OutlinedTextField(value = topicTitleEdit, onValueChange = { topicTitleEdit = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Новое название") }) } },
                confirmButton = { Button(onClick = { if (topicTitleEdit.trim().length >= 3) viewModel.editTopicTitle(t.id, topicTitleEdit) { topicEditTarget = null } }, colors = ButtonDefaults.buttonColors(containerColor = TealPrimary)) { Text("Сохранить") } },
                dismissButton = { TextButton(onClick = { topicEditTarget = null }) { Text("Отмена", color = TealSecondary) } }
            )
        }
    }
}
