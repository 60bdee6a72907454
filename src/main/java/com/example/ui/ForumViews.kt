/*
 * Draws the forum part of the app with Compose, one screen at a time. ForumViews picks among four
 * screens by currentScreen and builds the navigation lambdas. Each lambda asks ForumViewModel to
 * load page 1 before reporting the new Screen, so the request is already running when the screen
 * changes. Every screen reads view-model state flows and sends user actions back as view-model
 * calls; the category and topic screens hide state still held for a different id. Dialog flags,
 * picked images and drafts live in remember state of the screen that shows them, and the callbacks
 * given to the view model close dialogs and clear that state.
 */
package com.example.ui

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.Category
import com.example.data.Message
import com.example.data.Pagination
import com.example.data.Topic
import com.example.data.UserProfileResponse
import com.example.ui.ComposableSingletonsForumViews as CS
import com.example.ui.components.AttachmentView
import com.example.ui.components.ForumUserAvatar
import com.example.ui.components.UserRoleBadge
import com.example.ui.components.parseBBCode
import com.example.ui.theme.ForumBackground
import com.example.ui.theme.ForumCardSurface
import com.example.ui.theme.ForumTextDark
import com.example.ui.theme.TagClosed
import com.example.ui.theme.TealPrimary
import com.example.ui.theme.TealSecondary

/**
 * The forum browser of tabs 0 and 1: shows the screen named by [currentScreen] and reports
 * navigation through [onScreenChange]. [initialTab] decides where a topic's back button leads:
 * tab 0 returns to all topics, tab 1 to the topic's category.
 */
@Composable
fun ForumViews(
    viewModel: ForumViewModel,
    initialTab: Int,
    currentScreen: Screen,
    onScreenChange: (Screen) -> Unit,
) {
    // Read here because a Toast needs a Context, and composition locals cannot be read inside the
    // effect below.
    val context = LocalContext.current
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // Each error is shown once, then cleared so the same text can be reported again later.
    LaunchedEffect(errorMessage) {
        errorMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearErrorMessage()
        }
    }
    // Starts loading page 1 before switching, so the new screen opens with the request under way;
    // the clicked category's name fills the header until its data arrives.
    val openCategory: (Category) -> Unit = {
        viewModel.loadCategory(it.id, 1)
        onScreenChange(Screen.CategoryView(it.id, it.name))
    }
    // Same order for topics; the clicked topic's title fills the header until the topic itself
    // loads.
    val openTopic: (Topic) -> Unit = {
        viewModel.loadTopic(it.id, 1)
        onScreenChange(Screen.TopicView(it.id, it.title))
    }
    // Back from a topic: all topics for tab 0; otherwise the topic's category, loaded first when
    // it is not the one held (its name is known only then).
    val topicBack: (Topic?) -> Unit = { topic ->
        when {
            // Tab 0 ignores the topic entirely, even when it has not loaded yet.
            initialTab == 0 -> onScreenChange(Screen.AllTopics)
            // A null topic means back was pressed before the topic arrived, so its category is
            // unknown and the section list is shown instead.
            topic == null -> onScreenChange(Screen.Sections)
            else -> {
                // Example: a topic in category 7 while category 3 is held gives held null, so
                // category 7 loads and the screen gets an empty name, leaving the header blank
                // until category 7 arrives. With category 7 already held, nothing reloads and its
                // name is used.
                val held = viewModel.currentCategory.value?.category?.takeIf { it.id == topic.category_id }
                if (held == null) viewModel.loadCategory(topic.category_id, 1)
                onScreenChange(Screen.CategoryView(topic.category_id, held?.name ?: ""))
            }
        }
    }
    Column(Modifier.fillMaxSize().background(ForumBackground)) {
        // One progress bar, above whichever screen is shown, covers any load the view model
        // reports.
        if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth(), color = TealPrimary)
        when (currentScreen) {
            Screen.AllTopics -> AllTopicsScreen(viewModel, openTopic)
            // Back from a category always leads to the sections list, whichever tab is open.
            Screen.Sections -> SectionsScreen(viewModel, openCategory)
            is Screen.CategoryView ->
                CategoryScreen(viewModel, currentScreen, openTopic) { onScreenChange(Screen.Sections) }
            is Screen.TopicView -> TopicScreen(viewModel, currentScreen, topicBack)
        }
    }
}

