/*
 * Drives MainActivity through ivan's writing flows against ForumStub's server: creating topics
 * with and without an image, replying, editing and deleting messages, and renaming a topic. The
 * helpers build on each other. signIn fills the Profile login form, openCategory and openTopic
 * navigate through Sections, and scrollTo keeps scrolling the list until a node is composed.
 * Dialogs are driven inside inDialog with the clock stepped by hand. An image pick is answered
 * between two inDialog blocks by pickImage, and message-card buttons are pressed through press.
 */
package com.garlevia.forum

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Creating, replying, editing, deleting and renaming from MainActivity against the stand-in. */
@RunWith(AndroidJUnit4::class)
class WritingTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Finds an editable field by its text, which is either its label or its current contents;
     * field("Вот фото заката") finds the field holding that message.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    private fun signIn(login: String = "ivan", password: String = "ivan123") {
        rule.onNodeWithText("Profile").performClick()
        rule.waitForText("Вход на форум")
        field("Логин").performTextInput(login)
        field("Пароль").performTextInput(password)
        rule.onNodeWithText("Войти").performClick()
        // The logout button showing up is the sign that the login succeeded.
        rule.waitForText("Выйти")
    }

    private fun openCategory() {
        rule.onNodeWithText("Sections").performClick()
        rule.waitForText("Флудилка")
        rule.onNodeWithText("Флудилка").performClick()
        rule.waitForText("Правила раздела")
    }

    /**
     * Opens the category, scrolls to the topic, opens it, and waits for its first message.
     */
    private fun openTopic(title: String, firstMessage: String) {
        openCategory()
        scrollTo(title)
        rule.onNodeWithText(title).performClick()
        rule.waitForText(firstMessage)
    }

    /** Answers the app's pending GetContent launch with a small PNG file named pick.png. */
    private fun pickImage() {
        val file = File(rule.activity.cacheDir, "pick.png")
        // Writes a real 8x8 PNG, so the picked URI points to a readable image.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = shadowOf(rule.activity)
        // The launch started by the attach button, which must already be pending.
        val started = activity.nextStartedActivityForResult
        // Delivers RESULT_OK with the file URI as the result's data.
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Sends snapshot apply notifications, so Compose picks up state changed by the result
        // callback.
        Snapshot.sendApplyNotifications()
    }

    /** Types into the reply bar, sends, and waits until the bar is empty and the message is listed. */
    private fun send(text: String) {
        // The only editable node on the topic screen at this point is the reply bar.
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription("Send").performClick()
        // The bar counts as cleared once no editable node holds the sent text.
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction() and hasText(text)).fetchSemanticsNodes().isEmpty() }
        scrollTo(text)
    }

    /** Scrolls the screen's list until a node with this text is composed (it may still be loading). */
    private fun scrollTo(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        // performScrollToNode throws while no item matches; runCatching turns that into another
        // try until the 10 s run out.
        runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring)) }.isSuccess
    }

    private fun newTopic(title: String, message: String, withImage: Boolean) {
        rule.onNodeWithContentDescription("New Topic").performClick()
        rule.waitForText("Создать новую тему")
        rule.inDialog {
            field("Заголовок темы").performTextInput(title)
            field("Текст сообщения").performTextInput(message)
            // Tapping this starts the image picker, which pickImage answers outside the dialog
            // block.
            if (withImage) rule.onNodeWithText("Прикрепить фото").performClick()
        }
        if (withImage) pickImage()
        rule.inDialog {
            // Steps the clock half a second so the picked file's name can appear before it is
            // checked.
            if (withImage) { rule.mainClock.advanceTimeBy(500); rule.onNodeWithText("pick.png").assertExists() }
            rule.onNodeWithText("Создать").performClick()
        }
        // The dialog closing is the sign that the topic was created.
        rule.waitForNoText("Создать новую тему")
        scrollTo(title)
    }

    @Test
    fun createsTopicsInCategoryWithAndWithoutImage() {
        signIn()
        openCategory()
        newTopic("Тема без картинки", "Просто текст", withImage = false)
        newTopic("Тема с картинкой", "Смотрите фото", withImage = true)

        rule.onNodeWithText("Тема с картинкой").performClick()
        rule.waitForText("Смотрите фото")
        scrollTo("upload_file_", substring = true) // the uploaded image's attachment

        // Both new topics are also listed under My Threads.
        rule.onNodeWithText("My Threads").performClick()
        scrollTo("Тема без картинки")
        scrollTo("Тема с картинкой")
    }

    @Test
    fun createTopicNeedsASessionThenATitle() {
        openCategory()
        rule.onNodeWithContentDescription("New Topic").performClick()
        rule.waitForText("Создать новую тему")
        rule.inDialog {
            field("Заголовок темы").performTextInput("Гостевая тема")
            field("Текст сообщения").performTextInput("Текст")
            rule.onNodeWithText("Создать").performClick()
        }
        // Without a session, creating fails with a toast.
        rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Требуется авторизация" }
        rule.onNodeWithText("Создать новую тему").assertExists() // the dialog stays open
        // Cancel closes the dialog before signing in.
        rule.inDialog { rule.onNodeWithText("Отмена").performClick() }

        signIn()
        openCategory()
        rule.onNodeWithContentDescription("New Topic").performClick()
        rule.waitForText("Создать новую тему")
        rule.inDialog {
            // The title is left empty.
            field("Текст сообщения").performTextInput("Текст без заголовка")
            rule.onNodeWithText("Создать").performClick()
        }
        // The answer comes back on the main looper, which nothing else runs while the dialog is open.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == "Введите название темы" }
        rule.onNodeWithText("Создать новую тему").assertExists()
    }

    @Test
    fun repliesToTopicToMessageAndWithImage() {
        signIn()
        openTopic("Фото и файлы", "Вот фото заката")
        send("Ответ в тему")

        press("Reply", "А вот правила в файле")
        // Reply on moder's message shows a reply-target banner.
        rule.waitForText("Ответ для: moder")
        rule.onNodeWithContentDescription("Dismiss").performClick()
        // Dismiss clears the target.
        rule.waitForNoText("Ответ для: moder")
        press("Reply", "А вот правила в файле")
        send("Согласен с модератором")
        // The sent message shows ↪ moder beside its text, and the banner is gone.
        rule.onNode(hasText("↪ moder") and hasAnySibling(hasText("Согласен с модератором"))).assertExists()
        rule.onNodeWithText("Ответ для: moder").assertDoesNotExist()

        rule.onNodeWithContentDescription("Attach image").performClick()
        pickImage()
        // The picked file's name shows in the reply bar until the message is sent.
        rule.waitForText("pick.png")
        send("Ответ с картинкой")
        scrollTo("upload_file_", substring = true)
        // The name leaves the bar once the message is sent with the upload.
        rule.onNodeWithText("pick.png").assertDoesNotExist()
    }

    private fun onButton(description: String, messageText: String) =
        hasContentDescription(description) and hasAnySibling(hasText(messageText))

    /**
     * Presses the message card's button (by description) beside the message text. It is scrolled
     * into the list and pressed through its click action: after a scroll the list may leave a tall
     * card's button row above its visible part, where a touch would land on the header.
     */
    private fun press(description: String, messageText: String) {
        val matcher = onButton(description, messageText)
        rule.waitUntil(10_000) { runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(matcher) }.isSuccess }
        // The OnClick action calls the handler directly, with no touch position involved.
        rule.onNode(matcher).performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun editMessage(text: String, block: () -> Unit, pick: Boolean = false) {
        press("Edit", text)
        rule.waitForText("Редактировать сообщение")
        // The block runs inside the dialog; a pick, if any, is answered between the two blocks,
        // and then Сохранить saves.
        rule.inDialog(block)
        if (pick) pickImage()
        rule.inDialog { rule.onNodeWithText("Сохранить").performClick() }
        rule.waitForNoText("Редактировать сообщение")
    }

    @Test
    fun editsMessageTextAndAttachment() {
        signIn()
        openTopic("Фото и файлы", "Вот фото заката")
        // Only ivan's own message offers Edit and Delete, not moder's.
        scrollTo("А вот правила в файле")
        // moder's message offers Reply but neither Edit nor Delete.
        rule.onNode(onButton("Reply", "А вот правила в файле")).assertExists()
        rule.onNode(onButton("Edit", "А вот правила в файле")).assertDoesNotExist()
        rule.onNode(onButton("Delete", "А вот правила в файле")).assertDoesNotExist()

        editMessage("Вот фото заката", {
            // The field is found by its text and cleared, then found again by its label.
            field("Вот фото заката").performTextClearance()
            rule.onNode(hasSetTextAction() and hasText("Текст сообщения")).performTextInput("Закат над морем")
        })
        scrollTo("Закат над морем")
        // Changing the text keeps the attachment.
        rule.onNodeWithText("sunset.png").assertExists()

        editMessage("Закат над морем", { rule.onNodeWithContentDescription("Delete attachment").performClick() })
        // Delete attachment removes the image while the text stays.
        rule.waitForNoText("sunset.png")
        rule.onNodeWithText("Закат над морем").assertExists()

        // Replacing the attachment uploads the picked file.
        editMessage("Закат над морем", { rule.onNodeWithText("Заменить вложение").performClick() }, pick = true)
        scrollTo("upload_file_", substring = true)
    }

    @Test
    fun deletesOwnMessage() {
        signIn()
        rule.onNodeWithText("My Threads").performClick() // the topic is on the category's page 2
        scrollTo("Большая тема обо всём")
        rule.onNodeWithText("Большая тема обо всём").performClick()
        // Deletes ivan's message 3 in the long topic.
        press("Delete", "Сообщение номер 3 в большой теме")
        rule.waitForNoText("Сообщение номер 3 в большой теме")
        // With message 3 gone, page 1's ten messages now run from 1 to 11, skipping 3.
        scrollTo("Сообщение номер 11 в большой теме") // page 1 reloaded without it
        scrollTo("Сообщение номер 4 в большой теме")
        rule.onNodeWithText("Сообщение номер 3 в большой теме").assertDoesNotExist()
    }

    @Test
    fun renamesTopicFromTopicScreen() {
        signIn()
        openTopic("Фото и файлы", "Вот фото заката")
        // Waits for Edit title, which ivan's own topic offers.
        rule.waitForDescription("Edit title")
        rule.onNodeWithContentDescription("Edit title").performClick()
        rule.waitForText("Редактировать название темы")
        rule.inDialog {
            // The field is found by the current title and cleared, then found by its label.
            field("Фото и файлы").performTextClearance()
            field("Новое название").performTextInput("Фотографии")
            rule.onNodeWithText("Сохранить").performClick()
        }
        rule.waitForNoText("Редактировать название темы")
        rule.waitForText("Фотографии") // the header

        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("Правила раздела")
        scrollTo("Фотографии")
        // The category list shows the new title and not the old one.
        rule.onNodeWithText("Фото и файлы").assertDoesNotExist()

        // Someone else's topic offers no rename.
        scrollTo("Правила раздела")
        rule.onNodeWithText("Правила раздела").performClick()
        rule.waitForText("Уважайте друг друга. Без спама и оскорблений.")
        // The rules topic belongs to another user, so no Edit title is offered.
        rule.onNodeWithContentDescription("Edit title").assertDoesNotExist()

        rule.onNodeWithText("My Threads").performClick()
        scrollTo("Фотографии")
        // The rename also reaches the list under My Threads.
        rule.onNodeWithText("Фото и файлы").assertDoesNotExist()
    }
}
