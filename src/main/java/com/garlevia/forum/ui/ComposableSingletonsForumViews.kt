/*
 * Holds fixed pieces of Compose UI content (icons, field labels, button captions, dialog titles,
 * tag chips and list spacers) as fields of one object, each built once by composableLambdaInstance
 * and passed into slot parameters of other composables. None of the blocks capture local values,
 * so one instance can serve every call site and every recomposition instead of a new lambda being
 * allocated each time. Each field is cast to a plain function type. Slots with no receiver get
 * Function2 of Composer and an Int. Slots that run inside a row or a lazy list item get Function3
 * with a RowScope or LazyItemScope first. The object holds no mutable state, so its fields can be
 * read in any order.
 */
package com.garlevia.forum.ui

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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garlevia.forum.ui.theme.TagClosed
import com.garlevia.forum.ui.theme.TagPinned
import com.garlevia.forum.ui.theme.TealPrimary
import com.garlevia.forum.ui.theme.TealSecondary
import com.garlevia.forum.ui.theme.TealTertiary

// Shared, capture-free composable lambdas used by the forum views.
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsForumViews {

    /**
     * tracked = false tells the runtime not to record reads of this lambda for invalidation, which
     * fits a block with no inputs that could change. The cast is needed because
     * composableLambdaInstance returns a ComposableLambda, while slots take the function shape of
     * a parameterless composable: the Composer plus an Int of change flags.
     */
    internal val refreshIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1599204421,
        tracked = false,
        block = @Composable {
            // The white tint overrides the surrounding content colour, so the icon looks the same
            // whatever container holds it. The contentDescription is the text that accessibility
            // services announce.
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = "Refresh",
                tint = Color.White
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The LazyItemScope receiver matches the content parameter of a lazy list item, so this can be
     * passed directly as an item's content. The scope argument is ignored, and the item draws
     * nothing but takes 16 dp of height.
     */
    internal val listBottomSpacer: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -544753590,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            Spacer(modifier = Modifier.height(16.dp))
        }
    ) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * This has the same arrow, description and white tint as backIconAlt, but the two are separate
     * instances with different keys, so an edit to one does not reach the other.
     */
    internal val backIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1521581566,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = "Back",
                tint = Color.White
            )
        }
    ) as Function2<Composer, Int, Unit>

    internal val newTopicIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 76235327,
        tracked = false,
        block = @Composable {
            // No tint is given, so Icon falls back to the local content colour and the container
            // it sits in (for example a button's content colour) decides how it is drawn.
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = "New Topic"
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Sized small, at 10 sp with 4 dp by 1 dp padding, so the tag fits beside a topic title. Its
     * colour comes from the theme's TagPinned; the closed tag below has the same layout with
     * TagClosed.
     */
    internal val pinnedTag: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -949587963,
        tracked = false,
        block = @Composable {
            // The label text is a literal here rather than a resource, so changing its wording
            // means editing both this block and pinnedTagAlt.
            Text(
                text = "Закреплено",
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                color = TagPinned,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The TagClosed colour is read from the theme when the block composes, so changing that theme
     * value changes both this chip and closedTagAlt without touching either block.
     */
    internal val closedTag: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 569980284,
        tracked = false,
        block = @Composable {
            Text(
                text = "Закрыта",
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                color = TagClosed,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The RowScope receiver matches the row-shaped content slot of Material3 buttons. The colour
     * is set to white explicitly, so it ignores whatever content colour the button supplies.
     */
    internal val loadMoreTopicsText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 330354900,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Загрузить еще темы", color = Color.White)
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * This follows the same pattern as loadMoreTopicsText: a row-scoped button caption in forced
     * white whose scope argument is unused.
     */
    internal val createButtonText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -790785351,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Создать", color = Color.White)
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * This Cancel label uses TealPrimary, while the Cancel labels in the edit dialogs below use
     * gray. They are separate entries, so changing one does not change the others.
     */
    internal val cancelButtonText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1289273462,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Отмена", color = TealPrimary)
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val createNewTopicTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -331247835,
        tracked = false,
        block = @Composable {
            // At 16 sp bold, this dialog title is one step larger than the 15 sp used by
            // editTopicTitleText and editMessageText.
            Text(
                text = "Создать новую тему",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    ) as Function2<Composer, Int, Unit>

    internal val topicTitleLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -485775308,
        tracked = false,
        block = @Composable {
            // No colour, size or weight is given, so all three come from the surrounding text
            // style and content colour. A host such as a text field label slot therefore decides
            // how it looks.
            Text(text = "Заголовок темы")
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * This uses the same bare-defaults styling as topicTitleLabel; its text duplicates
     * messageTextLabelAlt.
     */
    internal val messageTextLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1303033187,
        tracked = false,
        block = @Composable {
            Text(text = "Текст сообщения")
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * The icon, the 4 dp spacer and the text are laid out left to right because the block runs in
     * a RowScope. The icon has no tint and follows the content colour, while the text is forced
     * white, so the two can end up in different colours.
     */
    internal val attachImageContent: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1117779014,
        tracked = false,
        block = @Composable { _: RowScope ->
            Icon(
                imageVector = Icons.Filled.Image,
                contentDescription = "Attach image"
            )
            // A width-only Spacer gives a horizontal gap here because the parent is a row; in a
            // column it would add no vertical space.
            Spacer(Modifier.width(4.dp))
            // At 12 sp, this caption is one sp larger than the 11 sp caption in
            // replaceAttachmentContent.
            Text(text = "Прикрепить фото", color = Color.White, fontSize = 12.sp)
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val removeIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1399489714,
        tracked = false,
        block = @Composable {
            // The red tint is fixed. With no size modifier, Icon uses its default 24 dp, whereas
            // deleteIcon draws the same vector at 16 dp.
            Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = "Remove",
                tint = Color.Red
            )
        }
    ) as Function2<Composer, Int, Unit>

    internal val editTitleIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -625481786,
        tracked = false,
        block = @Composable {
            // This draws the Edit vector in white at the default size, while editIcon uses the
            // same vector at 16 dp with TealTertiary, so the two cannot be swapped without a
            // visible change.
            Icon(
                imageVector = Icons.Filled.Edit,
                contentDescription = "Edit title",
                tint = Color.White
            )
        }
    ) as Function2<Composer, Int, Unit>

    internal val backIconAlt: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -424183581,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = "Back",
                tint = Color.White
            )
        }
    ) as Function2<Composer, Int, Unit>

    internal val dismissIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1959143388,
        tracked = false,
        block = @Composable {
            // The 16 dp size modifier shrinks the icon from Icon's 24 dp default. With no tint, it
            // takes the content colour of its container.
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Dismiss",
                modifier = Modifier.size(16.dp)
            )
        }
    ) as Function2<Composer, Int, Unit>

    internal val replyPlaceholder: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1408989526,
        tracked = false,
        block = @Composable {
            // At 12 sp with no colour set, this placeholder takes its colour from the host field's
            // placeholder styling.
            Text(text = "Написать ответ...", fontSize = 12.sp)
        }
    ) as Function2<Composer, Int, Unit>

    internal val sendIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1932809361,
        tracked = false,
        block = @Composable {
            // This is tinted with TealPrimary, the same theme colour as cancelButtonText, and
            // drawn at the default icon size.
            Icon(
                imageVector = Icons.Filled.Send,
                contentDescription = "Send",
                tint = TealPrimary
            )
        }
    ) as Function2<Composer, Int, Unit>

    internal val replyIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1267246404,
        tracked = false,
        block = @Composable {
            // The 16 dp size is shared with the Edit and
            // Delete icons below so the three action icons line up. Each one differs only in
            // vector, description and tint.
            Icon(
                imageVector = Icons.Filled.Reply,
                contentDescription = "Reply",
                modifier = Modifier.size(16.dp),
                tint = TealSecondary
            )
        }
    ) as Function2<Composer, Int, Unit>

    internal val editIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1371435322,
        tracked = false,
        block = @Composable {
            // This is the middle of the three 16 dp action icons; it uses TealTertiary, the only
            // use of that colour in this object.
            Icon(
                imageVector = Icons.Filled.Edit,
                contentDescription = "Edit",
                modifier = Modifier.size(16.dp),
                tint = TealTertiary
            )
        }
    ) as Function2<Composer, Int, Unit>

    internal val deleteIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1380237807,
        tracked = false,
        block = @Composable {
            // The description is "Delete" while removeIcon's is "Remove", so accessibility
            // services announce the two red bin icons differently even though the vector is the
            // same.
            Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = "Delete",
                modifier = Modifier.size(16.dp),
                tint = Color.Red
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * This matches loadMoreTopicsText in colour and slot shape; only the wording differs, so a
     * style change to one load-more caption does not carry over to the other.
     */
    internal val loadMoreMessagesText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1999770321,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Загрузить еще сообщения", color = Color.White)
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val editTopicTitleText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -428076175,
        tracked = false,
        block = @Composable {
            // At 15 sp bold, this matches editMessageText, so the two edit dialog titles render at
            // the same size.
            Text(
                text = "Редактировать название темы",
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * saveButtonTextAlt has the same text and colour under another key; keep them in step if the
     * caption changes.
     */
    internal val saveButtonText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1018622459,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Сохранить", color = Color.White)
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * This gray Cancel caption and cancelButtonGrayTextAlt are identical apart from their keys.
     */
    internal val cancelButtonGrayText: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = -1942183530,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Отмена", color = Color.Gray)
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val newTitleLabel: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1730061686,
        tracked = false,
        block = @Composable {
            // Like the other labels here, this sets no styling of its own, so the hosting field
            // decides its size and colour.
            Text(text = "Новое название")
        }
    ) as Function2<Composer, Int, Unit>

    internal val editMessageText: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -970152392,
        tracked = false,
        block = @Composable {
            // This pairs with editTopicTitleText in size and weight; a change to one title's style
            // should normally be mirrored in the other.
            Text(
                text = "Редактировать сообщение",
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        }
    ) as Function2<Composer, Int, Unit>

    internal val saveButtonTextAlt: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 64688844,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Сохранить", color = Color.White)
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val cancelButtonGrayTextAlt: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1359761629,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(text = "Отмена", color = Color.Gray)
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The text is the same as in messageTextLabel, but it is a separate instance with its own
     * key. Replacing one reference with the other changes the key seen at that call site.
     */
    internal val messageTextLabelAlt: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = -1454045689,
        tracked = false,
        block = @Composable {
            Text(text = "Текст сообщения")
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * This has the same icon, spacer and text row as attachImageContent, but with a different
     * description and an 11 sp caption instead of 12 sp, so the two are not interchangeable.
     */
    internal val replaceAttachmentContent: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 1722456333,
        tracked = false,
        block = @Composable { _: RowScope ->
            Icon(
                imageVector = Icons.Filled.Image,
                contentDescription = "Replace attachment"
            )
            Spacer(Modifier.width(4.dp))
            // The text is forced white like the attach caption, while the icon beside it keeps the
            // content colour.
            Text(text = "Заменить вложение", color = Color.White, fontSize = 11.sp)
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val allTopicsTitle: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1215240481,
        tracked = false,
        block = @Composable {
            // At 18 sp bold white, this is the largest text in the object. Its white colour is set
            // explicitly, so it does not depend on the colour of the bar or container that hosts
            // it.
            Text(
                text = "4IMAS - Все темы",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Same content as refreshIcon under a distinct key. Merging them changes the group key
     * at one of the call sites.
     */
    internal val refreshIconAlt: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 1081314639,
        tracked = false,
        block = @Composable {
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = "Refresh",
                tint = Color.White
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Identical to pinnedTag apart from the key. Styling changes to the pinned tag have to
     * be made in both.
     */
    internal val pinnedTagAlt: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 2035155039,
        tracked = false,
        block = @Composable {
            Text(
                text = "Закреплено",
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                color = TagPinned,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Identical to closedTag apart from the key. Styling changes to the closed tag have to
     * be made in both.
     */
    internal val closedTagAlt: Function2<Composer, Int, Unit> = composableLambdaInstance(
        key = 2132527254,
        tracked = false,
        block = @Composable {
            Text(
                text = "Закрыта",
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                color = TagClosed,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Same 16 dp gap item as listBottomSpacer under a different key. Changing its height here
     * leaves the other one unchanged.
     */
    internal val listBottomSpacerAlt: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        key = 818110384,
        tracked = false,
        block = @Composable { _: LazyItemScope ->
            Spacer(modifier = Modifier.height(16.dp))
        }
    ) as Function3<LazyItemScope, Composer, Int, Unit>
}
