/*
 * Exercises ForumViewModel, ForumRepository, ApiClient and parseBBCode directly, with no activity,
 * against ForumStub's mock web server. View model tests start a load, then pump Robolectric's main
 * looper through await until the state flows show the result. Repository tests call suspend
 * functions inside runBlocking. serve and the page-delay dispatcher replace the server's
 * dispatcher for one test, answer chosen requests themselves and pass every other request to the
 * dispatcher captured before.
 */
package com.garlevia.forum

import android.app.Application
import android.os.Looper
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.ApiClient
import com.example.data.ForumRepository
import com.example.ui.ForumViewModel
import com.example.ui.components.parseBBCode
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.ForumStub

/** The rules the reading jobs rest on: BBCode, page merges, the all-topics merge, error paths, unused data calls. */
@RunWith(AndroidJUnit4::class)
class ReadingRulesTest {
    /**
     * There is no activity rule here, so this rule needs no order.
     */
    @get:Rule val stub = StubRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Runs the main looper (where the view model's coroutines resume) until [done]. */
    private fun await(done: () -> Boolean) {
        // The deadline is ten seconds of wall-clock time; once it passes, check throws
        // IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs everything queued on the paused main looper, so coroutines resumed there can
            // update the view model's state.
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives the network threads time to deliver a response before the
            // looper is idled again.
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for half a second, so that answers still on their way arrive. */
    private fun settle() {
        val end = System.currentTimeMillis() + 500
        // The condition is only the clock, so await keeps idling the looper for 500 ms. A late or
        // duplicate response, such as a second page-2 answer, lands before the assertions.
        await { System.currentTimeMillis() > end }
    }

    /** Answers [path] with [answer]; everything else goes to the stand-in. */
    private fun serve(vararg answers: Pair<String, MockResponse>) {
        // The current dispatcher is captured first, so unmatched requests still reach it.
        val stand = ForumStub.server.dispatcher
        ForumStub.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                answers.toMap()[request.requestUrl!!.encodedPath.removePrefix("/api/v1/")] ?: stand.dispatch(request)
        }
    }

    @Test
    fun bbCodeStylesBoldItalicUnderlineAndQuotes() {
        // Uses six tags: bold, italic, underline, a quote with an author, a quote without one, and
        // [s].
        val s = parseBBCode("a [b]B[/b] [i]I[/i] [u]U[/u] [q=Ann]hi[/q] [q]yo[/q] [s]k[/s]")
        // A quote becomes «author: text», and a quote without an author takes Цитата as the name.
        // [s] only loses its tags.
        assertEquals("a B I U «Ann: hi» «Цитата: yo» k", s.text)
        // Finds the one span covering exactly this text; single throws if no span or more than one
        // span matches.
        fun style(part: String) = s.spanStyles.single { s.text.substring(it.start, it.end) == part }.item
        assertEquals(FontWeight.Bold, style("B").fontWeight)
        assertEquals(FontStyle.Italic, style("I").fontStyle)
        assertEquals(TextDecoration.Underline, style("U").textDecoration)
        assertEquals(FontStyle.Italic, style("«Ann: hi»").fontStyle)
        // The five spans are B, I, U and the two quotes; [s] adds none.
        assertEquals(5, s.spanStyles.size)
    }

    @Test
    fun bbCodeKeepsAnUnclosedTagAndALoneBracketAsWritten() {
        // [b] is never closed, and "[ w" is a lone bracket.
        val s = parseBBCode("x [b]y [i]z[/i] [ w")
        // Both stay in the text as written, while the closed [i] pair is still parsed into a span.
        assertEquals("x [b]y z [ w", s.text)
        assertEquals(FontStyle.Italic, s.spanStyles.single().item.fontStyle)
        assertEquals("z", s.text.substring(s.spanStyles.single().start, s.spanStyles.single().end))
    }

    @Test
    fun categoryPagesAppendTopicsAndStopOnTheLastPage() {
        val vm = ForumViewModel(app)
        vm.loadCategory(ForumStub.BIG_CATEGORY_ID)
        // Waits for sections as well as the category and the loading flag, so all three have
        // settled before the page-1 numbers are read.
        await { vm.sections.value.isNotEmpty() && vm.currentCategory.value != null && !vm.isLoading.value }
        val first = vm.currentCategory.value!!
        // Page 1 of BIG_CATEGORY_ID holds 10 topics and 1 pinned topic.
        assertEquals(listOf(10, 1, 1), listOf(first.topics!!.size, first.pinned!!.size, first.pagination!!.page))

        vm.loadMoreCategoryTopics(ForumStub.BIG_CATEGORY_ID)
        // If page 2 were appended twice, the total below would be 14 rather than 10 + 2 = 12.
        vm.loadMoreCategoryTopics(ForumStub.BIG_CATEGORY_ID) // a second tap while page 2 loads
        await { vm.currentCategory.value!!.topics!!.size > 10 }
        // Gives any duplicate page-2 answer time to arrive, so the size check would see it.
        settle()
        val both = vm.currentCategory.value!!
        // Page 2 goes after page 1's topics, which stay unchanged. The pinned list stays at 1
        // rather than being added to.
        assertEquals(first.topics, both.topics!!.take(10))
        assertEquals(listOf(12, 1, 2), listOf(both.topics.size, both.pinned!!.size, both.pagination!!.page))

        vm.loadMoreCategoryTopics(ForumStub.BIG_CATEGORY_ID)
        // Page 2 is the last page, so this call starts no load and isLoading stays false.
        assertFalse("no request past the last page", vm.isLoading.value)

        // Asking for page 1 explicitly replaces the merged list instead of appending, so the state
        // must equal the first snapshot.
        vm.loadCategory(ForumStub.BIG_CATEGORY_ID, 1)
        await { vm.currentCategory.value!!.topics!!.size == 10 }
        assertEquals(first, vm.currentCategory.value)
    }

    @Test
    fun topicPagesAppendMessagesAndStopOnTheLastPage() {
        val vm = ForumViewModel(app)
        vm.loadTopic(ForumStub.LONG_TOPIC_ID)
        await { vm.sections.value.isNotEmpty() && vm.currentTopic.value != null && !vm.isLoading.value }
        assertEquals(10, vm.currentTopic.value!!.messages!!.size)

        vm.loadMoreTopicMessages(ForumStub.LONG_TOPIC_ID)
        vm.loadMoreTopicMessages(ForumStub.LONG_TOPIC_ID) // a second tap while page 2 loads
        await { vm.currentTopic.value!!.messages!!.size > 10 }
        settle()
        val both = vm.currentTopic.value!!
        // Messages 1 to 15 appear in order: 10 from page 1, then 5 from page 2, with nothing
        // repeated from the double tap.
        assertEquals((1..15).map { "Сообщение номер $it в большой теме" }, both.messages!!.map { it.text })
        assertEquals(2, both.pagination!!.page)
        // The merged state still carries the topic header.
        assertEquals(ForumStub.LONG_TOPIC_ID, both.topic!!.id)

        vm.loadMoreTopicMessages(ForumStub.LONG_TOPIC_ID)
        assertFalse("no request past the last page", vm.isLoading.value)

        vm.loadTopic(ForumStub.LONG_TOPIC_ID, 1)
        // An explicit page 1 brings the list back to 10 messages.
        await { vm.currentTopic.value!!.messages!!.size == 10 }
    }

    @Test
    fun aLatePageOfTheCategoryOrTopicLeftBehindIsNotMergedIntoTheNextOne() {
        val stand = ForumStub.server.dispatcher
        // Every page=2 answer has its headers held back for 300 ms, so it arrives after the next
        // category or topic has been opened.
        ForumStub.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = stand.dispatch(request).apply {
                if (request.requestUrl!!.queryParameter("page") == "2") setHeadersDelay(300, TimeUnit.MILLISECONDS)
            }
        }
        val vm = ForumViewModel(app)
        vm.loadCategory(ForumStub.BIG_CATEGORY_ID)
        await { vm.currentCategory.value != null }
        vm.loadMoreCategoryTopics(ForumStub.BIG_CATEGORY_ID)
        // Category 4 is opened while page 2 of the big category is still on its way.
        vm.loadCategory(4)
        await { vm.currentCategory.value!!.category!!.id == 4 }
        vm.loadTopic(ForumStub.LONG_TOPIC_ID)
        await { vm.currentTopic.value != null }
        vm.loadMoreTopicMessages(ForumStub.LONG_TOPIC_ID)
        vm.loadTopic(ForumStub.ATTACHMENT_TOPIC_ID)
        await { vm.currentTopic.value!!.topic!!.id == ForumStub.ATTACHMENT_TOPIC_ID }
        // Outlasts the 300 ms delay, so both late page-2 answers have arrived before the checks.
        settle()
        val category = vm.currentCategory.value!!
        // Category 4 keeps its single topic on page 1; the big category's late page was not merged
        // into it.
        assertEquals(listOf(4, 1, 1), listOf(category.category!!.id, category.topics!!.size, category.pagination!!.page))
        val topic = vm.currentTopic.value!!
        // The attachment topic keeps exactly its 3 messages, with no long-topic messages added.
        assertEquals(listOf(ForumStub.ATTACHMENT_TOPIC_ID, 3), listOf(topic.topic!!.id, topic.messages!!.size))
    }