// ---------------------------------------------------------------- shared pieces

@Composable
private fun ForumHeader(content: @Composable RowScope.() -> Unit) = Row(
    Modifier.fillMaxWidth().background(TealPrimary).heightIn(min = 56.dp).padding(horizontal = 8.dp, vertical = 4.dp),
    verticalAlignment = Alignment.CenterVertically,
    content = content,
)

/**
 * The caller's modifier (often a weight) comes first, then the inner padding; long titles stop at
 * two lines with an ellipsis.
 */
@Composable
private fun HeaderTitle(text: String, modifier: Modifier = Modifier) = Text(
    text, modifier.padding(horizontal = 8.dp), color = Color.White, fontSize = 18.sp,
    fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis,
)

/**
 * Overrides only the container colour; the default is the primary teal, and the load-more and
 * attach buttons pass the secondary one.
 */
@Composable
private fun tealButton(color: Color = TealPrimary) = ButtonDefaults.buttonColors(containerColor = color)

/**
 * Full width in the secondary teal; the caller supplies the label and the next-page request.
 */
@Composable
private fun LoadMoreButton(text: @Composable RowScope.() -> Unit, onClick: () -> Unit) =
    Button(onClick, Modifier.fillMaxWidth(), colors = tealButton(TealSecondary), content = text)

/** A pinned/closed tag on a white chip, so its colour stays readable on the teal header. */
@Composable
private fun HeaderTag(tag: @Composable () -> Unit) =
    Surface(shape = RoundedCornerShape(4.dp), color = Color.White, content = tag)

