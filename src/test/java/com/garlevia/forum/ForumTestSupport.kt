package com.garlevia.forum

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.rules.ExternalResource
import stubs.ForumStub

/** Gives each test fresh stand-in data; order it before the rule that starts the activity. */
class StubRule : ExternalResource() {
    override fun before() = ForumStub.reset()
}

/** Waits until a node with this text (or a text containing it) shows up. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Waits until a node with this text no longer shows. */
fun ComposeTestRule.waitForNoText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }

/** Waits until a node with this content description shows up. */
fun ComposeTestRule.waitForDescription(description: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

/**
 * Drives an open dialog. A text field's cursor blinks forever in a dialog's window, which keeps
 * Compose under Robolectric from ever idling, so the clock is stepped by hand meanwhile.
 */
fun ComposeTestRule.inDialog(block: () -> Unit) {
    mainClock.autoAdvance = false
    try {
        block()
        mainClock.advanceTimeBy(1_000)
    } finally {
        mainClock.autoAdvance = true
    }
}
