/*
 * Renders forum content pieces in Jetpack Compose: BBCode text as styled AnnotatedString, round
 * user avatars with a gradient fallback and online dot, role badges, and attachment cards. Avatar
 * URLs are rebuilt onto the fixed forum host before Coil's AsyncImage loads them. Attachment cards
 * keep a local flag that opens a full-screen Dialog for images. For other files they hand the
 * download URL to the system DownloadManager through downloadFile. Apart from that flag and the
 * remembered avatar values, the pieces share no state.
 */
package com.garlevia.forum.ui.components

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.garlevia.forum.data.Attachment
import com.garlevia.forum.data.User
import com.garlevia.forum.ui.theme.TagDev
import com.garlevia.forum.ui.theme.TagModerator
import com.garlevia.forum.ui.theme.TagPinned
import com.garlevia.forum.ui.theme.TagUser
import com.garlevia.forum.ui.theme.TagVIP
import com.garlevia.forum.ui.theme.TealPrimary
import com.garlevia.forum.ui.theme.TealSecondary

/**
 * Scans left to right, copying plain text and turning each [tag]body[/tag] pair into a styled
 * span; the body is appended as-is, so tags inside it are not parsed again. Example: "a [b]x[/b]
 * c" appends "a ", then bold "x" (closing tag found at index 6), then resumes at 6+4=10 and
 * appends " c".
 */
fun parseBBCode(text: String): AnnotatedString {
    return buildAnnotatedString {
        var currentIndex = 0
        while (currentIndex < text.length) {
            val bracketOpen = text.indexOf('[', currentIndex)
            // No more brackets, so the rest of the text is plain and the loop ends.
            if (bracketOpen == -1) {
                append(text.substring(currentIndex))
                break
            }

            append(text.substring(currentIndex, bracketOpen))
            val bracketClose = text.indexOf(']', bracketOpen)
            // A "[" with no later "]" is kept as a literal character, and scanning resumes just
            // after it, so the loop always advances.
            if (bracketClose == -1) {
                append("[")
                currentIndex = bracketOpen + 1
                continue
            }

            val fullTag = text.substring(bracketOpen + 1, bracketClose)
            // For "q=Ann" the tag name is "q", so the closing tag searched for is "[/q]"; the
            // "=value" part never appears in the closing tag.
            val tagName = fullTag.substringBefore('=')
            val closingTag = "[/$tagName]"
            val closingTagIndex = text.indexOf(closingTag, bracketClose)

            // An opening tag with no matching closing tag is written back verbatim, brackets
            // included, and scanning continues after its "]".
            if (closingTagIndex == -1) {
                append(text.substring(bracketOpen, bracketClose + 1))
                currentIndex = bracketClose + 1
                continue
            }

            val bodyContent = text.substring(bracketClose + 1, closingTagIndex)

            // Only the exact tags b, i and u are styled; a tag starting with q is a quote, and any
            // other matched tag keeps its body but drops its tags.
            when {
                fullTag == "b" -> {
                    pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                    // try/finally keeps pushStyle and pop paired so a failure while appending
                    // cannot leave the style open for later text.
                    try { append(bodyContent) } finally { pop() }
                }
                fullTag == "i" -> {
                    pushStyle(SpanStyle(fontStyle = FontStyle.Italic))
                    try { append(bodyContent) } finally { pop() }
                }
                fullTag == "u" -> {
                    pushStyle(SpanStyle(textDecoration = TextDecoration.Underline))
                    try { append(bodyContent) } finally { pop() }
                }
                fullTag.startsWith("q") -> {
                    // Without "=" the author falls back to the fixed default label. Example:
                    // "[q=Ann]hi[/q]" renders as «Ann: hi» in grey italic on a faint background.
                    val author = fullTag.substringAfter('=', "Цитата")
                    pushStyle(
                        SpanStyle(
                            color = Color.Gray,
                            fontStyle = FontStyle.Italic,
                            background = Color.LightGray.copy(alpha = 0.2f)
                        )
                    )
                    try {
                        append("«$author: $bodyContent»")
                    } finally {
                        pop()
                    }
                }
                else -> {
                    append(bodyContent)
                }
            }
            // Skips past the closing tag so its text is never emitted.
            currentIndex = closingTagIndex + closingTag.length
        }
    }
}