/** The picked image's name with a remove button; nothing when no image is picked. */
@Composable
private fun PickedImage(uri: Uri?, onRemove: () -> Unit) {
    // Returning early emits nothing, so the dialog or reply bar gets no empty row.
    if (uri == null) return
    Row(verticalAlignment = Alignment.CenterVertically) {
        // lastPathSegment can be null for some URIs, and the whole URI text is shown then.
        Text(
            uri.lastPathSegment ?: uri.toString(), Modifier.weight(1f), fontSize = 12.sp,
            color = Color.Gray, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        IconButton(onClick = onRemove, content = CS.removeIcon)
    }
}

/**
 * Null pagination means there is nothing more. Example: page 2 of 3 gives true, page 3 of 3 gives
 * false. Being an extension on the nullable type, it takes cat?.pagination directly.
 */
private fun Pagination?.hasMore() = this != null && page < total_pages

private val listPadding = PaddingValues(8.dp)

// ---------------------------------------------------------------- all topics

@Composable
private fun AllTopicsScreen(viewModel: ForumViewModel, onTopicClick: (Topic) -> Unit) {
    val topics by viewModel.allTopics.collectAsState()
    // Keyed on Unit, so it loads each time this screen enters composition, such as on every return
    // to it; the header button reloads on demand.
    LaunchedEffect(Unit) { viewModel.loadAllTopics() }
    Column(Modifier.fillMaxSize()) {
        ForumHeader {
            Box(Modifier.weight(1f).padding(horizontal = 8.dp)) { CS.allTopicsTitle() }
            IconButton(onClick = { viewModel.loadAllTopics() }, content = CS.refreshIconAlt)
        }
        // One read of the state is handed to the count, the keys and the item content, so all
        // three see the same list.
        val list = topics
        val content = AllTopicsItemContent(list, onTopicClick)
        LazyColumn(
            Modifier.fillMaxSize(), contentPadding = listPadding,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys come from topic ids, and LazyColumn requires keys to be unique, so the list
            // must not repeat a topic.
            items(
                list.size,
                key = AllTopicsItemKey({ it.id }, list),
                contentType = AllTopicsContentType(SectionNullKey, list),
            ) { i -> content(this, i) }
            item(content = CS.spacerItemAlt)
        }
    }
}

// ---------------------------------------------------------------- sections

@Composable
private fun SectionsScreen(viewModel: ForumViewModel, onCategoryClick: (Category) -> Unit) {
    // No load is started here; only the refresh button calls loadSections.
    val sections by viewModel.sections.collectAsState()
    Column(Modifier.fillMaxSize()) {
        ForumHeader {
            HeaderTitle("Разделы форума", Modifier.weight(1f))
            IconButton(onClick = { viewModel.loadSections() }, content = CS.refreshIcon)
        }
        LazyColumn(
            Modifier.fillMaxSize(), contentPadding = listPadding,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each section gives a bold heading item followed by one item per category, all in one
            // flat list.
            sections.forEach { section ->
                item(key = "section-${section.id}") {
                    Text(
                        section.name, Modifier.padding(top = 8.dp, start = 4.dp), color = TealPrimary,
                        fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    )
                }
                val cats = section.categories
                // Category keys come from category ids, and keys must be unique across the whole
                // list, so a category id may appear under only one section.
                items(
                    cats.size,
                    key = SectionItemKey({ it.id }, cats),
                    contentType = SectionItemContentType(SectionNullKey, cats),
                ) { i -> SectionCategoryCard(cats[i], SectionCategoryClick(onCategoryClick, cats[i])) }
            }
            item(content = CS.spacerItem)
        }
    }
}

/**
 * The whole card is the click target.
 */
@Composable
private fun SectionCategoryCard(category: Category, onClick: () -> Unit) = Card(
    Modifier.fillMaxWidth().clickable(onClick = onClick),
    shape = RoundedCornerShape(8.dp),
    colors = CardDefaults.cardColors(containerColor = ForumCardSurface),
) {
    Column(Modifier.padding(12.dp)) {
        Text(category.name, color = ForumTextDark, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        // Example: topics_count 5 and topics_total 12 give "Тем: 5 • Всего: 12"; with both null,
        // only "Тем: 0" shows.
        val total = category.topics_total?.let { " • Всего: $it" } ?: ""
        Text("Тем: ${category.topics_count ?: 0}$total", color = Color.Gray, fontSize = 12.sp)
    }
}

// ---------------------------------------------------------------- category

@Composable
private fun CategoryScreen(
    viewModel: ForumViewModel,
    screen: Screen.CategoryView,
    onTopicClick: (Topic) -> Unit,
    onBack: () -> Unit,
) {
    val held by viewModel.currentCategory.collectAsState()
    // A category still held from before (another id) is not shown while this one loads.
    val cat = held?.takeIf { it.category == null || it.category.id == screen.id }
    // The picked image is held here rather than in the dialog, so the picker result lands in it
    // and is passed down for display.
    var showCreate by remember { mutableStateOf(false) }
    var image by remember { mutableStateOf<Uri?>(null) }
    // A cancelled pick returns null and keeps the previous image.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) image = uri
    }
    val click: (Topic) -> Unit = { CategoryTopicClick(onTopicClick, it).invoke() }
    // System back does the same as the header arrow.
    BackHandler(onBack = onBack)
    Column(Modifier.fillMaxSize()) {
        ForumHeader {
            IconButton(onClick = onBack, content = CS.backIconAlt)
            // The screen's name covers the time before data arrives; it is empty when reached
            // through topicBack while another category was held.
            HeaderTitle(cat?.category?.name ?: screen.name, Modifier.weight(1f))
        }
        Box(Modifier.fillMaxWidth().weight(1f)) {
            // Before data arrives both lists are empty, and only the spacer shows.
            val pinned = cat?.pinned.orEmpty()
            val topics = cat?.topics.orEmpty()
            LazyColumn(
                Modifier.fillMaxSize(), contentPadding = listPadding,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Pinned topics come above the regular ones; neither list gets keys, so a topic
                // found in both does not clash.
                categoryTopics(pinned, click)
                categoryTopics(topics, click)
                // The button asks for the next page only while the current page is below
                // total_pages.
                if (cat?.pagination.hasMore()) {
                    item { LoadMoreButton(CS.loadMoreTopicsText) { viewModel.loadMoreCategoryTopics(screen.id) } }
                }
                item { Spacer(Modifier.height(72.dp)) } // keeps the last card clear of the button
            }
            FloatingActionButton(
                onClick = { showCreate = true },
                modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                containerColor = TealPrimary,
                contentColor = Color.White,
                content = CS.newTopicIcon,
            )
        }
    }
    if (showCreate) {
        // Closing also drops the picked image, so the next dialog starts without one.
        val close = { showCreate = false; image = null }
        // The dialog closes only when createTopic calls back; until then it stays open with the
        // typed text and image.
        CreateTopicDialog(image, { picker.launch("image/*") }, { image = null }, close) { title, message ->
            viewModel.createTopic(screen.id, title, message, image) { close() }
        }
    }
}

private fun LazyListScope.categoryTopics(list: List<Topic>, click: (Topic) -> Unit) {
    // Called through its own member: used as a function value it fails at run time (the Compose
    // compiler gives the class no Function4 bridge).
    val content = CategoryItemContent(list, click)
    // No key is given, so items are keyed by position, and the same topic may appear in both the
    // pinned and the regular list.
    items(list.size, contentType = CategoryItemContentType(SectionNullKey, list)) { i -> content(this, i) }
}

@Composable
private fun CreateTopicDialog(
    image: Uri?,
    onPick: () -> Unit,
    onRemoveImage: () -> Unit,
    onDismiss: () -> Unit,
    onCreate: (String, String) -> Unit,
) {
    // The fields live inside the dialog, which leaves composition when closed, so each opening
    // starts empty.
    var title by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = CS.createNewTopicTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    title, { title = it }, Modifier.fillMaxWidth(),
                    label = CS.topicTitleLabel, singleLine = true,
                )
                OutlinedTextField(
                    message, { message = it }, Modifier.fillMaxWidth(),
                    label = CS.messageTextLabel, minLines = 3,
                )
                // The picker result goes to the caller's state and comes back here as image.
                Button(onClick = onPick, colors = tealButton(TealSecondary), content = CS.attachImageContent)
                PickedImage(image, onRemoveImage)
            }
        },
        confirmButton = {
            Button(
                onClick = { onCreate(title, message) },
                colors = tealButton(),
                content = CS.createButtonText,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = CS.cancelButtonText) },
    )
}