    @Test
    fun aTopicWithoutItsDefaultedKeysTakesTheDefaults() = runBlocking {
        // The JSON leaves out is_pinned, is_closed, messages_count and can_reply, and sends
        // can_edit as null.
        serve(
            "forum/topics/7" to MockResponse().setBody(
                """{"ok":true,"topic":{"id":7,"title":"T","category_id":1,"author_id":1,"author_name":"ivan",""" +
                    """"created_at":"2024-03-07 09:00:00","updated_at":"2024-03-07 09:00:00","can_edit":null},"messages":[]}""",
            ),
        )
        val topic = ForumRepository(app).getTopic(7, 1).getOrThrow().topic!!
        // The missing keys come back as false, false, 0 and false, and can_edit stays null.
        assertEquals(listOf(false, false, 0, null, false), listOf(topic.is_pinned, topic.is_closed, topic.messages_count, topic.can_edit, topic.can_reply))
    }

    @Test
    fun allTopicsDropDuplicatesAndFailedCategoriesAndPutTheNewestReplyFirst() {
        // Builds one category object named c<id>, with its order equal to its id.
        fun cat(id: Int) = """{"id":$id,"section_id":1,"name":"c$id","order":$id}"""
        // Category 1 is listed in both sections, and category 5 answers 500.
        serve(
            "forum/sections" to MockResponse().setBody(
                """{"ok":true,"sections":[{"id":1,"name":"A","order":1,"categories":[${cat(1)},${cat(4)}]},""" +
                    """{"id":2,"name":"B","order":2,"categories":[${cat(1)},${cat(5)}]}]}""",
            ),
            "forum/categories/5" to MockResponse().setResponseCode(500),
        )
        val vm = ForumViewModel(app)
        vm.loadAllTopics()
        await { vm.allTopics.value.isNotEmpty() }
        val topics = vm.allTopics.value
        // Category 1 twice (1 pinned + 10 on page 1), category 4 once, category 5 failed.
        assertEquals(11 + 1, topics.size)
        // No id appears twice, so category 1's second listing added nothing.
        assertEquals(topics.size, topics.map { it.id }.toSet().size)
        assertEquals("Kotlin или Java?", topics.first().title)
        // The list equals itself sorted by last_reply_time descending, so the newest reply comes
        // first.
        assertEquals(topics.sortedByDescending { it.last_reply_time }, topics)
        assertTrue(topics.none { it.title == "Продам ноутбук" })
    }

