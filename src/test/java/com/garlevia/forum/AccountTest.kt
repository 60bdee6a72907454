/*
 * Drives the app end to end. Each test launches MainActivity through ActivityScenario, finds nodes
 * by visible text, tag or content description, and waits for the stub server's answers to appear.
 * Sign-in, tab switching and search are small helpers that only act; the tests do the waiting
 * afterwards. Session state is checked both in the UI and in the Application's shared preferences.
 * Some tests reroute the server mid-test with the dispatcher helpers from AccountRulesTest.kt, so
 * the steps within each test must keep their order.
 */
package com.garlevia.forum

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.AuthStorage
import com.example.data.ForumRepository
import com.example.data.Topic
import com.example.ui.ForumViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.ForumStub

/**
 * The account jobs, run from MainActivity against the stand-in as a user would. Only the search
 * tests set a taller screen (for the results below the form): with a size qualifier, a dialog
 * holding a text field never lets Compose idle (robolectric/robolectric#8460).
 */
@RunWith(AndroidJUnit4::class)
class AccountTest {
    /**
     * order 0 makes StubRule the outer rule: the server is up before the compose rule starts and
     * stays up until the compose rule has finished.
     */
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * The Application the running view model keeps its session in. AndroidViewModelFactory is a
     * JVM-wide singleton holding the first test's Application, so it may not be this test's.
     */
    private fun app(): Application {
        // onActivity runs the block on the main thread and returns only after it, so app is
        // already set on the next line.
        var app: Application? = null
        scenario!!.onActivity { app = ViewModelProvider(it)[ForumViewModel::class.java].getApplication() }
        return app!!
    }

    /**
     * Reads the token directly from the preferences name and key this test expects the app to
     * store it under, bypassing the repository.
     */
    private fun token() = app().getSharedPreferences("forum_prefs", Context.MODE_PRIVATE).getString("auth_token", null)
    private var scenario: ActivityScenario<MainActivity>? = null

    private fun start() { scenario = ActivityScenario.launch(MainActivity::class.java) }

    @After fun close() { scenario?.close() }

    /**
     * Taps whatever node shows this text, so each tab label must be unique on screen.
     */
    private fun tab(name: String) = rule.onNodeWithText(name).performClick()

    /**
     * Only acts and does not wait for the result. Callers then wait for "Выйти" or an error text.
     */
    private fun signIn(login: String, password: String) {
        tab("Profile")
        rule.waitForText("Вход на форум")
        rule.onNodeWithText("Логин").performTextReplacement(login)
        rule.onNodeWithText("Пароль").performTextReplacement(password)
        rule.onNodeWithText("Войти").performClick()
    }

    /**
     * Always uses the trailing search icon, never the keyboard action.
     */
    private fun search(query: String) {
        rule.onNodeWithText("Поиск тем").performTextReplacement(query)
        rule.onNodeWithContentDescription("Search").performClick()
    }

