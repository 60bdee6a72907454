/*
 * Turns forum data into Jetpack Compose pieces: a small BBCode-to-AnnotatedString converter, a
 * circular user avatar, a role badge and an attachment card. Avatar URLs are rebuilt against
 * ApiClient.FORUM_HOST before Coil loads them, and the avatar background comes from the user's
 * comma-separated gradient string. The attachment card keeps its own full-screen flag: images show
 * inline and open a tap-to-enlarge dialog, while other files get a download button. That button
 * passes the URL to the system DownloadManager through downloadFile, which names the target file
 * in the public Downloads folder via downloadFileName.
 */
package com.example.ui.components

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
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.example.data.ApiClient
import com.example.data.Attachment
import com.example.data.User
import com.example.ui.theme.TagDev
import com.example.ui.theme.TagModerator
import com.example.ui.theme.TagPinned
import com.example.ui.theme.TagUser
import com.example.ui.theme.TagVIP
import com.example.ui.theme.TealPrimary
import com.example.ui.theme.TealSecondary

// Lightweight BBCode parser converting forum tags to styled text
fun parseBBCode(text: String): AnnotatedString {
    // Scans left to right, one open tag at a time, and never nests. Everything between an open tag
    // and the first matching close tag is appended as plain text, so inner tags show literally.
    // For example, "a[b]x[/b]c" appends "a", finds rawTag "b" and closeTag "[/b]" at index 5,
    // appends bold "x", jumps to 5+4=9, then appends "c".
    return buildAnnotatedString {
        var currentIndex = 0
        while (currentIndex < text.length) {
            val openStart = text.indexOf('[', currentIndex)
            // With no '[' left, the rest of the text is appended as is and the loop ends.
            if (openStart == -1) {
                append(text.substring(currentIndex))
                break
            }

            // Append any text between currentIndex and openStart
            append(text.substring(currentIndex, openStart))

            val openEnd = text.indexOf(']', openStart)
            // A '[' with no ']' after it is kept as a literal character, and scanning resumes just
            // past it so the loop still advances.
            if (openEnd == -1) {
                append("[")
                currentIndex = openStart + 1
                continue
            }

            val rawTag = text.substring(openStart + 1, openEnd)
            // The close tag is built from the name before '=', so "[q=x]" must be closed by "[/q]"
            // and not by "[/q=x]".
            val tagName = rawTag.substringBefore('=')
            val closeTag = "[/$tagName]"

            val closeStart = text.indexOf(closeTag, openEnd)
            // An open tag with no matching close is emitted literally, including its brackets, and
            // scanning continues after its ']'.
            if (closeStart == -1) {
                append(text.substring(openStart, openEnd + 1))
                currentIndex = openEnd + 1
                continue
            }

            val tagContent = text.substring(openEnd + 1, closeStart)

            // Matching uses the full rawTag, so "[b=1]...[/b]" misses the bold branch and falls to
            // the plain else branch.
            when {
                rawTag == "b" -> {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append(tagContent)
                    }
                }
                rawTag == "i" -> {
                    withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                        append(tagContent)
                    }
                }
                rawTag == "u" -> {
                    withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) {
                        append(tagContent)
                    }
                }
                // Any tag whose text begins with 'q' lands here. The author is the part after '=',
                // or the fixed fallback label when there is no '='. For example, "[q=x]hi[/q]"
                // renders «x: hi» in gray italics.
                rawTag.startsWith("q") -> {
                    val author = rawTag.substringAfter('=', "Цитата")
                    withStyle(SpanStyle(color = Color.Gray, fontStyle = FontStyle.Italic, background = Color.LightGray.copy(alpha = 0.2f))) {
                        append("«$author: $tagContent»")
                    }
                }
                else -> {
                    // Unknown tags drop their markup but keep their inner text unstyled.
                    append(tagContent)
                }
            }

            // Skips past the whole close tag so the next search starts after it.
            currentIndex = closeStart + closeTag.length
        }
    }
}