    @Test
    fun repositoryFailuresCarryTheServersTextTheHttpCodeOrTheNetworkError() = runBlocking {
        val repo = ForumRepository(app)
        // For the unknown topic 9999, the failure message is the server's own text.
        assertEquals("Тема не найдена", repo.getTopic(9999, 1).exceptionOrNull()?.message)
        serve(
            "auth/login" to MockResponse().setResponseCode(503),
            "forum/sections" to MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START),
        )
        // A bare 503 gives a fixed message that carries the HTTP code.
        assertEquals("Ошибка входа (503)", repo.login("ivan", "ivan123").exceptionOrNull()?.message)
        // A connection dropped at the start surfaces as an IOException.
        assertTrue(repo.getSections().exceptionOrNull() is IOException)
    }

    @Test
    fun userTopicsAndATopicsMessagesPageComeFromTheServer() = runBlocking {
        val repo = ForumRepository(app)
        val ivans = repo.getUserTopics(ForumStub.USER_ID).getOrThrow()
        // The user USER_ID has 7 topics, and every one is authored by that user.
        assertEquals(7, ivans.size)
        assertTrue(ivans.all { it.author_id == ForumStub.USER_ID })
        // A user with no topics gets an empty list, not a failure.
        assertEquals(emptyList<Any>(), repo.getUserTopics(ForumStub.AVATAR_USER_ID).getOrThrow())

        // Calls the API service directly, without the repository, and reads the parsed body of
        // page 2.
        val page = ApiClient.apiService.getTopicMessages(ForumStub.LONG_TOPIC_ID, 2).body()!!
        assertEquals(ForumStub.LONG_TOPIC_ID, page.topic_id)
        // Page 2 holds messages 11 to 15.
        assertEquals((11..15).map { "Сообщение номер $it в большой теме" }, page.messages!!.map { it.text })
        assertEquals(2, page.pagination!!.page)
    }
}