    @Test
    fun signInShowsTheServersErrorThenTheProfileWithItsBan() {
        start()
        signIn(ForumStub.BANNED_LOGIN, "wrong")
        // The server's own message shows in the form. The login field keeps its value, so only the
        // password is retyped.
        rule.waitForText("Неверный логин или пароль")
        rule.onNodeWithText("Пароль").performTextReplacement(ForumStub.BANNED_PASSWORD)
        rule.onNodeWithText("Войти").performClick()
        rule.waitForText("Бан: Спам в темах")
        // Each of these texts must exist on the profile card once the ban has loaded.
        listOf("S", "spammer", "VIP", "Тем: 4 • Сообщений: 4", "До: 2099-12-31 23:59:59", "Выйти")
            .forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun theSessionSurvivesARestartAndARefusedTokenIsDropped() {
        start()
        signIn(ForumStub.USER_LOGIN, ForumStub.USER_PASSWORD)
        rule.waitForText("Выйти")
        val token = token()!!
        scenario!!.close()
        // Recording starts only after the first activity closes, so it sees just the restarted
        // app's requests.
        val seen = recordStandInRequests()
        start() // a new activity and view model: the stored token goes to auth/me
        tab("Profile")
        rule.waitForText("Выйти")
        rule.onNodeWithText(ForumStub.USER_LOGIN).assertExists()
        // The restored session must send the stored token with a single Bearer prefix.
        assertTrue(seen.any { it.path == "/api/v1/auth/me" && it.getHeader("Authorization") == "Bearer $token" })

        scenario!!.close()
        ForumStub.reset() // the stand-in forgets the token
        start()
        tab("Profile")
        // A refused token brings the form back, and the token is removed from the preferences.
        rule.waitForText("Вход на форум")
        assertNull(token())
    }

    @Test
    fun signOutShowsTheFormLocksMyThreadsAndEndsTheToken() {
        start()
        signIn(ForumStub.USER_LOGIN, ForumStub.USER_PASSWORD)
        rule.waitForText("Выйти")
        val token = token()!!
        rule.onNodeWithText("Выйти").performClick()
        rule.waitForText("Вход на форум")
        assertNull(token())
        tab("My Threads") // the topics cached while signed in stay hidden behind the lock
        rule.waitForDescription("Lock")
        // A separate OkHttpClient asks the server directly, showing that logout ended the token on
        // the server, not just locally.
        val me = Request.Builder().url(ForumStub.baseUrl + "auth/me").header("Authorization", "Bearer $token").build()
        // use closes the response after its code is read.
        assertEquals(401, OkHttpClient().newCall(me).execute().use { it.code })
    }

    @Test
    fun myThreadsListsRenamesAndOpensTheUsersTopics() {
        start()
        signIn(ForumStub.USER_LOGIN, ForumStub.USER_PASSWORD)
        rule.waitForText("Выйти")
        val seen = recordStandInRequests()
        tab("My Threads")
        rule.waitForText("Kotlin или Java?")
        rule.onNodeWithText("Музыка для работы").assertExists()
        // The first Edit title icon belongs to the first listed topic, which the later checks
        // expect to be "Kotlin или Java?".
        rule.onAllNodesWithContentDescription("Edit title")[0].performClick()
        // Waits up to 10 seconds for the dialog's field to appear before typing.
        rule.waitUntil(10_000) { rule.onAllNodesWithTag("newTitleField").fetchSemanticsNodes().isNotEmpty() }
        rule.inDialog {
            rule.onNodeWithTag("newTitleField").performTextReplacement(" ab ")
            rule.onNodeWithTag("saveTitleButton").performClick() // too short: ignored, the dialog stays
            rule.onNodeWithTag("newTitleField").performTextReplacement("Kotlin навсегда")
            rule.onNodeWithTag("saveTitleButton").performClick()
        }
        rule.waitForText("Kotlin навсегда")
        rule.waitForNoText("Kotlin или Java?")
        val put = seen.filter { it.method == "PUT" }
        // Only one PUT: the too-short save sent nothing.
        assertEquals(1, put.size)
        // clone() reads a copy of the body buffer, so the recorded request keeps its body.
        assertTrue(put[0].body.clone().readUtf8().contains("Kotlin навсегда"))

        // The renamed row still opens its topic, and the topic's messages load.
        rule.onNodeWithText("Kotlin навсегда").performClick()
        rule.waitForText("На чём писать под Android?")
        rule.onNodeWithText("Kotlin, конечно.").assertExists()
    }

    @Test
    fun myThreadsShowsTheEmptyCardForAUserWithoutTopics() {
        start()
        signIn(ForumStub.AVATAR_LOGIN, ForumStub.AVATAR_PASSWORD)
        rule.waitForText("Выйти")
        tab("My Threads")
        // A user with no topics gets the empty card, found by its Add topic description.
        rule.waitForDescription("Add topic")
    }

    @Test
    fun myThreadsShowsCachedTopicsUntilARefreshSucceeds() {
        start()
        val app = app() // signed in and a topic cached, both in storage only
        // A second ForumRepository on the same Application logs in, so the token lands in the
        // preferences the activity reads on its next start.
        runBlocking { ForumRepository(app).login(ForumStub.USER_LOGIN, ForumStub.USER_PASSWORD).getOrThrow() }
        AuthStorage(app).saveMyTopics(listOf(Topic(99, "Тема из кэша", 1, 1, "ivan", "2024-01-01 10:00:00", "2024-01-01 10:00:00")))
        scenario!!.close()
        val forum = ForumStub.server.dispatcher
        // With the topics request failing with 500, the restarted app can only show the cached
        // topic.
        failStandIn("users/me/topics", MockResponse().setResponseCode(500))
        start()
        tab("My Threads")
        rule.waitForText("Тема из кэша")

        // Restoring the saved dispatcher removes the failure. Tapping the tab again must then
        // bring a refresh whose result replaces the cache, both on screen and in storage.
        ForumStub.server.dispatcher = forum
        tab("My Threads")
        rule.waitForText("Kotlin или Java?")
        rule.waitForNoText("Тема из кэша")
        assertEquals("Kotlin или Java?", AuthStorage(app).getMyTopics().first().title)
    }

    @Test
    fun tappingAnAuthorsAvatarShowsTheirProfile() {
        start()
        // Runs signed out, since opening a topic and its author's avatar needs no session.
        rule.waitForText("Продам ноутбук")
        rule.onNodeWithText("Продам ноутбук").performClick()
        rule.waitForDescription("Avatar spammer")
        rule.onNodeWithContentDescription("Avatar spammer").performClick()
        rule.waitForText("Причина: Спам в темах")
        // Each text is matched only inside a dialog, so the same words on the topic screen
        // underneath do not satisfy the check.
        listOf("spammer", "VIP", "Тем: 4", "Сообщений: 4", "Бан: Запрет на отправку сообщений", "До: 2099-12-31 23:59:59")
            .forEach { rule.onNode(hasAnyAncestor(isDialog()) and hasText(it)).assertExists() }
    }

    @Test @Config(qualifiers = "w360dp-h800dp")
    fun searchFindsByTitleOrMessageAndOpensAResult() {
        start()
        tab("Profile")
        rule.waitForText("Вход на форум")
        search("заката") // only in a message's text
        rule.waitForText("Фото и файлы")
        // Recording begins after the first search, so only later requests are counted.
        val seen = recordStandInRequests()
        search(" ab ") // under 3 characters once trimmed: nothing is sent, the results stay
        rule.onNodeWithText("Фото и файлы").assertExists()
        search("борщ") // in a title
        rule.waitForText("Рецепт борща")
        rule.waitForNoText("Фото и файлы")
        // Exactly one search request, whose decoded q is the title word, so the short query never
        // reached the server.
        assertEquals(listOf("борщ"), seen.filter { it.path!!.contains("search") }.map { it.requestUrl!!.queryParameter("q") })
        rule.onNodeWithText("Рецепт борща").performClick()
        rule.waitForText("Давайте обсудим: рецепт борща")
    }

    @Test @Config(qualifiers = "w360dp-h800dp")
    fun aRefusedSearchClearsTheOldResults() {
        start()
        tab("Profile")
        rule.waitForText("Вход на форум")
        search("борщ")
        rule.waitForText("Рецепт борща")
        // The second, identical search now fails with 500. The old results must disappear and the
        // empty-result text must appear.
        failStandIn("forum/search", MockResponse().setResponseCode(500))
        search("борщ")
        rule.waitForText("Ничего не найдено")
        rule.waitForNoText("Рецепт борща")
    }
}