// ---------------------------------------------------------------- topic

@Composable
private fun TopicScreen(viewModel: ForumViewModel, screen: Screen.TopicView, onBack: (Topic?) -> Unit) {
    val held by viewModel.currentTopic.collectAsState()
    val viewed by viewModel.viewedProfile.collectAsState()
    // A topic still held from before (another id) is not shown while this one loads.
    val res = held?.takeIf { it.topic == null || it.topic.id == screen.id }
    // Null while loading, or while only another topic's data is held.
    val topic = res?.topic
    val messages = res?.messages.orEmpty()
    // Reply target and image are keyed on the topic id, so opening another topic drops them; the
    // edit and profile state below has no key.
    var replyTarget by remember(screen.id) { mutableStateOf<Message?>(null) }
    var replyImage by remember(screen.id) { mutableStateOf<Uri?>(null) }
    var editing by remember { mutableStateOf<Message?>(null) }
    var editImage by remember { mutableStateOf<Uri?>(null) }
    var editTitle by remember { mutableStateOf(false) }
    var profileOf by remember { mutableStateOf<Int?>(null) }
    // Separate pickers, so an image chosen for a reply never lands in an edit, and the reverse.
    val replyPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) replyImage = uri
    }
    val editPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) editImage = uri
    }
    // Back hands over the loaded topic, or null if none has loaded, so topicBack can pick the
    // destination.
    BackHandler { onBack(topic) }
    Column(Modifier.fillMaxSize()) {
        ForumHeader {
            IconButton(onClick = { onBack(topic) }, content = CS.backIcon)
            Column(Modifier.weight(1f)) {
                HeaderTitle(topic?.title ?: screen.title)
                // The tag row appears only for a pinned or closed topic; before loading, neither
                // shows.
                if (topic != null && (topic.is_pinned || topic.is_closed)) {
                    Row(Modifier.padding(start = 8.dp, top = 2.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        if (topic.is_pinned) HeaderTag(CS.pinnedTagAlt)
                        if (topic.is_closed) HeaderTag(CS.closedTagAlt)
                    }
                }
            }
            // Only a loaded topic whose can_edit is true gets the title edit icon.
            if (topic?.can_edit == true) IconButton(onClick = { editTitle = true }, content = CS.editTitleIcon)
        }
        LazyColumn(
            Modifier.fillMaxWidth().weight(1f), contentPadding = listPadding,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // No keys: merged pages may repeat a message when new ones shift the pages.
            items(messages.size) { i ->
                val msg = messages[i]
                // An avatar click sets profileOf before asking for the profile, so the dialog
                // opens at once with a spinner. An edit click clears editImage first, so an image
                // picked for an earlier edit is not carried over.
                MessageCard(
                    msg,
                    onAvatar = { profileOf = msg.author_id; viewModel.viewUserProfile(msg.author_id) },
                    onReply = { replyTarget = msg },
                    onEdit = { editImage = null; editing = msg },
                    onDelete = { viewModel.deleteMessage(msg.id, screen.id) },
                )
            }
            // Shown only while the message page is below total_pages.
            if (res?.pagination.hasMore()) {
                item { LoadMoreButton(CS.loadMoreMessagesText) { viewModel.loadMoreTopicMessages(screen.id) } }
            }
        }
        // The server decides who may reply; a refusal comes back as the error message.
        if (topic != null) {
            // Shown only after the topic has loaded.
            ReplyBar(
                screen.id, replyTarget, replyImage,
                onClearTarget = { replyTarget = null },
                onPick = { replyPicker.launch("image/*") },
                onRemoveImage = { replyImage = null },
            ) { text, done ->
                viewModel.replyToTopic(screen.id, text, replyTarget?.id, replyImage) {
                    // When replyToTopic calls back, done clears the draft text and the target and
                    // image are reset; until then all three stay.
                    done(); replyTarget = null; replyImage = null
                }
            }
        }
    }
    // Needs the loaded topic for its id and current title; the flag clears when editTopicTitle
    // calls back or the dialog is dismissed.
    if (editTitle && topic != null) {
        EditTitleDialog(topic.title, { editTitle = false }) { title ->
            viewModel.editTopicTitle(topic.id, title) { editTitle = false }
        }
    }
    // A non-null editing opens the dialog. close clears it together with the picked image, and the
    // callback given to editMessage runs close after saving.
    editing?.let { msg ->
        val close = { editing = null; editImage = null }
        EditMessageDialog(msg, editImage, { editPicker.launch("image/*") }, { editImage = null }, close) { text, deleteAttachment ->
            viewModel.editMessage(msg.id, screen.id, text, deleteAttachment, editImage) { close() }
        }
    }
    // viewed may still hold a previously opened profile. It is passed only when its user id
    // matches, so the dialog shows a spinner instead of the wrong user.
    profileOf?.let { id ->
        ProfileDialog(viewed?.takeIf { it.user?.id == id }) { profileOf = null }
    }
}

