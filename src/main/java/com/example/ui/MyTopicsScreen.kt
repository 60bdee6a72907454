/*
 * Renders the user's topics from ForumViewModel.myTopics and currentUser, both collected as
 * Compose state, so each new emission recomposes the tab. A when picks either one of the fixed
 * cards from ComposableSingletonsMyTopicsTab or the topic list, and tapping a row hands its Topic
 * to onTopicClick. Two remembered locals, editTarget and titleDraft, drive the rename dialog: the
 * row's edit button fills both, the dialog edits the draft, and viewModel.editTopicTitle gets the
 * target's id and the untrimmed draft, closing the dialog only from its completion callback.
 */
package com.example.ui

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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.Topic
import com.example.ui.theme.ForumBackground
import com.example.ui.theme.ForumTextDark
import com.example.ui.theme.TealPrimary
import com.example.ui.theme.TealSecondary

/**
 * Tab 2: the signed-in user's own topics, with a rename dialog. The fixed icons and texts come from
 * ComposableSingletonsMyTopicsTab.
 */
@Composable
fun MyTopicsTab(viewModel: ForumViewModel, onTopicClick: (Topic) -> Unit) {
    // myTopics is used as a list (isEmpty, items). user is only tested against null, so any
    // non-null user counts as signed in.
    val myTopics by viewModel.myTopics.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    // A null target means no dialog is open; the draft title is held apart from the Topic.
    var editTarget by remember { mutableStateOf<Topic?>(null) }
    // Starts empty and only matters once the edit button copies the chosen title into it.
    var titleDraft by remember { mutableStateOf("") }
    // Short alias whose members are passed whole as content lambdas to Card, IconButton and the
    // dialog slots below.
    val pieces = ComposableSingletonsMyTopicsTab

    Box(Modifier.fillMaxSize().background(ForumBackground)) {
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.fillMaxWidth().background(TealPrimary).padding(16.dp)) {
                Text("Мои Обсуждения", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            // Signed-out comes before empty, so a guest sees the sign-in prompt, not "no topics".
            val card = when {
                user == null -> pieces.signInPromptCard
                myTopics.isEmpty() -> pieces.noTopicsCard
                else -> null
            }
            // Exactly one branch fills the body: the status card when one was chosen, otherwise
            // the list.
            if (card != null) {
                // weight(1f) gives this Box all the height left under the header, and
                // Alignment.Center places the card in its middle. The card's content is the chosen
                // piece itself.
                Box(Modifier.fillMaxWidth().weight(1f).padding(24.dp), contentAlignment = Alignment.Center) {
                    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White), content = card)
                }
            } else {
                LazyColumn(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // No key is given, so rows are tracked by position; when a rename replaces the
                    // list, rows are matched by index.
                    items(myTopics) { topic ->
                        Card(Modifier.fillMaxWidth().clickable { onTopicClick(topic) }, shape = RoundedCornerShape(8.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                            Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                // A closed topic gets the Lock icon and any other topic gets
                                // Forum. Both use the description "Topic".
                                Icon(if (topic.is_closed) Icons.Filled.Lock else Icons.Filled.Forum, "Topic", Modifier.size(24.dp), tint = TealSecondary)
                                Spacer(Modifier.width(12.dp))
                                // weight(1f) lets a long title ellipsize instead of pushing the edit button off.
                                Column(Modifier.weight(1f)) {
                                    Text(topic.title, color = ForumTextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    Spacer(Modifier.height(2.dp))
                                    // Shows the raw category_id, not a name. For example, a topic
                                    // with 12 messages in category 3 reads "Сообщений: 12 •
                                    // Категория ID: 3".
                                    Text("Сообщений: ${topic.messages_count} • Категория ID: ${topic.category_id}", color = Color.Gray, fontSize = 11.sp)
                                }
                                // Capturing the whole Topic keeps its id for the save call even if
                                // myTopics changes while the dialog is open. The draft starts as
                                // the current title, so the field opens prefilled.
                                IconButton(onClick = { editTarget = topic; titleDraft = topic.title }, content = pieces.editTitleIcon)
                            }
                        }
                    }
                }
            }
        }
        // Open while editTarget is set. Save acts only on 3+ trimmed characters and closes through
        // the callback, so a too-short or failed rename leaves the dialog open.
        editTarget?.let { t ->
            AlertDialog(
                onDismissRequest = { editTarget = null },
                title = pieces.editTitleDialogTitle,
                text = { OutlinedTextField(titleDraft, { titleDraft = it }, Modifier.fillMaxWidth().testTag("newTitleField"), label = pieces.newTitleLabel, singleLine = true) },
                confirmButton = {
                    Button(
                        onClick = { if (titleDraft.trim().length >= 3) viewModel.editTopicTitle(t.id, titleDraft) { editTarget = null } },
                        modifier = Modifier.testTag("saveTitleButton"),
                        colors = ButtonDefaults.buttonColors(containerColor = TealPrimary),
                        content = pieces.saveButtonText
                    )
                },
                dismissButton = { TextButton(onClick = { editTarget = null }, modifier = Modifier.testTag("cancelTitleButton"), content = pieces.cancelButtonText) }
            )
        }
    }
}