@Composable
fun ForumUserAvatar(
    user: User?,
    modifier: Modifier = Modifier,
    size: Int = 40
) {
    // Recomputed only when the gradient string changes. Only the first two comma-separated entries
    // are used, and a color that parseColor cannot read (an empty part, say) throws, which falls
    // back to the teal pair.
    val gradientColors = remember(user?.gradient) {
        val gradientStr = user?.gradient ?: ""
        if (gradientStr.isNotEmpty() && gradientStr.contains(",")) {
            val parts = gradientStr.split(",")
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

    // Keyed on the same expression it computes from, so avatar_url wins over ava whenever it is
    // non-null.
    val absoluteUrl = remember(user?.avatar_url ?: user?.ava) {
        val rawUrl = user?.avatar_url ?: user?.ava
        if (!rawUrl.isNullOrEmpty()) {
            val trimmedUrl = rawUrl.trim()
            when {
                // For absolute http(s) URLs only the path and query are kept, and the host is
                // replaced by FORUM_HOST. A path "/a/b.png" with query "v=2" becomes FORUM_HOST +
                // "/a/b.png?v=2". Any fragment is dropped.
                trimmedUrl.startsWith("http://") || trimmedUrl.startsWith("https://") -> {
                    try {
                        val uri = Uri.parse(trimmedUrl)
                        val path = uri.path ?: ""
                        val query = uri.query
                        val newPath = if (query != null) "$path?$query" else path
                        val normalizedPath = if (newPath.startsWith("/")) newPath else "/$newPath"
                        "${ApiClient.FORUM_HOST}$normalizedPath"
                    } catch (e: Exception) {
                        // If parsing throws, the bare host is used as the model.
                        ApiClient.FORUM_HOST
                    }
                }
                else -> {
                    // Relative paths get a leading slash when missing: "img/1.png" becomes
                    // FORUM_HOST + "/img/1.png".
                    val normalizedPath = if (trimmedUrl.startsWith("/")) trimmedUrl else "/$trimmedUrl"
                    "${ApiClient.FORUM_HOST}$normalizedPath"
                }
            }
        } else {
            // A null or empty raw URL yields null, which selects the initial-letter fallback
            // below.
            null
        }
    }

    Box(
        modifier = modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(Brush.linearGradient(gradientColors)),
        contentAlignment = Alignment.Center
    ) {
        if (!absoluteUrl.isNullOrEmpty()) {
            AsyncImage(
                model = absoluteUrl,
                contentDescription = "Avatar",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .border(1.5.dp, Color.White, CircleShape),
                contentScale = ContentScale.Crop
            )
        } else {
            // Shows the first character of login in upper case, or "?" when the user or login is
            // null or the login is empty. Text is 40% of the avatar size, so 16sp at the default
            // 40.
            Text(
                text = user?.login?.firstOrNull()?.toString()?.uppercase() ?: "?",
                color = Color.White,
                fontSize = (size * 0.4).sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Status dot online
        val isOnline = user?.is_online == true
        if (isOnline) {
            // Declared after the image, so it is drawn on top of it in the bottom-end corner, at a
            // quarter of the avatar size (10dp at 40).
            Box(
                modifier = Modifier
                    .size((size * 0.25f).dp)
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
    // Roles 2 and 3 share the moderator color. Any value outside 1..5, including 0 and negatives,
    // falls to the plain user label.
    val (label, color) = when (role) {
        1 -> "VIP" to TagVIP
        2 -> "Модер" to TagModerator
        3 -> "Ст. Модер" to TagModerator
        4 -> "Админ" to TagPinned
        5 -> "Разработчик" to TagDev
        else -> "Юзер" to TagUser
    }

    // The background is the role color at 15% alpha, and the text uses the full color.
    Surface(
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
        shape = RoundedCornerShape(4.dp),
        color = color.copy(alpha = 0.15f)
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
            color = color,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun AttachmentView(attachment: Attachment, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Each card has its own flag, remembered across recompositions of that card. Only the image
    // branch's click sets it to true.
    val showFullScreen = remember { mutableStateOf(false) }

    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
        )
    ) {
        if (attachment.is_image) {
            Column(modifier = Modifier.padding(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.Image,
                        contentDescription = "Image",
                        modifier = Modifier.size(16.dp),
                        tint = TealSecondary
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = attachment.original,
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                    Text(
                        text = attachment.size_human,
                        fontSize = 10.sp,
                        color = Color.Gray
                    )
                }
                Spacer(Modifier.height(6.dp))
                // Uses the thumbnail when there is one and the full URL otherwise. Tapping it
                // opens the full-screen dialog.
                AsyncImage(
                    model = attachment.thumb_url ?: attachment.url,
                    contentDescription = "Image attachment",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(150.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .clickable { showFullScreen.value = true },
                    contentScale = ContentScale.Fit
                )
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.AttachFile,
                    contentDescription = "File",
                    tint = Color.Gray
                )
                Spacer(Modifier.width(8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = attachment.original,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = "${attachment.ext.uppercase()} • ${attachment.size_human}",
                        fontSize = 10.sp,
                        color = Color.Gray
                    )
                }
                // Passes download_url with the attachment's display name; the sanitizing of that
                // name happens in downloadFile.
                IconButton(
                    onClick = {
                        downloadFile(context, attachment.download_url, attachment.original)
                    },
                    content = ComposableSingletonsForumComponents.downloadIcon
                )
            }
        }
    }

    // Also checks is_image, so the dialog only ever shows for image attachments.
    if (showFullScreen.value && attachment.is_image) {
        Dialog(
            onDismissRequest = { showFullScreen.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Black) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // Loads the full url here, not thumb_url, so the enlarged view can differ from
                    // the inline preview.
                    AsyncImage(
                        model = attachment.url,
                        contentDescription = "Full Image View",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit
                    )
                    // Declared after the image, so it overlays it at the top end. It clears the
                    // same flag as a back press or outside tap.
                    IconButton(
                        onClick = { showFullScreen.value = false },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(16.dp)
                            .background(Color.Black.copy(alpha = 0.5f), CircleShape),
                        content = ComposableSingletonsForumComponents.closeIcon
                    )
                }
            }
        }
    }
}

private fun downloadFile(context: Context, url: String, filename: String) {
    // The success toast only means the request was queued; progress and completion are reported by
    // the system notification. Any exception from building or enqueuing, such as a URI that
    // DownloadManager rejects, shows a long toast with its message instead.
    try {
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(filename)
            .setDescription("Скачивание файла с форума...")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName(filename))
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)

        Toast.makeText(context, "Скачивание началось: $filename", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(context, "Ошибка скачивания: ${e.message}", Toast.LENGTH_LONG).show()
    }
}

private fun downloadFileName(filename: String): String {
    // Slashes and backslashes become underscores so the name stays a single segment inside
    // Downloads: "a/b.txt" becomes "a_b.txt".
    val name = filename.replace('/', '_').replace('\\', '_')
    // The special names "." and ".." become "_" and "__", so neither points at the folder itself
    // or its parent.
    return if (name == "." || name == "..") name.replace('.', '_') else name
}