@Composable
private fun MessageCard(
    msg: Message,
    onAvatar: () -> Unit,
    onReply: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // A message without an author shows "?" as its login, also in the avatar description.
    val login = msg.author?.login ?: "?"
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = ForumCardSurface),
    ) {
        Column(Modifier.padding(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ForumUserAvatar(
                    msg.author,
                    Modifier.clickable(onClick = onAvatar).semantics { contentDescription = "Avatar $login" },
                    size = 36,
                )
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(login, color = ForumTextDark, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        // A missing prava is treated as 0.
                        UserRoleBadge(msg.author?.prava ?: 0)
                    }
                    Text(msg.created_at, color = Color.Gray, fontSize = 11.sp)
                }
                IconButton(onClick = onReply, modifier = Modifier.size(32.dp), content = CS.replyIcon)
                // Reply is always offered; edit and delete appear only when the message's own
                // flags are true.
                if (msg.can_edit == true) IconButton(onClick = onEdit, modifier = Modifier.size(32.dp), content = CS.editIcon)
                if (msg.can_delete == true) IconButton(onClick = onDelete, modifier = Modifier.size(32.dp), content = CS.deleteIcon)
            }
            // Shows the login of the replied-to author when the message is a reply.
            msg.reply_to?.let {
                Text("↪ ${it.login}", Modifier.padding(top = 4.dp), color = TealSecondary, fontSize = 12.sp)
            }
            Text(parseBBCode(msg.text), Modifier.padding(top = 6.dp), color = ForumTextDark, fontSize = 14.sp)
            msg.attachment?.let { AttachmentView(it) }
        }
    }
}

