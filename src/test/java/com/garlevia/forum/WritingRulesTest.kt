/*
 * Calls ForumRepository and AuthStorage directly, with no UI, against ForumStub's server. Tests
 * that need a session first call signIn, which logs ivan in through the repository; the no-session
 * test does not. The tests cover writes refused before any request is sent, image picks that
 * cannot be read, failure messages when creating a topic, and the list of the user's own topics
 * kept on the device.
 */
package com.garlevia.forum

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.AuthStorage
import com.example.data.ForumRepository
import com.example.data.Topic
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.ForumStub

/** The rules the writing jobs rest on: ForumRepository's writes and AuthStorage's kept topics. */
@RunWith(AndroidJUnit4::class)
class WritingRulesTest {
    @get:Rule val stub = StubRule()
    private val context by lazy { ApplicationProvider.getApplicationContext<Context>() }
    private val repo by lazy { ForumRepository(context) }

    /**
     * getOrThrow makes a failed login fail the test at once.
     */
    private fun signIn() = runBlocking { repo.login("ivan", "ivan123").getOrThrow() }

    @Test
    fun writesWithoutSessionFailBeforeAnyRequest() {
        // The server's request count before the writes; it must be unchanged after them.
        val before = ForumStub.server.requestCount
        val results = runBlocking {
            listOf(
                repo.createTopic(ForumStub.BIG_CATEGORY_ID, "Тема", "Текст"),
                repo.editTopicTitle(ForumStub.ATTACHMENT_TOPIC_ID, "Тема"),
                repo.reply(ForumStub.ATTACHMENT_TOPIC_ID, "Текст"),
                repo.editMessage(1, "Текст"),
                repo.deleteMessage(1),
            )
        }
        // Each of the five writes fails with the same authorization text.
        results.forEach { assertEquals("Требуется авторизация", it.exceptionOrNull()?.message) }
        assertEquals(before, ForumStub.server.requestCount)
    }

    @Test
    fun unreadableImageIsSentAsPlainJsonWithoutAttachment() {
        signIn()
        // A URI for a file that was never written, so opening it fails.
        val missing = Uri.fromFile(File(context.cacheDir, "missing.png"))
        // Empties the recorded-request queue, login included, so each takeRequest below returns
        // the write just made.
        while (ForumStub.server.takeRequest(10, TimeUnit.MILLISECONDS) != null) Unit // drop earlier requests
        // Takes the next request within 5 s and checks that its Content-Type is JSON.
        fun sentAsJson() = ForumStub.server.takeRequest(5, TimeUnit.SECONDS)!!.getHeader("Content-Type")!!
            .also { assertTrue(it, it.startsWith("application/json")) }

        runBlocking {
            val topic = repo.createTopic(ForumStub.BIG_CATEGORY_ID, "Без фото", "Текст", missing).getOrThrow()
            sentAsJson()
            // The reply is saved with no attachment.
            assertNull(repo.reply(ForumStub.ATTACHMENT_TOPIC_ID, "Ответ", null, missing).getOrThrow().attachment)
            sentAsJson()
            // The edit keeps the message's own image: the lost pick neither replaces nor deletes it.
            val edited = repo.editMessage(19, "Правка", false, missing).getOrThrow() // the sunset photo
            sentAsJson()
            assertEquals("sunset.png", edited.attachment?.original)
            // The created topic's first message has no attachment either.
            assertNull(repo.getTopic(topic.id, 1).getOrThrow().messages!!.first().attachment)
        }
    }

    @Test
    fun createTopicFailureCarriesServerTextElseFixedText() {
        signIn()
        runBlocking {
            assertEquals("Введите название темы",
                repo.createTopic(ForumStub.BIG_CATEGORY_ID, "   ", "Текст").exceptionOrNull()?.message)
            // From here on, every request gets a bare 500.
            ForumStub.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(500)
            }
            // With no server text, the message is a fixed one.
            assertEquals("Ошибка создания темы",
                repo.createTopic(ForumStub.BIG_CATEGORY_ID, "Тема", "Текст").exceptionOrNull()?.message)
        }
        // Neither failed create kept a topic on the device.
        assertEquals(emptyList<Topic>(), repo.authStorage.getMyTopics())
    }

    @Test
    fun createdTopicIsKeptLocallyAndRenamedThereOnlyIfKept() {
        signIn()
        runBlocking {
            val created = repo.createTopic(ForumStub.BIG_CATEGORY_ID, "Своя тема", "Текст").getOrThrow()
            // The created topic is kept on the device by its id.
            assertEquals(listOf(created.id), repo.authStorage.getMyTopics().map { it.id })
            repo.editTopicTitle(created.id, "Переименована").getOrThrow()
            // Renaming a topic that is not in the kept list succeeds and adds nothing to it.
            repo.editTopicTitle(ForumStub.LONG_TOPIC_ID, "Не из списка").getOrThrow()
            // Only the kept topic is listed, under its new title.
            assertEquals(listOf(created.id to "Переименована"), repo.authStorage.getMyTopics().map { it.id to it.title })
        }
    }

    @Test
    fun removeMyTopicDropsOnlyThatTopic() {
        val storage = AuthStorage(context)
        // Saves topics 1, 2 and 3, in that order.
        listOf(1, 2, 3).forEach { storage.saveMyTopic(Topic(it, "Тема $it", 1, 1, "ivan", "", "")) }
        storage.removeMyTopic(2)
        // The newest saved topic comes first, so with topic 2 removed the order is 3, then 1.
        assertEquals(listOf(3, 1), storage.getMyTopics().map { it.id })
        // Removing an id that is not kept changes nothing and does not throw.
        storage.removeMyTopic(99)
        assertEquals(listOf(3, 1), storage.getMyTopics().map { it.id })
    }
}
