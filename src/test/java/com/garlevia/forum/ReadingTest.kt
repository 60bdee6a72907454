/*
 * Drives MainActivity on a 400x2400dp screen against ForumStub's server through the reading flows.
 * These are refreshing all topics, paging a category from Sections, and opening a topic with
 * BBCode, avatars and attachments. They also include paging a long topic and a refused load shown
 * as a toast. post sends raw JSON through its own OkHttp client, apart from the app, so data
 * changes without the UI knowing; ivanToken logs in that way to get a bearer token. top reads a
 * node's vertical position so the tests can check on-screen order.
 */
package com.garlevia.forum

import android.app.DownloadManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.ForumViewModel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.ForumStub

/** Browsing the forum from MainActivity against the stand-in; a tall screen keeps whole lists composed. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp")
class ReadingTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Posts JSON to ForumStub.baseUrl plus the path and returns the body as a string; with a
     * token, it adds a Bearer Authorization header.
     */
    private fun post(path: String, json: String, token: String? = null): String {
        val b = Request.Builder().url(ForumStub.baseUrl + path).post(json.toRequestBody("application/json".toMediaType()))
        token?.let { b.header("Authorization", "Bearer $it") }
        return OkHttpClient().newCall(b.build()).execute().use { it.body!!.string() }
    }

    private fun ivanToken() =
        Regex("\"token\":\"(\\w+)\"").find(post("auth/login", """{"login":"ivan","password":"ivan123"}"""))!!.groupValues[1]

    /**
     * Top edge in root coordinates; a smaller value is higher on screen.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun allTopicsRefreshShowsATopicCreatedMeanwhileAndATapOpensIt() {
        rule.waitForText("Продам ноутбук")
        // The topic is created on the server directly, so the list on screen knows nothing of it
        // until it is refreshed.
        post("forum/categories/2/topics", """{"title":"Свежая тема","message":"Текст свежей темы"}""", ivanToken())
        rule.onNodeWithText("Свежая тема").assertDoesNotExist()
        rule.onNodeWithContentDescription("Refresh").performClick()
        rule.waitForText("Свежая тема")
        // The new topic is listed above the one that led the list before.
        assertTrue(top("Свежая тема") < top("Продам ноутбук"))
        rule.onNodeWithText("Свежая тема").performClick()
        rule.waitForText("Текст свежей темы")
    }

    @Test
    fun sectionsOpenACategoryWhoseTopicsPageOnAndBackReturns() {
        rule.onNodeWithText("Sections").performClick()
        rule.waitForText("Флудилка")
        // The category counts read 12 topics and 13 in total.
        rule.onNodeWithText("Тем: 12 • Всего: 13").assertIsDisplayed()
        rule.onNodeWithText("Флудилка").performClick()
        rule.waitForText("Правила раздела")
        assertTrue(top("Правила раздела") < top("Настольные игры"))
        rule.onNodeWithText("Закреплено").assertIsDisplayed()
        // This topic is on page 2, so it is absent until more topics are loaded.
        rule.onNodeWithText("Старая тема про погоду").assertDoesNotExist()

        rule.onNodeWithText("Загрузить еще темы").performClick()
        rule.waitForText("Старая тема про погоду")
        assertTrue(top("Настольные игры") < top("Старая тема про погоду"))
        rule.onNodeWithText("Закрыта").assertIsDisplayed()
        // Page 2 is the last page, so the load-more button is gone.
        rule.onNodeWithText("Загрузить еще темы").assertDoesNotExist()

        rule.onNodeWithContentDescription("Back").performClick()
        // Back from the category returns to the sections list.
        rule.onNodeWithText("Разделы форума").assertIsDisplayed()
    }

    @Test
    fun aTopicShowsItsMessagesAndAttachmentsAndBackLeadsToAllTopics() {
        rule.waitForText("Фото и файлы")
        // The reply is posted on the server before the topic is opened, so it is part of the first
        // load.
        post("forum/topics/4/reply", """{"message":"[b]Жирно[/b] и [q=moder]цитата[/q]"}""", ivanToken())
        rule.onNodeWithText("Фото и файлы").performClick()
        rule.waitForText("Красивое фото!")
        rule.onNodeWithText("Вот фото заката").assertIsDisplayed()
        rule.onNodeWithText("2024-03-04 09:00:00").assertIsDisplayed()
        rule.onNodeWithText("Модер").assertIsDisplayed()
        rule.onNodeWithText("↪ ivan").assertIsDisplayed()
        // The BBCode is rendered: the bold tags are dropped and the quote shows as «moder:
        // цитата».
        rule.waitForText("Жирно и «moder: цитата»")
        // ivan has no avatar: his initial on the gradient; anna's avatar is an image.
        rule.onAllNodes(hasContentDescription("Avatar ivan") and hasAnyDescendant(hasText("I")), true)
            .fetchSemanticsNodes().let { assertEquals(2, it.size) }
        rule.onAllNodes(hasContentDescription("Avatar anna") and hasAnyDescendant(hasContentDescription("Avatar")), true)
            .fetchSemanticsNodes().let { assertEquals(1, it.size) }

        rule.onNodeWithText("sunset.png").assertIsDisplayed()
        rule.onNodeWithContentDescription("Image attachment").performClick()
        // Tapping the image attachment opens a full view, which Close dismisses.
        rule.waitForDescription("Full Image View")
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithContentDescription("Full Image View").assertDoesNotExist()

        rule.onNodeWithText("rules.txt").assertIsDisplayed()
        rule.onNodeWithContentDescription("Download").performClick()
        // The download is handed to DownloadManager, and a toast names the file.
        assertEquals("Скачивание началось: rules.txt", ShadowToast.getTextOfLatestToast())
        val downloads = shadowOf(rule.activity.getSystemService(DownloadManager::class.java))
        // Exactly one request was queued with DownloadManager.
        assertEquals(1, downloads.requestCount)
        assertTrue(shadowOf(downloads.getRequest(0)).uri.toString().endsWith(".txt?download=1"))

        rule.onNodeWithContentDescription("Back").performClick()
        // Back from a topic opened on All Topics returns to All Topics.
        rule.onNodeWithText("Все темы", substring = true).assertIsDisplayed()
    }

    @Test
    fun aLongTopicLoadsMoreMessagesAndBackLeadsToItsCategoryOnSections() {
        rule.onNodeWithText("Sections").performClick()
        rule.waitForText("Флудилка")
        rule.onNodeWithText("Флудилка").performClick()
        rule.waitForText("Загрузить еще темы")
        // The long topic is on the category's page 2, so more topics are loaded first.
        rule.onNodeWithText("Загрузить еще темы").performClick()
        rule.waitForText("Большая тема обо всём")
        rule.onNodeWithText("Большая тема обо всём").performClick()
        rule.waitForText("Сообщение номер 10 в большой теме")
        // Page 1 of the topic holds messages 1 to 10.
        rule.onNodeWithText("Сообщение номер 11 в большой теме").assertDoesNotExist()

        rule.onNodeWithText("Загрузить еще сообщения").performClick()
        rule.waitForText("Сообщение номер 15 в большой теме")
        assertTrue(top("Сообщение номер 1 в большой теме") < top("Сообщение номер 15 в большой теме"))
        // Page 2 appends below page 1, and the button goes once the last page has loaded.
        rule.onNodeWithText("Загрузить еще сообщения").assertDoesNotExist()

        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForText("Правила раздела")
        // Back returns to the category the topic was opened from, on the Sections tab.
        rule.onNodeWithText("Флудилка").assertIsDisplayed()
    }

    @Test
    fun aRefusalFromTheServerIsToastedThenCleared() {
        rule.waitForText("Продам ноутбук")
        // Gets the ForumViewModel scoped to this activity.
        val vm = ViewModelProvider(rule.activity)[ForumViewModel::class.java]
        // The server refuses topic 9999.
        vm.loadTopic(9999)
        // The condition idles the main looper, where the view model's coroutines resume.
        rule.waitUntil(10_000) { rule.waitForIdle(); ShadowToast.shownToastCount() > 0 }
        assertEquals("Тема не найдена", ShadowToast.getTextOfLatestToast())
        // errorMessage is cleared to null once its toast has been shown.
        assertEquals(null, vm.errorMessage.value)
    }
}