@Composable
private fun ReplyBar(
    topicId: Int,
    target: Message?,
    image: Uri?,
    onClearTarget: () -> Unit,
    onPick: () -> Unit,
    onRemoveImage: () -> Unit,
    onSend: (String, () -> Unit) -> Unit,
) {
    // The draft is keyed on the topic id, so it is dropped when another topic opens.
    var text by remember(topicId) { mutableStateOf("") }
    // Sits below the message list rather than inside it, so it stays in place while messages
    // scroll.
    Surface(color = Color.White, shadowElevation = 4.dp) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
            if (target != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Ответ для: ${target.author?.login ?: "?"}", Modifier.weight(1f),
                        color = TealSecondary, fontSize = 12.sp,
                    )
                    IconButton(onClick = onClearTarget, modifier = Modifier.size(28.dp), content = CS.dismissIcon)
                }
            }
            PickedImage(image, onRemoveImage)
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onPick) {
                    Icon(Icons.Filled.Image, contentDescription = "Attach image", tint = TealSecondary)
                }
                OutlinedTextField(
                    text, { text = it }, Modifier.weight(1f),
                    placeholder = CS.replyPlaceholder, maxLines = 4,
                )
                IconButton(
                    onClick = { onSend(text) { text = "" } },
                    content = CS.sendIcon,
                )
            }
        }
    }
}

@Composable
private fun EditTitleDialog(current: String, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // Starts from the current title. The dialog leaves composition when closed, so each opening
    // starts again from the topic's title.
    var title by remember { mutableStateOf(current) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = CS.editTopicTitleText,
        text = {
            OutlinedTextField(
                title, { title = it }, Modifier.fillMaxWidth(),
                label = CS.newTitleLabel, singleLine = true,
            )
        },
        confirmButton = {
            Button(
                onClick = { onSave(title) },
                colors = tealButton(), content = CS.saveButtonText,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = CS.cancelButtonGrayText) },
    )
}

@Composable
private fun EditMessageDialog(
    msg: Message,
    image: Uri?,
    onPick: () -> Unit,
    onRemoveImage: () -> Unit,
    onDismiss: () -> Unit,
    onSave: (String, Boolean) -> Unit,
) {
    // Keyed on the message id, so opening the dialog for another message resets the text and the
    // delete switch.
    var text by remember(msg.id) { mutableStateOf(msg.text) }
    var deleteAttachment by remember(msg.id) { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = CS.editMessageText,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    text, { text = it }, Modifier.fillMaxWidth(),
                    label = CS.messageTextLabelAlt, minLines = 3,
                )
                // The switch appears only when there is an attachment; otherwise deleteAttachment
                // stays false.
                if (msg.attachment != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Удалить вложение", Modifier.weight(1f), fontSize = 13.sp)
                        Switch(
                            deleteAttachment, { deleteAttachment = it },
                            Modifier.semantics { contentDescription = "Delete attachment" },
                            colors = SwitchDefaults.colors(checkedTrackColor = TealPrimary),
                        )
                    }
                }
                // The chosen image stays in TopicScreen state and is sent to editMessage together
                // with the text and the switch value, so both can be set at once.
                Button(onClick = onPick, colors = tealButton(TealSecondary), content = CS.replaceAttachmentContent)
                PickedImage(image, onRemoveImage)
            }
        },
        confirmButton = {
            Button(
                onClick = { onSave(text, deleteAttachment) },
                colors = tealButton(), content = CS.saveButtonTextAlt,
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = CS.cancelButtonGrayTextAlt) },
    )
}

/** The viewed profile; a spinner until the asked-for user's profile arrives. */
@Composable
private fun ProfileDialog(profile: UserProfileResponse?, onDismiss: () -> Unit) {
    // With no user yet, the title shows "…" and no role badge.
    val user = profile?.user
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ForumUserAvatar(user, size = 48)
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(user?.login ?: "…", fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    if (user != null) UserRoleBadge(user.prava ?: 0)
                }
            }
        },
        text = {
            if (profile == null) {
                // A null profile is what TopicScreen passes until the asked-for user arrives.
                CircularProgressIndicator(color = TealPrimary)
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Stats and ban are optional, and each block shows only when present.
                    profile.stats?.let {
                        Text("Тем: ${it.topics_count}")
                        Text("Сообщений: ${it.posts_count}")
                    }
                    profile.ban?.let { ban ->
                        Text("Бан: ${ban.type_name}", color = TagClosed, fontWeight = FontWeight.Bold)
                        Text("Причина: ${ban.reason}")
                        // A permanent ban shows no end; otherwise the until value is shown as
                        // received.
                        Text(if (ban.is_permanent) "Навсегда" else "До: ${ban.until}")
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Закрыть", color = TealPrimary) } },
    )
}