/**
 * Draws a circle of the given size in dp, filled with the user's two-colour gradient, showing
 * either the avatar image or the login's first letter, plus a green dot when is_online is true. A
 * null user gets the default gradient and "?".
 */
@Composable
fun ForumUserAvatar(
    user: User?,
    modifier: Modifier = Modifier,
    size: Int = 40
) {
    // Keyed on the gradient string so colours are parsed only when it changes. Example:
    // "#112233,#445566" gives two colours, and any parts after the second are ignored. A string
    // without a comma, or one that parseColor rejects, gives the teal pair.
    val gradientColors = remember(user?.gradient) {
        val gradient = user?.gradient ?: ""
        if (gradient.isNotEmpty() && gradient.contains(",")) {
            val parts = gradient.split(",")
            try {
                listOf(
                    Color(android.graphics.Color.parseColor(parts[0])),
                    Color(android.graphics.Color.parseColor(parts[1]))
                )
            } catch (e: Exception) {
                listOf(TealPrimary, TealSecondary)
            }
        } else {
            listOf(TealPrimary, TealSecondary)
        }
    }

    // avatar_url takes priority; ava is used only when avatar_url is null.
    val avatarUrl = user?.avatar_url ?: user?.ava
    val fullAvatarUrl = remember(avatarUrl) {
        if (avatarUrl.isNullOrEmpty()) {
            null
        } else {
            val raw = avatarUrl.trim()
            // Example: an absolute avatar URL whose path is /a/b.png with query v=2 becomes the
            // forum host plus "/a/b.png?v=2"; the original host is discarded. If parsing throws,
            // the bare forum host is used.
            if (raw.startsWith("http://") || raw.startsWith("https://")) {
                // Absolute URLs keep only their path and query, re-rooted on the forum host
                try {
                    val parsed = Uri.parse(raw)
                    val path = parsed.path ?: ""
                    val query = parsed.query
                    val pathWithQuery = if (query != null) "$path?$query" else path
                    val finalPath = if (!pathWithQuery.startsWith("/")) "/$pathWithQuery" else pathWithQuery
                    "https://forum.example$finalPath"
                } catch (e: Exception) {
                    "https://forum.example"
                }
            } else {
                // Relative paths get a leading slash if missing, so "img/a.png" becomes
                // "/img/a.png" on the forum host.
                val result = if (raw.startsWith("/")) raw else "/$raw"
                "https://forum.example$result"
            }
        }
    }

    Box(
        modifier = modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(Brush.linearGradient(gradientColors)),
        contentAlignment = Alignment.Center
    ) {
        // With no usable URL the initial letter is shown instead; a blank login also yields "?".
        if (!fullAvatarUrl.isNullOrEmpty()) {
            AsyncImage(
                model = fullAvatarUrl,
                contentDescription = "Avatar",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .border(1.5.dp, Color.White, CircleShape),
                contentScale = ContentScale.Crop
            )
        } else {
            val firstLetter = user?.login?.firstOrNull()?.toString()?.uppercase() ?: "?"
            Text(
                text = firstLetter,
                color = Color.White,
                fontSize = (size * 0.4).sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Green Status Dot if online
        if (user?.is_online == true) {
            // The dot is a quarter of the avatar size (10dp for size 40), pinned to the
            // bottom-right corner.
            Box(
                modifier = Modifier
                    .size((size * 0.25).dp)
                    .clip(CircleShape)
                    .background(Color.Green)
                    .align(Alignment.BottomEnd)
                    .border(1.dp, Color.White, CircleShape)
            )
        }
    }
}

@Composable
fun UserRoleBadge(role: Int) {
    // Role codes 1 to 5 map to a label and colour; codes 2 and 3 share the moderator colour, and
    // any other value, including 0 or negatives, shows the ordinary user label.
    val (text, color) = when (role) {
        1 -> "VIP" to TagVIP
        2 -> "Модер" to TagModerator
        3 -> "Ст. Модер" to TagModerator
        4 -> "Админ" to TagPinned
        5 -> "Разработчик" to TagDev
        else -> "Юзер" to TagUser
    }

    Surface(
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
        shape = RoundedCornerShape(4.dp),
        color = color.copy(alpha = 0.15f),
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
            color = color,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Shows one attachment as a card: images get a header row and a tappable 150dp preview, other
 * files get a name, extension and size row with a download button. The full-image flag lives in
 * this composition only, so each attachment card opens its own viewer.
 */
@Composable
fun AttachmentView(
    attachment: Attachment,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    var showFullImage by remember { mutableStateOf(false) }

    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 4.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
        )
    ) {
        if (attachment.is_image) {
            Column(modifier = Modifier.padding(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Filled.Image,
                        contentDescription = "Image",
                        modifier = Modifier.size(16.dp),
                        tint = TealSecondary
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = attachment.original,
                        modifier = Modifier.weight(1f),
                        fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Text(
                        text = attachment.size_human,
                        color = Color.Gray,
                        fontSize = 10.sp
                    )
                }
                Spacer(modifier = Modifier.height(6.dp))
                // The preview prefers the thumbnail and falls back to the full URL when thumb_url
                // is null.
                val displayUrl = attachment.thumb_url ?: attachment.url
                AsyncImage(
                    model = displayUrl,
                    contentDescription = "Image attachment",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(150.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .clickable { showFullImage = true },
                    contentScale = ContentScale.Fit
                )
            }
        } else {
            // Non-image file attachment
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Filled.AttachFile,
                    contentDescription = "File",
                    tint = Color.Gray
                )
                Spacer(modifier = Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = attachment.original,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // Example: ext "pdf" and size_human "1.2 MB" give "PDF • 1.2 MB".
                    Text(
                        text = "${attachment.ext.uppercase()} • ${attachment.size_human}",
                        color = Color.Gray,
                        fontSize = 10.sp
                    )
                }
                // The download is started with the attachment's download_url, not its display url,
                // and uses the original file name.
                IconButton(
                    onClick = {
                        downloadFile(context, attachment.download_url, attachment.original)
                    }
                ) {
                    Icon(
                        imageVector = Icons.Filled.AttachFile,
                        contentDescription = "Download",
                        tint = TealSecondary
                    )
                }
            }
        }
    }

    // Full-screen image viewer
    if (showFullImage && attachment.is_image) {
        // Shown only while the flag is set and the attachment is an image; both the dismiss
        // request and the close button clear the flag. usePlatformDefaultWidth = false lets the
        // dialog fill the whole screen width.
        Dialog(
            onDismissRequest = { showFullImage = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = Color.Black
            ) {
                Box(modifier = Modifier.fillMaxSize()) {
                    // The viewer loads the full url, not the thumbnail.
                    AsyncImage(
                        model = attachment.url,
                        contentDescription = "Full Image View",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                    // Close Button in top corner
                    IconButton(
                        onClick = { showFullImage = false },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(16.dp)
                            .background(Color.Black.copy(alpha = 0.5f), CircleShape)
                    ) {
                        Icon(
                            imageVector = Icons.Filled.AttachFile,
                            contentDescription = "Close Image",
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds a DownloadManager request that saves to the public Downloads directory under the given
 * file name, allowing metered and roaming networks and showing a notification while running and
 * after completion. enqueue only queues the job with the system service, so the success toast
 * means the download was queued, not finished. Any exception from parsing, building or enqueueing
 * is reported in a long toast with its message instead of propagating.
 */
private fun downloadFile(context: Context, url: String, filename: String) {
    try {
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(filename)
            .setDescription("Скачивание файла с форума...")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)
        Toast.makeText(context, "Скачивание началось: $filename", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(context, "Ошибка скачивания: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
