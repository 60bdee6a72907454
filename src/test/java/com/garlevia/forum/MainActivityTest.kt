/*
 * Launches MainActivity after StubRule resets the forum data and clicks through the four
 * bottom-bar tabs. On each tab it checks a heading or control that only that screen shows, then
 * returns to the first tab.
 */
package com.garlevia.forum

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun bottomBarTabsOpenTheirScreens() {
        // All four tab labels must be visible at launch, before any tab is pressed.
        listOf("All Topics", "Sections", "My Threads", "Profile").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        // substring = true matches a heading that contains this text rather than one that equals
        // it.
        rule.onNodeWithText("Все темы", substring = true).assertIsDisplayed()

        rule.onNodeWithText("Sections").performClick()
        rule.onNodeWithText("Разделы форума").assertIsDisplayed()

        rule.onNodeWithText("My Threads").performClick()
        rule.onNodeWithText("Мои Обсуждения").assertIsDisplayed()
        rule.onNodeWithContentDescription("Lock").assertIsDisplayed()

        rule.onNodeWithText("Profile").performClick()
        // Only this tab waits before asserting; the other tabs are checked straight after the
        // click.
        rule.waitForText("Вход на форум")
        rule.onNodeWithText("Логин").assertIsDisplayed()
        rule.onNodeWithText("Войти").assertIsDisplayed()

        rule.onNodeWithText("All Topics").performClick()
        rule.onNodeWithText("Все темы", substring = true).assertIsDisplayed()
    }
}
